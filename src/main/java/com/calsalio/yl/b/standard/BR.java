/*
 * Maps each binding variable name to a fixed int id that the binding classes compare in
 * setVariable; the values are compile-time constants copied into every use.
 */
package com.calsalio.yl.b.standard;

/**
 * Binding variable ids of the app module, merged with those of the modules it depends on. _all is
 * always 0; the other ids follow in name order, the same values as com.calsalio.yl.login.BR and
 * the mapper's InnerBrLookup.
 */
public class BR {
  public static final int _all = 0;

  public static final int itemClick = 1;

  public static final int lifeCareBean = 2;

  public static final int medicationServiceBean = 3;

  public static final int permissionsMenuBean = 4;

  public static final int traningPlainBean = 5;
}
