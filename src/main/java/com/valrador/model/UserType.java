/*
 * Fixed display labels for the three account kinds: member, agent and sub account.
 */
package com.valrador.model;

public class UserType {
    public static final String member = "Member";
    public static final String agent = "Agent";
    public static final String sub_account = "Sub Account";
}
