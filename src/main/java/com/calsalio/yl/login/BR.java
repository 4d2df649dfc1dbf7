/*
 * Integer ids for this module's data-binding variables, where 0 stands for all of them.
 */
package com.calsalio.yl.login;

public class BR {
  public static final int _all = 0;

  public static final int itemClick = 1;

  public static final int lifeCareBean = 2;

  public static final int medicationServiceBean = 3;

  public static final int permissionsMenuBean = 4;

  public static final int traningPlainBean = 5;
}
