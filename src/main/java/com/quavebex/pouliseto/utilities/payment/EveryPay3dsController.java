/*
 * Builds a complete HTML page as a string that loads the EveryPay v3 script and, as soon as it is
 * parsed, calls everypay.tokenized with a payload made from the stored card and the listing price.
 * The JavaScript hands the payment response, serialized with JSON.stringify, to Android.onData, so
 * the page must be shown in a WebView that exposes an object named Android with that method.
 */
package com.quavebex.pouliseto.utilities.payment;

import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.newapi.everypay.EveryPayCard;

import java.util.Locale;

public class EveryPay3dsController {

    public String getEveryPay3dsForm(EveryPayCard creditCard, Listing listing) {
        // The device's default language fills both the html lang attribute and the payload locale.
        // The amount is the price string parsed as a double, times 100, rounded and cast to int,
        // so "9.99" gives 999 and "12.5" gives 1250. A price that does not parse throws before any
        // HTML is returned.
        return "<html lang=\"" + Locale.getDefault().getLanguage() + "\">\n" +
                "<head>\n" +
                "<meta name = \"viewport\" content = \"width = device-width\">\n" +
                "<title>Page Title</title>\n" +
                "<style>\n" +
                "    body { background-color:rgb(237,237,241); }\n" +
                "    #pay-form { width:100%; height:100%; }\n" +
                "</style>\n" +
                "<script src=\"https://js.everypay.gr/v3\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "    <div id=\"pay-form\"></div>\n" +
                "<script>\n" +
                "function handleResponse(r) {\n" +
                "    javascript:Android.onData(JSON.stringify(r));\n" +
                "}\n" +
                "function startTokenized(){\n" +
                "   var payload = {\n" +
                "       pk: \"" + "YOUR_EVERYPAY_PUBLIC_KEY" + "\",\n" +
                "       amount: " + ((int) (double) Math.round(100 * Double.parseDouble(listing.getPrice()))) + ",\n" +
                "       txnType:\"tds\",\n       " +
                "mobile:true,\n       " +
                "locale:\"" + Locale.getDefault().getLanguage() + "\",\n       " +
                "data:{\n" +
                "            customerToken: \"" + creditCard.token + "\",\n" +
                "            cardType: \"" + creditCard.type + "\",\n" +
                "            cardExpMonth: \"" + creditCard.expiration_month + "\",\n" +
                "            cardExpYear: \"" + creditCard.expiration_year + "\",\n" +
                "            cardLastFour: \"" + creditCard.cc_digits + "\",\n" +
                "            cardHolderName: \"\",\n" +
                "        },\n" +
                "    }\n" +
                "    everypay.tokenized(payload,handleResponse);\n" +
                "}startTokenized();\n" +
                "</script>\n" +
                "</body>\n" +
                "</html>";
    }
}
