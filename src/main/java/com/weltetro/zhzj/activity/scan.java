/*
 * Hosts an embedded barcode scanner. onCreate removes the title bar, sets the layout, binds the
 * DecoratedBarcodeView and hands it to a CaptureManager, which reads its settings from the
 * launching intent and starts decoding. The pause, resume, destroy and save-state callbacks
 * forward to the CaptureManager so the camera follows the activity's lifecycle. Key presses go to
 * the scanner view first. onActivityResult parses a returned scan result, then shows a toast for
 * an empty result or logs its contents.
 */
package com.weltetro.zhzj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.weltetro.zhzj.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class scan extends AppCompatActivity implements View.OnClickListener, DecoratedBarcodeView.TorchListener {

    private TextView mTitleTextView;
    private Button mBackwardButton;
    private Button mForwardButton;

    private CaptureManager captureManager;
    private DecoratedBarcodeView mDBV;
    private View back;

    protected void onCreate(Bundle savedInstanceState) {
        //去除title
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setupViews();
        mDBV = findViewById(R.id.decora);
        mDBV.setTorchListener(this);

        back =findViewById(R.id.back);
        back.setOnClickListener(this);

        captureManager = new CaptureManager(this, mDBV);
        // Reads scan options from the launching intent and restores any saved scanner state from
        // savedInstanceState.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        // Begins decoding camera frames; the CaptureManager delivers the result.
        captureManager.decode();

    }

    private void setupViews() {
        super.setContentView(R.layout.scan);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * The CaptureManager is paused alongside the activity so the camera is not held in the
     * background.
     */
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    /**
     * Lets the CaptureManager release its resources when the activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scanner view consumes stop here; all others fall through to the default
        // handling.
        return mDBV.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//扫描结果回调
        // parseActivityResult returns null for request codes that IntentIntegrator did not start,
        // so those results go to super below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data); //将扫描出的信息赋值到Result中
        if (scanResult!=null){
            // Null contents means the scan returned without reading a code.
            if (scanResult.getContents() == null){
                Toast.makeText(this,"内容为空",Toast.LENGTH_LONG).show();
            }else {
                Log.e("tag" ,"ScanResult = "+scanResult.getContents());
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
