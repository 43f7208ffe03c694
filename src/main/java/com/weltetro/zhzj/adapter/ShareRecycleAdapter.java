/*
 * Shows a list of BindDeviceBean entries in a RecyclerView, one item_share_recycle row per entry
 * with the device image and a name. Each row's position is stored in its view tag during binding.
 * The single click listener attached when the holder is created reads that tag and reports the
 * tapped row to the listener given through setOnItemClickListener.
 */
package com.weltetro.zhzj.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.BindDeviceBean;
import com.weltetro.zhzj.holder.ShareDeviceHolder;

import java.util.List;

public class ShareRecycleAdapter extends RecyclerView.Adapter<ShareDeviceHolder> {

    private Context context;
    private List<BindDeviceBean> list;
    /**
     * Set only by setOnItemClickListener, and the click handler calls it with no null check, so it
     * has to be set before a row can be tapped.
     */
    ShouyeRecycleAdapter.ItemClickListener itemClickListener;

    public ShareRecycleAdapter(Context context, List<BindDeviceBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ShareDeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_recycle, parent, false);
        ShareDeviceHolder holder = new ShareDeviceHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the Integer position written by onBindViewHolder, so a recycled
                // holder reports the row it shows now, not the one it was created for.
                itemClickListener.onclick(v, (Integer) v.getTag());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ShareDeviceHolder holder, int position) {
        holder.itemView.setTag(position);
        if (list.get(position).getCategoryImage() != null) {
            holder.getMyImageView().setImageURL(list.get(position).getCategoryImage());
        }
        // Only null is checked here, so an empty nick name is still shown in place of the product
        // name.
        if (list.get(position).getNickName() != null) {
            holder.getTv_name().setText(list.get(position).getNickName());
        } else {
            holder.getTv_name().setText(list.get(position).getProductName());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(ShouyeRecycleAdapter.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onclick(View v, int pos);
    }
}
