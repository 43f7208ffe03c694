/*
 * Shows the about screen: a fixed label followed by the app's version name, plus two text links
 * that open the privacy-policy and user-agreement screens, and a view that closes the screen.
 * getLocalVersionName looks up this package's version name through the PackageManager.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltetro.zhzj.R;

/**
 * <b>描述:<b>版本介绍界面
 */
public class VerInfoActivity extends Activity {
    // 返回主页布局
    private View goBackView;
    // 版本信息文本
    private TextView verInfoTv;
    // 隐私政策
    private TextView concealTv;
    // 用户协议
    private TextView permitTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verinfo);
        goBackView = findViewById(R.id.go_back_home);
        verInfoTv = findViewById(R.id.verinfo_text);
        concealTv = findViewById(R.id.conceal_verinfo);
        permitTv = findViewById(R.id.permit_verinfo);

        goBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        concealTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VerInfoActivity.this, ConcealActivity.class));
            }
        });
        permitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VerInfoActivity.this, PermintActivity.class));
            }
        });


        // If the version lookup fails, the empty default is appended, so only the label is shown.
        verInfoTv.setText("示例应用"+getLocalVersionName(getBaseContext()));
    }

    /**
     * 获取本地软件版本名称
     */
    public static String getLocalVersionName(Context ctx) {
        // Empty default, returned unchanged when the package lookup throws.
        String localVersion = "";
        try {
            // Flags value 0 asks for the basic package info only, which already includes
            // versionName.
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
}
