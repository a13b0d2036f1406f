package resources;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Theme attribute lookups for ui.color.ColorUtils.
 */
public class ThemeAttrs {

    /**
     * The attribute's value in the context's theme, or null when the theme doesn't set it.
     */
    public static TypedValue resolveAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed, so an attribute that points at a color
        // resource comes back as that color.
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    /**
     * Like resolveAttribute, but a theme without the attribute is an error naming the label.
     */
    public static TypedValue resolveRequiredAttribute(Context context, int attr, String label) {
        TypedValue typedValue = resolveAttribute(context, attr);
        if (typedValue == null) {
            throw new IllegalArgumentException(label + " requires a value for the "
                    + context.getResources().getResourceName(attr) + " attribute to be set in your app theme.");
        }
        return typedValue;
    }

    public static TypedValue resolveViewAttribute(View view, int attr) {
        // The view's class name labels the error. An anonymous or local class has no canonical
        // name, and the label then reads null.
        return resolveRequiredAttribute(view.getContext(), attr, view.getClass().getCanonicalName());
    }
}
