/*
 * Shows an info dialog through one shared InfoSimpleDialogFragment, which is created on first use
 * and reused by later calls while it is alive.
 */
package com.minelix.solo.util;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.solo.fragment.InfoSimpleDialogFragment;

public class ShowDialog {
    public static InfoSimpleDialogFragment mInfoSimpleDialog;

    public static void infoDialog(FragmentManager fm, String msg, Handler handler, int msgId, int msgType){
        if (mInfoSimpleDialog == null) {
            mInfoSimpleDialog = new InfoSimpleDialogFragment();
            mInfoSimpleDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {

                @Override
                public void onDestroy() {
                    // Clearing the field on destroy lets the next infoDialog call build a fresh
                    // fragment.
                    mInfoSimpleDialog = null;
                }
            });
        }
        mInfoSimpleDialog.showDialog(msg, fm, handler, msgId, msgType);
    }
}
