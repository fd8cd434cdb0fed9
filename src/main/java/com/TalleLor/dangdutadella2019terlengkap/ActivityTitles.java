package com.TalleLor.dangdutadella2019terlengkap;

import android.content.Context;

/**
 * Title of the activity at an index of R.array.activity_000_classes: the string
 * "&lt;class&gt;_activity_title", or the app name when there is none.
 */
public final class ActivityTitles {
    private ActivityTitles() {
    }

    public static String get(Context context, int index) {
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        if (index >= 0 && index < classes.length) {
            int id = context.getResources().getIdentifier(classes[index] + "_activity_title", "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return context.getString(R.string.app_name);
    }
}
