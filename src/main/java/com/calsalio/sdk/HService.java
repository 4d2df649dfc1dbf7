/*
 * Its static getService hides LibraryService.getService and always returns the shared object from
 * getInterface, never a new instance.
 */
package com.calsalio.sdk;

/**
 * Service registry of the H SDKs. It is the LibraryService registry (registerService, setInterface,
 * getService, getInterface), so a service registered through either class is found through both;
 * its getService shares the one object kept for the interface.
 */
public class HService extends LibraryService {

    public static <T> T getService(Class<T> inter) {
        return getInterface(inter);
    }
}
