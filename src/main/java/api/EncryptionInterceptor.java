/*
 * Encrypts each outgoing request and decrypts each response with AES in ECB mode, under a key
 * assembled at runtime. encryptRequest gathers the URL query parameters plus the app version into
 * a JSON map, encrypts it, and sends it as a POST form field. intercept then decrypts either the
 * body or, for askV2, a header, and swaps the plain JSON in as the response body. If decryption
 * fails, a JSON error with code "0" is substituted, which BaseCallback reports as an error.
 */
package api;

import android.os.SystemClock;
import android.util.Base64;

import app.util.AppInitializer;
import app.util.AppUtils;
import app.util.CacheFileStore;
import app.util.LogUtil;

import com.dalrifen.hellochat.MainApp;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

// 加密
public class EncryptionInterceptor implements Interceptor {

    public static final String TAG = "c";
    public static String aesKey;

    /**
     * Returns null instead of throwing when the input is null, is not valid base64, or fails to
     * decrypt; intercept relies on that null to substitute its error JSON.
     */
    public static String aesDecrypt(String str) {
        String ret = null;
        try {
            SecretKeySpec seckey = new SecretKeySpec(getAesKey().getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, seckey);
            byte[] decodedByteArray = Base64.decode(str, Base64.DEFAULT);
            byte[] decrypt = cipher.doFinal(decodedByteArray);
            ret = new String(decrypt, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.debug(TAG, "aesDecrypt: " + str);
            LogUtil.error(TAG, "aesDecrypt", e);
        }
        return ret;
    }

    public static String aesEncrypt(String str) {
        byte[] raw = getAesKey().getBytes(StandardCharsets.UTF_8);
        SecretKeySpec seckey = new SecretKeySpec(raw, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, seckey);
            byte[] encrypted = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT wraps lines every 76 characters; FormBody URL-encodes those line
            // breaks along with the rest of the value.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            LogUtil.error(TAG, "aesEncode", e);
            return null;
        }
    }

    /**
     * Removes rec_lang from every object under lang_config. If the content is not valid JSON, has
     * no lang_config, or has an entry that is not an object, the original string is returned
     * unchanged.
     */
    public static String removeRecLang(String content) {
        JSONObject contentJson;
        try {
            contentJson = new JSONObject(content);
            JSONObject langConfig = contentJson.getJSONObject("lang_config");
            JSONObject newLangConfig = new JSONObject();
            Iterator<String> iterator = langConfig.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject obj = langConfig.getJSONObject(key);
                if (obj.has("rec_lang")) {
                    obj.remove("rec_lang");
                }
                newLangConfig.put(key, obj);
            }
            contentJson.remove("lang_config");
            contentJson.put("lang_config", newLangConfig);
            return contentJson.toString();
        } catch (JSONException e) {
            LogUtil.warn(TAG, "deleteRecLang: ", e);
        }
        return content;
    }

    // Moves all query parameters (plus the app version) into one encrypted form field "p"
    public static Request encryptRequest(Request request) {
        request = request.newBuilder().build();
        HttpUrl url = request.url();
        HttpUrl.Builder urlBuilder = url.newBuilder();
        Map<String, String> params = new HashMap<>();
        // version is put first, so a query parameter named version overwrites it; a repeated query
        // name keeps only its last value.
        params.put("version", AppUtils.getVersion(MainApp.getInstance()));
        int size = request.url().querySize();
        for (int i = 0; i < size; i++) {
            String key = url.queryParameterName(i);
            params.put(key, url.queryParameterValue(i));
            // Removing parameters from the builder leaves url itself unchanged, so indexing url by
            // i stays valid throughout the loop.
            urlBuilder.removeAllQueryParameters(key);
        }
        String p = aesEncrypt(new Gson().toJson(params));
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("p", p);
        // The original HTTP method and body are replaced by this POST form, whatever the
        // annotation said.
        return request.newBuilder().url(urlBuilder.build()).post(formBody.build()).build();
    }

    /**
     * Computed once and cached; four parts of four characters each give a 16-character ASCII key,
     * which AES takes as a 128-bit key.
     */
    public static String getAesKey() {
        if (aesKey == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getKeyPart0());
            sb.append(getKeyPart1());
            sb.append(getKeyPart2());
            sb.append(getKeyPart3());
            aesKey = sb.toString();
            LogUtil.debug(TAG, "getAESKey");
        }
        return aesKey;
    }

    /**
     * Maps 0–9 to '0'–'9' and 10–35 to 'a'–'z', since 10 + 87 = 97, which is 'a'.
     */
    public static char toBase36Char(int n) {
        return (char) (n > 9 ? n + 87 : n + 48);
    }

    // Writes n as four base-36 digits
    public static String encodeBase36(int n) {
        // Example: for n = 1337, 1337/46656 = 0 gives '0'; 1337/1296 = 1 gives '1' with 41 left
        // over; 41/36 = 1 and 41%36 = 5 give "0115". Only values below 36^4 = 1,679,616 fit in
        // four digits.
        int d = n / 36 / 36 / 36;
        n = n % (36 * 36 * 36);
        int d1 = toBase36Char(d);
        d = n / 36 / 36;
        n = n % (36 * 36);
        int d2 = toBase36Char(d);
        d = n / 36;
        int d3 = toBase36Char(d);
        d = n % 36;
        int d4 = toBase36Char(d);
        return "" + ((char) d1) + ((char) d2) + ((char) d3) + ((char) d4);
    }

    public static String getKeyPart0() {
        return encodeBase36(113248);
    }

    public static String getKeyPart1() {
        return encodeBase36(1589023);
    }

    public static String getKeyPart2() {
        return encodeBase36(897176);
    }

    public static String getKeyPart3() {
        return encodeBase36(982905);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        Request encryptedRequest = encryptRequest(request);
        // Taken before the network call on the uptime clock, not wall time; it is passed on as the
        // "ts" header that BaseCallback stores in reqTs.
        long ts = SystemClock.uptimeMillis();
        Response response = chain.proceed(encryptedRequest);
        String decrypt;
        // For askV2 the encrypted result comes in the GPTData header, the body is streamed
        if ("askV2".equals(request.url().queryParameter("method"))) {
            decrypt = response.header("GPTData");
            // The streamed body bytes are saved to the TTS cache file, and only the header value
            // is decrypted.
            CacheFileStore.writeBytes(response.body().bytes(), AppInitializer.getTtsFile());
        } else {
            decrypt = response.body().string();
        }
        decrypt = aesDecrypt(decrypt);
        if (decrypt == null) {
            decrypt = "{\"code\":\"0\",\"msg\":\"server error\"}";
        } else if ("config".equals(request.url().queryParameter("method"))) {
            // Only the config response is rewritten, and only after a successful decryption.
            decrypt = removeRecLang(decrypt);
        }
        // The original body has already been consumed, so a new body holding the decrypted text
        // replaces it and keeps the original content type.
        return response.newBuilder().header("ts", String.valueOf(ts)).body(ResponseBody.create(response.body().contentType(), decrypt)).build();
    }
}
