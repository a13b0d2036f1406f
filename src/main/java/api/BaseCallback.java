package api;

import android.widget.Toast;

import app.util.LogUtil;

import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.bean.ApiBase;

import w7.b0_2;
import w7.b_2;
import w7.d_2;

public abstract class BaseCallback<T extends ApiBase> implements d_2<T> {

    abstract public void onSuccess(T t);

    @Override
    public void a(b_2<T> call, b0_2<T> response) {
        T t = response.a();
        if (t == null) {
            LogUtil.debug("BaseCallBack", "onResponse: is null");
            handleError("network", MainApp.getInstance().getString(R.string.temporarily_no_service_please_try_again_later));
            return;
        }
        if ("1".equals(t.code)) {
            try {
                String ts = response.d().c("ts");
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

    public boolean shouldSuppressError(String t, String msg) {
        return false;
    }

    @Override
    public void b(b_2<T> call, Throwable t) {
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
