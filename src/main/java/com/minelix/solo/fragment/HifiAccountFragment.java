/*
 * Shows a Hifi account screen that switches among three pages (loading, account details and hint)
 * and loads account data on the first resume after its views are built. getAccountInfo chooses the
 * path. An account that is not activated gets a hint with an activate button and an ourams status
 * query, which re-enters getAccountInfo when the status is positive. Account state 4 gets a hint
 * with a refresh button, and any other state requests account info to fill the details page or
 * show a failure hint. The activate, renew, music ticket and refresh buttons each lead back into
 * getAccountInfo, which makes it the one refresh point.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.library.basis.Log;
import com.minelix.library.ourams.IOuramsDataCallback;
import com.minelix.library.ourams.OuramsCommonRequest;
import com.minelix.library.ourams.data.ActivateStatus;
import com.minelix.library.text.Str;
import com.minelix.solo.R;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.AccountInfo;
import com.minelix.solo.hifi.data.Result;
import com.minelix.solo.util.HifiRenewAgent;

import java.util.HashMap;

public class HifiAccountFragment extends BaseSupportFragment{
    private static final String TAG = "HifiAccountFragment";
    /**
     * Set to true in initViews and cleared in the first onResume, so the automatic load happens
     * once per view creation rather than on every return to the foreground.
     */
    private boolean first = false;
    
    View mAccountPage;
    View mHintPage;
    View mLoadingPage;
    
    TextView mAccountTv;
    TextView mStartDateTv;
    TextView mEndDateTv;
    TextView mOverDueTv;
    TextView mAvalibleDownLoadTv;
    
    TextView mTextViewTitle;
    TextView mTextViewContent;
    
    Button   mBtnActive;
    Button   mBtnRefresh;
    Button   mBtnRenew;

	View mRenew_btn_view;
    
    Handler mHandler = new Handler();

	View mRenew_record_view;
    
    @Override
    protected boolean hasMpd()
    {
    	return false;
    }
    
    @Override
    public void initViews(View view)
    {
    	super.initViews(view);
    	// Must be set before onResume runs, or the initial getAccountInfo call never happens and
    	// the loading page stays up.
    	first = true;
        InitAllView(view);
    }
    
    protected void InitAllView(View rootView)
    {
        mAccountPage = rootView.findViewById(R.id.hifi_account_content);
        mHintPage    = rootView.findViewById(R.id.hifi_hint_info);
        mLoadingPage = rootView.findViewById(R.id.loading_page);
        mRenew_btn_view = rootView.findViewById(R.id.renew_view);
        mRenew_record_view = rootView.findViewById(R.id.renew_record_view);
        
        mAccountTv = (TextView) rootView.findViewById(R.id.txt_account);
        mStartDateTv = (TextView) rootView.findViewById(R.id.txt_start_date);
        mEndDateTv   = (TextView) rootView.findViewById(R.id.txt_end_date);
        mOverDueTv   = (TextView) rootView.findViewById(R.id.txt_is_overdue);
        mAvalibleDownLoadTv = (TextView) rootView.findViewById(R.id.txt_avalible_down_count);
        
        mTextViewTitle = (TextView)rootView.findViewById(R.id.txt_title);
        mTextViewContent = (TextView)rootView.findViewById(R.id.txt_hint_info);
        
        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// With more than one fragment on the stack this one is popped; if it is the only
            	// one, the whole activity is closed instead.
            	if(mSupportFragmentManage.getFragmentList().size() > 1)
            	{
            		mSupportFragmentManage.onFragmentPop();
            	}
            	else
            	{
            		getActivity().finish();
            	}
            }
        });
        
        
        mBtnActive = (Button) rootView.findViewById(R.id.btn_active);
        mBtnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("accountNo",mAppContext.mHifiAccountNo);
                // The callbacks cast mObject1 to a Runnable and run it when it is non-null; the
                // Runnable given here reloads account info, so the screen refreshes after both
                // success and failure.
                HifiCommonRequest.active1Month(params, new EasyHifiDataCallback<Result>(new Runnable() {
                	@Override
                	public void run() {
                		getAccountInfo();
					}
                }) {
                    @Override
                    public void onSuccess(Result result) {
                    	
                    	Runnable runnable = (Runnable) mObject1;
                    	
                    	Log.d(TAG,"activate hifi account");
                    	// The flag is set before the Runnable runs, so the reload passes
                    	// getAccountInfo's activation check and goes on to the account query
                    	// instead of showing the attention hint again.
                    	mAppContext.mHifiInfoManager.setActivate(true);
                    	mAppContext.toast("Hifi帐户激活成功");
                    	
                    	if(runnable != null)
                    	{
                    		runnable.run();
                    	}
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                    	mAppContext.toast("无法激活Hifi账户");
                    	Log.e(TAG,"cannot activate hifi account");
                    	Runnable runnable = (Runnable)mObject1;
                    	if(runnable != null)
                    	{
                    		runnable.run();
                    	}
                    }
                });
                // A separate activation request to ourams is sent alongside the Hifi one; its
                // outcome is only logged and changes neither the flag nor the pages.
                OuramsCommonRequest.activateAccount(new HashMap<String, Object>(), new IOuramsDataCallback<com.minelix.library.ourams.data.Result>() {

                    @Override
                    public void onSuccess(com.minelix.library.ourams.data.Result result) {
                        Log.d(TAG,"activate hifi account on ourams,result="+result.getResult());
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.d(TAG,"cannot activate hifi account on ourams");
                    }
                });
            }
        });
        mBtnRenew = (Button) rootView.findViewById(R.id.btn_renew);
        mBtnRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	HifiRenewAgent hifiRenewAgent = new HifiRenewAgent();

            	hifiRenewAgent.setFragmentManager(getFragmentManager());
            	hifiRenewAgent.setSupportFragmentManage(mSupportFragmentManage);
            	// Only a successful renewal reloads account info; a failure is ignored and the
            	// current page stays as it is.
            	hifiRenewAgent.setOnRenewListener(new HifiRenewAgent.OnRenewListener() {
					@Override
					public void onSuccess() {
						getAccountInfo();
					}

					@Override
					public void onFail(int code, String msg) {


					}

				});
            	hifiRenewAgent.openRenewDialog();
            }
        });
        
        mBtnRefresh = (Button) rootView.findViewById(R.id.btn_retry);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	getAccountInfo();
			}
        });
        
        
        rootView.findViewById(R.id.btn_renew_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
  
            	HifiRenewRecordListFragment hifiRenewRecordListFragment = new HifiRenewRecordListFragment();
            	showNewFragment(hifiRenewRecordListFragment);
            }
        });
        
        rootView.findViewById(R.id.btn_activeMusicTicket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
 
            	HiFiMusicTicketDialogFragment hiFiMusicTicketDialogFragment = new HiFiMusicTicketDialogFragment();
            	// A successful ticket activation reloads the account so new dates and counts
            	// appear.
            	hiFiMusicTicketDialogFragment.setOnMusicTicketListener(new HiFiMusicTicketDialogFragment.OnMusicTicketListener() {
					
					@Override
					public void onSuccess() {
						
						getAccountInfo();
					}
				});
            	
            	hiFiMusicTicketDialogFragment.show(getFragmentManager());
            }
        });
    }

    /**
     * An empty string leaves all pages unchanged; otherwise the hint page replaces both the
     * loading and the account pages.
     */
    public void update_hint_info(String content)
    {
    	if(mTextViewContent != null && content.length() > 0)
    	{
    		mLoadingPage.setVisibility(View.GONE);
    		mAccountPage.setVisibility(View.GONE);
    		mHintPage.setVisibility(View.VISIBLE);
        	mTextViewContent.setText(content);
    	}
    }
    
    public void update_account_info(String account,String start_date,String end_date,boolean overdueTime,int left_count)
    {
		// Called from network callbacks, so the fragment may already be detached or its views
		// gone; in either case the update is dropped.
		if(getActivity() != null && !isViewDestroyed())
		{

			mLoadingPage.setVisibility(View.GONE);
			mAccountPage.setVisibility(View.VISIBLE);
			mHintPage.setVisibility(View.GONE);
			
			mAccountTv.setText(account);
			mStartDateTv.setText(start_date);
			mEndDateTv.setText(end_date);
			// overdueTime only selects which of two string resources is shown.
			mOverDueTv.setText(getString(overdueTime?R.string.over_due_time:R.string.not_overdue_time));
			// Concatenation turns the count into text; passing the int straight to setText would
			// pick the resource-id overload instead.
			mAvalibleDownLoadTv.setText(left_count+"");
		}
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	if(first)
    	{
    		first = false;
    		getAccountInfo();
    	}
    }

    @Override
    public void onPause()
    {
    	super.onPause();
    }

    
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
    	mHandler = null;
    	super.onDestroy();
    }
    
    /**
     * Each call shows either the hint page or, once a request succeeds, the account page, and it
     * sets which of the activate and refresh buttons is visible.
     */
    protected void getAccountInfo()
    {
    	if(!mAppContext.mHifiInfoManager.getActivate())
    	{
    		update_hint_info(getString(R.string.hifi_attention_tips));
    		mBtnActive.setVisibility(View.VISIBLE);
    		mBtnRefresh.setVisibility(View.GONE);
    		
    		// showInfo appends a line under the current hint text instead of replacing it, so a
    		// failed status query leaves the attention tip in place with the error below it.
    		OuramsCommonRequest.getActivateStatus(null,new IOuramsDataCallback<ActivateStatus>() {
    			
    			void showInfo(String info)
    			{
    				String old_info = mTextViewContent.getText().toString();
    				old_info += "\n" + info;
    				mTextViewContent.setText(old_info);
    			}
				
				@Override
				public void onSuccess(ActivateStatus obj) {
					// Only result "ok" with a status above 0 counts as activated. For example,
					// status 1 sets the flag and re-enters getAccountInfo, which then skips this
					// branch. Status 0 or any other result marks the account not activated and
					// leaves the hint showing.
					if(Str.isEqual(obj.getResult(), "ok"))
					{
						if(obj.getStatus() > 0)
						{
							mAppContext.mHifiInfoManager.setActivate(true);
							getAccountInfo();
						}
						else
						{
							mAppContext.mHifiInfoManager.setActivate(false);
						}
					}
					else
					{
						mAppContext.mHifiInfoManager.setActivate(false);
					}
				}
				
				@Override
				public void onError(int code, String msg) 
				{
					showInfo("获取激活信息失败");
				}
			});
    		
    		// Returning here keeps a non-activated account from ever reaching the account-info
    		// request.
    		return;
    	}
    	
    	// state 4: no account code obtained yet
    	if(mAppContext.mHifiAccountState.getSate() == 4)
    	{
    		// The refresh button lets the user retry once the state has changed.
    		update_hint_info(getString(R.string.not_get_account_code));
    		mBtnActive.setVisibility(View.GONE);
    		mBtnRefresh.setVisibility(View.VISIBLE);
    	}
    	else
    	{
            HashMap<String, Object> params = new HashMap<>();
            params.put("accountNo", mAppContext.mHifiAccountNo);
            HifiCommonRequest.getAccountInfo(params, new IHifiDataCallback<AccountInfo>() {
                @Override
                public void onSuccess(AccountInfo result) {
                	// The response can arrive after the view has been torn down; touching the
                	// views then would fail.
                	if(isViewDestroyed())
                	{
                		return;
                	}
					
                	String device_name = mAppContext.mHifiInfoManager.getDeviceName();
                	String info = device_name != null?"账号　　:\t"+device_name+"\n":"";
                	info += "起始日期:\t"+result.getStartDate()+"\n";
                	info += "结束日期:\t"+result.getEndDate()+"\n";
                	info += "是否过期:\t"+ (Str.isEqual(result.getInService(), "Y")?"未过期":"过期") +"\n";
                	info += "可下载数:\t"+result.getLeftCount()+"\n";
                	
                	// Overdue is the inverse of in-service: "Y" gives false, while "N" or any
                	// other value gives true.
                	update_account_info(device_name, result.getStartDate(),result.getEndDate(),!Str.isEqual(result.getInService(), "Y"),result.getLeftCount());
					// The renew area appears only after a successful load and is hidden again on
					// error, so renewal is offered only when account data is shown.
					mRenew_btn_view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(int errCode, String msg) {

                	if(isViewDestroyed())
                	{
                		return;
                	}
  
                	// Failure shows a hint with refresh rather than activate, because the account
                	// is already known to be activated at this point.
                	update_hint_info(getString(R.string.get_account_failed));
            		mBtnActive.setVisibility(View.GONE);
            		mBtnRefresh.setVisibility(View.VISIBLE);
					mRenew_btn_view.setVisibility(View.GONE);
                }
            });
    	}
    }

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_hifi_account;
	}

}
