/*
 * Entry screen with options to create a new family or join one. Each of the two handled options
 * starts its own activity without finishing this one, so pressing back returns here.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltetro.zhzj.R;

public class CreateFamilyActivity extends Activity implements View.OnClickListener {

    private TextView tv_create_family,tv_join_family,tv_login_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_family);
        init();
    }

    private void init() {
        tv_create_family=findViewById(R.id.tv_create_family);
        tv_join_family=findViewById(R.id.tv_join_family);
        tv_login_out=findViewById(R.id.tv_login_out);
        tv_create_family.setOnClickListener(this);
        tv_join_family.setOnClickListener(this);
        tv_login_out.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        // Each screen is opened with startActivity, not for a result, so nothing comes back to
        // this activity.
        switch (view.getId()) {
            case R.id.tv_create_family:
                startActivity(new Intent(CreateFamilyActivity.this, AddNewFamilyActivity.class));
                break;

            case R.id.tv_join_family:
                startActivity(new Intent(CreateFamilyActivity.this, AddLocalFamilyActivity.class));
                break;
            default:
                break;
        }
    }
}
