package cloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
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
 * <li>user/uploadAvatar (multipart "avatar"): keeps the image under /files/ and makes its address the
 * caller's avatar, which user/get answers from then on.</li>
 * <li>user/third/login and user/third/bind {thirdId, type, profile[, phone, randomCode]}: a session of the
 * user the third id is bound to; an unbound third id first gets a user made from the profile sent. With
 * a phone (plain or encrypted) and the random that checkVeriCode answered for it (taken once), the third
 * id is bound to the phone's user (made from the profile if the phone has none).</li>
 * <li>user/third/relate {thirdId, type, account, password}: binds the third id to the account, if the
 * (plain) password is the account's. user/third/account/relate: binds the third id to the caller.</li>
 * <li>user/third/query {thirdId, type}: whether it is bound, and the user's id and name;
 * user/third/listBind: the caller's third ids; user/third/unbind {type}: drops the caller's third ids of
 * the type.</li>
 * <li>push/bind {deviceId, channelId, pushPattern}: the device's push channel, kept for the caller;
 * push/unbind {deviceId}: drops it (refused if the caller has none on the device).</li>
 * </ul>
 */
public final class AccountRoutes {

    /** Registering or binding an account that exists already. */
    public static final int ACCOUNT_EXISTS = 100021300;
    /** Not the code last issued to the account (or a random no check of this account answered). */
    public static final int CODE_WRONG = 100021302;
    /** No third id of that type, or no push channel, is bound for the caller. */
    public static final int NOT_BOUND = 100021303;

