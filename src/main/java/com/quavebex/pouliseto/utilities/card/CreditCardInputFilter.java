/*
 * Limits a typed card number to the longest length allowed for the detected brand, and passes the
 * detection result to the dialog on every edit. Detection runs on dest, which is the text before
 * the edit, so the brand reflects the digits already typed. When no single brand matches, the
 * input passes through unchanged.
 */
package com.quavebex.pouliseto.utilities.card;

import android.text.InputFilter;
import android.text.Spanned;

import com.quavebex.pouliseto.activities.AddPaymentMethodDialog;
import com.quavebex.pouliseto.library.Log;

public class CreditCardInputFilter implements InputFilter {
    private static final String TAG = "CreditCardInputFilter";
    private CreditCardValidator creditCardValidator;
    private AddPaymentMethodDialog addPaymentMethodDialog;

    public CreditCardInputFilter(CreditCardValidator creditCardValidator, AddPaymentMethodDialog addPaymentMethodDialog) {
        this.creditCardValidator = creditCardValidator;
        this.addPaymentMethodDialog = addPaymentMethodDialog;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CardType cType = creditCardValidator.detect(dest.toString());

        try {
            addPaymentMethodDialog.setCardSettings(cType);
        }catch (Exception e){
            Log.i(TAG, e);
        }

        if(cType == null)
            return null; // no changes

        // the largest allowed length of the detected card type
        int maxLength = cType.lengths.get(cType.lengths.size() - 1);

        // how much to keep from "source"?
        int keep = maxLength - (dest.length() - (dend - dstart));

        // keep is the room left once the replaced range is removed: for Visa (16) with 15
        // characters present and "12" inserted, keep = 16 - 15 = 1, so only "1" is kept.
        if(keep <= 0)
            return ""; // don't keep any
        else if(keep >= end - start)
            return null; // keep all
        else {
            // clean surrogate pair
            if (Character.isHighSurrogate(source.charAt(start + keep - 1)))
                if (--keep == 0)
                    return "";

            return source.subSequence(start, start + keep);
        }
    }
}
