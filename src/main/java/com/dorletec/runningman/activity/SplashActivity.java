/*
 * Shows a paged intro of the two images in imageIds and requests storage and GPS permissions on
 * start. The "begin use" button appears only while the last page is in view. Tapping it stores
 * first_use = false in the private "sp_cache" preferences and replaces this screen with
 * LauncherActivity.
 */
package com.dorletec.runningman.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.widget.viewpagerlayout.ViewPagerLayout;

/**
 * 启动页
 */
public class SplashActivity extends AppCompatActivity {


    /**
     * The array order sets the page order; the last entry is the page that reveals beginUse.
     */
    private int[] imageIds = new int[]{
            R.mipmap.bg_splash_01, R.mipmap.bg_splash_02
    };
    private TextView beginUse;
    private SharedPreferences sp;
    private boolean isFirstUse;
    private ViewPagerLayout viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //获取首选项对象 获取创建了name为"sp_cache"的sp文件
        sp = getSharedPreferences("sp_cache", MODE_PRIVATE);
        //默认为第一次使用
        isFirstUse = true;

        viewPager = (ViewPagerLayout) findViewById(R.id.viewpager_layout);
        beginUse = (TextView) findViewById(R.id.btn_begin_use);

        //动态读写权限
        RunApp.verifyStoragePermissions(this);
        RunApp.verifyGpsPermissions(this);

        initData();
        initListener();
    }

    private void initListener() {
        beginUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFirstUse = false;
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                sp.edit().putBoolean("first_use", isFirstUse).apply();
                //跳转到主页面
                Intent backIntent = new Intent(SplashActivity.this, LauncherActivity.class);
                // Started before finish, so the splash stays off the back stack and pressing back
                // in LauncherActivity does not return here.
                startActivity(backIntent);
                //关闭当前页面
                finish();
            }
        });

        viewPager.setIOnPageChangeListener(new ViewPagerLayout.IOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Driven by onPageScrolled rather than onPageSelected, so the button shows as soon
                // as the position reaches the last index (1 with two images). It hides again as
                // soon as the user drags back toward an earlier page.
                if (position != imageIds.length - 1) {
                    beginUse.setVisibility(View.INVISIBLE);
                } else {
                    beginUse.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //填充图片
    private void initData() {
        viewPager.setImageResouces(imageIds);
    }
}
