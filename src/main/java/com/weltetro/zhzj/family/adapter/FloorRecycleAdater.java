/*
 * Binds each floor of a home to a row with its name, a rename icon, an expand toggle, a delete
 * button and a GridView of rooms fed by RoomGridAdapter. Each floor's expand flag in
 * FloorBean.Data drives the grid's visibility and arrow icon, both on bind and on toggle, so the
 * state survives recycling. Renaming a floor and adding a room go to other activities through
 * startActivityForResult, while tapping a room opens RoomUpdataActivity. Deleting asks for
 * confirmation, shows a progress dialog and posts the floor id. On a "true" response the floor is
 * removed locally and all rows are redrawn.
 */
package com.weltetro.zhzj.family.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.ChooseRoomActivity;
import com.weltetro.zhzj.family.FloorUpdateActivity;
import com.weltetro.zhzj.family.NewRoomManageActivity;
import com.weltetro.zhzj.family.RoomUpdataActivity;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.family.holder.FloorViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * Lists a home's floors, each with an expandable grid of rooms. Request codes UPDATE_FLOOR (rename
 * floor) and ADD_ROOM (choose room) are returned to the hosting Activity, so the context must be an
 * Activity.
 */
public class FloorRecycleAdater extends RecyclerView.Adapter<FloorViewHolder> {

    private Context context;
    private List<FloorBean.Data> list;


    /**
     * Created when a delete is confirmed and dismissed after a "true" response; a later
     * confirmation replaces it with a new dialog.
     */
    private Dialog progressDialog;

    public FloorRecycleAdater(Context context, List<FloorBean.Data> list){

        this.context = context;
        this.list = list;
    }


    @NonNull
    @Override
    public FloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_floor, parent, false);

        return new FloorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FloorViewHolder holder, final int position) {

        if (holder != null){

            final RelativeLayout rl_floor = holder.getRl_floor();
            final TextView tv_floor_name = holder.getTv_floor_name();
            ImageView iv_floor_name_edit = holder.getIv_floor_name_edit();
            RelativeLayout rl_expand = holder.getRl_expand();
            final ImageView iv_expand = holder.getIv_expand();
            final GridView gv_room = holder.getGv_room();
            TextView tv_floor_delete = holder.getTv_floor_delete();

            // The first floor gets no delete button, so position 0 cannot be deleted from this
            // list.
            if (position == 0){

                tv_floor_delete.setVisibility(View.GONE);
            }else{

                tv_floor_delete.setVisibility(View.VISIBLE);
            }

            // With a single floor, its header row is hidden and the floor is forced to expanded,
            // so its room grid shows.
            if (list.size() == 1){

                rl_floor.setVisibility(View.GONE);

                list.get(position).setExpand(true);
            }else{

                rl_floor.setVisibility(View.VISIBLE);
            }



            tv_floor_name.setText(list.get(position).getFloorname());

            iv_floor_name_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, FloorUpdateActivity.class);

                    // position and id tell the rename screen, and the result returned with code
                    // UPDATE_FLOOR, which floor is being renamed.
                    intent.putExtra("floorName", list.get(position).getFloorname());
                    intent.putExtra("position", position);
                    intent.putExtra("id", list.get(position).getId());

                    ((Activity)context).startActivityForResult(intent, NewRoomManageActivity.UPDATE_FLOOR);
                }
            });

            rl_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The toggle flips the flag in the data and updates the grid and arrow
                    // directly, without notifying the adapter; the same flag is applied again at
                    // the end of each bind.
                    if (list.get(position).isExpand()){

                        list.get(position).setExpand(false);

                        gv_room.setVisibility(View.GONE);

                        iv_expand.setBackgroundResource(R.mipmap.main_down);
                    }else{

                        list.get(position).setExpand(true);

                        gv_room.setVisibility(View.VISIBLE);

                        iv_expand.setBackgroundResource(R.mipmap.main_up);
                    }

                }
            });

            // Each bind makes a new RoomGridAdapter that gets the whole floor list plus this
            // floor's position.
            gv_room.setAdapter(new RoomGridAdapter(context, list, position));

            gv_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                    // The cell after the last room opens room selection for this floor
                    if (i == list.get(position).getHomeRooms().size()){

                        Intent intent = new Intent(context, ChooseRoomActivity.class);

                        intent.putExtra("floorId", list.get(position).getId());
                        intent.putExtra("floorName", list.get(position).getFloorname());
                        intent.putExtra("homeId", list.get(position).getHomeid());

                        ((Activity)context).startActivityForResult(intent, NewRoomManageActivity.ADD_ROOM);
                    }else{

                        // Any other index is a room in this floor's homeRooms. For example, with 3
                        // rooms, cells 0 to 2 open RoomUpdataActivity and cell 3 opens
                        // ChooseRoomActivity.
                        Intent intent = new Intent(context, RoomUpdataActivity.class);

                        intent.putExtra("roomName", list.get(position).getHomeRooms().get(i).getRoomname());
                        intent.putExtra("imgUrl", list.get(position).getHomeRooms().get(i).getRoomimgurl());
                        intent.putExtra("roomId", list.get(position).getHomeRooms().get(i).getRoomid());

                        // Started without a request code, so no result returns to the host for
                        // room edits.
                        context.startActivity(intent);
                    }
                }
            });

            tv_floor_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("确定删除该楼层吗");

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            progressDialog = new Dialog(context, R.style.progress_dialog);
                            progressDialog.setContentView(R.layout.dialog);
                            // The progress dialog is cancelable, so the user can close it before
                            // the server answers.
                            progressDialog.setCancelable(true);
                            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            progressDialog.show();
                            // position is the value captured when this row was bound.
                            deleteFloor(list.get(position).getId(), position);
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    builder.show();
                }
            });

            if (!list.get(position).isExpand()){

                gv_room.setVisibility(View.GONE);

                iv_expand.setBackgroundResource(R.mipmap.main_down);
            }else{

                gv_room.setVisibility(View.VISIBLE);

                iv_expand.setBackgroundResource(R.mipmap.main_up);
            }

        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row uses the single item_floor layout.
        return super.getItemViewType(position);
    }

    /**
     * On a "true" response the entry at position is removed and every row is rebound. For example,
     * deleting one of two floors leaves list.size() at 1, so the redraw hides the remaining
     * floor's header and expands it.
     */
    private void deleteFloor(int floorId, final int position){

        OkHttpUtils.post()
                .url("https://www.smarthome.example/wanTest01/homefloor/delete")
                .addParams("floorid", "" + floorId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        if (response.equals("true")){

                            list.remove(position);

                            notifyDataSetChanged();

                            progressDialog.dismiss();
                        }
                    }
                });
    }
}
