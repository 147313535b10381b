/*
 * Backs a list of renewal records in which each row is one of four kinds: header, index, content
 * or bottom, chosen by the row item's type. getView inflates a separate layout per kind and caches
 * its child views in a ViewHolder stored as the view's tag. It reuses a recycled view only when
 * the cached kind matches the row. Header buttons carry the row position as their tag, so the
 * shared click handlers can report it to the registered OnButtonClickListener. Content rows show
 * each record field only when it has a value.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.library.text.Str;
import com.minelix.solo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class HifiRenewRecordListAdapter extends ComplexListAdapter {

	private Context context;
	private List<? extends HifiRenewRecordListItemInfo> list;
	/**
	 * Package-visible and may stay null; every click handler checks it before calling.
	 */
	OnButtonClickListener mOnButtonClickListener;
	/**
	 * Written and read only through SetSelectedId and GetSelectedId; nothing in getView consults
	 * it.
	 */
	private int selectedid;
	
	/**
	 * Callbacks for header buttons; the int passed is the adapter position stored on the clicked
	 * button.
	 */
	public interface OnButtonClickListener {
		void onClickPlayAll(int positon);
		void onClickEdit(int position);
		void onClickAdd(int position);
		void onCoverDrawableNull(int position);
	}
	
	public HifiRenewRecordListAdapter(Context context, List<? extends HifiRenewRecordListItemInfo> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever refresh supplies a different list.
		return position;
	}

	/**
	 * Swaps in the new list reference and asks attached views to redraw.
	 */
	public void refresh(List<? extends HifiRenewRecordListItemInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mOnButtonClickListener = listener;
	}

	public void SetSelectedId(int id) {
		selectedid = id;
	}
	
	public int GetSelectedId() {
		return selectedid;
	}
	
	@Override
	public boolean isEnabled(int position) {
		HifiRenewRecordListItemInfo itemInfo = list.get(position);
		if (itemInfo.type == ListItemType.TOP) {
			return true;
		} else if (itemInfo.type == ListItemType.INDEX) {
			return false;
		} else if (itemInfo.type == ListItemType.CONTENT) {
			return true;
		} else if (itemInfo.type == ListItemType.BOTTOM) {
			return false;
		}
		return true;
	}
	
	/**
	 * Caches a row's child views; type records which layout was inflated, so getView can tell
	 * whether a recycled view fits the current row.
	 */
	static class ViewHolder {
		ListItemType type;
		
		View btnPlayAll;
		Button btnEdit;
		
		TextView name;
		
		View order_no_view;
	    TextView order_no_tv;
	    
	    View goods_name_view;
		TextView goods_name_tv;
		
		View goods_detail_view;
		TextView goods_detail_tv;
		
		View pay_time_view;
		TextView pay_time_tv;
		
		View price_view;
		TextView price_tv;
		
		View state_view;
		TextView state_tv;
		
		View try_times_view;
		TextView try_times_tv;
		
		View renew_time_view;
		TextView renew_time_tv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HifiRenewRecordListItemInfo itemInfo = list.get(position);
		View v = null;
		ViewHolder holder = null;
		if (convertView != null) {
			v = convertView;
			holder = (ViewHolder) v.getTag();
			// A recycled view inflated for another row kind lacks the needed children, so it is
			// dropped and a fresh layout is inflated.
			if (itemInfo.type != holder.type) {
				v = null;				
			} 
		}
	    
	    if (v == null) {
	    	if (itemInfo.type == ListItemType.TOP) {
	    		v = LayoutInflater.from(context).inflate(
		    			R.layout.tracklist_item_top_view, null);
		    	holder = new ViewHolder();
		    	v.setTag(holder);
		    	
		    	holder.type = itemInfo.type;
		    	
		    	holder.btnPlayAll = v.findViewById(R.id.btn_playall);
		    	holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						// The tag is the position written in the binding step below on every
						// getView call, so it follows the row the button currently shows rather
						// than the one it was created for.
						int position = (Integer) arg0.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(position);							
						}
					}
				});
		    	
		    	holder.btnEdit = (Button)(v.findViewById(R.id.btn_edit));
		    	// Keeps the button from taking focus, which in a ListView would otherwise stop the
		    	// row itself from receiving item clicks.
		    	holder.btnEdit.setFocusable(false);
		    	holder.btnEdit.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						int position = (Integer) arg0.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(position);							
						}
					}
				});
	    	} else if (itemInfo.type == ListItemType.INDEX) {
	    		v = LayoutInflater.from(context).inflate(
		    			R.layout.tracklist_item_index_view, null);
		    	holder = new ViewHolder();
		    	v.setTag(holder);
		    	
		    	holder.type = itemInfo.type;
		    	holder.name  = (TextView)v.findViewById(R.id.text_name);
		    	
	    	} else if(itemInfo.type == ListItemType.CONTENT){
	    		v = LayoutInflater.from(context).inflate(
		    			R.layout.hifi_renewrecordlist_item_view, null);
		    	holder = new ViewHolder();
		    	v.setTag(holder);
		    	holder.type = itemInfo.type;
		    	
				holder.goods_name_view = v.findViewById(R.id.goods_name_view);
				holder.goods_name_tv = (TextView)v.findViewById(R.id.goods_name_txt);
				holder.order_no_view = v.findViewById(R.id.order_no_view);
				holder.order_no_tv = (TextView) v.findViewById(R.id.order_no_txt);
				
				holder.goods_detail_view = v.findViewById(R.id.goods_detail_view);
				holder.goods_detail_tv = (TextView) v.findViewById(R.id.goods_detail_txt);
				
				holder.pay_time_view = v.findViewById(R.id.pay_time_view);
				holder.pay_time_tv = (TextView) v.findViewById(R.id.pay_time_txt);
				
				holder.price_view = v.findViewById(R.id.price_view);
				holder.price_tv = (TextView) v.findViewById(R.id.price_txt);
				
				holder.try_times_view = v.findViewById(R.id.try_times_view);
				holder.try_times_tv = (TextView) v.findViewById(R.id.try_times_txt);
				
				holder.renew_time_view = v.findViewById(R.id.renew_time_view);
				holder.renew_time_tv = (TextView) v.findViewById(R.id.renew_time_txt);
				
				holder.state_view = v.findViewById(R.id.state_view);
				holder.state_tv = (TextView) v.findViewById(R.id.state_txt);
				
			} else if(itemInfo.type == ListItemType.BOTTOM){
				v = LayoutInflater.from(context).inflate(
		    			R.layout.hifi_renew_item_bottom_view, null);
				holder = new ViewHolder();
		    	v.setTag(holder);
		    	holder.type = itemInfo.type;
		    	holder.name  = (TextView)v.findViewById(R.id.text_name);
			}
	    } else {
	    	// Reached only when a recycled view's holder already matched the type.
	    	holder = (ViewHolder) v.getTag();
	    }
	    
	    if (itemInfo.type == ListItemType.TOP) {
	    	// Refreshed on every call because a recycled header view may now sit at another
	    	// position.
	    	holder.btnPlayAll.setTag(new Integer(position));
	    	holder.btnEdit.setTag(new Integer(position));
	    } else if ((itemInfo.type == ListItemType.INDEX)
    			|| (itemInfo.type == ListItemType.CONTENT)) {
	    	;
	    } else if (itemInfo.type == ListItemType.BOTTOM) {
	    	;
	    }
	    
		if (itemInfo.type == ListItemType.TOP) {
		} else if (itemInfo.type == ListItemType.INDEX) {	    	
		} else if (itemInfo.type == ListItemType.CONTENT) {
	    	// Each content field's container is switched to visible only when the record has a
	    	// value for it: non-null text or a non-zero number.
	    	if (itemInfo.outTradeNo != null) {
	    		holder.order_no_view.setVisibility(View.VISIBLE);
	    		holder.order_no_tv.setText(itemInfo.outTradeNo);
	    	}
	    	if (itemInfo.subject != null) {
	    		holder.goods_name_view.setVisibility(View.VISIBLE);
	    		holder.goods_name_tv.setText(itemInfo.subject);
	    	}
	    	
	    	if (itemInfo.body != null) {
	    		holder.goods_detail_view.setVisibility(View.VISIBLE);
	    		holder.goods_detail_tv.setText(itemInfo.body);
	    	}
	    	
			if (itemInfo.gmtPayment != 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// gmtPayment is multiplied by 1000 in long arithmetic, treating it as seconds, so
				// 60 becomes 60000 ms; renewDateTime below goes to Date unchanged, as
				// milliseconds. Formatting uses the device's default time zone.
				String pay_time = sdf.format(new Date(itemInfo.gmtPayment*1000));
				holder.pay_time_view.setVisibility(View.VISIBLE);
				holder.pay_time_tv.setText(pay_time);
			}
			if (itemInfo.renewDateTime != 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String renew_time = sdf.format(new Date(itemInfo.renewDateTime));
				holder.renew_time_view.setVisibility(View.VISIBLE);
				holder.renew_time_tv.setText(renew_time);
			}
	    	
	    	if (itemInfo.totalFee != 0) {
	    		holder.price_view.setVisibility(View.VISIBLE);
	    		// Plain string concatenation of the double, so 12.5 displays as "12.5" and 12 as
	    		// "12.0".
	    		holder.price_tv.setText(itemInfo.totalFee + "");
	    	}
	    	
	    	if (itemInfo.hifiStatus != null) {
	    		String status = itemInfo.hifiStatus;
	    		// The status "ok" is shown as a fixed Chinese label meaning success; any other
	    		// status text is shown as received.
	    		if (Str.isEqual(itemInfo.hifiStatus, "ok")) {
	    			status = "成功";
	    		}
	    		holder.state_view.setVisibility(View.VISIBLE);
	    		holder.state_tv.setText(status);
	    	}
	    	
	    	// The retry count stays hidden only for an "ok" status reached in zero or one try. For
	    	// example, "ok" with tryCount 1 is hidden, while "ok" with 3, or any other status with
	    	// 0, is shown.
	    	if (!(Str.isEqual(itemInfo.hifiStatus, "ok")) 
	    			|| ((itemInfo.tryCount != 1)
	    			&& (itemInfo.tryCount != 0))) {
	    		holder.try_times_view.setVisibility(View.VISIBLE);
	    		holder.try_times_tv.setText(itemInfo.tryCount+ "");
	    	}
		} else if (itemInfo.type == ListItemType.BOTTOM) {    	
		}
		return v;
	}
	
	/**
	 * Subclasses supply the bottom row text for a given position.
	 */
	public abstract String getBottomText(int position);
}
