/*
 * Holds typed references to the views of the activity_main layout, so callers avoid repeated
 * findViewById calls. inflate inflates the layout and hands its root to bind. bind can also be
 * used on a tree that is already inflated. It looks up each required child by ID, in a fixed
 * order, and passes them all to the constructor. If any child is absent, no instance is built. The
 * fields are final, so one instance always describes the single tree it was bound to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dalrifen.hellochat.R;

/**
 * View holder for the main screen: the tab bar (account, voice, settings), the recording
 * indicator and the share overlay, under a RelativeLayout root.
 */
public final class ActivityMainBinding {

  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView accountIcon;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final ImageView recordingIndicator;

  @NonNull
  public final ImageView settingsIcon;

  @NonNull
  public final TextView settingsText;

  @NonNull
  public final TextView shareChat;

  @NonNull
  public final LinearLayout shareLayout;

  @NonNull
  public final TextView shareTimeline;

  @NonNull
  public final ImageView voiceButton;

  @NonNull
  public final TextView voiceText;

  /**
   * Stores the views as given. The non-null rule is only annotated here; bind is what guarantees
   * that every argument was actually found.
   */
  public ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageView accountIcon,
      @NonNull TextView accountText, @NonNull ImageView recordingIndicator,
      @NonNull ImageView settingsIcon, @NonNull TextView settingsText, @NonNull TextView shareChat,
      @NonNull LinearLayout shareLayout, @NonNull TextView shareTimeline,
      @NonNull ImageView voiceButton, @NonNull TextView voiceText) {
    this.rootView = rootView;
    this.accountIcon = accountIcon;
    this.accountText = accountText;
    this.recordingIndicator = recordingIndicator;
    this.settingsIcon = settingsIcon;
    this.settingsText = settingsText;
    this.shareChat = shareChat;
    this.shareLayout = shareLayout;
    this.shareTimeline = shareTimeline;
    this.voiceButton = voiceButton;
    this.voiceText = voiceText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from a container until someone adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach; attaching is done by hand below, so attachToParent
    // true needs a non-null parent. With a parent and false, the parent still supplies the root's
    // LayoutParams without adding the root to it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the first ID found missing, in
    // the order below.
    int id;
    missingId: {
      id = R.id.account_icon;
      // findChildViewById searches the descendants of rootView. A null result leaves the block and
      // goes to the error path instead of building an instance.
      ImageView accountIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (accountIcon == null) {
        break missingId;
      }

      id = R.id.account_text;
      TextView accountText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }

      id = R.id.recording_indicator;
      ImageView recordingIndicator = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (recordingIndicator == null) {
        break missingId;
      }

      id = R.id.settings_icon;
      ImageView settingsIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.settings_text;
      TextView settingsText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      id = R.id.share_chat;
      TextView shareChat = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (shareChat == null) {
        break missingId;
      }

      id = R.id.share_layout;
      LinearLayout shareLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.share_timeline;
      TextView shareTimeline = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (shareTimeline == null) {
        break missingId;
      }

      id = R.id.voice_button;
      ImageView voiceButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (voiceButton == null) {
        break missingId;
      }

      id = R.id.voice_text;
      TextView voiceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (voiceText == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast needs the root to be a
      // RelativeLayout; any other root type throws ClassCastException here.
      return new ActivityMainBinding((RelativeLayout) rootView, accountIcon, accountText,
          recordingIndicator, settingsIcon, settingsText, shareChat, shareLayout, shareTimeline,
          voiceButton, voiceText);
    }
    // getResourceName turns the int ID back into its package:type/name form. For example, a
    // missing settings_text gives a message ending in id/settings_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
