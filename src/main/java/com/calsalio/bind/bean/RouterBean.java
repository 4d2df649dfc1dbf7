package com.calsalio.bind.bean;

import java.io.Serializable;

/**
 * Data of the device/authDevice and device/config/set replies. Callers only look at the reply's
 * code, so the body is kept as the cloud sends it, with no field read here.
 */
public class RouterBean implements Serializable {
}
