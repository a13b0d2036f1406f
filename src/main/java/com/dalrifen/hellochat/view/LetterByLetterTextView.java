/*
 * Types text into a TextView one character per tick. animateText stores the full text and speed,
 * clears the view and starts a chain of main-looper callbacks. Each callback adds the next
 * character and reposts itself after delayMs divided by speed. When the shown text reaches full
 * length, typeNextChar calls stopAnimation, which sets animating to false, drops pending ticks and
 * shows the whole text. onTextShowing, if set, is invoked on each tick.
 */
package com.dalrifen.hellochat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.util.LogUtil;

/**
 * 逐字打字文本控件
 */
public final class LetterByLetterTextView extends AppCompatTextView {

    public CharSequence fullText;
    public float speed;
    public boolean animating;
    /**
     * Base gap between characters: 200 ms at speed 1.0, or 100 ms at speed 2.0.
     */
    public final long delayMs;
    /**
     * Bound to the main looper so every tick updates the view on the UI thread.
     */
    public final Handler handler;
    public final Runnable typeRunnable;
    public Function0<Unit> onTextShowing;

    public LetterByLetterTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public final Function0<Unit> getOnTextShowing() {
        return this.onTextShowing;
    }

    public final void setOnTextShowing(Function0<Unit> onTextShowing) {
        this.onTextShowing = onTextShowing;
    }

    public LetterByLetterTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.delayMs = 200L;
        this.speed = 1.0f;
        this.handler = new Handler(Looper.getMainLooper());
        this.fullText = "";
        this.typeRunnable = new Runnable() {
            @Override
            public void run() {
                // A tick that runs after animating was cleared neither types nor reposts, which is
                // what ends the chain.
                if (LetterByLetterTextView.this.animating) {
                    LetterByLetterTextView.this.typeNextChar();
                    Function0<Unit> onTextShowing = LetterByLetterTextView.this.getOnTextShowing();
                    if (onTextShowing != null) {
                        onTextShowing.invoke();
                    }
                    // This also reposts on the tick where typeNextChar stopped the animation; that
                    // last posted run then sees animating false and returns.
                    LetterByLetterTextView.this.handler.postDelayed(this, (long) (LetterByLetterTextView.this.delayMs / LetterByLetterTextView.this.speed));
                }
            }
        };
    }

    public /* synthetic */ LetterByLetterTextView(Context context, AttributeSet attributeSet, int defStyleAttr, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of the mask replaces attributeSet with null and bit 4 replaces defStyleAttr with
        // 0. The two-argument constructor passes mask 4, so it keeps its attributeSet and gets
        // defStyleAttr 0.
        this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final void clearText() {
        setText("");
    }

    public final void animateText(CharSequence charSequence, float speed) {
        this.fullText = charSequence;
        this.speed = speed;
        clearText();
        startAnimation();
    }

    public final void showFullText() {
        setText(this.fullText);
    }

    public final void typeNextChar() {
        // An empty fullText goes straight to stopAnimation.
        boolean hasText = false;
        if (fullText.length() > 0) {
            hasText = true;
        }
        if (hasText && getText().length() < fullText.length()) {
            // Grows the shown prefix by one character. With fullText "abc" and "ab" shown, this
            // sets "abc"; the next tick finds equal lengths and stops.
            setText(fullText.subSequence(0, getText().length() + 1));
            return;
        }
        stopAnimation();
    }

    public final void startAnimation() {
        this.animating = true;
        // A tick chain of an earlier text is dropped, so only one chain types at a time.
        this.handler.removeCallbacks(this.typeRunnable);
        this.handler.postDelayed(this.typeRunnable, (long) (this.delayMs / this.speed));
    }

    public final void stopAnimation() {
        this.animating = false;
        this.handler.removeCallbacks(this.typeRunnable);
        showFullText();
    }

    /**
     * Shows the whole text at once; stopAnimation cancels any pending tick from an earlier
     * animateText.
     */
    public final void setTextWithoutAnimation(CharSequence charSequence) {
        this.fullText = charSequence;
        clearText();
        stopAnimation();
        showFullText();
        LogUtil.info("LetterByLetter", fullText.toString());
    }
}
