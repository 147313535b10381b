/*
 * Lets the user pick a recommended collection tag, or "all", from a grid of tag groups fetched
 * remotely. On the first resume after the views are built, loadCollectionTags requests the groups,
 * and updateCollectionTagsUi builds one block per group: a title, a logo image and rows of three
 * tag buttons. A tap on a tag or on the all button writes the keyword and search flag into
 * mAppContext, calls every registered OnChangeListener, then pops this fragment. Logos load one at
 * a time: tryDownload takes a lock, and each download callback releases it and calls tryDownload
 * again, so onResume and updateCollectionTagsUi only need to start the chain.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.library.basis.Log;
import com.minelix.library.network.NetBitmapDownloadListener;
import com.minelix.library.network.NetBitmapInfo;
import com.minelix.library.network.NetBitmapManager;
import com.minelix.solo.R;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.RecommendTag;
import com.minelix.solo.xiami.data.RecommendTagList;
import com.minelix.solo.xiami.data.RecommendTagListList;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//虾米收藏标签
public class XiamiCollectionTagsFragment extends BaseSupportFragment {
    private String TAG = "XiamiCollectionTagsFragment";

    /**
     * Resets per-view state each time the views are built. Setting first to true makes the next
     * onResume send the tag request again, and the new list drops entries that point at ImageViews
     * from an earlier view.
     */
    @Override
    public void initViews(View v) {
        super.initViews(v);
        first = true;
        mLoading = false;
        mViewBitmapInfoList = new ArrayList<ViewBitmapInfo>();
        mIsDownloadLocked = false;
        InitAllView(v);
    }

    /**
     * Finds the list, empty and error views that loadCollectionTags switches between, and the
     * container that updateCollectionTagsUi fills with tag groups.
     */
    protected void InitAllView(View v) {
        mParentList = v.findViewById(R.id.parent_list);
        mListEmptyView = v.findViewById(R.id.list_empty_view);
        mListErrorView = v.findViewById(R.id.list_error_view);
        mParentGridList = (ViewGroup) v.findViewById(R.id.parent_grid_list);
        Button btnAll = (Button) v.findViewById(R.id.btn_all);
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果所有按钮
                mAppContext.mXiamiCollectionIsLoadFromSearch = false;
                // The all button clears the search flag and stores the localized all string as the
                // keyword. Both are written before notifyChange, so listeners read the new values;
                // the pop then closes this picker.
                mAppContext.mXiamiCollectionKeyWord = getResources().getString(R.string.all);
                //通知变化
                notifyChange();
                //自动退出
                mSupportFragmentManage.onFragmentPop();
            }
        });
    }

    /**
     * Cleared on the first onResume, so the request is sent once per view creation rather than on
     * every resume.
     */
    private boolean first;

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume loads tags. Every resume calls tryDownload, which restarts logo
        // loading that stopped while mIsPaused was set.
        if (first) {
            first = false;
            loadCollectionTags();
        }
        //恢复后继续下载
        tryDownload();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //region 加载更新标签
    View mParentList;
    View mListEmptyView;
    View mListErrorView;
    ViewGroup mParentGridList;

    /**
     * Appends one block and one divider per group to mParentGridList without clearing what is
     * already there. Each logo is queued in mViewBitmapInfoList, and tryDownload at the end starts
     * fetching them. An empty list adds nothing but still calls tryDownload.
     */
    void updateCollectionTagsUi(final List<RecommendTagList> tagListList) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (final RecommendTagList tagList : tagListList) {
            View viewTagList = inflater.inflate(R.layout.xiami_grid_collection_tags, mParentGridList, false);
            ImageView img = (ImageView) viewTagList.findViewById(R.id.img_title);
            //填充标题
            TextView textTitle = (TextView) viewTagList.findViewById(R.id.text_title);
            textTitle.setText(tagList.getTitle());
            //填入需要刷新的地方
            mViewBitmapInfoList.add(new ViewBitmapInfo(img, tagList.getLogo()));

            // parentColumn receives the rows of tag buttons, and parentTitle is the title area
            // that must match its height.
            final ViewGroup parentColumn = (ViewGroup) viewTagList.findViewById(R.id.parent_column);
            final View parentTitle = viewTagList.findViewById(R.id.parent_title);
            // After each layout pass, copies the column's height into the title's layout params.
            // mOldHeight makes it write only on a change: a first layout at 300 px writes 300, and
            // later passes at 300 px do nothing.
            parentColumn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                //老高度
                int mOldHeight;

                @Override
                public void onGlobalLayout() {
                    int height = parentColumn.getBottom() - parentColumn.getTop();
                    if(mOldHeight != height) {
                        Log.d(TAG, "parentColumn height=" + height);
                        parentTitle.getLayoutParams().height = height;
                        mOldHeight = height;
                    }
                }
            });

            // Ceiling division by three buttons per row. For example, 7 tags give (7+2)/3 = 3
            // rows, 6 tags give 2, and 0 tags give no rows.
            int lineCount = (tagList.getItems().size() + 3 - 1) / 3;
            for(int i = 0; i < lineCount; i++) {
                ViewGroup viewLiner = (ViewGroup) inflater.inflate(R.layout.xiami_grid_line_collection_tags, parentColumn, false);
                //按钮放入
                int j;
                // Slot j of row i shows item i*3+j. With 7 tags the third row fills j=0 with item
                // 6, then breaks at j=1 because index 7 is past the end.
                for(j = 0; j < 3; j++) {
                    int index = i*3 + j;
                    if (index >= tagList.getItems().size()) {
                        break;
                    }
                    RecommendTag item = tagList.getItems().get(index);
                    // Assumes the row layout has a Button at child positions 0 to 2.
                    Button btn = (Button) viewLiner.getChildAt(j);
                    btn.setText(item.getName());
                    // The RecommendTag is stored on the button, so the listener reads the clicked
                    // tag from the view rather than from the loop variable.
                    btn.setTag(item);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //点击关闭
                            RecommendTag recommendTag = (RecommendTag) view.getTag();
                            // A tag tap sets the search flag to true and uses the tag name as the
                            // keyword, before listeners are notified.
                            mAppContext.mXiamiCollectionIsLoadFromSearch = true;
                            mAppContext.mXiamiCollectionKeyWord = recommendTag.getName();
                            //通知变化
                            notifyChange();
                            //自动退出
                            mSupportFragmentManage.onFragmentPop();
                        }
                    });
                }
                //剩余设置空位
                for(; j < 3; j++) {
                    // Leftover slots are made INVISIBLE rather than GONE, so they still take up
                    // their width and the buttons that are shown stay lined up with the columns of
                    // full rows.
                    viewLiner.getChildAt(j).setVisibility(View.INVISIBLE);
                }
                parentColumn.addView(viewLiner);
            }

            mParentGridList.addView(viewTagList);

            // A grey divider follows every group, including the last one.
            View viewDivider = inflater.inflate(R.layout.layout_divider_grey, mParentGridList, false);
            mParentGridList.addView(viewDivider);
        }
        //尝试开始下载
        tryDownload();
    }

    /**
     * Set while a tag request is in flight so repeated calls are ignored. The callbacks clear it
     * only if the view still exists; otherwise initViews resets it for the next view.
     */
    boolean mLoading;

    /**
     * Sends the request with an empty parameter map. On success or error it switches the views,
     * unless isViewDestroyed reports the views are gone.
     */
    public void loadCollectionTags() {
        if (mLoading)
            return;

        mLoading = true;

        //获取标签列表
        Map<String, String> param = new HashMap<String, String>();
        XiamiCommonRequest.getCollectRecommendTags(param, new IXiamiDataCallback<RecommendTagListList>() {
            @Override
            public void onSuccess(RecommendTagListList data) {
                // 成功返回
                Log.d(TAG, "tagList=" + data);
                if (isViewDestroyed()) {
                    return;
                }

                // A non-empty result shows the list, and an empty one shows the empty view. The
                // error view is hidden in both cases, and the grid is still built from whatever
                // list came back.
                if (data.getList().size() > 0) {
                    mParentList.setVisibility(View.VISIBLE);
                    mListEmptyView.setVisibility(View.GONE);
                    mListErrorView.setVisibility(View.GONE);
                } else {
                    mParentList.setVisibility(View.GONE);
                    mListEmptyView.setVisibility(View.VISIBLE);
                    mListErrorView.setVisibility(View.GONE);
                }

                updateCollectionTagsUi(data.getList());

                //加载完毕
                mLoading = false;
            }

            @Override
            public void onError(int code, String message) {
                // 失败返回
                Log.d(TAG, "errorCode=" + code + ",message=" + message);
                if (isViewDestroyed()) {
                    return;
                }

                //加载完毕
                mLoading = false;

                // On error only the error view is shown; nothing here retries the request.
                mParentList.setVisibility(View.GONE);
                mListEmptyView.setVisibility(View.GONE);
                mListErrorView.setVisibility(View.VISIBLE);
            }
        });
    }
    //endregion

    //region 异步加载图标
    class ViewBitmapInfo {
        /**
         * Links one logo ImageView to its URL. bitmap is a SoftReference, so once the garbage
         * collector clears it the entry qualifies for download again. notFound keeps tryDownload
         * from picking a URL the manager reported as missing.
         */
        public ViewBitmapInfo(ImageView btn, String url) {
            this.btn = btn;
            this.url = url;
        }

        public ImageView btn;
        public String url;
        public SoftReference<Bitmap> bitmap;
        public boolean notFound;
    }

    //待刷新列表
    ArrayList<ViewBitmapInfo> mViewBitmapInfoList;
    //是否正在处理下载
    boolean mIsDownloadLocked;

    /**
     * Keeps at most one logo download running. The lock is set before the request and released in
     * each callback, or at once if nothing is left to fetch.
     */
    void tryDownload() {
        //是否锁
        if (mIsDownloadLocked)
            return;

        // Nothing starts while paused. onResume calls this method again to continue.
        if (mIsPaused)
            return;

        //锁定
        mIsDownloadLocked = true;

        //刷新图片
        String url = null;
        ViewBitmapInfo viewBitmapInfo = null;
        // Picks the first entry, in insertion order, that has a URL, is not marked notFound and
        // has no bitmap or a cleared one.
        for (ViewBitmapInfo iter : mViewBitmapInfoList) {
            if ((iter.bitmap == null || iter.bitmap.get() == null) && iter.url != null && !iter.notFound) {
                //找到空图片处理
                viewBitmapInfo = iter;
                url = iter.url;
                break;
            }
        }

        // With no candidate left, the lock is released so a later call, for example after new
        // groups are added, can start again.
        if (url != null) {
            NetBitmapInfo netBitmapInfo = new NetBitmapInfo(url);
            netBitmapInfo.setTag(viewBitmapInfo);
            netBitmapInfo.setListener(new NetBitmapDownloadListener() {
                @Override
                public void onNetBitmapDownloadStarted(NetBitmapInfo netBitmapInfo) {

                }

                @Override
                public void onNetBitmapDownloaded(NetBitmapInfo netBitmapInfo) {
                    ViewBitmapInfo viewBitmapInfo = (ViewBitmapInfo) netBitmapInfo.getTag();
                    // Keeps the bitmap through a SoftReference, shows the drawable, then unlocks.
                    // The unlock must come before the recursive call, because tryDownload returns
                    // at once while the lock is set.
                    viewBitmapInfo.bitmap = new SoftReference<Bitmap>(netBitmapInfo.getBitmap());
                    viewBitmapInfo.btn.setImageDrawable(netBitmapInfo.getDrawable());
                    //解锁
                    mIsDownloadLocked = false;
                    //尝试下一张
                    tryDownload();
                }

                @Override
                public void onNetBitmapNotFound(NetBitmapInfo info) {
                    ((ViewBitmapInfo) info.getTag()).notFound = true;
                    //解锁
                    mIsDownloadLocked = false;
                    //尝试下一张
                    tryDownload();
                }
            });
            NetBitmapManager.getInstance().tryDownload(netBitmapInfo);
        } else {
            //解锁
            mIsDownloadLocked = false;
        }
    }
    //endregion


    //region 数据变化接口定义
    //变化监听
    public interface OnChangeListener {
        /**
         * Called by notifyChange after a tag or the all button has updated the keyword in
         * mAppContext.
         */
        void onChange();
    }
    //监听列表
    public ArrayList<OnChangeListener> mOnChangeListenerList = new ArrayList<OnChangeListener>();
    //添加监听
    public void addOnChangeListener(OnChangeListener onChangeListener) {
        // Listeners are kept in a plain list, so adding the same listener twice makes it get
        // called twice per change.
        mOnChangeListenerList.add(onChangeListener);
        Log.d(TAG, String.format("addOnChangeListener size=%d", mOnChangeListenerList.size()));
    }
    //去除监听
    public void removeOnChangeListener(OnChangeListener onChangeListener) {
        mOnChangeListenerList.remove(onChangeListener);
        Log.d(TAG, String.format("removeOnChangeListener size=%d", mOnChangeListenerList.size()));
    }
    //通知变化
    public void notifyChange() {
        //发出通知
        for(OnChangeListener iter : mOnChangeListenerList) {
            // Listeners are called in the order they were added, on the same thread that handled
            // the click.
            iter.onChange();
        }
    }
    //endregion

    @Override
    public int getFragmentLayoutResId() {
        // Layout inflated for this fragment; it must contain every id looked up in InitAllView.
        return R.layout.fragment_xiami_collection_tags;
    }

    @Override
    public String getFragmentName() {
        return "XiamiCollectionTagsFragment";
    }
}
