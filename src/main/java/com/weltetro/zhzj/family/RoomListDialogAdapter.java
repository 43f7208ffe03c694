/*
 * Binds a list of maps to rows of a room list, each row showing a room name and a picture. Each
 * map's type value supplies the label, and its roomicon value, a file name, is matched by
 * chooseIcon to a bundled drawable. getView stores the row's holder in the shared viewHolder field
 * before chooseIcon sets the image on it, so chooseIcon acts on whichever row getView bound last.
 * refresh swaps in a new list and redraws.
 */
package com.weltetro.zhzj.family;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltetro.zhzj.R;

import java.util.List;
import java.util.Map;

public class RoomListDialogAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater; // 官方给我们做的一个布局填充器
	private List<Map<String, Object>> list; // 用来封装一组数据的容器

	/**
	 * Holds the holder of the row getView is binding now; chooseIcon depends on it.
	 */
	private ViewHolder viewHolder;
	private String iconName;
	
	public RoomListDialogAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		Log.e("tag", "房间 list = "+list);
		// 初始化填充器
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the index itself, not the map at that index.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/*
		 * 转换视图，Adapter给我们封装了接口， getView() 参数二：旧的转换视图，系统给我们定义的 参数三： parent，就是adapter绑定的组件
		 */
		if (convertView == null) {
			// Row views are inflated once and reused; the holder stored as the tag saves the
			// findViewById calls on reuse.
			convertView = inflater.inflate(R.layout.main_roomlistitem_layout, null);// 根布局
			viewHolder = new ViewHolder();
			viewHolder.roomImage = convertView.findViewById(R.id.image);
			viewHolder.roomName = convertView.findViewById(R.id.text);
			convertView.setTag(viewHolder);//用setTag存入viewHolder
		} else {
			//重写更新，把存入的viewholder在赋值给viewholder 
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Skips binding when the index is past the end, leaving a reused row with its old
		// contents.
		if(position<list.size()){
			iconName = (String) list.get(position).get("roomicon");
			// type may be any object and its toString is shown; a map without type throws here.
			viewHolder.roomName.setText(list.get(position).get("type").toString());
			chooseIcon(iconName);
		}
		return convertView;
	}
	
	/**
	 * Matches exact, case-sensitive file names, and several names share one drawable: yushi.png
	 * and xishujian.png both give bg_weishengjian, and any other name falls back to bg_keting. A
	 * null name throws at the first equals.
	 */
	public void chooseIcon(String iconName){
		if((iconName.equals("canting.png"))||(iconName.equals("chufang.png"))){
			viewHolder.roomImage.setImageResource(R.drawable.bg_canting);
		}else if(iconName.equals("ertongfang.png")){
			viewHolder.roomImage.setImageResource(R.drawable.bg_ertongfang);
		}else if(iconName.equals("xuanguan.png")){
			viewHolder.roomImage.setImageResource(R.drawable.bg_xuanguan);
		}else if(iconName.equals("keting.png")){
			viewHolder.roomImage.setImageResource(R.drawable.bg_keting);
		}else if(iconName.equals("shufang.png")){
			viewHolder.roomImage.setImageResource(R.drawable.bg_shufang);
		}else if(iconName.equals("zhuwo.png")){
			viewHolder.roomImage.setImageResource(R.drawable.bg_zhuwo);
		}else if(iconName.equals("ciwo.png")){
			viewHolder.roomImage.setImageResource(R.drawable.bg_ciwo);
		}else if(iconName.equals("yangtai.png")){
			viewHolder.roomImage.setImageResource(R.drawable.bg_yangtai);
		}else if(iconName.equals("yimaojian.png")){
			viewHolder.roomImage.setImageResource(R.drawable.bg_yimoajian);
		}else if(iconName.equals("yushi.png")){
			viewHolder.roomImage.setImageResource(R.drawable.bg_weishengjian);
		}else if(iconName.equals("xishujian.png")){
			viewHolder.roomImage.setImageResource(R.drawable.bg_weishengjian);
		}else if(iconName.equals("woshi.png")){
			viewHolder.roomImage.setImageResource(R.drawable.bg_zhuwo);
		}else{
			viewHolder.roomImage.setImageResource(R.drawable.bg_keting);
		}
	}

	/**
	 * Keeps the new list itself and redraws every row from it.
	 */
	public void refresh(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's two views; getView stores one per row view as its tag.
	 */
	class ViewHolder {
		ImageView roomImage;
		TextView roomName;
	}
}
