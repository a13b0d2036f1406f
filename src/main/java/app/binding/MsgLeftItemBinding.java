/*
 * Binds the msg_left_item layout: a LinearLayout root holding a LetterByLetterTextView, an
 * ImageView and a TextView. inflate builds the tree and passes it to bind, which looks up the
 * three children by ID and throws NullPointerException naming the first one missing.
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
import androidx.viewbinding.ViewBindings;

import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.view.LetterByLetterTextView;

public final class MsgLeftItemBinding {

  @NonNull
  public final LinearLayout rootView;

  /**
   * Uses the custom LetterByLetterTextView type; bind casts the lookup result to it, so another
   * view class under item_content fails with ClassCastException.
   */
  @NonNull
  public final LetterByLetterTextView itemContent;

  @NonNull
  public final ImageView itemLoading;

  @NonNull
  public final TextView itemTs;

  public MsgLeftItemBinding(@NonNull LinearLayout rootView,
      @NonNull LetterByLetterTextView itemContent, @NonNull ImageView itemLoading,
      @NonNull TextView itemTs) {
    this.rootView = rootView;
    this.itemContent = itemContent;
    this.itemLoading = itemLoading;
    this.itemTs = itemTs;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsgLeftItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters here; attaching is the next, optional step.
    View root = inflater.inflate(R.layout.msg_left_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsgLeftItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run item_content, item_loading, item_ts; the first null result breaks out with id
      // naming that view.
      id = R.id.item_content;
      LetterByLetterTextView itemContent = (LetterByLetterTextView) ViewBindings.findChildViewById(rootView, id);
      if (itemContent == null) {
        break missingId;
      }

      id = R.id.item_loading;
      ImageView itemLoading = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (itemLoading == null) {
        break missingId;
      }

      id = R.id.item_ts;
      TextView itemTs = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemTs == null) {
        break missingId;
      }

      // All three children were found; the root must be a LinearLayout for this cast.
      return new MsgLeftItemBinding((LinearLayout) rootView, itemContent, itemLoading, itemTs);
    }
    // Builds the message from the resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
