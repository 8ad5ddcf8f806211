/*
 * Holds the two string constants "prepaid" and "postpaid"; there is no instance state.
 */
package com.valrador.model;

public class CreditSetting {

    public static final String prepaid = "prepaid";
    public static final String postpaid = "postpaid";

}
