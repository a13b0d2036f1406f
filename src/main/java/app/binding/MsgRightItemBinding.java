/*
 * Binds the msg_right_item layout: a LinearLayout root with a LetterByLetterTextView and a
 * TextView. inflate builds the tree and delegates to bind, which finds both children by ID and
 * throws NullPointerException naming the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.view.LetterByLetterTextView;

public final class MsgRightItemBinding {

  @NonNull
  public final LinearLayout rootView;

  /**
   * Custom LetterByLetterTextView; bind casts to this type, so another view class under
   * item_content fails with ClassCastException.
   */
  @NonNull
  public final LetterByLetterTextView itemContent;

  @NonNull
  public final TextView itemTs;

  public MsgRightItemBinding(@NonNull LinearLayout rootView,
      @NonNull LetterByLetterTextView itemContent, @NonNull TextView itemTs) {
    this.rootView = rootView;
    this.itemContent = itemContent;
    this.itemTs = itemTs;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsgRightItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters; attaching follows only on request.
    View root = inflater.inflate(R.layout.msg_right_item, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsgRightItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // item_content is checked before item_ts, so if both are missing the error names
      // item_content.
      id = R.id.item_content;
      LetterByLetterTextView itemContent = (LetterByLetterTextView) ViewBindings.findChildViewById(rootView, id);
      if (itemContent == null) {
        break missingId;
      }

      id = R.id.item_ts;
      TextView itemTs = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemTs == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root must be a LinearLayout.
      return new MsgRightItemBinding((LinearLayout) rootView, itemContent, itemTs);
    }
    // Only a break reaches here, with id set to the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
