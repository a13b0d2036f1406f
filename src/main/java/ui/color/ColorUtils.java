/*
 * Resolves theme attributes to colors through ThemeAttrs, and combines colors using alpha scaling,
 * compositing and a luminance test built on androidx ColorUtils. Resolution goes through
 * resolveTypedColor, which reads a color resource when the attribute points to one and otherwise
 * uses the literal value.
 */
package ui.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import resources.ThemeAttrs;

public class ColorUtils
{
    public static int withAlpha(int color, int alpha) {
        // Scales the color's existing alpha instead of replacing it. Example: alpha 128 on an
        // opaque color gives 255*128/255 = 128; on a color whose alpha is already 128 it gives
        // 128*128/255 = 64 after integer division.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    public static int resolveColor(Context context, int attr, int defaultColor) {
        TypedValue typedValue = ThemeAttrs.resolveAttribute(context, attr);
        return typedValue != null ? resolveTypedColor(context, typedValue) : defaultColor;
    }

    public static int resolveColorByName(Context context, int attr, String label) {
        return resolveTypedColor(context, ThemeAttrs.resolveRequiredAttribute(context, attr, label));
    }

    public static int resolveViewColor(View view, int attr) {
        return resolveTypedColor(view.getContext(), ThemeAttrs.resolveViewAttribute(view, attr));
    }

    /**
     * Only the view's context is used. A missing attribute returns defaultColor.
     */
    public static int resolveViewColorOr(View view, int attr, int defaultColor) {
        return resolveColor(view.getContext(), attr, defaultColor);
    }

    public static ColorStateList resolveColorStateList(Context context, int attr, ColorStateList defaultList) {
        ColorStateList resolved;
        TypedValue typedValue = ThemeAttrs.resolveAttribute(context, attr);
        ColorStateList result = defaultList;
        if (typedValue != null) {
            resolved = resolveTypedColorStateList(context, typedValue);
        } else {
            resolved = null;
        }
        // defaultList is returned both when the attribute is missing and when resolving it gives
        // null.
        if (resolved != null) {
            result = resolved;
        }
        return result;
    }

    public static boolean isLightColor(int color) {
        // Only exactly Color.TRANSPARENT is excluded. Any other color counts as light when its
        // relative luminance is above 0.5.
        return color != Color.TRANSPARENT && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int compositeColors(int background, int foreground) {
        // androidx's compositeColors takes the foreground first, so the arguments are swapped here.
        return androidx.core.graphics.ColorUtils.compositeColors(foreground, background);
    }

    public static int overlayColor(int background, int overlay, float alphaFraction) {
        // Multiplies the overlay's alpha by alphaFraction and rounds it. Example: an opaque
        // overlay at 0.5 gets round(127.5) = 128 before being composited over background.
        return compositeColors(background, androidx.core.graphics.ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alphaFraction)));
    }

    public static int blendViewColors(View view, int backgroundAttr, int overlayAttr, float alphaFraction) {
        int backgroundColor = resolveViewColor(view, backgroundAttr);
        return overlayColor(backgroundColor, resolveViewColor(view, overlayAttr), alphaFraction);
    }

    public static int resolveTypedColor(Context context, TypedValue typedValue) {
        // A nonzero resourceId means the attribute refers to a color resource, which is read
        // through ContextCompat. Otherwise data holds the color value itself.
        if (typedValue.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    public static ColorStateList resolveTypedColorStateList(Context context, TypedValue typedValue) {
        if (typedValue.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColorStateList(context, typedValue.resourceId);
        }
        return ColorStateList.valueOf(typedValue.data);
    }
}
