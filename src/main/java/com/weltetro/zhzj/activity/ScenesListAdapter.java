/*
 * Fills scene rows from lists held statically by ModeTabFragment, and uses the constructor's list
 * only for the row count. Each getView reads the name, description, icon and enable entries at the
 * row's position. Those static lists must therefore hold at least as many entries as the count
 * list, in the same order. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.weltetro.zhzj.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltetro.zhzj.R;

import java.util.List;
import java.util.Map;

/**
 * Scene rows of the scene tab. The list passed in only gives the row count (ModeTabFragment hands
 * over its scene ids); each row shows ModeTabFragment's name, description, icon and enable lists at
 * the same index.
 */
public class ScenesListAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;

    public ScenesListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is then never asked for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the scene id at the position, not an element of the constructor's list.
        return ModeTabFragment.scenesId.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.sdv_scene_icon);
            holder.name = convertView.findViewById(R.id.tv_scene_name);
            holder.des = convertView.findViewById(R.id.tv_scene_des);
            holder.enable = convertView.findViewById(R.id.tv_scene_enable);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its holder; every view below is rewritten, so no text or color
            // from an earlier row stays.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(String.valueOf(ModeTabFragment.nameList.get(position)));
        holder.des.setText(String.valueOf(ModeTabFragment.desList.get(position)));
        holder.icon.setImageURI(String.valueOf(ModeTabFragment.iconList.get(position)));
        // Comparing the string form accepts both a Boolean true and the text "true"; any other
        // value, null included (which becomes "null"), shows the row as not enabled.
        if ("true".equals(String.valueOf(ModeTabFragment.enableList.get(position)))) {
            holder.enable.setText("已启用");
            holder.enable.setTextColor(Color.parseColor("#24c4bb"));
        } else {
            holder.enable.setText("未启用");
            holder.enable.setTextColor(Color.parseColor("#bebebe"));
        }
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView des;
        TextView enable;
    }
}
