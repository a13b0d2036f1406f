/*
 * Binds the edit_app layout to typed fields. inflate inflates the layout and passes its root to
 * bind. bind finds each of the fifteen required child views by ID, stops at the first absent one,
 * and only builds an instance through the constructor once all are present. Callers then read and
 * fill the name, description, prefix and postfix inputs, the public switch and the row labels
 * through these final fields. getRoot gives the tree to place on screen.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dalrifen.hellochat.R;

/**
 * View holder for the app editor: title bar with back and save, then a ScrollView of the name,
 * description, prefix and postfix inputs, the voice, memory and temperature rows and the public
 * switch, under a LinearLayout root.
 */
public final class EditAppBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final ScrollView content;

  @NonNull
  public final EditText descInput;

  @NonNull
  public final LinearLayout memLenButton;

  @NonNull
  public final TextView memLenText;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final EditText postfixInput;

  @NonNull
  public final EditText prefixInput;

  @NonNull
  public final Switch publicSwitch;

  @NonNull
  public final TextView save;

  @NonNull
  public final LinearLayout temperatureButton;

  @NonNull
  public final TextView temperatureText;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout voiceButton;

  @NonNull
  public final TextView voiceLangText;

  /**
   * Takes views already resolved by bind. Calling it directly skips both the lookup and the
   * missing-view check.
   */
  public EditAppBinding(@NonNull LinearLayout rootView, @NonNull TextView back,
      @NonNull ScrollView content, @NonNull EditText descInput, @NonNull LinearLayout memLenButton,
      @NonNull TextView memLenText, @NonNull EditText nameInput, @NonNull EditText postfixInput,
      @NonNull EditText prefixInput, @NonNull Switch publicSwitch, @NonNull TextView save,
      @NonNull LinearLayout temperatureButton, @NonNull TextView temperatureText,
      @NonNull TextView title, @NonNull LinearLayout voiceButton, @NonNull TextView voiceLangText) {
    this.rootView = rootView;
    this.back = back;
    this.content = content;
    this.descInput = descInput;
    this.memLenButton = memLenButton;
    this.memLenText = memLenText;
    this.nameInput = nameInput;
    this.postfixInput = postfixInput;
    this.prefixInput = prefixInput;
    this.publicSwitch = publicSwitch;
    this.save = save;
    this.temperatureButton = temperatureButton;
    this.temperatureText = temperatureText;
    this.title = title;
    this.voiceButton = voiceButton;
    this.voiceLangText = voiceLangText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies LayoutParams during inflation. Adding the root happens below,
    // so attachToParent true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.edit_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditAppBinding bind(@NonNull View rootView) {
    // The lookups go in alphabetical order of field name, and id is reassigned before each one.
    // The thrown message therefore names the first missing view in that order: with both save and
    // title absent, only save is reported.
    int id;
    missingId: {
      id = R.id.back;
      TextView back = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.content;
      // The inputs below are searched from rootView, not from inside content, so each ID only has
      // to be somewhere under the root.
      ScrollView content = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.desc_input;
      EditText descInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (descInput == null) {
        break missingId;
      }

      id = R.id.mem_len_button;
      LinearLayout memLenButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (memLenButton == null) {
        break missingId;
      }

      id = R.id.mem_len_text;
      TextView memLenText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (memLenText == null) {
        break missingId;
      }

      id = R.id.name_input;
      EditText nameInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.postfix_input;
      EditText postfixInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (postfixInput == null) {
        break missingId;
      }

      id = R.id.prefix_input;
      EditText prefixInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (prefixInput == null) {
        break missingId;
      }

      id = R.id.public_switch;
      // The view with this ID must be an android.widget.Switch; any other switch class in the
      // layout fails this cast.
      Switch publicSwitch = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (publicSwitch == null) {
        break missingId;
      }

      id = R.id.save;
      TextView save = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.temperature_button;
      LinearLayout temperatureButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (temperatureButton == null) {
        break missingId;
      }

      id = R.id.temperature_text;
      TextView temperatureText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (temperatureText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.voice_button;
      // Here voiceButton is a LinearLayout row, unlike the ImageView with the same ID name in
      // ActivityMainBinding. Each binding searches only its own inflated tree, so the shared ID
      // name does not clash.
      LinearLayout voiceButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (voiceButton == null) {
        break missingId;
      }

      id = R.id.voice_lang_text;
      TextView voiceLangText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (voiceLangText == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The cast requires the inflated root to be
      // a LinearLayout.
      return new EditAppBinding((LinearLayout) rootView, back, content, descInput, memLenButton,
          memLenText, nameInput, postfixInput, prefixInput, publicSwitch, save, temperatureButton,
          temperatureText, title, voiceButton, voiceLangText);
    }
    // getResourceName turns the stored int ID back into its name. For example, an absent
    // temperature_text yields a message ending in id/temperature_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
