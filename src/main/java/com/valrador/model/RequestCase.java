/*
 * Defines int codes for play, downline and scan-to-pay requests, numbered 1 to 12 without gaps or
 * repeats, so each can be told apart in a switch.
 */
package com.valrador.model;

public class RequestCase {
    //Play
    public static final int PLAY_SLIP = 1;
    public static final int CANCEL_PLAY_SLIP = 2;
    public static final int REBET_PLAY_SLIP = 3;
    //Downline
    public static final int ADD_NEW_DOWNLINE = 4;
    public static final int EDIT_DOWNLINE = 5;
    public static final int TRANSFER_CREDIT = 6;
    public static final int ENABLE_BLUETOOTH = 7;
    public static final int ENABLE_BLUETOOTH_REFRESH = 8;
    public static final int ADD_DOWNLINE_PAYMENT = 9;
    public static final int ADD_CUSTOMER_PAYMENT = 10;
    //Scan To Pay
    public static final int SCAN_TO_PAY = 11;
    /**
     * A new case should take the next free value, 13, so it does not collide with an existing
     * code.
     */
    public static final int SELECT_WALLET_TYPE = 12;
}
