/*
 * Serves three fake services from one JDK HttpServer, holding all state in memory. The app back
 * end routes on the first part of the query string to per-endpoint handlers that share the users,
 * codes, feedbacks, files and orders maps. The traffic endpoint hands four coordinates to Road.
 * The pay endpoint creates or reuses an order and returns a signed field set. The public methods
 * let a test start the server, read the URLs, read the last SMS code, add users, reply to feedback
 * and change version limits.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the app's back end (Constant.BASE_URL, "AdminService/index.php?/App/..."), the traffic service
 * (GDTrafficWs.getForwardStatus) and the WeChat pay service (upay PayUtil.weChatPayUrl, sharelib PayWS.PayUrl),
 * none of which can be had here. Plain JDK HTTP on 127.0.0.1, state in memory, seed data from /stubdata/*.json.
 * Every reply is {"status":1,"msg":…,"data":…} or {"status":0,"msg":…}.
 * Traffic events: eventtype "1" 交通事故 (counted in accidentcount), "2" 突发事件 (outburstcount), "3" 施工.
 */
public class StandInServer {

    static final String SMS_REGISTER = "12201", SMS_RECOVER = "12202", SMS_BIND = "12204";
    static final String FEEDBACK_OPINION = "12501", FEEDBACK_FAULT = "12502";
    /**
     * Fixed merchant id and signing key used for every prepay reply, in place of values issued by
     * the pay service.
     */
    static final String PARTNER_ID = "1900000109";             // the merchant's id at the pay service
    static final String PAY_KEY = "guangshenstandinpaykey0123456789"; // the merchant's signing key

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();     // userid -> user (with password)
    private final Map<String, String> codes = new HashMap<>();               // phone|smstype -> code
    private final Map<String, String> lastCodes = new HashMap<>();           // phone -> last code
    private final List<JSONObject> feedbacks = new ArrayList<>();            // in the order made
    private final Map<String, byte[]> files = new HashMap<>();               // served at /files/NAME
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();    // payno -> unpaid order
    private final JSONArray stations = seedArray("stations.json");
    private final JSONArray serviceareas = seedArray("serviceareas.json");
    private final JSONArray scenerys = seedArray("scenerys.json");
    private final JSONArray sections = seedArray("sections.json");
    private final JSONArray events = seedArray("events.json");
    private final JSONObject share = JSON.parseObject(seedText("share.json"), Feature.OrderedField);
    private final JSONObject version = JSON.parseObject(seedText("version.json"), Feature.OrderedField);
    private final Road road = new Road(stations, sections);
    private int nextUser = 10001, nextFeedback = 1, nextFile = 1, nextOrder = 1;
    private int newest = version.getIntValue("newest"), lowest = version.getIntValue("lowest");

