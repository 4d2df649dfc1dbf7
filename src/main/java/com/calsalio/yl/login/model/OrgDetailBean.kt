/*
 * Carries an organization's two city names; both may be null.
 */
package com.calsalio.yl.login.model

data class OrgDetailBean(
        var orgCityName: String?,
        var serviceCityName: String?
)
