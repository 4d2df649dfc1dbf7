/*
 * Checks when HetUserManager hands out the stored user. It answers from the ACache entry
 * "userModelNew" or, once that is removed, from the NewUserInfoBean row. Saving the same user id
 * replaces the row, while setting null keeps the stored copy. It answers nothing once the session
 * is cleared. An old-format SaasUserInfoBean under "userModel" beside a session ends the session.
 * clearUserModel removes the rows. The steps build on each other's session and rows, so they must
 * stay in this order.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.activeandroid.query.Select;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.login.manager.HetUserManager;
import com.calsalio.yl.login.model.NewUserInfoBean;
import com.calsalio.yl.login.model.SaasUserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Rule: the stored user (HetUserManager) is given only while a session is stored: from the cache, else
 * from its row; a user of the old format beside the session ends the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UserCacheRulesTest {

    @Test
    public void theUserIsGivenOnlyWhileASessionIsStored() throws Exception {
        AppCloud.start();
        HetUserManager users = HetUserManager.getInstance();
        ACache cache = ACache.get(AppNetDelegate.getAppContext());
        // signIn returns the bean the server gave, which is used as the expected user id
        // throughout.
        NewUserInfoBean signed = AppCloud.signIn(AppCloud.ACCOUNT, AppCloud.PASSWORD);

        // a session: the cached user, or the stored row once the cache is gone
        assertEquals(signed.getUserId(), users.getUserModel().getUserId());
        assertEquals("郑州市", users.getUserModel().getOrgCityName());
        // Removing the cached entry makes the next read come from the database row. The city
        // fields show the row kept more than the id.
        cache.remove("userModelNew");
        assertEquals(signed.getUserId(), users.getUserModel().getUserId());
        assertEquals("金水区", users.getUserModel().getServiceCityName());

        // the same user saved again replaces its row; null forgets only the one in memory
        NewUserInfoBean again = new NewUserInfoBean();
        again.setUserId(signed.getUserId());
        again.setNickName("王护理长");
        // Saved under the signed-in user's id with only a nickname set.
        users.setUserModel(again);
        // Still one row: a save with the same user id replaces the row rather than adding one.
        assertEquals(1, new Select().from(NewUserInfoBean.class).<NewUserInfoBean>execute().size());
        assertEquals("王护理长", users.getUserModel().getNickName());
        users.setUserModel(null);
        // A user is still given after setting null, because the session and the stored copy
        // remain.
        assertNotNull(users.getUserModel());

        // no session: no user, though one is stored
        TokenManager.getInstance().clearAuth();
        assertNull(users.getUserModel());

        // a session beside a user of the old format: the session ends
        AppCloud.signIn(AppCloud.ACCOUNT, AppCloud.PASSWORD);
        SaasUserInfoBean old = new SaasUserInfoBean();
        old.setUserId(signed.getUserId());
        // An old-format bean for the same user is put under "userModel" after a fresh sign-in.
        cache.put("userModel", old);
        assertNull(users.getUserModel());
        // Reading it ends the session: the loginToken preference and the old cache entry are both
        // gone.
        assertNull(SharePreferencesUtil.getString(RuntimeEnvironment.getApplication(), "loginToken"));
        assertNull(cache.getAsObject("userModel"));

        // cleared: nothing left
        AppCloud.signIn(AppCloud.ACCOUNT, AppCloud.PASSWORD);
        // Clearing needs a session again, since the previous step ended it. Afterwards the row
        // count is zero, not just the in-memory user.
        users.clearUserModel();
        assertNull(users.getUserModel());
        assertEquals(0, new Select().from(NewUserInfoBean.class).<NewUserInfoBean>execute().size());
    }
}
