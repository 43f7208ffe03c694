/*
 * Lists the names of the rooms held in NewShouyeFragment's static roomsList, using
 * RoomPermissionListAdapter. Tapping a row only logs its position, and the back view closes the
 * screen.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.fragment.NewShouyeFragment;

import java.util.ArrayList;

/*
*模式权限
* */
public class ModePermission extends Activity implements View.OnClickListener {
    private RoomPermissionListAdapter adapter;
    private View back;
    private ListView modePermissonlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mode_permission_layout);
        super.onCreate(savedInstanceState);

        ArrayList<String> roomNames = new ArrayList<>();
        // Reads the room list that NewShouyeFragment already holds, with no request of its own; if
        // that list is empty, the screen shows no rows.
        for (FloorBean.HomeRooms room : NewShouyeFragment.roomsList) {
            roomNames.add(room.getRoomname());
        }
        Log.e("tag", "name = "+roomNames);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        modePermissonlist = findViewById(R.id.modePermissonlist);
        adapter = new RoomPermissionListAdapter(this,roomNames);
        modePermissonlist.setAdapter(adapter);
        modePermissonlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the clicked index is logged, and no permission is changed here.
                Log.e("tag", "i = "+i);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.back){
            finish();
        }
    }
}
