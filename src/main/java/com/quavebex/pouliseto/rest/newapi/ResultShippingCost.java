/*
 * Shipping quote reply whose amounts arrive as strings. Each getter parses one of them and returns
 * -1 when it is missing or not a number.
 */
package com.quavebex.pouliseto.rest.newapi;

public class ResultShippingCost extends NewApiBaseResponse {

    public String shipping_cost, total_cost, price;

    public Double getShippingCost(){
        // Catching Exception covers both a null field and unparsable text; for example, "abc"
        // gives -1.
        try{
        return Double.valueOf(shipping_cost);
        }catch (Exception e){
            return -1.;
        }
    }

    public Double getTotalCost(){
        try{
            return Double.valueOf(total_cost);
        }catch (Exception e){
            return -1.;
        }
    }

    public Double getPrice(){
        try{
            return Double.valueOf(price);
        }catch (Exception e){
            return -1.;
        }
    }

}
