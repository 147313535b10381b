/*
 * Confirmation dialog with OK and Cancel that cannot be dismissed by Back or an outside touch. It
 * is drawn 20% wider than the base dialog, with both background options turned off. Its
 * EasyOnClickBtnListener asks the MPD server to switch the source to local on OK, and refreshes
 * the shared MPD status once the request succeeds. Errors and Cancel do nothing.
 */
package com.minelix.solo.fragment;

import com.minelix.dms500.AppContext;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.solo.R;

import java.util.HashMap;

public class DLNADialogFragment extends InfoDialogFragment {
    public DLNADialogFragment() {
        setHasOkButton(true);
        setHasCancelButton(true);
        setCancelable(false);
    }

    @Override
    public int getDialogWidth() {
        // The cast truncates the scaled width; for example, a base width of 501 gives 601.2, which
        // becomes 601.
        return (int)(super.getDialogWidth() * 1.2);
    }

    @Override
    protected boolean isSetBackgroundResource() {
        return false;
    }

    @Override
    protected boolean isSetBackgroundColor() {
        return false;
    }

    @Override
    protected int getBackgroundResourceID() {
        return R.drawable.icon_line_in;
    }

    /**
     * Stores up to three caller objects; the shown button handlers do not read them.
     */
    public static class EasyOnClickBtnListener implements OnClickBtnListener {
        public Object mObject1 = null;
        public Object mObject2 = null;
        public Object mObject3 = null;

        public EasyOnClickBtnListener() {
            this(null, null, null);
        }

        public EasyOnClickBtnListener(Object object1) {
            this(object1, null, null);
        }

        public EasyOnClickBtnListener(Object object1, Object object2) {
            this(object1, object2, null);
        }

        public EasyOnClickBtnListener(Object object1, Object object2, Object object3) {
            mObject1 = object1;
            mObject2 = object2;
            mObject3 = object3;
        }

        @Override
        public void onClickBtnOk() {
            HashMap<String,Object> map = new HashMap<>();
            map.put("source","local");
            // The source map sends a single key, source=local.
            MpdCommonRequest.setsource(map, new IMpdDataCallback<MpdResponse>() {
                @Override
                public void onSuccess(MpdResponse mpdResponse) {
                    // On success the shared status manager is refreshed so screens show the new
                    // source.
                    AppContext.getInstance().mMpdStatusManager.refresh();
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }

        @Override
        public void onClickBtnCancel() {

        }
    }

}
