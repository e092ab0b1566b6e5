/*
 * Dialog that hides the on-screen keyboard when the user touches outside the focused text field,
 * while still passing every touch on to normal handling.
 */
package com.quavebex.pouliseto.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PoulisetoDialog extends Dialog {
    public PoulisetoDialog(@NonNull Context context) {
        super(context);
    }

    public PoulisetoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PoulisetoDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();

        // Hide the keyboard when touching outside the focused text field
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {

            // Converts the raw screen touch into the view's parent coordinates as rawX + left -
            // screenX. For example, a view with left 20 drawn at screen x 120, touched at raw x
            // 110, gives 10, which is left of 20, so the keyboard is hidden.
            int[] sccords = new int[2];
            v.getLocationOnScreen(sccords);
            float x = ev.getRawX() + v.getLeft() - sccords[0];
            float y = ev.getRawY() + v.getTop() - sccords[1];

            if (x < v.getLeft()
                || x > v.getRight()
                || y < v.getTop()
                || y > v.getBottom()) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }
        // Runs for every event, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }
}
