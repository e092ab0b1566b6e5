/*
 * Base fragment that shows a blocking wait dialog and forwards message dialogs, metrics and the
 * fragment manager to its host activity. Every forwarding method casts getContext() to
 * PoulisetoActivity, so the fragment must be attached to such an activity; otherwise the cast or
 * the call fails. The progress dialog is built in onCreate, so showProgressDialog and
 * dismissProgressDialog only work after that.
 */
package com.quavebex.pouliseto.custom;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.GenericDialog;
import com.quavebex.pouliseto.interfaces.PoulisetoDialogsInterface;

public class PoulisetoFragment extends Fragment implements PoulisetoDialogsInterface {
    private ProgressDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not cancelable, so the user cannot dismiss it with back; only dismissProgressDialog
        // closes it.
        dialog = new ProgressDialog(getContext());
        dialog.setMessage(getResources().getString(R.string.wait));
        dialog.setCancelable(false);
    }

    /**
     * Returns the host activity's manager, not this fragment's child manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return ((PoulisetoActivity) getContext()).getSupportFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Installs a process-wide handler for uncaught exceptions on every view creation,
        // replacing any earlier default handler; the view returned is whatever the base Fragment
        // creates.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(getActivity()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void showProgressDialog() {
        // Any exception from show is swallowed, so a failed show leaves no dialog and raises no
        // error.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismissProgressDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Resolves a color resource through ContextCompat, which needs an attached context.
     */
    public int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    public DisplayMetrics getMetrics() {
        return ((PoulisetoActivity) getContext()).getMetrics();
    }

    /**
     * Each showMessageDialog overload passes its arguments unchanged to the host activity.
     */
    @Override
    public void showMessageDialog(int resourceMsg) {
        ((PoulisetoActivity) getContext()).showMessageDialog(resourceMsg);
    }

    @Override
    public void showMessageDialog(String message) {
        ((PoulisetoActivity) getContext()).showMessageDialog(message);
    }

    @Override
    public void showMessageDialog(int resourceMsg, GenericDialog.OnClickListener positiveListener) {
        ((PoulisetoActivity) getContext()).showMessageDialog(resourceMsg, positiveListener);
    }

    @Override
    public void showMessageDialog(String message, GenericDialog.OnClickListener positiveListener) {
        ((PoulisetoActivity) getContext()).showMessageDialog(message, positiveListener);
    }

    @Override
    public void showMessageDialog(int resourceMsg, int resourcePositiveButton, GenericDialog.OnClickListener positiveListener, int resourceNegativeButton, GenericDialog.OnClickListener negativeListener) {
        ((PoulisetoActivity) getContext()).showMessageDialog(resourceMsg, resourcePositiveButton, positiveListener, resourceNegativeButton, negativeListener);
    }

    @Override
    public void showMessageDialog(String message, int resourcePositiveButton, GenericDialog.OnClickListener positiveListener, int resourceNegativeButton, GenericDialog.OnClickListener negativeListener) {
        ((PoulisetoActivity) getContext()).showMessageDialog(message, resourcePositiveButton, positiveListener, resourceNegativeButton, negativeListener);
    }
}
