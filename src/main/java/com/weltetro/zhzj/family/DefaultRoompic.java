/*
 * Shows twelve preset room pictures. Tapping one puts a fixed relative image path in the "image"
 * extra of a shared intent, sets result code 2 and finishes. Callers see a pick as code 2 rather
 * than RESULT_OK.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;

public class DefaultRoompic extends Activity implements View.OnClickListener{
    private static final String TAG = "DefaultRoompic";
    MyApplication application;
    private View back;
    private ImageView image1,image2,image3,image4,image5,image6,image7,image8,image9,image10,image11,image12;
    /**
     * Created with the activity and reused by every case; each pick finishes the screen right
     * after putting its path, so the caller normally receives a single "image" value.
     */
    Intent intent=new Intent();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.choose_roompic_layout);
        super.onCreate(savedInstanceState);
        application= (MyApplication) getApplication();
        back=findViewById(R.id.back);
        back.setOnClickListener(this);
        image1=findViewById(R.id.image1);
        image1.setOnClickListener(this);
        image2=findViewById(R.id.image2);
        image2.setOnClickListener(this);
        image3=findViewById(R.id.image3);
        image3.setOnClickListener(this);
        image4=findViewById(R.id.image4);
        image4.setOnClickListener(this);
        image5=findViewById(R.id.image5);
        image5.setOnClickListener(this);
        image6=findViewById(R.id.image6);
        image6.setOnClickListener(this);
        image7=findViewById(R.id.image7);
        image7.setOnClickListener(this);
        image8=findViewById(R.id.image8);
        image8.setOnClickListener(this);
        image9=findViewById(R.id.image9);
        image9.setOnClickListener(this);
        image10=findViewById(R.id.image10);
        image10.setOnClickListener(this);
        image11=findViewById(R.id.image11);
        image11.setOnClickListener(this);
        image12=findViewById(R.id.image12);
        image12.setOnClickListener(this);
    }

    /**
     * Every image case takes the same three steps: put the path, setResult(2, intent), then
     * finish. setResult must come before finish so that the code and extra reach the caller.
     * Example: tapping image3 returns code 2 with "image" set to root/canting.png.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back sets no result, so the caller gets RESULT_CANCELED and no data intent.
            case R.id.back:
                finish();
                break;
            case R.id.image1:
                    intent.putExtra("image","root/keting.png");
                    // 2 is a custom result code shared by all picks; it is not RESULT_OK, whose
                    // value is -1.
                    setResult(2,intent);
                    finish();
                break;
            case R.id.image2:
                intent.putExtra("image","root/xuanguan.png");
                setResult(2,intent);
                finish();
                break;
            case R.id.image3:
                intent.putExtra("image","root/canting.png");
                setResult(2,intent);
                finish();
                break;
            case R.id.image4:
                intent.putExtra("image","root/zhuwo.png");
                setResult(2,intent);
                finish();
                break;
            case R.id.image5:
                intent.putExtra("image","root/ciwo.png");
                setResult(2,intent);
                finish();
                break;
            case R.id.image6:
                intent.putExtra("image","root/shufang.png");
                setResult(2,intent);
                finish();
                break;
            case R.id.image7:
                intent.putExtra("image","root/yimaojian.png");
                setResult(2,intent);
                finish();
                break;
            case R.id.image8:
                intent.putExtra("image","root/chufang.png");
                setResult(2,intent);
                finish();
                break;
            case R.id.image9:
                intent.putExtra("image","root/yangtai.png");
                setResult(2,intent);
                finish();
                break;
            case R.id.image10:
                intent.putExtra("image","root/xishujian.png");
                setResult(2,intent);
                finish();
                break;
            case R.id.image11:
                intent.putExtra("image","root/ertongfang.png");
                setResult(2,intent);
                finish();
                break;
            case R.id.image12:
                intent.putExtra("image","root/chufang.png");
                setResult(2,intent);
                finish();
                break;
            default:
                // Any other clicked id returns the first picture's path, with the same result
                // code, as a fallback.
                intent.putExtra("image","root/keting.png");
                setResult(2,intent);
                finish();
                break;
        }
    }
}
