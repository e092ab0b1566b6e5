package com.quavebex.pouliseto.custom;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.GenericDialog;
import com.quavebex.pouliseto.interfaces.PoulisetoDialogsInterface;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.ViewCounter;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Base screen: message dialogs (GenericDialog started for a result), one progress dialog, the
 * toolbar title, tablet and metrics answers, and the search panel with its view-counter report.
 */
public class PoulisetoActivity extends AppCompatActivity implements PoulisetoDialogsInterface {
    private static final String TAG = "PoulisetoActivity";

    /**
     * Request code of every GenericDialog that showMessageDialog starts. RESULT_OK calls the
     * positive listener, RESULT_CANCELED the negative one.
     */
    public static final int REQUEST_MESSAGE_DIALOG = 4242;

    private ProgressDialog progressDialog;

    /**
     * Listener pairs {positive, negative} of the open message dialogs. Dialogs stack, so the last
     * one started is the first to answer.
     */
    private final Deque<GenericDialog.OnClickListener[]> dialogListeners = new ArrayDeque<>();

    private boolean disableTitle = false;
    private SearchBar searchBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One progress dialog per screen; showing it again while it is up changes nothing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setCancelable(false);
    }

    @Override
    public void showProgressDialog() {
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void showMessageDialog(int idStringToSet) {
        showMessageDialog(getString(idStringToSet));
    }

    public void showMessageDialog(int titleToSet, int idStringToSet) {
        startMessageDialog(getString(titleToSet), getString(idStringToSet), getString(R.string.ok), null, null, null);
    }

    @Override
    public void showMessageDialog(int idStringToSet, GenericDialog.OnClickListener positiveButton) {
        showMessageDialog(getString(idStringToSet), positiveButton);
    }

    @Override
    public void showMessageDialog(int idStringToSet, int textToSet, GenericDialog.OnClickListener positiveButton, int negativeTextToSet, GenericDialog.OnClickListener negativeButton) {
        showMessageDialog(getString(idStringToSet), textToSet, positiveButton, negativeTextToSet, negativeButton);
    }

    @Override
    public void showMessageDialog(String stringToSet) {
        showMessageDialog(stringToSet, null);
    }

    @Override
    public void showMessageDialog(String stringToSet, GenericDialog.OnClickListener positiveButton) {
        startMessageDialog(null, stringToSet, getString(R.string.ok), positiveButton, null, null);
    }

    @Override
    public void showMessageDialog(String stringToSet, int textToSet, GenericDialog.OnClickListener positiveButton, int negativeTextToSet, GenericDialog.OnClickListener negativeButton) {
        startMessageDialog(null, stringToSet, getString(textToSet), positiveButton, getString(negativeTextToSet), negativeButton);
    }

    /**
     * A null label hides that button; a null listener only closes the dialog.
     */
    private void startMessageDialog(String title, String message, String positive, GenericDialog.OnClickListener positiveListener,
                                    String negative, GenericDialog.OnClickListener negativeListener) {
        Intent intent = new Intent(this, GenericDialog.class);
        intent.putExtra("dialogTitle", title);
        intent.putExtra("message", message);
        intent.putExtra("positive", positive);
        intent.putExtra("negative", negative);
        dialogListeners.push(new GenericDialog.OnClickListener[]{positiveListener, negativeListener});
        startActivityForResult(intent, REQUEST_MESSAGE_DIALOG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MESSAGE_DIALOG && !dialogListeners.isEmpty()) {
            GenericDialog.OnClickListener[] listeners = dialogListeners.pop();
            GenericDialog.OnClickListener listener = resultCode == RESULT_OK ? listeners[0] : listeners[1];
            if (listener != null) {
                listener.onClick();
            }
        }
    }

    public DisplayMetrics getMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public boolean isTablet() {
        return Utilities.isTablet(this);
    }

    /**
     * Hides the action bar's own title, now or once the toolbar is installed; the layout's
     * activity_title view shows the title instead.
     */
    public void setDisableTitle() {
        disableTitle = true;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        if (disableTitle && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * A null id clears the title (the main screen then shows its logo).
     */
    public void setTitle(Integer titleId) {
        if (titleId == null) {
            setTitle("");
        } else {
            setTitle(titleId.intValue());
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = findViewById(R.id.activity_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Built on first use over the layout's searchLayout panel; without the panel it only reports
     * view counters.
     */
    private SearchBar getSearchBar() {
        if (searchBar == null) {
            searchBar = new SearchBar(this, (RelativeLayout) findViewById(R.id.searchLayout));
        }
        return searchBar;
    }

    public void openSearchMenu(Categories categories) {
        getSearchBar().openSearchMenu(categories, (RelativeLayout) findViewById(R.id.searchLayout));
    }

    public void removeSearchMenu() {
        getSearchBar().removeSearchMenu();
    }

    public boolean isSearchOpen() {
        return getSearchBar().isSearchOpen();
    }

    public void addEvent(ViewCounter viewCounter) {
        getSearchBar().addEvent(viewCounter);
    }
}
