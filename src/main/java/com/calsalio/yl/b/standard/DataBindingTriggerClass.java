package com.calsalio.yl.b.standard;

/**
 * DataBinding 触发代码
 */
public class DataBindingTriggerClass {
}
