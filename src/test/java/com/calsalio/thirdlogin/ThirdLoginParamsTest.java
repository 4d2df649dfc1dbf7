/*
 * Builds WeChat login parameters with a repeated key and checks that they come back sorted by key
 * with the last value kept.
 */
package com.calsalio.thirdlogin;

import static org.junit.Assert.assertEquals;

import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;
import com.calsalio.thirdlogin.constant.WXParamsMerge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import testsupport.Cloud;

/** F5: third-party login parameters are kept in key order, a repeated key keeping the last value. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginParamsTest {

    @Test
    public void paramsAreSortedAndLastValueWins() throws Exception {
        // The parameters are built while the fake cloud is running.
        Cloud.start();
        @SuppressWarnings("unchecked")
        Map<String, String> params = new WXParamsMerge().setPath("/v1/user/third/login")
                .add(HetThirdLoginConstant.OPENID, "o1").add(HetThirdLoginConstant.CODE, "c1")
                .add(HetThirdLoginConstant.GRANT_TYPE, HetThirdLoginConstant.WX_GRANT_TYPE)
                .add(HetThirdLoginConstant.CODE, "c2").getParams();
        // Keys come back in alphabetical order, not in the order they were added.
        assertEquals(Arrays.asList("code", "grant_type", "openid"), new ArrayList<>(params.keySet()));
        // CODE was added as "c1" and then "c2"; the second add replaced the first.
        assertEquals("c2", params.get("code"));
    }
}
