/*
 * Serializable record of one order status code, its optional name and its count.
 */
package com.calsalio.yl.b.standard.model

import java.io.Serializable

data class FitForAgingNumModel(
	var orderStatus : Int,
	var orderStatusName : String? = null,
	var count : Int
) : Serializable
