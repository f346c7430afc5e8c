/*
 * Settings screen that shows the cache size and the app version, and flags a newer version when
 * the server reports one. It also toggles push notifications and voice broadcast, clears caches
 * and logs out. The toggles, cache clearing and logout ask first through DialogUtils.customDialog
 * and act only in onSubmitClick; cancel does nothing. The push switch keeps its state in tag and
 * pushMsgStr, seeded from the push SDK in initData. The voice switch reads and writes the app-wide
 * RunApp.flag_yuyinbobao and persists it under "runman_context". initUi calls getui to check
 * permissions, start the push SDK and record its client id.
 */
package com.dorletec.runningman.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.Constants;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.UpdateService;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.DataCleanManager;
import com.dorletec.runningman.utils.DialogUtils;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.UIUtils;
import com.dorletec.runningman.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 账户设置
 * 
 */
public class AcountSettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView user_push_btn,user_bobao_btn;
	private TextView textView_cache,text_isopen;
	private Activity ctx;
	private View updata_view;
	private TextView updata_code;
	/**
	 * Confirmation texts that always ask for the opposite of the current state; each confirmed
	 * toggle swaps its text along with the state.
	 */
	String pushMsgStr,bobaoMsgStr;
	/**
	 * Mirrors whether push is on; a click on the push switch chooses the turn-off or turn-on
	 * dialog from it.
	 */
	private boolean tag = false;
	/**
	 * The pattern always gives two decimals, e.g. 1.5 is formatted as "1.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected View fillView() {
		return layoutInflater.inflate(R.layout.activity_account_setting, null);
	}

	@Override
	protected void initUi() {
		ctx = this;
		
		getui();
		

		// 后退
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);

		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText("设置");

		user_push_btn = (ImageView) findViewById(R.id.user_push_btn);
		user_bobao_btn = (ImageView) findViewById(R.id.user_bobao_btn);
		LinearLayout ll_about_runningman = (LinearLayout) findViewById(R.id.ll_about_runningman);
		LinearLayout ll_receive_notice = (LinearLayout) findViewById(R.id.ll_receive_notice);
		LinearLayout ll_clear_cache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		LinearLayout ll_bobao = (LinearLayout) findViewById(R.id.ll_bobao);
		TextView tv_logout = (TextView) findViewById(R.id.tv_logout);
		textView_cache = (TextView) findViewById(R.id.textView_cache);
		text_isopen = (TextView) findViewById(R.id.text_isopen);
		updata_code = (TextView) findViewById(R.id.updata_code);
		
		// The folder size is divided by 1024 twice and shown with two decimals, e.g. 3145728 gives
		// "3.00M". Any exception is only printed, leaving the label as laid out.
		try {
			File cacheDir = new File(ctx.getCacheDir().getAbsolutePath());
			double cacheNum = DataCleanManager.getFolderSize(cacheDir);
			String cahceSizeStr = df.format(cacheNum / 1024d / 1024d);
			textView_cache.setText(cahceSizeStr + "M");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ll_about_runningman.setOnClickListener(this);
		ll_receive_notice.setOnClickListener(this);
		ll_clear_cache.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		ll_bobao.setOnClickListener(this);

		updata_view = findViewById(R.id.updata_view);
		findViewById(R.id.logo).setOnClickListener(this);
		findViewById(R.id.layout_updata).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		updata_code.setText(RunApp.getVersionName());
		// 安装版本比服务器版本小
		if (RunApp.AndroidRannerVersion > RunApp.getVersionCode() && !TextUtils.isEmpty(RunApp.AndroidRannerDownload)) {
			updata_view.setVisibility(View.VISIBLE);
		} else {
			updata_view.setVisibility(View.GONE);
		}

		// 开关是否开启
		tag = PushManager.getInstance().isPushTurnedOn(getApplicationContext());

		if (tag) {
			user_push_btn.setImageResource(R.mipmap.ios7_switch_on);
			pushMsgStr = "确定要关闭消息通知？";
		} else {
			user_push_btn.setImageResource(R.mipmap.ios7_switch_off);
			pushMsgStr = "确定要打开消息通知？";
		}
		
		
		if(RunApp.flag_yuyinbobao){
			user_bobao_btn.setImageResource(R.mipmap.ios7_switch_on);
			bobaoMsgStr = "确定要关闭语音播报？";
		}else{
			user_bobao_btn.setImageResource(R.mipmap.ios7_switch_off);
			bobaoMsgStr = "确定要打开语音播报？";
		}
		user_push_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// tag and pushMsgStr change together, so the dialog shown asks to turn push off
				// when it is on, and to turn it on when it is off.
				if (tag) {
					// 弹出框
					DialogUtils.customDialog(ctx, pushMsgStr, new DialogUtils.OnDialogButtonClickListener() {
						@Override
						public void onSubmitClick() {
							pushMsgStr = "确定要打开消息通知？";
							// The state, the icon and the next prompt are updated together before
							// push is turned off, keeping all three in step for the next click.
							tag = false;
							// 关闭通知
							user_push_btn.setImageResource(R.mipmap.ios7_switch_off);
							PushManager.getInstance().turnOffPush(getApplicationContext());
						}

						@Override
						public void onCancelClick() {
						}
					});

				} else {
					// 弹出框
					DialogUtils.customDialog(ctx, pushMsgStr, new DialogUtils.OnDialogButtonClickListener() {
						@Override
						public void onSubmitClick() {
							pushMsgStr = "确定要关闭消息通知？";
							tag = true;
							// 打开通知
							user_push_btn.setImageResource(R.mipmap.ios7_switch_on);
							PushManager.getInstance().turnOnPush(getApplicationContext());
						}

						@Override
						public void onCancelClick() {
						}
					});
				}

			}
		});
		
		user_bobao_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike push, voice broadcast state is the static RunApp flag, so other code
				// reading RunApp sees the change at once.
				if (RunApp.flag_yuyinbobao) {
					// 弹出框
					DialogUtils.customDialog(ctx, bobaoMsgStr, new DialogUtils.OnDialogButtonClickListener() {
						@Override
						public void onSubmitClick() {
							bobaoMsgStr = "确定要打开语音播报？";
							RunApp.flag_yuyinbobao = false;
							// 关闭语音播报
							user_bobao_btn.setImageResource(R.mipmap.ios7_switch_off);
							// Persisted under "runman_context" with key "runman_yuyinbobao", so
							// the stored value matches the flag just set.
							HashMap<String, Object> param =new HashMap<String, Object>();
    						param.put("runman_yuyinbobao", false);
    						UIUtils.write(AcountSettingActivity.this, "runman_context", param);
						}

						@Override
						public void onCancelClick() {
						}
					});

				} else {
					// 弹出框
					DialogUtils.customDialog(ctx, bobaoMsgStr, new DialogUtils.OnDialogButtonClickListener() {
						@Override
						public void onSubmitClick() {
							bobaoMsgStr = "确定要关闭语音播报？";
							RunApp.flag_yuyinbobao = true;
							// 打开语音播报
							user_bobao_btn.setImageResource(R.mipmap.ios7_switch_on);
							
							HashMap<String, Object> param =new HashMap<String, Object>();
    						param.put("runman_yuyinbobao", true);
    						UIUtils.write(AcountSettingActivity.this, "runman_context", param);
						}

						@Override
						public void onCancelClick() {
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The logo and the update row share one case. Both repeat the version check from initData,
		// so a tap shows the update dialog only when a newer version with a download address
		// exists.
		case R.id.logo:
		case R.id.layout_updata:
			// 安装版本比服务器版本小
			if (RunApp.AndroidRannerVersion > RunApp.getVersionCode() && !TextUtils.isEmpty(RunApp.AndroidRannerDownload)) {
				// 升级提示框
				UpdateDialog update = new UpdateDialog(this, RunApp.AndroidRannerDownload);
				update.setCanceledOnTouchOutside(true);
				update.show();
			}
			break;
		case R.id.ll_about_runningman:// 关于
			Bundle bundle = new Bundle();
			bundle.putInt("tag", 2);
			jumpToClazz(WebH5Activity.class, bundle);
			break;
		case R.id.ll_bobao:// 关闭语音播报
			DialogUtils.customDialog(ctx, "确定要关闭语音播报？", new DialogUtils.OnDialogButtonClickListener() {
				@Override
				public void onSubmitClick() {
				}

				@Override
				public void onCancelClick() {
					
				}
			});
			break;
		case R.id.ll_receive_notice:// 接收通知
			break;
		case R.id.ll_clear_cache:// 清理缓存
			DialogUtils.customDialog(ctx, "确定清除本地缓存吗？", new DialogUtils.OnDialogButtonClickListener() {
				@Override
				public void onSubmitClick() {
					// The internal cache, external cache and databases are cleared. The size is
					// then measured again from the internal cache directory only, so the label
					// shows what remains there.
					DataCleanManager.cleanInternalCache(ctx);
					DataCleanManager.cleanExternalCache(ctx);
					DataCleanManager.cleanDatabases(ctx);
					try {
						File cacheDir = new File(ctx.getCacheDir().getAbsolutePath());
						double cacheNum = DataCleanManager.getFolderSize(cacheDir);
						String cahceSizeStr = df.format(cacheNum / 1024d / 1024d);
						textView_cache.setText(cahceSizeStr + "M");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancelClick() {
				}
			});

			break;
		case R.id.tv_logout:// 退出登录
			DialogUtils.customDialog(ctx, "确定要退出当前账号吗？", new DialogUtils.OnDialogButtonClickListener() {
				@Override
				public void onSubmitClick() {
					// 听单状态下不允许退出
					if (RunApp.isListenningOrder) {
						showToast("听单状态不能退出当前账号");
					} else {
						//清空Id
						RunApp.xzkId= "";
						//写入本地退出状态
						HashMap<String, Object> params =new HashMap<String, Object>();
						params.put("runman_id", "");
						params.put("runman_account", "");
						params.put("runman_prassword", "");
						UIUtils.write(act, "runman_context",params);
						
						// The cached head image file under ALBUM_PATH is deleted only if it
						// exists.
						File headFile =  new File(Constants.ALBUM_PATH+ "headlogo");
						if(headFile.exists()){
							headFile.delete();
						}
						// RunApp.exit runs before the login screen is opened and this screen
						// finishes.
						RunApp.exit();
						//跳转登录页并关闭当前页面
						jumpToClazz(LoginActivity.class);
			            finish();
					}
				}

				@Override
				public void onCancelClick() {
				}
			});
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private void getExitData() {
		Utils.ShowWaiting(ctx);
		RunApi runApi = RetrofitUtils.connToServer(this);
		Call<JSONObject> logout = runApi.logout();
		logout.enqueue(new retrofit2.Callback<JSONObject>() {
			@Override
			public void onResponse(Call<JSONObject> call, Response<JSONObject> resp) {
				Utils.CloseWaiting();
				if (resp.body() != null) {
					try {
						if (resp.body().getInt("code") == 200) {
							boolean result = resp.body().getBoolean("result");
							if (result) {
								HashMap<String, Object> params =new HashMap<String, Object>();
								params.put("runman_id", "");
								params.put("runman_account", "");
								params.put("runman_prassword", "");
								UIUtils.write(act, "runman_context",params);
								RunApp.exit();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Call<JSONObject> call, Throwable t) {
				Utils.CloseWaiting();
				showToast(getString(R.string.networking_fail));
			}
		});
	}
	
	/**
	 * Update prompt that reuses the dialog_custom layout: the right text confirms and the left
	 * text cancels, and both dismiss the dialog first.
	 */
	private class UpdateDialog extends Dialog implements View.OnClickListener {
		private TextView dlg_ok;
		private TextView dlg_cancel;
		private Context mContext;
		private String url;

		public UpdateDialog(Context context, String url) {
			super(context, R.style.Theme_dialog);
			mContext = context;
			this.url = url;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_custom);

			TextView message = (TextView) findViewById(R.id.text_title);
			message.setText(getString(R.string.update_message));
			dlg_ok = (TextView) findViewById(R.id.right_text);
			dlg_cancel = (TextView) findViewById(R.id.left_text);
			dlg_ok.setOnClickListener(this);
			dlg_cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == dlg_cancel) {
				dismiss();
			} else if (v == dlg_ok) {
				dismiss();
				// Confirming hands the app name and the download address to UpdateService as
				// extras named "Key_App_Name" and "Key_Down_Url".
				Intent intent = new Intent(mContext, UpdateService.class);
				intent.putExtra("Key_App_Name", mContext.getString(R.string.app_name));
				intent.putExtra("Key_Down_Url", url);
				mContext.startService(intent);
			}
		}
	}
	
	/**
	 * Request code sent with the permission request in getui.
	 */
	private static final int REQUEST_PERMISSION = 0; 
	/**
	 * Service class handed to the push SDK when it is initialized.
	 */
	private Class userPushService = DemoPushService.class;
	/**
	 * Checks the storage-write and phone-state permissions through PackageManager. When a request
	 * is made, it asks for both in one call and does not initialize push here; otherwise it
	 * initializes the push SDK with userPushService on the application context.
	 */
	private void getui() {
		PackageManager pkgManager = getPackageManager();
        // 读写 sd card 权限
        boolean sdCardWritePermission =
            pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
       
        // 读取手机状态权限
        boolean phoneSatePermission =
            pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneSatePermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
        } else {
        	PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
            
        }

        // 获取个推 cid
        String cid = PushManager.getInstance().getClientid(this);
        LogUtils.e("cid---------->"+cid);
        RunApp.clientId = cid;
	}
	
}
