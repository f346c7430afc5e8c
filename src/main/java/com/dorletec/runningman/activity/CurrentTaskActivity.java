/*
 * Screen that lists the runner's unfinished tasks. initUi builds the list view over taskList, and
 * getCurrentTask fetches the tasks, parses the result array with Gson and refills that list. The
 * response handler relies on the adapter already existing, so initUi must have run before a reply
 * arrives. Tapping a row opens one of three task screens, chosen by the same type and
 * isTimelyOrder test the row label uses.
 */
package com.dorletec.runningman.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.runningman.R;
import com.dorletec.runningman.adapter.CommonAdapter;
import com.dorletec.runningman.adapter.ViewHolder;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.CurrentTaskDetailBean;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 当前任务列表
 */
public class CurrentTaskActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_current_task;
    private TextView tv_no_task;

    // The adapter keeps this list by reference, so it is refilled in place.
    private final List<CurrentTaskDetailBean> taskList = new ArrayList<>();
    private CommonAdapter<CurrentTaskDetailBean> adapter;

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_current_task, null);
    }

    @Override
    protected void initUi() {
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("当前任务");
        title_txt.setVisibility(View.VISIBLE);
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);

        tv_no_task = (TextView) findViewById(R.id.tv_no_task);
        lv_current_task = (ListView) findViewById(R.id.lv_current_task);
        adapter = new CommonAdapter<CurrentTaskDetailBean>(this, taskList, R.layout.item_current_task) {
            @Override
            public void convert(ViewHolder helper, CurrentTaskDetailBean item, int position) {
                // 4 为寄快递，2 为取送件（即时单/预约单）
                if (item.type == 4) {
                    helper.setText(R.id.tv_task_type, "寄快递");
                } else if (item.isTimelyOrder) {
                    helper.setText(R.id.tv_task_type, "即时单");
                } else {
                    helper.setText(R.id.tv_task_type, "预约单");
                }
                TextView tv_task_time = helper.getView(R.id.tv_task_time);
                // The time is cleared in the other branch because rows are recycled; otherwise a
                // reused row would keep an earlier task's appointment text.
                if (!item.isTimelyOrder && !TextUtils.isEmpty(item.appointmentTime)) {
                    tv_task_time.setText("预约 " + Utils.getLocalHourTime(item.appointmentTime));
                } else {
                    tv_task_time.setText("");
                }
                helper.setText(R.id.tv_goods_type, item.goodsType);
                helper.setText(R.id.tv_take_addr, "取：" + item.takeAddr);
                TextView tv_send_addr = helper.getView(R.id.tv_send_addr);
                tv_send_addr.setText("送：" + item.sendAddr);
                // Visibility is set in both directions for the same recycling reason, so a row
                // without a send address hides that line.
                tv_send_addr.setVisibility(TextUtils.isEmpty(item.sendAddr) ? View.GONE : View.VISIBLE);
            }
        };
        lv_current_task.setAdapter(adapter);
        lv_current_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the task screen of the order's kind with the extras a won grab passes.
                CurrentTaskDetailBean item = taskList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("orderID", item.orderID);
                // Status 2 is passed to every target screen, whichever kind of order it is.
                bundle.putInt("status", 2);
                // Same branching as the row label in convert, so the label and the screen that
                // opens always match.
                if (item.type == 4) {
                    jumpToClazz(SendExpressActivity.class, bundle);
                } else if (item.isTimelyOrder) {
                    jumpToClazz(TakeSendDetailActivity.class, bundle);
                } else {
                    jumpToClazz(PreSendTaskActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void initData() {
        getCurrentTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * 获取当前的任务
     */
    private void getCurrentTask() {
        // Every path through the callback calls CloseWaiting, including the null-body and failure
        // cases.
        Utils.ShowWaiting(this);
        RetrofitUtils.connToServer(this).getCurrentTask().enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                // body() is null for non-2xx replies, which get the load-failure toast.
                if (response.body() == null) {
                    showToast(getString(R.string.load_fail));
                    return;
                }
                try {
                    if (response.body().getInt("code") == 200) {
                        // org.json getString turns the result array into its JSON text, which Gson
                        // then parses.
                        String result = response.body().getString("result");
                        LogUtils.e("getCurrentTask---->" + result);
                        List<CurrentTaskDetailBean> list = new Gson().fromJson(result, new TypeToken<List<CurrentTaskDetailBean>>() {}.getType());
                        // The list is cleared only after parsing succeeds, so a parse error leaves
                        // the rows already shown.
                        taskList.clear();
                        taskList.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Shows the empty message when the server returns an empty array, and
                        // hides it once tasks appear.
                        tv_no_task.setVisibility(taskList.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        // Any code other than 200 shows the server's own msg text.
                        showToast(response.body().getString("msg"));
                    }
                } catch (Exception e) {
                    // Errors such as a missing key are only printed; the waiting indicator is
                    // already closed by then.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
                showToast(getString(R.string.networking_fail));
            }
        });
    }
}
