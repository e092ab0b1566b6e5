/*
 * Lets the user add, replace or delete one stored IBAN, held in the shared PoulisetoData instance.
 * onCreate reads that value once: it fills the IBAN field and decides whether the left button
 * cancels or deletes. The save button starts AddOrUpdateIban and the delete button starts
 * DeleteIban. Both tasks post to RestServices.EDIT_IBAN and show a progress dialog while they run.
 * On success each task updates the shared value, sets RESULT_OK and finishes. A server error is
 * shown in a message dialog, and any exception is logged and shown as a connection-error toast.
 */
package com.quavebex.pouliseto.activities.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.objects.Iban;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.PostIban;

public class IbanDialog extends PoulisetoDialogActivity {

	private static final String TAG = "IbanDialog";
	private EditText ibanEditText;
	private EditText ibanUserNameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_iban);
		enableCloseButton();


		ibanEditText = (EditText) findViewById(R.id.ibanEditText);
		ibanUserNameEditText = (EditText) findViewById(R.id.ibanUserNameEditText);

        // Read only here; it controls both the prefill and the left button's role. The user name
        // field is never prefilled.
        Iban iban = PoulisetoData.getInstance().iban;

        if(iban != null)
			ibanEditText.setText(iban.getIban());

        // Replaces the field's filters, so at most 27 characters can be entered. Longer pasted
        // text is cut to fit.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(27);
        ibanEditText.setFilters(filterArray);

		Button negativeButton = (Button) findViewById(R.id.button1);

		negativeButton.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
			    finish();
			}
		});
        // A view keeps only its last click listener, so when an IBAN exists this replaces the
        // cancel action with delete.
        if(iban != null) {
		    negativeButton.setText(R.string.delete);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    new DeleteIban().execute();
                }
            });
        }
		Button positiveButton = (Button) findViewById(R.id.button2);
		positiveButton.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View view) {
				// Both fields are read when the button is tapped, not when the dialog opens.
				new AddOrUpdateIban(ibanUserNameEditText.getText().toString(),ibanEditText.getText().toString()).execute();
			}
		});
	}

	private class AddOrUpdateIban extends AsyncTask<Void, Void, RestResponse> {

		private PostIban postIban;

        /**
         * The request is built on the UI thread from the session ID, the entered values and the
         * currently stored IBAN, which is null when adding.
         */
        public AddOrUpdateIban(String userName, String iban){
            Iban oldIban = PoulisetoData.getInstance().iban;
			postIban = new PostIban(PoulisetoData.getInstance().getSessionID(), userName, iban, oldIban, false);

        }

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected RestResponse doInBackground(Void... voids) {
			// Runs off the main thread; the result is handled in onPostExecute.
			return RestServices.getInstance().post(RestServices.EDIT_IBAN,postIban,RestResponse.class);
		}

		@Override
		protected void onPostExecute(RestResponse response) {
			// Any exception here, such as a null response or a null resultPostIban, ends in the
			// catch below, and the dialog stays open.
			try{
				dismissProgressDialog();
				if(!response.resultPostIban.containsError()) {
					// Combines the sent request with the server result and stores it, so the next
					// opening prefills it.
					PoulisetoData.getInstance().iban = new Iban(postIban, response.resultPostIban);
					setResult(RESULT_OK);
					finish();
				} else {
                    showMessageDialog(response.resultPostIban.getError());
                }
			} catch (Exception exception) {
				Log.e(TAG, exception);

				Toast.makeText(getApplicationContext(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
			}
		}
	}
	private class DeleteIban extends AsyncTask<Void, Void, RestResponse> {

		private PostIban postIban;

		public DeleteIban() {
			// Uses the two-argument PostIban built from the stored IBAN, which only exists when
			// the delete button was enabled.
			this.postIban = new PostIban(PoulisetoData.getInstance().getSessionID(), PoulisetoData.getInstance().iban);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected RestResponse doInBackground(Void... voids) {
			return RestServices.getInstance().post(RestServices.EDIT_IBAN,postIban,RestResponse.class);
		}

		@Override
		protected void onPostExecute(RestResponse response) {
			try {
				dismissProgressDialog();
				if(!response.resultPostIban.containsError()){
					// Clearing the shared value makes the next opening show a cancel button
					// instead of delete.
					PoulisetoData.getInstance().iban = null;
					setResult(RESULT_OK);
					finish();
				} else {
					// Show error
					showMessageDialog(response.resultPostIban.getError());
				}
			} catch (Exception exception) {
				Log.e(TAG, exception);

				Toast.makeText(getApplicationContext(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
			}
		}
	}

}
