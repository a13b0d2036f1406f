/*
 * Adapts Retrofit callbacks to the server's reply envelope. A call counts as a success only when
 * its body parses and its code is "1"; a missing body, any other code, and transport failures all
 * go through handleError. onFinish runs once on each of these paths, so subclasses can put their
 * cleanup there.
 */
package api;

import android.widget.Toast;

import app.util.LogUtil;

import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.bean.ApiBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T extends ApiBase> implements Callback<T> {

    abstract public void onSuccess(T t);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T t = response.body();
        if (t == null) {
            LogUtil.debug("BaseCallBack", "onResponse: is null");
            handleError("network", MainApp.getInstance().getString(R.string.temporarily_no_service_please_try_again_later));
            return;
        }
        // The ts header is added by EncryptionInterceptor. If it is missing, parseLong(null)
        // throws; that is only logged, reqTs keeps its previous value, and onSuccess still runs.
        if ("1".equals(t.code)) {
            try {
                String ts = response.headers().get("ts");
                t.reqTs = Long.parseLong(ts);
            } catch (Exception e) {
                LogUtil.warn("BaseCallBack", "onResponse: ", e);
            }
            onSuccess(t);
            onFinish();
        } else {
            handleError(t.code, t.msg);
        }
    }

    /**
     * Subclasses return true to hide the Toast for chosen codes; handleError still calls onFinish
     * either way.
     */
    public boolean shouldSuppressError(String t, String msg) {
        return false;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        handleError("network", t.getLocalizedMessage());
        LogUtil.warn("BaseCallBack", "onFailure: ", new RuntimeException(t));
    }

    public void onFinish() {
    }

    public final void handleError(String code, String msg) {
        if (!shouldSuppressError(code, msg)) {
            Toast.makeText(MainApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
        }
        onFinish();
    }
}
