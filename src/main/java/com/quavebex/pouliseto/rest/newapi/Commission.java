/*
 * Holds one commission tier that Gson reads from JSON. The tier is a price band, left open on any
 * side whose bound is null, and a rate that is either a flat amount or a fraction of the price.
 * isInRange tests a price against the band, and getCommissionValue turns the rate into an amount.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.google.gson.annotations.SerializedName;

public class Commission{

    @SerializedName("from_price")
    private Double fromPrice;

    @SerializedName("to_price")
    private Double toPrice;

    private Double commission;

    private Boolean fixed;

    /**
     * The lower bound is exclusive and the upper bound inclusive. With a band of 10 to 50, a price
     * of 10 is out and 50 is in.
     */
    public boolean isInRange(Double price){
        return (fromPrice == null || price > fromPrice) &&
                (toPrice == null || price <= toPrice);
    }

    /**
     * fixed must be set, because unboxing null throws. A non-fixed rate of 0.05 on a price of 20
     * gives 1.0.
     */
    public double getCommissionValue(Double price){
        if(fixed){
            return commission;
        }else{
            return price * commission;
        }
    }

    /**
     * Rounded to the nearest whole percent, so 0.29, whose product with 100 falls just below 29,
     * gives 29.
     */
    public int getPercentageCommission(){
        return (int) Math.round(commission * 100);
    }

    public Double getFromPrice(){
        return fromPrice;
    }

    public void setFromPrice(Double fromPrice) {
        this.fromPrice = fromPrice;
    }

    public Double getToPrice() {
        return toPrice;
    }

    public void setToPrice(Double toPrice) {
        this.toPrice = toPrice;
    }

    public Double getCommission() {
        return commission;
    }

    public void setCommission(Double commission) {
        this.commission = commission;
    }

    public Boolean getFixed() {
        return fixed;
    }

    public void setFixed(Boolean fixed) {
        this.fixed = fixed;
    }

}
