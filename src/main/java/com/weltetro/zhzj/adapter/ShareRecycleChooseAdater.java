/*
 * Renders BindDeviceBean entries as selectable rows with an image, a name and a checkbox. Each
 * row's checked state is kept in the bean itself through setChecked, so the selection lives in the
 * list passed to the constructor and survives view recycling. Row clicks are routed through the
 * position stored in the item view's tag to the ItemClickListener given by setOnItemClickListener.
 */
package com.weltetro.zhzj.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.BindDeviceBean;
import com.weltetro.zhzj.holder.ShareChooseHolder;

import java.util.List;

public class ShareRecycleChooseAdater extends RecyclerView.Adapter<ShareChooseHolder> {

    private Context context;
    private List<BindDeviceBean> list;
    ItemClickListener listener;

    public ShareRecycleChooseAdater(Context context, List<BindDeviceBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ShareChooseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_recycle_choose, parent, false);
        ShareChooseHolder holder = new ShareChooseHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the position set in onBindViewHolder, and listener must already be
                // set because it is called with no null check.
                listener.onClick(v, (Integer) v.getTag());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final @NonNull ShareChooseHolder holder, final int position) {
        holder.itemView.setTag(position);
        holder.getIv_icon().setImageURL(list.get(position).getCategoryImage());
        if (list.get(position).getNickName() != null) {
            holder.getTv_name().setText(list.get(position).getNickName());
        } else {
            holder.getTv_name().setText(list.get(position).getProductName());
        }
        // The old listener is removed first. Otherwise setChecked below would fire the listener
        // left from this holder's previous binding and write this row's state into the bean that
        // listener captured.
        holder.getCb_check().setOnCheckedChangeListener(null);
        // The checkbox is restored from the bean, so a recycled holder shows this row's state and
        // not the state of the row it showed before.
        holder.getCb_check().setChecked(list.get(position).isChecked());
        holder.getCb_check().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is the index captured when the row was bound, and the bean at that
                // index takes the new state.
                if (isChecked) {
                    list.get(position).setChecked(true);      //存储勾选的状态
                } else {
                    list.get(position).setChecked(false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onClick(View v, int pos);
    }
}
