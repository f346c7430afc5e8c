/*
 * Receives push events from the Getui SDK and turns pass-through payloads into in-app broadcasts
 * and handler messages. Each payload is acknowledged and logged. It is shown as a notification
 * when the app is in the background, then parsed as JSON. If a stored user id exists, the
 * eventType picks one package-scoped broadcast; otherwise the login screen opens. A non-null
 * payload is then handed to RunApp.sendMessage with what 0 even if parsing failed, and a new
 * client id goes there with what 1. Command results are only logged, with set-tag codes mapped to
 * readable text.
 */
package com.dorletec.runningman.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.UIUtils;
import com.dorletec.runningman.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息
 * onReceiveMessageData 处理透传消息
 * onReceiveClientId 接收 cid
 * onReceiveOnlineState cid 离线上线通知
 * onReceiveCommandResult 各种事件处理回执
 */
public class DemoIntentService extends GTIntentService {

    private static final String TAG = "GetuiSdkDemo";
    /**
     * Counts test messages for the suffix added in onReceiveMessageData. It is static, so it is
     * shared by every instance of this service within one process.
     */
    private static int cnt;

    public DemoIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.e("onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        LogUtils.e("call sendFeedbackMessage = " + (result ? "success" : "failed"));

        LogUtils.e("onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        if (payload == null) {
            LogUtils.e("receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset.
            String data = new String(payload);

            LogUtils.e("receiver payload = " + data);

            //是否是在后台
            boolean applicationBroughtToBackground = RunApp.isApplicationBroughtToBackground(this);
            if (applicationBroughtToBackground) {
                RunApp.getNotification(data);
            }

            try {
                JSONObject object = new JSONObject(data);
                // The stored id decides the branch: when present, events are dispatched; when null
                // or empty, the user is sent to the login screen.
                String xzk = UIUtils.read(context, "runman_context", "runman_id");
                if (!TextUtils.isEmpty(xzk)) {
                    RunApp.xzkId = xzk;
                    // A missing key or a wrong type here throws JSONException, which skips all
                    // dispatch but still reaches sendMessage below.
                    int eventType = object.getInt("eventType");
                    Intent intent = null;
                    if (eventType == 1001) {

                        // 接单邀请
                        String eventID = object.getString("eventID");
                        long createTime = object.getLong("createTime");

                        // The new-order broadcast goes out only when Utils.isFailTime accepts
                        // createTime; otherwise the invitation is dropped without any notice.
                        if (Utils.isFailTime(createTime)) {
                            intent = new Intent();
                            intent.setAction("has_new_order");
                            // setPackage limits delivery of this and the other broadcasts to this
                            // app's own receivers.
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("eventID", eventID);
                            intent.putExtra("createTime", createTime);
                            sendBroadcast(intent);
                        }

                    } else if (eventType == 1002 || eventType == 1007) {
                        // 支付相关消息
                        String resourceID = object.getString("resourceID");

                        intent = new Intent();
                        intent.setAction("has_pay");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("orderId", resourceID);
                        // Both payment codes share one action, so receivers tell them apart by the
                        // eventType extra.
                        intent.putExtra("eventType", eventType);
                        sendBroadcast(intent);
                    } else if (eventType == 1008 || eventType == 1009) {
                        // 用户认证状态相关消息
                        String resourceID = object.getString("resourceID");

                        intent = new Intent();
                        intent.setAction("auth_status");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("resourceID", resourceID);
                        intent.putExtra("eventType", eventType);
                        sendBroadcast(intent);
                    } else if (eventType == 1003) {
                        // 取消订单
                        String resourceID = object.getString("resourceID");

                        intent = new Intent();
                        intent.setAction("cancel_takeSend");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("orderId", resourceID);
                        // A cancellation is reported as a status extra of 4 under its own action.
                        intent.putExtra("status", 4);
                        sendBroadcast(intent);
                    }
                } else {
                    RunApp.xzkId = "";
                    Intent intent = new Intent(context, LoginActivity.class);
                    // A service has no activity task, so NEW_TASK is needed to start an activity
                    // from here; EXCLUDE_FROM_RECENTS keeps this login screen out of the recents
                    // list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only this exact test payload gets a counter suffix; for example, the third such
            // message gets "-2" appended.
            if (data.equals("收到一条透传测试消息")) {
                data = data + "-" + cnt;
                cnt++;
            }

            // Runs even after a JSON failure, so what 0 carries the payload text to RunApp whether
            // or not dispatch happened.
            sendMessage(data, 0);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.e("clientId000-------->" + clientid);

        // what 1 marks a client id, which keeps it apart from payloads sent with what 0.
        sendMessage(clientid, 1);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.e("onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.e("onReceiveCommandResult -> " + cmdMessage);

        int action = cmdMessage.getAction();

        // The action code decides which message subclass the cast expects; other actions are only
        // logged above.
        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = "设置标签失败, 未知异常";
        // Integer.valueOf throws NumberFormatException on a non-numeric code. Numeric codes not
        // listed keep the default unknown-error text.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;

            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;

            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;

            case 20003:
                text = "设置标签失败, 标签重复";
                break;

            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;

            case 20005:
                text = "设置标签失败, 未知异常";
                break;

            case 20006:
                text = "设置标签失败, tag 为空";
                break;

            case 20008:
                text = "还未登陆成功";
                break;

            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;

            case 20010:
                text = "已存 tag 超过限制";
                break;

            default:
                break;
        }

        LogUtils.e("settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        LogUtils.e("onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    /**
     * Wraps the text in a pooled Message whose what value tells the receiver behind
     * RunApp.sendMessage which kind of text it carries.
     */
    private void sendMessage(String data, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
        RunApp.sendMessage(msg);
    }
}
