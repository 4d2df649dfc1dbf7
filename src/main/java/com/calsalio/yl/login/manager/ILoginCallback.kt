/*
 * Callback contract: a typed success result, or an error code and message, each with an id.
 */
package com.calsalio.yl.login.manager

/**
 * 描述 ：登录回调
 */

interface ILoginCallback<T> {
    fun onSuccess(t: T, id: Int)
    fun onFailure(code: Int, msg: String?, id: Int)
}
