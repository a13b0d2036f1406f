/*
 * Keeps the app-wide state of the signed-in user. It holds three server objects (config, user info
 * and Azure token) in memory, mirrors them to files in the cache directory and announces them over
 * EventBus. refreshSlot is the single entry for reloading a slot. For config and user info it
 * first posts the copy from disk, then asks the server. CacheSlot.update stores, posts and writes
 * each reply, while reportError posts a typed error object. onCreate requests config and user
 * info; a successful login stores the user id and then requests the Azure token, so that token
 * always follows a login.
 */
package com.dalrifen.hellochat;

import android.app.Application;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mobstat.StatService;
import com.tencent.mmkv.MMKV;
import com.dalrifen.hellochat.bean.ApiAzureToken;
import com.dalrifen.hellochat.bean.ApiBase;
import com.dalrifen.hellochat.bean.ApiConfig;
import com.dalrifen.hellochat.bean.ApiUserInfo;

import api.ApiClient;
import api.BaseCallback;

import org.greenrobot.eventbus.EventBus;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;

import java.io.File;
import java.util.Locale;

import app.util.AppInitializer;
import app.util.AppUtils;
import app.util.CacheFileStore;
import app.util.ChannelUtils;
import app.util.SharedPrefs;
import app.util.WakeupManager;

public class MainApp extends Application {

    /**
     * Current user id, filled lazily from SharedPrefs by getToken and replaced through setUserId.
     */
    public String userId;

    public final ApiBase[] cachedData = new ApiBase[3];
    public final String[] cacheFileNames = new String[]{"config", "user", "azure"};
    public CacheSlot[] cacheSlots = new CacheSlot[3]; // 存放着存取缓存的信息

    /**
     * Set first thing in onCreate, so getInstance returns null only before the application object
     * has been created.
     */
    public static MainApp instance;
    /**
     * User id whose Azure token request failed with "voice quota exceeded". While it equals
     * userId, refreshSlot(2) posts that error without asking the server again.
     */
    public String quotaExceededUserId;

    /*
     * cachedData、cacheFileNames、cacheSlots的索引号（共3个），对应：0、config、ApiConfig；1、user、ApiUserInfo；2、azure、ApiAzureToken
     */

    public static MainApp getInstance() {
        return instance;
    }

    @Nullable
    public ApiAzureToken getValidAzureToken() {
        return isAzureTokenValid() ? (ApiAzureToken) cachedData[2] : null;
    }

    @Nullable
    public ApiConfig getConfig() {
        return (ApiConfig) cachedData[0];
    }

