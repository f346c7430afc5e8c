/*
 * Routes the app at startup, reading two stored values to decide. When the "first_use" preference
 * is true, it opens SplashActivity at once. Otherwise it waits and then opens LoginActivity or
 * MainActivity, depending on whether a stored runman_id exists. In every branch this activity
 * finishes itself.
 */
package com.dorletec.runningman.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorletec.runningman.MainActivity;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.utils.UIUtils;

/**
 * 这个界面用来做启动页,也就是闪屏页
 */
public class LauncherActivity extends AppCompatActivity {

	private ImageView    iv_launcher;
	private SharedPreferences sp;
	private boolean firstUse;
	/**
	 * Stays null on the first-use path, because only the delayed branch assigns it.
	 */
	private Runnable route;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		sp = getSharedPreferences("sp_cache", MODE_PRIVATE);
		iv_launcher = (ImageView) findViewById(R.id.iv_launcher);
		initData();
	}

	private void initData() {
		// The default of true means a device with no stored "first_use" key is treated as a first
		// launch.
		firstUse = sp.getBoolean("first_use", true);
		if (firstUse) {
			Intent splashIntent = new Intent(LauncherActivity.this, SplashActivity.class);
			startActivity(splashIntent);
			finish();
		}else {
			// Returning users see the launcher image for 2000 ms before being routed; posting on
			// the view runs the check on the main thread. onDestroy drops it if the user left first.
			iv_launcher.postDelayed(route = new Runnable() {
				@Override
				public void run() {
					// The stored id is copied into RunApp.xzkId, so later screens see it. An empty
					// or missing value sends the user to log in.
					String id=UIUtils.read(LauncherActivity.this,"runman_context","runman_id");
					RunApp.xzkId=id;
					if(TextUtils.isEmpty(RunApp.xzkId)){
						Intent loginIntent = new Intent(LauncherActivity.this, LoginActivity.class);
						startActivity(loginIntent);
						finish();
					}else {
						Intent mainIntent = new Intent(LauncherActivity.this, MainActivity.class);
						startActivity(mainIntent);
						finish();
					}

				}
			}, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		iv_launcher.removeCallbacks(route);
	}
}
