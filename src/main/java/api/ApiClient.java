/*
 * Lazily builds one shared Retrofit instance and the ApiService proxy on top of it; every request
 * passes through EncryptionInterceptor, and callbacks are delivered on the Android main thread.
 */
package api;

import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;

public class ApiClient {
    /**
     * volatile so the double-checked lock in getRetrofit hands other threads a fully built
     * instance.
     */
    public static volatile Retrofit retrofit;
    public static ApiService apiService;
    /**
     * timeoutSeconds and baseUrl are read only when the Retrofit instance is first built, so
     * changing them afterwards does not affect it.
     */
    public static long timeoutSeconds = 60;
    public static String baseUrl = "https://service.example/";
    public static String chatBaseUrl = "https://chat.example/";

    public static ApiService getApiService() {
        if (apiService == null) {
            apiService = getRetrofit().create(ApiService.class);
        }
        return apiService;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (ApiClient.class) {
                if (retrofit == null) {
                    okhttp3.OkHttpClient.Builder okBuilder = new okhttp3.OkHttpClient.Builder();
                    okBuilder.interceptors().add(new EncryptionInterceptor());
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    okBuilder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS).readTimeout(timeoutSeconds, TimeUnit.SECONDS).writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
                    // Posting callbacks through a main-looper Handler lets BaseCallback show
                    // Toasts directly from onResponse and onFailure.
                    retrofit = new Retrofit.Builder().client(okBuilder.build()).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson)).baseUrl(baseUrl).callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post).build();
                }
            }
        }
        return retrofit;
    }
}
