/*
 * Request body that carries only the user id, nickname and picture URL; each defaults to null.
 */
package com.calsalio.yl.login.model

data class UpdateInfoRequestBean(
        var userId: String? = null,
        var nickName: String? = null,
        var picUrl: String? = null
)
