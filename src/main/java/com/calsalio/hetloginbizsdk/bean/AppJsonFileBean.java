package com.calsalio.hetloginbizsdk.bean;

import java.io.Serializable;

/**
 * One area JSON file of the app, an item of the appAreaJsonFile answer.
 */
public class AppJsonFileBean implements Serializable {
}
