/*
 * Binds the submit_image_dialog layout: a ConstraintLayout root with three TextView children, a
 * LinearLayout, an ImageView and a plain View. Both inflate overloads end in bind, which looks up
 * the six children by ID in a fixed order and throws NullPointerException naming the first one it
 * cannot find. The shorter overload uses no parent and never attaches.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalrifen.hellochat.R;

public final class SubmitImageDialogBinding {

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView countDown;

  /**
   * Kept as a plain View; bind stores the lookup result without a cast, so any view class under
   * the divider ID is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout observeButton;

  @NonNull
  public final ImageView progress;

  @NonNull
  public final TextView title;

  public SubmitImageDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelButton, @NonNull TextView countDown, @NonNull View divider,
      @NonNull LinearLayout observeButton, @NonNull ImageView progress, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.countDown = countDown;
    this.divider = divider;
    this.observeButton = observeButton;
    this.progress = progress;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubmitImageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so nothing is attached and, with no parent to build them,
    // the root's layout parameters from the layout file are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubmitImageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent, it only supplies layout parameters because attachToRoot is false.
    View root = inflater.inflate(R.layout.submit_image_dialog, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true; the one-argument overload never
      // reaches this.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubmitImageDialogBinding bind(@NonNull View rootView) {
    int id;
    // Order runs cancel_button, count_down, divider, observe_button, progress, title; the first
    // null result breaks out with id holding that view's ID.
    missingId: {
      id = R.id.cancel_button;
      TextView cancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.count_down;
      TextView countDown = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (countDown == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.observe_button;
      LinearLayout observeButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (observeButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ImageView progress = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All six children were found; the root must be a ConstraintLayout.
      return new SubmitImageDialogBinding((ConstraintLayout) rootView, cancelButton, countDown,
          divider, observeButton, progress, title);
    }
    // Only a break reaches here; the failed ID becomes its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
