/*
 * Offers a back button and an entry into the admin search. Tapping the entry starts
 * SearchAdminActivity and leaves this screen open beneath it, so coming back from the search lands
 * here again.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltetro.zhzj.R;

/**
 * Join a family: leads to SearchAdminActivity, which finds a family by its admin's phone.
 */
public class AddLocalFamilyActivity extends Activity implements View.OnClickListener {
    private View back;
    private TextView tv_search_admin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_local_family);
        back = findViewById(R.id.back);
        tv_search_admin = findViewById(R.id.tv_search_admin);
        // Both views share this activity as their listener, and onClick tells them apart by view
        // id.
        back.setOnClickListener(this);
        tv_search_admin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_search_admin:
                startActivity(new Intent(this, SearchAdminActivity.class));
                break;
        }
    }
}
