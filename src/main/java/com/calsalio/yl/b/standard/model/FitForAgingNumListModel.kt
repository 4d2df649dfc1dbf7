/*
 * Serializable holder pairing an integer type with an optional list of per-status counts.
 */
package com.calsalio.yl.b.standard.model

import java.io.Serializable

data class FitForAgingNumListModel(
	var type : Int,
	var list : List<FitForAgingNumModel>? = null
) : Serializable
