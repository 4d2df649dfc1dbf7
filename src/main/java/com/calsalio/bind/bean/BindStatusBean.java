/*
 * Holds a bind state: only 1 counts as bound, so the default -1 reads as unbound.
 */
package com.calsalio.bind.bean;

import java.io.Serializable;

public class BindStatusBean implements Serializable {
   public int bindStatus = -1;

   public boolean isBind() {
      return bindStatus == 1;
   }
}
