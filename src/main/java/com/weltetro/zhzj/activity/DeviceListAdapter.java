/*
 * Adapter that fills a list view with devices, where each row is a Map from a key to a value. Only
 * the "state" entry is read, and it sets the row's online or offline text and icon. Each row
 * layout is inflated once, and its views are cached in a ViewHolder stored in the view's tag for
 * reuse.
 */
package com.weltetro.zhzj.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltetro.zhzj.R;

import java.util.List;
import java.util.Map;

/**
 * 设备集合
 */
public class DeviceListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Map<String,Object>> list;
    private LayoutInflater inflater;
    private List<View> viewList;
    private ViewHolder viewHolder;
    private String state;
    /**
     * Stores the caller's list, so getCount and getView read whatever that list holds at the time.
     */
    public DeviceListAdapter(Context context, List<Map<String,Object>> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the row's map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null) {
            // Inflated with a null parent, so a new view is made only when there is no recycled
            // view.
            convertView = inflater.inflate(R.layout.item_device, null);
            viewHolder=new ViewHolder();
            viewHolder.devicePic = convertView.findViewById(R.id.iv_device_icon);
            viewHolder.deviceName = convertView.findViewById(R.id.tv_device_name);
            viewHolder.tv_device_state = convertView.findViewById(R.id.tv_device_state);
            viewHolder.iv_device_state = convertView.findViewById(R.id.iv_device_state);
            convertView.setTag(viewHolder);
        }else{
            // A recycled row gets its cached views back from the tag instead of calling
            // findViewById again.
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // The row's "state" entry drives it. "1" shows online, and any other value shows
        // offline.
        if (position<list.size()){
            // A missing "state" key becomes the text "null" through String.valueOf, so that row
            // shows as offline.
            state = String.valueOf(list.get(position).get("state"));
            if (state.equals("1")){
                viewHolder.tv_device_state.setText("在线");
                viewHolder.iv_device_state.setBackgroundResource(R.drawable.device_state_online);
            }else {
                viewHolder.tv_device_state.setText("离线");
                viewHolder.iv_device_state.setBackgroundResource(R.drawable.device_state_offline);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /**
     * Row views found once at inflation and reused through the view's tag.
     */
    class ViewHolder{
        MyImageView devicePic;
        TextView deviceName,tv_device_state;
        ImageView iv_device_state;
    }

}
