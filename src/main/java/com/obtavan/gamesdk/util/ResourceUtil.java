/*
 * Looks up resource ids at run time from a name and a resource type, using Resources.getIdentifier
 * in the package of the given context. Callers can then reach layouts, strings, drawables and
 * other resources without compile-time references to the generated resource class. Each method
 * differs only in the fixed type string it passes, such as "layout", "string" or "anim".
 */
package com.obtavan.gamesdk.util;

import android.content.Context;

public class ResourceUtil {

    /**
     * getIdentifier returns 0 when no resource of this name and type exists in the package, so
     * callers should check for 0 before inflating a layout or loading a resource.
     */
    public static int getLayoutId(Context context, String layoutName) {
        // The package comes from the context, so a context from another package searches that
        // package's resources instead.
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }
    
    public static int getDimenId(Context context, String dimenName) {
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }
    
    /**
     * The type string here is "styleable", so the result depends on entries of that type being
     * present in the package's resource table.
     */
    public static int getStyleableId(Context context, String styleableName) {
        return context.getResources().getIdentifier(styleableName, "styleable", context.getPackageName());
    }
    
    public static int getArrayId(Context context, String arrayName) {
        return context.getResources().getIdentifier(arrayName, "array", context.getPackageName());
    }
    
    public static int getRawId(Context context, String rawName) {
        return context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
    }
    
    public static int getAnimId(Context context, String animName) {
        return context.getResources().getIdentifier(animName, "anim", context.getPackageName());
    }
}
