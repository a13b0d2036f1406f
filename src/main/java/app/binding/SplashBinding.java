/*
 * Binds the splash layout by holding only its root LinearLayout. inflate inflates the layout, and
 * bind wraps that root without looking up any children.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrifen.hellochat.R;

/**
 * View holder for the splash screen; its layout has no views with IDs, so only the root is held.
 */
public final class SplashBinding {

  @NonNull
  public final LinearLayout rootView;

  public SplashBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // With no child lookups to dereference rootView, this check is what stops a null root. Casting
    // null to LinearLayout would succeed and store null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException.
    return new SplashBinding((LinearLayout) rootView);
  }
}
