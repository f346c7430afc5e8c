/*
 * Tests my-orders and the finished-order detail screens against the in-process test server. Tests
 * create orders on the server, then move their timestamps, ratings and fields directly on the
 * server's `Order` objects before the app loads them. The list is then checked for its paging, its
 * time-window filter and its row contents, and detail screens are checked for their steps, times
 * and cancel state. `fromList` always opens row 0, so tests that open several details give each
 * new order a later create time to put it first. `cancelled` goes through the app's own grab call,
 * so the order is assigned to the logged-in runner.
 */
package com.dorletec.runningman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorletec.backend.RunServer;
import com.dorletec.runningman.activity.FinishSendExpressDetailActivity;
import com.dorletec.runningman.activity.FinishTakeSendDetailActivity;
import com.dorletec.runningman.activity.MyOrderActivity;
import com.dorletec.runningman.activity.UserCenterActivity;
import com.dorletec.runningman.adapter.MyOrderListAdapter;
import com.dorletec.runningman.bean.MyOrderListItemBean;
import com.dorletec.runningman.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.dorletec.runningman.widget.tag.TagListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders by time window page by page, and a finished or cancelled order's detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryJobsTest extends AppTest {
    static final String PHONE = "13800138000";

    @Test
    public void myOrdersListByTimeWindowPageByPage() throws Exception {
        loggedIn(PHONE, "abc123");
        // With no orders, the no-data view shows and the list is hidden.
        MyOrderActivity none = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.swipe_target).getVisibility());

        String rated = finished(2, true);
        RunServer.Order a = server.order(rated);
        // Today is taken from a server time in the system zone, the same zone the app's windows
        // and `noon` use.
        LocalDate today = Instant.ofEpochSecond(a.createTime).atZone(ZoneId.systemDefault()).toLocalDate();
        a.createTime = noon(today);
        a.goodsType = "文件";
        a.sendLat = 0.02;
        // A start 1500 seconds before the finish gives 1500 / 60 = 25 minutes.
        a.startTime = a.finishTime - 1500;
        server.rate(rated, 5, "准时,礼貌");
        // The orders end up as the rated one at noon, the cancelled one 30 s earlier, nine more a
        // minute apart, one yesterday and one two months back. That makes 13 in all and 11 today,
        // and the list shows them newest first.
        server.order(cancelled(4, 1)).createTime = noon(today) - 30;
        for (int i = 1; i < 10; i++) {
            server.order(finished(2, false)).createTime = noon(today) - i * 60;
        }
        server.order(finished(4, false)).createTime = noon(today.minusDays(1));
        server.order(finished(2, false)).createTime = noon(today.minusMonths(2));

        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        centre.findViewById(R.id.ll_my_order).performClick();
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, started(centre)).setup().get();
        ListView list = orders.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.mipmap.takedelivery, resId(row, R.id.my_order_item_type));
        assertEquals("文件", text(row, R.id.my_order_item_category));
        assertEquals(View.GONE, row.findViewById(R.id.my_order_item_state).getVisibility());
        TagListView tags = row.findViewById(R.id.tagListView);
        // The rating message is split on the comma into tags, so the second tag is the second
        // word.
        assertEquals("礼貌", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals("里程2.2，用时25分钟", text(row, R.id.my_order_item_des));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(noon(today) * 1000)),
                text(row, R.id.my_order_item_time));
        row = list.getAdapter().getView(1, null, list);
        assertEquals(R.mipmap.useexpressdelivery, resId(row, R.id.my_order_item_type));
        assertEquals("已取消", text(row, R.id.my_order_item_state));
        assertEquals(View.GONE, row.findViewById(R.id.layout_remark).getVisibility());
        // An adapter built straight from a bean shows an unrated row. Its 2200 mileage and 1500
        // time become 2200 / 1000 = 2.2 and 25 minutes.
        MyOrderListItemBean unrated = new MyOrderListItemBean();
        unrated.totalMileage = 2200;
        unrated.totalTime = 1500;
        // A parsable create time lets the row format its time.
        unrated.createTime = "0";
        row = new MyOrderListAdapter(orders, Collections.singletonList(unrated)).getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.layout_remark).getVisibility());
        assertEquals("里程2.2公里，用时25分钟", text(row, R.id.my_order_item_des));

        SwipeToLoadLayout swipe = orders.findViewById(R.id.swipe_my_order);
        // a load-more lost on the network: the next one asks for the same page
        loadMoreLost(orders, swipe);
        swipe.setLoadingMore(true);
        // After the lost attempt, page two brings the remaining three, for 10 + 3 = 13.
        waitFor(() -> list.getAdapter().getCount() == 13);
        // 今天: the eleven of today, ten a page
        filter(orders, 4, 0);
        waitFor(() -> list.getAdapter().getCount() == 10);
        swipe.setLoadingMore(true);
        // The today window holds 11, so the second page adds one.
        waitFor(() -> list.getAdapter().getCount() == 11);
        server.rate(rated, 5, "");
        swipe.setRefreshing(true);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // rated again with no message: the row that showed the old tags shows none
        list.getAdapter().getView(0, tags.getRootView(), list);
        assertEquals(0, tags.getChildCount());
        // 昨天: one, and a pull keeps the window
        filter(orders, 0, 1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // This order is added after the window is chosen. It appearing after a refresh shows the
        // refresh stays in the same window.
        server.order(finished(2, false)).createTime = noon(today.minusDays(1)) - 60;
        swipe.setRefreshing(true);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aFinishedTakeAndSendOrderShowsItsStepsTimesAndRating() throws Exception {
        loggedIn(PHONE, "abc123");
        String id = finished(2, true);
        RunServer.Order o = server.order(id);
        // The tip and the rating's single tag are set on the server before the app loads the
        // detail.
        o.tip = 3;
        server.rate(id, 4, "快");
        Activity detail = fromList(FinishTakeSendDetailActivity.class);
        assertEquals(o.orderNum, text(detail, R.id.text_order));
        // The price is the 10 passed by `finished`, shown to two places.
        assertEquals("10.00元", text(detail, R.id.text_price));
        assertEquals("3.00元", text(detail, R.id.text_tip));
        assertEquals(R.mipmap.realtimestake, resId(detail.getWindow().getDecorView(), R.id.img_qusong));
        assertEquals("提前", text(detail, R.id.text_take_time_tag));
        assertEquals(1, ((TagListView) detail.findViewById(R.id.tagListView)).getChildCount());
        String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(o.finishTime * 1000));
        for (int step : new int[]{R.id.text_step_time2, R.id.text_step_time3, R.id.text_step_time4,
                R.id.text_step_time6, R.id.text_step_time7}) {
            assertEquals(time, text(detail, step));
        }
        assertEquals(View.GONE, detail.findViewById(R.id.layout_cancel_order).getVisibility());
        detail.findViewById(R.id.back_btn).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aFinishedExpressOrderShowsItsBarcodeAsQrCode() throws Exception {
        loggedIn(PHONE, "abc123");
        // The barcode, express number, weight and cost are set on the server order before the
        // detail loads it.
        RunServer.Order o = server.order(finished(4, false));
        o.barCode = "RM20180101";
        o.expressNum = "SF1234";
        o.weight = "2";
        o.expressCost = 12;
        Activity detail = fromList(FinishSendExpressDetailActivity.class);
        assertEquals("RM20180101", text(detail, R.id.text_scanf));
        ImageView qr = detail.findViewById(R.id.img_scanf);
        // The QR image is decoded back and must give the same barcode text.
        assertEquals("RM20180101", UserCenterJobsTest.qr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertEquals("SF1234", text(detail, R.id.text_express_order));
        assertEquals("2kg", text(detail, R.id.text_step_time4));
        assertEquals("12.00元", text(detail, R.id.text_step_time5));
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        assertEquals(format.format(new Date(o.appointmentTime * 1000)), text(detail, R.id.text_predict_time));
        assertEquals(format.format(new Date(o.finishTime * 1000)), text(detail, R.id.text_step_time3));
        assertEquals(format.format(new Date(o.finishTime * 1000)), text(detail, R.id.text_step_time2));
    }

    @Test
    public void cancelledOrdersShowTheStepsReachedAndTheCancelTime() throws Exception {
        loggedIn(PHONE, "abc123");
        // Advanced three steps before cancelling, so step three shows and step four does not.
        RunServer.Order take = server.order(cancelled(2, 3));
        Activity takeSend = fromList(FinishTakeSendDetailActivity.class);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        assertEquals(format.format(new Date(take.cancelTime * 1000)), text(takeSend, R.id.cancel_time));
        assertEquals(View.GONE, takeSend.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.VISIBLE, takeSend.findViewById(R.id.layout_setp3).getVisibility());
        assertEquals(View.GONE, takeSend.findViewById(R.id.layout_setp4).getVisibility());
        assertFalse(text(takeSend, R.id.text_step_time3).isEmpty());
        assertEquals(R.mipmap.points_nor, resId(takeSend.getWindow().getDecorView(), R.id.img_line2));

        RunServer.Order express = server.order(cancelled(4, 2));
        // A later create time makes this order row 0 in the list that `fromList` opens.
        express.createTime = take.createTime + 1;
        Activity send = fromList(FinishSendExpressDetailActivity.class);
        assertEquals(format.format(new Date(express.cancelTime * 1000)), text(send, R.id.cancel_time));
        assertEquals(View.GONE, send.findViewById(R.id.layout_scanf).getVisibility());
        assertEquals(View.VISIBLE, send.findViewById(R.id.layout_step3).getVisibility());
        assertEquals(R.mipmap.tobepaid, resId(send.getWindow().getDecorView(), R.id.img_send));

        // cancelled after payment: all six steps, the line under the last one hidden
        RunServer.Order paid = server.order(cancelled(4, 3));
        paid.detailStatus = 1024;
        paid.createTime = express.createTime + 1;
        Activity all = fromList(FinishSendExpressDetailActivity.class);
        assertEquals(View.VISIBLE, all.findViewById(R.id.layout_step6).getVisibility());
        assertEquals(View.VISIBLE, all.findViewById(R.id.view_tag5).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.view_tag6).getVisibility());
    }

    @Test
    public void aDetailThatCannotBeReachedSaysSoAndStopsWaiting() throws Exception {
        loggedIn(PHONE, "abc123");
        Constants.BASE_URL = "http://localhost:1/"; // nothing answers there
        Intent open = new Intent().putExtra("orderId", "o1").putExtra("status", 2);
        Robolectric.buildActivity(FinishTakeSendDetailActivity.class, open).setup();
        // The failed load shows a toast and also dismisses the loading dialog.
        waitFor(() -> "网络加载异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // taps the first row of my orders: the detail screen it opens, loaded
    private static Activity fromList(Class<? extends Activity> screen) throws Exception {
        // Each call builds a new list screen, so it loads the server's current orders.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.layout_item).performClick();
        Intent next = started(orders);
        // The row must open the detail screen matching the order's type.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(screen, next).setup().get();
        waitFor(() -> text(detail, R.id.text_order).length() > 0);
        return detail;
    }

    // taps the time window at position in the filter popup under the title, the one at selected marked
    private static void filter(MyOrderActivity orders, int selected, int position) {
        // Opening the filter shows the popup. Idling lets its list lay out its five windows before
        // they are read.
        orders.findViewById(R.id.ll_filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView times = popup.getContentView().findViewById(R.id.filter_view);
        assertEquals(5, times.getChildCount());
        assertEquals(View.VISIBLE, times.getChildAt(selected).findViewById(R.id.bottom_line).getVisibility());
        times.getChildAt(position).performClick();
        // Choosing a window closes the popup.
        assertFalse(popup.isShowing());
    }

    private String finished(int type, boolean timely) {
        return server.addFinishedOrder(PHONE, type, timely, 10);
    }

    // grabbed through the app's server call, advanced some steps, then cancelled by the customer
    private String cancelled(int type, int steps) throws Exception {
        RunServer.Order o = server.createOrder(type, false);
        // The server's dispatch answer carries the event id that the app's grab call needs.
        String eventID = new JSONObject(server.dispatch(o.orderID)).getString("eventID");
        api().grabOrder(new JSONObject().put("eventID", eventID).put("lat", 0).put("lng", 0)).execute();
        for (int i = 0; i < steps; i++) {
            server.advance(o.orderID);
        }
        server.cancel(o.orderID);
        return o.orderID;
    }

    private static long noon(LocalDate day) {
        // Noon in the system zone, as epoch seconds like the server's times.
        return day.atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static int resId(View parent, int id) {
        // Compares images by the resource id their drawable was created from.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Detail screens are looked up through the decor view, so the same `text` helper serves
        // rows and activities.
        return text(a.getWindow().getDecorView(), id);
    }
}
