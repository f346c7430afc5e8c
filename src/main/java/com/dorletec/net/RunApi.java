package com.dorletec.net;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 跑腿员服务端接口。每个调用的回复都是 JSON 对象：{code,msg,result}，登录除外（令牌在顶层）。
 */
public interface RunApi {

    // 登录（登录服务器）：grant_type 为 password 或 smslogin
    @POST("oauth/token")
    Call<JSONObject> login(@Body JSONObject object);

    // 上报当前位置 {lng,lat}
    @POST("api/location")
    Call<JSONObject> reportLocation(@Body JSONObject object);

    // 最新版本，result 为 {AndroidRannerVersion,AndroidRannerDownload,runnerClient,userClient}
    @GET("api/version")
    Call<JSONObject> getVersionInfo();

    // 手机号是否已注册，result 为 {"isExist":bool}
    @GET("api/users/{phone}/exists")
    Call<JSONObject> isRegisted(@Path("phone") String phone);

    // 获取验证码 codeType：3 注册，4 找回密码，2 默认
    @GET("api/vericode")
    Call<JSONObject> getVericode(@Query("phone") String phone, @Query("codeType") int codeType);

    // 校验验证码 {veriCode}，result 为 registToken
    @POST("api/vericode/{phone}/verify")
    Call<JSONObject> verifiVericode(@Path("phone") String phone, @Body JSONObject object);

    // 注册 {userName,registToken,password}
    @POST("api/register")
    Call<JSONObject> regist(@Body JSONObject object);

    // 修改用户信息 {password}
    @POST("api/user/modify")
    Call<JSONObject> modifyUserInfo(@Body JSONObject object);

    // 用户信息及今日统计
    @GET("api/user")
    Call<JSONObject> getUserInfo();

    // 七牛上传凭证 {imageType}，result 为 {token,key}
    @GET("api/upload-token")
    Call<JSONObject> getQiNiuLoadToken(@QueryMap Map<String, String> params);

    // 提交实名认证
    @POST("api/user/auth")
    Call<JSONObject> authUserInfo(@Body JSONObject object);

    // 开工/收工 {isHasBox,isWorking}
    @POST("api/work-state")
    Call<JSONObject> changeWorkState(@Body JSONObject object);

    // 当前未完成的任务，result 为数组
    @GET("api/tasks/current")
    Call<JSONObject> getCurrentTask();

    // 抢单详情 {eventID,lng,lat}
    @GET("api/grab-info")
    Call<JSONObject> getGrabOrderInfo(@QueryMap Map<String, String> params);

    // 抢单 {eventID,lng,lat}
    @POST("api/grab")
    Call<JSONObject> grabOrder(@Body JSONObject object);

    // 我的订单 {page,pageSize,queryType}
    @GET("api/orders")
    Call<JSONObject> getMyOrderListData(@QueryMap Map<String, Integer> params);

    // 订单详情
    @GET("api/orders/{orderId}")
    Call<JSONObject> getCurrentDetail(@Path("orderId") String orderId);

    // 交易流水 {page,pageSize}
    @GET("api/transflows")
    Call<JSONObject> getTransflow(@QueryMap Map<String, Integer> params);

    // 流水详情
    @GET("api/transflows/{id}")
    Call<JSONObject> getTransflowDetail(@Path("id") String id);

    // 提现 {amount,aliAccount,password}
    @POST("api/withdraw")
    Call<JSONObject> getTransFlow(@Body JSONObject object);

    // 退出登录
    @POST("api/logout")
    Call<JSONObject> logout();
}
