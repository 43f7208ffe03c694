/*
 * Feeds a GridView with the products of one category. The constructor filters the given list once,
 * keeping only entries whose category name equals the supplied name, and every later call works on
 * that filtered list. Each cell shows the product name and loads its image from the product's
 * image URI, reusing cell views through a holder kept in the view's tag. getResultList returns the
 * filtered list itself, so positions reported by the grid index straight into it.
 */
package com.weltetro.zhzj.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.CategoryDeviceBean;

import java.util.ArrayList;
import java.util.List;

public class GridProductAdapter extends BaseAdapter {

    private Context context;
    private List<CategoryDeviceBean> categoryDeviceBeanList;
    private final String TAG="GridProductAdapter";
    /**
     * Holds the filtered products. It is filled once in the constructor and not refreshed if the
     * source list changes later.
     */
    private List<CategoryDeviceBean> resultList = new ArrayList<>();
private String categoryName;
    public GridProductAdapter(Context context, List<CategoryDeviceBean> categoryDeviceBeanList,String categoryName) {
        this.context = context;
        this.categoryDeviceBeanList=categoryDeviceBeanList;
        this.categoryName=categoryName;
        Log.e(TAG, "categoryDeviceBeanList集合大小=" + categoryDeviceBeanList.size());
        // Keeps the source order: entries in categories A, B, A with categoryName "A" give a
        // two-item list holding the first and third. categoryName must not be null, since equals
        // is called on it.
        for (int i=0;i<categoryDeviceBeanList.size();i++){
            if (categoryName.equals(categoryDeviceBeanList.get(i).getCategoryName())){
                resultList.add(categoryDeviceBeanList.get(i));
            }
        }
        Log.e(TAG, "集合大小==" + resultList.size());
    }

    @Override
    public int getCount() {

        return resultList.size();
    }

    @Override
    public Object getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to one product only while the
        // filtered list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means the grid has no recycled cell to offer. The layout is inflated,
        // its child views are looked up once and the holder is stored in the tag, so recycled
        // cells skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
            holder = new ViewHolder();
            holder.simpleDraweeView = convertView.findViewById(R.id.sdv_product);
            holder.tv_product_name = convertView.findViewById(R.id.tv_product_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_product_name.setText(resultList.get(position).getName());
        Log.e(TAG, "图片url=" + resultList.get(position).getImage());
        holder.simpleDraweeView.setImageURI(resultList.get(position).getImage());
        return convertView;
    }
    public List<CategoryDeviceBean> getResultList() {
        return resultList;
    }

    /**
     * A single holder field shared by all getView calls; it is only meaningful for the cell being
     * filled in the current call.
     */
    ViewHolder holder;

    class ViewHolder {
        SimpleDraweeView simpleDraweeView;
        TextView tv_product_name;
    }
}
