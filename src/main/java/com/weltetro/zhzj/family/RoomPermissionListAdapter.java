/*
 * List adapter that shows one room name per row with a toggle, and keeps each row's toggle so
 * callers can read it by position through getaSwitch.
 */
package com.weltetro.zhzj.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weltetro.zhzj.R;

import java.util.ArrayList;
import java.util.List;

public class RoomPermissionListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> list;
    /**
     * Index i holds row i's toggle, or null until that row is first built.
     */
    private List<ToggleButton> list_switch;
    private LayoutInflater inflater;
    /**
     * This field and aSwitch hold only the views of the most recently built row.
     */
    private TextView roomName;
    private ToggleButton aSwitch;

    public RoomPermissionListAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
        list_switch = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Throws for a position past the list's end, and returns null for a row that has not been
     * built yet.
     */
    public ToggleButton getaSwitch(int position) {
        return list_switch.get(position);
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the room name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated once and kept, its toggle at its position in list_switch, so
        // getaSwitch(i) returns row i's toggle whenever the list asks for the row again.
        while (list_switch.size() <= position) {
            list_switch.add(null);
        }
        if (list_switch.get(position) != null) {
            // convertView is ignored; the cached row is found again through its toggle's parent
            // view.
            return (View) list_switch.get(position).getParent();
        }
        View view = inflater.inflate(R.layout.roomper_item_layout, null);
        roomName = view.findViewById(R.id.roomname);
        aSwitch = view.findViewById(R.id.button);
        list_switch.set(position, aSwitch);

        // Always true when the list asks for positions below getCount.
        if (position < list.size()) {
            roomName.setText(list.get(position).toString());
        }
        return view;
    }
}
