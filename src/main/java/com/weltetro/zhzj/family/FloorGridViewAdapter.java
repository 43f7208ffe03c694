/*
 * Fills a grid with room names followed by one extra "tap to add" cell. getCount reports the list
 * size plus one. getView fills the leading cells from the list and the last cell with the add
 * icon. setIsShowDelete toggles the delete marks on room cells and redraws. Tapping a mark hides
 * the marks and removes that room from the list.
 */
package com.weltetro.zhzj.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltetro.zhzj.R;

import java.util.List;

public class FloorGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> mList;
	private Context mContext;
	private  String  id;
	private String iconName;
	private boolean isShowDelete;

	public FloorGridViewAdapter(Context context, List<String> list){
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}else {
			// The extra slot is the add cell. For example, 3 names give 4 cells: positions 0 to 2
			// are rooms and position 3 is the add cell.
			return mList.size() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		if(mList==null){
			return null;
		}else{
			return mList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * This one field is reassigned on every getView call and holds only the holder of the cell
	 * being bound.
	 */
	ViewHolder viewHolder = null;
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final View rootView;
		// A new view caches its holder in its tag, and a recycled view reads it back, so the
		// lookups run once per view.
		if (convertView == null) {
			rootView = inflater.inflate(R.layout.room_gridview_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.roomImage = rootView.findViewById(R.id.iv);
			viewHolder.roomName = rootView.findViewById(R.id.tv);
			viewHolder.deleteImage = rootView.findViewById(R.id.delete_markView);
			rootView.setTag(viewHolder);
		}
		else {
			rootView = convertView;
			viewHolder = (ViewHolder) rootView.getTag();
		}
		if (position < mList.size()) {
			viewHolder.roomName.setText(""+mList.get(position).toString());
			viewHolder.roomImage.setImageResource(R.drawable.chufang);
			viewHolder.deleteImage.setVisibility(isShowDelete?View.VISIBLE:View.GONE);
			// Each listener captures the position this cell was bound to, and tapping it hides
			// every mark and removes that room from mList.
			if (isShowDelete) {
				viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setIsShowDelete(false);
						mList.remove(position);
					}
				});
			}

		}else {
			viewHolder.roomName.setText("点击添加");
			viewHolder.roomImage.setImageResource(R.drawable.addmode);
			viewHolder.deleteImage.setVisibility(View.GONE);
		}


		return rootView;
	}
	public void setIsShowDelete(boolean isShowDelete){
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();
	}
	/**
	 * Attaches a listener that removes the item at the given position and redraws the grid.
	 * getView sets its own delete listener rather than calling this.
	 */
	public void del(ImageView deleteImage, final int position) {
		//点击删除图标时移除对应数据
		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//根据点击位置移除数据集合中指定数据
				mList.remove(position);
				//调用adapter去更新GridView
				notifyDataSetChanged();
			}
		});
	}

	class ViewHolder {
		ImageView roomImage;
		TextView roomName;
		ImageView deleteImage;

	}
}
