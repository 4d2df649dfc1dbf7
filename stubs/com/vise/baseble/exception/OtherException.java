// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): any
// other failure, such as a channel that is not bound or a request Android refused.
package com.vise.baseble.exception;

import com.vise.baseble.common.BleExceptionCode;

public class OtherException extends BleException {
    public OtherException(String description) {
        super(BleExceptionCode.OTHER_ERR, description);
    }
}
