/*
 * Draws one row per category and styles it by the bean's isClick flag, so the selected row stands
 * out. Rows are recycled through a ViewHolder kept in the view tag. The selection lives in the
 * beans, so moving the highlight means changing the isClick flags and then notifying the adapter.
 */
package com.weltetro.zhzj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.CategoryDeviceBean;

import java.util.List;

/**
 * Category list on the left of the add-device screen: one row per category name. The selected
 * category (isClick) is drawn in teal on white, the others in grey.
 */
public class ListProductAdapter extends BaseAdapter {
    private Context context;
    private List<CategoryDeviceBean> list;

    public ListProductAdapter(Context context, List<CategoryDeviceBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is read in place and must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.switch_list_itemlayout, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryDeviceBean bean = list.get(position);
        holder.name.setText(bean.getCategoryName());
        // Both branches set the text and background colors, so a recycled row never keeps the
        // highlight of the row it showed before.
        if (bean.isClick()) {
            holder.name.setTextColor(Color.parseColor("#24c4bb"));
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            holder.name.setTextColor(Color.parseColor("#666666"));
            convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
    }
}
