package com.calsalio.basic.base;

/**
 * Model role of a screen contract: the requests a presenter can make.
 */
public interface BaseModel {
}
