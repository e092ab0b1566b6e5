/*
 * AppCompat alert dialog whose single-context constructor and Builder default to the
 * CustomAlertDialog theme unless a theme id is passed.
 */
package com.quavebex.pouliseto.utilities;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.quavebex.pouliseto.R;

public class PoulisetoAlertDialog extends AlertDialog {

    protected PoulisetoAlertDialog(Context context) {
        super(context, R.style.CustomAlertDialog);
    }

    protected PoulisetoAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * This constructor does not apply CustomAlertDialog.
     */
    protected PoulisetoAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * create() is inherited, so it returns a plain AlertDialog styled by the chosen theme, not
     * this subclass.
     */
    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context, R.style.CustomAlertDialog);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }

    }
}
