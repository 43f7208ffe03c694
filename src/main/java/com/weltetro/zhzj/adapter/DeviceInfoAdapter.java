/*
 * Shows device-binding entries in a RecyclerView, one row per entry with its identity alias and
 * description. Long presses on a row are passed to the listener set through
 * setOnLongClickListener. Each row's position is stored as the item view's tag when it is bound,
 * and the long-press handler made once per holder reads that tag back, so the position it reports
 * follows the entry the recycled view currently shows. A listener must be set before any row is
 * long-pressed.
 */
package com.weltetro.zhzj.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.DeviceBindBean;
import com.weltetro.zhzj.holder.DeviceInfoHolder;

import java.util.List;

public class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoHolder> {

    private Context context;
    private List<DeviceBindBean> list;
    private final String TAG=DeviceInfoAdapter.class.getSimpleName();
    public onLongClickListener listener;
    public DeviceInfoAdapter(Context context, List<DeviceBindBean> list) {
        this.context = context;
        this.list = list;
        Log.e(TAG, "list集合大小："+list.size() );
    }


    @NonNull
    @Override
    public DeviceInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.item_device_info,parent,false);
        final DeviceInfoHolder holder =new DeviceInfoHolder(view);
        // The handler is attached once, when the holder is made, and not on every bind, so it
        // reads the position from the tag instead of capturing it. Returning true consumes the
        // press.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(v,(Integer)holder.itemView.getTag());
                return true;
            }
        });
        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull final DeviceInfoHolder holder, int position) {
        Log.e(TAG, "条目显示别名"+ list.get(position).getIdentityAlias());
        // This is the position the long-press handler reports: a view rebound from row 2 to row 7
        // reports 7.
        holder.itemView.setTag(position);
        holder.getTv_user_name().setText(list.get(position).getIdentityAlias());
        holder.getTv_description().setText(list.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, as it is at call time; whoever
        // changes that list must notify the adapter.
        return list.size();
    }

    //定义回调接口
public interface onLongClickListener{
        void onLongClick(View v,int position);
}
  //设置接口
public void setOnLongClickListener(onLongClickListener listener){
        this.listener=listener;
}
}
