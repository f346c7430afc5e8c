/*
 * Tests the money screens against the in-process test server: the balance and its paged flow list,
 * a flow's detail, and a withdrawal. Each test logs in, gives the server finished orders so the
 * account holds money, then drives the real activities and checks what they show. Activities are
 * built by hand from the intent the previous screen started, so a test walks the same path a user
 * would. Waits go through `waitFor` because answers arrive off the main thread, and `type` and
 * `tap` idle the main looper after input so that posted work has run before an assertion.
 */
package com.dorletec.runningman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletec.backend.RunServer;
import com.dorletec.runningman.activity.AccountActivity;
import com.dorletec.runningman.activity.FlowDetailActivity;
import com.dorletec.runningman.activity.LoginActivity;
import com.dorletec.runningman.activity.UserCenterActivity;
import com.dorletec.runningman.activity.WithDepositActivity;
import com.dorletec.runningman.widget.swipetoloadlayout.SwipeToLoadLayout;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The balance with its flows page by page, one flow's detail, and a withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest extends AppTest {
    /**
     * Used both to log in and to own the server orders, so the money the server credits lands on
     * this account.
     */
    static final String PHONE = "13800138000", PWD = "abc123";

    @Before
    public void resetStatics() {
        // The count is static and outlives a single test; one test sets it to 1, which would make
        // the one-a-day check block every withdrawal that follows.
        RunApp.todayWithdrawCount = 0;
    }

    @Test
    public void accountShowsTheBalanceAndTheFlowsPageByPage() throws Exception {
        // Ten timely orders at 10, one late at 20 and an express at 30 give 100 + 20 + 30 = 150
        // across twelve flows, which is more than the ten-row first page.
        loggedIn(PHONE, PWD);
        for (int i = 0; i < 10; i++) {
            server.addFinishedOrder(PHONE, 2, true, 10);
        }
        server.addFinishedOrder(PHONE, 2, false, 20);
        String express = server.addFinishedOrder(PHONE, 4, false, 30);

        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The click must wait until the user centre has loaded the balance, or the residue extra
        // it hands on would still be empty.
        waitFor(() -> text(centre, R.id.tv_my_acount).length() > 0);
        centre.findViewById(R.id.ll_my_acount).performClick();
        Intent next = started(centre);
        // The user centre passes the balance as a plain string ("150.0"), and the account screen
        // formats it to two places ("150.00").
        assertEquals("150.0", next.getStringExtra("residue"));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
        ListView list = loaded(account);
        assertEquals("账户余额", text(account, R.id.title_txt));
        assertEquals("150.00", text(account, R.id.text_balance));
        assertEquals(10, list.getAdapter().getCount());
        // Server times are epoch seconds, hence the multiplication by 1000. The two newest rows
        // are checked against this day.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(server.order(express).finishTime * 1000));
        // Flows are newest first, and each shows the balance after it: 150 after the 30 express,
        // then 150 − 30 = 120 after the 20.
        assertRow(list, 0, "寄快递", "30.0", "150.0", day);
        assertRow(list, 1, "预约代取送", "20.0", "120.0", day);

        SwipeToLoadLayout swipe = account.findViewById(R.id.swipeToLoadLayout);
        // a load-more lost on the network ends its spinner, and the next one asks for the same page
        loadMoreLost(account, swipe);
        // The retry fetches page two, which holds the last two flows. The oldest is a 10 whose
        // balance after is 10.0.
        swipe.setLoadingMore(true);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertRow(list, 11, "实时代取送", "10.0", "10.0", day);
        // A refresh brings the list back to page one. The following load-more reaching 12 shows
        // that the refresh also reset the page it asks for next.
        swipe.setRefreshing(true);
        waitFor(() -> list.getAdapter().getCount() == 10);
        swipe.setLoadingMore(true);
        waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void aFlowOpensItsDetail() throws Exception {
        loggedIn(PHONE, PWD);
        // A 300 express order and then a 100 withdrawal made through the API leave 200. The
        // withdrawal is the newest flow, at row 0.
        server.addFinishedOrder(PHONE, 4, false, 300);
        api().getTransFlow(new JSONObject().put("amount", "100").put("aliAccount", "13900001111").put("password", PWD)).execute();
        // The passed residue is only a label; the flows and details come from the server.
        AccountActivity account = account("300.0");
        ListView list = loaded(account);

        FlowDetailActivity out = detail(account, list, 0);
        assertEquals("出账金额", text(out, R.id.text_title));
        assertEquals("100.0", text(out, R.id.text_amount));
        assertEquals("提现", text(out, R.id.text_type));
        assertEquals("收款账户 13900001111", text(out, R.id.text_mome));
        assertEquals("200.0", text(out, R.id.text_balance));
        FlowDetailActivity in = detail(account, list, 1);
        assertEquals("入账金额", text(in, R.id.text_title));
        assertEquals("300.0", text(in, R.id.text_amount));
        assertEquals("寄快递", text(in, R.id.text_type));
        assertEquals(View.GONE, in.findViewById(R.id.layout_mome).getVisibility());
        // a failed withdrawal shows its reason as given
        Method addFlow = RunServer.class.getDeclaredMethod("addFlow", RunServer.User.class, int.class,
                double.class, String.class, String.class);
        addFlow.setAccessible(true);
        addFlow.invoke(server, server.user(PHONE), 10, 100.0, "支付宝账户有误", "");
        AccountActivity again = account("300.0");
        FlowDetailActivity failed = detail(again, loaded(again), 0);
        assertEquals("提现失败", text(failed, R.id.text_type));
        assertEquals("支付宝账户有误", text(failed, R.id.text_mome));

        // Clearing these preferences logs the user out, so a detail opened afterwards must send
        // the user to login instead of loading.
        RuntimeEnvironment.getApplication().getSharedPreferences("runman_context", 0).edit().clear().commit();
        FlowDetailActivity loggedOut = Robolectric.buildActivity(FlowDetailActivity.class,
                new Intent().putExtra("id", "f1")).setup().get();
        assertEquals(LoginActivity.class.getName(), started(loggedOut).getComponent().getClassName());
    }

    @Test
    public void aGoodWithdrawalLowersTheBalanceAndShowsAsAFlow() throws Exception {
        loggedIn(PHONE, PWD);
        server.addFinishedOrder(PHONE, 4, false, 300);
        // opened before the user centre had the balance: the refreshed one is handed on
        AccountActivity account = account("");
        ListView list = loaded(account);
        account.findViewById(R.id.commint_cash).performClick();
        // The withdrawal is started for a result, so its outcome can come back and make the
        // account reload.
        Intent next = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals("300.00", next.getStringExtra("residue"));

        WithDepositActivity deposit = Robolectric.buildActivity(WithDepositActivity.class, next).setup().get();
        assertEquals("剩余余额￥300.00", text(deposit, R.id.text_balance));
        type(deposit.findViewById(R.id.edit_account), "13900001111");
        type(deposit.findViewById(R.id.comment_cash), "200");
        withdraw(deposit, PWD);
        waitFor(deposit::isFinishing);
        assertEquals("提现申请提交成功,以支付宝具体到账时间为准", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(deposit).getResultCode());
        // 300 − 200 leaves 100 on the server once the request is accepted.
        assertEquals(100.0, server.user(PHONE).residue, 0.001);

        // Handing the result back triggers a reload. The new top row is the −200 withdrawal, and
        // its day is not checked.
        shadowOf(account).receiveResult(next, Activity.RESULT_OK, shadowOf(deposit).getResultIntent());
        waitFor(() -> text(account, R.id.text_balance).equals("100.00"));
        assertRow(list, 0, "提现", "-200.0", "100.0", null);
    }

    @Test
    public void withdrawalChecksTheAccountTheAmountAndThePassword() throws Exception {
        loggedIn(PHONE, PWD);
        // A large screen balance keeps the balance check from masking the other amount checks. The
        // server account itself holds 0.
        WithDepositActivity deposit = Robolectric.buildActivity(WithDepositActivity.class,
                new Intent().putExtra("residue", "20000.0")).setup().get();
        View btn = deposit.findViewById(R.id.btn);
        EditText account = deposit.findViewById(R.id.edit_account), cash = deposit.findViewById(R.id.comment_cash);
        type(cash, "100");
        // The button stays disabled for an empty account, a ten-digit number and a malformed
        // email. Well-formed emails on any domain enable it.
        for (String bad : new String[]{"", "1390000111", "runner@@qq.com"}) {
            type(account, bad);
            assertFalse(btn.isEnabled());
        }
        type(account, "runner@qq.com");
        assertTrue(btn.isEnabled());
        type(account, "runner@example.com");
        assertTrue(btn.isEnabled());
        type(cash, "");
        assertFalse(btn.isEnabled());
        // The field keeps at most five characters, so seven digits become 10000. Both 20100 and
        // 10100 below still fit.
        type(cash, "1000000");
        assertEquals("10000", cash.getText().toString());

        // The order of the checks matters. 20100 is over the 20000 balance and is reported as such
        // before the 10000 limit is checked. 150 is not a multiple of 100. 10100 is a multiple of
        // 100 and under the balance, so only the single-withdrawal limit catches it.
        String[][] amounts = {{"0", "提现金额必须大于0"}, {".", "提现金额必须大于0"}, {"20100", "提现金额不能大于剩余余额"},
                {"150", "提现金额必须是100的整数倍"}, {"10100", "单笔提现金额不得大于10000元"}};
        for (String[] amount : amounts) {
            type(cash, amount[0]);
            tap(btn);
            assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
            // A rejected amount never reaches the password dialog.
            assertNull(ShadowDialog.getLatestDialog());
        }

        type(cash, "100");
        tap(btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.layout_btn);
        // With the password empty, confirm is still enabled and tells the user to enter one.
        tap(ok);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        EditText password = dialog.findViewById(R.id.edit_weight);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        dialog.findViewById(R.id.img_tag).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(password, "abc");
        assertFalse(ok.isEnabled());
        // This is `performClick` rather than `tap`, because `tap` would fail on the disabled
        // button.
        ok.performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // The password field keeps at most 18 characters.
        type(password, "abcdefghijklmnopqrstu");
        assertEquals("abcdefghijklmnopqr", password.getText().toString());
        assertTrue(dialog.isShowing());
        // No check let a withdrawal through, so the server balance is untouched.
        assertEquals(0, server.user(PHONE).residue, 0.001);
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        loggedIn(PHONE, PWD);
        server.addFinishedOrder(PHONE, 4, false, 300);
        // the screen's balance is older than the server's
        WithDepositActivity deposit = Robolectric.buildActivity(WithDepositActivity.class,
                new Intent().putExtra("residue", "500.0")).setup().get();
        type(deposit.findViewById(R.id.edit_account), "13900001111");
        type(deposit.findViewById(R.id.comment_cash), "400");
        withdraw(deposit, PWD);
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(deposit.isFinishing());
        assertEquals(300.0, server.user(PHONE).residue, 0.001);

        // one a day, once the user centre has read today's count
        RunApp.todayWithdrawCount = 1;
        AccountActivity account = account("300.0");
        account.findViewById(R.id.commint_cash).performClick();
        assertEquals("一天只能提现一次", ShadowToast.getTextOfLatestToast());
        assertNull(started(account));

        // an answer that can't be read is reported, not dropped
        HttpServer garbled = HttpServer.create(new InetSocketAddress(0), 0);
        garbled.createContext("/", ex -> {
            byte[] body = "{\"code\":200,\"result\":\"\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        garbled.start();
        Constants.BASE_URL = "http://localhost:" + garbled.getAddress().getPort() + "/";
        account("300.0");
        // `account` is only used here for resource lookup; the toast comes from the newly opened
        // screen.
        waitFor(() -> account.getString(R.string.load_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Stopping with delay 0 closes the server at once.
        garbled.stop(0);
    }

    private static AccountActivity account(String residue) {
        return Robolectric.buildActivity(AccountActivity.class, new Intent().putExtra("residue", residue)).setup().get();
    }

    /**
     * The list counts as loaded once it has an adapter.
     */
    private static ListView loaded(AccountActivity account) throws Exception {
        ListView list = account.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * The row click starts the detail. The wait on the type text ensures the detail's own load has
     * finished.
     */
    private static FlowDetailActivity detail(AccountActivity account, ListView list, int position) throws Exception {
        shadowOf(list).performItemClick(position);
        FlowDetailActivity detail = Robolectric.buildActivity(FlowDetailActivity.class, started(account)).setup().get();
        waitFor(() -> text(detail, R.id.text_type).length() > 0);
        return detail;
    }

    /**
     * `tap` asserts that each control is enabled, so this helper fails if the amount or account is
     * still invalid.
     */
    private static void withdraw(WithDepositActivity deposit, String password) {
        tap(deposit.findViewById(R.id.btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.edit_weight), password);
        tap(dialog.findViewById(R.id.layout_btn));
    }

    // types at the end of the field, one character at a time, as a keyboard does
    private static void type(EditText edit, String text) {
        // Clearing first makes the call replace the field's text. Inserting one character at a
        // time at the cursor lets length limits and text watchers see each keystroke.
        edit.setText("");
        for (char c : text.toCharArray()) {
            edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
        }
        // Runs the work that the watchers posted, such as enabling buttons, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a user can only tap an enabled control
    private static void tap(View view) {
        assertTrue(view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertRow(ListView list, int position, String title, String amount, String residue, String day) {
        // Passing a null convert view builds a fresh row from the adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertEquals(amount, ((TextView) row.findViewById(R.id.text_amount)).getText().toString());
        assertEquals(residue, ((TextView) row.findViewById(R.id.text_residue)).getText().toString());
        // A null day skips the date check for rows whose day the test does not fix.
        assertTrue(day == null || day.equals(((TextView) row.findViewById(R.id.text_time)).getText().toString()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
