/*
 * Carries one training-plan item and derives a capped completion percentage and a shortened name
 * string for display.
 */
package com.calsalio.yl.b.standard.model

import kotlin.math.roundToInt

data class TraningPlanBean(
    var itemName: String,
    var seniorName: String?,
    var itemUrl: String,
    var itemType: Int,
    var itemTypeName: String,
    var serviceFrequence: String,
    var drillItemId: Int,
    var executionDate: String,
    var itemPeriod: Int,
    var executionNum: Int,
    var num: Int
) {
    val process: Int
        get() = if (num > 0) {
            // Example: executionNum 3 of num 4 gives 75. Example: 5 of 4 is capped at 100. A num
            // of zero or less gives 0.
            minOf(100, (executionNum.toFloat() / num * 100).roundToInt())
        } else {
            0
        }

    val seniorNameStr: String?
        get() {
            var nameList = seniorName?.replace(",", "丨")
            // The 8-character cut counts the 丨 separators, so "aa,bb,cc,dd" becomes "aa丨bb丨cc...".
            // A null seniorName stays null.
            if ((nameList?.length ?: 0) > 8) {
                nameList = nameList?.substring(0, 8) + "..."
            }
            return nameList
        }
}
