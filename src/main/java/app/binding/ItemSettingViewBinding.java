/*
 * Binds the item_setting_view layout: a RelativeLayout root with two TextView and two ImageView
 * children. inflate creates the tree and delegates to bind, which finds the four children by ID
 * and throws NullPointerException with the resource name of the first missing one. Callers reach
 * the root through the public rootView field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dalrifen.hellochat.R;

public final class ItemSettingViewBinding {

  /**
   * Root of the item; bind casts the given root to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView itemHintText;

  @NonNull
  public final ImageView itemIv;

  @NonNull
  public final ImageView itemRight;

  @NonNull
  public final TextView itemTitle;

  /**
   * Stores the four children and root as given; no checks happen here.
   */
  public ItemSettingViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemHintText, @NonNull ImageView itemIv, @NonNull ImageView itemRight,
      @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.itemHintText = itemHintText;
    this.itemIv = itemIv;
    this.itemRight = itemRight;
    this.itemTitle = itemTitle;
  }

  @NonNull
  public static ItemSettingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters because attachToRoot is false.
    View root = inflater.inflate(R.layout.item_setting_view, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingViewBinding bind(@NonNull View rootView) {
    int id;
    // Order is item_hint_text, item_iv, item_right, item_title; the first lookup returning null
    // breaks out with id still holding its ID.
    missingId: {
      id = R.id.item_hint_text;
      TextView itemHintText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemHintText == null) {
        break missingId;
      }

      id = R.id.item_iv;
      ImageView itemIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (itemIv == null) {
        break missingId;
      }

      id = R.id.item_right;
      ImageView itemRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (itemRight == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // Reached only when all four children exist; a root that is not a RelativeLayout fails here
      // with ClassCastException.
      return new ItemSettingViewBinding((RelativeLayout) rootView, itemHintText, itemIv, itemRight,
          itemTitle);
    }
    // Turns the failed ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
