/*
 * Dialog that takes a music ticket number and asks the server to activate it for the account
 * number held in mAppContext. The Active button rejects empty input with a toast; otherwise it
 * sends the request and closes at once, so the result arrives after the dialog is gone and is
 * reported by toasts through mAppContext. A registered OnMusicTicketListener hears only of
 * success. The close button just dismisses.
 */
package com.minelix.solo.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.minelix.solo.R;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.MsgResult;

import java.util.HashMap;

public class HiFiMusicTicketDialogFragment extends BaseDialogFragment{

	private EditText mMusicTicketNum;

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.dialog_hifi_musicticket;
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		v.findViewById(R.id.btn_active).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty input keeps the dialog open so a number can still be typed.
				if(TextUtils.isEmpty(mMusicTicketNum.getText())) {
					Toast(getResources().getString(R.string.music_ticket_input_null));
					return;
				}
				activeMusicTicket();
				dismissAllowingStateLoss();
			}
		});

		// Found after the listeners are set; this works because the field is only read when a
		// button is clicked.
		mMusicTicketNum = (EditText) v.findViewById(R.id.edit_musicticket);
	}
	
	/**
	 * Optional; when null, a successful activation is only toasted.
	 */
	OnMusicTicketListener mOnMusicTicketistener;
	
	public void setOnMusicTicketListener(OnMusicTicketListener onMusicTicketistener) {
		mOnMusicTicketistener = onMusicTicketistener;
	}
	
	private void activeMusicTicket() {
		HashMap<String,Object> header = new HashMap<String, Object>();
		HashMap<String,Object> params = new HashMap<String, Object>();
		// The Editable from getText() is put as it is, not converted to a String.
		params.put("musicTicketNo", mMusicTicketNum.getText());
		params.put("accountno", mAppContext.mHifiAccountNo);
		HifiCommonRequest.ActiveMusicTicket(header, params, new IHifiDataCallback<MsgResult>() {

			@Override
			public void onError(int statusCode, String errMsg) {
				mAppContext.toast_msg_short(errMsg, Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(MsgResult msgResult) {
				// A result of 0 counts as success, and only then is the listener called. The
				// server message is toasted either way. onError toasts the error message, so
				// failures give feedback.
				if(msgResult.getResult() == 0 && mOnMusicTicketistener != null) {
					mOnMusicTicketistener.onSuccess();
				}
				mAppContext.toast_msg_short(msgResult.getErrMsg(), Toast.LENGTH_SHORT);
			}
		});
	}
	
	@Override
	public boolean isCanceledOnTouchOutside() {
		return true;
	}

	@Override
	public boolean isNotTouchModal() {
		return false;
	}

	public interface OnMusicTicketListener {
		void onSuccess();
	}

	@Override
	public String getFragmentName() {
		return "HiFiMusicTicketDialogFragment";
	}
}
