/*
 * Hosts a WebView that only ever shows the single instructions page. initUi sets up caching, DOM
 * and database storage, zoom and JavaScript. initData loads the page. The WebViewClient keeps
 * every navigation on that same page and shows a waiting dialog for each load.
 */
package com.dorletec.runningman.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.runningman.R;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.Utils;

/**
 * h5 页面显示， 如使用指南等
 */
public class WebH5Activity extends BaseActivity implements View.OnClickListener {
    private int tag = 0;
    private TextView title_txt;
    private WebView webView;
    private String web_url = "";
    private Bundle bundle;
    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_web_h5, null);
    }

    @Override
    protected void initUi() {
        bundle = getIntent().getExtras();
        // The starting intent must carry extras, since getInt is called on the bundle directly.
        tag = bundle.getInt("tag");
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        back_btn.setVisibility(View.VISIBLE);
        View view_line = findViewById(R.id.view_line);
        view_line.setVisibility(View.VISIBLE);
        title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("使用须知");
        title_txt.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.swipe_target);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        // A cached copy is used whenever one exists, even if it is stale. The network is only used
        // when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存
        settings.setAppCacheEnabled(true);
        // The app cache sits in a "webcache" folder at the root of external storage.
        String cacheDirPath = Environment.getExternalStorageDirectory().getPath() + "/webcache/";//缓存文件路径
        settings.setAppCachePath(cacheDirPath);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);//设置存储到本地（可选）
        settings.setLightTouchEnabled(true);
        settings.setSupportZoom(true);//支持缩放
        settings.setBuiltInZoomControls(true);//出现缩放工具
        settings.setJavaScriptEnabled(true);// 可用JS脚本
        settings.setDisplayZoomControls(false);//隐藏缩放按钮
        webView.setWebViewClient(new WebViewClient() {
            // 所有跳转都重新加载使用须知页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl("https://help.example/Contents/instructions.html");
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start opens the waiting dialog, and the matching onPageFinished
                // closes it, so the two must stay paired.
                super.onPageStarted(view, url, favicon);
                Utils.ShowWaiting(WebH5Activity.this);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Utils.CloseWaiting();
            }
        });
    }

    @Override
    protected void initData() {
        webView.loadUrl("https://help.example/Contents/instructions.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
