/*
 * TextView that shows a number as a euro price with two decimals, drawing the cents smaller and
 * raised.
 */
package com.quavebex.pouliseto.custom;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class PriceTextView extends TextView {
    public PriceTextView(Context context) {
        super(context);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPrice(String price) {
        // Double.valueOf throws NumberFormatException for text that is not a number.
        setPrice(Double.valueOf(price));
    }

    public void setPrice(Double price) {
        // Locale.ENGLISH fixes the decimal separator as a dot; 12.5 becomes "€12.50".
        String priceString = String.format(Locale.ENGLISH, "\u20ac%1$.2f", price);
        SpannableString spannablePrice = new SpannableString(priceString);
        int centsLength = 2;
        // The last two characters are the cents: for "€12.50" the span covers "50", shrunk to two
        // thirds of the normal size.
        spannablePrice.setSpan(new RelativeSizeSpan((0.66666667f)), priceString.length() - centsLength, priceString.length(), 0);
        spannablePrice.setSpan(new SuperscriptSpan(), priceString.length() - centsLength, priceString.length(), 0);
        setText(spannablePrice);
    }
}
