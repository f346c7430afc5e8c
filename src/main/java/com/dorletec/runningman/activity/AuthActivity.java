/*
 * Collects a user's real name, ID number and three photos (a portrait and the front and back of an
 * ID card) and submits them for identity verification. Tapping an empty photo slot opens a popup
 * offering the camera or the album. The chosen picture goes to the system crop screen, and the
 * cropped bitmap fills the slot and is stored in picList under image type "1", "2" or "3". On
 * submit, each picture without an image ID gets an upload token from the server and is uploaded to
 * Qiniu storage; once every picList entry is marked uploaded, authUser posts the name, ID number
 * and image IDs. When RunApp.authState is 8, existing data is loaded first and the confirm button
 * stays grey until something changes.
 */
package com.dorletec.runningman.activity;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.AuthPicBean;
import com.dorletec.runningman.bean.UserBean;
import com.dorletec.runningman.utils.BitmapUtils;
import com.dorletec.runningman.utils.FileUtils;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.PhotoUtils;
import com.dorletec.runningman.utils.StringUtils;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.utils.syspichelper.Bimp;
import com.dorletec.runningman.widget.popwindow.SelectPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private EditText et_user_name, et_id_num;
	private ImageView iv_head_pic, iv_card_front, iv_card_back;
	private ScrollView parent;

	/**
	 * View id of the last tapped photo slot. The crop result reads it to decide which slot the
	 * bitmap belongs to, so it must be set before the picker or preview opens.
	 */
	private int clickTag;
	/**
	 * Request code for PhotoViewActivity, which answers with a "tag" extra: 1 asks for a new
	 * camera shot, 2 for an album pick.
	 */
	private static final int RESULT_PHOTO = 1;
	private static final int SYSTEM_PIC = 1100; // 从系统相册获取图片
	private static final int TAKE_PICTURE = 1101;
	public static Bitmap addMap;
	/**
	 * Target file the camera writes to. doTakePhoto sets it, and the TAKE_PICTURE result reads it;
	 * the back-card crop also uses its path as idBFile.
	 */
	private File mCurrentPhotoFile;
	private Activity ctx;

	// 是否传递图片
	private boolean tagHead = false;
	/**
	 * Together with tagHead, these flags turn true once a slot holds a picture, whether cropped
	 * here or loaded from the server. A true flag makes a tap open the preview instead of the
	 * picker, and submit requires all three.
	 */
	private boolean tagIDA = false;
	private boolean tagIDB = false;
	private boolean tagFail = false;

	private TextView tv_auth_state, rightText;


	// 选择弹窗
	private SelectPopupWindow menuWindow;

	/**
	 * Passed to PhotoViewActivity as "tag" for the matching slot: 1 until a locally cropped
	 * picture fills the slot, then 2.
	 */
	private int tag1 = 1;
	private int tag2 = 1;
	private int tag3 = 1;

	InputMethodManager imm;

	/**
	 * Pictures to submit, told apart by image type "1" head, "2" front, "3" back. Filled by
	 * getUserInfo with server IDs or by crop results with bitmaps, and read by submit, beginToAuth
	 * and authUser.
	 */
	private List<AuthPicBean> picList = new ArrayList<>();

	@Override
	protected View fillView() {
		return layoutInflater.inflate(R.layout.activity_user_auth, null);
	}

	@Override
	protected void initUi() {
		ctx = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		addMap = BitmapFactory.decodeResource(getResources(), R.mipmap.add);
		//实例化SelectPopupWindow
		menuWindow = new SelectPopupWindow(ctx, itemsOnClick);
		// The popup's two items are handled by itemsOnClick.
		menuWindow.setTakePhotoText("拍照上传");
		menuWindow.setPicPhotoText("从相册选取");
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText("认证中心");
		rightText = (TextView) findViewById(R.id.right_txt);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
		rightText.setText("确定");


		iv_head_pic = (ImageView) findViewById(R.id.iv_head_pic);
		iv_card_front = (ImageView) findViewById(R.id.iv_card_front);
		iv_card_back = (ImageView) findViewById(R.id.iv_card_back);
		parent = (ScrollView) findViewById(R.id.auth_scroll_parent);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_id_num = (EditText) findViewById(R.id.et_id_num);
		tv_auth_state = (TextView) findViewById(R.id.tv_auth_state);
		iv_head_pic.setOnClickListener(this);
		iv_card_front.setOnClickListener(this);
		iv_card_back.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		// This activity is the watcher; its afterTextChanged caps the ID number length.
		et_id_num.addTextChangedListener(this);
	}


	@Override
	protected void initData() {
		// Existing verification data is fetched only in this state. The confirm button starts grey
		// and is re-enabled either by the text watchers added in getUserInfo or by a new photo in
		// onActivityResult.
		if (RunApp.authState == 8) {
			rightText.setEnabled(false);
			rightText.setTextColor(getResources().getColor(R.color.gray));
			getUserInfo();
		}

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.iv_head_pic:
				hideKeyboard();
				// Recording the slot before the picker or preview opens lets the later crop result
				// know which image view and type to fill.
				setClickTag(R.id.iv_head_pic);
				// A filled slot opens the preview with its server URL and local file path; the
				// preview can ask for a replacement through RESULT_PHOTO.
				if (tagHead) {
					Bundle bundle = new Bundle();
					bundle.putString("imgUrl", headurl1);
					bundle.putString("file", headFile);
					bundle.putInt("tag", tag1);
					jumpToClazz(PhotoViewActivity.class, RESULT_PHOTO, bundle);
				} else {
					openDialog();
				}

				break;

			case R.id.iv_card_front:
				hideKeyboard();
				setClickTag(R.id.iv_card_front);
				if (tagIDA) {
					Bundle bundle = new Bundle();
					bundle.putString("imgUrl", idurlA1);
					bundle.putString("file", idAFile);
					bundle.putInt("tag", tag2);
					jumpToClazz(PhotoViewActivity.class, RESULT_PHOTO, bundle);
				} else {
					openDialog();
				}

				break;

			case R.id.iv_card_back:
				hideKeyboard();
				setClickTag(R.id.iv_card_back);
				if (tagIDB) {
					Bundle bundle = new Bundle();
					bundle.putString("imgUrl", idurlB1);
					bundle.putString("file", idBFile);
					bundle.putInt("tag", tag3);
					jumpToClazz(PhotoViewActivity.class, RESULT_PHOTO, bundle);
				} else {
					openDialog();
				}

				break;

			case R.id.right_txt:
				hideKeyboard();
				// Validation stops at the first failing check and shows a toast. The order is:
				// empty name, name format, empty ID, ID format, then each of the three photos.
				userName = et_user_name.getText().toString().trim();
				idNum = et_id_num.getText().toString().trim();

				if (TextUtils.isEmpty(userName)) {
					showToast("姓名不能为空");
					break;
				}

				if (!StringUtils.isName(userName)) {
					showToast("姓名有误");
					break;
				}

				if (TextUtils.isEmpty(idNum)) {
					showToast("身份证信息不能为空");
					break;
				}

				if (!StringUtils.isIDNum(idNum)) {
					showToast("身份证信息有误");
					break;
				}

				if (!tagHead) {
					showToast("请上传形象照");
					break;
				}

				if (!tagIDA) {
					showToast("请上传身份证正面照");
					break;
				}

				if (!tagIDB) {
					showToast("请上次身份证反面照");
					break;
				}

				// imgNum counts entries that already have an image ID; reaching 3 sends the
				// request at once, for example when all three pictures came from the server
				// unchanged. Each entry without an ID starts its own token-and-upload chain
				// instead, and beginToAuth sends the request after the last upload finishes.
				int imgNum = 0;
				tv_auth_state.setVisibility(View.VISIBLE);
				tv_auth_state.setText("认证审核中,请耐心等待");
				for (final AuthPicBean picBen : picList
						) {
					String imageID = picBen.getImageID();
					if (TextUtils.isEmpty(imageID)) {
						getUpToken(picBen);
					} else {
						imgNum++;
						if (imgNum == 3) {
							tv_auth_state.setVisibility(View.VISIBLE);
							tv_auth_state.setText("认证审核中,请耐心等待");
							authUser();
							imgNum = 0;
						}
					}
				}
				// Hidden while uploads and the request run; upLoadDataFailed shows it again.
				rightText.setVisibility(View.GONE);
				break;
			case R.id.back_btn:

				finish();


		}
	}


	/**
	 * Dismisses the popup first, then the top item takes a photo and the bottom item opens
	 * AlbumActivity with request code SYSTEM_PIC.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
				//拍照
				case R.id.ll_btn_up:
					// On Android 6.0 and later, a missing permission is requested and this handler
					// returns. onRequestPermissionsResult resumes the same action once the
					// permission is granted.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (checkSelfPermission(permission.CAMERA)
								!= PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{permission.CAMERA},
									REQUEST_CAMERA);
							return;
						}

						doTakePhoto();
					} else {
						doTakePhoto();
					}
					//从相册中选取
					break;
				case R.id.ll_btn_down:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// Only the write permission is checked, but both read and write are
						// requested.
						if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE,
											permission.READ_EXTERNAL_STORAGE},
									REQUEST_WRITER);
							return;
						}
						Intent intent = new Intent(ctx, AlbumActivity.class);
						startActivityForResult(intent, SYSTEM_PIC);
					} else {
						Intent intent = new Intent(ctx, AlbumActivity.class);
						startActivityForResult(intent, SYSTEM_PIC);
					}

					break;
				//默认
				default:
					break;
			}

		}

	};

	public int getClickTag() {
		return clickTag;
	}

	public void setClickTag(int clickTag) {
		this.clickTag = clickTag;
	}


	/**
	 * Shows the picker popup at the bottom of the scroll view and dims the rest of the screen to
	 * half opacity.
	 */
	private void openDialog() {
		menuWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
		menuWindow.backgroundAlpha(0.5f);    //透明度
	}


	//拍照
	final int REQUEST_CAMERA = 102;
	final int REQUEST_WRITER = 103;


	/**
	 * Creates TTYP/Photo under external storage if needed and points the camera at a new, randomly
	 * named file there. If no app can handle the capture intent, a toast is shown instead.
	 */
	protected void doTakePhoto() {
		try {
			String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TTYP/Photo";
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mCurrentPhotoFile = new File(dir, PhotoUtils.getRandomFileName());
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, TAKE_PICTURE); // 启动照相
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * EXTRA_OUTPUT carries a file URI, so the camera writes the full image to f instead of
	 * returning it in the result intent.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f)); // 指定调用相机拍照后照片的储存路径
		return intent;
	}

	/**
	 * Bitmap returned by the crop screen, kept in a field so each slot branch below can save and
	 * display it.
	 */
	Bitmap photo = null;

	/**
	 * Routes results. RESULT_PHOTO reopens the camera or album as the preview asked. TAKE_PICTURE
	 * and SYSTEM_PIC pass the image to the crop screen. The crop result, code 103, stores the
	 * bitmap in the slot named by clickTag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case RESULT_PHOTO:
				// A null intent means the preview closed without a request, so nothing happens.
				if (data != null) {
					int tag = data.getIntExtra("tag", 0);
					if (tag == 1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (checkSelfPermission(permission.CAMERA)
									!= PackageManager.PERMISSION_GRANTED) {
								requestPermissions(new String[]{permission.CAMERA},
										REQUEST_CAMERA);
								return;
							}

							doTakePhoto();
						} else {
							doTakePhoto();
						}
					} else if (tag == 2) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED) {
								requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE,
												permission.READ_EXTERNAL_STORAGE},
										REQUEST_WRITER);
								return;
							}
							Intent intent = new Intent(ctx, AlbumActivity.class);
							startActivityForResult(intent, SYSTEM_PIC);
						} else {
							Intent intent = new Intent(ctx, AlbumActivity.class);
							startActivityForResult(intent, SYSTEM_PIC);
						}

					}

				}
				break;
			// 得到图片后来到这
			case TAKE_PICTURE:// 拍照后返回的数据
				// Only an existing capture file is passed on to cropping.
				if (mCurrentPhotoFile.exists()) {


					Bitmap bitmap = BitmapUtils.compressBitmap(mCurrentPhotoFile.getAbsolutePath(), 100, 100);
					// The decoded bitmap only serves as a check here. In authState 8 a new picture
					// counts as a change, so the button turns black and enabled again and the
					// status text is hidden.
					if (bitmap != null && RunApp.authState == 8) {
						rightText.setEnabled(true);
						tv_auth_state.setVisibility(View.GONE);
						rightText.setTextColor(getResources().getColor(R.color.black));
					}
					startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
				}

				break;

			case SYSTEM_PIC:
				// Only the first entry of Bimp.tempSelectBitmap is cropped; a null or empty list
				// leaves the slot unchanged.
				if (Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size() > 0) {
					if (RunApp.authState == 8) {
						rightText.setEnabled(true);
						tv_auth_state.setVisibility(View.GONE);
						rightText.setTextColor(getResources().getColor(R.color.black));
					}
					startPhotoZoom(Uri.fromFile(new File(Bimp.tempSelectBitmap.get(0).imagePath)));
				}
				break;
			case 104:
				int clickTag1 = getClickTag();
				try {
					Bundle extras1 = data.getExtras();
					if (extras1 != null) {
						photo = extras1.getParcelable("data");
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}

				switch (clickTag1) {
					case R.id.iv_head_pic:
						headFile = FileUtils.saveFile(act, "iv_head_pic.jpg", photo);

						tag1 = 2;
						iv_head_pic.setImageBitmap(photo);
						AuthPicBean headPicBean = new AuthPicBean();
						headPicBean.setImageBitmap(photo);
						headPicBean.setImageType("1");
						for (int i = 0; i < picList.size(); i++) {
							String imageType = picList.get(i).getImageType();
							if (imageType.equals("1")) {
								picList.remove(i);
							}
						}
						tagHead = true;
						picList.add(headPicBean);
						break;
					case R.id.iv_card_front:
						idAFile = FileUtils.saveFile(act, "iv_card_front.jpg", photo);
						tag2 = 2;
						iv_card_front.setImageBitmap(photo);
						AuthPicBean frontIDPicBean = new AuthPicBean();
						frontIDPicBean.setImageBitmap(photo);
						frontIDPicBean.setImageType("2");

						for (int i = 0; i < picList.size(); i++) {
							String imageType = picList.get(i).getImageType();
							if (imageType.equals("2")) {
								picList.remove(i);
							}
						}
						tagIDA = true;
						picList.add(frontIDPicBean);
						break;
					case R.id.iv_card_back:
						idBFile = mCurrentPhotoFile.getAbsolutePath();
						tag3 = 2;
						iv_card_back.setImageBitmap(photo);
						AuthPicBean backIDPicBean = new AuthPicBean();
						backIDPicBean.setImageType("3");
						backIDPicBean.setImageBitmap(photo);

						for (int i = 0; i < picList.size(); i++) {
							String imageType = picList.get(i).getImageType();
							if (imageType.equals("3")) {
								picList.remove(i);
							}
						}
						tagIDB = true;
						picList.add(backIDPicBean);

						break;
				}
				break;
			case REQUEST_WRITER:

				// The crop was started with return-data, so the cropped bitmap comes back as the
				// "data" parcelable. A null intent throws here and is caught, which leaves every
				// slot unchanged.
				int clickTag = getClickTag();
				try {
					Bundle extras = data.getExtras();
					if (extras != null) {
						photo = extras.getParcelable("data");
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				// Each branch saves the bitmap under a fixed file name, sets the slot's preview
				// tag to 2 and shows the bitmap. It then swaps any picList entry of the same type
				// for a new bean with no image ID, so the next submit uploads it.
				switch (clickTag) {
					case R.id.iv_head_pic:
						headFile = FileUtils.saveFile(act, "iv_head_pic.jpg", photo);
						tag1 = 2;
						iv_head_pic.setImageBitmap(photo);
						AuthPicBean headPicBean = new AuthPicBean();
						headPicBean.setImageBitmap(photo);
						headPicBean.setImageType("1");
						// Drops the earlier head entry, such as one loaded from the server, before
						// the new bean is added.
						for (int i = 0; i < picList.size(); i++) {
							String imageType = picList.get(i).getImageType();
							if (imageType.equals("1")) {
								picList.remove(i);
							}
						}
						// From now on a tap on this slot opens the preview.
						tagHead = true;

						picList.add(headPicBean);

						break;
					case R.id.iv_card_front:
						idAFile = FileUtils.saveFile(act, "iv_card_front.jpg", photo);
						tag2 = 2;
						iv_card_front.setImageBitmap(photo);
						AuthPicBean frontIDPicBean = new AuthPicBean();
						frontIDPicBean.setImageBitmap(photo);
						frontIDPicBean.setImageType("2");

						for (int i = 0; i < picList.size(); i++) {
							String imageType = picList.get(i).getImageType();
							if (imageType.equals("2")) {
								picList.remove(i);
							}
						}

						tagIDA = true;
						picList.add(frontIDPicBean);


						break;
					case R.id.iv_card_back:
						idBFile = FileUtils.saveFile(act, "iv_card_back.jpg", photo);
						tag3 = 2;
						iv_card_back.setImageBitmap(photo);
						AuthPicBean backIDPicBean = new AuthPicBean();
						backIDPicBean.setImageBitmap(photo);
						backIDPicBean.setImageType("3");
						for (int i = 0; i < picList.size(); i++) {
							String imageType = picList.get(i).getImageType();
							if (imageType.equals("3")) {
								picList.remove(i);
							}
						}

						tagIDB = true;
						picList.add(backIDPicBean);

						break;
				}
				break;

		}

	}


	/**
	 * Requests an upload token and storage key for one picture, then hands both to upPic. Type "2"
	 * is sent as imageType "3"; other types are sent as they are. A missing body, a non-200 code,
	 * a JSON error or a network failure all end in upLoadDataFailed.
	 */
	private void getUpToken(final AuthPicBean picBean) {

		Map<String, String> params = new HashMap<>();
		if (picBean.getImageType().equals("2")) {
			params.put("imageType", "3");
		} else {
			params.put("imageType", picBean.getImageType());
		}

		RetrofitUtils.connToServer(ctx).getQiNiuLoadToken(params).enqueue(new Callback<JSONObject>() {
			@Override
			public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
				LogUtils.e("response(getQiNiuLoadToken)-------->" + response.body());
				if (response.body() != null) {
					try {
						if (response.body().getInt("code") == 200) {
							JSONObject result = response.body().getJSONObject("result");
							String token = result.getString("token");
							// The returned key is stored on the bean and used as the object key
							// for the upload.
							picBean.setPickey(result.getString("key"));
							upPic(picBean, token);

						} else {
							upLoadDataFailed();

						}
					} catch (JSONException e) {
						e.printStackTrace();
						upLoadDataFailed();
					}
				} else {
					upLoadDataFailed();

				}

			}

			@Override
			public void onFailure(Call<JSONObject> call, Throwable t) {
				upLoadDataFailed();
			}
		});

	}

	/**
	 * Puts the submit button back and shows a failure message so the user can submit again.
	 */
	private void upLoadDataFailed() {
		isAuthSuccess = true;
		rightText.setVisibility(View.VISIBLE);
		tv_auth_state.setVisibility(View.VISIBLE);
		tv_auth_state.setText("上传信息失败，请重新提交");
	}

	/**
	 * Uploads the bitmap bytes through Qiniu's UploadManager, configured with Zone.zone2. On
	 * success, the "key" in the response becomes the bean's image ID, the bean is marked uploaded,
	 * and beginToAuth checks the rest.
	 */
	private void upPic(final AuthPicBean picBean, String token) {
		Configuration config = new Configuration.Builder().zone(Zone.zone2).build();
		UploadManager uploadManager = new UploadManager(config);
		byte[] bytes = Utils.bitmap2Bytes(picBean.getImageBitmap());

		uploadManager.put(bytes, picBean.getPickey(), token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						if (info.isOK()) {
							try {
								String imageid = response.getString("key");
								LogUtils.e("upPic----------------->" + imageid);
								picBean.setImageID(imageid);
								picBean.setUpLoaded(true);
								beginToAuth();

							} catch (JSONException e) {
								e.printStackTrace();
								upLoadDataFailed();
							}

						} else {
							upLoadDataFailed();
						}
					}
				}, null);

	}

	/**
	 * Every finished upload calls this, but authUser runs only when no picList entry is still
	 * unuploaded. For example, with three new pictures, the first two calls find a pending entry
	 * and return, and the third sends the request.
	 */
	private void beginToAuth() {
		boolean iscomplete = true;
		for (AuthPicBean ob : picList
				) {
			if (!ob.isUpLoaded()) {
				iscomplete = false;
				break;
			}
		}
		LogUtils.e("iscomplete-------------->" + iscomplete);
		if (iscomplete) {

			authUser();
		}

	}

	/**
	 * 裁剪图片方法实现
	 *
	 * @param uri
	 */
	public void startPhotoZoom(
			Uri uri) { // 调用系统的裁剪功能
		// Asks for a 3:2 crop scaled to 300x200 and returned inline as "data", with face detection
		// off.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", false);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("scaleUpIfNeeded", false);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);//去黑边
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
				.toString());
		intent.putExtra("noFaceDetection", true);
		LogUtils.e("startPhotoZoom---->" + 0);
		// 103 is also the value of REQUEST_WRITER, and that branch of onActivityResult is where
		// the cropped bitmap is read.
		startActivityForResult(intent, 103);
		LogUtils.e("startPhotoZoom---->" + 1);
	}

	private String userName;
	private String idNum;
	private String headurl1;
	private String idurlA1;
	private String idurlB1;
	private String headurl;
	private String idurlA;
	private String idurlB;
	private String headFile;
	private String idAFile;
	private String idBFile;
	private String name1;
	private String idname1;
	/**
	 * Builds a JSON body with name and idNum, each an empty string when null, plus each entry's
	 * image ID under a field picked by its type. On code 200, a locally taken head bitmap is saved
	 * as "headlogo", RESULT_OK with tag "AuthActivity" is returned and the activity finishes. Any
	 * other code toasts the server's msg and restores the submit state.
	 */
	private void authUser() {

		JSONObject object = new JSONObject();
		try {
			object.put("name", userName == null ? "" : userName);
			object.put("idNum", idNum == null ? "" : idNum);

			// If two entries share a type, JSONObject.put replaces the value, so the later entry's
			// ID is the one sent.
			for (int i = 0; i < picList.size(); i++) {
				AuthPicBean picBean = picList.get(i);
				String imageType = picBean.getImageType();
				if (imageType.equals("1")) {
					headurl = picBean.getImageID();
					object.put("authHeadPicID", picBean.getImageID());
				} else if (imageType.equals("2")) {
					idurlA = picBean.getImageID();
					object.put("idPositivePicID", picBean.getImageID());
				} else if (imageType.equals("3")) {
					idurlB = picBean.getImageID();
					object.put("idNegativePicID", picBean.getImageID());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.CloseWaiting();
		}
		LogUtils.e("object----->" + object);
		RetrofitUtils.connToServer(ctx).authUserInfo(object).enqueue(new Callback<JSONObject>() {
			@Override
			public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {

				if (response.body() != null) {
					try {
						String msg;
						if (response.body().getInt("code") == 200) {
							for (int i = 0; i < picList.size(); i++) {
								AuthPicBean picBean = picList.get(i);
								if (picBean.getImageType().equals("1")) {
									try {
										// Beans loaded from the server carry no bitmap, so only a
										// head picture cropped here is saved.
										if (picBean.getImageBitmap() != null) {
											Utils.saveFile(picBean.getImageBitmap(), "headlogo");
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}

							isAuthSuccess = true;
							Intent intent = new Intent();
							intent.putExtra("tag", "AuthActivity");
							AuthActivity.this.setResult(RESULT_OK, intent);
							finish();
						} else {

							msg = response.body().getString("msg");
							showToast(msg);
							upLoadDataFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();
						upLoadDataFailed();
					}
				} else {
					Utils.CloseWaiting();
					upLoadDataFailed();
				}
			}

			@Override
			public void onFailure(Call<JSONObject> call, Throwable t) {
				Utils.CloseWaiting();
				upLoadDataFailed();
			}
		});
	}

	private boolean isAuthSuccess = true;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		// Resumes the action blocked by the permission check once the first result is granted. An
		// empty grantResults array means the request was cancelled, which shows the toast.
		switch (requestCode) {
			case REQUEST_CAMERA: {

				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					doTakePhoto();
				} else {

					Toast.makeText(ctx, "没有获得权限", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			case REQUEST_WRITER: {

				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(ctx, AlbumActivity.class);
					startActivityForResult(intent, SYSTEM_PIC);
				} else {

					Toast.makeText(ctx, "没有获得权限", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}

	private int num = 0;
	private int editStart = 0;
	private int editEnd = 0;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimmed length of the ID field after each change, read by afterTextChanged below.
		num = s.toString().trim().length();

	}

	@Override
	public void afterTextChanged(Editable s) {
		editStart = et_id_num.getSelectionStart();
		editEnd = et_id_num.getSelectionEnd();
		// Above 18 characters, the text from just before the cursor to the selection end is
		// deleted. Typing a 19th character at the end gives editStart 19, so delete(18, 19)
		// removes it.
		if (num > 18) {
			s.delete(editStart - 1, editEnd);
			int tempSelection = editStart;
			et_id_num.setText(s);
			et_id_num.setSelection(tempSelection);
		}
	}


	/**
	 * Shows a waiting dialog and fetches the profile. On code 200, it adds three beans already
	 * marked uploaded, carrying the server image IDs, to picList. Each non-empty picture URL is
	 * loaded into its slot with Picasso and marks that slot filled, and the text fields are filled
	 * in.
	 */
	private void getUserInfo() {
		Utils.ShowWaiting(this);
		//获取个人基本信息
		RetrofitUtils.connToServer(this).getUserInfo().enqueue(new Callback<JSONObject>() {
			@Override
			public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
				Utils.CloseWaiting();
				if (response.body() != null) {
					LogUtils.e("response(getUserInfogetUserInfo)----->" + response.body());
					try {
						if (response.body().getInt("code") == 200) {
							Gson gson = new Gson();
							UserBean userBean = gson.fromJson(response.body().getString("result"), UserBean.class);
							name1 = userBean.getName();
							idname1 = userBean.getIDNum();
							AuthPicBean headPicBean = new AuthPicBean();
							headPicBean.setImageID(userBean.getHeadPicID());
							headPicBean.setImageType("1");
							headPicBean.setUpLoaded(true);
							picList.add(headPicBean);
							AuthPicBean frontIDPicBean = new AuthPicBean();
							frontIDPicBean.setImageID(userBean.getIDPositivePicID());
							frontIDPicBean.setImageType("2");
							frontIDPicBean.setUpLoaded(true);
							picList.add(frontIDPicBean);

							AuthPicBean backIDPicBean = new AuthPicBean();
							backIDPicBean.setImageID(userBean.getIDNegativePicID());
							backIDPicBean.setImageType("3");
							backIDPicBean.setUpLoaded(true);
							picList.add(backIDPicBean);
							// Picasso shows the add icon while loading and on error, but the slot
							// counts as filled as soon as a URL exists.
							if (!TextUtils.isEmpty(userBean.getHeadPic())) {
								headurl1 = userBean.getHeadPic();
								Picasso.with(AuthActivity.this).load(userBean.getHeadPic()).placeholder(R.mipmap.add).error(R.mipmap.add).into(iv_head_pic);
								tagHead = true;
							}
							if (!TextUtils.isEmpty(userBean.getIDPositivePicUrl())) {
								idurlA1 = userBean.getIDPositivePicUrl();
								Picasso.with(AuthActivity.this).load(userBean.getIDPositivePicUrl()).placeholder(R.mipmap.add).error(R.mipmap.add).into(iv_card_front);
								tagIDA = true;
							}

							if (!TextUtils.isEmpty(userBean.getIDNegativePicUrl())) {
								idurlB1 = userBean.getIDNegativePicUrl();
								Picasso.with(AuthActivity.this).load(userBean.getIDNegativePicUrl()).placeholder(R.mipmap.add).error(R.mipmap.add).into(iv_card_back);
								tagIDB = true;
							}
							// The server's auth message is shown only when an ID number is already
							// on record.
							if (!TextUtils.isEmpty(userBean.getIDNum())) {
								tv_auth_state.setText(userBean.getAuthMsg());
								tv_auth_state.setVisibility(View.VISIBLE);
							}
							// The fields are filled before the watchers below are added, so
							// loading them does not change the button state.
							et_id_num.setText(userBean.getIDNum());
							et_user_name.setText(userBean.getName());
							// Enables confirm only when the ID differs from the loaded one and
							// passes StringUtils.isIDNum; otherwise it turns grey and disabled.
							et_id_num.addTextChangedListener(new TextWatcher() {
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {

								}

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									String trim = s.toString().trim();
									if (!idname1.equals(trim) && StringUtils.isIDNum(trim)) {
										rightText.setEnabled(true);
										tv_auth_state.setVisibility(View.GONE);
										rightText.setTextColor(getResources().getColor(R.color.black));
									} else {
										rightText.setEnabled(false);
										tv_auth_state.setVisibility(View.GONE);
										rightText.setTextColor(getResources().getColor(R.color.gray));
									}
								}

								@Override
								public void afterTextChanged(Editable s) {

								}
							});
							// Same rule for the name, with a non-empty check instead of a format
							// check. Unlike the ID watcher, it leaves the status text as it is
							// when disabling.
							et_user_name.addTextChangedListener(new TextWatcher() {
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {

								}

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									String trim = s.toString().trim();
									if (!name1.equals(trim) && !TextUtils.isEmpty(trim)) {
										rightText.setEnabled(true);
										tv_auth_state.setVisibility(View.GONE);
										rightText.setTextColor(getResources().getColor(R.color.black));
									} else {
										rightText.setEnabled(false);
										rightText.setTextColor(getResources().getColor(R.color.gray));
									}
								}

								@Override
								public void afterTextChanged(Editable s) {

								}
							});

						}

					} catch (Exception e) {
						e.printStackTrace();
						Utils.CloseWaiting();
					}


				}
			}

			@Override
			public void onFailure(Call<JSONObject> call, Throwable t) {
				// On a network failure the dialog is closed and a toast is shown; the slots and
				// fields stay empty.
				Utils.CloseWaiting();

				showToast(getString(R.string.networking_fail));
			}
		});

	}


}
