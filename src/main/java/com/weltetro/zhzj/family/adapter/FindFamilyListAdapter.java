/*
 * Fills a ListView with families found by a phone number. Each row shows the family name, the
 * searched phone as the admin account, and the family image. The join control posts the family's
 * homeid, the given userId, roleid 3 and the family's userid as roleuser. When the response body
 * is exactly "true", it saves homeId and roleId 3 in the "userInfo" preferences, updates
 * MyApplication's homeId and roomId, starts MainActivity and finishes the current screen, so the
 * context must be an Activity. Any other response is only logged.
 */
package com.weltetro.zhzj.family.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.family.bean.FindFamilyByPhoneBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * ListView adapter for families found by a phone number. Each row has a join button that adds the
 * user given as userId to that row's family.
 */
public class FindFamilyListAdapter extends BaseAdapter {

    private Context context;
    private List<FindFamilyByPhoneBean.Data> list;
    private String phone;
    /**
     * Reassigned on every getView call to the holder of the row being built, either a new one or
     * the one cached in the recycled view's tag.
     */
    viewHolder holder;

    private final String TAG = "FindFamilyListAdapter";


    private int userId;

    /**
     * phone is shown as the admin account on every row. userId is the user id sent when joining.
     */
    public FindFamilyListAdapter(List<FindFamilyByPhoneBean.Data> list, Context context,
                                 String phone, int userId){

        this.context = context;
        this.list = list;
        this.phone = phone;
        this.userId = userId;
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
        // The id is the position itself, so ids move whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null convertView means no row is available for reuse, so a row is inflated and its
        // looked-up views are cached in its tag. Otherwise the cached holder is taken back from
        // the tag.
        if (convertView == null){

            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_family, parent, false);

            holder = new viewHolder();

            holder.imageView = convertView.findViewById(R.id.iv_family_icon);
            holder.tv_admin = convertView.findViewById(R.id.tv_username);
            holder.tv_family = convertView.findViewById(R.id.tv_family_name);
            holder.tv_join = convertView.findViewById(R.id.tv_join_family);

            convertView.setTag(holder);
        }else{

            holder = (viewHolder) convertView.getTag();
        }

        holder.tv_family.setText(list.get(position).getHomeName().getHomename());
        holder.tv_admin.setText("管理员账号：" + phone);

        // A new listener replaces the old one on every call, so a recycled row's join control acts
        // on the family at its current position.
        holder.tv_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The found family's userid goes out as roleuser alongside the joining user's id.
                joinFamily(list.get(position).getHomeid(), userId, list.get(position).getUserid());
            }
        });

        String imgUrl = list.get(position).getHomeName().getHomeimgurl();

        Log.e(TAG, "图片路径=" + imgUrl);

        // Each getView starts a new download, including for rows scrolled back into view.
        setImageURL(imgUrl, holder.imageView);

        return convertView;
    }


    class viewHolder{

        SimpleDraweeView imageView;
        TextView tv_family;
        TextView tv_admin;
        TextView tv_join;
    }

    /**
     * homeId is final because the response callback stores it after the request completes.
     */
    private void joinFamily(final int homeId, int userId, int roleUserId){

        OkHttpUtils.post()
                .url("https://www.smarthome.example/wanTest01/homeuserhome/add")
                .addParams("homeid", "" + homeId)
                .addParams("userid", "" + userId)
                .addParams("roleid", "" + 3)
                .addParams("roleuser", "" + roleUserId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Log.e(TAG, "加入家庭异常==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.e(TAG, "加入家庭response==" + response);

                        // This is an exact comparison, so a body such as "True" or "true " with a
                        // trailing space counts as a failure.
                        if (response.equals("true")){

                            SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = preferences.edit();

                            editor.putInt("homeId", homeId);
                            // The stored roleId matches the roleid 3 sent in the request.
                            editor.putInt("roleId", 3);
                            MyApplication.homeId = homeId;
                            MyApplication.roomId = 0;

                            // commit writes synchronously, so the values are saved before
                            // MainActivity is started.
                            editor.commit();

                            // The casts below need the context to be an Activity; the current
                            // screen is finished once MainActivity has been started.
                            Intent intent = new Intent(context, MainActivity.class);

                            ((Activity)context).startActivity(intent);

                            ((Activity)context).finish();
                        }
                    }
                });
    }

    /**
     * Downloads the image once with OkHttpUtils. Only on success is the same URL handed to the
     * view, which then loads it through its own URI handling. A failed download leaves the view
     * unchanged.
     */
    private void setImageURL(final String imgUrl, final SimpleDraweeView simpleDraweeView){

        // Exceptions thrown synchronously while the request is built or started are caught here,
        // while download failures arrive in onError.
        try{

            OkHttpUtils.get()
                    .url(imgUrl)
                    .build()
                    .execute(new BitmapCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {


                        }

                        @Override
                        public void onResponse(Bitmap response, int id) {

                            simpleDraweeView.setImageURI(imgUrl);

                            new Thread(){
                                @Override
                                public void run() {

                                    super.run();

                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {

                                        e.printStackTrace();
                                    }

                                }
                            }.start();

                        }
                    });
        }catch (Exception e){

            e.printStackTrace();
        }


    }
}
