/*
 * Holds typed references to the views of the fragment_edit_voice layout so callers do not look
 * them up one by one. A caller either calls inflate, which builds the tree and passes its root to
 * bind, or hands an existing root straight to bind. bind finds each required child by ID in a
 * fixed order and throws as soon as one is absent. An instance built by bind therefore has all
 * twelve child references set, and its public final fields stay fixed to that one view tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.ui.ItemSettingView;

public final class FragmentEditVoiceBinding {

  /**
   * Root of the bound tree, returned by getRoot; bind casts the given root to LinearLayout, so a
   * root of another class fails there with ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final TextView editFragmentName;

  /**
   * lang and the six voice fields share the ItemSettingView type; bind casts each lookup result to
   * it, so a view of another class under one of these IDs fails with ClassCastException.
   */
  @NonNull
  public final ItemSettingView lang;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout tryButtonLl;

  @NonNull
  public final ItemSettingView voiceName;

  @NonNull
  public final ItemSettingView voicePitch;

  @NonNull
  public final ItemSettingView voiceRole;

  @NonNull
  public final ItemSettingView voiceSpeed;

  @NonNull
  public final ItemSettingView voiceStyle;

  @NonNull
  public final ItemSettingView voiceStyleDegree;

  /**
   * Only stores references, with no lookup or null check, so it relies on its caller, normally
   * bind, to pass resolved views.
   */
  public FragmentEditVoiceBinding(@NonNull LinearLayout rootView, @NonNull TextView back,
      @NonNull TextView confirm, @NonNull TextView editFragmentName, @NonNull ItemSettingView lang,
      @NonNull ScrollView scrollView, @NonNull LinearLayout tryButtonLl,
      @NonNull ItemSettingView voiceName, @NonNull ItemSettingView voicePitch,
      @NonNull ItemSettingView voiceRole, @NonNull ItemSettingView voiceSpeed,
      @NonNull ItemSettingView voiceStyle, @NonNull ItemSettingView voiceStyleDegree) {
    this.rootView = rootView;
    this.back = back;
    this.confirm = confirm;
    this.editFragmentName = editFragmentName;
    this.lang = lang;
    this.scrollView = scrollView;
    this.tryButtonLl = tryButtonLl;
    this.voiceName = voiceName;
    this.voicePitch = voicePitch;
    this.voiceRole = voiceRole;
    this.voiceSpeed = voiceSpeed;
    this.voiceStyle = voiceStyle;
    this.voiceStyleDegree = voiceStyleDegree;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent, when given, only supplies layout parameters for the new
    // root; attaching is decided in the next step.
    View root = inflater.inflate(R.layout.fragment_edit_voice, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must then be non-null, otherwise
      // addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditVoiceBinding bind(@NonNull View rootView) {
    // Always holds the ID of the most recent lookup, so after a break it names exactly the view
    // that was not found.
    int id;
    // Each step stores the next ID, searches rootView's descendants for it and leaves this labeled
    // block on null. The order runs from back to voiceStyleDegree, so if both confirm and lang
    // were absent, only confirm would be reported.
    missingId: {
      id = R.id.back;
      TextView back = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.confirm;
      TextView confirm = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.edit_fragment_name;
      TextView editFragmentName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editFragmentName == null) {
        break missingId;
      }

      id = R.id.lang;
      ItemSettingView lang = (ItemSettingView) ViewBindings.findChildViewById(rootView, id);
      if (lang == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.try_button_ll;
      LinearLayout tryButtonLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tryButtonLl == null) {
        break missingId;
      }

      id = R.id.voice_name;
      ItemSettingView voiceName = (ItemSettingView) ViewBindings.findChildViewById(rootView, id);
      if (voiceName == null) {
        break missingId;
      }

      id = R.id.voice_pitch;
      ItemSettingView voicePitch = (ItemSettingView) ViewBindings.findChildViewById(rootView, id);
      if (voicePitch == null) {
        break missingId;
      }

      id = R.id.voice_role;
      ItemSettingView voiceRole = (ItemSettingView) ViewBindings.findChildViewById(rootView, id);
      if (voiceRole == null) {
        break missingId;
      }

      id = R.id.voice_speed;
      ItemSettingView voiceSpeed = (ItemSettingView) ViewBindings.findChildViewById(rootView, id);
      if (voiceSpeed == null) {
        break missingId;
      }

      id = R.id.voice_style;
      ItemSettingView voiceStyle = (ItemSettingView) ViewBindings.findChildViewById(rootView, id);
      if (voiceStyle == null) {
        break missingId;
      }

      id = R.id.voice_style_degree;
      ItemSettingView voiceStyleDegree = (ItemSettingView) ViewBindings.findChildViewById(rootView, id);
      if (voiceStyleDegree == null) {
        break missingId;
      }

      // Reached only after all twelve lookups returned non-null views.
      return new FragmentEditVoiceBinding((LinearLayout) rootView, back, confirm, editFragmentName,
          lang, scrollView, tryButtonLl, voiceName, voicePitch, voiceRole, voiceSpeed, voiceStyle,
          voiceStyleDegree);
    }
    // Reached only through a break; the numeric ID becomes its full resource name of the form
    // package:id/entry. For example, a missing voice_pitch view yields a message ending in the
    // resource name of R.id.voice_pitch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
