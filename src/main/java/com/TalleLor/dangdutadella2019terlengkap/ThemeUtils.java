package com.TalleLor.dangdutadella2019terlengkap;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    /**
     * The colour the context's theme gives the attribute, 0 when it gives none.
     */
    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * The resource id the context's theme gives the attribute, 0 when it gives none.
     */
    public static int resolveThemeAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, false) && value.type == TypedValue.TYPE_REFERENCE) {
            return value.data;
        }
        return 0;
    }

    public static Resources.Theme getThemeObject(Context context, int styleId) {
        Resources.Theme theme = context.getResources().newTheme();
        theme.setTo(context.getTheme());
        theme.applyStyle(styleId, true);
        return theme;
    }

    /**
     * The theme's primary text colour, the one text and icons take on its background.
     */
    public static int getPrimaryColor(Resources.Theme theme) {
        return themeColor(theme, android.R.attr.textColorPrimary, 0xffffffff);
    }

    /**
     * The theme's secondary text colour, or fallback when it has none.
     */
    public static int getSecondaryColor(Resources.Theme theme, int fallback) {
        return themeColor(theme, android.R.attr.textColorSecondary, fallback);
    }

    private static int themeColor(Resources.Theme theme, int attr, int fallback) {
        TypedArray a = theme.obtainStyledAttributes(new int[] { attr });
        int color = a.getColor(0, fallback);
        a.recycle();
        return color;
    }
}
