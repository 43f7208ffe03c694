/*
 * Backs a grid with the rooms of one floor followed by one extra cell for adding a room. Each room
 * cell carries a delete icon. Tapping it shows a progress dialog and posts the room id to a delete
 * endpoint. When the reply body is "true", the room is removed from the list passed to the
 * constructor and the grid is refreshed. Because that list is mutated in place, anyone holding the
 * same list sees the removal.
 */
package com.weltetro.zhzj.family.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 类别名称：RoomGridAdapter
 */

public class RoomGridAdapter extends BaseAdapter {

    /**
     * Floors. Only the entry at floorIndex is shown, and deleteRoom removes rooms from that
     * entry's room list.
     */
    private List<FloorBean.Data> list;
    private Context context;
    /**
     * Holder of the cell built or recycled in the latest getView call, reassigned on each call.
     */
    private Holder holder = null;
    private int floorIndex;
    /**
     * The latest delete dialog. Each delete click replaces it, and a successful reply dismisses
     * whichever dialog is current at that time.
     */
    private Dialog progressDialog;

    public RoomGridAdapter(Context context, List<FloorBean.Data> list, int floorIndex) {
        this.context = context;
        this.list = list;
        this.floorIndex = floorIndex;
    }

    @Override
    public int getCount() {
        // One more than the room count; the last position is the add cell. For example, 3 rooms
        // give 4 cells: positions 0 to 2 are rooms and 3 is the add cell.
        return list.get(floorIndex).getHomeRooms().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return list.get(floorIndex).getHomeRooms().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The Holder is stored as the view's tag, so recycled views skip findViewById.
            view = LayoutInflater.from(context).inflate(R.layout.item_grid_room, null, false);
            holder = new Holder();
            holder.tv_room_name = view.findViewById(R.id.tv_room_name);
            holder.iv_delete = view.findViewById(R.id.iv_delete);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // On floor 0, the first room gets no delete icon. A recycled cell may come from that room or
        // from the add cell, so every other cell shows it again.
        if (floorIndex == 0 && i == 0) {
            //隐藏第一个间房的删除图标
            holder.iv_delete.setVisibility(View.GONE);
        } else {
            holder.iv_delete.setVisibility(View.VISIBLE);
        }
        // The add cell sits at index size. It hides the delete icon here, overriding the branch
        // above.
        if (i == list.get(floorIndex).getHomeRooms().size()) {
            holder.tv_room_name.setText("+ 添加房间");
            holder.tv_room_name.setTextColor(Color.parseColor("#FF5000"));
            holder.tv_room_name.setBackgroundResource(R.drawable.bg_grid_add_room);
            holder.iv_delete.setVisibility(View.GONE);
        } else {
            holder.tv_room_name.setText(list.get(floorIndex).getHomeRooms().get(i).getRoomname());
            // A room cell has the layout's text colour and background, also in a recycled add cell.
            holder.tv_room_name.setTextColor(Color.parseColor("#333333"));
            holder.tv_room_name.setBackgroundResource(R.drawable.bg_grid_room);
        }
        // Here i is the room index captured for this cell. The
        // dialog stays up until deleteRoom gets a "true" reply.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //删除
                progressDialog = new Dialog(context, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCancelable(true);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.show();
                // The room id is looked up by the captured index at click time, so it names
                // whichever room is at that index in the current list.
                deleteRoom(list.get(floorIndex).getHomeRooms().get(i).getRoomid(), floorIndex, i);
            }
        });
        return view;
    }

    /**
     * floorIndex and index are expected to point at the room whose id is deleteroomid.
     */
    private void deleteRoom(int deleteroomid, final int floorIndex, final int index) {
        OkHttpUtils.post()//
                .url("https://smarthome.example/wanTest01/homeroom/delete")//
                .addParams("roomid", deleteroomid + "")//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String s, int i) {
                        // Only the exact body "true" counts as success; any other reply leaves the
                        // list unchanged.
                        if (s.equals("true")) {
                            // Removes the room found at index when the reply arrives, not when the
                            // click happened.
                            list.get(floorIndex).getHomeRooms().remove(list.get(floorIndex).getHomeRooms().get(index));
                            // getCount drops by one, so the add cell moves back one position.
                            notifyDataSetChanged();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }
                });
    }

    class Holder {
        TextView tv_room_name;//房间名
        ImageView iv_delete;//删除
    }

}
