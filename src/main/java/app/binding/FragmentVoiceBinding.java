/*
 * Gives typed access to the views of the fragment_voice layout: a ConstraintLayout root holding a
 * RecyclerView plus several LinearLayout, TextView and ImageView children. inflate passes the new
 * tree to bind. bind resolves the nine children by ID in a fixed order, stops at the first one
 * that is not found and throws NullPointerException carrying its resource name. Callers reach the
 * whole tree through getRoot and single views through the public final fields.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dalrifen.hellochat.R;

public final class FragmentVoiceBinding {

  /**
   * Root of the tree; bind casts the root it is given to ConstraintLayout, so another root class
   * fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionBar;

  @NonNull
  public final TextView appEntrance;

  @NonNull
  public final LinearLayout empty;

  @NonNull
  public final ImageView ivActionBarTitleImage;

  @NonNull
  public final LinearLayout llClear;

  @NonNull
  public final LinearLayout llImage;

  @NonNull
  public final LinearLayout llTakePhoto;

  @NonNull
  public final LinearLayout llText;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Stores the references without checking them; bind is the path that guarantees none is null.
   */
  public FragmentVoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionBar, @NonNull TextView appEntrance, @NonNull LinearLayout empty,
      @NonNull ImageView ivActionBarTitleImage, @NonNull LinearLayout llClear,
      @NonNull LinearLayout llImage, @NonNull LinearLayout llTakePhoto,
      @NonNull LinearLayout llText, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.appEntrance = appEntrance;
    this.empty = empty;
    this.ivActionBarTitleImage = ivActionBarTitleImage;
    this.llClear = llClear;
    this.llImage = llImage;
    this.llTakePhoto = llTakePhoto;
    this.llText = llText;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so a given parent only supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.fragment_voice, parent, false);
    if (attachToParent) {
      // Only when attachToParent is true; parent must then be non-null or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoiceBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run from action_bar to recyclerView, and id keeps the one being tried. A null result
    // breaks out of the block with id still set, so the error names the first absent view in that
    // order.
    missingId: {
      id = R.id.action_bar;
      LinearLayout actionBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.app_entrance;
      TextView appEntrance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (appEntrance == null) {
        break missingId;
      }

      id = R.id.empty;
      LinearLayout empty = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.iv_action_bar_title_image;
      ImageView ivActionBarTitleImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivActionBarTitleImage == null) {
        break missingId;
      }

      id = R.id.ll_clear;
      LinearLayout llClear = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llClear == null) {
        break missingId;
      }

      id = R.id.ll_image;
      LinearLayout llImage = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llImage == null) {
        break missingId;
      }

      id = R.id.ll_take_photo;
      LinearLayout llTakePhoto = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llTakePhoto == null) {
        break missingId;
      }

      id = R.id.ll_text;
      LinearLayout llText = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llText == null) {
        break missingId;
      }

      // The result is cast to the androidx RecyclerView, so a view of another class under this ID
      // fails with ClassCastException rather than the missing-view error.
      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded.
      return new FragmentVoiceBinding((ConstraintLayout) rootView, actionBar, appEntrance, empty,
          ivActionBarTitleImage, llClear, llImage, llTakePhoto, llText, recyclerView);
    }
    // Only a break reaches here; the ID is converted to its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
