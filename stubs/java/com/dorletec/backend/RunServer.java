/*
 * Stand-in for the app's backend: the business server, the login server and Qiniu's upload host
 * in one small HTTP server (JDK com.sun.net.httpserver + Gson), state in memory. It answers every
 * RunApi call as the app reads it: HTTP 200 with {code,msg,result} (login: the tokens at the top
 * level), times in epoch seconds, no nulls. The operator's and customer's part (orders, payment,
 * verification decisions, the SMS codes it "sent") are plain methods on this object; those the
 * push server would announce return the push payload.
 */
package com.dorletec.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RunServer implements HttpHandler {

    /** 跑腿员 */
    public static class User {
        public String id, phone, password, clientId = "";
        public int authStatus = 1; // 1 未认证，2 认证中，4 认证成功，8 认证失败
        public String authMsg = "", name = "", idNum = "", rannerNum = "";
        public String headPicID = "", idPositivePicID = "", idNegativePicID = "";
        public double residue;
        public boolean isWorking, isHasBox;
        public double lat, lng;
        public long locTime;
    }

    /** 订单：type 2 代取送，4 寄快递；status 1 进行中，2 已完成，4 已取消 */
    public static class Order {
        public String orderID, orderNum, runnerId = "";
        public int type, status = 1, detailStatus = 64;
        public boolean isTimelyOrder;
        public String goodsType = "", memo = "", takeAddr = "", sendAddr = "", takePhone = "", sendPhone = "";
        public double takeLat, takeLng, sendLat, sendLng;
        public double runningCost, tip, estimateCost, expressCost;
        public String weight = "", expressNum = "", expressCompany = "", barCode = "";
        public long createTime, appointmentTime, startTime, finishTime, cancelTime;
        public double grabLat, grabLng;
        public String eventID = "";
        public long eventTime;
        public boolean isUserRated;
        public int score;
        public String ratedMsg = "";
        public final Map<String, Long> stepTimes = new HashMap<>();
    }

    /** 交易流水：6 提现，7 寄快递，8 预约代取送，9 实时代取送，10 提现失败 */
    public static class Flow {
        public String id, transFlowNum, userId, memo = "", orderID = "";
        public int type;
        public double amount, residue;
        public long createTime;
    }

    // an SMS code (code) or a registToken (phone in code), each used once
    static class Code {
        final String code;
        final long expiresAt;

        Code(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    // detailStatus steps and the time field each one sets
    static final int[] TAKE_STEPS = {128, 256, 512, 1024, 2048, 4096, 8192};
    static final String[] TAKE_TIMES = {null, null, "finishTakeTime", "checkTakeCodeTime",
            "takePictureTime", "finishSendTime", "checkSendCodeTime"};
    static final int[] EXPRESS_STEPS = {64, 128, 256, 512, 1024};
    static final String[] EXPRESS_TIMES = {null, "finishTakeTime", "checkTakeCodeTime", null, null};

    static final int GRAB_WINDOW = 60;
    static final String BUCKET = "runningman", AK = "runmanAK", SK = "runmanSK";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>(); // phone -> user
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>(); // phone/codeType -> code
    private final Map<String, Code> registTokens = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Order> events = new HashMap<>();
    private final List<Flow> flows = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonObject version = new JsonObject(); // what the operator published last
    private int seq = 1000;
    private HttpServer server;

    public RunServer() {
        version.addProperty("AndroidRannerVersion", 0);
        for (String key : new String[]{"AndroidRannerDownload", "runnerClient", "userClient"}) {
            version.addProperty(key, "");
        }
    }

    public RunServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Where an upload is served (headPic and the ID picture URLs). */
    public String fileUrl(String key) {
        return key.isEmpty() ? "" : "http://localhost:" + port() + "/files/" + key;
    }

    /** Stores a file as the operator would (e.g. a new APK) and returns where it is served. */
    public synchronized String putFile(String key, byte[] bytes) {
        files.put(key, bytes);
        return fileUrl(key);
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("POST") && path.equals("/")) {
                upload(ex, body);
                return;
            }
            if (method.equals("GET") && path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(ex, 200, "image/jpeg", files.get(path.substring(7)));
                return;
            }
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
            JsonObject reply = route(method, path, params(ex, body), token, ex.getRequestHeaders().getFirst("X-Client-Id"));
            if (reply == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private JsonObject route(String method, String path, Map<String, String> p, String token, String clientId) {
        String[] s = path.split("/");
        String route = method + " " + path;
        if (path.matches("/api/(users|vericode)/[^/]+/(exists|verify)")) {
            route = method + " /api/" + s[2] + "/*/" + s[4];
        } else if (path.matches("/api/(orders|transflows)/[^/]+")) {
            route = method + " /api/" + s[2] + "/*";
        }
        switch (route) {
            case "POST /oauth/token":
                return login(p.get("grant_type"), p.get("username"), p.get("password"), clientId);
            case "GET /api/version":
                return ok(version);
            case "GET /api/users/*/exists":
                return ok("{\"isExist\":" + users.containsKey(s[3]) + "}");
            case "GET /api/vericode":
                codes.put(p.get("phone") + "/" + p.get("codeType"),
                        new Code(String.format(Locale.ROOT, "%04d", random.nextInt(10000)), now() + 300));
                return ok(true);
            case "POST /api/vericode/*/verify":
                return verifiVericode(s[3], p.get("veriCode"));
            case "POST /api/register":
                return regist(p.get("userName"), p.get("registToken"), p.get("password"));
        }
        if (!path.startsWith("/api/")) {
            return null;
        }
        User u = tokens.get(token);
        if (u == null) {
            return fail(401, "登录已失效，请重新登录");
        }
        switch (route) {
            case "POST /api/location":
                u.lng = num(p.get("lng"));
                u.lat = num(p.get("lat"));
                u.locTime = now();
                return ok(true);
            case "POST /api/user/modify":
                u.password = p.get("password");
                return ok(true);
            case "GET /api/user":
                return ok(userInfo(u));
            case "GET /api/upload-token":
                return ok(uploadToken("auth/" + u.id + "/" + p.get("imageType") + "/" + UUID.randomUUID() + ".jpg"));
            case "POST /api/user/auth":
                return authUserInfo(u, p);
            case "POST /api/work-state":
                if (!Boolean.parseBoolean(p.get("isWorking")) && !tasks(u).isEmpty()) {
                    return fail(400, "您还有未完成的任务，暂时不能收工");
                }
                u.isWorking = Boolean.parseBoolean(p.get("isWorking"));
                u.isHasBox = Boolean.parseBoolean(p.get("isHasBox"));
                return ok(true);
            case "GET /api/tasks/current":
                JsonArray tasks = new JsonArray();
                for (Order o : tasks(u)) {
                    tasks.add(detail(o));
                }
                return ok(tasks);
            case "GET /api/grab-info":
                return grabInfo(p.get("eventID"), num(p.get("lat")), num(p.get("lng")));
            case "POST /api/grab":
                return grab(u, p.get("eventID"), num(p.get("lat")), num(p.get("lng")));
            case "GET /api/orders":
                return myOrders(u, integer(p.get("page"), 1), integer(p.get("pageSize"), 10), integer(p.get("queryType"), 5));
            case "GET /api/orders/*":
                Order o = orders.get(s[3]);
                return o == null || !o.runnerId.equals(u.id) ? fail(404, "订单不存在") : ok(detail(o).toString());
            case "GET /api/transflows":
                return transflows(u, integer(p.get("page"), 1), integer(p.get("pageSize"), 10));
            case "GET /api/transflows/*":
                for (Flow f : flows) {
                    if (f.id.equals(s[3]) && f.userId.equals(u.id)) {
                        return ok(gson.toJson(f));
                    }
                }
                return fail(404, "流水不存在");
            case "POST /api/withdraw":
                return withdraw(u, num(p.get("amount")), p.get("aliAccount"), p.get("password"));
            case "POST /api/logout":
                tokens.remove(token);
                return ok(true);
        }
        return null;
    }

    // ------------------------------------------------------------------ calls

    private JsonObject login(String grantType, String phone, String password, String clientId) {
        User u = users.get(phone);
        if ("smslogin".equals(grantType)) {
            if (u == null || !useCode(phone + "/4", password)) {
                return fail(400, "验证码错误");
            }
        } else if (u == null || !u.password.equals(password)) {
            return fail(400, "用户名或密码错误");
        }
        if (clientId != null) {
            u.clientId = clientId;
        }
        String access = UUID.randomUUID().toString();
        tokens.put(access, u);
        JsonObject r = new JsonObject();
        r.addProperty("access_token", access);
        r.addProperty("refresh_token", UUID.randomUUID().toString());
        r.addProperty("token_type", "bearer");
        return r;
    }

    // accepts a code of any type sent to the phone, and hands out a registToken for it
    private JsonObject verifiVericode(String phone, String veriCode) {
        if (!useCode(phone + "/3", veriCode) && !useCode(phone + "/4", veriCode) && !useCode(phone + "/2", veriCode)) {
            return fail(400, "验证码错误");
        }
        String registToken = UUID.randomUUID().toString();
        registTokens.put(registToken, new Code(phone, now() + 1800));
        return ok(registToken);
    }

    private JsonObject regist(String phone, String registToken, String password) {
        Code t = registTokens.get(registToken);
        if (t == null || !t.code.equals(phone) || t.expiresAt < now()) {
            return fail(400, "验证已失效，请重新获取验证码");
        }
        if (users.containsKey(phone)) {
            return fail(400, "用户已存在");
        }
        registTokens.remove(registToken);
        User u = new User();
        u.id = "u" + (++seq);
        u.phone = phone;
        u.password = password;
        users.put(phone, u);
        return ok(true);
    }

    private JsonObject userInfo(User u) {
        long today = dayStart(today());
        int orderCount = 0, todayOrders = 0, todayComplete = 0, rated = 0, scores = 0, withdraws = 0;
        double reward = 0;
        for (Order o : orders.values()) {
            if (o.runnerId.equals(u.id)) {
                orderCount++;
                todayOrders += o.startTime >= today ? 1 : 0;
                todayComplete += o.status == 2 && o.finishTime >= today ? 1 : 0;
                rated += o.isUserRated ? 1 : 0;
                scores += o.isUserRated ? o.score : 0;
            }
        }
        for (Flow f : flows) {
            if (f.userId.equals(u.id) && f.createTime >= today) {
                reward += f.type >= 7 && f.type <= 9 ? f.amount : 0;
                withdraws += f.type == 6 ? 1 : 0;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("authStatus", u.authStatus);
        r.addProperty("authMsg", u.authMsg);
        r.addProperty("name", u.name);
        r.addProperty("IDNum", u.idNum);
        r.addProperty("phone", u.phone);
        r.addProperty("rannerNum", u.rannerNum);
        r.addProperty("rannerScore", rated == 0 ? 0 : scores / rated);
        r.addProperty("headPicID", u.headPicID);
        r.addProperty("IDPositivePicID", u.idPositivePicID);
        r.addProperty("IDNegativePicID", u.idNegativePicID);
        r.addProperty("headPic", fileUrl(u.headPicID));
        r.addProperty("IDPositivePicUrl", fileUrl(u.idPositivePicID));
        r.addProperty("IDNegativePicUrl", fileUrl(u.idNegativePicID));
        r.addProperty("residue", money(u.residue));
        r.addProperty("isWorking", u.isWorking);
        r.addProperty("orderCount", orderCount);
        r.addProperty("todayOrderCount", todayOrders);
        r.addProperty("todayCompleteOrderCount", todayComplete);
        r.addProperty("todayReward", money(reward));
        r.addProperty("todayWithdrawCount", withdraws);
        return r;
    }

    // a Qiniu upload token: ak:sign:policy, signed with HMAC-SHA1 as the storage service does
    private JsonObject uploadToken(String key) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET + ":" + key);
        policy.addProperty("deadline", now() + 3600);
        String encoded = base64(gson.toJson(policy).getBytes(StandardCharsets.UTF_8));
        JsonObject r = new JsonObject();
        r.addProperty("token", AK + ":" + sign(encoded) + ":" + encoded);
        r.addProperty("key", key);
        return r;
    }

    private JsonObject authUserInfo(User u, Map<String, String> p) {
        if (u.authStatus == 2 || u.authStatus == 4) {
            return fail(400, u.authStatus == 2 ? "您的账户正在认证中，请耐心等待" : "您的账户已通过认证");
        }
        u.name = str(p.get("name"));
        u.idNum = str(p.get("idNum"));
        u.headPicID = str(p.get("authHeadPicID"));
        u.idPositivePicID = str(p.get("idPositivePicID"));
        u.idNegativePicID = str(p.get("idNegativePicID"));
        u.authStatus = 2;
        u.authMsg = "";
        return ok(true);
    }

    private JsonObject grabInfo(String eventID, double lat, double lng) {
        Order o = events.get(eventID);
        String gone = gone(o, eventID);
        if (gone != null) {
            return fail(400, gone);
        }
        JsonObject r = new JsonObject();
        r.addProperty("orderType", o.type);
        r.addProperty("isTimelyOrder", o.isTimelyOrder);
        if (o.appointmentTime > 0) {
            r.addProperty("appointmentTime", o.appointmentTime);
        }
        r.addProperty("createTime", o.eventTime);
        r.addProperty("orderID", o.orderID);
        r.addProperty("goodsType", o.goodsType);
        r.addProperty("runningCost", money(o.runningCost));
        r.addProperty("tip", o.tip == 0 ? "0" : money(o.tip));
        r.addProperty("estimateCost", money(o.estimateCost));
        r.addProperty("takeAddr", o.takeAddr);
        r.addProperty("senderAddr", o.takeAddr);
        r.addProperty("sendAddr", o.sendAddr);
        r.addProperty("memo", o.memo);
        r.addProperty("takeDistance", distance(lat, lng, o.takeLat, o.takeLng));
        r.addProperty("senderDistance", distance(lat, lng, o.takeLat, o.takeLng));
        r.addProperty("takeSendDistance", distance(o.takeLat, o.takeLng, o.sendLat, o.sendLng));
        return ok(r);
    }

    // first runner wins; a late one gets isSuccess false
    private JsonObject grab(User u, String eventID, double lat, double lng) {
        Order o = events.get(eventID);
        if (o == null) {
            return fail(404, "订单不存在");
        }
        JsonObject r = new JsonObject();
        r.addProperty("isSuccess", gone(o, eventID) == null);
        if (gone(o, eventID) == null) {
            assign(o, u, lat, lng);
            r.addProperty("orderType", o.type);
            r.addProperty("orderID", o.orderID);
            r.addProperty("isTimelyOrder", o.isTimelyOrder);
        }
        return ok(r);
    }

    private String gone(Order o, String eventID) {
        if (o == null) {
            return "订单不存在";
        } else if (o.status == 4) {
            return "订单已取消";
        } else if (!o.runnerId.isEmpty()) {
            return "订单已被抢走";
        } else if (!o.eventID.equals(eventID) || now() - o.eventTime > GRAB_WINDOW) {
            return "订单已失效";
        }
        return null;
    }

    private void assign(Order o, User u, double lat, double lng) {
        o.runnerId = u.id;
        o.startTime = now();
        o.grabLat = lat;
        o.grabLng = lng;
        if (o.type == 2) {
            o.detailStatus = 128;
        }
    }

    private List<Order> tasks(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.status == 1 && o.runnerId.equals(u.id)) {
                list.add(o);
            }
        }
        return list;
    }

    // finished and cancelled orders, by createTime: 1 today, 2 yesterday, 3 this week, 4 this month, 5 all
    private JsonObject myOrders(User u, int page, int pageSize, int queryType) {
        LocalDate d = today();
        long from = 0, to = Long.MAX_VALUE;
        if (queryType == 1) {
            from = dayStart(d);
            to = dayStart(d.plusDays(1));
        } else if (queryType == 2) {
            from = dayStart(d.minusDays(1));
            to = dayStart(d);
        } else if (queryType == 3) {
            from = dayStart(d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
        } else if (queryType == 4) {
            from = dayStart(d.withDayOfMonth(1));
        }
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.runnerId.equals(u.id) && o.status != 1 && o.createTime >= from && o.createTime < to) {
                list.add(o);
            }
        }
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        JsonArray r = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < list.size() && i < page * pageSize; i++) {
            r.add(detail(list.get(i)));
        }
        return ok(r.toString());
    }

    // every field of the list item, the two detail beans and the current task, times as epoch seconds
    private JsonObject detail(Order o) {
        long end = o.finishTime > 0 ? o.finishTime : o.cancelTime > 0 ? o.cancelTime : now();
        long take = time(o, "finishTakeTime"), sent = time(o, "finishSendTime");
        boolean started = o.startTime > 0;
        int toTake = started ? distance(o.grabLat, o.grabLng, o.takeLat, o.takeLng) : 0;
        int takeSend = o.type == 2 ? distance(o.takeLat, o.takeLng, o.sendLat, o.sendLng) : 0;
        // expected seconds: the appointment if there is one, else riding at 4 m/s plus 10 minutes
        long expectTake = !started ? 0 : o.appointmentTime > 0 ? o.appointmentTime - o.startTime : 600 + toTake / 4;
        long surplusTake = !started ? 0 : expectTake - ((take > 0 ? take : end) - o.startTime);
        long expectSend = o.type == 2 ? 600 + takeSend / 4 : 0;
        long surplusSend = take > 0 ? expectSend - ((sent > 0 ? sent : end) - take) : expectSend;
        JsonObject r = new JsonObject();
        r.addProperty("orderID", o.orderID);
        r.addProperty("orderNum", o.orderNum);
        r.addProperty("type", o.type);
        r.addProperty("status", o.status);
        r.addProperty("detailStatus", o.detailStatus);
        r.addProperty("isTimelyOrder", o.isTimelyOrder);
        r.addProperty("goodsType", o.goodsType);
        r.addProperty("memo", o.memo);
        r.addProperty("takeAddr", o.takeAddr);
        r.addProperty("sendAddr", o.sendAddr);
        r.addProperty("takePhone", o.takePhone);
        r.addProperty("sendPhone", o.sendPhone);
        r.addProperty("takeLat", o.takeLat);
        r.addProperty("takeLng", o.takeLng);
        r.addProperty("sendLat", o.sendLat);
        r.addProperty("sendLng", o.sendLng);
        r.addProperty("runningCost", money(o.runningCost));
        r.addProperty("tip", o.tip == 0 ? "0" : money(o.tip));
        r.addProperty("expressCost", money(o.expressCost));
        r.addProperty("weight", o.weight);
        r.addProperty("expressNum", o.expressNum);
        r.addProperty("expressCompany", o.expressCompany);
        r.addProperty("barCode", o.barCode);
        r.addProperty("createTime", String.valueOf(o.createTime));
        r.addProperty("appointment", String.valueOf(o.appointmentTime));
        r.addProperty("appointmentTime", String.valueOf(o.appointmentTime));
        r.addProperty("startTime", String.valueOf(o.startTime));
        r.addProperty("cancelTime", String.valueOf(o.cancelTime));
        for (String name : TAKE_TIMES) {
            if (name != null) {
                r.addProperty(name, String.valueOf(time(o, name)));
            }
        }
        r.addProperty("totalMileage", toTake + takeSend);
        r.addProperty("totalTime", started ? end - o.startTime : 0);
        r.addProperty("expectTakeTime", expectTake);
        r.addProperty("realTakeTime", take > 0 ? take - o.startTime : 0);
        r.addProperty("surplusTakeTime", surplusTake);
        r.addProperty("takeAdvanceTime", surplusTake);
        r.addProperty("surplusTime", surplusTake);
        r.addProperty("expectSendTime", expectSend);
        r.addProperty("realSendTime", take > 0 && sent > 0 ? sent - take : 0);
        r.addProperty("surplusSendTime", surplusSend);
        r.addProperty("sendAdvanceTime", surplusSend);
        r.addProperty("isUserRated", o.isUserRated);
        r.addProperty("score", o.score);
        r.addProperty("ratedMsg", o.ratedMsg);
        return r;
    }

    private JsonObject transflows(User u, int page, int pageSize) {
        List<Flow> list = new ArrayList<>();
        for (Flow f : flows) {
            if (f.userId.equals(u.id)) {
                list.add(0, f);
            }
        }
        int from = Math.max(0, Math.min(list.size(), (page - 1) * pageSize));
        JsonObject r = new JsonObject();
        r.addProperty("residue", money(u.residue));
        r.add("transFlowList", gson.toJsonTree(list.subList(from, Math.min(list.size(), from + pageSize))));
        return ok(r.toString());
    }

    private JsonObject withdraw(User u, double amount, String account, String password) {
        if (!(amount > 0)) {
            return fail(400, "提现金额不正确");
        } else if (amount > u.residue) {
            return fail(400, "余额不足");
        } else if (!u.password.equals(password)) {
            return fail(400, "密码错误");
        } else if (userInfo(u).get("todayWithdrawCount").getAsInt() > 0) {
            return fail(400, "一天只能提现一次");
        }
        addFlow(u, 6, -amount, str(account), "");
        return ok(true);
    }

    // ------------------------------------------------------------------ the operator's and customer's part

    /** A new order (type 2 take-and-send, 4 express), awaiting a runner; set its public fields before dispatch. */
    public synchronized Order createOrder(int type, boolean isTimelyOrder) {
        Order o = new Order();
        o.orderID = "o" + (++seq);
        o.orderNum = "RM" + now() + seq;
        o.type = type;
        o.isTimelyOrder = type == 2 && isTimelyOrder;
        o.createTime = now();
        o.appointmentTime = o.isTimelyOrder ? 0 : o.createTime + 3600;
        orders.put(o.orderID, o);
        return o;
    }

    public synchronized Order order(String orderID) {
        return orders.get(orderID);
    }

    public synchronized User user(String phone) {
        return users.get(phone);
    }

    /** Offers the order to the runners: a new event, grabbable for 60 s. Returns the 1001 push payload. */
    public synchronized String dispatch(String orderID) {
        Order o = orders.get(orderID);
        o.eventID = "e" + (++seq);
        o.eventTime = now();
        events.put(o.eventID, o);
        JsonObject r = new JsonObject();
        r.addProperty("eventType", 1001);
        r.addProperty("eventID", o.eventID);
        r.addProperty("createTime", o.eventTime);
        return r.toString();
    }

    /** The runner's next step of a grabbed order; returns the new detailStatus. Express payment is pay's. */
    public synchronized int advance(String orderID) {
        Order o = orders.get(orderID);
        int[] steps = o.type == 2 ? TAKE_STEPS : EXPRESS_STEPS;
        int i = indexOf(steps, o.detailStatus) + 1;
        if (o.status != 1 || o.runnerId.isEmpty() || i == 0 || i == steps.length || steps[i] == 1024 && o.type == 4) {
            throw new IllegalStateException("order " + orderID + " cannot advance from " + o.detailStatus);
        }
        step(o, steps, o.type == 2 ? TAKE_TIMES : EXPRESS_TIMES, i);
        return o.detailStatus;
    }

    /** The customer pays: 32 becomes 64, a weighed express order (512) becomes 1024. Returns the 1002 payload. */
    public synchronized String pay(String orderID) {
        Order o = orders.get(orderID);
        if (o.detailStatus == 32) {
            o.detailStatus = 64;
        } else if (o.type == 4 && o.detailStatus == 512) {
            o.detailStatus = 1024;
        } else {
            throw new IllegalStateException("order " + orderID + " is not awaiting payment");
        }
        return push(1002, orderID);
    }

    /** Completes a grabbed order through its remaining steps and credits the runner with fee and tip. */
    public synchronized void finish(String orderID) {
        Order o = orders.get(orderID);
        if (o.status != 1 || o.runnerId.isEmpty()) {
            throw new IllegalStateException("order " + orderID + " cannot finish");
        }
        int[] steps = o.type == 2 ? TAKE_STEPS : EXPRESS_STEPS;
        for (int i = indexOf(steps, o.detailStatus) + 1; i < steps.length; i++) {
            step(o, steps, o.type == 2 ? TAKE_TIMES : EXPRESS_TIMES, i);
        }
        o.status = 2;
        o.finishTime = now();
        for (User u : users.values()) {
            if (u.id.equals(o.runnerId)) {
                addFlow(u, o.type == 4 ? 7 : o.isTimelyOrder ? 9 : 8, o.runningCost + o.tip, "", orderID);
            }
        }
    }

    /** The customer cancels; detailStatus stays where it was. Returns the 1003 payload. */
    public synchronized String cancel(String orderID) {
        Order o = orders.get(orderID);
        if (o.status != 1) {
            throw new IllegalStateException("order " + orderID + " is closed");
        }
        o.status = 4;
        o.cancelTime = now();
        return push(1003, orderID);
    }

    public synchronized void rate(String orderID, int score, String ratedMsg) {
        Order o = orders.get(orderID);
        o.isUserRated = true;
        o.score = score;
        o.ratedMsg = ratedMsg;
    }

    /** A finished order of the given runner, grabbed from where the runner last reported; returns its ID. */
    public synchronized String addFinishedOrder(String phone, int type, boolean isTimelyOrder, double runningCost) {
        Order o = createOrder(type, isTimelyOrder);
        o.runningCost = runningCost;
        User u = users.get(phone);
        assign(o, u, u.lat, u.lng);
        finish(o.orderID);
        return o.orderID;
    }

    /** Publishes a runner app version and the user app, both served from here (the runner QR code is the APK's address). */
    public synchronized void publish(int versionCode, byte[] runnerApk, byte[] userApk) {
        String download = putFile("runman-" + versionCode + ".apk", runnerApk);
        version.addProperty("AndroidRannerVersion", versionCode);
        version.addProperty("AndroidRannerDownload", download);
        version.addProperty("runnerClient", download);
        version.addProperty("userClient", putFile("user.apk", userApk));
    }

    /** Verification passed: status 4 and a worker number. Returns the 1009 payload. */
    public synchronized String approveAuth(String phone) {
        User u = users.get(phone);
        u.authStatus = 4;
        u.authMsg = "";
        u.rannerNum = String.valueOf(++seq);
        return push(1009, u.id);
    }

    /** Verification refused with a reason: status 8. Returns the 1008 payload. */
    public synchronized String rejectAuth(String phone, String authMsg) {
        User u = users.get(phone);
        u.authStatus = 8;
        u.authMsg = authMsg;
        return push(1008, u.id);
    }

    /** The SMS code last "sent" to the phone for codeType (3 register, 4 forgot password), or null. */
    public synchronized String smsCode(String phone, int codeType) {
        Code c = codes.get(phone + "/" + codeType);
        return c == null ? null : c.code;
    }

    // ------------------------------------------------------------------ the Qiniu upload host

    // POST / multipart file, key, token (through the HTTP proxy setting); the bytes are served at /files/<key>
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        String key = new String(parts.getOrDefault("key", new byte[0]), StandardCharsets.UTF_8);
        String[] token = new String(parts.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8).split(":");
        JsonObject r = new JsonObject();
        // Every refusal here is a 401 with the same error text, whatever went wrong, while Qiniu
        // gives other failures their own status codes and messages.
        int status = 401;
        // Only token[1] is checked, against a signature always made with SK; the access key in
        // token[0] is ignored, whereas Qiniu rejects a token whose access key it does not know.
        if (token.length == 3 && token[1].equals(sign(token[2])) && parts.containsKey("file")) {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // The scope must name this exact key; Qiniu also accepts a scope of the bucket alone,
            // which allows any key, so a token of that form fails here.
            if (policy.get("scope").getAsString().equals(BUCKET + ":" + key) && policy.get("deadline").getAsLong() >= now()) {
                files.put(key, parts.get("file"));
                status = 200;
                // This is the plain url-safe Base64 of the SHA-1. Qiniu's hash is its own etag:
                // for files up to 4 MB it puts a marker byte before the SHA-1, and for larger ones
                // it hashes the block digests, so the two values never match.
                r.addProperty("hash", hash(parts.get("file")));
                r.addProperty("key", key);
            }
        }
        if (status != 200) {
            r.addProperty("error", "bad token");
        }
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        send(ex, status, "application/json", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]*).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            Matcher m = name.matcher(new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    // ------------------------------------------------------------------ helpers

    private void step(Order o, int[] steps, String[] times, int i) {
        o.detailStatus = steps[i];
        if (times[i] != null) {
            o.stepTimes.put(times[i], now());
        }
    }

    private static long time(Order o, String name) {
        Long t = o.stepTimes.get(name);
        return t == null ? 0 : t;
    }

    private void addFlow(User u, int type, double amount, String memo, String orderID) {
        u.residue = Math.round((u.residue + amount) * 100) / 100.0;
        Flow f = new Flow();
        f.id = "f" + (++seq);
        f.transFlowNum = "T" + now() + seq;
        f.userId = u.id;
        f.type = type;
        f.amount = amount;
        f.residue = u.residue;
        f.memo = memo;
        f.orderID = orderID;
        f.createTime = now();
        flows.add(f);
    }

    private boolean useCode(String key, String code) {
        Code c = codes.get(key);
        if (c == null || !c.code.equals(code) || c.expiresAt < now()) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static String push(int eventType, String resourceID) {
        JsonObject r = new JsonObject();
        r.addProperty("eventType", eventType);
        r.addProperty("resourceID", resourceID);
        return r.toString();
    }

    private JsonObject ok(Object result) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 200);
        r.addProperty("msg", "ok");
        r.add("result", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
        return r;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.addProperty("result", "");
        return r;
    }

    // query string, then a JSON or form body
    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") && text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (type.contains("form-urlencoded")) {
            form(text, p);
        }
        return p;
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    private static String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SK.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return base64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(byte[] data) {
        try {
            return base64(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // great-circle distance in whole metres
    static int distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static int integer(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    // epoch seconds; where Robolectric loads this class, System.currentTimeMillis is its shadowed clock
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static LocalDate today() {
        return Instant.ofEpochSecond(now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static long dayStart(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }
}
