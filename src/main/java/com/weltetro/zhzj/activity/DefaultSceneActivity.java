/*
 * Menu for the two default scenes. The activity itself is the single listener for the back button
 * and both rows, and onClick picks the action by view id. Each row starts its mode screen on top,
 * leaving this menu in the back stack for return.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.weltetro.zhzj.R;

/**
 * The default scenes: go home and leave home. Each row opens its mode screen.
 */
public class DefaultSceneActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_scene);
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.ll_go_home).setOnClickListener(this);
        findViewById(R.id.ll_leave_home).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not matched by a case are ignored.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_go_home:
                startActivity(new Intent(DefaultSceneActivity.this, ModeGoHomeActivity.class));
                break;
            case R.id.ll_leave_home:
                startActivity(new Intent(DefaultSceneActivity.this, ModeLeaveHomeActivity.class));
                break;
        }
    }
}
