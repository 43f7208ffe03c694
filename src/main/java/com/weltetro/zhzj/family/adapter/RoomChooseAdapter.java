/*
 * Shows the rooms of one floor, picked by floorIndex, as a RecyclerView list of cells, each with
 * the room name and an image. An image URL starting with "http" goes straight to the
 * SimpleDraweeView. Any other value is treated as an icon name. chooseIcon maps it to a bundled
 * file, and setImageUris decodes that file on a worker thread and inserts it into the media store.
 * The resulting content URI is posted to handler, which sets it on the view only while the view's
 * tag still names that file, then deletes the media entry. The item view's tag holds the bound
 * room index, which the click listener reads.
 */
package com.weltetro.zhzj.family.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.family.holder.RoomChooseHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomChooseAdapter extends RecyclerView.Adapter<RoomChooseHolder> {

    /**
     * Only the entry at floorIndex is read. Both getItemCount and onBindViewHolder go through it,
     * so floorIndex must be a valid index into this list.
     */
    private List<FloorBean.Data> floorBeanList;
    private Context context;
    /**
     * Floor index. In onBindViewHolder, position is the room index.
     */
    private int floorIndex;
    /**
     * Set through setOnItemClickListener. The click handler calls it with no null check, so it is
     * expected to be set before any cell is clicked.
     */
    ItemClickListener itemClickListener;

    public RoomChooseAdapter(Context context, List<FloorBean.Data> floorBeanList, int floorIndex){
        this.context = context;
        this.floorBeanList = floorBeanList;
        this.floorIndex = floorIndex;
    }

    @NonNull
    @Override
    public RoomChooseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no parent given, the layout_ attributes on the item layout's root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_shouye_room,null,false);
        RoomChooseHolder holder = new RoomChooseHolder(view);
        // One listener per holder, made once. It reads the position from the tag set in
        // onBindViewHolder, so after recycling it still reports the room the cell currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onclick(view, (Integer) view.getTag());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RoomChooseHolder holder, int position) {
        if (holder != null) {
            // This room index is what the click listener passes to onclick.
            holder.itemView.setTag(position);
            holder.getTv_room_name().setText(floorBeanList.get(floorIndex).getHomeRooms().get(position).getRoomname());
            String roomImgUrl = floorBeanList.get(floorIndex).getHomeRooms().get(position).getRoomimgurl();
            // A load still running for the room this holder showed before must not land here.
            holder.getIv_room().setTag(null);
            if (roomImgUrl != null) {
                // For example, a URL starting with "http" loads directly. "canting.png" goes to
                // chooseIcon and ends up as bg_canting.png.
                if (roomImgUrl.startsWith("http")) holder.getIv_room().setImageURI(roomImgUrl);
                else chooseIcon(holder.getIv_room(), roomImgUrl);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One cell per room of the selected floor.
        return floorBeanList.get(floorIndex).getHomeRooms().size();
    }

    public interface ItemClickListener {
        /**
         * position is the room index taken from the clicked item's tag.
         */
        void onclick(View view, int position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Built with no looper argument, so it runs on the thread that creates the adapter.
     * setImageURI therefore runs there, not on the worker thread in setImageUris. Only what == 1
     * with a map holding "uri", "view" and "name" is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && msg.obj != null) {
                // The map is built in setImageUris: "uri" is the media-store content URI, "view"
                // the target image view and "name" the bundled file name.
                Map map = (Map) msg.obj;
                final Uri uri = (Uri) map.get("uri");
                final SimpleDraweeView roomImag = (SimpleDraweeView) map.get("view");
                // Set only if the view still waits for this file; a rebound view has moved on.
                if (map.get("name").equals(roomImag.getTag())) roomImag.setImageURI(uri);
                // Removes the media-store entry that setImageUris created, 500 ms after the URI
                // was handed to the view. It runs on its own thread so the sleep and the delete
                // stay off the handler's thread.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(500);
                            context.getContentResolver().delete(uri, null, null);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    };

    /**
     * Maps a room icon name to a bundled background file; an unrecognised name falls back to
     * backgd1.png. yushi.png and xishujian.png share one file, and keting.png, ciwo.png and
     * woshi.png map to .jpg files.
     */
    public void chooseIcon(SimpleDraweeView roomImag, String roomIcon) {
        if (roomIcon.equals("canting.png")) {
            setImageUris("bg_canting.png", roomImag);
        } else if (roomIcon.equals("ertongfang.png")) {
            setImageUris("bg_ertongfang.png", roomImag);
        } else if (roomIcon.equals("xuanguan.png")) {
            setImageUris("bg_xuanguan.png", roomImag);
        } else if (roomIcon.equals("keting.png")) {
            setImageUris("bg_keting.jpg", roomImag);
        } else if (roomIcon.equals("shufang.png")) {
            setImageUris("bg_shufang.png", roomImag);
        } else if (roomIcon.equals("zhuwo.png")) {
            setImageUris("bg_zhuwo.png", roomImag);
        } else if (roomIcon.equals("ciwo.png")) {
            setImageUris("bg_ciwo.jpg", roomImag);
        } else if (roomIcon.equals("yangtai.png")) {
            setImageUris("bg_yangtai.png", roomImag);
        } else if (roomIcon.equals("yimaojian.png")) {
            setImageUris("bg_yimoajian.png", roomImag);
        } else if (roomIcon.equals("yushi.png")) {
            setImageUris("bg_weishengjian.png", roomImag);
        } else if (roomIcon.equals("xishujian.png")) {
            setImageUris("bg_weishengjian.png", roomImag);
        } else if (roomIcon.equals("woshi.png")) {
            setImageUris("bg_ciwo.jpg", roomImag);
        } else if (roomIcon.equals("chufang.png")) {
            setImageUris("bg_chufang.png", roomImag);
        } else {
            setImageUris("backgd1.png", roomImag);
        }
    }

    private void setImageUris(final String imgurl, SimpleDraweeView roomImag) {
        // The tag records which file this view now waits for. The handler compares its "name"
        // against it, and onBindViewHolder resets it to null, so a load started for an earlier
        // binding fails the match.
        roomImag.setTag(imgurl);
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.e("RoomChooseAdapter", "图片路径==" + imgurl);
                // Reads the file as a classpath resource under /res/drawable/, for example
                // /res/drawable/bg_canting.png.
                Bitmap bitmap = BitmapFactory.decodeStream(RoomChooseAdapter.this.getClass().getResourceAsStream("/res/drawable/" + imgurl));
                // insertImage stores the bitmap in the media store and returns its URI as a
                // string, or null on failure. The context is cast to Activity, so the adapter must
                // be built with an Activity.
                String path = MediaStore.Images.Media.insertImage(((Activity) context).getContentResolver(), bitmap, null, null);
                // When insertion yields null, nothing is posted and the view keeps its previous
                // image.
                if (path != null) {
                    Uri uri = Uri.parse(path);
                    Message msg = new Message();
                    msg.what = 1;
                    Map map = new HashMap();
                    map.put("uri", uri);
                    map.put("view", roomImag);
                    map.put("path", path);
                    map.put("name", imgurl);
                    msg.obj = map;
                    // Hands the result to the handler so the view is updated on the thread that
                    // created the adapter.
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
}
