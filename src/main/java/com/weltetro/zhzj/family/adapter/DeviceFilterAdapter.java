/*
 * Binds DevicePositionBean items to selectable rows showing the device name, an icon, the floor
 * and room, and a checkbox that mirrors isChecked. Icons are downloaded as bitmaps with
 * OkHttpUtils. Each download callback sets the image only if the view's tag still equals its URL.
 * Row clicks report the position stored in the item view's tag to the onItemClickListener. The
 * adapter never changes the checked flag itself, so a caller that changes it must notify the
 * adapter before the checkbox is redrawn.
 */
package com.weltetro.zhzj.family.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.bean.DevicePositionBean;
import com.weltetro.zhzj.family.holder.DeviceFilterHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.util.List;

import okhttp3.Call;

public class DeviceFilterAdapter extends RecyclerView.Adapter<DeviceFilterHolder> {

    private Context context;
    private List<DevicePositionBean> list;

    /**
     * Set through setOnItemClickListener and called on each row click.
     */
    onItemClickListener listener;

    public DeviceFilterAdapter(Context context, List<DevicePositionBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public DeviceFilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_device_permission_choose, parent, false);

        final DeviceFilterHolder holder = new DeviceFilterHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag is re-read at click time, so the position is the one from the holder's
                // latest bind.
                listener.onClick(view, (int) holder.itemView.getTag());
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceFilterHolder holder, int position) {

        if (holder != null) {


            // This tag is on the item view and holds the position, while setBackImg keeps the URL
            // in the icon view's own tag, so the two do not collide.
            holder.itemView.setTag(position);

            holder.getTv_name().setText(list.get(position).getDeviceName());

            setBackImg(list.get(position).getImgUrl(), holder.getIv_icon());

            // The floor and room names are joined with no separator; for example, floor "1F" and
            // room "Kitchen" show as "1FKitchen".
            holder.getTv_position().setText(list.get(position).getFloorName() + list.get(position).getRoomName());

            // Both states are set because a recycled row may still show the previous item's
            // checkbox state.
            if (list.get(position).isChecked()) {

                holder.getCb_check().setChecked(true);
            } else {

                holder.getCb_check().setChecked(false);
            }

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(onItemClickListener listener) {

        this.listener = listener;
    }

    /**
     * Starts an asynchronous GET for url and puts the decoded bitmap on the view when the response
     * callback runs.
     */
    private void setBackImg(final String url, final SimpleDraweeView view) {

        // The view keeps the URL of its latest bind, so an image that arrives after the row was
        // bound to another device is not set.
        view.setTag(url);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // A failed download is only logged, and the view keeps whatever image it
                        // showed before.
                        Log.e("DevicePermissionAdapter", "下载图片异常=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {

                        Log.e("DevicePermissionAdapter", "下载图片链接=" + url);

                        // Example: a row is bound to device A, then rebound to B before A's image
                        // arrives; the tag now holds B's URL, so A's bitmap is dropped.
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(response);
                        }
                    }
                });

    }

    public interface onItemClickListener {

        void onClick(View view, int position);
    }
}
