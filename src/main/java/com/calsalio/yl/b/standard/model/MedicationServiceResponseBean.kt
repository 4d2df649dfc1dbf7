/*
 * Pairs a total with an optional list of medication entries.
 */
package com.calsalio.yl.b.standard.model

data class MedicationServiceResponseBean(
    var total: Int = 0,
    var list: List<MedicationServiceBean>? = null
)
