/*
 * Holds one card brand as Gson reads it from the validator's JSON; cardType is filled in
 * afterwards from the type string. toString needs code to be non-null.
 */
package com.quavebex.pouliseto.utilities.card;

import com.quavebex.pouliseto.custom.PoulisetoCodes;

import java.util.List;

public class CardType {
    public class Code {
        public String name;
        public String size;
    }
    public String niceType;
    public String type;
    public String pattern;
    public List<Integer> gaps;
    public List<Integer> lengths;
    public Code code;
    public PoulisetoCodes.CardTypes cardType;

    @Override
    public String toString(){
        return niceType+" "+type+" "+code.name+" "+code.size;
    }
}
