/*
 * Extends LibraryLifeCycleManager and adds only a private int field that starts at zero.
 */
package com.calsalio;

public class HLifeCycleManager extends LibraryLifeCycleManager {
    private int numbers = 0;

}
