/*
 * Builds the user center. Two QR codes are drawn once in initUi, and a profile is then fetched in
 * initData through getUserInfo, which fills the name, work number, service score, wallet, order
 * count and avatar. The fetch also writes RunApp.authState and RunApp.todayWithdrawCount, and it
 * keeps residue and headPicUrl so that onClick can pass them to AccountActivity and
 * UserInfoActivity. The avatar comes from a file named "headlogo" under Constants.ALBUM_PATH when
 * that file decodes. Otherwise it is loaded from the server URL through Glide and handed to
 * Utils.saveFile under the same name.
 */
package com.dorletec.runningman.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.Constants;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.UserBean;
import com.dorletec.runningman.utils.DisplayUtil;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.view.XCRoundImageView;
import com.dorletec.zxing.encoding.EncodingUtils;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 *用户个人中心页面
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {


    private ImageView iv_header_back;
    private ImageView iv_setting;
    private TextView tv_my_acount;
    private TextView tv_my_order;
    private TextView tv_my_referees;
    // 我的钱包
    private LinearLayout ll_my_acount;
    // 我的订单
    private LinearLayout ll_my_order;
    // 我的推荐人
    private LinearLayout ll_my_referees;
    // 我的二维码
    private ImageView iv_qrCode_runner;
    private ImageView iv_qrCode_user;
    //用户信息
    private LinearLayout ll_user_info;
    // 去认证
    private TextView tv_go_auth;
    // 用户头像
    private XCRoundImageView headPic;
    // 用户名称
    private TextView tv_username;
    // 工号
    private TextView tv_work_num;
    // 用户等级
    private TextView tv_service_level;
    /**
     * Balance text filled by getUserInfo; it stays "" until a successful reply, and that empty
     * value is what the wallet screen receives before then.
     */
    String residue = "";
    private Activity ctx;
    // 服务器返回的用户头像
    private String headPicUrl = "";

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_user_center, null);
    }

    @Override
    protected void initUi() {
        ctx = UserCenterActivity.this;
        iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        //用户信息
        ll_user_info = (LinearLayout) findViewById(R.id.ll_userinfo);
        // 去认证
        tv_go_auth = (TextView) findViewById(R.id.tv_go_auth);
        tv_my_acount = (TextView) findViewById(R.id.tv_my_acount);
        tv_my_order = (TextView) findViewById(R.id.tv_my_order);
        tv_my_referees = (TextView) findViewById(R.id.tv_my_referees);

        ll_my_acount = (LinearLayout) findViewById(R.id.ll_my_acount);
        ll_my_order = (LinearLayout) findViewById(R.id.ll_my_order);
        ll_my_referees = (LinearLayout) findViewById(R.id.ll_my_referees);
        // 用户头像
        headPic = (XCRoundImageView) findViewById(R.id.iv_head_logo);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_work_num = (TextView) findViewById(R.id.tv_work_num);
        tv_service_level = (TextView) findViewById(R.id.tv_service_level);
        // 二维码
        iv_qrCode_runner = (ImageView) findViewById(R.id.iv_qrCode_runner);
        iv_qrCode_user = (ImageView) findViewById(R.id.iv_qrCode_user);

        // Both codes share the logo bitmap and a 100dp square converted to pixels by
        // DisplayUtil.dip2px. Any exception skips the rest of the block and leaves the affected
        // views unchanged.
        try {
            //生成跑腿二位码
            Bitmap logoBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_logo);
            Bitmap qrCode_runner = EncodingUtils.createQRCode(RunApp.runnerClient, DisplayUtil.dip2px(ctx, 100.0F), DisplayUtil.dip2px(ctx, 100.0F), logoBitmap);
            if (qrCode_runner != null)
                iv_qrCode_runner.setImageBitmap(qrCode_runner);
            // 生成用户二位码
            Bitmap qrCode_user = EncodingUtils.createQRCode(RunApp.userClient, DisplayUtil.dip2px(ctx, 100.0F), DisplayUtil.dip2px(ctx, 100.0F), logoBitmap);
            if (qrCode_user != null)
                iv_qrCode_user.setImageBitmap(qrCode_user);

        } catch (Exception e) {
            e.printStackTrace();
        }

        //监听几个按钮点击设置
        iv_header_back.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        ll_user_info.setOnClickListener(this);
        ll_my_acount.setOnClickListener(this);
        ll_my_order.setOnClickListener(this);
        ll_my_referees.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getUserInfo();
    }

    // 获取用户信息
    private void getUserInfo() {
        // 调用userCenter 封装接口调用类，将返回的数据保存在userBean中
        Utils.ShowWaiting(this);
        RunApi runApi = RetrofitUtils.connToServer(this); //使用connToServer 接口进行解析
        Call<JSONObject> call = runApi.getUserInfo();
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                // A null body only closes the waiting dialog, and the views keep their layout
                // defaults.
                if (response.body() != null) {
                    LogUtils.e("response----->" + response.body());
                    try {
                        // Codes other than 200 are ignored without any message.
                        if (response.body().getInt("code") == 200) { //true：认证用户信息获取成功 false：未获取
                            JSONObject result = response.body().getJSONObject("result");//得到返回参数值
                            // Stored before the other fields are parsed, so a missing key further
                            // down still leaves the new auth state in RunApp while the views stay
                            // unchanged.
                            RunApp.authState = result.getInt("authStatus");
                            RunApp.todayWithdrawCount = result.getInt("todayWithdrawCount");
                            UserBean userBean = new UserBean();
                            userBean.setAuthStatus(RunApp.authState);
                            // "residue" is read twice: once as a string for the wallet text and
                            // once as a double for the value passed on. A balance of 12 therefore
                            // shows "12" here but becomes "12.0" in residue.
                            userBean.setAccount(result.getString("residue")); //钱包金额
                            userBean.setHeadPic(result.getString("headPic"));
                            userBean.setName(result.getString("name"));
                            userBean.setOrderCount(result.getInt("orderCount"));
                            userBean.setRannerNum(result.getString("rannerNum"));
                            userBean.setRannerScore(result.getInt("rannerScore"));
                            userBean.setPhone(result.getString("phone"));
                            residue = result.getDouble("residue") + ""; //获取可用余额
                            headPicUrl = result.getString("headPic");
                            // 认证状态 1：未认证，2：认证中，4：认证成功，8：认证失败
                            if (RunApp.authState == 1) {   // 未认证

                                tv_username.setText(Utils.getStarPhone(userBean.getPhone())); //显示手机号信息
                                tv_work_num.setText("用户工号：未认证");
                                tv_go_auth.setVisibility(View.GONE); //隐藏前往认证按钮及图片

                            } else if (RunApp.authState == 2) {   // 认证中
                                tv_username.setText(Utils.getStarPhone(userBean.getPhone())); //显示手机号信息
                                tv_work_num.setText("用户工号：认证中");
                                tv_go_auth.setVisibility(View.GONE); //隐藏前往认证按钮及图片
                            } else if (RunApp.authState == 4) {   // 认证成功
                                tv_username.setText(userBean.getName()); //显示姓名信息
                                tv_work_num.setText("用户工号：" + userBean.getRannerNum()); //显示工号信息
                                tv_go_auth.setVisibility(View.GONE); //隐藏前往认证按钮及图片
                            } else if (RunApp.authState == 8) {   // 认证失败
                                tv_username.setText(Utils.getStarPhone(userBean.getPhone())); //显示手机号信息
                                tv_work_num.setText("用户工号：认证失败");
                                tv_go_auth.setVisibility(View.GONE); //隐藏前往认证按钮及图片
                            }
                            // Runs for every authState, including values that none of the branches
                            // above handle.
                            tv_service_level.setText("服务指数：" + userBean.getRannerScore()); //显示服务指数信息
                            tv_my_acount.setText(userBean.getAccount());
                            tv_my_order.setText(userBean.getOrderCount() + "");
                            // decodeFile returns null when the file is missing or cannot be
                            // decoded, which sends control to the Glide download.
                            Bitmap bitmap = BitmapFactory.decodeFile(Constants.ALBUM_PATH + "headlogo");
                            if (bitmap != null) {//如果之前下载了头像就直接设置
                                headPic.setImageBitmap(bitmap);
                            } else {//没有就请求刷新
                                // Glide delivers onResourceReady on the main thread, so the view
                                // is set directly. The bitmap is then saved, so later visits read
                                // it from the file instead of the network.
                                Glide.with(ctx).load(userBean.getHeadPic()).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (resource != null) {
                                            headPic.setImageBitmap(resource);
                                            try {
                                                Utils.saveFile(resource, "headlogo");
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            headPic.setImageResource(R.mipmap.icon_head_pic);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Catches missing keys or wrong types in the reply; the waiting dialog was
                        // already closed before parsing began.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A network failure only closes the waiting dialog; nothing is shown, and residue
                // and headPicUrl keep their empty defaults.
                Utils.CloseWaiting();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:   //返回
                finish();
                break;
            case R.id.iv_setting:   //设置
                //跳转到设置界面
                jumpToClazz(AcountSettingActivity.class);
                break;
            case R.id.ll_userinfo:  //用户信息
                //跳转到信息界面 携带当前用户头像信息
                Bundle userInfoBuldle = new Bundle();
                // Holds "" when the profile request has not succeeded yet.
                userInfoBuldle.putString("head_pic", headPicUrl);
                jumpToClazz(UserInfoActivity.class, userInfoBuldle);
                break;
            case R.id.tv_go_auth:   // 前往认证
                jumpToClazz(AuthActivity.class);
                break;
            case R.id.ll_my_acount: // 我的钱包
                Bundle bundle = new Bundle();
                bundle.putString("residue", residue); //可用金额带到钱包界面
                jumpToClazz(AccountActivity.class, bundle);
                break;
            case R.id.ll_my_order:  // 我的订单
                jumpToClazz(MyOrderActivity.class);
                break;
            case R.id.ll_my_referees:   // 我的推荐人
                jumpToClazz(MyRefereesActivity.class);
                break;
            default:
                break;
        }
    }
}
