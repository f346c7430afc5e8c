package com.dorletec.runningman;

import com.dorletec.backend.RunServer;
import com.dorletec.net.RetrofitUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server's rules the jobs rest on, through the app's own network layer. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest extends AppTest {
    private static final String A = "13800000001", B = "13900000002", PWD = "abc123";

    @Test
    public void theFirstRunnerWinsTheGrabAndTheOrderIsGoneForTheRest() throws Exception {
        String tokenA = register(A, PWD), tokenB = register(B, PWD);
        RunServer.Order order = server.createOrder(2, true);
        String eventID = eventID(server.dispatch(order.orderID));

        RunApp.xzkId = tokenB;
        assertEquals(200, grabInfo(eventID).getInt("code"));
        RunApp.xzkId = tokenA;
        JSONObject won = grab(eventID).getJSONObject("result");
        assertTrue(won.getBoolean("isSuccess"));
        assertEquals(order.orderID, won.getString("orderID"));
        assertEquals(2, won.getInt("orderType"));
        assertTrue(won.getBoolean("isTimelyOrder"));

        RunApp.xzkId = tokenB;
        JSONObject lost = grab(eventID);
        assertEquals(200, lost.getInt("code"));
        assertFalse(lost.getJSONObject("result").getBoolean("isSuccess"));
        assertEquals("订单已被抢走", grabInfo(eventID).getString("msg"));
        assertEquals(server.user(A).id, order.runnerId);
        assertEquals(128, order.detailStatus);
        assertEquals(0, api().getCurrentTask().execute().body().getJSONArray("result").length());
        RunApp.xzkId = tokenA;
        assertEquals(order.orderID, api().getCurrentTask().execute().body().getJSONArray("result")
                .getJSONObject(0).getString("orderID"));
    }

    @Test
    public void anOfferLastsSixtySecondsAndEndsWithANewOfferOrACancel() throws Exception {
        RunApp.xzkId = register(A, PWD);
        RunServer.Order order = server.createOrder(4, false);
        String first = eventID(server.dispatch(order.orderID));
        order.eventTime -= 58;
        assertEquals(200, grabInfo(first).getInt("code"));
        order.eventTime -= 3;
        assertEquals("订单已失效", grabInfo(first).getString("msg"));
        assertFalse(grab(first).getJSONObject("result").getBoolean("isSuccess"));

        String second = eventID(server.dispatch(order.orderID));
        assertEquals(200, grabInfo(second).getInt("code"));
        assertEquals("订单已失效", grabInfo(first).getString("msg"));
        server.cancel(order.orderID);
        assertEquals("订单已取消", grabInfo(second).getString("msg"));
        assertFalse(grab(second).getJSONObject("result").getBoolean("isSuccess"));
        assertEquals("", order.runnerId);
    }

    @Test
    public void aWithdrawalNeedsAnAmountWithinTheBalanceTheLoginPasswordAndIsOncePerDay() throws Exception {
        RunApp.xzkId = register(A, PWD);
        server.addFinishedOrder(A, 2, true, 300);
        assertEquals("提现金额不正确", withdraw("0", PWD).getString("msg"));
        assertEquals("提现金额不正确", withdraw("-100", PWD).getString("msg"));
        assertEquals("余额不足", withdraw("400", PWD).getString("msg"));
        assertEquals("密码错误", withdraw("100", "abc124").getString("msg"));
        assertEquals(300, server.user(A).residue, 0);

        assertEquals(200, withdraw("100", PWD).getInt("code"));
        assertEquals("一天只能提现一次", withdraw("100", PWD).getString("msg"));
        JSONObject user = api().getUserInfo().execute().body().getJSONObject("result");
        assertEquals(1, user.getInt("todayWithdrawCount"));
        assertEquals("200.00", user.getString("residue"));
        Map<String, Integer> page = new HashMap<>();
        page.put("page", 1);
        page.put("pageSize", 10);
        JSONObject flow = new JSONObject(api().getTransflow(page).execute().body().getString("result"))
                .getJSONArray("transFlowList").getJSONObject(0);
        assertEquals(6, flow.getInt("type"));
        assertEquals(-100, flow.getDouble("amount"), 0);
        assertEquals(200, flow.getDouble("residue"), 0);
        assertEquals("runner@qq.com", flow.getString("memo"));
    }

    @Test
    public void smsCodesAndRegistTokensAreGoodOnceAndOnlyForTheirPhone() throws Exception {
        api().getVericode(A, 3).execute();
        String code = server.smsCode(A, 3);
        assertTrue(code.matches("\\d{4}")); // the screen submits at exactly 4 characters
        assertEquals("验证码错误", verify(A, other(code)).getString("msg"));
        JSONObject verified = verify(A, code);
        assertEquals(200, verified.getInt("code"));
        assertEquals("验证码错误", verify(A, code).getString("msg"));

        String registToken = verified.getString("result");
        assertEquals("验证已失效，请重新获取验证码", regist(B, registToken).getString("msg"));
        assertEquals(200, regist(A, registToken).getInt("code"));
        assertEquals("验证已失效，请重新获取验证码", regist(A, registToken).getString("msg"));

        // forgotten password: the type-4 code stands in the password of an smslogin, once
        api().getVericode(A, 4).execute();
        String code4 = server.smsCode(A, 4);
        assertFalse(smsLogin(A, other(code4)).has("access_token"));
        assertTrue(smsLogin(A, code4).has("access_token"));
        assertEquals("验证码错误", smsLogin(A, code4).getString("msg"));
    }

    @Test
    public void historyWindowsTodayYesterdayWeekMonthAllNewestFirstByPage() throws Exception {
        RunApp.xzkId = register(A, PWD);
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        long now = System.currentTimeMillis() / 1000;
        String old = server.addFinishedOrder(A, 4, false, 5);
        server.order(old).createTime = now - 40 * 86400;
        String yesterday = server.createOrder(2, false).orderID; // cancelled orders are listed too
        server.order(yesterday).runnerId = server.user(A).id;
        server.order(yesterday).createTime = today.minusDays(1).atTime(12, 0).atZone(zone).toEpochSecond();
        server.cancel(yesterday);
        String running = server.createOrder(2, true).orderID; // in progress: never listed
        server.order(running).runnerId = server.user(A).id;
        String now1 = server.addFinishedOrder(A, 2, true, 5);

        assertEquals(Arrays.asList(now1), orders(1, 1, 10));
        assertEquals(Arrays.asList(yesterday), orders(2, 1, 10));
        List<String> todayOnly = Arrays.asList(now1), both = Arrays.asList(now1, yesterday);
        assertEquals(today.getDayOfWeek() == DayOfWeek.MONDAY ? todayOnly : both, orders(3, 1, 10));
        assertEquals(today.getDayOfMonth() == 1 ? todayOnly : both, orders(4, 1, 10));
        assertEquals(Arrays.asList(now1, yesterday, old), orders(5, 1, 10));
        assertEquals(both, orders(5, 1, 2));
        assertEquals(Arrays.asList(old), orders(5, 2, 2));
        assertEquals(new ArrayList<String>(), orders(5, 3, 2));
    }

    private static String eventID(String payload) throws Exception {
        return new JSONObject(payload).getString("eventID");
    }

    private static String other(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }

    private static JSONObject grabInfo(String eventID) throws Exception {
        Map<String, String> param = new HashMap<>();
        param.put("eventID", eventID);
        param.put("lng", "0.0");
        param.put("lat", "0.0");
        return api().getGrabOrderInfo(param).execute().body();
    }

    private static JSONObject grab(String eventID) throws Exception {
        return api().grabOrder(new JSONObject().put("eventID", eventID).put("lng", 0.0).put("lat", 0.0)).execute().body();
    }

    private static JSONObject withdraw(String amount, String password) throws Exception {
        return api().getTransFlow(new JSONObject().put("amount", amount).put("aliAccount", "runner@qq.com")
                .put("password", password)).execute().body();
    }

    private static JSONObject verify(String phone, String code) throws Exception {
        return api().verifiVericode(phone, new JSONObject().put("veriCode", code)).execute().body();
    }

    private static JSONObject regist(String phone, String registToken) throws Exception {
        return api().regist(new JSONObject().put("userName", phone).put("registToken", registToken)
                .put("password", PWD)).execute().body();
    }

    private static JSONObject smsLogin(String phone, String code) throws Exception {
        return RetrofitUtils.connToLoginServer(RuntimeEnvironment.getApplication()).login(new JSONObject()
                .put("grant_type", "smslogin").put("username", phone).put("password", code)).execute().body();
    }

    // the order IDs of one page of the history, as MyOrderActivity asks for it
    private static List<String> orders(int queryType, int page, int pageSize) throws Exception {
        Map<String, Integer> param = new HashMap<>();
        param.put("page", page);
        param.put("pageSize", pageSize);
        param.put("queryType", queryType);
        JSONArray list = new JSONArray(api().getMyOrderListData(param).execute().body().getString("result"));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("orderID"));
        }
        return ids;
    }
}
