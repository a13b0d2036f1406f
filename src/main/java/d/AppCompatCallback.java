/*
 * Lets a host start action modes itself and be told when one starts or finishes.
 */
package d;

import androidx.appcompat.view.ActionMode;

public interface AppCompatCallback {
    ActionMode startSupportActionMode(ActionMode.Callback callback);

    void onSupportActionModeFinished(ActionMode mode);

    void onSupportActionModeStarted(ActionMode mode);
}
