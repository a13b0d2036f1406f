/*
 * Declares the backend calls as Retrofit methods. Most of them hit the same gptapp path, pick the
 * server action with a fixed method query parameter, and pass their arguments as further query
 * parameters. EncryptionInterceptor then moves all of those parameters into one encrypted form
 * field and sends every call as a POST, so the GET annotations only shape the URL. Responses are
 * decrypted to JSON there and parsed by Gson into the bean types, except in streamChat, which
 * returns the raw body.
 */
package api;

import com.dalrifen.hellochat.bean.ApiAppList;
import com.dalrifen.hellochat.bean.ApiAskResult;
import com.dalrifen.hellochat.bean.ApiAzureToken;
import com.dalrifen.hellochat.bean.ApiBase;
import com.dalrifen.hellochat.bean.ApiConfig;
import com.dalrifen.hellochat.bean.ApiUserInfo;
import com.dalrifen.hellochat.bean.ApiWxOrder;
import com.dalrifen.hellochat.bean.SubmitImageResult;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface ApiService {

    /**
     * 登录
     */
    @GET("gptapp?method=userLogin")
    Call<ApiUserInfo> login(@Query("userId") String userId);

    /**
     * platform=2 is sent here and in getConfig as a fixed parameter alongside the caller's values,
     * and it ends up encrypted with them.
     */
    @GET("gptapp?method=userLogin&platform=2")
    Call<ApiUserInfo> loginByFormUser(@Query("formUserId") String formUserId, @Query("appLang") String appLang);

    /**
     * 1.获取配置
     */
    @GET("gptapp?method=config&platform=2")
    Call<ApiConfig> getConfig(@Query("appLang") String appLang, @Query("userId") String userId, @Query("channel") String channel);

    @GET("gptapp?method=getAzureToken")
    Call<ApiAzureToken> getAzureToken(@Query("userId") String userId, @Query("appLang") String appLang);

    /**
     * 2.获取APP列表
     */
    @GET("gptapp?method=appList")
    Call<ApiAppList> getAppList(@Query("appLang") String appLang, @Query("userId") String userId, @Query("cursor") String cursor);

    /**
     * 3.创建、编辑 APP
     */
    @GET("gptapp?method=appCreateOrModify")
    Call<ApiBase> createOrModifyApp(
            @Query("userId") String userId, @Query("app_id") String appId, @Query("desc") String desc,
            @Query("temperature") String temperature, @Query("is_public") String isPublic, @Query("mem_len") String memLen,
            @Query("name") String name, @Query("postfix") String postfix, @Query("prefix") String prefix,
            @Query("voice_name") String voiceName, @Query("voice_role") String voiceRole, @Query("voice_style") String voiceStyle,
            @Query("voice_style_degree") String voiceStyleDegree,
            @Query("voice_speed") String voiceSpeed, @Query("voice_pitch") String voicePitch);

    /**
     * Only the app id is sent here; unlike most calls, no userId parameter is passed.
     */
    @GET("gptapp?method=clearChat")
    Call<ApiAskResult> clearChat(@Query("gpt_app_id") String gptAppId);

    @POST("gptapp/stream/chat")
    @Streaming
    Call<ResponseBody> streamChat(@Query("gpt_app_id") String gptAppId, @Query("userId") String userId, @Query("prompt") String prompt, @Query("askType") String askType);

    /**
     * The image travels as a base64 query parameter, and like every other parameter it ends up
     * inside the encrypted form field rather than in the URL.
     */
    @POST("gptapp?method=submitImageChat")
    Call<SubmitImageResult> submitImageChat(@Query("gpt_app_id") String gptAppId, @Query("userId") String userId, @Query("prompt") String prompt, @Query("base64") String imgBase64);

    @GET("gptapp?method=checkImageChat")
    Call<ApiAskResult> checkImageChat(@Query("userId") String userId, @Query("task_id")String taskId);

    @GET("gptapp?method=cancelImageChat")
    Call<ApiBase> cancelImageChat(@Query("userId") String userId, @Query("task_id")String taskId);

    /**
     * The goods id and user id are all the client sends; checkWxAppPay later sends the charge and
     * transaction ids and receives an ApiUserInfo back.
     */
    @GET("gptapp?method=wxAppPay")
    Call<ApiWxOrder> createWxOrder(@Query("userId") String userId, @Query("goodsId") String goodsId);

    /**
     * 检查支付结果
     */
    @GET("gptapp?method=wxAppPayCheck")
    Call<ApiUserInfo> checkWxAppPay(@Query("userId") String userId, @Query("out_charge_no") String outChargeNo, @Query("transaction_id") String transactionId);
}
