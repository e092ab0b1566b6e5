/*
 * Builds Material snackbars in app colors: each make overload creates the snackbar, paints its
 * view with a background color resource, sets white action text and returns it unshown for the
 * caller to show. Overloads take a string resource id or text, and either an explicit Background
 * color or the default BACKGROUND_COLOR.
 */
package com.quavebex.pouliseto.utilities;

import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.quavebex.pouliseto.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PoulisetoSnackbar {

    private static final int ACTION_COLOR = android.R.color.white;
    /**
     * BACKGROUND_COLOR and BACKGROUND_SUCCESS name the same resource, so either gives the same
     * look.
     */
    public static final int BACKGROUND_COLOR = R.color.green;
    public static final int BACKGROUND_ERROR = R.color.orange;
    public static final int BACKGROUND_SUCCESS = R.color.green;

    @IntDef(value = {BACKGROUND_COLOR, BACKGROUND_ERROR, BACKGROUND_SUCCESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Background {}

    @NonNull
    public static Snackbar make(@NonNull View container, int textId, int duration, @Background int background) {
        Snackbar snackbar = Snackbar.make(container, textId, duration);
        // Setting a color on the snackbar's own view replaces its default background.
        snackbar.getView().setBackgroundColor(getColor(container, background));
        snackbar.setActionTextColor(getColor(container, ACTION_COLOR));
        return snackbar;
    }

    private static int getColor(@NonNull View container, int id) {
        // Resolves a color resource id through the container's context; a raw ARGB value passed
        // instead of an id fails the lookup.
        return ContextCompat.getColor(container.getContext(), id);
    }

    @NonNull
    public static Snackbar make(@NonNull View container, CharSequence text, int duration, @Background int background) {
        Snackbar snackbar = Snackbar.make(container, text, duration);
        snackbar.getView().setBackgroundColor(getColor(container, background));
        snackbar.setActionTextColor(getColor(container, ACTION_COLOR));
        return snackbar;
    }

    @NonNull
    public static Snackbar make(@NonNull View container, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(container, text, duration);
        snackbar.getView().setBackgroundColor(getColor(container, BACKGROUND_COLOR));
        snackbar.setActionTextColor(getColor(container, ACTION_COLOR));
        return snackbar;
    }

    @NonNull
    public static Snackbar make(@NonNull View container, int textId, int duration) {
        Snackbar snackbar = Snackbar.make(container, textId, duration);
        snackbar.getView().setBackgroundColor(getColor(container, BACKGROUND_COLOR));
        snackbar.setActionTextColor(getColor(container, ACTION_COLOR));
        return snackbar;
    }
}
