/*
 * Shows the home screen's bound devices as rows with an icon, a display name, a connection status
 * and a network type, and lets users whose roleId is 1 or 2 rename a device by long-pressing its
 * row. Renaming is a chain: showRenameDialog collects the name, and setNickName sends it to the
 * IoT API path /uc/setDeviceNickName. Only a 200 reply leads to setLocalNickName, which posts the
 * name to the app's own server. On the reply "true" it stores the name as the bean's remark name
 * and refreshes the list. dialog and progressDialog are fields shared along this chain, so each
 * new rename replaces the ones an earlier rename opened.
 */
package com.weltetro.zhzj.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.BindDeviceBean;
import com.weltetro.zhzj.holder.ShouyeRecylcleViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 首页设备适配器
 */
public class ShouyeRecycleAdapter extends RecyclerView.Adapter<ShouyeRecylcleViewHolder> {

    private final String TAG = "ShouyeRecycleAdapter";
    private Context context;
    /**
     * Set through setOnItemClickListener and called with no null check on every row click.
     */
    ItemClickListener itemClickListener;
    private List<BindDeviceBean> list;
    /**
     * Created in setNickName and dismissed from the network callbacks; it only holds the latest
     * progress dialog.
     */
    private Dialog progressDialog;
    /**
     * The latest rename dialog, closed by its cancel button or by setLocalNickName after a
     * successful save.
     */
    private AlertDialog dialog;

    public ShouyeRecycleAdapter(Context context, List<BindDeviceBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ShouyeRecylcleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_other, parent, false);
        ShouyeRecylcleViewHolder holder = new ShouyeRecylcleViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the position written in onBindViewHolder, so recycled holders
                // report their current row.
                itemClickListener.onclick(v, (Integer) v.getTag());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // roleId is read from the application each time the row is long-pressed. Returning
                // true consumes the long press, so no click follows it.
                if (MyApplication.roleId==1||MyApplication.roleId==2){
                    showRenameDialog((Integer) v.getTag());             //修改设备名称
                }else {
                    Toast.makeText(context,"当前用户没有权限!",Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        return holder;
    }

    //首页修改设备名称
    private void showRenameDialog(final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.modify_note_name, null, false);
        dialog = new AlertDialog.Builder(context).setView(view).create();
        final EditText name = view.findViewById(R.id.modify_note_edit);
        TextView conceal = view.findViewById(R.id.shouye_conceal_tv);
        TextView premit = view.findViewById(R.id.shouye_premit_tv);

        // Pre-fills the field in the same order used for display: remark name, then nick name,
        // then product name. TextUtils.isEmpty skips both null and empty values.
        if (!TextUtils.isEmpty(list.get(position).getRemarkName())) {
            name.setText(list.get(position).getRemarkName());
        } else {
            if (!TextUtils.isEmpty(list.get(position).getNickName())) {
                name.setText(list.get(position).getNickName());
            } else {
                name.setText(list.get(position).getProductName());
            }
        }

        //展示修改名称输入框
        dialog.show();
        // Set after show(). The width is a fixed 800 pixels and the height wraps the content.
        dialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);

        //取消修改名称
        conceal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //开始修改名称
        premit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured when the dialog opened. The typed text is sent as is,
                // including an empty string.
                setNickName(name.getText().toString(), list.get(position).getIotId(), list.get(position).getStrDeviceID(), list.get(position).getProductKey(), position);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ShouyeRecylcleViewHolder holder, final int position) {

        holder.itemView.setTag(position);
        holder.getIv_icon().setImageURL(list.get(position).getCategoryImage());

        // Display order is remark name, then nick name, then product name. The remark name is what
        // a successful rename in setLocalNickName writes.
        if (!TextUtils.isEmpty(list.get(position).getRemarkName())) {
            holder.getTv_name().setText(list.get(position).getRemarkName());
        } else {
            if (!TextUtils.isEmpty(list.get(position).getNickName())) {
                holder.getTv_name().setText(list.get(position).getNickName());
            } else {
                holder.getTv_name().setText(list.get(position).getProductName());
            }
        }

        //  0:未激活,1:在线,3:设备离线,8:禁用
        switch (list.get(position).getStatus()) {
            case 0:
                holder.getTv_state().setText("未激活");
                holder.getTv_state().setTextColor(Color.parseColor("#bebebe"));
                break;
            case 1:
                holder.getTv_state().setText("在线");
                holder.getTv_state().setTextColor(Color.parseColor("#24c4bb"));
                break;
            case 3:
                holder.getTv_state().setText("离线");
                holder.getTv_state().setTextColor(Color.parseColor("#ff0000"));
                break;
            case 8:
                holder.getTv_state().setText("禁用");
                holder.getTv_state().setTextColor(Color.parseColor("#ff9224"));
                break;
        }

        holder.getTv_type().setText(list.get(position).getNetType());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onclick(View v, int pos);
    }

    /**
     * Only iotId and the name go to the IoT API. deviceID and position are carried through to
     * setLocalNickName. The progress dialog is cancelable, so the user can close it while the
     * request runs.
     */
    private void setNickName(final String nickName, String iotId, final int deviceID, final String productKey, final int position) {
        progressDialog = new Dialog(context, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("iotId", iotId);
        hashMap.put("nickName", nickName);

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/uc/setDeviceNickName")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(hashMap)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override                                 //请求失败(网络等异常)
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // On a request failure only a log line is written, so the progress dialog stays
                // open until the user cancels it.
                Log.d(TAG, "onFailure==" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // A code other than 200 shows a toast and closes the progress dialog but leaves
                // the rename dialog open, so the user can try again.
                if (ioTResponse.getCode() == 200) {
                    setLocalNickName(nickName, deviceID, productKey, position);
                } else {                                           //请求失败，修改名称失败
                    Toast.makeText(context, "修改失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends the name and the device id as form parameters, with the id turned into a string; for
     * example 42 becomes "42".
     */
    private void setLocalNickName(final String nickname, int deviceId, final String productKey, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("name", nickname);
        params.put("deviceid", deviceId + "");

        OkHttpUtils.post()
                .url("https://www.smarthome.example/wanTest01/homedevice/update")
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // An HTTP error is only logged, and both dialogs stay open.
                Log.e("response", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                // Success requires the exact body true. Any other body, such as "True" or a JSON
                // object, is treated as a failure.
                if (response.equals("true")) {
                    progressDialog.dismiss();            //改名称成功
                    dialog.dismiss();
                    // Stores the name as the remark name, which onBindViewHolder shows ahead of
                    // the nick name, then redraws every row.
                    list.get(position).setRemarkName(nickname);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "修改失败！", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        });
    }
}
