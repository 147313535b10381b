/*
 * Shows the setup step title and a back button. The back button calls the activity's
 * onBackPressed. updateView builds the title from a page-number word, taken from the number string
 * array, and a step description. In mode 2 the step is shifted by one, so page 1 shows the second
 * step's text.
 */
package com.minelix.solo.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minelix.solo.R;

public class SetupMusicSysTitleBarFragment extends BaseSupportFragment {

	private static final String TAG = "SetupMusicSysTitleBarFragment";
	private static final String CLASS_NAME = "SetupMusicSysTitleBarFragment";
	private RadioButton mBtnBackward = null;
	private TextView mTvSetupTitle = null;
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_setup_musicsys_title_bar;
	}

	@Override
	public String getFragmentName() {
		return CLASS_NAME;
	}
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		mBtnBackward = (RadioButton)view.findViewById(R.id.btn_backward);
		mTvSetupTitle = (TextView)view.findViewById(R.id.tvSetupTitle);
		
		mBtnBackward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
	}
	
	private String getParamPageNum(int page) {
		final String[] paranum = getResources().getStringArray(R.array.number);
		// Maps page p to array element p-1 for p from 1 up to one less than the array length;
		// other pages give an empty string.
		if(page >= 1 && page<paranum.length)
		{
			return paranum[page-1];
		}
		return "";
	}
	
	public void updateView(int curPage, int mode) {
		mTvSetupTitle.setText(getParamPageNum(curPage)+" "+getStepTip(curPage, mode));
	}
	
	private String getStepTip(int index, int mode) {
    	String tip = "";
    	switch (mode) {
		case 2:
			// For example, updateView(2, 2) uses the second number word with step 3's
			// network-connect text; page 3 in mode 2 becomes 4 and gets an empty tip.
			index = index + 1;
			break;
		default:
			break;
		}
    	
    	switch (index) {
		case 1:
			tip =  getResources().getString(R.string.open_audio_match_mode);
			break;
		case 2:
			tip =  getResources().getString(R.string.config_audio_nickname);
			break;
		case 3:
			tip =  getResources().getString(R.string.config_audio_network_connect);
			break;
		default:
			break;
		}
    	return tip;
    }
}
