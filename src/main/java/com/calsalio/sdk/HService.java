package com.calsalio.sdk;

/**
 * Service registry of the H SDKs. It is the LibraryService registry (registerService, setInterface,
 * getService, getInterface), so a service registered through either class is found through both.
 */
public class HService extends LibraryService {
}
