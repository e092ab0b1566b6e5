/*
 * Loads eight card brands from an embedded JSON string with Gson, links each one to its
 * PoulisetoCodes enum, and offers brand detection by regex and a Luhn checksum. The patterns
 * accept partial prefixes, so detection works while digits are still being typed. detect returns a
 * brand only when exactly one pattern matches. CreditCardInputFilter depends on detect and on each
 * brand's lengths list.
 */
package com.quavebex.pouliseto.utilities.card;

import com.google.gson.Gson;
import com.quavebex.pouliseto.custom.PoulisetoCodes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditCardValidator {
    private static final String TAG = "CreditCardValidator";
    /**
     * Filled once in the constructor and not changed afterwards in this class.
     */
    List<CardType> cardTypes;
    /**
     * Each lengths list keeps its largest value last, because the input filter reads the last
     * entry as the maximum. Gson skips keys that have no matching CardType field, such as isAmex.
     */
    private static final String CREDIT_CARD_TYPES_JSON = "{" +
            "\"cardTypes\": [" +
                "{" +
                    "\"niceType\": \"Visa\"," +
                    "\"type\": \"visa\"," +
                    "\"pattern\": \"^4[0-9]*$\"," +
                    "\"gaps\": [4, 8, 12]," +
                    "\"lengths\": [16]," +
                    "\"code\": {" +
                        "\"name\": \"CVV\"," +
                        "\"size\": 3" +
                    "}" +
                "}, {" +
                    "\"niceType\": \"MasterCard\"," +
                    "\"type\": \"master-card\"," +
                    "\"pattern\": \"^(5|5[1-5][0-9]*|2|22|222|222[1-9][0-9]*|2[3-6][0-9]*|27[0-1][0-9]*|2720[0-9]*)$\"," +
                    "\"gaps\": [4, 8, 12]," +
                    "\"lengths\": [16]," +
                    "\"code\": {" +
                        "\"name\": \"CVC\"," +
                        "\"size\": 3" +
                    "}" +
                "}, {" +
                    "\"niceType\": \"American Express\"," +
                    "\"type\": \"american-express\"," +
                    "\"pattern\": \"^3([47][0-9]*)?$\"," +
                    "\"isAmex\": true," +
                    "\"gaps\": [4, 10]," +
                    "\"lengths\": [15]," +
                    "\"code\": {" +
                        "\"name\": \"CID\"," +
                        "\"size\": 4" +
                    "}" +
                "}, {" +
                    "\"niceType\": \"Diners Club\"," +
                    "\"type\": \"diners-club\"," +
                    "\"pattern\": \"^3((0([0-5][0-9]*)?)|[689][0-9]*)?$\"," +
                    "\"gaps\": [4, 10]," +
                    "\"lengths\": [14]," +
                    "\"code\": {" +
                        "\"name\": \"CVV\"," +
                        "\"size\": 3" +
                    "}" +
                "}, {" +
                    "\"niceType\": \"Discover\"," +
                    "\"type\": \"discover\"," +
                    "\"pattern\": \"^6(0|01|011[0-9]*|5[0-9]*|4|4[4-9][0-9]*)?$\"," +
                    "\"gaps\": [4, 8, 12]," +
                    "\"lengths\": [16, 19]," +
                    "\"code\": {" +
                        "\"name\": \"CID\"," +
                        "\"size\": 3" +
                    "}" +
                "}, {" +
                    "\"niceType\": \"JCB\"," +
                    "\"type\": \"jcb\"," +
                    "\"pattern\": \"^((2|21|213|2131[0-9]*)|(1|18|180|1800[0-9]*)|(3|35[0-9]*))$\"," +
                    "\"gaps\": [4, 8, 12]," +
                    "\"lengths\": [16]," +
                    "\"code\": {" +
                        "\"name\": \"CVV\"," +
                        "\"size\": 3" +
                    "}" +
                "}, {" +
                    "\"niceType\": \"UnionPay\"," +
                    "\"type\": \"unionpay\"," +
                    "\"pattern\": \"^6(2[0-9]*)?$\"," +
                    "\"gaps\": [4, 8, 12]," +
                    "\"lengths\": [16, 17, 18, 19]," +
                    "\"code\": {" +
                        "\"name\": \"CVN\"," +
                        "\"size\": 3" +
                    "}" +
                "}, {" +
                    "\"niceType\": \"Maestro\"," +
                    "\"type\": \"maestro\"," +
                    "\"pattern\": \"^((5((0|[6-9])[0-9]*)?)|(6|6[37][0-9]*))$\"," +
                    "\"gaps\": [4, 8, 12]," +
                    "\"lengths\": [12, 13, 14, 15, 16, 17, 18, 19]," +
                    "\"code\": {" +
                        "\"name\": \"CVC\"," +
                        "\"size\": 3" +
                    "}" +
                "}" +
            "]" +
        "}";

    public CreditCardValidator(){
        Gson gson = new Gson();
        // Gson fills CardTypes through its package-private field; a malformed string would throw
        // here and fail construction.
        cardTypes = gson.fromJson(CREDIT_CARD_TYPES_JSON, CardTypes.class).cardTypes;

        Map<String, PoulisetoCodes.CardTypes> map = getCreditCardTypesMap();

        // Every type string in the JSON has a map entry. A brand without one would keep a null
        // cardType, which getResourceId shows as the general icon.
        for (CardType cardType : cardTypes){
            cardType.cardType = map.get(cardType.type);
        }
    }

    private Map<String, PoulisetoCodes.CardTypes> getCreditCardTypesMap() {
        Map<String, PoulisetoCodes.CardTypes> cardTypesMap = new HashMap<>();
        cardTypesMap.put("visa", PoulisetoCodes.CardTypes.VISA);
        cardTypesMap.put("master-card", PoulisetoCodes.CardTypes.MASTERCARD);
        cardTypesMap.put("american-express", PoulisetoCodes.CardTypes.AMERICAN_EXPRESS);
        cardTypesMap.put("diners-club", PoulisetoCodes.CardTypes.DINERS_CLUB);
        cardTypesMap.put("discover", PoulisetoCodes.CardTypes.DISCOVER);
        cardTypesMap.put("jcb", PoulisetoCodes.CardTypes.JCB);
        cardTypesMap.put("unionpay", PoulisetoCodes.CardTypes.UNIONPAY);
        cardTypesMap.put("maestro", PoulisetoCodes.CardTypes.MAESTRO);
        return cardTypesMap;
    }

    /**
     * String.matches needs the whole input to match, so each pattern accepts every prefix of a
     * valid start. "34" matches only American Express, while "3" matches American Express, Diners
     * Club and JCB and gives null. An empty string matches no pattern and also gives null.
     */
    public CardType detect(String num) {
        CardType cardType = null;
        int i, n = cardTypes.size();

        for(i = 0; i < n; i++)
            if(num.matches(cardTypes.get(i).pattern)) {
                // Returning on the second match means list order never breaks a tie: "5" fits both
                // MasterCard and Maestro, so no brand is detected until, for example, "51" leaves
                // only MasterCard.
                if(cardType != null)
                    return null; // ambiguity; cannot detect type

                cardType = cardTypes.get(i);
            }

        if(cardType == null)
            return null; // type not detected

        return cardType;
    }

    /**
     * Computes the Luhn checksum from right to left, doubling every second digit starting with the
     * second from the right; "79927398713" sums to 70 and is valid. Any non-digit makes parseInt
     * throw NumberFormatException, and an empty string sums to 0 and returns true.
     */
    public boolean isValid(String num) {
        boolean luhn = false;
        int sum = 0;
        int n = num.length();
        int i, d;

        for(i = n - 1; i >= 0; i--) {
            d = Integer.parseInt(num.substring(i, i + 1));

            if(luhn)
                d *= 2;
            // A doubled digit above 9 is replaced by the sum of its two digits: 16 gives 16 % 10 +
            // 1 = 7.
            if(d > 9)
                d = d % 10 + 1;
            sum += d;

            luhn = !luhn;
        }

        return sum % 10 == 0;
    }
}
