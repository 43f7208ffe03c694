/*
 * Shows an About screen. onCreate writes the installed version name from getVersionName into the
 * version text view and attaches one shared ClickListener to the top-bar back image and the
 * version-notice row. The listener finishes the activity when the back image is tapped.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.weltetro.zhzj.R;

public class AboutActivity extends Activity {

    private static final String TAG = "AboutActivity";

    private ClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.about_activity);
        super.onCreate(savedInstanceState);

        this.clickListener = new ClickListener();
        TextView textView = this.findViewById(R.id.about_version_textview);
        textView.setText(this.getVersionName());

        this.findViewById(R.id.topbar_back_imageview).setOnClickListener(this.clickListener);
        this.findViewById(R.id.about_version_notice_relativelayout).setOnClickListener(this.clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.clickListener = null;
    }

    /**
     * Looks up this package's own PackageInfo with no flags and returns its versionName. If the
     * manager is null, the info is null or the lookup throws, the empty string set first is
     * returned, and a thrown exception is logged under TAG.
     */
    private String getVersionName() {
        String version = "";
        PackageManager manager = this.getPackageManager();
        if (manager != null) {
            try {
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                if (info != null) {
                    version = info.versionName;
                }
            } catch (Exception e) {
                ALog.e(TAG, "request version name failed", e);
            }
        }

        return version;
    }

    /**
     * 本页面按钮点击监听类
     */
    private class ClickListener implements View.OnClickListener {

        /**
         * Branches on the tapped view's id; only the back image id is acted on, by finishing the
         * activity, and taps from other views do nothing.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.topbar_back_imageview) {
                AboutActivity.this.finish();
            }
        }
    }
}
