/*
 * Two static, non-final help URL strings, both null until assigned.
 */
package com.dev.bind.ui.constant;

public class BindUIConst {

    public static String MULTI_LANGUAGE_BIND_HELP_URL;
    public static String BIND_HELP_URL;
}
