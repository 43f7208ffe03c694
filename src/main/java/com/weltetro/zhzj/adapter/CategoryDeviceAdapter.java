/*
 * Lists found devices by name, one row each; inflated rows are recycled, but the text view is
 * looked up again on every call.
 */
package com.weltetro.zhzj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.weltetro.zhzj.R;

import java.util.List;

/**
 * Rows of locally found devices on the add-device screen, one device name per row.
 */
public class CategoryDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceInfo> list;

    public CategoryDeviceAdapter(Context context, List<DeviceInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is read directly and must not be null; changes the owner makes show after
        // notifyDataSetChanged.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.switch_list_itemlayout, null);
        }
        TextView name = convertView.findViewById(R.id.name);
        // Shows the device's deviceName field as it is; a null name leaves the row text empty.
        name.setText(list.get(position).deviceName);
        return convertView;
    }
}
