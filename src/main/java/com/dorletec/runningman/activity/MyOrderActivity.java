/*
 * Lists the user's orders page by page, with pull-to-refresh, load-more at the bottom and a filter
 * popup that picks the query type. Each request goes through getMyOrderList, which sends page,
 * pageSize and queryType. Its callback parses the result array with Gson and passes it to getData,
 * which either appends to or replaces listItemBeenTotal and then builds a new adapter.
 * getMyOrderList sets page and isMore before the call is sent, and the callback reads them when
 * the response returns. The tag flag decides whether a blocking waiting dialog is shown: swipe
 * gestures clear it and filter changes set it again.
 */
package com.dorletec.runningman.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.runningman.R;
import com.dorletec.runningman.adapter.CommonAdapter;
import com.dorletec.runningman.adapter.ViewHolder;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.MyOrderListItemBean;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.view.StarBar;
import com.dorletec.runningman.widget.popwindow.FilterPopWindow;
import com.dorletec.runningman.widget.swipetoloadlayout.OnLoadMoreListener;
import com.dorletec.runningman.widget.swipetoloadlayout.OnRefreshListener;
import com.dorletec.runningman.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.dorletec.runningman.widget.tag.Tag;
import com.dorletec.runningman.widget.tag.TagListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的订单界面
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener{

    /**
     * Arrow icon beside the filter label; openFilterLayout sets its image when the popup opens and
     * again when the popup is dismissed.
     */
    private ImageView iv_filter;
    private SwipeToLoadLayout swipe_my_order;
    private ListView orderListView;
    private RelativeLayout rl_title,layout_nodata;
    private MyOrderActivity ctx;
    /**
     * Query type sent with every request. It starts at 5, the same value initData passes, and is
     * replaced by the type picked in the filter popup, so later refreshes and load-mores keep that
     * filter.
     */
    private int queryType = 5;
    /**
     * Holds only the page parsed from the latest response; getData copies it into
     * listItemBeenTotal.
     */
    private List<MyOrderListItemBean> listItemBeen = new ArrayList<>();
    /**
     * Every order shown so far, and the list the adapter is built on; the filter handler clears it
     * in place and notifies the adapter.
     */
    private List<MyOrderListItemBean> listItemBeenTotal = new ArrayList<>();
    CommonAdapter<MyOrderListItemBean> adapter;
    private static final int PAGE_SIZE = 10;
    /**
     * True while the latest request sent is a load-more. getMyOrderList sets it, and getData reads
     * it when the response arrives to choose between appending and replacing.
     */
    private boolean isMore = false;
    /**
     * True for the first load and for filter changes, false after a swipe refresh or load-more, so
     * those gestures run without the waiting dialog.
     */
    private boolean tag = true;
    /**
     * Page number of the latest request, counted from 1.
     */
    private int page = 1 ;
    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_my_order,null);
    }

    @Override
    protected void initUi() {
        ctx = this;
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        LinearLayout ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
        ll_filter.setOnClickListener(this);

        swipe_my_order = (SwipeToLoadLayout) findViewById(R.id.swipe_my_order);
        // Both gestures are enabled: a pull-down calls onRefresh and a pull-up at the bottom calls
        // onLoadMore.
        swipe_my_order.setRefreshEnabled(true);
        swipe_my_order.setLoadMoreEnabled(true);
        swipe_my_order.setOnRefreshListener(this);
        swipe_my_order.setOnLoadMoreListener(this);

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        orderListView = (ListView) findViewById(R.id.swipe_target);

        iv_filter = (ImageView) findViewById(R.id.iv_filter);

        // Empty-state view that getData shows in place of the list when no orders are held.
        layout_nodata = (RelativeLayout) findViewById(R.id.layout_nodata);
    }

    @Override
    protected void initData() {
        // First load: page 1 with query type 5, showing the waiting dialog because tag starts
        // true.
        getMyOrderList(false, 5);
    }

    // 获得我的订单列表数据
    private void getMyOrderList(final boolean isLoadMore,int queryType) {
        // The queryType parameter shadows the field. Callers pass the field itself, except
        // initData, which passes the literal 5 that the field already holds.
        if(tag)
        Utils.ShowWaiting(this);
        // Kept in a field because getData, called later from the callback, decides from it whether
        // to append or replace.
        this.isMore = isLoadMore;
        // The page is advanced before the request is sent. After a first load (page 1), a
        // load-more asks for page 2. Any non-load-more request restarts at 1. A load-more that
        // fails steps back, so the next one asks for the same page again.
        if(isLoadMore) {
            page++;
        } else {
            page = 1;
        }
        // For the first load-more on the default filter this sends page=2, pageSize=10,
        // queryType=5.
        Map<String,Integer> params = new HashMap<String, Integer>();
        params.put("page",page);
        params.put("pageSize",PAGE_SIZE);
        params.put("queryType",queryType);
        RetrofitUtils.connToServer(this).getMyOrderListData(params).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // Closed under the same flag that decided whether it was opened.
                if(tag)
                Utils.CloseWaiting();
                // Both swipe indicators are cleared whichever gesture started the request, and
                // before the body is checked, so they also stop on errors.
                swipe_my_order.setRefreshing(false);
                swipe_my_order.setLoadingMore(false);
                if(response.body() != null) {
                    try {
                        // Only code 200 counts as success. Any other code shows the server's msg
                        // text and, for a load-more, gives the page number back.
                        if(response.body().getInt("code") == 200) {
                            Gson gson = new Gson();
                            String resultStr = response.body().getString("result");
                            // The result field holds a JSON array as a string, parsed into order
                            // beans. An empty array gives an empty list, and on a first page that
                            // leads getData to show the empty-state view.
                            listItemBeen = gson.fromJson(resultStr,new TypeToken<List<MyOrderListItemBean>>() {}.getType());
                            getData(listItemBeen);
                        } else {
                            if(isLoadMore) page--;
                            showToast(response.body().getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if(isLoadMore) page--;
                    showToast(getString(R.string.load_fail));
                }
            }
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if(isLoadMore) page--;
                showToast(getString(R.string.networking_fail));
                // Unlike in onResponse, the dialog is closed here whatever tag holds.
                Utils.CloseWaiting();
                swipe_my_order.setRefreshing(false);
                swipe_my_order.setLoadingMore(false);
            }
        });
    }


    /**
     * Merges one page into the shown list: a load-more appends and anything else replaces. For
     * example, 10 orders shown plus a load-more page of 3 gives 13, while a refresh that returns 3
     * gives 3. The list is then shown, or hidden behind the empty-state view when nothing is held.
     */
    private void getData(List<MyOrderListItemBean> list) {
        if(isMore) {
            listItemBeenTotal.addAll(list);
        } else {
            listItemBeenTotal.clear();
            listItemBeenTotal.addAll(list);
        }
        if(listItemBeenTotal == null || listItemBeenTotal.size() == 0) {
            layout_nodata.setVisibility(View.VISIBLE);
            orderListView.setVisibility(View.GONE);
        } else {
            layout_nodata.setVisibility(View.GONE);
            orderListView.setVisibility(View.VISIBLE);
            // A new adapter is built for every page received rather than notifying the old one.
            setAdapter();
        }
    }


    // 给listView设置适配器
    private void setAdapter() {
        // Binds each order row from its bean. The whole body sits in a try block, so an error
        // partway through leaves that row partly bound and only logs the error.
        adapter = new CommonAdapter<MyOrderListItemBean>(this,listItemBeenTotal,R.layout.layout_my_order_list_item) {
            @Override
            public void convert(ViewHolder helper, final MyOrderListItemBean item, int position) {
                try {
                    ImageView item_type = helper.getView(R.id.my_order_item_type);
                    TextView item_category = helper.getView(R.id.my_order_item_category);
                    TextView item_state = helper.getView(R.id.my_order_item_state);
                    StarBar statBar = helper.getView(R.id.statBar);
                    TextView item_des = helper.getView(R.id.my_order_item_des);
                    TextView item_time = helper.getView(R.id.my_order_item_time);
                    TagListView tagListView = helper.getView(R.id.tagListView);
                    final RelativeLayout layout_remark = helper.getView(R.id.layout_remark);
                    LinearLayout layout_item = helper.getView(R.id.layout_item);

                    // 4 为寄快递，2 为取快递
                    if(item.type == 4) {
                        item_type.setImageResource(R.mipmap.useexpressdelivery);
                    } else if(item.type == 2) {
                        item_type.setImageResource(R.mipmap.takedelivery);
                    }

                    // 物品类别
                    item_category.setText(item.goodsType);
                    // Status 4 is the only status given a label, the cancelled text; every other
                    // status hides the label.
                    if(item.status  == 4) {
                        item_state.setText("已取消");
                        item_state.setVisibility(View.VISIBLE);
                    } else {
                        item_state.setVisibility(View.GONE);
                    }
                    // 评价
                    if(item.isUserRated) {
                        // Rated orders show the star score and, when ratedMsg has text, one tag
                        // per comma-separated entry. An empty ratedMsg removes all views from the
                        // tag list so no tags remain in the row.
                        layout_remark.setVisibility(View.VISIBLE);
                        statBar.setStarMark(item.score);
                        if(!TextUtils.isEmpty(item.ratedMsg)) {
                            tagListView.setTags(setTagData(item.ratedMsg),R.color.finish_text,R.drawable.corner_rank_black_tag,10,false);
                        } else {
                            tagListView.removeAllViews();
                        }
                    } else {
                        layout_remark.setVisibility(View.GONE);
                    }
                    // 里程和用时
                    String str = "里程" + Utils.getKMData(item.totalMileage) + "，用时" + Utils.secondToMinute(item.totalTime);
                    item_des.setText(str);
                    item_time.setText(Utils.formatTime(item.createTime));
                    // The listener is set again on every bind, so it captures this row's bean. It
                    // opens the send-parcel detail for type 4 and the pick-up detail for type 2,
                    // passing orderId and status, and does nothing for other types.
                    layout_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int type = item.type;
                            String orderID = item.orderID;
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId",orderID);
                            bundle.putInt("status",item.status);
                            if(type == 4) {
                                jumpToClazz(FinishSendExpressDetailActivity.class,bundle);
                            }else if(type == 2) {
                                jumpToClazz(FinishTakeSendDetailActivity.class,bundle);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        orderListView.setAdapter(adapter);
    }

    /**
     * Splits a comma-separated rating message into tags, one per entry: "a,b,c" gives three tags,
     * and an empty or null string gives an empty list. String.split drops trailing empty entries,
     * so "a,b," gives two.
     */
    private List<Tag> setTagData(String str) {
        List<Tag> list = new ArrayList<Tag>();
        String[] str_array = {};
        if(!TextUtils.isEmpty(str)) {
            str_array = str.split(",");
        }
        if(str_array.length !=0) {
            for(int i=0;i<str_array.length;i++) {
                Tag tag = new Tag();
                tag.setTitle(str_array[i]);
                list.add(tag);
            }
        }
        return list;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
            break;

            case R.id.ll_filter:
                openFilterLayout();
            break;
        }
    }

    // 处理筛选功能
    private void openFilterLayout() {
        iv_filter.setImageResource(R.mipmap.triangle_down);
        FilterPopWindow filterPopWindow = new FilterPopWindow(ctx,queryType);
        filterPopWindow.showAsDropDown(rl_title);
        filterPopWindow.setIOnItemClickedListener(new FilterPopWindow.IOnItemClickedListener() {

            @Override
            public void onItemClicked(int timeType) {
                // A filter change brings the waiting dialog back and clears the list at once, so
                // old orders are not shown under the new filter while the request is pending.
                tag = true;
                // Stored so later refreshes and load-mores keep the picked filter.
                queryType = timeType;
                if(listItemBeenTotal != null && listItemBeenTotal.size() > 0) {
                    listItemBeenTotal.clear();
                }
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Starts again from page 1 with the new type.
                getMyOrderList(false,timeType);
            }

        });
        filterPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                iv_filter.setImageResource(R.mipmap.triangle_down);
            }
        });
    }

    @Override
    public void onRefresh() {
        // tag stays false after this until a filter change sets it back to true.
        tag = false;
        getMyOrderList(false,queryType);
    }

    @Override
    public void onLoadMore() {
        tag = false;
        // Asks for the page after the last one requested, with the current filter.
        getMyOrderList(true,queryType);
    }
}
