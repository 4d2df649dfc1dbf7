package com.tortanex.api.v5x.response;

/**
 * Answer to an unbind request; only code and msg matter.
 */
public class UnbindRsp extends BaseRsp<Object> {
}
