/*
 * Shows each DevicePositionBean as a row with its device name, its image loaded from its URL and
 * its floor name, and passes row clicks to an OnItemClickListener. onBindViewHolder stores the
 * adapter position in the row's tag. The click listener, set once per holder in
 * onCreateViewHolder, reads that tag back, so a recycled row reports the position of its latest
 * bind. setList swaps the whole backing list and redraws every row.
 */
package com.weltetro.zhzj.family.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.bean.DevicePositionBean;
import com.weltetro.zhzj.family.holder.DeviceAllViewHolder;

import java.util.List;

public class DeviceAllAdapter extends RecyclerView.Adapter<DeviceAllViewHolder> {

    private Context context;
    private List<DevicePositionBean> list;

    /**
     * Set through setOnItemClickListener and called on each row click.
     */
    OnItemClickListener onItemClickListener;

    public DeviceAllAdapter(Context context, List<DevicePositionBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public DeviceAllViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_device_room, parent, false);

        final DeviceAllViewHolder holder = new DeviceAllViewHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view passed in is the item view itself, so its tag is the Integer stored by
                // onBindViewHolder, unboxed here.
                onItemClickListener.onClick(view, (int)view.getTag());
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceAllViewHolder holder, int position) {

        holder.itemView.setTag(position);

        holder.getTv_device_name().setText(list.get(position).getDeviceName());

        holder.getIv_icon().setImageURL(list.get(position).getImgUrl());

        holder.getTv_device_position().setText(list.get(position).getFloorName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){

        this.onItemClickListener = onItemClickListener;
    }

    public void setList(List<DevicePositionBean> list){

        this.list = list;
        // No per-item change is computed, so every visible row is rebound against the new list.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener{

        /**
         * position is the adapter position read from the row's tag at click time.
         */
        void onClick(View view, int position);
    }
}
