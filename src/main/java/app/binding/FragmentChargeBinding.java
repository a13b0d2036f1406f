/*
 * Binds the fragment_charge layout, whose one required child is the ListView of goods. inflate
 * inflates the layout and calls bind, and bind builds the instance only once that ListView is
 * found under the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dalrifen.hellochat.R;

/**
 * View holder for the plan screen: one ListView of goods under a LinearLayout root.
 */
public final class FragmentChargeBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ListView list;

  public FragmentChargeBinding(@NonNull LinearLayout rootView, @NonNull ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by the addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_charge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChargeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list;
      // A missing list breaks out to the error path, which then reports list as the missing ID.
      ListView list = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new FragmentChargeBinding((LinearLayout) rootView, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
