/*
 * One page of the room chooser, listing the visible rooms of one floor in a two-column grid. The
 * hosting activity must call setData with the shared floor list and this page's index before the
 * view is created, since onCreateView reads that floor at once and removes rooms whose status id
 * is 0 from it. Tapping a room packs its room, home and floor ids into a JSON string. That string,
 * with the room's name, image and floor index, is set as the activity's OK result, and the
 * activity finishes. Refresh and load-more only end their indicators without fetching anything.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.family.adapter.RoomChooseAdapter;
import com.weltetro.zhzj.family.bean.FloorBean;

import java.util.ArrayList;
import java.util.List;

import me.zuichu.recyclerview.view.SmartRecyclerview;

import org.json.JSONObject;

public class RoomFragment extends Fragment implements SmartRecyclerview.LoadingListener{

    private final String TAG = "RoomFragment";
    /**
     * Index into roomList of the floor this page shows.
     */
    private  int position;
        private List<FloorBean.Data> roomList = new ArrayList<>();                  //楼层跟房间集合

    RoomChooseAdapter adapter;

    private SmartRecyclerview srv_room;

    private int loadType = 0;
    private int page = 1;                   //当前页
    /**
     * Also the threshold in onCreateView below which load-more is turned off.
     */
    private int pageSize = 20;              //每页数量

    public RoomFragment() {
    }

    public void setData(List<FloorBean.Data> list,int position){
        // Keeps the caller's list itself, not a copy, so the room removals in onCreateView change
        // that list.
        this.roomList = list;
        this.position = position;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shouye_room_fragment, null, false);
        srv_room = view.findViewById(R.id.srv_room);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        srv_room.setLayoutManager(layoutManager);
        srv_room.setLoadingListener(this);
        // Compares the number of floors in the list, not rooms, against pageSize; for example, 3
        // floors give 3 < 20 and load-more is off.
        if (roomList.size()<pageSize){
            srv_room.setLoadingMoreEnabled(false);
        }
        // When a room is removed, i steps back by one so the room that moved into slot i is
        // checked too; statuses [0,0,1] leave only the third room.
        for (int i = 0;i<roomList.get(position).getHomeRooms().size();i++){
            if (roomList.get(position).getHomeRooms().get(i).getStatusid()==0){    //去掉该楼层下不可视的房间
                roomList.get(position).getHomeRooms().remove(i);
                i = i-1;
            }
        }
        Log.e(TAG,"可视房间的数量="+roomList.get(position).getHomeRooms().size());
        // The adapter gets the whole list and the index too, and reads the same, already filtered,
        // floor.
        adapter = new RoomChooseAdapter(getContext(),roomList,position);
        adapter.setOnItemClickListener(new RoomChooseAdapter.ItemClickListener() {
            @Override
            public void onclick(View v, int pos) {


                roomList.get(position).getHomeRooms().get(pos).getHomeDevices();

                try {
                    JSONObject object = new JSONObject();
                    // pos indexes the filtered room list, matching what the grid shows.
                    object.put("roomid",roomList.get(position).getHomeRooms().get(pos).getRoomid());
                    object.put("homeid",roomList.get(position).getHomeid());
                    object.put("floorid",roomList.get(position).getId());
                    String json = object.toString();

                    Intent intent = new Intent(getActivity(),MainActivity.class);
                    intent.putExtra("json",json);
                    intent.putExtra("roomName",roomList.get(position).getHomeRooms().get(pos).getRoomname());
                    intent.putExtra("img",roomList.get(position).getHomeRooms().get(pos).getRoomimgurl());
                    // This is the floor index, not the index of the tapped room.
                    intent.putExtra("position",position);
                    // The result is set before finish so it is delivered when the chooser closes.
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        srv_room.setAdapter(adapter);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onRefresh() {
        // Only redraws the rooms already held; no request is made.
        adapter.notifyDataSetChanged();
        srv_room.refreshComplete();
    }

    @Override
    public void onLoadMore() {
        // No more pages are fetched; the indicator is just closed.
        srv_room.loadMoreComplete();
    }


    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };



}
