/*
 * Loads the signed-in account's scene list and shows it, and opens the screens for adding, editing
 * and the go-home and leave-home scenes. listByAccount requests the first 20 scenes when the view
 * is created and again on each resume. A non-empty result goes as a Message to handler, which
 * refills the five static parallel lists, where index i describes one scene, and then calls
 * initData to bind the list and size it. An empty result shows the empty-scene panel instead. An
 * authentication error logs the account out and resets the stored home ids. getActions and
 * updateScenes read scenes by index from the same static lists, so they need a completed load.
 */
package com.weltetro.zhzj.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：场景模式的内容界面
 */
public class ModeTabFragment extends Fragment{
    private String TAG = "ModeTabFragment";
    private LinearLayout noScene;
    private View addMode;
    private ListView sceneList;
    private ScenesListAdapter adapter;
    /**
     * Created without a Looper, so it posts to the thread that constructs the fragment. Runnables
     * from the network callbacks use it to reach that thread.
     */
    private Handler mHandler = new Handler();
    private Dialog progressDialog;
    /**
     * Holds the last action array built by getActions. Each successful call replaces the array.
     */
    private JSONArray action;
    private ImageView iv_go_home;
    private ImageView iv_leave_home;
    /**
     * Static and shared across instances. It is null until the first successful load and is
     * replaced by a new list on each load. Position i here matches position i in desList,
     * nameList, enableList and iconList.
     */
    public static ArrayList scenesId;
    private RelativeLayout rl_empty_scene;
    private SharedPreferences.Editor editor;
    /**
     * Parallel to scenesId: these lists are filled in the same loop, one entry per scene, in
     * response order.
     */
    public static ArrayList desList;
    public static ArrayList nameList;
    public static ArrayList enableList;
    public static ArrayList iconList;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Inflating with a null parent means the root layout's LayoutParams are not resolved
        // against the container.
        view = inflater.inflate(R.layout.mode_fragment_layout, null);
        //显示加载框
        progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
        // Starts loading right away; onResume calls this again.
        listByAccount();
        noScene = view.findViewById(R.id.noScene);
        addMode = view.findViewById(R.id.addmode);
        sceneList = view.findViewById(R.id.sceneList);
        iv_go_home = view.findViewById(R.id.iv_go_home);
        iv_leave_home = view.findViewById(R.id.iv_leave_home);
        rl_empty_scene = view.findViewById(R.id.backgroud_changjing);
        // The empty-scene panel and the add button open the router's scene page with request code
        // 1 and no sceneId, which is the create path, unlike the list item click.
        rl_empty_scene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("sceneType", "ilop");
                Router.getInstance().toUrlForResult(getActivity(), "link://router/scene", 1, bundle);
            }
        });
        addMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPause();
                Bundle bundle = new Bundle();
                bundle.putString("sceneType", "ilop");
                Router.getInstance().toUrlForResult(getActivity(), "link://router/scene", 1, bundle);
            }
        });
        // Opens the default-scene activity.
        noScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DefaultSceneActivity.class);
                startActivity(intent);
            }
        });
        iv_go_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModeGoHomeActivity.class);
                startActivity(intent);
            }
        });
        iv_leave_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModeLeaveHomeActivity.class);
                startActivity(intent);
            }
        });
        // Settings live in the "userInfo" preferences, which the logout path below also writes.
        sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // A missing key reads as "0". Only the value "1" is moved to "2"; any other value is left
        // as it is. commit writes synchronously.
        String isFirstOpen = sharedPreferences.getString("isFirstOpen", "0");
        if (isFirstOpen.equals("1")) {
            editor.putString("isFirstOpen", "2");
            editor.commit();
        }

        return view;
    }

    /**
     * 根据账号查询场景列表
     */
    private void listByAccount() {
        // Asks for page 1 with 20 items, so at most the first 20 scenes of the "ilop" group and
        // type are listed.
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", "ilop");
        params.put("type", "ilop");
        params.put("pageNo", "1");
        params.put("pageSize", "20");
        IoTRequest request = new IoTRequestBuilder().setPath("/scene/list/get").setScheme(Scheme.HTTPS).setApiVersion("1.0.5")
                .setAuthType("iotAuth").setParams(params).build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                progressDialog.dismiss();
                showToast("网络错误，加载失败！");
            }

            @Override
            public void onResponse(final IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Copied into finals so the posted Runnable can read them after this callback
                // returns.
                final int code = ioTResponse.getCode();
                final String localizeMsg = ioTResponse.getLocalizedMsg();
                // Any non-200 code counts as a failure. The dialog is dismissed and a generic
                // toast is posted, then the detail is handled on the handler's thread.
                if (code != 200) {
                    progressDialog.dismiss();
                    showToast("网络错误，加载失败！");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have left its activity by the time the Runnable
                            // runs. Continuing would give a null context to Toast and Intent.
                            if (getActivity() == null) {
                                return;
                            }
                            // Only an exact match on this localized message triggers logout. Every
                            // other message is just shown as a toast.
                            if(localizeMsg.equals("请求认证错误")){
                                LoginBusiness.logout(new ILogoutCallback() {
                                    @Override
                                    public void onLogoutSuccess() {
                                        //阿里云退出登录
                                        // 跳转到登录，结束当前页面
                                        ActivityManager.activity.finish();
                                        PreferenceUtil.MYNICHENGNAME = "";
                                        //置空家庭id，楼层id，房间id，角色id
                                        MyApplication.homeId = 0;
                                        MyApplication.roomId = 0;
                                        MyApplication.floorId = 0;
                                        MyApplication.roleId = 0;
                                        editor.putInt("homeId", MyApplication.homeId);
                                        editor.putInt("floorId", MyApplication.floorId);
                                        editor.putInt("roomId", MyApplication.roomId);
                                        editor.putInt("roleId", MyApplication.roleId);
                                        editor.putString("nickName", "未设置");
                                        editor.commit();
                                        Intent intent = new Intent(getActivity(), StartActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onLogoutFailed(int code, String error) {
                                        Toast.makeText(getActivity(), getString(R.string.account_logout_failed) + error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{
                                Toast.makeText(getActivity(), localizeMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    return;
                }
                Object response = ioTResponse.getData();
                // A null payload means no scenes. The list views are left as they were.
                if (response == null) {
                    progressDialog.dismiss();
                    showToast("暂无场景！");
                    return;
                }
                if(!(response instanceof JSONObject)) {
                    progressDialog.dismiss();
                    showToast("数据错误，请重新加载！");
                    return;
                }
                try {
                    // String.valueOf turns a numeric or string total into text, so a total of 0
                    // compares equal to "0".
                    String total = String.valueOf(((JSONObject) response).get("total"));
                    JSONArray result = ((JSONObject) response).getJSONArray("scenes");
                    // The empty panel is shown only when both the total is "0" and the scenes
                    // array is empty. A nonzero total or a non-empty array goes on to the list
                    // path.
                    if(total.equals("0") && result.length() == 0) {
                        // The view changes must happen on the UI thread; this callback's thread is
                        // not assumed to be it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rl_empty_scene.setVisibility(View.VISIBLE);
                                sceneList.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), "暂无场景！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    progressDialog.dismiss();
                    // The scenes array travels to handler under the key "list". handler reads it
                    // back with that same key and casts obj to a Map.
                    Map<String, Object> map = new HashMap<String, Object>();
                    Message message = new Message();
                    map.put("list", result);
                    message.obj = map;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /** Shows the text on the main thread, if the fragment is still in its activity then. */
    private void showToast(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Bound at construction to the creating thread's Looper. It receives the Message sent by
     * listByAccount's success path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message without obj, or one that arrives after the fragment left its activity, is
            // ignored and the views stay as they were.
            if (msg.obj != null && getActivity() != null) {
                // Switches from the empty panel to the list before parsing, so the list shows even
                // if parsing then fails.
                rl_empty_scene.setVisibility(View.GONE);
                sceneList.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                Toast.makeText(getContext(), "加载成功！", Toast.LENGTH_SHORT).show();
                try {
                    // New lists are assigned rather than cleared, so references taken from an
                    // earlier load keep their old contents.
                    scenesId = new ArrayList();
                    desList =  new ArrayList();
                    nameList = new ArrayList();
                    enableList = new ArrayList();
                    iconList = new ArrayList();
                    Map<String, JSONArray> map = (Map<String, JSONArray>) msg.obj;
                    JSONArray list = map.get("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jsonObject = (JSONObject) list.get(i);
                        String id = jsonObject.getString("id");
                        String icon = jsonObject.getString("icon");
                        // Removes every backslash, so an escaped value such as "a\/b" becomes
                        // "a/b".
                        icon = icon.replaceAll("\\\\","");
                        String des =  jsonObject.getString("description");
                        String name = jsonObject.getString("name");
                        String enable = jsonObject.getString("enable");//是否启用状态
                        // The value is read but not stored. getString throws JSONException when
                        // the key is absent, so an item without "status" ends the loop at the
                        // catch, leaving the lists partly filled and initData not called.
                        jsonObject.getString("status");
                        scenesId.add(id);
                        desList.add(des);
                        nameList.add(name);
                        enableList.add(enable);
                        iconList.add(icon);
                    }
                    // Called only after all items parsed, so the five lists have equal length when
                    // the adapter is built.
                    initData(scenesId); //获取完成数据可以对页面进行操作
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds the adapter, sets the ListView height to fit every row, and installs the click
     * listener that opens a scene for editing.
     */
    private void initData(final List<Map<String, Object>> scenesId) {
        adapter = new ScenesListAdapter(getActivity(), scenesId);
        sceneList.setAdapter(adapter);
        setListViewHeightBasedOnChildren(sceneList);
        sceneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("sceneType", "ilop");
                // The clicked position indexes the static scenesId. This holds because the adapter
                // was built from that same list. String.valueOf keeps a null entry from throwing
                // here.
                bundle.putString("sceneId", String.valueOf(ModeTabFragment.scenesId.get(position)));
                Router.getInstance().toUrlForResult(getActivity(), "link://router/scene", 1, bundle);
            }
        });
    }

    /**
     * Fetches the details of the scene at index pos in scenesId and turns its actions into the
     * trigger form kept in the action field.
     */
    private void getActions(int pos) {
        Map params = new HashMap<>();
        params.put("sceneId", scenesId.get(pos));
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/scene/info/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
        IoTAPIClient ioTAPIClient = ioTAPIClientFactory.getClient();
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e("tag", "Exception = " + e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.e("tag", "ioTResponse = " + ioTResponse.getData());
                final int code = ioTResponse.getCode();
                final String localizeMsg = ioTResponse.getLocalizedMsg();
                // A non-200 code only shows the localized message. action keeps its previous
                // value.
                if (code != 200) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), localizeMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                Object response = ioTResponse.getData();
                Log.e("tag", "response = " + response);
                if (response == null) {
                    return;
                }
                if (!(response instanceof JSONObject)) {
                    return;
                }
                //循环添加action
                try {
                    JSONArray actions = ((JSONObject) response).getJSONArray("actions");
                    JSONArray arr = new JSONArray();
                    for (int i = 0; i < actions.length(); i++) {
                        JSONObject jsonObject = (JSONObject) actions.get(i);
                        Log.e("tag", " jsonObject2 = " + jsonObject);
                        // The first two puts change the source object. The array that is kept is
                        // built from jsonObject1.
                        jsonObject.put("uri", "action/scene/trigger");//存入所需字段
                        jsonObject.put("params", jsonObject.get("params"));
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("uri", jsonObject.get("uri"));
                        // This params value is overwritten two lines below. The final entry is
                        // {"uri":"action/scene/trigger","params":<customData of the action's
                        // params>}.
                        jsonObject1.put("params", jsonObject.get("params"));
                        // Throws ClassCastException if params is not a JSONObject, which the
                        // JSONException catch does not handle.
                        JSONObject params = (JSONObject) jsonObject.get("params");
                        jsonObject1.put("params", params.get("customData"));
                        // Puts each converted action at the same index as its source, so order is
                        // preserved.
                        arr.put(i, jsonObject1);
                    }
                    action = arr;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends an update for the scene at scenesPosition using the values cached at that index by the
     * last list load. The "name" field takes the desList entry, and all fields are wrapped in a
     * single "request" parameter.
     */
    private void updateScenes(int scenesPosition, JSONArray actions) {
        Map params = new HashMap<>();
        params.put("sceneId", scenesId.get(scenesPosition));
        params.put("enable", enableList.get(scenesPosition));
        params.put("name", desList.get(scenesPosition));
        params.put("icon", iconList.get(scenesPosition));
        // The caller supplies the actions array, for example the one getActions stored in action.
        params.put("actions", actions);
        IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath("/scene/update")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("request", params)
                .build();
        IoTAPIClient iotApiClient = new IoTAPIClientFactory().getClient();
        iotApiClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e("tag", "e  = " + e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // The response is only logged. No list refresh or UI change follows an update.
                Log.e("tag", "updateScenes " + ioTResponse.getData());
            }
        });
    }

    /**
     * Reloads the list each time the fragment resumes, including after the scene page returns. On
     * first display this follows the request from onCreateView, so two list requests go out, and
     * whichever response is handled last decides the list shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        listByAccount();
    }
    /**
     * Sets the ListView height to the sum of its row heights plus dividers, so all rows take space
     * at once instead of scrolling inside the ListView.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        // A list with no adapter keeps its current height.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row view is created fresh with no recycled view. This is done only to read its
            // measured height.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural size rather than one limited by the list's width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There are count - 1 dividers between count rows. For example, three rows of 60 px with a
        // 2 px divider give 180 + 2 × 2 = 184 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


}
