/*
 * Shows share notifications as read-only rows in a RecyclerView. Each row gets the notification's
 * title in the device-name view, its body, and its creation time formatted from epoch
 * milliseconds. It uses ShareNotifyHolder but fills only three of its text views, leaving the icon
 * and the agree/disagree views as the layout defines them.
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
import com.weltetro.zhzj.activity.bean.NotifyBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShareNotifyAdapter extends RecyclerView.Adapter<ShareNotifyHolder> {

    private Context context;
    private List<NotifyBean> list;
    private final String TAG=ShareNotifyAdapter.class.getSimpleName();

    public ShareNotifyAdapter(Context context, List<NotifyBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ShareNotifyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.item_share_message,parent,false);
        return new ShareNotifyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShareNotifyHolder holder, int position) {
        Log.e(TAG, "当前消息：" + list.get(position).getBody());
        holder.getTv_device_name().setText(list.get(position).getTitle());
        holder.getTv_body().setText(list.get(position).getBody());
        holder.getTv_time().setText(getDateTimeFromMillisecond(list.get(position).getGmtCreate()));
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, as it is at call time; whoever
        // changes that list must notify the adapter.
        return list.size();
    }

    /**
     * Uses the same pattern and the device's default time zone; for example, 1000 ms gives
     * "1970-01-01 00:00:01" under UTC. A null timestamp fails when it is unboxed.
     */
    public static String getDateTimeFromMillisecond(Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(millSec);
        return sdf.format(date);

    }
}
