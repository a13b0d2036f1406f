/*
 * Binds the voice_item layout: a ConstraintLayout root with four TextView children, an ImageButton
 * and an ImageView. bind is the only entry point here, so the caller inflates the item view
 * elsewhere and passes its root. bind finds the six children by ID in a fixed order and throws
 * NullPointerException naming the first one that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalrifen.hellochat.R;

public final class VoiceItemBinding {

  /**
   * Root of the item, taken from the view passed to bind and cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final ImageButton editButton;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView tryButton;

  @NonNull
  public final ImageView voiceIcon;

  @NonNull
  public final TextView voiceName;

  /**
   * Stores references without checking them; bind is the path that ensures each is non-null.
   */
  public VoiceItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull ImageButton editButton,
      @NonNull TextView titleTextView, @NonNull TextView tryButton, @NonNull ImageView voiceIcon,
      @NonNull TextView voiceName) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.editButton = editButton;
    this.titleTextView = titleTextView;
    this.tryButton = tryButton;
    this.voiceIcon = voiceIcon;
    this.voiceName = voiceName;
  }

  /**
   * The given view must already contain all six children; bind performs no inflation.
   */
  @NonNull
  public static VoiceItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run description_text_view, edit_button, title_text_view, try_button, voice_icon,
    // voice_name; a null result breaks out with id naming that view.
    missingId: {
      id = R.id.description_text_view;
      TextView descriptionTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.edit_button;
      // Cast to ImageButton, so a view of another class under edit_button fails with
      // ClassCastException rather than the missing-view error.
      ImageButton editButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.try_button;
      TextView tryButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tryButton == null) {
        break missingId;
      }

      id = R.id.voice_icon;
      ImageView voiceIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (voiceIcon == null) {
        break missingId;
      }

      id = R.id.voice_name;
      TextView voiceName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (voiceName == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; a root that is not a ConstraintLayout fails
      // here.
      return new VoiceItemBinding((ConstraintLayout) rootView, descriptionTextView, editButton,
          titleTextView, tryButton, voiceIcon, voiceName);
    }
    // The failed ID is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
