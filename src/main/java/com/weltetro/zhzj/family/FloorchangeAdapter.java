/*
 * Drives a list of floors, one row per entry of groups, each showing the floor name and a
 * NoScrollGridView filled from the matching entry of datas. The adapter keeps no selection of its
 * own: a tap on a cell becomes a Message to the handler given by the caller, and that handler
 * decides what happens.
 */
package com.weltetro.zhzj.family;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltetro.zhzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼层列表（FloorchangeActivity）：每行一个楼层名和该楼层的格子（FloorGridViewAdapter）。
 * Tapping a grid item sends the handler message 1 with LIST_POSITION (the row), CONTENT (the
 * item) and INDEX (the item's index in the row). The rows' items come from setDatas; allItems,
 * the same items in one list, is not needed for that.
 */
public class FloorchangeAdapter extends BaseAdapter {

    private List<String> groups;
    private Context context;
    private Handler handler;
    /**
     * Starts empty so that getView works before setDatas is called; in that case every row gets an
     * empty grid.
     */
    private List<List<String>> datas = new ArrayList<>();

    public FloorchangeAdapter(List<String> groups, List<String> allItems, Context context, Handler handler) {
        this.groups = groups;
        this.context = context;
        this.handler = handler;
    }

    /**
     * 每个楼层的格子数据，与 groups 按下标对应
     */
    public void setDatas(List<List<String>> datas) {
        // The caller's list itself is kept, not a copy, and notifyDataSetChanged makes the list
        // redraw every row from it.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the inflation is reused; the child views are looked up again on every call
            // because no holder is kept.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_floorchange, parent, false);
        }
        TextView tv_floor_name = convertView.findViewById(R.id.tv_floor_name);
        NoScrollGridView gv_room = convertView.findViewById(R.id.gv_room);
        tv_floor_name.setText(groups.get(position));
        // Covers a groups list longer than datas: with 3 floors and 2 data lists, row 2 gets an
        // empty list. It is final because the click listener below reads it.
        final List<String> items = position < datas.size() ? datas.get(position) : new ArrayList<String>();
        // A fresh grid adapter is set on each bind, so a recycled row never keeps the cells of the
        // floor it showed before.
        gv_room.setAdapter(new FloorGridViewAdapter(context, items));
        gv_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // 最后一格是“点击添加”，不发消息
                if (index < items.size()) {
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("LIST_POSITION", position);
                    bundle.putString("CONTENT", items.get(index));
                    bundle.putInt("INDEX", index);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        });
        return convertView;
    }
}
