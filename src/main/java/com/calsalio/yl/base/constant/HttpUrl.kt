/*
 * Lists the server hosts for release, testing, inner development, pre-release and three customer
 * H5 deployments. It builds H5 page addresses from whatever H5_SERVER_HOST holds at the time.
 * Those addresses are computed getters, not stored values. Reassigning H5_SERVER_HOST therefore
 * changes every address read afterwards.
 */
package com.calsalio.yl.base.constant

class HttpUrl {

    companion object {

        const val DOMIAN = "domain://"

        const val API_SERVER_HOST = "cms.vendor.example"

        const val TEST_SERVER_HOST = "itest.vendor.example"

        const val INNER_SERVER_HOST = "dev.vendor.example"

        const val H5_SERVER_HOST_RELEASE = "https://cms.vendor.example"

        const val H5_SERVER_HOST_TESTING = "https://itest.vendor.example"

        const val H5_SERVER_HOST_LUOHE = "https://customer-a.example"

        const val H5_SERVER_HOST_LINYING = "https://customer-b.example"

        const val H5_SERVER_HOST_SIYOU = "https://customer-c.example"

        /**
         * Unlike the other H5 hosts, this one uses plain http.
         */
        const val INNER_H5_SERVER_HOST = "http://dev.vendor.example"

        const val H5_SERVER_PRE_HOST = "https://pre.vendor.example"

        //当前使用的H5服务地址
        var H5_SERVER_HOST = H5_SERVER_HOST_TESTING


        //sass环境的数据接口
        val H5_DATA get() = "$H5_SERVER_HOST/app/h5/saas/"


        //首页服务板块地址
        val SAAS_SERVICE_PATH
            get() = "$H5_SERVER_HOST/app/saasService/#"

        //护理历史H5页面地址
        val H5_LIFE_DETAIL get() = "$SAAS_SERVICE_PATH/lifeCareDetail"

        //运动训练历史H5页面地址
        val H5_SPORT_TRANING get() = "$SAAS_SERVICE_PATH/exerciseTraining/detail"

        //服药详情H5页面地址
        val H5_MEDICATION_DETAIL get() = "$SAAS_SERVICE_PATH/medicationDetail"

        // 适老化改造http地址
        val FIT_FOR_AGING_H5_URL get() = "$H5_SERVER_HOST/orientedreform/page/#/"

        //消息中心地址
        @JvmStatic
        val MESSAGE_CENTER_H5_URL
            get() = "$H5_SERVER_HOST/elderArchivesH5/page/#/user-center/new-message"

        //问卷调查记录地址
        val QUESTIONNAIRE_RECORDS_H5_URL
            get() = "$H5_SERVER_HOST/elderArchivesH5/page/#/questSurvey"

        //帮助与反馈地址
        val HELP_AND_FEEDBACK_H5_URL get() = "$H5_SERVER_HOST/app/saasService/#/feedback"

        //消息中心地址
        val QUESTIONNAIRE_MESSAGE_H5_URL
            get() = "$H5_SERVER_HOST/elderArchivesH5/page/#/user-center/message"

        //上下班打卡页面地址
        val POSITION_CLOCK_IN_H5_URL
            get() = "$H5_SERVER_HOST/retirementSingleUse/page/#/positionClock"

    }
}
