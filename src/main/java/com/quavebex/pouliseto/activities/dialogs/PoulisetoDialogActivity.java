package com.quavebex.pouliseto.activities.dialogs;

import android.view.View;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoActivity;

/**
 * Base of the screens shown as dialogs (dialog theme in the manifest).
 */
public class PoulisetoDialogActivity extends PoulisetoActivity {

    /**
     * The layout's closeButton finishes the dialog with RESULT_CANCELED.
     */
    public void enableCloseButton() {
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
