/*
 * Holds a mutable H5 base address that starts at the testing host.
 */
package com.calsalio.yl.base.constant

object GlobalConstant {
    var h5PathUrl = HttpUrl.H5_SERVER_HOST_TESTING
}
