/*
 * Shows the account balance and a paged list of transaction records fetched from the server, with
 * pull-to-refresh and load-more. The balance starts from the "residue" extra. Each successful
 * fetch replaces it and writes it back into the same extras bundle, so the withdrawal screen
 * opened from here gets the latest value. getData drives every fetch: it sets page, sends page and
 * pageSize, and hands the parsed rows to setListData. setListData fills transflowTotalBeen, the
 * list that both the adapter and item clicks read. Returning from the withdrawal screen reloads
 * page one.
 */
package com.dorletec.runningman.activity;

import android.content.Intent;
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
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.adapter.CommonAdapter;
import com.dorletec.runningman.adapter.ViewHolder;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.TransflowBean;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.widget.swipetoloadlayout.OnLoadMoreListener;
import com.dorletec.runningman.widget.swipetoloadlayout.OnRefreshListener;
import com.dorletec.runningman.widget.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 账户余额
 * 
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener,OnRefreshListener,OnLoadMoreListener,AdapterView.OnItemClickListener{
	
	private TextView text_balance;
	/**
	 * Created once by setAdapter over transflowTotalBeen; later loads only notify it, because that
	 * list is changed in place.
	 */
	CommonAdapter<TransflowBean> adapter;
	private String residueStr;
	
	/**
	 * Holds only the rows of the latest response, while transflowTotalBeen accumulates every
	 * loaded page and backs the list view.
	 */
	private List<TransflowBean> transflowBeen = new ArrayList<>();
	private List<TransflowBean> transflowTotalBeen = new ArrayList<>();
	
	private ListView listview;
	/**
	 * Page numbers start at 1. A refresh resets to 1, and a load-more increments before the
	 * request, e.g. 1 → 2 → 3, then a refresh sends 1 again. A failed load-more steps back.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * The launching intent's extras, kept so the refreshed balance can be put back in and passed
	 * on to the withdrawal screen.
	 */
	private Bundle bundle;
    private SwipeToLoadLayout swipeToLoadLayout;
	/**
	 * Request code for opening the withdrawal screen; any result coming back triggers a reload in
	 * onActivityResult.
	 */
	private int REAULT_CODE = 1;
	/**
	 * Decides whether getData shows the blocking waiting dialog: set true in onResume, and set
	 * false by the swipe gestures because the layout shows its own indicator.
	 */
	private boolean tag = true;

	@Override
	protected View fillView() {
		return layoutInflater.inflate(R.layout.activity_my_account, null);
	}

	@Override
	protected void initUi() {
		bundle = getIntent().getExtras();
		residueStr = bundle.getString("residue");
		// 后退
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText("账户余额");
		
		text_balance = (TextView) findViewById(R.id.text_balance);
		this.swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
		
		findViewById(R.id.commint_cash).setOnClickListener(this);
		//开启上拉加载、下拉刷新
        swipeToLoadLayout.setRefreshEnabled(true);
        swipeToLoadLayout.setLoadMoreEnabled(true);
        
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		
		listview = (ListView) findViewById(R.id.swipe_target);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		if(!TextUtils.isEmpty(residueStr)){
			text_balance.setText(residueStr);
		}
		getData(false);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commint_cash://提现
			// The withdrawal screen opens only when today's withdrawal count is zero; otherwise a
			// toast says only one withdrawal per day is allowed.
			if(RunApp.todayWithdrawCount == 0){
				jumpToClazz(WithDepositActivity.class,REAULT_CODE,bundle);
			}else{
				showToast("一天只能提现一次");
			}
			break;
		case R.id.back_btn://返回键
	        finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes transflowTotalBeen directly, because the adapter is built on that same
		// list.
		TransflowBean bean = transflowTotalBeen.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("id", bean.id);
		jumpToClazz(FlowDetailActivity.class,bundle);
	}

	private void setAdapter() {
		if (adapter == null) {
			adapter = new CommonAdapter<TransflowBean>(AccountActivity.this,
					transflowTotalBeen, R.layout.item_transflow) {

				@Override
				public void convert(ViewHolder helper, TransflowBean item, int position) {
					TextView text_title = helper.getView(R.id.text_title);
					helper.setText(R.id.text_time, Utils.getLocalDayTime(item.createTime));
					helper.setText(R.id.text_amount, "" + item.amount);
					helper.setText(R.id.text_residue, "" + item.residue);
					// Type codes 6 to 10 map to fixed titles; any other value sets no title here.
					if (item.type == 6) {// 提现
						text_title.setText("提现");
					} else if (item.type == 7) {// 寄快递
						text_title.setText("寄快递");
					} else if (item.type == 8) {// 预约代取送
						text_title.setText("预约代取送");
					} else if (item.type == 9) {// 实时代取送
						text_title.setText("实时代取送");
					} else if (item.type == 10) {// 提现失败
						text_title.setText("提现失败");
					}
				}

			};
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 处理数据
	 * 
	 * @param listData
	 * @param isMore
	 */
	private void setListData(List<TransflowBean> listData,boolean isMore) {
		// Load-more appends the new page, while a refresh clears first, so an empty first page
		// leaves the list empty.
		if (isMore) {
			transflowTotalBeen.addAll(listData);
		} else {
			transflowTotalBeen.clear();
			transflowTotalBeen.addAll(listData);
		}
		setAdapter();
	}
	
	private void getData(final boolean isMore) {
		if(tag){
			Utils.ShowWaiting(AccountActivity.this);
		}
		
		if(isMore){
			page ++;
		}else{
			page = 1;
		}
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("page", page);
		map.put("pageSize", pageSize);
		RetrofitUtils.connToServer(this).getTransflow(map)
				.enqueue(new retrofit2.Callback<JSONObject>() {
					@Override
					public void onResponse(Call<JSONObject> call,
							Response<JSONObject> response) {
						// Every response closes the waiting dialog and stops both swipe indicators
						// before parsing, whatever the outcome.
						Utils.CloseWaiting();
				        swipeToLoadLayout.setRefreshing(false);
				        swipeToLoadLayout.setLoadingMore(false);
						if (response.body() != null) {
							try {
								if (response.body().getInt("code") == 200) {
									Gson gson = new Gson();
									
									// "result" is read as a string and parsed again as an object
									// holding "residue" and "transFlowList".
									String str = response.body().getString("result");
									JSONObject obj = new JSONObject(str);
									residueStr = obj.getString("residue");
									// 显示最新余额，并带到提现界面
									text_balance.setText(residueStr);
									// Updating the kept bundle means the next withdrawal screen
									// gets this balance rather than the one passed at launch.
									bundle.putString("residue", residueStr);
									
									String transflowlist = obj.getString("transFlowList");
									// Gson maps the JSON array text to TransflowBean objects
									// through a TypeToken, since a generic List type cannot be
									// given as a plain class.
									transflowBeen = gson.fromJson(transflowlist.trim(),new TypeToken<List<TransflowBean>>() {
											}.getType());
									setListData(transflowBeen,isMore);
								}else{
									if (isMore) page--;
									// A non-200 code shows the server's own "msg" text instead of
									// the generic load failure.
									showToast(response.body().getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(getString(R.string.load_fail));
							}
						} else {
							if (isMore) page--;
							showToast(getString(R.string.load_fail));
						}
					}

					@Override
					public void onFailure(Call<JSONObject> call, Throwable t) {
						if (isMore) page--;
						showToast(getString(R.string.networking_fail));
						Utils.CloseWaiting();
						swipeToLoadLayout.setRefreshing(false);
						swipeToLoadLayout.setLoadingMore(false);
					}
				});
	}

	@Override
	public void onRefresh() {
		tag = false;
		getData(false);
	}

	@Override
	public void onLoadMore() {
		tag = false;
		getData(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		tag=true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads page one after any returning result, so the balance and the list reflect a
		// withdrawal made on that screen.
		getData(false);
	}
}
