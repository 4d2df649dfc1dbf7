/*
 * Signs in a test account the way the app does: the account is added to the cloud server, logged
 * in through LoginApi, and its auth model is stored in TokenManager, so that later app calls carry
 * its token.
 */
package testsupport;

import cloud.CloudServer;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;

/** The staff member whose devices a test controls: an account of the cloud, logged in as the app does. */
public final class DeviceOwner {

    private DeviceOwner() {
    }

    /**
     * Creates the account, logs it in through the account SDK and keeps the token where the app
     * keeps it; returns the access token.
     */
    public static String signIn(CloudServer cloud, String account) {
        // AppDelegate is initialised with the application before the login call is made.
        AppDelegate.init(Cloud.app());
        // The password is "pw-" plus the account name, and the login below builds it the same way.
        cloud.addAccount(account, "pw-" + account, account);
        ApiResult<AuthModel> login = Cloud.await(new LoginApi().login("", account, "pw-" + account));
        // A nonzero code fails the test, so a token is returned only after a successful login.
        if (login.getCode() != 0) {
            throw new AssertionError("login refused: " + login.getMsg());
        }
        TokenManager.getInstance().setAuthModel(login.getData());
        return login.getData().getAccessToken();
    }
}
