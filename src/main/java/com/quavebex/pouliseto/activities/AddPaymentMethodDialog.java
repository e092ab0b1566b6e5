/*
 * Collects card number, expiry, security code and holder name, checks the number locally and hands
 * a filled EveryPayAddCreditCard with the session id to EveryPayProvider. While the number is
 * typed, the input filter drives the brand icon and the security-code field through
 * setCardSettings. The send button repeats detection on the full number before anything goes out.
 * Cancel finishes with RESULT_CANCELED, and success arrives only later through refreshAdapter.
 */
package com.quavebex.pouliseto.activities;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.interfaces.PoulisetoPaymentInterface;
import com.quavebex.pouliseto.rest.newapi.everypay.EveryPayAddCreditCard;
import com.quavebex.pouliseto.utilities.Utilities;
import com.quavebex.pouliseto.utilities.card.CardType;
import com.quavebex.pouliseto.utilities.card.CreditCardInputFilter;
import com.quavebex.pouliseto.utilities.card.CreditCardValidator;
import com.quavebex.pouliseto.utilities.payment.EveryPayProvider;

/**
 * Card entry dialog. The card is added at EveryPay through EveryPayProvider, which refreshes the
 * card cache and then calls refreshAdapter, where this dialog returns RESULT_OK.
 */
public class AddPaymentMethodDialog extends PoulisetoActivity implements PoulisetoPaymentInterface {

    /**
     * Used both by the input filter while typing and by addCreditCard on send, so the icon shown
     * and the final check rest on the same detection.
     */
    private CreditCardValidator creditCardValidator;

    private EditText cardNumberEditText;
    private EditText expirationMonthEditText;
    private EditText expirationYearEditText;
    private EditText cvvEditText;
    private EditText holderNameEditText;
    private ImageView cardTypeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_payment_method);

        creditCardValidator = new CreditCardValidator();

        cardNumberEditText = (EditText) findViewById(R.id.cardNumberEditText);
        expirationMonthEditText = (EditText) findViewById(R.id.expirationMonthEditText);
        expirationYearEditText = (EditText) findViewById(R.id.expirationYearEditText);
        cvvEditText = (EditText) findViewById(R.id.cvvEditText);
        holderNameEditText = (EditText) findViewById(R.id.holderNameEditText);
        cardTypeImageView = (ImageView) findViewById(R.id.cardTypeImageView);

        // The filter detects the brand on every keystroke, calls setCardSettings and caps the
        // number at the brand's longest length.
        cardNumberEditText.setFilters(new InputFilter[]{new CreditCardInputFilter(creditCardValidator, this)});

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCreditCard();
            }
        });
    }

    /**
     * Shows the brand icon and sets the security code's label and length; null means no single
     * brand matches yet.
     */
    public void setCardSettings(CardType cardType) {
        // With no brand only the icon is reset; the security code's hint and length limit stay as
        // the last detected brand left them.
        if (cardType == null) {
            cardTypeImageView.setImageResource(Utilities.getResourceId(null));
            return;
        }
        cardTypeImageView.setImageResource(Utilities.getResourceId(cardType.cardType));
        cvvEditText.setHint(cardType.code.name);
        // The brand's code size is a numeric string; for example a size of "4" limits the field to
        // four characters, replacing any earlier limit.
        cvvEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(cardType.code.size))});
    }

    private void addCreditCard() {
        String number = cardNumberEditText.getText().toString();
        CardType cardType = creditCardValidator.detect(number);

        // The send is refused unless a brand is detected, that brand is one the app accepts, and
        // the validator passes the whole number.
        if (cardType == null || !Utilities.isAcceptedCardType(cardType.cardType) || !creditCardValidator.isValid(number)) {
            showMessageDialog(R.string.add_payment_method_card_not_valid);
            return;
        }

        EveryPayAddCreditCard everyPayAddCreditCard = new EveryPayAddCreditCard();
        // Only the holder name is trimmed; number, security code and expiry go as typed.
        everyPayAddCreditCard.setHolderName(holderNameEditText.getText().toString().trim());
        everyPayAddCreditCard.setCreditCardNumber(number);
        everyPayAddCreditCard.setCVV(cvvEditText.getText().toString());
        // Month and year are joined as typed, so 07 and 27 give 07/27; neither part is checked
        // here.
        everyPayAddCreditCard.setExpirationDate(expirationMonthEditText.getText().toString() + "/" + expirationYearEditText.getText().toString());
        everyPayAddCreditCard.setSessionId(PoulisetoData.getInstance().getSessionID());

        // Nothing finishes here; the dialog stays open until EveryPayProvider calls
        // refreshAdapter.
        new EveryPayProvider(this).addCreditCard(everyPayAddCreditCard);
    }

    @Override
    public void refreshAdapter() {
        setResult(RESULT_OK);
        finish();
    }
}
