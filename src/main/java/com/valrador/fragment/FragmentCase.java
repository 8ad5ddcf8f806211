/*
 * Integer IDs for the app's screens, stored in MainActivity.currentFragment to record which one is
 * showing, as DownlineFragment does with FRAGMENT_DOWNLINE. The two top-up variants sit in a
 * separate range from 101.
 */
package com.valrador.fragment;

public class FragmentCase {

    public static final int FRAGMENT_HOME = 1;
    public static final int FRAGMENT_PLAY = 2;
    public static final int FRAGMENT_D88 = 3;
    public static final int FRAGMENT_PLAY_SLIP = 4;
    public static final int FRAGMENT_REPORT = 5;
    public static final int FRAGMENT_MY_PAYMENT = 6;
    public static final int FRAGMENT_DOWNLINE_PAYMENT = 7;
    public static final int FRAGMENT_CUSTOMER_PAYMENT = 8;
    public static final int FRAGMENT_TRANSACTIONS = 9;
    public static final int FRAGMENT_TOP_UP = 10;
    public static final int FRAGMENT_ACCOUNT = 11;
    public static final int FRAGMENT_DOWNLINE = 12;
    public static final int FRAGMENT_PRINTER = 13;

    public static final int FRAGMENT_TOP_UP_THENUX = 101;
    public static final int FRAGMENT_TOP_UP_PAYMENT_GATEWAY = 102;

}
