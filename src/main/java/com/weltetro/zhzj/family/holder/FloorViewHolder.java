/*
 * Caches the views of one floor row: the header with its name, edit icon and delete label, an
 * expand area with its icon, and a NoScrollGridView nested in the row. Every lookup happens once
 * in the constructor, so an adapter binding recycled floor rows reads these fields through the
 * getters. The setters only swap the cached references and leave the inflated layout as it is.
 */
package com.weltetro.zhzj.family.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.NoScrollGridView;

public class FloorViewHolder extends RecyclerView.ViewHolder {
    private TextView tv_floor_name;
    private RelativeLayout rl_floor;
    private ImageView iv_floor_name_edit;
    private ImageView iv_expand;
    private RelativeLayout rl_expand;
    private NoScrollGridView gv_room;
    private TextView tv_floor_delete;

    /**
     * Each field is filled from the given item view by id; if the inflated layout lacks an id, the
     * matching getter returns null.
     */
    public FloorViewHolder(View itemView) {
        super(itemView);
        rl_floor = itemView.findViewById(R.id.rl_floor);
        tv_floor_name = itemView.findViewById(R.id.tv_floor_name);
        rl_expand = itemView.findViewById(R.id.rl_expand);
        iv_floor_name_edit = itemView.findViewById(R.id.iv_floor_name_edit);
        iv_expand = itemView.findViewById(R.id.iv_expand);
        gv_room = itemView.findViewById(R.id.gv_room);
        tv_floor_delete = itemView.findViewById(R.id.tv_floor_delete);
    }

    public RelativeLayout getRl_floor() {
        return rl_floor;
    }

    public void setRl_floor(RelativeLayout rl_floor) {
        this.rl_floor = rl_floor;
    }

    public TextView getTv_floor_name() {
        return tv_floor_name;
    }

    public void setTv_floor_name(TextView tv_floor_name) {
        this.tv_floor_name = tv_floor_name;
    }

    public ImageView getIv_floor_name_edit() {
        return iv_floor_name_edit;
    }

    public void setIv_floor_name_edit(ImageView iv_floor_name_edit) {
        this.iv_floor_name_edit = iv_floor_name_edit;
    }

    public ImageView getIv_expand() {
        return iv_expand;
    }

    public void setIv_expand(ImageView iv_expand) {
        this.iv_expand = iv_expand;
    }

    /**
     * The grid sits inside this row's item view, so whatever it shows is recycled and rebound
     * together with the floor row that holds it.
     */
    public NoScrollGridView getGv_room() {
        return gv_room;
    }

    public void setGv_room(NoScrollGridView gv_room) {
        this.gv_room = gv_room;
    }

    public RelativeLayout getRl_expand() {
        return rl_expand;
    }

    public void setRl_expand(RelativeLayout rl_expand) {
        this.rl_expand = rl_expand;
    }

    public TextView getTv_floor_delete() {
        return tv_floor_delete;
    }

    public void setTv_floor_delete(TextView tv_floor_delete) {
        this.tv_floor_delete = tv_floor_delete;
    }
}
