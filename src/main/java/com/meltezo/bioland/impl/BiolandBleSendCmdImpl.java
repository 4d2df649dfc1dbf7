/*
 * Implements IBleSendCmd with an empty body, defining no methods of its own.
 */
package com.meltezo.bioland.impl;

import com.meltezo.ble.base.callback.IBleSendCmd;

public class BiolandBleSendCmdImpl implements IBleSendCmd {
}
