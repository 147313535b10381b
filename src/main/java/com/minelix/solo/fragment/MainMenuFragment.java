/*
 * Main menu with two buttons: one starts the music-system setup flow at
 * SetupMusicSysSetRouteActivity, the other opens OpenExistMusicSysActivity. A single click
 * listener dispatches on the view id, and initAllView binds it to both buttons after looking them
 * up.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.minelix.solo.OpenExistMusicSysActivity;
import com.minelix.solo.R;
import com.minelix.solo.SetupMusicSysSetRouteActivity;
import com.minelix.solo.util.SetupMusicSysDataMgr;

/**
 *
 *	主菜单
 *	1、设置无线音响系统
 *	2、进入已有的音响系统
 *
 */
public class MainMenuFragment extends BaseSupportFragment {

	public static final String CLASS_NAME = "MainMenuFragment";

	// android 控件
	private Button mBtnSetupMusicSys = null;
	private Button mBtnEnterExistMusicSys = null;

	private View.OnClickListener mOnBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view){
			int id = view.getId();
			Intent intent;

			switch (id) {
				case R.id.btn_setup_music_sys_fragment_main_menu:
					intent = new Intent();
					intent.setClass(getActivity(), SetupMusicSysSetRouteActivity.class);
					// Called before the setup activity starts, so every entry into setup first
					// runs initSetupMusicSysData on the shared manager.
					SetupMusicSysDataMgr.instance().initSetupMusicSysData();
					getActivity().startActivity(intent);
					break;
				case R.id.btn_connect_exit_music_sys_fragment_main_menu:
					intent = new Intent();
					intent.setClass(getActivity(), OpenExistMusicSysActivity.class);
					getActivity().startActivity(intent);
					break;
				// Other ids are ignored, since this listener is attached only to the two menu
				// buttons.
				default:
					break;
			}
		}
	};

	@Override
	public void initViews(View view) {
		super.initViews(view);

		initAllView(view);
	}

	public void initAllView(View view) {
		mBtnSetupMusicSys = (Button)(view.findViewById(R.id.btn_setup_music_sys_fragment_main_menu));
		mBtnEnterExistMusicSys = (Button)(view.findViewById(R.id.btn_connect_exit_music_sys_fragment_main_menu));
		mBtnSetupMusicSys.setOnClickListener(mOnBtnClick);
		mBtnEnterExistMusicSys.setOnClickListener(mOnBtnClick);
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_main_menu;
	}

	@Override
	public String getFragmentName() {
		return CLASS_NAME;
	}

	
}
