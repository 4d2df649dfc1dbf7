package com.tortanex.api.v5x.response;

/**
 * Answer to a config (control) request; only code and msg matter.
 */
public class SetConfigRsp extends BaseRsp<Object> {
}
