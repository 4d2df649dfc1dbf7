package cloud;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Cloud stand-in: the account SDK's paths besides the login (F4), as RegisterFindPwdApi, PasswordApi,
 * AccountBindApi, LoginApi, HetLoginCommApi and LoginHttpApi call them (see CloudServer). Accounts (a
 * phone or an e-mail) come AES-encrypted as the login's, passwords as the MD5 hex of the plain one; the
 * passwords are CloudServer's, so the login takes what these paths set. The accounts bound to one user
 * share its password.
 * <ul>
 * <li>register/getVeriCode, password/getVeriCode, bind/getVeriCode {account}, getVeriCode {mobilePhone}:
 * issue a six-digit code to the account (no SMS here: {@link #codeFor} tells it). Registering or
 * binding an account that exists, and finding back one that does not, are refused.</li>
 * <li>register/checkVeriCode, password/checkVeriCode, checkVeriCode {account, code}: take the code last
 * issued to the account, once, and answer a random that the flow's next call takes once.</li>
 * <li>register/setAccount {account, password, random}: creates the account and answers its session.</li>
 * <li>password/setPassword {account, password, random}: the account's new password.</li>
 * <li>password/update {oldPassword, password}: the caller's new password, if oldPassword is its own.</li>
 * <li>password/setPwd {account, password}: the caller's password; account is one of the caller's.</li>
 * <li>bind/checkPassword {password}: answers if it is the caller's password, else refuses.</li>
 * <li>bind/setAccount {account, code[, password]}: binds the account to the caller's user (it logs in
 * with the given password, or the caller's).</li>
 * <li>loginByMobilePhone {mobilePhone, code}: a session of the phone's account.</li>
 * <li>checkPhone: the phone of the caller's user.</li>
 * </ul>
 */
public final class AccountRoutes {

    /** Registering or binding an account that exists already. */
    public static final int ACCOUNT_EXISTS = 100021300;
    /** Not the code last issued to the account (or a random no check of this account answered). */
    public static final int CODE_WRONG = 100021302;

    private static final Map<CloudServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<CloudServer, State>());

    private AccountRoutes() {
    }

    private static final class State {
        /** Account to the code last issued to it, until taken. */
        final Map<String, String> codes = new LinkedHashMap<>();
        /** A random a check answered, to its flow and account. */
        final Map<String, String> randoms = new LinkedHashMap<>();
        final Random random = new Random();
    }

    static void addTo(CloudServer cloud) {
        State s = new State();
        STATES.put(cloud, s);
        Map<String, Map<String, Object>> users = cloud.users();

        route(cloud, s, "/account/register/getVeriCode", false, (r, a) -> issue(s, absent(cloud, r, "account")));
        route(cloud, s, "/account/register/checkVeriCode", false, (r, a) -> check(cloud, s, r, "register"));
        route(cloud, s, "/account/register/setAccount", false, (r, a) -> {
            String account = taken(s, r, "register", absent(cloud, r, "account"));
            cloud.addAccountMd5(account, required(r, "password").toLowerCase(), account);
            users.get(account).put(account.contains("@") ? "email" : "phone", account);
            return cloud.logIn(account);
        });
        route(cloud, s, "/account/password/getVeriCode", false, (r, a) -> issue(s, existing(cloud, r, "account")));
        route(cloud, s, "/account/password/checkVeriCode", false, (r, a) -> check(cloud, s, r, "password"));
        route(cloud, s, "/account/password/setPassword", false, (r, a) -> {
            setPassword(cloud, taken(s, r, "password", existing(cloud, r, "account")), required(r, "password"));
            return "";
        });
        route(cloud, s, "/account/password/update", true, (r, account) -> {
            checkPassword(cloud, account, required(r, "oldPassword"));
            setPassword(cloud, account, required(r, "password"));
            return "";
        });
        route(cloud, s, "/account/password/setPwd", true, (r, account) -> {
            String name = cloud.aesDecrypt(required(r, "account"));
            if (users.get(name) == null || users.get(name) != users.get(account)) {
                throw new CloudServer.Fail(AppRoutes.BAD_PARAM, name + " is not an account of the caller");
            }
            setPassword(cloud, account, required(r, "password"));
            return "";
        });
        route(cloud, s, "/account/bind/checkPassword", true, (r, account) -> {
            checkPassword(cloud, account, required(r, "password"));
            return "";
        });
        route(cloud, s, "/account/bind/getVeriCode", false, (r, a) -> issue(s, absent(cloud, r, "account")));
        route(cloud, s, "/account/bind/setAccount", true, (r, account) -> {
            String name = absent(cloud, r, "account");
            Map<String, Object> user = user(cloud, account);
            take(s, name, required(r, "code"));
            String password = r.params.containsKey("password") ? r.params.get("password") : cloud.passwords().get(account);
            users.put(name, user);
            user.put(name.contains("@") ? "email" : "phone", name);
            if (password != null) {
                setPassword(cloud, name, password);
            }
            return "";
        });
        route(cloud, s, "/account/getVeriCode", false, (r, a) -> issue(s, cloud.aesDecrypt(required(r, "mobilePhone"))));
        route(cloud, s, "/account/checkVeriCode", false, (r, a) -> check(cloud, s, r, "login"));
        route(cloud, s, "/account/loginByMobilePhone", false, (r, a) -> {
            String phone = existing(cloud, r, "mobilePhone");
            take(s, phone, required(r, "code"));
            return cloud.logIn(phone);
        });
        route(cloud, s, "/account/checkPhone", true, (r, account) -> {
            Object phone = user(cloud, account).get("phone");
            if (phone == null) {
                throw new CloudServer.Fail(AppRoutes.UN_REGISTER, "no phone bound to this account");
            }
            return phone;
        });
    }

    /** The code last issued to the account and not yet taken (what the SMS would carry), or null. */
    public static String codeFor(CloudServer cloud, String account) {
        State s = STATES.get(cloud);
        synchronized (s) {
            return s.codes.get(account);
        }
    }

    /** Adds the route, answered under the one lock of these paths. */
    private static void route(CloudServer cloud, State s, String suffix, boolean token, CloudServer.Route route) {
        cloud.route(suffix, token, (r, account) -> {
            synchronized (s) {
                return route.answer(r, account);
            }
        });
    }

    private static String required(CloudServer.Request r, String field) throws CloudServer.Fail {
        String value = r.params.get(field);
        if (value == null || value.isEmpty()) {
            throw new CloudServer.Fail(AppRoutes.BAD_PARAM, field + " is required");
        }
        return value;
    }

    /** The account of the encrypted field, which has to be new. */
    private static String absent(CloudServer cloud, CloudServer.Request r, String field) throws CloudServer.Fail {
        String account = cloud.aesDecrypt(required(r, field));
        if (cloud.users().containsKey(account)) {
            throw new CloudServer.Fail(ACCOUNT_EXISTS, account + " is registered already");
        }
        return account;
    }

    /** The account of the encrypted field, which has to be registered. */
    private static String existing(CloudServer cloud, CloudServer.Request r, String field) throws CloudServer.Fail {
        String account = cloud.aesDecrypt(required(r, field));
        user(cloud, account);
        return account;
    }

    private static Map<String, Object> user(CloudServer cloud, String account) throws CloudServer.Fail {
        Map<String, Object> user = account == null ? null : cloud.users().get(account);
        if (user == null) {
            throw new CloudServer.Fail(AppRoutes.UN_REGISTER, "account not registered");
        }
        return user;
    }

    private static String issue(State s, String account) {
        s.codes.put(account, String.format("%06d", s.random.nextInt(1000000)));
        return "";
    }

    /** Takes the code last issued to the account, once. */
    private static void take(State s, String account, String code) throws CloudServer.Fail {
        if (!code.equals(s.codes.get(account))) {
            throw new CloudServer.Fail(CODE_WRONG, "wrong verification code");
        }
        s.codes.remove(account);
    }

    /** The check of a flow: takes the code, answers the random the flow's next call takes. */
    private static String check(CloudServer cloud, State s, CloudServer.Request r, String flow) throws CloudServer.Fail {
        String account = cloud.aesDecrypt(required(r, "account"));
        take(s, account, required(r, "code"));
        String random = UUID.randomUUID().toString().replace("-", "");
        s.randoms.put(random, flow + " " + account);
        return random;
    }

    /** The account, if the request's random is one the flow's check answered for it (taken once). */
    private static String taken(State s, CloudServer.Request r, String flow, String account) throws CloudServer.Fail {
        if (!(flow + " " + account).equals(s.randoms.remove(required(r, "random")))) {
            throw new CloudServer.Fail(CODE_WRONG, "no checked code of " + account);
        }
        return account;
    }

    private static void checkPassword(CloudServer cloud, String account, String password) throws CloudServer.Fail {
        if (!password.equalsIgnoreCase(String.valueOf(cloud.passwords().get(account)))) {
            throw new CloudServer.Fail(AppRoutes.WRONG_PASSWORD, "wrong password");
        }
    }

    /** The password of the account and of every account bound to its user. */
    private static void setPassword(CloudServer cloud, String account, String password) {
        Map<String, Object> user = cloud.users().get(account);
        for (Map.Entry<String, Map<String, Object>> e : cloud.users().entrySet()) {
            if (e.getValue() == user) {
                cloud.passwords().put(e.getKey(), password.toLowerCase());
            }
        }
    }
}
