/*
 * A dialog-styled activity built from string extras. The title and message are set when their
 * extras are present, and each button is shown only if its label extra is present; otherwise it is
 * hidden. The positive button finishes with RESULT_OK and the negative with RESULT_CANCELED. Back
 * presses are ignored, so the caller learns the choice only through the activity result.
 */
package com.quavebex.pouliseto.activities.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavebex.pouliseto.R;

public class GenericDialog extends PoulisetoDialogActivity {

    private static final String TAG = "GenericDialog";

    private TextView dialogTitle;
    private TextView message;
    private Button positive;
    private Button negative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pouliseto_custom);

        dialogTitle = (TextView) findViewById(R.id.dialogTitle);
        message = (TextView) findViewById(R.id.dialogMessage);
        positive = (Button) findViewById(R.id.positiveButton);
        negative = (Button) findViewById(R.id.negativeButton);

        Intent intent = getIntent();
        String titleStr = intent.getStringExtra("dialogTitle");
        String messageStr = intent.getStringExtra("message");
        String positiveStr = intent.getStringExtra("positive");
        String negativeStr = intent.getStringExtra("negative");

        // When these extras are absent, the title and message keep whatever visibility the layout
        // gives them.
        if (titleStr != null) {
            dialogTitle.setText(titleStr);
            dialogTitle.setVisibility(View.VISIBLE);
        }

        if (messageStr != null) {
            message.setText(messageStr);
            message.setVisibility(View.VISIBLE);
        }

        if (positiveStr != null) {
            positive.setText(positiveStr);
            positive.setVisibility(View.VISIBLE);
        } else {
            positive.setVisibility(View.GONE);
        }

        if (negativeStr != null) {
            negative.setText(negativeStr);
            negative.setVisibility(View.VISIBLE);
        } else {
            negative.setVisibility(View.GONE);
        }

        // This call must come after the button visibilities are set, because it reads them to size
        // the button bar.
        setupButtonLayout();

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    // To override builtin behavior.
    @Override
    public void onBackPressed() {

    }

    /**
     * Hides the whole button bar when neither button is visible.
     */
    private void setupButtonLayout() {
        LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.bottomLinearLayout);
        boolean hasPositive = positive.getVisibility() == View.VISIBLE;
        boolean hasNegative = negative.getVisibility() == View.VISIBLE;

        buttonsLayout.setVisibility((hasPositive || hasNegative) ? View.VISIBLE : View.GONE);

        // Only one of the two buttons is shown: let it take the full width
        if (hasPositive ^ hasNegative) {
            // For example, a positive-only dialog evaluates true XOR false as true, so
            // relativeLayoutNegative is hidden. When both buttons are shown, the XOR is false and
            // the layout is left unchanged.
            buttonsLayout.setWeightSum(1);

            if (hasPositive) {
                findViewById(R.id.relativeLayoutNegative).setVisibility(View.GONE);
            } else {
                findViewById(R.id.relativeLayoutPositive).setVisibility(View.GONE);
            }
        }
    }

    /**
     * A callback with no arguments. AddAddressDialog passes one to showMessageDialog to finish
     * with RESULT_OK after the success message is clicked.
     */
    public interface OnClickListener {
        void onClick();
    }
}
