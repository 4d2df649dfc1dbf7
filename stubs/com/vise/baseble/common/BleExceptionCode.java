// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): the
// kind of a BleException.
package com.vise.baseble.common;

public enum BleExceptionCode {
    TIMEOUT,
    CONNECT_ERR,
    GATT_ERR,
    INITIATED_ERR,
    OTHER_ERR
}
