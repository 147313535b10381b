/*
 * Shows a list of suggestion strings in a RecyclerView and reports the string of a tapped row
 * through the onClick callback registered with posClick. Each row binds its text and a click
 * handler on the row's ll_tips container. addData and clearData change the list given to the
 * constructor in place, since it is held by reference rather than copied, then call
 * notifyDataSetChanged so every visible row rebinds.
 */
package com.minelix.solo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class RvAdapterKeyThink extends RecyclerView.Adapter<RvAdapterKeyThink.MyViewHolder> {

    private List<String> list;
    private RvAdapterKeyThink.onClick onClick;

    public RvAdapterKeyThink(List<String> list){
        this.list=list;
    }

    @Override
    public RvAdapterKeyThink.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_autotips,parent,false);
        // Each row fills the parent's width and is only as tall as its content.
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        return new RvAdapterKeyThink.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RvAdapterKeyThink.MyViewHolder holder, final int position) {

        holder.getTvTips().setText(list.get(position));

        // The handler captures the bind-time position but reads list.get(position) at click time,
        // so it reports whatever string sits at that index when the row is tapped.
        holder.getLlTips().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.posClick(list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Registers the single callback; it is read on each click, so one set after rows are bound
     * still receives taps.
     */
    public void posClick(onClick onClick){
        this.onClick=onClick;
    }

    public interface onClick{
        public void posClick(String str);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_tips;

        LinearLayout ll_tips;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_tips= (TextView) itemView.findViewById(R.id.tv_tips);
            ll_tips= (LinearLayout) itemView.findViewById(R.id.ll_tips);
        }


        public TextView getTvTips() {
            return tv_tips;
        }

        public LinearLayout getLlTips() {
            return ll_tips;
        }
    }

    //加载更多
    public void addData(List<String> data){
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * With isClear true the list is emptied first, so the data replaces the rows; with false it
     * behaves like addData(data).
     */
    public void addData(List<String> data,boolean isClear){
        if(isClear){
            list.clear();
        }
        list.addAll(data);
        notifyDataSetChanged();
    }

    //清空数据
    public void clearData(){
        list.clear();
        notifyDataSetChanged();
    }
}
