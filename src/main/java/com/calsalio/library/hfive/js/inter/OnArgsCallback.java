/*
 * Single-method hook applied to each argument before it goes into the call text.
 */
package com.calsalio.library.hfive.js.inter;

/**
 * Formats one argument of a JavaScript call into the text written between the parentheses.
 */
public interface OnArgsCallback {

    Object onArgsDeal(Object bean);
}
