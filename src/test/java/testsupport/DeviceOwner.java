package testsupport;

import cloud.CloudServer;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;

import java.util.concurrent.atomic.AtomicReference;

/** The staff member whose devices a test controls: an account of the cloud, logged in as the app does. */
public final class DeviceOwner {

    private DeviceOwner() {
    }

    /**
     * Creates the account, logs it in through the account SDK and keeps the token where the app
     * keeps it; returns the access token.
     */
    public static String signIn(CloudServer cloud, String account) {
        AppDelegate.init(Cloud.app());
        cloud.addAccount(account, "pw-" + account, account);
        AtomicReference<Object> got = new AtomicReference<>();
        new LoginApi().login("", account, "pw-" + account).subscribe(got::set, got::set);
        Cloud.until(() -> got.get() != null);
        if (got.get() instanceof Throwable) {
            throw new AssertionError((Throwable) got.get());
        }
        @SuppressWarnings("unchecked")
        ApiResult<AuthModel> login = (ApiResult<AuthModel>) got.get();
        if (login.getCode() != 0) {
            throw new AssertionError("login refused: " + login.getMsg());
        }
        TokenManager.getInstance().setAuthModel(login.getData());
        return login.getData().getAccessToken();
    }
}
