/*
 * Compound view that shows a button and, on tap, a popup list of strings below itself, then
 * reports the chosen row to registered listeners. Every constructor leads to the three-argument
 * one, which calls initView. initView inflates the button, builds the popup around a list and
 * attaches an adapter that reads mDataList. updateItemsData refills that same list and refreshes
 * the adapter. A row click inside the adapter sets the button text, dismisses the popup and calls
 * the listeners in the order they were added.
 */
package com.minelix.solo.customcomponent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.ArrayList;
import java.util.List;

public class DropDownListView extends LinearLayout {
    private Button mBtnSelect = null;
    private PopupWindow mPopupWindow = null;
    private WrapListView mPopView = null;
    private DropDownListViewAdapter mAdapter = null;
    /**
     * Shared by reference with the adapter and never reassigned, only cleared and refilled, so the
     * adapter always reads the current items.
     */
    private ArrayList<String> mDataList = new ArrayList<String>();

    /**
     * Kept in registration order; duplicates stay and null entries are skipped when notifying.
     */
    List<OnItemSelectedListener> mOnItemSelectedListenerList = new ArrayList<OnItemSelectedListener>();

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String text);
    }

    public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public DropDownListView(Context context) {
        this(context, null);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化
     */
    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching the inflated views as children of this LinearLayout is what lets findViewById
        // below find the button.
        inflater.inflate(R.layout.drop_down_listview, this, true);

        mBtnSelect = (Button) findViewById(R.id.btn_drop_down_listview);
        // Inflated with no parent because the PopupWindow, not this layout, hosts the list.
        mPopView = (WrapListView) inflater.inflate(R.layout.popview_listview, null);
        mBtnSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup when it exists and is hidden; otherwise the tap dismisses it.
                if(mPopupWindow != null && !mPopupWindow.isShowing()) {
                    showPopWindow();
                } else {
                    closePopWindow();
                }
            }
        });

        // The adapter gets mDataList itself rather than a copy, which is why updateItemsData works
        // by changing that list.
        mAdapter = new DropDownListViewAdapter(getContext(), mDataList);
        mPopView.setAdapter(mAdapter);

        // Full parent width; the height is the listview_default_height dimension in pixels,
        // truncated to int, so a long list scrolls inside it.
        mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.listview_default_height));
        // With a background set, touches outside the popup can dismiss it; setFocusable below also
        // lets the back key close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bng_content)));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);

        // List-level handler: it notifies listeners with the text at the clicked position but
        // neither changes the button text nor closes the popup, unlike the row handler in the
        // adapter.
        mPopView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(OnItemSelectedListener listener:mOnItemSelectedListenerList) {
                    if(listener != null)
                        listener.onItemSelected(position,  mDataList.get(position));
                }
            }
        });
    }


    public void addOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListenerList.add(listener);
    }

    public void removeOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListenerList.remove(listener);
    }

    private void testData()
    {
        ArrayList<String> data = new ArrayList<String>();

        String[] strNames = getResources().getStringArray(R.array.nickname);
        for (int i = 0; i < strNames.length; i++)
        {
            data.add(strNames[i]);
        }

        updateItemsData(data);
    }

    /**
     * Anchors the popup under this whole view, shifted right by the button's left edge within it;
     * a button at left 24 px puts the popup 24 px in from this view's left.
     */
    private void showPopWindow() {
        if (mBtnSelect != null)
        {
            mPopupWindow.showAsDropDown(this,mBtnSelect.getLeft() , 0);

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

    }

    private void closePopWindow() {
        mPopupWindow.dismiss();
    }

    /**
     * Changes only the button and the list; super.setEnabled is not called, so isEnabled on this
     * view keeps its previous value.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mPopView != null)
        {
            mPopView.setEnabled(enabled);
        }

        if (mBtnSelect != null)
        {
            mBtnSelect.setEnabled(enabled);
        }
    }

    /**
     * Clears and refills the shared list, then has the adapter redraw; an empty argument empties
     * the popup, and null throws NullPointerException from addAll.
     */
    public void updateItemsData(ArrayList<String> nickNameList)
    {
        mDataList.clear();
        mDataList.addAll(nickNameList);

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Only sets the button label; it does not match the text against the list or notify listeners.
     */
    public void setCurrentText(String text)
    {
        if (mBtnSelect != null)
            mBtnSelect.setText(text);
    }

    //内部类
    private static class ListItemView {
        /**
         * View holder stored in each row's tag so that a recycled row skips findViewById.
         */
        TextView tv;
        LinearLayout layout;
    }

    //自定义adapter
    class DropDownListViewAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context mContext = null;
        ArrayList<String> mData = null;

        public DropDownListViewAdapter(Context context, ArrayList<String> data) {
            this.mContext = context;
            this.mData = data;
            this.inflater = LayoutInflater.from(mContext);
        }

        /**
         * Reassigned on every getView call, so it refers only to the row being bound in the
         * current call.
         */
        ListItemView listItemView = null;

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A null convertView means no recycled row is available: inflate one and store a new
            // holder in its tag; otherwise reuse the holder from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_nickname, null);
                listItemView = new ListItemView();
                listItemView.tv = (TextView) convertView.findViewById(R.id.tv1_list_item_nickname);
                listItemView.layout = (LinearLayout) convertView.findViewById(R.id.llayout_list_item_nickname);

                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            listItemView.tv.setText(mData.get(position).toString());

            // A new listener is set on each bind, so a recycled row reports the position and text
            // it shows now, not those it had when inflated.
            final String text = mData.get(position).toString();
            final int pos = position;
            // A row click updates the button text, closes the popup and notifies the listeners.
            listItemView.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBtnSelect.setText(text);
                    closePopWindow();
                    for(OnItemSelectedListener listener:mOnItemSelectedListenerList) {
                        if(listener != null)
                            listener.onItemSelected(pos, text);
                    }
                }
            });

            return convertView;
        }

    }

}
