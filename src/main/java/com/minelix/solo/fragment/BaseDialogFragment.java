/*
 * Base for the app's dialog fragments. It caches the app context and config each time the view is
 * created and installs a key listener on the dialog. Whether a back key release is consumed is
 * decided by isDialogProcessKeyBack, which subclasses can override. Toast and alert helpers
 * forward to AppContext, and onDestroyView calls the release hook.
 */
package com.minelix.solo.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.dms500.mpc.Mpdp;
import com.minelix.library.framework.fragment.AbsBaseDialogFragment;

public abstract class BaseDialogFragment extends AbsBaseDialogFragment {
    private final static String TAG = "BaseDialogFragment";
    public AppContext mAppContext;
    public Mpdp mMpdp;
    public AppConfig mAppConfig;

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    /**
     * Removes every queued message whose what equals one of the given ids; a null handler makes
     * this a no-op, and an empty array removes nothing.
     */
    protected void clearHandleMsg(final int[] handleMsgIds, final Handler theHandler) {
        if (theHandler != null) {
            for (int handleMsgId : handleMsgIds) {
                theHandler.removeMessages(handleMsgId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAppConfig = AppConfig.getAppConfig(getActivity());
        mAppContext = AppContext.getInstance();
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // getDialog() returns null when the fragment is not shown as a dialog, and the next line
        // would then throw.
        Dialog dialog = getDialog();
        // Volume keys are forwarded to the activity; back key handling is up to subclasses
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        getActivity().onKeyDown(keyCode, event);
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        getActivity().onKeyUp(keyCode, event);
                    }
                    // Returning true consumes both the press and the release, so the dialog does
                    // not also act on the volume key.
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the release goes to isDialogProcessKeyBack; the press falls through to
                    // false, leaving the dialog's default back handling in place unless the
                    // release is consumed.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return isDialogProcessKeyBack();
                    }
                }
                return false;
            }
        });

        return view;
    }

    /**
     * The default of false leaves the back key to the dialog's normal handling; an override
     * returning true consumes the release.
     */
    protected boolean isDialogProcessKeyBack() {
        return false;
    }

    /**
     * 对话框本身不用 MPD 连接，子类按需覆盖
     */
    protected boolean hasMpd() {
        return false;
    }

    /**
     * Empty hook, run from onDestroyView after the base teardown, for subclasses to free their
     * resources.
     */
    protected void release() {
    }

    public void Toast(String message) {
        mAppContext.toast(message);
    }

    public void Toast(int resId, int duration) {
        mAppContext.toast(resId, duration);
    }

    public void Toast(int resId, String msg, int duration) {
        mAppContext.toast(resId, duration);
    }

    public void Toast(String msg, int duration) {
        mAppContext.toast(msg, duration);
    }

    public void alert(String message) {
        mAppContext.alert(message);
    }

    public void alert(int resId, int duration) {
        mAppContext.alert(resId, duration);
    }

    public void alert(int resId, String msg, int duration) {
        mAppContext.alert(resId, duration);
    }

    public void alert(String msg, int duration) {
        mAppContext.alert(msg, duration);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; it handles no message itself.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
