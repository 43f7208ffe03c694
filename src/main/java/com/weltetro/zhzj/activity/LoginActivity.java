/*
 * Login screen built on the account SDK's login activity. After the base set-up it hides the
 * action bar, tints the status and navigation bars, and links two text views to ConcealActivity
 * and PermintActivity.
 */
package com.weltetro.zhzj.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class LoginActivity extends com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        SystemBarTintManager tintManager;
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // One colour is used for both bars; the eight-digit string is read as ARGB, so its first
        // pair is the alpha.
        tintManager.setTintColor(Color.parseColor("#eeeeeeee"));

        //自定义控件之间的关系
        TextView conceal = findViewById(R.id.textview);
        // Both views are looked up in the layout the base onCreate installed; if either id is
        // missing there, findViewById returns null and the setOnClickListener call below throws.
        TextView permint = findViewById(R.id.permint_pdf_btn);
        conceal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,ConcealActivity.class));
            }
        });
        permint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,PermintActivity.class));
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back runs the default handling, finishes this screen, then finishes the activity held in
        // ActivityManager's static startActivity field, so a single back press closes both
        // screens.
        super.onBackPressed();
        this.finish();
        ActivityManager.startActivity.finish();
    }

}
