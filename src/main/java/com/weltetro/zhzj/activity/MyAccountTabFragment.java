/*
 * The account tab's fragment. onCreateView wires every row to onClick, which opens the matching
 * screen. onResume calls showAccount, so edits made there appear when the user comes back.
 * showAccount fills the phone, nickname and avatar. The avatar is downloaded with OkHttpUtils and
 * drawn round by PersonInforActivity.createCircleImage. shownPortrait remembers the URL already
 * drawn so later resumes skip the download.
 */
package com.weltetro.zhzj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.FamilyManagerActivity;
import com.weltetro.zhzj.util.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import okhttp3.Call;

/**
 * 我的 tab: the account (avatar, nickname, phone) and one row per account, family, device,
 * sharing, message, third-party and about screen.
 */
public class MyAccountTabFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for OtherAccessActivity, the only row started for a result.
     */
    private static final int REQUEST_OTHER_ACCESS = 1000;

    private ImageView avatar;
    private TextView nickName;
    private TextView phone;
    /**
     * URL of the avatar drawn on the current view. It stays null until a download for this view
     * succeeds.
     */
    private String shownPortrait;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_account_tab_layout, container, false);
        avatar = view.findViewById(R.id.account_avatar);
        nickName = view.findViewById(R.id.account_nickname);
        phone = view.findViewById(R.id.account_phone);
        // A new view still shows the layout's default avatar, so clearing this forces the next
        // showAccount to download even an unchanged URL.
        shownPortrait = null;
        view.findViewById(R.id.account_person_info).setOnClickListener(this);
        view.findViewById(R.id.account_family_manager).setOnClickListener(this);
        view.findViewById(R.id.account_device_manage).setOnClickListener(this);
        view.findViewById(R.id.account_share).setOnClickListener(this);
        view.findViewById(R.id.account_share_notify).setOnClickListener(this);
        view.findViewById(R.id.account_other_access).setOnClickListener(this);
        view.findViewById(R.id.account_ver_info).setOnClickListener(this);
        view.findViewById(R.id.account_about).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header on every return to the tab, for example after editing the nickname
        // or avatar in person info.
        showAccount();
    }

    /**
     * Phone from MyApplication.userName; nickname and avatar as PersonInforActivity keeps them
     * (PreferenceUtil.MYNICHENGNAME, else prefs userInfo.username; prefs userInfo.userprotrait).
     */
    private void showAccount() {
        SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        phone.setText(MyApplication.userName);
        if (PreferenceUtil.MYNICHENGNAME.equals("")) {
            nickName.setText(preferences.getString("username", "未设置"));
        } else {
            nickName.setText(PreferenceUtil.MYNICHENGNAME);
        }
        final String portrait = preferences.getString("userprotrait", "");
        // An empty URL or one already drawn stops here. After a successful download, resuming
        // again with the same "userprotrait" value makes no request.
        if (portrait.equals("") || portrait.equals(shownPortrait)) {
            return;
        }
        OkHttpUtils.get().url(portrait).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(Bitmap response, int id) {
                // The answer can arrive after the fragment has left its activity. isAdded guards
                // the view, and shownPortrait is set only once the bitmap is drawn.
                if (response != null && isAdded() && avatar != null) {
                    avatar.setImageBitmap(PersonInforActivity.createCircleImage(response));
                    shownPortrait = portrait;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_person_info:
                startActivity(new Intent(getActivity(), PersonInforActivity.class));
                break;
            case R.id.account_family_manager:
                startActivity(new Intent(getActivity(), FamilyManagerActivity.class));
                break;
            case R.id.account_device_manage:
                startActivity(new Intent(getActivity(), DeviceManageActivity.class));
                break;
            case R.id.account_share:
                startActivity(new Intent(getActivity(), ShareActivity.class));
                break;
            case R.id.account_share_notify:
                startActivity(new Intent(getActivity(), ShareNotifyActivity.class));
                break;
            case R.id.account_other_access:
                // Started with REQUEST_OTHER_ACCESS; every other row uses a plain startActivity.
                startActivityForResult(new Intent(getActivity(), OtherAccessActivity.class), REQUEST_OTHER_ACCESS);
                break;
            case R.id.account_ver_info:
                startActivity(new Intent(getActivity(), VerInfoActivity.class));
                break;
            case R.id.account_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
        }
    }
}
