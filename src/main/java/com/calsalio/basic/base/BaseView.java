package com.calsalio.basic.base;

/**
 * View role of a screen contract: what a presenter can show.
 */
public interface BaseView {
}
