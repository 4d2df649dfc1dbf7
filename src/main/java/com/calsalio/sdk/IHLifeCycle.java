package com.calsalio.sdk;

/**
 * Life cycle of an H (platform) SDK, registered with HLifeCycleManager like any library life cycle.
 */
public interface IHLifeCycle extends ILibraryLifeCycle {
}
