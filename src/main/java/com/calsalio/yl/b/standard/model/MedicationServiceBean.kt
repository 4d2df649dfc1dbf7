/*
 * Serializable medication entry for one senior, with display helpers for drug names and progress.
 */
package com.calsalio.yl.b.standard.model

import java.io.Serializable
import kotlin.math.roundToInt

data class MedicationServiceBean(
	var seniorId: Int = 0,
	var seniorName: String? = null,
	var beginTime: String? = null,
	var drugNames: String? = null,
	var totals: Int = 0,
	var num: Int = 0,
	var location: String? = null,
	var headImg: String? = null
) : Serializable {

	/**
	 * Each single space between drug names becomes " | ".
	 */
	val drugNamesStr: String?
		get() = drugNames?.replace(" ", " | ")

	/**
	 * Only num is checked for zero: 1 of 3 gives "33%", num 0 gives "0%".
	 */
	val processStr: String
		get() = (if (num > 0) Math.min(100, (num.toFloat() / totals.toFloat() * 100f).roundToInt()) else 0).toString() + "%"
}
