package com.dorletec.runningman.activity;

/**
 * 当前任务-预约取送件界面：与即时单同一界面，预约时间由订单详情的isTimelyOrder决定显示
 */
public class PreSendTaskActivity extends TakeSendDetailActivity {
}