    private StandInServer() throws IOException {
        for (String name : new String[]{share.getString("url"), share.getString("pic"), share.getString("qrcode"), version.getString("url")}) {
            try (InputStream in = seed(name)) {
                files.put(name, Form.readAll(in));
            }
        }
        // Port 0 lets the system pick a free port, so the URLs from root() are known only once the
        // server exists.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/AdminService/index.php", ex -> handle(ex, "app"));
        server.createContext("/GDTraffic/getForwardStatus", ex -> handle(ex, "traffic"));
        server.createContext("/WeChatPay/getPrepayId", ex -> handle(ex, "pay"));
        server.createContext("/files/", this::serveFile);
    }

    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return root() + "/AdminService/index.php?";
    }

    public String trafficUrl() {
        return root() + "/GDTraffic/getForwardStatus";
    }

    public String payUrl() {
        return root() + "/WeChatPay/getPrepayId";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized String addUser(String phone, String passwordMd5, String nickname) {
        return newUser(phone, passwordMd5, nickname, "", "").getString("userid");
    }

    public synchronized List<String> feedbackIds(String userid) {
        List<String> ids = new ArrayList<>();
        for (int i = feedbacks.size() - 1; i >= 0; i--) {
            if (feedbacks.get(i).getString("userid").equals(userid)) {
                ids.add(feedbacks.get(i).getString("feedbackid"));
            }
        }
        return ids;
    }

    public synchronized void reply(String feedbackid, String replyer, String replycontent) {
        for (JSONObject f : feedbacks) {
            if (f.getString("feedbackid").equals(feedbackid)) {
                f.put("replyer", replyer);
                f.put("replycontent", replycontent);
                f.put("replytime", now());
                f.put("status", "1");
                return;
            }
        }
        throw new IllegalArgumentException("no feedback " + feedbackid);
    }

    public synchronized void setVersions(int newest, int lowest) {
        this.newest = newest;
        this.lowest = lowest;
    }

    public static void main(String[] args) throws IOException {
        final StandInServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("back end:       " + s.baseUrl());
        System.out.println("traffic service: " + s.trafficUrl());
        System.out.println("pay service:     " + s.payUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex, String service) throws IOException {
        JSONObject reply;
        int code = 200;
        try {
            Form form = Form.read(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
            // Every handler and every public helper synchronizes on this server, so the maps and
            // counters need no other guarding; the form is parsed before the lock is taken.
            synchronized (this) {
                if (service.equals("traffic")) {
                    reply = forwardStatus(form);
                } else if (service.equals("pay")) {
                    reply = prepay(form);
                } else {
                    String query = ex.getRequestURI().getRawQuery();
                    // The route is the first '&'-separated part of the raw query, e.g.
                    // "/App/User/userLogin" from "?/App/User/userLogin&x=1"; no query gives "",
                    // which matches no case and yields 404.
                    String path = query == null ? "" : query.split("&")[0];
                    reply = app(path, form);
                    if (reply == null) {
                        code = 404;
                        reply = fail("接口不存在：" + path);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            reply = fail("服务器内部错误");
        }
        send(ex, code, "application/json; charset=utf-8", JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("gif") ? "image/gif" : ext.equals("html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- the back end ----

    private JSONObject app(String path, Form f) {
        switch (path) {
            case "/App/User/sendVerifyCode": return sendVerifyCode(f.get("phone"), f.get("smstype"));
            case "/App/User/registerAccount": return registerAccount(f);
            case "/App/User/userLogin": return userLogin(f);
            case "/App/User/forgetPassword": return forgetPassword(f);
            case "/App/User/resetPassword": return resetPassword(f);
            case "/App/User/wechatLogin": return wechatLogin(f);
            case "/App/User/bindingPhone": return bindingPhone(f);
            case "/App/User/bindingWechat": return bindingWechat(f);
            case "/App/User/unbundlingWechat": return unbundlingWechat(f);
            case "/App/User/updateUserInfo": return updateUserInfo(f);
            case "/App/User/getShareInfo": return shareInfo();
            case "/App/Feedback/opinion": return addFeedback(f, FEEDBACK_OPINION);
            case "/App/Feedback/facilityComplaint": return addFeedback(f, FEEDBACK_FAULT);
            case "/App/Feedback/getFeedbackList": return feedbackList(f.get("userid"), f.get("status"));
            case "/API/upload/do_upload": return upload(f);
            case "/App/AppVersion/getVersionInfo": return versionInfo(f.get("versioncode"));
            case "/App/Common/getSceneryServiceStationList": return stationList();
            case "/App/Common/getMapPubList": return mapPubList();
            case "/App/Common/getTrafficInfo": return trafficInfo();
            default: return null;
        }
    }

    private JSONObject sendVerifyCode(String phone, String smstype) {
        if (!phone.matches("1[3-9]\\d{9}")) {
            return fail("请输入正确的手机号码");
        }
        if (!smstype.equals(SMS_REGISTER) && !smstype.equals(SMS_RECOVER) && !smstype.equals(SMS_BIND)) {
            return fail("短信类型不正确");
        }
        if (smstype.equals(SMS_REGISTER) && userByPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        if (smstype.equals(SMS_RECOVER) && userByPhone(phone) == null) {
            return fail("该手机号未注册");
        }
        // No SMS is sent: the code is printed to standard output and kept for lastCode, and a new
        // code replaces an older one for the same phone and type.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + smstype, code);
        lastCodes.put(phone, code);
        System.out.println("[短信] " + phone + " 验证码 " + code + " (类型 " + smstype + ")");
        return ok("验证码已发送", null);
    }

    /** 核对并用掉 phone 在该用途下的验证码；不对时返回拒绝的话。 */
    private String useCode(String phone, String smstype, String code) {
        String kept = codes.get(phone + "|" + smstype);
        if (code.isEmpty()) {
            return "请输入验证码";
        }
        if (kept == null || !kept.equals(code)) {
            return "验证码错误";
        }
        codes.remove(phone + "|" + smstype);
        return null;
    }

    private JSONObject registerAccount(Form f) {
        String phone = f.get("phone"), password = f.get("password");
        if (phone.isEmpty() || password.isEmpty()) {
            return fail("手机号和密码不能为空");
        }
        if (userByPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        String why = useCode(phone, SMS_REGISTER, f.get("verifycode"));
        if (why != null) {
            return fail(why);
        }
        return ok("注册成功", publicUser(newUser(phone, password, "", "", "")));
    }

    private JSONObject userLogin(Form f) {
        JSONObject u = userByPhone(f.get("phone"));
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!u.getString("password").equals(f.get("password"))) {
            return fail("密码错误");
        }
        return ok("登录成功", publicUser(u));
    }

    private JSONObject forgetPassword(Form f) {
        String phone = f.get("phone"), password = f.get("password");
        JSONObject u = userByPhone(phone);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (password.isEmpty()) {
            return fail("新密码不能为空");
        }
        String why = useCode(phone, SMS_RECOVER, f.get("verifycode"));
        if (why != null) {
            return fail(why);
        }
        u.put("password", password);
        return ok("密码已重置", publicUser(u));
    }

    private JSONObject resetPassword(Form f) {
        JSONObject u = userByPhone(f.get("phone"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (!u.getString("password").equals(f.get("oldPassword"))) {
            return fail("原密码错误");
        }
        if (f.get("newPassword").isEmpty()) {
            return fail("新密码不能为空");
        }
        u.put("password", f.get("newPassword"));
        return ok("密码修改成功", publicUser(u));
    }

    private JSONObject wechatLogin(Form f) {
        String wechatcode = f.get("wechatcode");
        if (wechatcode.isEmpty()) {
            return fail("微信授权信息不完整");
        }
        JSONObject u = userBy("wechatcode", wechatcode);
        if (u == null) {
            // Any non-empty wechatcode not yet known creates a new account at once; nothing is
            // verified with WeChat.
            u = newUser("", "", f.get("username"), f.get("avatar"), wechatcode);
        }
        return ok("登录成功", publicUser(u));
    }

    private JSONObject bindingPhone(Form f) {
        String phone = f.get("phone"), password = f.get("password");
        JSONObject u = f.get("wechatCode").isEmpty() ? null : userBy("wechatcode", f.get("wechatCode"));
        if (u == null) {
            return fail("微信用户不存在");
        }
        JSONObject owner = userByPhone(phone);
        if (owner != null && owner != u) {
            return fail("该手机号已被其他账号使用");
        }
        if (phone.isEmpty() || password.isEmpty()) {
            return fail("手机号和密码不能为空");
        }
        String why = useCode(phone, SMS_BIND, f.get("verifyCode"));
        if (why != null) {
            return fail(why);
        }
        u.put("phone", phone);
        u.put("password", password);
        return ok("绑定成功", publicUser(u));
    }

    private JSONObject bindingWechat(Form f) {
        JSONObject u = userByPhone(f.get("phone"));
        String wechatCode = f.get("wechatCode");
        if (u == null) {
            return fail("用户不存在");
        }
        if (wechatCode.isEmpty()) {
            return fail("微信授权信息不完整");
        }
        JSONObject owner = userBy("wechatcode", wechatCode);
        if (owner != null && owner != u) {
            return fail("该微信已绑定其他账号");
        }
        u.put("wechatcode", wechatCode);
        return ok("绑定成功", publicUser(u));
    }

    private JSONObject unbundlingWechat(Form f) {
        JSONObject u = userByPhone(f.get("phone"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (u.getString("wechatcode").isEmpty()) {
            return fail("尚未绑定微信");
        }
        u.put("wechatcode", "");
        return ok("解绑成功", publicUser(u));
    }

    private JSONObject updateUserInfo(Form f) {
        JSONObject u = users.get(f.get("userid"));
        if (u == null) {
            return fail("用户不存在");
        }
        List<Form.Upload> pics = f.files("f_file[]");
        if (f.get("nickname").isEmpty() && pics.isEmpty()) {
            return fail("没有要修改的内容");
        }
        if (!f.get("nickname").isEmpty()) {
            u.put("nickname", f.get("nickname"));
        }
        if (!pics.isEmpty()) {
            u.put("picurl", keep(pics.get(0)));
        }
        return ok("修改成功", publicUser(u));
    }

    private JSONObject shareInfo() {
        JSONObject data = new JSONObject(true);
        data.put("title", share.getString("title"));
        data.put("content", share.getString("content"));
        data.put("url", fileUrl(share.getString("url")));
        data.put("pic", fileUrl(share.getString("pic")));
        data.put("qrcode", fileUrl(share.getString("qrcode")));
        return ok("获取成功", data);
    }

    private JSONObject addFeedback(Form f, String type) {
        String userid = f.get("userid");
        if (!users.containsKey(userid)) {
            return fail("用户不存在");
        }
        if (f.get("content").isEmpty()) {
            return fail("请填写反馈意见");
        }
        if (type.equals(FEEDBACK_FAULT) && (f.get("place").isEmpty() || f.get("longitude").isEmpty() || f.get("latitude").isEmpty())) {
            return fail("无法获取到定位信息");
        }
        List<String> urls = new ArrayList<>();
        if (!f.get("picurl").isEmpty()) {
            urls.add(f.get("picurl"));
        }
        for (Form.Upload u : f.files("f_file[]")) {
            urls.add(keep(u));
        }
        JSONObject fb = new JSONObject(true);
        fb.put("feedbackid", String.valueOf(nextFeedback++));
        fb.put("userid", userid);
        fb.put("feedbacktype", type);
        fb.put("intime", now());
        fb.put("content", f.get("content"));
        fb.put("picurl", String.join(",", urls));
        if (type.equals(FEEDBACK_FAULT)) {
            fb.put("place", f.get("place"));
            fb.put("longitude", f.get("longitude"));
            fb.put("latitude", f.get("latitude"));
        }
        // New feedback has status "2"; only reply() sets it to "1".
        fb.put("status", "2");
        fb.put("replyer", "");
        fb.put("replycontent", "");
        feedbacks.add(fb);
        return ok("提交成功", fb);
    }

    private JSONObject feedbackList(String userid, String status) {
        if (!users.containsKey(userid)) {
            return fail("用户不存在");
        }
        if (!status.equals("1") && !status.equals("2")) {
            return fail("状态参数不正确");
        }
        JSONArray list = new JSONArray();
        for (int i = feedbacks.size() - 1; i >= 0; i--) {
            JSONObject fb = feedbacks.get(i);
            if (fb.getString("userid").equals(userid) && fb.getString("status").equals(status)) {
                list.add(fb);
            }
        }
        return ok("获取成功", list);
    }

    private JSONObject upload(Form f) {
        List<Form.Upload> list = f.files("userfile");
        if (list.isEmpty()) {
            return fail("没有上传文件");
        }
        return ok("上传成功", keep(list.get(0)));
    }

    private JSONObject versionInfo(String versioncode) {
        if (!versioncode.matches("\\d+")) {
            return fail("版本号不正确");
        }
        int code = Integer.parseInt(versioncode);
        JSONObject data = new JSONObject(true);
        // With newest 5 and lowest 3, versioncode 4 gives isneedupdate true and ismust false.
        data.put("isneedupdate", code < newest);
        data.put("ismust", code < lowest);
        data.put("msg", code < lowest ? "当前版本已停止使用，请更新到新版本（版本号" + newest + "）：" + version.getString("notes")
                : code < newest ? "发现新版本（版本号" + newest + "）：" + version.getString("notes") : "当前已是最新版本");
        data.put("url", fileUrl(version.getString("url")));
        return ok("获取成功", data);
    }

    private JSONObject stationList() {
        JSONObject inner = new JSONObject(true);
        inner.put("scenerys", scenerys);
        inner.put("serviceareas", serviceareas);
        inner.put("stations", stations);
        JSONObject data = new JSONObject(true);
        data.put("data", inner);
        return ok("获取成功", data);
    }

    private JSONObject mapPubList() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < sections.size(); i++) {
            JSONObject sec = (JSONObject) sections.getJSONObject(i).clone();
            sec.put("startstation", stations.getJSONObject(road.indexOf(sec.getString("startpoiid"))).getString("name"));
            sec.put("endstation", stations.getJSONObject(road.indexOf(sec.getString("endpoiid"))).getString("name"));
            list.add(sec);
        }
        return ok("获取成功", list);
    }

    private JSONObject trafficInfo() {
        int outburst = 0, accident = 0;
        for (int i = 0; i < events.size(); i++) {
            String type = events.getJSONObject(i).getString("eventtype");
            if ("1".equals(type)) {
                accident++;
            } else if ("2".equals(type)) {
                outburst++;
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("outburstcount", outburst);
        data.put("accidentcount", accident);
        data.put("detailslist", events);
        return ok("获取成功", data);
    }

    // ---- the traffic service ----

    private JSONObject forwardStatus(Form f) {
        double[] v = new double[4];
        String[] names = {"lon1", "lat1", "lon2", "lat2"};
        for (int i = 0; i < names.length; i++) {
            try {
                v[i] = Double.parseDouble(f.get(names[i]));
            } catch (NumberFormatException e) {
                return fail("定位参数不正确：" + names[i]);
            }
        }
        return ok("获取成功", road.forwardStatus(v[0], v[1], v[2], v[3]));
    }

    // ---- the pay service ----

    private JSONObject prepay(Form f) {
        String payno = f.get("payno");
        if (payno.isEmpty()) {
            return fail("缺少支付单号");
        }
        JSONObject order = orders.get(payno);
        if (order == null) {
            order = new JSONObject(true);
            // The same payno reuses its order and prepayid; paystate is never changed from
            // "unpaid", and no money moves.
            order.put("ordernum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++));
            order.put("prepayid", "wx" + hex(15));
            order.put("payno", payno);
            order.put("systemcode", f.get("systemcode"));
            order.put("paymoney", f.get("paymoney"));
            order.put("paydesc", f.get("paydesc"));
            order.put("paystate", "unpaid");
            orders.put(payno, order);
        }
        Map<String, String> fields = new TreeMap<>();
        if (!f.get("appid").isEmpty()) {
            fields.put("appid", f.get("appid"));
        }
        fields.put("partnerid", PARTNER_ID);
        fields.put("prepayid", order.getString("prepayid"));
        fields.put("noncestr", hex(16));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        JSONObject data = new JSONObject(true);
        data.putAll(fields);
        // The TreeMap sorts the keys, so the signed text reads
        // "appid=…&noncestr=…&package=…&partnerid=…&prepayid=…&timestamp=…&key=" plus PAY_KEY,
        // hashed with MD5 in uppercase hex; a fresh nonce and timestamp change the sign on every
        // call.
        data.put("sign", md5(text.append("key=").append(PAY_KEY).toString()).toUpperCase());
        data.put("ordernum", order.getString("ordernum"));
        return ok("下单成功", data);
    }

    // ---- helpers ----

    private JSONObject newUser(String phone, String password, String nickname, String picurl, String wechatcode) {
        JSONObject u = new JSONObject(true);
        u.put("userid", String.valueOf(nextUser++));
        u.put("phone", phone);
        u.put("nickname", nickname);
        u.put("picurl", picurl);
        u.put("wechatcode", wechatcode);
        u.put("password", password);
        users.put(u.getString("userid"), u);
        return u;
    }

    private static JSONObject publicUser(JSONObject u) {
        JSONObject p = new JSONObject(true);
        for (String k : new String[]{"userid", "phone", "nickname", "picurl", "wechatcode"}) {
            p.put(k, u.getString(k));
        }
        return p;
    }

    private JSONObject userByPhone(String phone) {
        return phone.isEmpty() ? null : userBy("phone", phone);
    }

    private JSONObject userBy(String key, String value) {
        for (JSONObject u : users.values()) {
            if (value.equals(u.getString(key))) {
                return u;
            }
        }
        return null;
    }

    /** 保存上传的文件，返回它在本服务上的地址。 */
    private String keep(Form.Upload u) {
        int dot = u.filename.lastIndexOf('.');
        // Non-alphanumeric characters are removed from the extension, so "a.p-n g" is kept as
        // "upN.png".
        String ext = dot < 0 ? "" : u.filename.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "");
        String name = "up" + (nextFile++) + (ext.isEmpty() ? "" : "." + ext.toLowerCase());
        files.put(name, u.bytes);
        return fileUrl(name);
    }

    private String fileUrl(String name) {
        return root() + "/files/" + name;
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", 1);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    private static JSONObject fail(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", 0);
        o.put("msg", msg);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static InputStream seed(String name) {
        InputStream in = StandInServer.class.getResourceAsStream("/stubdata/" + name);
        if (in == null) {
            throw new IllegalStateException("missing seed file /stubdata/" + name);
        }
        return in;
    }

    private static String seedText(String name) {
        try (InputStream in = seed(name)) {
            return new String(Form.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray seedArray(String name) {
        return (JSONArray) JSON.parse(seedText(name), Feature.OrderedField);
    }
}
