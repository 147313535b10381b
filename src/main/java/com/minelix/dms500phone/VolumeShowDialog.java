/*
 * Short-lived volume readout built on BaseDialogFragment. It shows the current level or the mute
 * text and passes key presses on to the hosting activity while it is visible. setSelfDestroy arms
 * a one-shot timer, and each call replaces the previous one. When the timer fires, the dialog
 * dismisses itself and then notifies the OnInsideDestroyListener, if one is set.
 */
package com.minelix.dms500phone;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.dms500.AppContext;
import com.minelix.solo.fragment.BaseDialogFragment;
import com.minelix.solo.util.VolumeMap;

import smart.gw.solo.R;

public class VolumeShowDialog extends BaseDialogFragment  {
    
    public static final int TIMEOUT_SELFDESTROY = 1000;

    private TextView txt_vol;
    private ImageView  img_vol;
	private AppContext mAppContext;
	private OnInsideDestroyListener mOnInsideDestroyListener;

    static final int MSG_SELFDESTROY = 1;

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.dialog_volumeshow;
	}

	@Override
	public String getFragmentName() {
		return "VolumeShowDialog";
	}

	Handler mHandlerSelfDestroy = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(MSG_SELFDESTROY == msg.what) {
                // Errors from dismissing are swallowed so that the listener is still notified.
                try{ dismissAllowingStateLoss();} catch(Exception e) {}
                if(null != mOnInsideDestroyListener) {
					mOnInsideDestroyListener.onDestroy();
                }
            }
        }
	};

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }
	

	@Override
	public void initViews(View view) {
		mAppContext = AppContext.getInstance();
		// 将按键事件转给Activity处理
	    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {  
	  
	        @Override  
	        public boolean onKey(DialogInterface dialog, int keyCode,  
	                KeyEvent event) {  
	  
	            if (event. getAction()  == KeyEvent.ACTION_DOWN) {  
					getActivity().onKeyDown(keyCode, event);
	            }
	            if (event. getAction()  == KeyEvent.ACTION_UP) {  
	            	getActivity().onKeyUp(keyCode, event);
	            	
	            }
	            // Returning true consumes every key, including Back, so the dialog's own key
	            // handling never runs.
	            return true;  
	        }  
	    });  
		initview( view );

	}

	private void initview( View view ) {
		
		txt_vol =  (TextView) view.findViewById( R.id.txt_vol );
		img_vol =  (ImageView) view.findViewById( R.id.img_vol );
		// Initial text comes from the shared status, with the raw volume passed through
		// VolumeMap.mapBig.
		Refresh( mAppContext.statusFromManager.mute, VolumeMap.mapBig( mAppContext.statusFromManager.volume ) );
	}
	
	public void Refresh( boolean mute, int volume ) {
	    // Returns without change if the views are not bound yet, as when Refresh is called before
	    // initViews.
	    if( null == img_vol || null == txt_vol ) {
	        return;
	    }
		if( mute ) {				
			txt_vol.setText("静音");
		} else if( volume>=0 ) {
			txt_vol.setText( String.valueOf( volume ) );
		}
	}
	
	public void setSelfDestroy( int delayMillis ) {
	    // Removing first makes the latest call win: calls at 0 ms and 500 ms, each with 1000, fire
	    // once at 1500 ms.
	    mHandlerSelfDestroy.removeMessages( MSG_SELFDESTROY );
	    mHandlerSelfDestroy.sendEmptyMessageDelayed( MSG_SELFDESTROY, delayMillis );
	}

	public void setOnInsideDestroyListener(
			OnInsideDestroyListener listener) {
		mOnInsideDestroyListener = listener;
	}

	/**
	 * Integer math truncates toward zero: 50 gives 15 and 7 gives 2.
	 */
	public static int mapVolumeValueToViewValue(int volume) {
		// 把volume按30/100的比例缩放
		return volume * 30 / 100;
	}


}
