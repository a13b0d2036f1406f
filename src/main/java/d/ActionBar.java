/*
 * Abstract action bar contract. Subclasses supply display options, the themed context, window
 * title, action modes, key shortcuts and configuration handling. The optional hooks (onDestroy,
 * menu key, title truncation, showing, options menu) do nothing and return false by default. The
 * nested LayoutParams adds a gravity to margin layout params; Tab and OnMenuVisibilityListener are
 * nested types declared without an implementation here.
 */
package d;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.R;

import androidx.appcompat.view.ActionMode;

public abstract class ActionBar {
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity;

        public LayoutParams(int width, int height) {
            super(width, height);
            // Only the size-based constructor starts with this fixed default gravity; the other
            // constructors begin from 0.
            this.gravity = 8388627;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            this.gravity = 0;
            TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.ActionBarLayout);
            // Reads layout_gravity from the XML attributes, falling back to 0 when it is absent.
            this.gravity = array.getInt(R.styleable.ActionBarLayout_android_layout_gravity, 0);
            array.recycle();
        }

        /**
         * Generic params carry no gravity, so it stays 0. This overload is also chosen for one of
         * these LayoutParams whose static type is the base class.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            this.gravity = 0;
        }

        public LayoutParams(LayoutParams source) {
            super((ViewGroup.MarginLayoutParams) source);
            this.gravity = 0;
            // Margins come from the MarginLayoutParams copy; the gravity is then copied from
            // source.
            this.gravity = source.gravity;
        }
    }

    public abstract boolean collapseActionView();

    public abstract int getDisplayOptions();

    public abstract Context getThemedContext();

    public abstract void onConfigurationChanged(Configuration configuration);

    public abstract boolean onKeyShortcut(int keyCode, KeyEvent keyEvent);

    public abstract void setDisplayShowCustomEnabled(boolean enabled);

    public abstract void setHomeButtonEnabled(boolean enabled);

    public abstract void setShowHideAnimationEnabled(boolean enabled);

    public abstract void setWindowTitle(CharSequence charSequence);

    public abstract ActionMode startActionMode(ActionMode.Callback callback);

    @Deprecated
    public static abstract class Tab {
        public abstract CharSequence getContentDescription();

        public abstract View getCustomView();

        public abstract Drawable getIcon();

        public abstract CharSequence getText();

        public abstract void select();
    }

    public interface OnMenuVisibilityListener {
        void onMenuVisibilityChanged(boolean visible);
    }

    public void onDestroy() {
    }

    public boolean onMenuKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    public boolean isTitleTruncated() {
        return false;
    }

    public boolean isShowing() {
        return false;
    }

    public boolean openOptionsMenu() {
        return false;
    }
}
