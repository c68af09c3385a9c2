/*
 * Loads a drawable by resource id through a chain of loaders, and can set the result as a view
 * background. getDrawable tries AppCompatResources first. It moves on to ContextCompat, then
 * VectorDrawableCompat, only when the loader before it threw NotFoundException. findDrawable turns
 * a final NotFoundException into null. setViewBackgroundDrawable leaves the current background
 * alone when it gets null.
 */
package com.zenleno.www.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class AppDrawableCompat {

    public static Drawable findDrawable(Context context, int resId) {

        try {
            return getDrawable(context, resId);
        } catch (Resources.NotFoundException notFoundException) {
            // Only NotFoundException is turned into null; other exceptions still reach the caller.
            return null;
        }

    }

    public static Drawable getDrawable(Context context, int resId) {

        try {
            return AppCompatResources.getDrawable(context, resId);
        } catch (Resources.NotFoundException notFoundException) {
            try {
                return ContextCompat.getDrawable(context, resId);
            } catch (Resources.NotFoundException drawableNotFoundException) {
                // This last attempt isn't wrapped, so a NotFoundException here goes up to
                // findDrawable.
                return VectorDrawableCompat.create(context.getResources(), resId, context.getTheme());
            }
        }

    }

    public static void setViewBackgroundDrawable(View target, Context context, int resId) {

        Drawable drawable = AppDrawableCompat.findDrawable(context, resId);

        if (drawable != null) {
            target.setBackground(drawable);
        }

    }

}
