package com.calsalio.hetloginbizsdk.bean;

import java.io.Serializable;

/**
 * One third-party account bound to the user, an item of the user/third/listBind answer.
 */
public class AccountsBindedBean implements Serializable {
}
