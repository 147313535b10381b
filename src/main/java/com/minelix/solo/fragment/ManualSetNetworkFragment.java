/*
 * Lets the user type a network SSID and password and pick a security type, then passes the three
 * values to a registered OnBtnClickListener and pops itself. setSsid, setPassword and setSecurity
 * only take effect if called before initViews, because InitAllView copies them into the fields
 * once. setBottomBar must also come first, since InitAllView registers on that bar and onResume
 * and onDestroyView use it. Pressing OK first asks the listener's checkValid; a null answer means
 * the input is accepted.
 */
package com.minelix.solo.fragment;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.ArrayList;

public class ManualSetNetworkFragment extends BaseSupportFragment{
	private static final String TAG = "ManualSetNetworkFragment";
	private boolean first;
	
	protected SetupMusicSysBottomBarFragment mBottonBar;
	protected void InitAllView(View rootView){
		mOnClickBtnListener = new SetupMusicSysBottomBarFragment.OnClickBtnListener() {
			
			@Override
			public void onClickPrev() {
				// The bar can hold several listeners, so a click is ignored unless this fragment
				// is the one showing.
				if(isShowed()){
					if(mOnBtnClickListener!=null){
						mOnBtnClickListener.onClickPrev();
					}
					mSupportFragmentManage.onFragmentPop();
				}
			}
			
			@Override
			public void onClickOk() {
				if(isShowed()){
					if(mOnBtnClickListener!=null){
						// The security value is the text of the selected spinner row, such as
						// "WPA2", not its position; any non-null string from checkValid is shown
						// as an alert and the fragment stays open.
						String alertString = mOnBtnClickListener.checkValid(mEditSsid.getText().toString(), mEditPassword.getText().toString(), ((TextView)mSpinnerSecurity.getSelectedView()).getText().toString());
						if(alertString==null){
							mOnBtnClickListener.onClickOk(mEditSsid.getText().toString(), mEditPassword.getText().toString(), ((TextView)mSpinnerSecurity.getSelectedView()).getText().toString());
							mSupportFragmentManage.onFragmentPop();
						}
						else{
							alert(alertString);
						}
					}
					else{
						// With no listener registered, OK closes the fragment without validating
						// or passing anything on.
						mSupportFragmentManage.onFragmentPop();
					}
				}
			}
			
			@Override
			public void onClickNext() {
			}
		};
		
		mBottonBar.addOnClickBtnListener(mOnClickBtnListener);
		mEditSsid  = (EditText)rootView.findViewById(R.id.edit_ssid);
		if(ssid!=null){
			mEditSsid.setText(ssid);
			// Moves the cursor to the end of the prefilled text.
			mEditSsid.setSelection(ssid.length());
		}
		mEditPassword  = (EditText)rootView.findViewById(R.id.edit_password);
		if(password!=null){
			mEditPassword.setText(password);
			mEditPassword.setSelection(password.length());
		}
		// The add order fixes the spinner positions: the first entry is 0, "WPA2" 1, "WPA" 2 and
		// "WEP" 3.
		ArrayList<String> list = new ArrayList<String>();
		list.add("无");
		list.add("WPA2");
		list.add("WPA");
		list.add("WEP");
		mSpinnerSecurity = (Spinner)rootView.findViewById(R.id.spin_security);
		ArrayAdapter<String> spinnerSecurityadapter = new ArrayAdapter<String>(getActivity(), R.layout.dropdown_security_item,list);
		mSpinnerSecurity.setAdapter(spinnerSecurityadapter);
		// The match uses equals, so it is exact and case-sensitive. For example, "WEP" gives i = 3
		// and selects that row, while "wep" is not found and the spinner keeps its default first
		// row.
		if(security!=null){
			int i = 0;
			boolean found = false;
			for(String item :list){
				if(item.equals(security)){
					found = true;
					break;
				}
				i++;
			}
			// -1 when the security type is not in the list
			if(!found){
				i = -1;
			}
			if(i!=-1){
				mSpinnerSecurity.setSelection(i);
			}
		}
	}
	
	/**
	 * May be null; onClickOk then only pops.
	 */
	OnBtnClickListener mOnBtnClickListener;
	public interface OnBtnClickListener{
		String checkValid(String ssid,String password,String security);
		void onClickOk(String ssid,String password,String security);
		void onClickPrev();
	}

	SetupMusicSysBottomBarFragment.OnClickBtnListener mOnClickBtnListener;

	/**
	 * Prefill values, read only in InitAllView.
	 */
	String ssid;
	String password;
	String security;
	EditText mEditSsid;
	EditText mEditPassword;
	Spinner mSpinnerSecurity;
	

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		first = true;
		InitAllView(rootView);

	}
	@Override
	public void onResume() {
		super.onResume();
		if(first){
			first = false;
		}
		// Runs on every resume so that this screen always shows OK and never Next on the bar.
		mBottonBar.setNextBtnVisible(false);
		mBottonBar.setOkBtnVisible(true);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_manual_set_network;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	} 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters so that later bar clicks do not reach this fragment's destroyed views.
		mBottonBar.removeOnClickBtnListener(mOnClickBtnListener);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Must be called before initViews, or InitAllView dereferences a null bar.
	 */
	public void setBottomBar(SetupMusicSysBottomBarFragment bar) {
		mBottonBar = bar;
	}

	public void setOnBtnClickListener(OnBtnClickListener listener) {
		mOnBtnClickListener = listener;
	}

	public void setSecurity(String security) {
		this.security = security;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	
	@Override
	public boolean hasMpd() {
		return false;
	}
}
