/*
 * Shows a spinning progress dialog with a once-per-second countdown for a submitted image task,
 * runs a callback when the count runs out, and asks the server to cancel the task if the user
 * presses cancel. The constructor stores the starting seconds, task id and callback; onCreate
 * builds the view and schedules the first tick on a main-looper Handler, and each tick reschedules
 * itself. The cancel button clears that Handler so no further tick or callback follows.
 */
package app.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import api.ApiClient;
import api.BaseCallback;

import app.binding.SubmitImageDialogBinding;

import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.bean.ApiBase;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class CountDownDialog extends d.AppCompatDialog {

    /**
     * Bound to the main looper so each tick can update the views directly.
     */
    public final Handler handler;

    public String taskId;

    public int seconds;

    public final Function0<Unit> onCountDownEnd;

    public CountDownDialog(Context context, int seconds, String taskId, Function0<Unit> onCountDownEndCallback) {
        super(context);

        this.seconds = seconds;
        this.taskId = taskId;
        this.onCountDownEnd = onCountDownEndCallback;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        final SubmitImageDialogBinding binding = SubmitImageDialogBinding.inflate(LayoutInflater.from(getContext()));
        setContentView(binding.getRoot());

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(2000);
        binding.progress.startAnimation(animation);

        // Users for whom isVip2 holds get a progress title without the observe button; others get
        // the prompt title.
        if (MainApp.getInstance().isVip2()) {
            binding.title.setText(getContext().getString(R.string.image_in_progress));
            binding.observeButton.setVisibility(View.GONE);
        } else {
            binding.title.setText(getContext().getString(R.string.observe_to_improve));
        }

        binding.countDown.setText(getContext().getString(R.string.count_down_in_miliseconds, seconds));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback fires on the tick that finds 1 left instead of showing 0: starting
                // at 3, the display reads 3, 2, 1 and the callback runs about three seconds after
                // onCreate.
                if (getSeconds() == 1) {
                    getOnCountDownEnd().invoke();
                } else {
                    setSeconds(getSeconds() - 1);
                    binding.countDown.setText(getContext().getString(R.string.count_down_in_miliseconds, getSeconds()));
                    // Rescheduling the same Runnable keeps one pending tick at a time.
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        binding.cancelButton.setOnClickListener(v -> {
            dismiss();
            // Removing all callbacks drops the pending tick, so the end callback cannot fire after
            // cancel; the cancel request's success handler does nothing.
            handler.removeCallbacksAndMessages(null);
            ApiClient.getApiService().cancelImageChat(MainApp.getInstance().getToken(), this.taskId).enqueue(new BaseCallback<ApiBase>() {
                @Override
                public void onSuccess(ApiBase data) {
                }
            });
        });

        binding.observeButton.setOnClickListener(v -> {
        });
    }

    public final int getSeconds() {
        return seconds;
    }

    public final void setSeconds(int i) {
        seconds = i;
    }

    public final Function0<Unit> getOnCountDownEnd() {
        return onCountDownEnd;
    }

}