    @NonNull
    public String getLocaleCode() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = getResources().getConfiguration().locale;
        }
        // Builds language-country from the first locale, for example "zh-CN". A locale with no
        // country gives a trailing dash, as in "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public String getToken() {
        // The stored user is read only while the field is null. Once set, the field wins over
        // SharedPrefs until setUserId changes both.
        if (userId == null){
            userId = SharedPrefs.getUser();
        }
        return userId;
    }

    @Nullable
    public ApiUserInfo getUserInfo() {
        return (ApiUserInfo) cachedData[1];
    }

    /**
     * 初始化百度统计
     */
    public final void initStatistics() {

        StatService.init(this, "YOUR_BAIDU_STAT_APP_KEY", ChannelUtils.getDefaultName());

        StatService.setAuthorizedState(this, true);


        StatService.setDebugOn(false);


        StatService.autoTrace(this);
    }

    /**
     * 初始化日志工具
     */
    public final void initLogger(){
        Logan.init(new LoganConfig.Builder()
                .setCachePath(getApplicationContext().getFilesDir().getAbsolutePath())
                .setPath(getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "logan_v1")
                .setEncryptKey16("YOUR_LOGAN_KEY16".getBytes())
                .setEncryptIV16("YOUR_LOGAN_IV_16".getBytes())
                .build());
    }
    /**
     * A token counts as valid until the uptime deadline that CacheSlot.update sets eight minutes
     * after the token arrives.
     */
    public boolean isAzureTokenValid() {
        ApiAzureToken token = (ApiAzureToken) cachedData[2];
        return token != null && token.validTimeUptimeInMills > SystemClock.uptimeMillis();
    }

    public boolean hasUserId(){
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 是否为VIP用户
     * @return see {@link ApiUserInfo#isVip()}
     */
    public boolean isVip2() {
        return cachedData[1] != null && ((ApiUserInfo)cachedData[1]).isVip();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // The slots must exist before refreshConfig and refreshUserInfo below, which index into
        // cacheSlots.
        for (int i = 0; i < cacheSlots.length; i++) {
            cacheSlots[i] = new CacheSlot(i);
        }

        MMKV.initialize(this);  //初期化MMKV
        initLogger();
        initStatistics();
        // Only config and user info are requested here; the Azure token request starts from the
        // user-info success callback.
        refreshConfig();
        refreshUserInfo();

        AppInitializer.initSounds();
    }

    public void refreshAzureToken() {
        refreshSlot(2);
    }

    public void refreshConfig() {
        refreshSlot(0);
    }

    public void refreshUserInfo() {
        refreshSlot(1);
    }

    public final void refreshSlot(final int slot) {
        // Indexes outside 0..2 are ignored.
        if (slot < 0 || slot >= cacheSlots.length) return;
        if (slot == 0 || slot == 1) { // publish the cached copy from disk first
            // Subscribers thus see the saved copy before the network reply. The Azure slot skips
            // this step, so its token comes only from memory or the server.
            cacheSlots[slot].loadFromDisk();
        }
        if (slot == 0) {
            ApiClient.getApiService().getConfig(getLocaleCode(), getToken(), TextUtils.equals("googleplay", "googleplay") ? "coerosabroad" : "").enqueue(new BaseCallback<ApiConfig>() {
                @Override
                public boolean shouldSuppressError(String code, String msg) {
                    // Failures reach subscribers as an error object of the slot's own type, posted
                    // by reportError.
                    cacheSlots[slot].reportError(code, msg);
                    return true;
                }

                @Override
                public void onSuccess(ApiConfig data) {
                    cacheSlots[slot].update(data);
                    // Besides caching, a config reply sets its default language as the voice and
                    // hands its wakeup settings to WakeupManager for download.
                    SharedPrefs.setVoice(data.lang_default, true);

                    WakeupManager.Companion.getInstance().downloadWakeups(data.wakeup_config);
                }
            });
        } else if (slot == 1) {
            BaseCallback<ApiUserInfo> callback = new BaseCallback<ApiUserInfo>() {
                @Override
                public boolean shouldSuppressError(String code, String msg) {
                    cacheSlots[slot].reportError(code, msg);
                    return true;
                }

                @Override
                public void onSuccess(ApiUserInfo data) {
                    cacheSlots[slot].update(data);
                    // setUserId runs this login again only when the returned id differs from the
                    // current one, so a reply with the same id ends the chain here.
                    setUserId(data.userId);
                    // The Azure token is requested only after a successful login, since the
                    // request sends the user id.
                    refreshAzureToken();
                }
            };
            // With no stored user, the device id and locale go to loginByFormUser; otherwise the
            // stored id is used to log in.
            final String userId = getToken();
            (TextUtils.isEmpty(userId)
                    ? ApiClient.getApiService().loginByFormUser(AppUtils.getDeviceId(), getLocaleCode())
                    : ApiClient.getApiService().login(userId)).enqueue(callback);
        } else if (slot == 2) {
            ApiAzureToken cachedToken = (ApiAzureToken) cachedData[2];
            // A null userId field posts a "no user info" error. The request below is still sent,
            // using getToken(), which reads the stored user.
            if (this.userId == null) {
                cacheSlots[slot].reportError("0", "no user info");
            } else {
                if (this.userId.equals(this.quotaExceededUserId)) {
                    cacheSlots[slot].reportError("0", "voice quota exceeded");
                    return;
                }
                // A token that has not reached its deadline is kept and nothing is posted, so
                // listeners get no event for it.
                if (cachedToken != null && cachedToken.validTimeUptimeInMills > SystemClock.uptimeMillis()) return;
            }

            // Captured final so that a quota error is recorded against the user who made this
            // request, even if the field changes in the meantime.
            final String userId = getToken();
            ApiClient.getApiService().getAzureToken(userId, getLocaleCode()).enqueue(new BaseCallback<ApiAzureToken>() {
                @Override
                public boolean shouldSuppressError(String code, String msg) {
                    cacheSlots[slot].reportError(code, msg);
                    if ("voice quota exceeded".equals(msg)) {
                        quotaExceededUserId = userId;
                    }
                    return true;
                }

                @Override
                public void onSuccess(ApiAzureToken data) {

                    cacheSlots[slot].update(data);
                }
            });
        }
    }

    public void setUserId(String userId) {
        if (!TextUtils.equals(this.userId, userId)) {
            // Written to SharedPrefs so that getToken finds this id again after a restart.
            this.userId = userId;
            SharedPrefs.setUser(userId);
            refreshUserInfo();
        }
    }

    public boolean isQuotaExceeded() {
        ApiUserInfo userInfo = (ApiUserInfo) cachedData[1];
        if (null == userInfo) return false;
        // True unless the user is VIP and within quota. For example, a VIP with 90 of 100 used
        // gives false, a VIP with 120 of 100 gives true, and any non-VIP gives true. No cached
        // user info gives false.
        return userInfo.isVip() && userInfo.tokenUsed <= userInfo.tokenQuota ? false : true;
    }

    public void updateTokenUsage(int tokenUsed, int tokenQuota) {
        // Edits the cached user-info object in place without posting it or writing its file; the
        // next login reply replaces these numbers.
        ApiUserInfo userInfo = (ApiUserInfo) cachedData[1];
        if (userInfo != null) {
            userInfo.tokenQuota = tokenQuota;
            userInfo.tokenUsed = tokenUsed;
        }
    }

    public boolean isChineseLocale() {
        String locale = getLocaleCode();
        // Any Chinese variant matches, for example "zh-TW" as well as "zh-CN".
        return locale.toLowerCase().startsWith("zh");
    }

    /**
     * Ties one index to its cache file and to posting, storing and error reporting for that index.
     * The index must be 0, 1 or 2 to match cacheFileNames.
     */
    public class CacheSlot {
        public int index;
        public File file;

        public CacheSlot(int index) {
            this.index = index;
            this.file = new File(getCacheDir(), cacheFileNames[index]);
        }

        public void reportError(String code, String msg) {
            ApiBase base;
            // The error object has the slot's own type, so subscribers for that type receive
            // failures through the same handler as data.
            switch (index) {
                case 0:
                    base = new ApiConfig();
                    break;
                case 1:
                    base = new ApiUserInfo();
                    break;
                case 2:
                    base = new ApiAzureToken();
                    break;
                default:
                    return;
            }
            base.code = code;
            base.msg = msg;
            EventBus.getDefault().post(base);
        }

        public void loadFromDisk() {
            File f = new File(getCacheDir(), cacheFileNames[index]);
            // The file is read only when memory holds nothing, so a newer reply already in memory
            // is never replaced by the older disk copy.
            if (cachedData[index] == null) {
                cachedData[index] = (ApiBase) CacheFileStore.readObject(f);
            }
            if (cachedData[index] != null) {
                EventBus.getDefault().post(cachedData[index]);
            }
        }

        public void update(ApiBase o) {
            // Stamps an Azure token with a deadline 480000 ms (8 × 60 × 1000) ahead on the uptime
            // clock. That clock does not advance in deep sleep and restarts at boot.
            if (o instanceof ApiAzureToken) {
                ((ApiAzureToken) o).validTimeUptimeInMills = SystemClock.uptimeMillis() + 8 * 60 * 1000;
            }
            cachedData[index] = o;
            // Memory is updated before the post, so a subscriber that calls getConfig, getUserInfo
            // or getValidAzureToken sees the new value.
            EventBus.getDefault().post(cachedData[index]);

            // The file is written after the post, for the Azure slot as well as the other two.
            CacheFileStore.writeObject(file, o);
        }
    }
}
