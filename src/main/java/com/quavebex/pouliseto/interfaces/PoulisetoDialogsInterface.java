/*
 * Declares the dialog calls a host provides: a message dialog given as a string resource id or a
 * literal string, optionally with one or two button listeners, plus showing and dismissing a
 * progress dialog.
 */
package com.quavebex.pouliseto.interfaces;

import com.quavebex.pouliseto.activities.dialogs.GenericDialog;

public interface PoulisetoDialogsInterface {

    public void showMessageDialog(int idStringToSet);

    public void showMessageDialog(int idStringToSet, GenericDialog.OnClickListener positiveButton);

    public void showMessageDialog(int idStringToSet, int textToSet, GenericDialog.OnClickListener positiveButton, int negativeTextToSet, GenericDialog.OnClickListener negativeButton);

    public void showMessageDialog(String stringToSet);

    public void showMessageDialog(String stringToSet, GenericDialog.OnClickListener positiveButton);

    public void showMessageDialog(String stringToSet, int textToSet, GenericDialog.OnClickListener positiveButton, int negativeTextToSet, GenericDialog.OnClickListener negativeButton);

    public void showProgressDialog();

    public void dismissProgressDialog();
}
