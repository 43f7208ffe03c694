package com.weltetro.zhzj.family;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 房间管理 GridView 的适配器（RoomManagerActivity）：房间格子加最后一个“点击添加”格子。
 * The rooms come as the untyped maps of the family list's roomlist; each cell shows the map's
 * "name". Cells, the add tile and the delete marks are those of FloorGridViewAdapter.
 */
public class GridAdapter extends FloorGridViewAdapter {

    public GridAdapter(Context context, List<Map<String, Object>> list) {
        super(context, roomNames(list));
    }

    private static List<String> roomNames(List<Map<String, Object>> list) {
        List<String> names = new ArrayList<>();
        if (list != null) {
            for (Map<String, Object> room : list) {
                names.add(String.valueOf(room.get("name")));
            }
        }
        return names;
    }
}
