/*
 * Common Bioland base for device modules; it adds nothing to BaseModule and serves as the
 * converter's module type.
 */
package com.meltezo.bioland.module;

import com.meltezo.ble.base.BaseModule;

public class BiolandBLEModule extends BaseModule {
}
