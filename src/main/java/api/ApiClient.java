package api;

import java.util.concurrent.TimeUnit;

import o4.f_2;
import o4.g_2;

import w7.c0_2;

public class ApiClient {
    public static volatile c0_2 retrofit;
    public static ApiService apiService;
    public static long timeoutSeconds = 60;

    public static ApiService getApiService() {
        if (apiService == null) {
            apiService = getRetrofit().b(ApiService.class);
        }
        return apiService;
    }

    public static c0_2 getRetrofit() {
        if (retrofit == null) {
            synchronized (ApiClient.class) {
                if (retrofit == null) {
                    h7.c0_2.b_2 okBuilder = new h7.c0_2.b_2();
                    okBuilder.c().add(new EncryptionInterceptor());
                    f_2 gson = new g_2().c("yyyy-MM-dd HH:mm:ss").b();
                    okBuilder.b(timeoutSeconds, TimeUnit.SECONDS).d(timeoutSeconds, TimeUnit.SECONDS).e(timeoutSeconds, TimeUnit.SECONDS);
                    retrofit = new c0_2.b_2().g(okBuilder.a()).b(y7.a_2.f(gson)).d("https://service.example/").e();
                }
            }
        }
        return retrofit;
    }
}
