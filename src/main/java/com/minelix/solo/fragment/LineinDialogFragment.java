/*
 * Line-in prompt built on InfoDialogFragment, with both buttons shown, the dialog not cancelable
 * and a width 1.2 times the base. The three overrides return the line-in icon and turn off the
 * base background setters. EasyOnClickBtnListener's OK sends a request setting the line-in mode to
 * "device" and ignores the result.
 */
package com.minelix.solo.fragment;

import android.support.annotation.DrawableRes;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.solo.R;

import java.util.HashMap;

public class LineinDialogFragment extends InfoDialogFragment {

	@Override
	protected @DrawableRes int getBackgroundResourceID() {
		return R.drawable.icon_line_in;
	}	

	@Override
	protected boolean isSetBackgroundColor() {
		return false;
	}


	@Override
	protected boolean isSetBackgroundResource() {
		return false;
	}

	/**
	 * Runs before any view exists, so these setters only store the flags; InitAllView applies them
	 * later.
	 */
	public LineinDialogFragment(){
		setHasOkButton(true);
		setHasCancelButton(true);
		setCancelable(false);
	}
	

	public static class EasyOnClickBtnListener implements OnClickBtnListener{
		public Object mObject1;
		public Object mObject2;
		public Object mObject3;
		public EasyOnClickBtnListener(){
			this(null,null,null);
		}
		public EasyOnClickBtnListener(Object object1){
			this(object1,null,null);
		}
		public EasyOnClickBtnListener(Object object1,Object object2){
			this(object1,object2,null);
		}
		public EasyOnClickBtnListener(Object object1,Object object2,Object object3){
			mObject1 = object1;
			mObject2 = object2;
			mObject3 = object3;
		}

		@Override
		public void onClickBtnOk() {
			// 切换 linein 模式
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("mode","device");
			BcsCommonRequest.setDeviceLineinMode(params, new IBcsDataCallback<DeviceResultInfo>() {
				@Override
				public void onError(int errno, String errstr) {

				}

				@Override
				public void onSuccess(DeviceResultInfo result) {

				}
			});
		}

		@Override
		public void onClickBtnCancel() {
		}
	}


	@Override
	public int getDialogWidth() {
		// The cast truncates: a base width of 1001 gives 1201.
		return (int) (super.getDialogWidth() * 1.2);
	}
}
