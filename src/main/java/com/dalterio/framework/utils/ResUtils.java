/*
 * Resolves resource names to integer ids in the running app's package through
 * Resources.getIdentifier, with one thin wrapper per resource type. Every wrapper funnels into
 * getIdentifier with a fixed type string: layout, id, drawable, string or style. The paired names
 * give the same value: getLayout and getLayoutId, getId, getResId and getViewId, getDrawable and
 * getDrawableId, getString and getStringId.
 */
package com.dalterio.framework.utils;

import android.content.Context;

/**
 * Looks up resources by name in the app's own package. Every method answers 0 when the name is
 * unknown.
 */
public class ResUtils {

    public static int getIdentifier(String name, String type, Context context) {
        // The package comes from context.getPackageName(), so a name is always looked up in the
        // app's own package, never in the framework's "android" package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name, Context context) {
        return getIdentifier(name, "layout", context);
    }

    public static int getLayout(String name, Context context) {
        return getLayoutId(name, context);
    }

    public static int getViewId(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static int getId(String name, Context context) {
        return getViewId(name, context);
    }

    public static int getResId(String name, Context context) {
        return getViewId(name, context);
    }

    public static int getDrawableId(String name, Context context) {
        return getIdentifier(name, "drawable", context);
    }

    public static int getDrawable(String name, Context context) {
        return getDrawableId(name, context);
    }

    public static int getStringId(String name, Context context) {
        return getIdentifier(name, "string", context);
    }

    /**
     * Returns the string's resource id, not its text; pass the id to Context.getString to read the
     * text.
     */
    public static int getString(String name, Context context) {
        return getStringId(name, context);
    }

    public static int getStyle(String name, Context context) {
        return getIdentifier(name, "style", context);
    }
}
