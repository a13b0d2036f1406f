// Stands in for the app's backend service (the "gptapp" API behind api.ApiClient and the streamed
// chat behind api.StreamChatApi), which can't be had here. It runs on okhttp's MockWebServer on
// loopback, reads and answers the AES exchange with the app's own EncryptionInterceptor methods, and
// serves the wakeup files and web pages its config points at. Every answer is computed from the
// request; users are not VIP, orders are unpaid and nobody is over quota unless a test marks it.
package backend;

import api.ApiClient;
import api.EncryptionInterceptor;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class BackendStandIn extends Dispatcher {
    public static final int QUOTA = 10000;

    public final MockWebServer server = new MockWebServer();
    /** Checks of an image task answered "50070" before its result is ready. */
    public volatile int imagePendingChecks = 1;

    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final Map<String, int[]> users = new ConcurrentHashMap<>(); // id -> {vip, tokenUsed}
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final Map<String, String[]> refusals = new ConcurrentHashMap<>();
    private final Map<String, String> taskPrompts = new ConcurrentHashMap<>();
    private final Map<String, Integer> taskChecks = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> createdApps = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new Gson();

    /** Starts a stand-in on loopback and points the app's base URLs at it. */
    public static BackendStandIn startAndPointApp() {
        BackendStandIn b = new BackendStandIn().start();
        b.pointApp();
        return b;
    }

    public BackendStandIn start() {
        server.setDispatcher(this);
        try {
            server.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /** Points ApiClient's and StreamChatApi's base URLs here (and drops the built client). */
    public void pointApp() {
        ApiClient.baseUrl = url("");
        ApiClient.chatBaseUrl = url("");
        ApiClient.retrofit = null;
        ApiClient.apiService = null;
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    public String url(String path) {
        return server.url("/" + path).toString();
    }

    /** Method names of the calls received so far, in order ("streamChat" for the streamed chat, the path for files and pages). */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The parameters of the last call of that method, or null. */
    public Map<String, String> lastParams(String method) {
        return lastParams.get(method);
    }

    /** The user id a guest login with this device id gets. */
    public static String guestId(String deviceId) {
        return "g" + Integer.toHexString(String.valueOf(deviceId).hashCode());
    }

    public void addUser(String userId) {
        users.putIfAbsent(userId, new int[]{0, 0});
    }

    public void markVip(String userId) {
        addUser(userId);
        users.get(userId)[0] = 1;
    }

    public void markOverQuota(String userId) {
        addUser(userId);
        users.get(userId)[1] = QUOTA + 1;
    }

    public void markPaid(String outTradeNo) {
        paidOrders.add(outTradeNo);
    }

    /** Makes every later call of that method answer with this code and msg. */
    public void refuse(String method, String code, String msg) {
        refusals.put(method, new String[]{code, msg});
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.startsWith("/wakeup/")) {
            calls.add(path.substring(1));
            return new MockResponse().setBody("wakeup model " + url.pathSegments().get(1));
        }
        if (path.startsWith("/web/")) {
            calls.add(path.substring(1));
            String page = url.pathSegments().get(1);
            return new MockResponse().setHeader("Content-Type", "text/html")
                    .setBody("<html><head><title>" + page + "</title></head><body>" + page + "</body></html>");
        }
        Map<String, String> p = new HashMap<>();
        if (path.equals("/gptapp/stream/chat")) {
            for (String name : url.queryParameterNames()) p.put(name, url.queryParameter(name));
            p.put("method", "streamChat");
        } else {
            String body = request.getBody().readUtf8();
            for (String pair : body.split("&")) {
                if (pair.startsWith("p=")) {
                    String json = EncryptionInterceptor.aesDecrypt(URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8));
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) gson.fromJson(json, Map.class)).entrySet()) {
                        p.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
                    }
                }
            }
        }
        String method = p.get("method");
        calls.add(String.valueOf(method));
        lastParams.put(String.valueOf(method), p);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", "1");
        out.put("msg", "ok");
        String[] refusal = refusals.get(String.valueOf(method));
        if (refusal != null) {
            out.put("code", refusal[0]);
            out.put("msg", refusal[1]);
        } else if ("streamChat".equals(method)) {
            return streamChat(p);
        } else {
            answer(method, p, out);
        }
        return new MockResponse().setBody(EncryptionInterceptor.aesEncrypt(gson.toJson(out)));
    }

    private void answer(String method, Map<String, String> p, Map<String, Object> out) {
        String userId = p.get("userId");
        switch (String.valueOf(method)) {
            case "userLogin":
                if ("2".equals(p.get("platform"))) {
                    userId = guestId(p.get("formUserId"));
                    addUser(userId);
                    out.put("userType", "hellochat");
                }
                if (userId == null || !users.containsKey(userId)) {
                    fail(out, "40001", "user not found");
                } else {
                    putUser(userId, out);
                }
                break;
            case "config":
                config(out);
                break;
            case "getAzureToken":
                int[] u = userId == null ? null : users.get(userId);
                if (u == null) {
                    fail(out, "40001", "user not found");
                } else if (u[1] > QUOTA) {
                    fail(out, "50030", "voice quota exceeded");
                } else {
                    out.put("region", "standin");
                    out.put("azureToken", "token-" + userId + "-" + calls.size());
                    out.put("synthesis_voice_name_male", "zh-CN-YunxiNeural");
                    out.put("synthesis_voice_name_female", "zh-CN-XiaoxiaoNeural");
                    out.put("recong_lang", p.get("appLang"));
                }
                break;
            case "appList":
                appList(userId, p.get("cursor"), out);
                break;
            case "appCreateOrModify":
                int[] creator = userId == null ? null : users.get(userId);
                if (creator == null || creator[0] != 1) {
                    fail(out, "50010", "please subscribe to create apps");
                } else {
                    Map<String, Object> app = app(p.get("app_id") == null || p.get("app_id").isEmpty()
                            ? "my" + (createdApps.size() + 1) : p.get("app_id"), p.get("name"), p.get("desc"));
                    for (String key : new String[]{"temperature", "is_public", "mem_len", "postfix", "prefix", "voice_name"}) {
                        if (p.get(key) != null) app.put(key, p.get(key));
                    }
                    app.put("voice_config", Map.of("full_name", str(p, "voice_name"),
                            "pitch", str(p, "voice_pitch"), "role", str(p, "voice_role"),
                            "speed", str(p, "voice_speed"), "style", str(p, "voice_style"),
                            "style_degree", str(p, "voice_style_degree")));
                    app.put("user_id", userId);
                    app.put("status", 0); // under review
                    createdApps.removeIf(a -> a.get("app_id").equals(app.get("app_id")));
                    createdApps.add(0, app);
                }
                break;
            case "clearChat":
                out.put("reply", "cleared " + p.get("gpt_app_id"));
                break;
            case "submitImageChat":
                String taskId = "task" + (taskPrompts.size() + 1);
                taskPrompts.put(taskId, String.valueOf(p.get("prompt")));
                taskChecks.put(taskId, 0);
                out.put("task_id", taskId);
                out.put("estimatedCost", 3);
                break;
            case "checkImageChat":
                String id = String.valueOf(p.get("task_id"));
                Integer checks = taskChecks.get(id);
                if (checks == null) {
                    fail(out, "40004", "no such task");
                } else if (checks < imagePendingChecks) {
                    taskChecks.put(id, checks + 1);
                    fail(out, "50070", "processing");
                } else {
                    out.put("reply", "The picture answers: " + taskPrompts.get(id));
                    putUsage(userId, out);
                }
                break;
            case "cancelImageChat":
                taskChecks.remove(String.valueOf(p.get("task_id")));
                break;
            case "wxAppPay":
                String orderNo = "order-" + userId + "-" + p.get("goodsId") + "-" + calls.size();
                out.put("appid", "wx-standin");
                out.put("partnerid", "partner-standin");
                out.put("prepayid", "prepay-" + orderNo);
                out.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                out.put("nonceStr", Integer.toHexString(orderNo.hashCode()));
                out.put("package", "Sign=WXPay");
                out.put("sign", "sign-" + orderNo);
                out.put("outTradeNo", orderNo);
                break;
            case "wxAppPayCheck":
                if (!paidOrders.contains(String.valueOf(p.get("out_charge_no")))) {
                    fail(out, "50020", "order not paid");
                } else {
                    markVip(userId);
                    putUser(userId, out);
                }
                break;
            default:
                fail(out, "40000", "unknown method " + method);
        }
    }

    private static String str(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }

    private static void fail(Map<String, Object> out, String code, String msg) {
        out.put("code", code);
        out.put("msg", msg);
    }

    private void putUser(String userId, Map<String, Object> out) {
        out.put("userId", userId);
        out.put("remainVipDays", users.get(userId)[0] == 1 ? 30 : 0);
        putUsage(userId, out);
    }

    private void putUsage(String userId, Map<String, Object> out) {
        int[] u = userId == null ? null : users.get(userId);
        out.put("isVip", u != null ? u[0] : 0);
        out.put("tokenUsed", u != null ? u[1] : 0);
        out.put("tokenQuota", QUOTA);
    }

    private void config(Map<String, Object> out) {
        out.put("lang_default", "zh-CN-XiaoxiaoNeural");
        Map<String, Object> voice = new LinkedHashMap<>();
        voice.put("lang", "Chinese");
        voice.put("gender", "female");
        voice.put("name", "Xiaoxiao");
        voice.put("fullname", "zh-CN-XiaoxiaoNeural");
        voice.put("code", "zh-CN");
        voice.put("example", "你好");
        out.put("lang_list", List.of(voice));
        out.put("lang_config", Map.of("zh-CN", Map.of("rec_lang", List.of("zh-CN"), "voices", List.of("zh-CN-XiaoxiaoNeural"))));
        Map<String, Object> defaultApp = app("default", "Hello Chat", "A friendly assistant");
        defaultApp.keySet().retainAll(List.of("app_id", "code", "name", "desc", "voice_config"));
        out.put("default_app", defaultApp);
        List<Map<String, Object>> goods = new ArrayList<>();
        String[][] goodsRows = {{"vip_month", "Monthly", "30 days", "19.9"}, {"vip_year", "Yearly", "365 days", "168"}};
        for (String[] item : goodsRows) {
            goods.add(Map.of("goods_id", item[0], "title", item[1], "desc", item[2], "amount", Float.parseFloat(item[3])));
        }
        out.put("goodsList", goods);
        out.put("wakeup_config", List.of(Map.of("name", "Hello Chat", "url", url("wakeup/hello_chat.table")),
                Map.of("name", "Hi Buddy", "url", url("wakeup/hi_buddy.table"))));
        for (String page : new String[]{"terms", "private", "about", "feedback"}) {
            out.put(page, Map.of("ch", url("web/" + page + "-zh"), "en", url("web/" + page + "-en")));
        }
        out.put("goodsDesc", Map.of("ch", "订阅后可无限畅聊", "en", "Subscribe to chat without limits"));
    }

    private static Map<String, Object> app(String appId, String name, String desc) {
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("app_id", appId);
        app.put("code", appId);
        app.put("name", name);
        app.put("desc", desc);
        app.put("temperature", 0.7);
        app.put("is_public", 1);
        app.put("mem_len", "3");
        app.put("postfix", "");
        app.put("prefix", "");
        app.put("status", 1);
        app.put("user_id", "official");
        app.put("voice_name", "zh-CN-XiaoxiaoNeural");
        app.put("voice_config", Map.of("full_name", "zh-CN-XiaoxiaoNeural", "pitch", "1.0", "role", "",
                "speed", "1.0", "style", "", "style_degree", ""));
        return app;
    }

    /** Pages of 10: the user's own apps first, then 15 public ones; the next cursor is the next offset. */
    private void appList(String userId, String cursor, Map<String, Object> out) {
        List<Map<String, Object>> all = new ArrayList<>();
        synchronized (createdApps) {
            for (Map<String, Object> a : createdApps) if (a.get("user_id").equals(userId)) all.add(a);
        }
        for (int i = 1; i <= 15; i++) all.add(app("public" + i, "App " + i, "Public app number " + i));
        int from = cursor == null || cursor.equals("-1") || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int to = Math.min(all.size(), from + 10);
        out.put("data", from < to ? all.subList(from, to) : List.of());
        out.put("cursor", String.valueOf(Math.max(from, to)));
    }

    /** The ask result in the GPTData header, then the reply (built from the question) in data: chunks. */
    private MockResponse streamChat(Map<String, String> p) {
        String userId = p.get("userId");
        String prompt = String.valueOf(p.get("prompt"));
        String reply = "You asked: " + prompt + ". Here is a short answer, in two parts!";
        int[] u = userId == null ? null : users.get(userId);
        if (u != null) u[1] += prompt.length() + reply.length();
        Map<String, Object> ask = new LinkedHashMap<>();
        ask.put("code", u == null ? "40001" : "1");
        ask.put("msg", u == null ? "user not found" : "ok");
        putUsage(userId, ask);
        ask.put("reply", "");
        ask.put("voice_name", "zh-CN-XiaoxiaoNeural");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < reply.length(); i += 7) {
            Map<String, Object> choice = new LinkedHashMap<>();
            choice.put("delta", Map.of("content", reply.substring(i, Math.min(reply.length(), i + 7))));
            choice.put("index", 0);
            Map<String, Object> chunk = new LinkedHashMap<>();
            chunk.put("choices", List.of(choice));
            chunk.put("created", (int) (System.currentTimeMillis() / 1000));
            chunk.put("id", "chat-" + calls.size());
            chunk.put("model", "stand-in");
            chunk.put("object", "chat.completion.chunk");
            body.append("data: ").append(gson.toJson(chunk)).append("\n\n");
        }
        body.append("data: [DONE]\n\n");
        return new MockResponse().setHeader("GPTData", EncryptionInterceptor.aesEncrypt(gson.toJson(ask)).replace("\n", ""))
                .setHeader("Content-Type", "text/event-stream").setBody(body.toString());
    }
}
