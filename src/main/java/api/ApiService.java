package api;

import com.dalrifen.hellochat.bean.ApiAppList;
import com.dalrifen.hellochat.bean.ApiAskResult;
import com.dalrifen.hellochat.bean.ApiAzureToken;
import com.dalrifen.hellochat.bean.ApiBase;
import com.dalrifen.hellochat.bean.ApiConfig;
import com.dalrifen.hellochat.bean.ApiUserInfo;
import com.dalrifen.hellochat.bean.SubmitImageResult;

import h7.i0_2;

import w7.b_2;

import z7.f_2;
import z7.o_2;
import z7.t_2;
import z7.w_2;

public interface ApiService {

    /**
     * 登录
     */
    @f_2("gptapp?method=userLogin")
    b_2<ApiUserInfo> login(@t_2("userId") String userId);

    @f_2("gptapp?method=userLogin&platform=2")
    b_2<ApiUserInfo> loginByFormUser(@t_2("formUserId") String formUserId, @t_2("appLang") String appLang);

    /**
     * 1.获取配置
     */
    @f_2("gptapp?method=config&platform=2")
    b_2<ApiConfig> getConfig(@t_2("appLang") String appLang, @t_2("userId") String userId, @t_2("channel") String channel);

    @f_2("gptapp?method=getAzureToken")
    b_2<ApiAzureToken> getAzureToken(@t_2("userId") String userId, @t_2("appLang") String appLang);

    /**
     * 2.获取APP列表
     */
    @f_2("gptapp?method=appList")
    b_2<ApiAppList> getAppList(@t_2("appLang") String appLang, @t_2("userId") String userId, @t_2("cursor") String cursor);

    /**
     * 3.创建、编辑 APP
     */
    @f_2("gptapp?method=appCreateOrModify")
    b_2<ApiBase> createOrModifyApp(
            @t_2("userId") String userId, @t_2("app_id") String appId, @t_2("desc") String desc,
            @t_2("temperature") String temperature, @t_2("is_public") String isPublic, @t_2("mem_len") String memLen,
            @t_2("name") String name, @t_2("postfix") String postfix, @t_2("prefix") String prefix,
            @t_2("voice_name") String voiceName, @t_2("voice_role") String voiceRole, @t_2("voice_style") String voiceStyle,
            @t_2("voice_style_degree") String voiceStyleDegree,
            @t_2("voice_speed") String voiceSpeed, @t_2("voice_pitch") String voicePitch);

    @f_2("gptapp?method=clearChat")
    b_2<ApiAskResult> clearChat(@t_2("gpt_app_id") String gptAppId);

    @o_2("gptapp/stream/chat")
    @w_2
    b_2<i0_2> streamChat(@t_2("gpt_app_id") String gptAppId, @t_2("userId") String userId, @t_2("prompt") String prompt, @t_2("askType") String askType);

    @o_2("gptapp?method=submitImageChat")
    b_2<SubmitImageResult> submitImageChat(@t_2("gpt_app_id") String gptAppId, @t_2("userId") String userId, @t_2("prompt") String prompt, @t_2("base64") String imgBase64);

    @f_2("gptapp?method=checkImageChat")
    b_2<ApiAskResult> checkImageChat(@t_2("userId") String userId, @t_2("task_id")String taskId);

    @f_2("gptapp?method=cancelImageChat")
    b_2<ApiBase> cancelImageChat(@t_2("userId") String userId, @t_2("task_id")String taskId);

    /**
     * 检查支付结果
     */
    @f_2("gptapp?method=wxAppPayCheck")
    b_2<ApiUserInfo> checkWxAppPay(@t_2("userId") String userId, @t_2("out_charge_no") String outChargeNo, @t_2("transaction_id") String transactionId);
}
