/*
 * Handles phone-and-password sign-in. initUi prefills the last saved account and attaches two text
 * watchers that share phoneTag and passTag, so the login button is enabled only while both fields
 * pass the StringUtils checks. initData registers the push client and starts a one-shot
 * high-accuracy location request whose result lands in lat1 and lon1. Pressing the button
 * validates again, posts a password-grant request, stores the tokens in runman_context, and then
 * either reports the coordinates through postGPS or opens MainActivity directly. A location fix
 * reaches the server only if it arrived before the login response.
 */
package com.dorletec.runningman.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.igexin.sdk.PushManager;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.Constants;
import com.dorletec.runningman.MainActivity;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.StringUtils;
import com.dorletec.runningman.utils.UIUtils;
import com.dorletec.runningman.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, TextWatcher {

	private EditText phone;
	private EditText password;
	private RelativeLayout layout_btn;
	private String   accountStr;
	private String   passwordStr;
	private String   tokenStr;
	private String   reTokenStr;
	private ImageView         set_passwd_colse;
	/**
	 * Password visibility state: false while characters are masked, true while shown in plain
	 * text.
	 */
	private boolean           flag           = false;
	private Class<DemoPushService> userPushService = DemoPushService.class;
	private SharedPreferences sp;
	/**
	 * 0.0 marks "no fix yet". getLoginData checks both coordinates against it to decide whether to
	 * call postGPS.
	 */
	private double lat1=0.0;
	private double lon1=0.0;
	AMapLocationClient       mlocationClient;
	public  AMapLocationClientOption mLocationOption = null;


	@Override
	protected View fillView() {
		return layoutInflater.inflate(R.layout.activity_login, null);
	}

	@Override
	protected void initUi() {
		sp = getSharedPreferences("sp_cache", MODE_PRIVATE);
		try {
			accountStr=UIUtils.read(LoginActivity.this,"runman_context","runman_account");
		} catch (Exception e) {
			e.printStackTrace();
		}
		RunApp.verifyGpsPermissions(this);
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		layout_btn = (RelativeLayout) findViewById(R.id.layout_btn);
		set_passwd_colse = (ImageView) findViewById(R.id.set_passwd_colse);
		// Disabled until the watchers confirm a valid phone number and password.
		layout_btn.setEnabled(false);
		phone.addTextChangedListener(this);
		password.addTextChangedListener(new TextWatcher() {
			private int editStart1;
			private int editEnd1;
			private int num1;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The trimmed length is kept for afterTextChanged, which enforces the 18-character
				// cap.
				num1 = s.toString().trim().length();
				if (StringUtils.isPassword(s.toString().trim())) {
					// passTag is read by the phone watcher too, so each watcher enables the button
					// only when the other field is also valid.
					passTag = true;
					if (phoneTag) {
						layout_btn.setEnabled(true);
						layout_btn.setBackgroundColor(getResources().getColor(R.color.login_text));
					} else {
						layout_btn.setEnabled(false);
						layout_btn.setBackgroundColor(getResources().getColor(R.color.login_btn));
					}

				} else {
					passTag = false;
					layout_btn.setEnabled(false);
					layout_btn.setBackgroundColor(getResources().getColor(R.color.login_btn));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart1 = password.getSelectionStart();
				editEnd1 = password.getSelectionEnd();
				// Removes the character just before the cursor. For example, typing a 19th
				// character with the cursor at 19 deletes range 18..19. setText runs this watcher
				// again, but the length is then 18, so it does not recurse.
				if (num1 > 18) {
					s.delete(editStart1 - 1, editEnd1);
					int tempSelection = editStart1;
					password.setText(s);
					password.setSelection(tempSelection);
				}
			}
		});
		// This runs after phone's watcher is attached, so setText also updates phoneTag for the
		// prefilled account.
		if (!TextUtils.isEmpty(accountStr)) {
			phone.setText(accountStr);
		}
		layout_btn.setOnClickListener(this);
		findViewById(R.id.set_passwd_colse).setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);
		findViewById(R.id.join_runman).setOnClickListener(this);
		findViewById(R.id.img_finish).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		getui();
		mlocationClient = new AMapLocationClient(this);
		//初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		//设置定位监听
		mlocationClient.setLocationListener(this);
		//设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//只是获取一次定位结果
		mLocationOption.setOnceLocationLatest(true);
		//设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mlocationClient.startLocation();
	}

	/**
	 * Checks the storage and phone-state permissions before starting the push service. Whatever
	 * branch runs, the current push client id is read and stored in RunApp.clientId.
	 */
	private void getui() {
		PackageManager pkgManager = this.getPackageManager();

		boolean sdCardWritePermission =
				pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

		boolean phoneSatePermission =
				pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

		// Because && binds tighter than ||, this requests both permissions when
		// WRITE_EXTERNAL_STORAGE is missing on API 23+, or when READ_PHONE_STATE is missing on any
		// SDK level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneSatePermission) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
		} else {
			// When permissions had to be requested, initialization waits until
			// onRequestPermissionsResult calls getui again.
			PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
		}
		String cid = PushManager.getInstance().getClientid(this);
		LogUtils.e("当前应用的cid = " + cid);
		RunApp.clientId = cid;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.img_finish:
				finish();
				break;
			case R.id.set_passwd_colse://密码可见与不可见的转换
				if (!flag) {
					set_passwd_colse.setImageResource(R.mipmap.eye_opend);
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					flag = true;
				} else {
					set_passwd_colse.setImageResource(R.mipmap.eye_closed);
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					flag = false;
				}
				break;
			case R.id.layout_btn:
				hideKeyboard();
				accountStr = phone.getText().toString().trim();
				passwordStr = password.getText().toString().trim();
				// Checks run in order and stop at the first failure with a toast. getLoginData
				// runs only when all four pass.
				if (TextUtils.isEmpty(accountStr)) {
					showToast("请输入手机号");
				} else if (!StringUtils.isMobileNo(accountStr)) {
					showToast("手机号码错误");
				} else if (TextUtils.isEmpty(passwordStr)) {
					showToast("请输入密码");
				} else if (!StringUtils.isPassword(passwordStr)) {
					showToast("密码错误");
				} else {
					getLoginData();
				}
				break;
			case R.id.forget_password:
				// RegisterActivity serves both flows, and the "tag" extra tells it whether to
				// reset a password or create an account.
				Bundle bundle=new Bundle();
				bundle.putString("tag","forget_tag");
				jumpToClazz(RegisterActivity.class,bundle);
				break;
			case R.id.join_runman:
				Bundle bundle1=new Bundle();
				bundle1.putString("tag","register_tag");
				jumpToClazz(RegisterActivity.class,bundle1);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client created in initData.
		mlocationClient.onDestroy();
	}

	private void getLoginData() {

		// The waiting dialog is closed in both onResponse and onFailure.
		Utils.ShowWaiting(this);
		JSONObject object = new JSONObject();
		try {
			object.put("grant_type", "password");
			object.put("username", accountStr);
			object.put("password", passwordStr);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Ensures RunApp.clientId is non-null before the request, though it is not added to the
		// request body.
		if (TextUtils.isEmpty(RunApp.clientId)) {
			RunApp.clientId = "";
		}
		RunApi runApi = RetrofitUtils.connToLoginServer(LoginActivity.this);
		Call<JSONObject> login = runApi.login(object);
		login.enqueue(new Callback<JSONObject>() {
			@Override
			public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
				LogUtils.e("response-(LoginActivity)---->" + response.body());
				Utils.CloseWaiting();
				if (response.body() == null) {
					showToast("网络加载失败");
				} else {
					try {
						String access_token = response.body().getString("access_token");
						String refresh_token = response.body().getString("refresh_token");
						// The access token is saved as runman_id. LauncherActivity reads that key
						// on later launches to skip this screen.
						String id =access_token;
						RunApp.xzkId=id;
						Map<String,Object> map=new HashMap<>();
						map.put("runman_account",accountStr);
						map.put("runman_id",id);
						map.put("refresh_token",refresh_token);
						UIUtils.write(LoginActivity.this,"runman_context",map);
						//获取的是之前内部设置的账号
						String account = sp.getString("account","");

						// Any cached file at ALBUM_PATH + "headlogo" is deleted on every
						// successful login.
						File headPicFile = new File(Constants.ALBUM_PATH + "headlogo");
						if(headPicFile.exists()){
							headPicFile.delete();
						}

						//账号为空,保存账号,不删除相关记录
						if (TextUtils.isEmpty(account)){
							sp.edit().putString("account", accountStr).apply();
						}else if (!account.equals(accountStr)) {//账号存在,且等于当前登录账号,不删除相关记录,不等,删除相关记录
							sp.edit().putString("account", accountStr).apply();
							// "work_time" is cleared only when a different account signs in than
							// the one last stored.
							sp.edit().remove("work_time").apply();
						}
						// Both coordinates must be non-zero. If the fix has not arrived yet, no
						// location is reported.
						if(lat1!=0.0&&lon1!=0.0) {
							postGPS(lat1,lon1);
						}else {
							jumpToClazz(MainActivity.class);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						try {
							String msg=response.body().getString("msg");
							showToast(msg);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

				}
			}

			@Override
			public void onFailure(Call<JSONObject> call, Throwable t) {
				Utils.CloseWaiting();
				showToast("加载网络异常");
			}
		});
	}

	/**
	 * Sends the coordinates through connToServer rather than the login connection. Every outcome
	 * except an empty body or unparsable JSON opens MainActivity.
	 */
	private void postGPS(double lat,double lon) {
		JSONObject object = new JSONObject();
		try {
			object.put("lng", lon);
			object.put("lat", lat);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RunApi runApi = RetrofitUtils.connToServer(LoginActivity.this);
		Call<JSONObject> jsonObjectCall = runApi.reportLocation(object);
		jsonObjectCall.enqueue(new Callback<JSONObject>() {
			@Override
			public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
				// A null or empty body leads to no navigation, so the user stays on this screen.
				String str = response.body() == null ? "" : response.body().toString().trim();
				LogUtils.e("str" + str);
				if (!TextUtils.isEmpty(str)) {
					try {
						JSONObject jSONObject = new JSONObject(str);
						// Only a code of 200 finishes this activity. The non-200 and failure paths
						// open MainActivity but leave this screen on the back stack.
						if (jSONObject.getInt("code") == 200) {
							LogUtils.e("上报地理信息成功");
							jumpToClazz(MainActivity.class);
							finish();
						} else {
							LogUtils.e("上报地理信息失败");
							jumpToClazz(MainActivity.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			@Override
			public void onFailure(Call<JSONObject> call, Throwable t) {
				LogUtils.e("上报地理信息失败");
				jumpToClazz(MainActivity.class);
			}
		});

	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// An error code of 0 means success. The fix is stored both here and in
			// RunApp.latitude/longitude for other screens.
			if (amapLocation.getErrorCode() == 0) {
				//定位成功回调信息，设置相关消息
				amapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
				amapLocation.getLatitude();// 获取纬度
				amapLocation.getLongitude();// 获取经度
				amapLocation.getAccuracy();// 获取精度信息
				lat1=amapLocation.getLatitude();
				lon1=amapLocation.getLongitude();
				RunApp.latitude=lat1;
				RunApp.longitude=lon1;
			} else {
				//显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
				Log.e("AmapError", "location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
			}
		}
	}

	/**
	 * These belong to the phone watcher that this activity implements. num and the selection
	 * fields mirror num1, editStart1 and editEnd1 in the password watcher.
	 */
	private int     num;
	private int     editStart;
	private int     editEnd;
	/**
	 * Both flags start false, so the button stays disabled until each field has been validated at
	 * least once.
	 */
	private boolean passTag  = false;
	private boolean phoneTag = false;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		num = s.toString().trim().length();
		// phoneTag is read by the password watcher, so the button enables only when both flags are
		// true.
		if (StringUtils.isMobileNo(s.toString().trim())) {
			phoneTag = true;
			if (passTag) {
				layout_btn.setEnabled(true);
				layout_btn.setBackgroundColor(getResources().getColor(R.color.login_text));
			} else {
				layout_btn.setEnabled(false);
				layout_btn.setBackgroundColor(getResources().getColor(R.color.login_btn));
			}
		} else {
			phoneTag = false;
			layout_btn.setEnabled(false);
			layout_btn.setBackgroundColor(getResources().getColor(R.color.login_btn));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		editStart = phone.getSelectionStart();
		editEnd = phone.getSelectionEnd();
		// Caps the phone number at 11 characters using the same cursor-delete approach as the
		// password field. For example, a 12th digit typed at position 12 removes range 11..12.
		if (num > 11) {
			s.delete(editStart - 1, editEnd);
			int tempSelection = editStart;
			phone.setText(s);
			phone.setSelection(tempSelection);
		}
	}

	/**
	 * The request code passed to requestPermissions in getui and matched when the result comes
	 * back.
	 */
	private static final int REQUEST_PERMISSION = 0;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION: {
				// getui runs again only when both WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE were
				// granted, as it would otherwise ask again.
				if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					getui();
				} else {
					showToast( "没有获得权限");
				}
			}
		}
	}
}
