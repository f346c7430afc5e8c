/*
 * Shows the referees screen by inflating its layout only; initUi and initData are empty, so no
 * views are wired and no data is loaded.
 */
package com.dorletec.runningman.activity;

import android.view.View;

import com.dorletec.runningman.R;
import com.dorletec.runningman.base.BaseActivity;

/**
 * 我的推荐人界面
 */
public class MyRefereesActivity extends BaseActivity {

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_my_referees, null);
    }

    @Override
    protected void initUi() {

    }

    @Override
    protected void initData() {

    }

}
