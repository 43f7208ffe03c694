/*
 * Shows a home's members as grid cells. getView reuses cells through a ViewHolder kept in the view
 * tag, takes the phone from the member's nested home user and turns roleid into a role label.
 * setList swaps in a new list and redraws the grid.
 */
package com.weltetro.zhzj.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.bean.MemberBean;

import java.util.List;

/**
 * Member grid of PermissionActivity: one cell per member with the phone and the role.
 */
public class MemberGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must not be null, because getCount and getView call it without a check.
     */
    private List<MemberBean.Data> list;

    public MemberGridAdapter(Context context, List<MemberBean.Data> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<MemberBean.Data> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_grid, parent, false);
            holder = new ViewHolder();
            holder.tv_member_phone = convertView.findViewById(R.id.tv_member_phone);
            holder.tv_member_role = convertView.findViewById(R.id.tv_member_role);
            // With the holder in the tag, recycled cells skip findViewById; the else branch relies
            // on every cell having been created by this method.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MemberBean.Data data = list.get(position);
        if (data.getHomeUser() != null) {
            holder.tv_member_phone.setText(data.getHomeUser().getPhone());
        } else {
            // Cleared on purpose, because a recycled cell would otherwise keep the previous
            // member's phone.
            holder.tv_member_phone.setText("");
        }
        // roleid 1 shows 创建者 (creator), 2 shows 管理员 (administrator), and any other value shows 成员
        // (member).
        switch (data.getRoleid()) {
            case 1:
                holder.tv_member_role.setText("创建者");
                break;
            case 2:
                holder.tv_member_role.setText("管理员");
                break;
            default:
                holder.tv_member_role.setText("成员");
                break;
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_member_phone;
        TextView tv_member_role;
    }
}
