/*
 * One screen serves two flows, chosen by the "tag" extra: registration ("register_tag") and
 * password recovery ("forget_tag"). The phone field is checked with StringUtils.isMobileNo and
 * capped at 11 characters. A valid number is sent to RunApi.isRegisted, and the isExist answer
 * decides the next step. Registration continues to ObtainAuthActivity only for an unknown number,
 * and recovery only for a known one; the other case shows a toast. ObtainAuthActivity is started
 * for a result, and a "phone" extra it returns is written back into the field.
 */
package com.dorletec.runningman.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.R;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.StringUtils;
import com.dorletec.runningman.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private TextView title;
    private ImageView back_btn;
    private EditText phone;
    RelativeLayout btn;
    /**
     * The intent must carry extras with a "tag" string, since initUi reads it at once. Any tag
     * other than the two values keeps the layout's default title and icon, and a click then sends
     * no request.
     */
    Bundle bundle;
    private String tag;
    private String phoneStr;
    private boolean flagRes = true;
    private boolean flagFort=true;
    /**
     * Trimmed length set in onTextChanged and read in afterTextChanged for the 11-character cap.
     */
    private int num=0;
    /**
     * Request code passed to jumpToClazz. onActivityResult checks neither the request code nor the
     * result code, only whether data is non-null.
     */
    private int RESULT_NUM=1;
    private int editStart=0;
    private int editEnd=0;
    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_register, null);
    }

    @Override
    protected void initUi() {
        bundle = getIntent().getExtras();
        tag = bundle.getString("tag");

        back_btn= (ImageView) findViewById(R.id.back_btn);
        View view = findViewById(R.id.view_line);
        view.setVisibility(View.VISIBLE);

        title = (TextView) findViewById(R.id.title_txt);
        title.setVisibility(View.VISIBLE);
        if (tag.equals("forget_tag")){
            title.setText(getString(R.string.find_prass));
            back_btn.setImageResource(R.mipmap.close_black);
        }else if (tag.equals("register_tag")){
            title.setText(getString(R.string.jub_runman));
            back_btn.setImageResource(R.mipmap.back);
        }
        back_btn.setOnClickListener(this);
        back_btn.setVisibility(View.VISIBLE);

        phone= (EditText) findViewById(R.id.phone);
        phone.addTextChangedListener(this);
        btn = (RelativeLayout) findViewById(R.id.btn);
        // Stays disabled until onTextChanged or onResume sees a valid mobile number.
        btn.setEnabled(false);
        btn.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:
                // The keyboard is hidden before validation, so any toast is shown with the
                // keyboard already closed.
                hideKeyboard();
                phoneStr = phone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneStr)) {
                    showToast(getString(R.string.hint_phone));
                } else if (!StringUtils.isMobileNo(phoneStr)) {
                    showToast(getString(R.string.hint_match_phone));
                }else {
                    // flagRes and flagFort block a second request while one is pending. Each is
                    // cleared before the call and set back to true by its answer or failure, and in
                    // onResume.
                    if (tag.equals("register_tag")){
                        if (flagRes) {
                            flagRes = false;
                            getRegisterData();
                        }
                    }else if (tag.equals("forget_tag")){
                        if (flagFort) {
                            flagFort = false;
                            getRegisterData();
                        }
                    }
                }
                break;
            case R.id.back_btn:
                finish();
                break;

        }
    }

    /**
     * Both flows call the same isRegisted endpoint with phoneStr; they differ only in how isExist
     * is handled below. phoneStr must already hold the checked number.
     */
    private void getRegisterData() {
        Utils.ShowWaiting(this);
        RunApi runApi = RetrofitUtils.connToServer(this);
        Call<JSONObject> call = runApi.isRegisted(phoneStr);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                // An answer releases the guard, so a corrected number can be sent again.
                flagRes = true;
                flagFort = true;
                if (response.body()==null){
                    showToast("网络加载失败");
                }else if (!TextUtils.isEmpty(response.body().toString())){
                    try {
                        int code = response.body().getInt("code");
                        // "result" holds JSON text, parsed again on its own. org.json's getString
                        // also returns the JSON text of a nested object, so either form parses.
                        String result = response.body().getString("result");
                        LogUtils.e("result------>"+result);
                        if (code==200){
                            // Outcomes: register with isExist true gives a toast, register with
                            // false opens ObtainAuthActivity, forget with true opens
                            // ObtainAuthActivity, and forget with false gives a toast.
                            boolean isExist = new JSONObject(result).getBoolean("isExist");
                            if (isExist){
                                if (tag.equals("register_tag")) {
                                    showToast("用户已存在");
                                }else {
                                    Bundle bundle=new Bundle();
                                    bundle.putString("phoneStr",phoneStr);
                                    bundle.putString("tag",tag);
                                    jumpToClazz(ObtainAuthActivity.class,RESULT_NUM,bundle);
                                }
                            }else {
                                if (tag.equals("register_tag")) {
                                    Bundle bundle=new Bundle();
                                    bundle.putString("phoneStr",phoneStr);
                                    bundle.putString("tag",tag);
                                    jumpToClazz(ObtainAuthActivity.class,RESULT_NUM,bundle);
                                } else if (tag.equals("forget_tag")){
                                    showToast("该账户不存在");
                                }
                            }
                        }else {
                            showToast(response.body().getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    showToast("暂无数据");
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
                flagRes = true;
                flagFort = true;
                // A failure also releases both guards, so a retry is possible without leaving the
                // screen.
                showToast("网络加载异常");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        flagRes=true;
        flagFort=true;
        if (StringUtils.isMobileNo(phone.getText().toString().trim())) {
            btn.setEnabled(true);
            btn.setBackgroundColor(getResources().getColor(R.color.red_btn));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        num=s.toString().trim().length();
        // The button turns red and enabled only for a number StringUtils.isMobileNo accepts, and
        // grey and disabled otherwise, on every edit.
        if (StringUtils.isMobileNo(s.toString().trim())) {
            btn.setEnabled(true);
            btn.setBackgroundColor(getResources().getColor(R.color.red_btn));
        } else {
            btn.setEnabled(false);
            btn.setBackgroundColor(getResources().getColor(R.color.register_btn_bg));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        editStart=phone.getSelectionStart();
        editEnd=phone.getSelectionEnd();
        // Past 11 trimmed characters, the character before the cursor (plus any selection) is
        // removed and the text is set back. This call runs the watcher again on the shorter text.
        if (num>11) {
            s.delete(editStart - 1, editEnd);
            int tempSelection=editStart;
            phone.setText(s);
            phone.setSelection(tempSelection);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null data replaces both phoneStr and the field. A missing "phone" extra yields
        // null, which TextView shows as empty text.
        if (data!=null){
            phoneStr = data.getStringExtra("phone");
            phone.setText(phoneStr);
        }

    }
}