    private static final Map<CloudServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<CloudServer, State>());

    private AccountRoutes() {
    }

    private static final class State {
        /** Account to the code last issued to it, until taken. */
        final Map<String, String> codes = new LinkedHashMap<>();
        /** A random a check answered, to its flow and account. */
        final Map<String, String> randoms = new LinkedHashMap<>();
        final Random random = new Random();
        /** "type:thirdId" to the account of the user it is bound to. */
        final Map<String, String> thirds = new LinkedHashMap<>();
        /** A device's push channel (account, channelId, pushPattern), by deviceId. */
        final Map<String, Map<String, String>> pushes = new LinkedHashMap<>();
    }

    static void addTo(CloudServer cloud) {
        State s = new State();
        STATES.put(cloud, s);
        Map<String, Map<String, Object>> users = cloud.users();

        route(cloud, s, "/account/register/getVeriCode", false, (r, a) -> issue(s, absent(cloud, r, "account")));
        route(cloud, s, "/account/register/checkVeriCode", false, (r, a) -> check(cloud, s, r, "register"));
        route(cloud, s, "/account/register/setAccount", false, (r, a) -> {
            String account = taken(s, required(r, "random"), "register", absent(cloud, r, "account"));
            cloud.addAccountMd5(account, required(r, "password").toLowerCase(), account);
            users.get(account).put(account.contains("@") ? "email" : "phone", account);
            return cloud.logIn(account);
        });
        route(cloud, s, "/account/password/getVeriCode", false, (r, a) -> issue(s, existing(cloud, r, "account")));
        route(cloud, s, "/account/password/checkVeriCode", false, (r, a) -> check(cloud, s, r, "password"));
        route(cloud, s, "/account/password/setPassword", false, (r, a) -> {
            setPassword(cloud, taken(s, required(r, "random"), "password", existing(cloud, r, "account")), required(r, "password"));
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

        route(cloud, s, "/user/uploadAvatar", true, (r, account) -> {
            byte[] image = r.files.get(required(r, "avatar"));
            if (image == null) {
                throw new CloudServer.Fail(AppRoutes.BAD_PARAM, "avatar is no file");
            }
            Map<String, Object> user = user(cloud, account);
            String name = "avatar/" + user.get("userId") + "-" + r.params.get("avatar");
            cloud.store(name, image);
            user.put("avatar", cloud.getAddress() + "/files/" + name);
            return user.get("avatar");
        });
        CloudServer.Route thirdLogin = (r, a) -> {
            String third = third(r);
            String phone = r.params.get("phone");
            String account = s.thirds.get(third);
            if (phone != null && !phone.isEmpty()) {
                try {
                    phone = cloud.aesDecrypt(phone);
                } catch (CloudServer.Fail plain) {
                    // HetLoginCommApi sends the phone as it is, LoginHttpApi encrypted
                }
                account = taken(s, String.valueOf(r.params.get("randomCode")), "login", phone);
            } else if (account == null) {
                account = third;
            }
            if (!users.containsKey(account)) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("userId", String.valueOf(Math.abs(account.hashCode())));
                for (String field : new String[]{"userName", "avatar", "sex", "birthday", "weight", "height", "city"}) {
                    user.put(field, r.params.get(field));
                }
                if (account.equals(phone)) {
                    user.put("phone", phone);
                }
                users.put(account, user);
            }
            s.thirds.put(third, account);
            return cloud.logIn(account);
        };
        route(cloud, s, "/user/third/login", false, thirdLogin);
        route(cloud, s, "/user/third/bind", false, thirdLogin);
        route(cloud, s, "/user/third/relate", false, (r, a) -> {
            String account = existing(cloud, r, "account");
            if (!CloudServer.md5(required(r, "password")).equals(cloud.passwords().get(account))) {
                throw new CloudServer.Fail(AppRoutes.WRONG_PASSWORD, "wrong password");
            }
            s.thirds.put(third(r), account);
            return "";
        });
        route(cloud, s, "/user/third/account/relate", true, (r, account) -> {
            s.thirds.put(third(r), account);
            return "";
        });
        route(cloud, s, "/user/third/query", false, (r, a) -> {
            String account = s.thirds.get(third(r));
            Map<String, Object> query = new LinkedHashMap<>();
            query.put("bind", account != null);
            if (account != null) {
                query.put("userId", users.get(account).get("userId"));
                query.put("userName", users.get(account).get("userName"));
            }
            return query;
        });
        route(cloud, s, "/user/third/listBind", true, (r, account) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, String> e : s.thirds.entrySet()) {
                if (users.get(e.getValue()) == user(cloud, account)) {
                    Map<String, Object> bound = new LinkedHashMap<>();
                    bound.put("type", e.getKey().substring(0, e.getKey().indexOf(':')));
                    bound.put("thirdId", e.getKey().substring(e.getKey().indexOf(':') + 1));
                    list.add(bound);
                }
            }
            return list;
        });
        route(cloud, s, "/user/third/unbind", true, (r, account) -> {
            String type = required(r, "type") + ":";
            if (!s.thirds.entrySet().removeIf(e -> e.getKey().startsWith(type) && users.get(e.getValue()) == users.get(account))) {
                throw new CloudServer.Fail(NOT_BOUND, "no third account of type " + r.params.get("type"));
            }
            return "";
        });
        route(cloud, s, "/push/bind", true, (r, account) -> {
            Map<String, String> channel = new LinkedHashMap<>();
            channel.put("account", account);
            channel.put("channelId", r.params.get("channelId"));
            channel.put("pushPattern", required(r, "pushPattern"));
            s.pushes.put(required(r, "deviceId"), channel);
            return "";
        });
        route(cloud, s, "/push/unbind", true, (r, account) -> {
            Map<String, String> channel = s.pushes.get(required(r, "deviceId"));
            if (channel == null || !channel.get("account").equals(account)) {
                throw new CloudServer.Fail(NOT_BOUND, "no push channel of the caller on this device");
            }
            s.pushes.remove(r.params.get("deviceId"));
            return "";
        });
    }

    /** The third id of the request as the bindings key it: "type:thirdId". */
    private static String third(CloudServer.Request r) throws CloudServer.Fail {
        return required(r, "type") + ":" + required(r, "thirdId");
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

    /** The account, if the random is one the flow's check answered for it (taken once). */
    private static String taken(State s, String random, String flow, String account) throws CloudServer.Fail {
        if (!(flow + " " + account).equals(s.randoms.remove(random))) {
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
