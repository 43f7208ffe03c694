/*
 * Shows a white drop-down list, 160 dp wide and as tall as its rows, that reports the tapped row
 * index to one registered listener and then closes itself. The adapter is built over the names
 * list itself, so changeData refills that same list in place and needs only notifyDataSetChanged
 * to redraw.
 */
package com.weltetro.zhzj.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.bean.FindFamilyByIdBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of the user's families. A tap reports the index in the list last given to
 * changeData and closes the popup.
 */
public class MyPopupWindow extends PopupWindow {

    /**
     * Backing list of the adapter, which keeps this very object, so it must be changed in place
     * and never replaced, or the popup would go on showing the old list.
     */
    private List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private OnPopupWindowClickListener listener;

    public interface OnPopupWindowClickListener {
        void onPopupWindowItemClick(int position);
    }

    public MyPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_family_list, null);
        ListView listView = view.findViewById(R.id.popup_family_listview);
        adapter = new ArrayAdapter<>(context, R.layout.item_popup_family, R.id.popup_family_name, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Null until setOnPopupWindowClickListener is called; without a listener a tap
                // still closes the popup.
                if (listener != null) {
                    listener.onPopupWindowItemClick(position);
                }
                dismiss();
            }
        });
        setContentView(view);
        // 160 dp turned into pixels: density 2.0 gives 320 px, and density 1.5 gives 240 px; the
        // cast drops any fraction.
        setWidth((int) (160 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Shows the name of each family (homeName.homename) in list order.
     */
    public void changeData(List<FindFamilyByIdBean.Data> list) {
        // Cleared even when list is null, so a null argument leaves an empty popup.
        names.clear();
        if (list != null) {
            for (FindFamilyByIdBean.Data data : list) {
                if (data.getHomeName() != null && data.getHomeName().getHomename() != null) {
                    names.add(data.getHomeName().getHomename());
                } else {
                    // An empty row keeps exactly one entry per family, so a tapped position still
                    // matches the index in the list given here.
                    names.add("");
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
        this.listener = listener;
    }
}
