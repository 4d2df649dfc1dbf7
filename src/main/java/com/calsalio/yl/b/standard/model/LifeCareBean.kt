/*
 * Serializable care record whose computed properties derive display text and a completion
 * percentage from the stored fields.
 */
package com.calsalio.yl.b.standard.model

import java.io.Serializable
import kotlin.math.roundToInt

data class LifeCareBean(
	var careId: Int = 0,
	var serviceSubtypeId: Int = 0,
	var serviceSubtypeName: String? = null,
	var executionData: String? = null,
	var executionDate: String? = null,
	var seniorName: String? = null,
	var timeType: Int = 0,
	var num: Int = 0,
	var executionNum: Int = 0,
	var picture: String? = null
) : Serializable {
	private val seniorNameStr: String?
		get() = seniorName?.replace(",", "丨")
	/**
	 * Commas become "丨" before truncating, so names over 8 characters show their first 8 plus
	 * "..."; null stays null.
	 */
	val lastSeniorName: String?
		get() = if (seniorNameStr?.length?:0 > 8) seniorNameStr?.substring(0, 8) + "..." else seniorNameStr

	/**
	 * Names over 6 characters are cut to 6 plus "...", e.g. 8 characters gives 9.
	 */
	val lastServiceSubtypeName: String?
		get() = if ((serviceSubtypeName?.length?:0) > 6) serviceSubtypeName?.substring(0, 6) + "..." else serviceSubtypeName

	/**
	 * Executed over planned, rounded and capped at 100: 2 of 3 gives 67, 5 of 4 gives 100, num 0
	 * gives 0.
	 */
	val process: Int
		get() = if (num > 0) Math.min(100, (executionNum.toFloat() / num.toFloat() * 100f).roundToInt()) else 0
}
