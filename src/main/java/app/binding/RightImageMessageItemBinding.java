/*
 * Binds the right_image_message_item layout, a LinearLayout root holding one ImageView. inflate
 * delegates to bind, which looks up the image by ID and throws NullPointerException with its
 * resource name if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dalrifen.hellochat.R;

public final class RightImageMessageItemBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  public RightImageMessageItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RightImageMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.right_image_message_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RightImageMessageItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Single lookup; a null result breaks out so the error reports the image ID.
      id = R.id.image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast, otherwise ClassCastException.
      return new RightImageMessageItemBinding((LinearLayout) rootView, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
