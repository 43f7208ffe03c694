/*
 * Runs a five-page first-run guide in a ViewPager, with a row of dot indicators under it. onCreate
 * inflates the pages and picks a background image set and margins from the screen height in
 * pixels. It then calls initViewPager, which needs the themed pages to exist because it places
 * them in the adapter and makes one dot per page. onPageSelected keeps only the current page's dot
 * selected. The button on the fifth page stores a "FLAG" in the "welcome" preferences, opens
 * StartActivity and closes the guide.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.adapter.MyPagerAdapter;

import java.util.ArrayList;

public class WelcomeActivity extends Activity implements ViewPager.OnPageChangeListener {
    private Button button;

    private ViewPager viewPager;
    private MyPagerAdapter myPagerAdapter;
    private ArrayList<View> viewList;
    private View viewfirst;
    private View viewsecond;
    private View viewthree;
    private View viewfour;
    private View viewfive;
    /**
     * One dot per page, in page order; onPageSelected indexes it by pager position.
     */
    private ImageView[] dotViews;
    private LayoutInflater layoutInflater;

    LinearLayout linearLayout;
    private int displayHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // Screen height in pixels; it alone chooses the band below.
        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        viewPager = findViewById(R.id.welcome_viewpager);
        linearLayout = findViewById(R.id.welcome_dot_layout);
        layoutInflater = LayoutInflater.from(WelcomeActivity.this);
        viewfirst = layoutInflater.inflate(R.layout.first_welcome, null, false);
        viewsecond = layoutInflater.inflate( R.layout.second_welcome, null, false);
        viewthree = layoutInflater.inflate( R.layout.three_welcome, null, false);
        viewfour = layoutInflater.inflate(R.layout.four_welcome, null, false);
        viewfive = layoutInflater.inflate( R.layout.five_welcome, null, false);
        button = viewfive.findViewById(R.id.welcome_button);
        // The casts assume the button sits in a LinearLayout and the dot row in a RelativeLayout;
        // any other parent type throws ClassCastException.
        LinearLayout.LayoutParams paramsButton = (LinearLayout.LayoutParams) button.getLayoutParams();
        RelativeLayout.LayoutParams paramsLinear = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        // The bands are half-open and checked in order. For example, a height of 1280 falls in the
        // 1200–1500 band, giving a button top margin of (int)(0.56*1280)=716 and a dot bottom
        // margin of (int)(0.05*1280)=64.
        if (displayHeight <900){
            // Below 900, e.g. height 800, the button top margin is 416 and the dot row's bottom
            // margin is 40.
            paramsButton.setMargins(0,(int) (0.52*displayHeight),0,0);
            paramsLinear.setMargins(0,0,0,(int) (0.05*displayHeight));
            viewfirst.setBackgroundResource(R.mipmap.yindaoba0);
            viewsecond.setBackgroundResource(R.mipmap.yindaoba1);
            viewthree.setBackgroundResource(R.mipmap.yindaoba2);
            viewfour.setBackgroundResource(R.mipmap.yindaoba3);
            viewfive.setBackgroundResource(R.mipmap.yindaoba4);
        }else if (displayHeight >=900 && displayHeight <1100){
            paramsButton.setMargins(0,(int) (0.52*displayHeight),0,0);
            paramsLinear.setMargins(0,0,0,(int) (0.05*displayHeight));
            viewfirst.setBackgroundResource(R.mipmap.yindaoling0);
            viewsecond.setBackgroundResource(R.mipmap.yindaoling1);
            viewthree.setBackgroundResource(R.mipmap.yindaoling2);
            viewfour.setBackgroundResource(R.mipmap.yindaoling3);
            viewfive.setBackgroundResource(R.mipmap.yindaoling4);
        }else if (displayHeight >=1100 && displayHeight <1200){
            // From 1100 up to but not including 1200; e.g. 1150 gives a button margin of
            // (int)(0.54*1150)=621.
            paramsButton.setMargins(0,(int) (0.54*displayHeight),0,0);
            paramsLinear.setMargins(0,0,0,(int) (0.05*displayHeight));
            viewfirst.setBackgroundResource(R.mipmap.yindaosi0);
            viewsecond.setBackgroundResource(R.mipmap.yindaosi1);
            viewthree.setBackgroundResource(R.mipmap.yindaosi2);
            viewfour.setBackgroundResource(R.mipmap.yindaosi3);
            viewfive.setBackgroundResource(R.mipmap.yindaosi4);
        }else if (displayHeight >=1200 && displayHeight <1500){
            paramsButton.setMargins(0,(int) (0.56*displayHeight),0,0);
            paramsLinear.setMargins(0,0,0,(int) (0.05*displayHeight));
            viewfirst.setBackgroundResource(R.mipmap.yindaobaling0);
            viewsecond.setBackgroundResource(R.mipmap.yindaobaling1);
            viewthree.setBackgroundResource(R.mipmap.yindaobaling2);
            viewfour.setBackgroundResource(R.mipmap.yindaobaling3);
            viewfive.setBackgroundResource(R.mipmap.yindaobaling4);
        }else if (displayHeight >=1500 && displayHeight <2100){
            // Bands from 1500 up use a 0.59 ratio for the button; only the image set differs
            // between them.
            paramsButton.setMargins(0,(int) (0.59*displayHeight),0,0);
            paramsLinear.setMargins(0,0,0,(int) (0.05*displayHeight));
            viewfirst.setBackgroundResource(R.mipmap.yindaoerling0);
            viewsecond.setBackgroundResource(R.mipmap.yindaoerling1);
            viewthree.setBackgroundResource(R.mipmap.yindaoerling2);
            viewfour.setBackgroundResource(R.mipmap.yindaoerling3);
            viewfive.setBackgroundResource(R.mipmap.yindaoerling4);
        }else if (displayHeight >=2100 && displayHeight <2400){
            paramsButton.setMargins(0,(int) (0.59*displayHeight),0,0);
            paramsLinear.setMargins(0,0,0,(int) (0.05*displayHeight));
            viewfirst.setBackgroundResource(R.mipmap.yindaosiling0);
            viewsecond.setBackgroundResource(R.mipmap.yindaosiling1);
            viewthree.setBackgroundResource(R.mipmap.yindaosiling2);
            viewfour.setBackgroundResource(R.mipmap.yindaosiling3);
            viewfive.setBackgroundResource(R.mipmap.yindaosiling4);
        }else {
            paramsButton.setMargins(0,(int) (0.59*displayHeight),0,0);
            paramsLinear.setMargins(0,0,0,(int) (0.05*displayHeight));
            viewfirst.setBackgroundResource(R.mipmap.yindao0);
            viewsecond.setBackgroundResource(R.mipmap.yindao1);
            viewthree.setBackgroundResource(R.mipmap.yindao2);
            viewfour.setBackgroundResource(R.mipmap.yindao3);
            viewfive.setBackgroundResource(R.mipmap.yindao4);
        }
        // Setting the params again makes the button apply its new top margin.
        button.setLayoutParams(paramsButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("welcome",MODE_PRIVATE);
                // commit writes to storage synchronously, so the flag is saved before the next
                // screen starts.
                sp.edit().putBoolean("FLAG",true).commit();
                Intent intent = new Intent(WelcomeActivity.this,StartActivity.class);
                startActivity(intent);
                // Closing the guide keeps Back on StartActivity from returning to it.
                finish();
            }
        });
        initViewPager();
    }

    /**
     * Puts the five pages into the adapter in fixed order and builds a matching dot for each page.
     */
    private void initViewPager(){
        viewList = new ArrayList<View>();
        viewList.add(viewfirst);
        viewList.add(viewsecond);
        viewList.add(viewthree);
        viewList.add(viewfour);
        viewList.add(viewfive);

        myPagerAdapter = new MyPagerAdapter(viewList);
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Starts on page 0, matching the dot that the loop below pre-selects.
        viewPager.setCurrentItem(0);

        // A single params object with 10-pixel side margins is shared by every dot.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10,0,10,0);
        dotViews = new ImageView[viewList.size()];
        for (int i=0;i<viewList.size();i++){
            ImageView imageView = new ImageView(WelcomeActivity.this);
            imageView.setLayoutParams(layoutParams);
            // Every dot uses the same drawable; only its selected state tells the current page
            // apart.
            imageView.setImageResource(R.drawable.myselect);
            if (i==0){
                imageView.setSelected(true);
            }else {
                imageView.setSelected(false);
            }
            dotViews[i] = imageView;
            linearLayout.addView(imageView);
        }
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int position) {
        // On a swipe to position 2, dotViews[2] is selected and the other four are cleared.
        for (int i=0;i<dotViews.length;i++){
            if (position==i){
                dotViews[i].setSelected(true);
            }else {
                dotViews[i].setSelected(false);
            }
        }
    }
}
