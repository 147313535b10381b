/*
 * Sets the device's nickname as one step of the music system setup flow. The user picks a preset
 * name from a list or types one. setDeviceNickName, called by the parent screen, either reports
 * success at once when the name is unchanged or posts MSG_MODIFY_NICKNAME to mHandler. The handler
 * shows a busy view and sends the name to the device address stored in SetupMusicSysDataMgr. A
 * success updates the cached device info and mFindNickName, re-enables the bottom bar and posts
 * the parent's success message, while an error re-posts the message until the base class's try
 * limit is passed.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.BcsConfig;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.dms500.AppContext;
import com.minelix.solo.R;
import com.minelix.solo.adapter.SelectListItemImageViewAdapter;
import com.minelix.solo.util.SetupMusicSysDataMgr;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceinfoFragment extends BaseSupportFragmentExt {


	private static final String CLASS_NAME = "DeviceinfoFragment";

	private static final String TAG = CLASS_NAME;

	private static final int MSG_MODIFY_NICKNAME = 1;
	/**
	 * Message codes that release removes from mHandler, so a pending send or retry does not run
	 * after release.
	 */
	private static final int[] ARRAY_HANDLER_MSG = new int[]
			{
					MSG_MODIFY_NICKNAME
			};

	protected SetupMusicSysBottomBarFragment mBottonBar;

	/**
	 * Receiver and message code used to report a successful change to the parent; -1 means no
	 * message is sent.
	 */
	private Handler mEventHandlerRef = null;
	private int mEventHandleSuccessMsg = -1;

	/**
	 * Name last read from or written to the device. It is compared with the field text so that a
	 * request can be skipped when nothing changed.
	 */
	private String mFindNickName = "";

	/**
	 * 更改昵称的Handler
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_MODIFY_NICKNAME:
				{
					if (mEtNickName == null)
					{
						break;
					}

					// Read when the message is handled, so each retry sends the field's current
					// text.
					String strNewNickname = mEtNickName.getText().toString();
					showBusyViewFragment(getResources().getString(R.string.setting) +
							getResources().getString(R.string.device_name) +
							"\n" + strNewNickname);

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name", mEtNickName.getText().toString());

                    // The target address and port come from the setup data shared across the setup
                    // screens, with the app's default query timeout.
                    String bcsIp = SetupMusicSysDataMgr.instance().getmSetupQueryIpAddr();
                    int bcsPort = SetupMusicSysDataMgr.instance().getmSetupQueryPort();
                    int timeout = AppContext.QUERY_TIMEOUT_DEFAULT;
                    BcsConfig bcsConfig = new BcsConfig(bcsIp,bcsPort,timeout);

                    BcsCommonRequest.setNickName(bcsConfig, map, new IBcsDataCallback<DeviceResultInfo>() {
                        @Override
                        public void onSuccess(DeviceResultInfo t) {
                            //成功之后再更新数据
                            String strNewNickname = mEtNickName.getText().toString();
                            // The cached device info may be absent, in which case only
                            // mFindNickName records the new name.
                            DeviceInfo2 deviceInfo = SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2();
                            if(deviceInfo != null){
                                deviceInfo.nickname = strNewNickname;
                            }
                            dismissBusyViewFragment();
                            showToast(getString(R.string.set) + " " + strNewNickname + " " + getString(R.string.success));
                            mFindNickName = strNewNickname;
                            if(mEventHandlerRef != null && mEventHandleSuccessMsg != -1)
                            {
                                postDelayHandlerMsg(mEventHandlerRef,mEventHandleSuccessMsg);
                            }
                            mBottonBar.setPrevBtnEnabled(true);
                            mBottonBar.setNextBtnEnabled(true);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // Counts this failure. Once the base class reports the limit passed, a
                            // failure toast is shown, the busy view is closed and the bottom bar
                            // buttons are enabled again. Otherwise the same message is posted
                            // again after a delay, and the handler repeats the whole send.
                            accuCommTryTimes();

                            if (isExceedMaxTryTimes())
                            {
                                setResultTv(getResources().getString(R.string.send_cmd)
                                        + getString(R.string.fail));
                                dismissBusyViewFragment();
                                mBottonBar.setPrevBtnEnabled(true);
                                mBottonBar.setNextBtnEnabled(true);
                            }
                            else
                            {
                                if(mHandler != null)
                                {
                                    postDelayHandlerMsg(mHandler, MSG_MODIFY_NICKNAME);
                                }
                            }
                        }
                    });



				}
				default:
					break;
			}
		}
	};

    private TextView mTvTitle = null;
	private EditText mEtNickName = null;
	private ListView mListViewNickName = null;
	private ArrayList<String> mArrayNickName = null;
	private SelectListItemImageViewAdapter  mSelectNickNameArrayAdapter = null;

    @Override
	public void initViews(View view) {
		super.initViews(view);

		mArrayNickName = new ArrayList<>();
		mTvTitle = (TextView) view.findViewById(R.id.tv_title_fragment_deviceinfo);
		mListViewNickName = (ListView) view.findViewById(R.id.listview_nickname_fragment_deviceinfo);
		mEtNickName = (EditText) view.findViewById(R.id.et_nickname_fragment_deviceinfo);


		//初始化arrayNickName
		for(String item : getResources().getStringArray(R.array.nickname))
		{
			mArrayNickName.add(item);
		}

		mSelectNickNameArrayAdapter = new SelectListItemImageViewAdapter(getActivity(),0,0,mArrayNickName);

		mListViewNickName.setAdapter(mSelectNickNameArrayAdapter);
		mListViewNickName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped row as selected and redraws the list, then copies the preset
				// name into the text field. Nothing is sent until setDeviceNickName is called.
				mSelectNickNameArrayAdapter.setmCurrentSelect(position);
				mSelectNickNameArrayAdapter.notifyDataSetChanged();
				updateNickName(mArrayNickName.get(position));
			}
		});

		updateData();

		// Takes effect only if setBottomBar ran before the views were set up.
		if(this.mBottonBar != null)
		{
			this.mBottonBar.setPrevBtnVisible(false);
		}
	}

	private void updateNickName(String nickName)
	{
		if(mEtNickName == null)
		{
			return;
		}
		mEtNickName.setText(nickName);
		// Places the cursor at the end of the new text.
		mEtNickName.setSelection(mEtNickName.length());
	}

	public void setBottomBar(SetupMusicSysBottomBarFragment bottomBar) {
		this.mBottonBar = bottomBar;
	}

	@Override
	public void onStop() {		
		super.onStop();	
		dismissBusyViewFragment();
	}
	
	private void setResultTv(String msg)
	{
		showToast(msg);
	}


	/**
	 * 设置设备昵称
	 * @param eventHandleSuccessMsg 发送成功的消息
	 */
	public boolean setDeviceNickName(Handler parentHandler,int eventHandleSuccessMsg,int checkInterval)
	{
		// Whitespace-only text is rejected with a toast and a false result, but the text is
		// compared and sent untrimmed.
		String strText = this.mEtNickName.getText().toString();

		if (strText.trim().isEmpty())
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.input_not_allow_null),
					Toast.LENGTH_LONG).show();
			return false;
		}

        //如果文本没有改变且有接收者则直接发送成功消息
		if(strText.equals(mFindNickName) && (null != parentHandler) && (-1 != eventHandleSuccessMsg)){
            parentHandler.sendEmptyMessage(eventHandleSuccessMsg);
            return true;
        }

		// Stored for the asynchronous success callback. The true result means a send was started,
		// not that it succeeded.
		mEventHandlerRef = parentHandler;
		mEventHandleSuccessMsg = eventHandleSuccessMsg;
		mHandler.sendEmptyMessage(MSG_MODIFY_NICKNAME);

		return true;
	}
	
	@Override
	public int getFragmentLayoutResId()
	{
		return R.layout.fragment_deviceinfo;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getFragmentName()
	{
		return TAG;
	}

	public void updateData()
	{
		// Uses the cached device nickname when present; otherwise the previous mFindNickName,
		// initially empty, is shown in the field.
		DeviceInfo2 m_deviceInfoData = SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2();
		if(m_deviceInfoData != null)
		{
			if(m_deviceInfoData.nickname != null)
			{
				mFindNickName = m_deviceInfoData.nickname;
			}
		}
		updateNickName(mFindNickName);
	}


	@Override
	void release() {
		super.release();
		clearHandleMsg(ARRAY_HANDLER_MSG,mHandler);
		dismissBusyViewFragment();
	}

}
