/*
 * Single-method callback with no arguments or result, run through execute().
 */
package com.valrador.helper;

public interface CustomDialogListener {

    void execute();

}
