/*
 * Shows a list of content categories fetched through the SDK's CommonRequest.getCategories, and
 * tapping a row opens either a radio screen or a music screen for that category. initViews resets
 * the load flag and adapter, and InitAllView wires the row click handler. The first resume while
 * shown calls loadCategorys. Its callback fills mlistCategory and the adapter through
 * setCategoryView; on error it opens a reload dialog whose OK button calls loadCategorys again.
 * mLoading keeps requests from overlapping, and the first flag is shared between initViews and
 * onResume.
 */
package com.minelix.solo.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.solo.R;
import com.minelix.solo.adapter.XMMenuListAdapter;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.minelix.solo.util.SOURCE_TYPE;

public class XmMainFragment extends BaseSupportFragment
{
	private static final String TAG = "XmMainFragment";
	ListView m_ListMenu;
	/**
	 * True until the first resume while shown after a view is built; initViews sets it back so a
	 * new view triggers a fresh load.
	 */
	private 	boolean 		first = true;
	/**
	 * Set while a category request is in flight so a second call returns at once; both callbacks
	 * clear it.
	 */
	private 	boolean 		mLoading = false;
	/**
	 * Row positions match indexes here because setCategoryView builds the adapter's titles from
	 * this same list in the same order; the click handler looks categories up by position.
	 */
	private List<Category> mlistCategory;
	private XMMenuListAdapter mAdapter;
	/**
	 * Non-null only while a reload dialog exists; its destroy listener and dismissDialogReload set
	 * it back to null.
	 */
	InfoDialogFragment mDialogReload;

	@Override
	public int getFragmentLayoutResId()
	{
		return R.layout.fragment_xm_main;
	}

	@Override
	public String getFragmentName()
	{
		return TAG;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// A rebuilt view loads the categories again into a new adapter.
		first = true;
		mAdapter = null;
		InitAllView(view);
	}
	
	protected void InitAllView(View parent_view) {

		m_ListMenu = (ListView) parent_view.findViewById(R.id.list_menu);
		m_ListMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check ignores clicks while no categories are loaded (null list) and
				// positions past the end of the list.
				if (mlistCategory != null && position < mlistCategory.size()) {
					// A category opens the radio screen only when it has id 17 and also carries
					// the fixed name. Every other category opens the music screen, including one
					// with id 17 but a different name.
					if ((mlistCategory.get(position).getId() == 17) && "电台".equals(mlistCategory.get(position).getCategoryName())) {
						XmRadioMainFragment musicFragment = new XmRadioMainFragment();
						showNewFragment(musicFragment);
					} else {
						XmMusicFragment musicFragment = new XmMusicFragment();
						musicFragment.setIfNeedChangeMainTile(true);
						// The title joins three parts in order: the ximalaya string, the
						// middle-dot string, and the category name.
						musicFragment.setMainTitle(getActivity().getString(R.string.ximalaya)+getActivity().getString(R.string.middle_dot)+mlistCategory.get(position).getCategoryName());
						musicFragment.setCategoryId(mlistCategory.get(position).getId());
						showNewFragment(musicFragment);
					}
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (!isShowed())
		{
			return;
		}

		// Categories are fetched only on the first resume while shown after each view creation.
		// Later resumes only restore the title and bars.
		if (first) {
			first = false;
			loadCategorys();
		}
		// A bar may be absent, so each bar is changed only when the manager returns it.
		if (mSupportFragmentManage.getTitleBar() != null)
		{
			mSupportFragmentManage.getTitleBar().setTitle(getResources().getString(R.string.ximalaya), 0);
			mSupportFragmentManage.getTitleBar().setSourceType(SOURCE_TYPE.SOURCE_TYPE_XM);
			mSupportFragmentManage.getTitleBar().setVisible(true);
		}
		if (mSupportFragmentManage.getBottomBar() != null) {
			mSupportFragmentManage.getBottomBar().setVisible(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void loadCategorys()
	{
		if (mLoading)
		{
			return;
		}
		mLoading = true;
		// An empty parameter map sends the request without any filters.
		Map<String, String> map = new HashMap<String, String>();
		CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {

			@Override
			public void onSuccess(CategoryList object) {

				// mLoading is cleared even when the view is gone, so later loadCategorys calls can run.
				mLoading = false;

				// Once the view is gone, m_ListMenu belongs to a dead view, so the result is
				// dropped.
				if (isViewDestroyed()) {
					return;
				}

				if (object != null && object.getCategories() != null) {
					setCategoryView(object.getCategories());
				}
			}

			@Override
			public void onError(int code, String message) {
				Log.d(TAG,"getCategories error,code="+code+",message="+message);

				mLoading = false;

				if (isViewDestroyed()) {
					return;
				}

				// The text is set after openDialogReload returns. A second error while a dialog is
				// already showing therefore rewrites that dialog's text instead of opening another
				// one.
				openDialogReload();
				mDialogReload.setTitle("");
				mDialogReload.setContent("请检查网络连接");
			}
		});
	}

	public void setCategoryView(List<Category> listCategory)
	{
		mlistCategory = listCategory;

		// The adapter is created once per view, since initViews nulls it. Later loads reuse it and
		// only replace its data.
		if (mAdapter == null) {
			mAdapter = new XMMenuListAdapter(mFragment);
			m_ListMenu.setAdapter(mAdapter);
		}
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> iamgeUrl = new ArrayList<String>();
		// Both lists are filled in one pass, so index i in each list refers to category i.
		for (int i = 0; i <listCategory.size(); i++) {
			titles.add(listCategory.get(i).getCategoryName());
			iamgeUrl.add(listCategory.get(i).getCoverUrlMiddle());
		}
		mAdapter.setTitles(titles);
		mAdapter.setImageUrls(iamgeUrl);
		mAdapter.notifyDataSetChanged();
	}

	void openDialogReload() 
	{
		// Opens a dialog only when none exists, so repeated errors never stack dialogs.
		if (mDialogReload == null) {
			mDialogReload = new InfoDialogFragment();
			mDialogReload.setHasOkButton(true);
			InfoDialogFragment.OnClickBtnListener listener = new InfoDialogFragment.OnClickBtnListener()
			{
				@Override
				public void onClickBtnOk() {
					// Retries the load; if a request is still in flight, loadCategorys returns
					// without sending another.
					loadCategorys();
				}
				@Override
				public void onClickBtnCancel() {
				}
			};
			mDialogReload.setOnClickBtnListener(listener);		
			mDialogReload.setOnDialogDestroyListener(new OnDialogDestroyListener()
			{
				@Override
				public void onDestroy() {
					// Clearing the field on destroy lets the next error create a new dialog.
					mDialogReload = null;
				}				
			});
			mDialogReload.show(mFragmentManager);
		}
	}

	public void dismissDialogReload () {
		if (mDialogReload != null) {
			// dismissAllowingStateLoss lets the dismissal go through even after the host's state
			// has been saved.
			mDialogReload.dismissAllowingStateLoss();
			mDialogReload = null;
		}
	}
}
