/*
 * Shows the updated-terms notice. Accepting stores false under "NEW_TERMS" in shared preferences
 * and closes. The other two buttons open the terms-of-use or personal-data page through
 * CommunicationUtilities and close without touching that flag.
 */
package com.quavebex.pouliseto.activities.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;
import com.quavebex.pouliseto.utilities.CommunicationUtilities;

public class TermsDialog extends PoulisetoDialogActivity {

	private static final String TAG = "TermsDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pouliseto_terms);

		Button positiveButton = (Button) findViewById(R.id.positiveButton);
		Button termsofUserButton = (Button) findViewById(R.id.termsoOfUseButton);
		Button personalDataButton = (Button) findViewById(R.id.personalDataButton);

		positiveButton.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View view) {
				// Only this button clears the flag; the link buttons leave it as it was.
				SharedPreferencesStorage.getInstance(TermsDialog.this).set("NEW_TERMS", false);
				finish();
			}
		});

		termsofUserButton.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View view) {
				// Finishes right after opening the page, so the notice is not on screen when the
				// user returns.
				CommunicationUtilities.openUrl(TermsDialog.this, "https://www.shop.example/terms.html");
				finish();
			}
		});

		personalDataButton.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View view) {
				CommunicationUtilities.openUrl(TermsDialog.this, "https://www.shop.example/privacy.html");
				finish();

			}
		});
	}
}
