/*
 * Feeds an ExpandableListView in which each group is a floor and each child is a room of that
 * floor, shown with its name and a toggle. Floors and rooms come as two parallel lists: the rooms
 * of group g are roomList.get(g). Group and child views are recycled through holders stored as
 * view tags. Each child's toggle is set from the room's status every time the view is bound.
 */
package com.weltetro.zhzj.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.bean.RoomPermissionBean;

import java.util.List;

public class RoomPermissionExpandAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Group data; getGroupCount is its size.
     */
    private List<RoomPermissionBean.HomeFloor> floorList;
    /**
     * Parallel to floorList: entry g holds the rooms of floor g. getChildrenCount and getChildView
     * index it by group position, so it needs an entry for every floor.
     */
    private List<List<RoomPermissionBean.Data>> roomList;
    /**
     * Holder of the most recently bound group view, reassigned on each getGroupView call.
     */
    GroupViewHolder groupViewHolder;
    /**
     * Holder of the most recently bound child view, reassigned on each getChildView call.
     */
    ChildViewHolder childViewHolder;

    public RoomPermissionExpandAdapter(Context context, List<RoomPermissionBean.HomeFloor> floorList, List<List<RoomPermissionBean.Data>> roomList){
        this.context = context;
        this.floorList = floorList;
        this.roomList = roomList;
    }

    @Override
    public int getGroupCount() {
        return floorList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return roomList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return floorList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return roomList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is only its index within its group, so rooms on different floors share ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // false because the ids above follow positions, not the rooms themselves.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated against the parent without attaching, so the root's layout attributes
            // apply.
            view = LayoutInflater.from(context).inflate(R.layout.item_room_permission_floor, viewGroup, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.tv_floor_name = view.findViewById(R.id.tv_floor_name);
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }
        groupViewHolder.tv_floor_name.setText(floorList.get(groupPosition).getFloorname());
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.roomper_item_layout, viewGroup, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tv_room_name = view.findViewById(R.id.roomname);
            childViewHolder.button = view.findViewById(R.id.button);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        // For example, the child at group 1, position 2 is roomList.get(1).get(2), and its name
        // comes from its nested home room.
        childViewHolder.tv_room_name.setText(roomList.get(groupPosition).get(childPosition).getHomeRoom().getRoomname());
        // A statusid of 1 checks the toggle; any other value leaves it unchecked. Both branches
        // set the state, so a recycled toggle does not keep its previous state.
        if(roomList.get(groupPosition).get(childPosition).getStatusid()==1){
            childViewHolder.button.setChecked(true);
        }else {
            childViewHolder.button.setChecked(false);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }

    class GroupViewHolder {
        TextView tv_floor_name;
    }

    class ChildViewHolder {
        TextView tv_room_name;
        ToggleButton button;
    }
}
