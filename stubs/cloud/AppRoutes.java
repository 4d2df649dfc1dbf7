package cloud;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Cloud stand-in: the paths of the app start, login and main screen (A1-A6) (see CloudServer). The
 * app's own API (/v1/saas/senior/core/...) carries the login token in the "authorization" header: a
 * call without one is answered 402, one whose token is not live 403 (the codes HeTInterceptor reads).
 * <ul>
 * <li>core/login: the JSON {username, password} of a staff member ({@link #addStaff}), the password
 * as the MD5 hex of the plain one; answers {token, nickName}. The token is a session of this cloud:
 * accountOf knows it and the SDK calls that carry it as accessToken are taken. 100021001 for an
 * unknown account, 100021500 for a wrong password.</li>
 * <li>core/logout: ends the session of the token.</li>
 * <li>core/user/getByLoginUser: the staff member of the session, with the org.</li>
 * <li>core/org/getOrgDetail?orgId=: the cities of the caller's own org ({@link #addOrg}).</li>
 * <li>core/tenantMenu/getByLoginUser: the menu tree granted to the caller ({@link #grantMenu}).</li>
 * <li>GET /app/saasService/privacyAgreement.html: the privacy agreement page on the H5 host.</li>
 * </ul>
 */
public final class AppRoutes {

    /** The call needs a login token. */
    public static final int NOT_SAFE_LOGIN = 402;
    /** The token is not (or no longer) a live session. */
    public static final int NOT_LOGIN = 403;
    public static final int UN_REGISTER = 100021001;
    public static final int WRONG_PASSWORD = 100021500;
    public static final int BAD_PARAM = 100010100;
    /** The page LoginConstant.h5_PRIVACY opens, relative to the H5 host. */
    public static final String PRIVACY_PAGE = "app/saasService/privacyAgreement.html";

    private static final Map<CloudServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<CloudServer, State>());

    private AppRoutes() {
    }

    static final class Staff {
        String password;
        final Map<String, Object> user = new LinkedHashMap<>();
        final List<Map<String, Object>> menus = new ArrayList<>();
    }

    static final class State {
        final Map<String, Staff> staff = new LinkedHashMap<>();
        final Map<Integer, Map<String, Object>> orgs = new LinkedHashMap<>();
        int nextOrg = 101;
        int nextUser = 10001;
        int nextMenu = 1;
    }

    static void addTo(CloudServer cloud) {
        State s = new State();
        STATES.put(cloud, s);
        cloud.store(PRIVACY_PAGE, ("<html><head><meta charset=\"utf-8\"><title>用户隐私协议</title></head>"
                + "<body><h1>用户隐私协议</h1></body></html>").getBytes(StandardCharsets.UTF_8));

        cloud.route("/v1/saas/senior/core/login", false, (r, account) -> {
            String name = r.params.get("username");
            String password = r.params.get("password");
            if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                throw new CloudServer.Fail(BAD_PARAM, "username and password are required");
            }
            synchronized (s) {
                Staff staff = s.staff.get(name);
                if (staff == null) {
                    throw new CloudServer.Fail(UN_REGISTER, "account not registered");
                }
                if (!CloudServer.md5(staff.password).equals(password)) {
                    throw new CloudServer.Fail(WRONG_PASSWORD, "wrong account or password");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions(cloud).put(token, name);
                Map<String, Object> login = new LinkedHashMap<>();
                login.put("token", token);
                login.put("nickName", staff.user.get("nickName"));
                return login;
            }
        });
        cloud.route("/v1/saas/senior/core/logout", false, (r, account) -> {
            staffOf(cloud, s, r);
            sessions(cloud).remove(r.headers.get("authorization"));
            return "";
        });
        cloud.route("/v1/saas/senior/core/user/getByLoginUser", false, (r, account) -> {
            Staff staff = staffOf(cloud, s, r);
            synchronized (s) {
                return new LinkedHashMap<>(staff.user);
            }
        });
        cloud.route("/v1/saas/senior/core/org/getOrgDetail", false, (r, account) -> {
            Staff staff = staffOf(cloud, s, r);
            synchronized (s) {
                String orgId = r.params.get("orgId");
                if (orgId == null || !orgId.equals(String.valueOf(staff.user.get("orgId")))) {
                    throw new CloudServer.Fail(BAD_PARAM, "no org " + orgId + " of this account");
                }
                return new LinkedHashMap<>(s.orgs.get(Integer.valueOf(orgId)));
            }
        });
        cloud.route("/v1/saas/senior/core/tenantMenu/getByLoginUser", false, (r, account) -> {
            Staff staff = staffOf(cloud, s, r);
            synchronized (s) {
                return copy(staff.menus);
            }
        });
    }

    /** The staff member whose live session the request's authorization header carries. */
    private static Staff staffOf(CloudServer cloud, State s, CloudServer.Request r) throws CloudServer.Fail {
        String token = r.headers.get("authorization");
        if (token == null || token.isEmpty()) {
            throw new CloudServer.Fail(NOT_SAFE_LOGIN, "login required");
        }
        String account = cloud.accountOf(token);
        synchronized (s) {
            Staff staff = account == null ? null : s.staff.get(account);
            if (staff == null) {
                throw new CloudServer.Fail(NOT_LOGIN, "token expired, log in again");
            }
            return staff;
        }
    }

    /** CloudServer's live tokens (token to account), where a login here opens its session. */
    private static Map<String, String> sessions(CloudServer cloud) {
        return cloud.tokens();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> copy(List<Map<String, Object>> menus) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : menus) {
            Map<String, Object> c = new LinkedHashMap<>(m);
            c.put("menuRespList", copy((List<Map<String, Object>>) m.get("menuRespList")));
            list.add(c);
        }
        return list;
    }

    static State state(CloudServer cloud) {
        State s = STATES.get(cloud);
        if (s == null) {
            throw new IllegalStateException("no app routes in " + cloud);
        }
        return s;
    }

    // -------------------------------------------------------------------- the cloud's admin

    /** A care organisation with the cities its detail shows; returns its orgId. */
    public static int addOrg(CloudServer cloud, String orgName, String orgCityName, String serviceCityName) {
        State s = state(cloud);
        synchronized (s) {
            int id = s.nextOrg++;
            Map<String, Object> org = new LinkedHashMap<>();
            org.put("orgId", id);
            org.put("orgName", orgName);
            org.put("orgCityName", orgCityName);
            org.put("serviceCityName", serviceCityName);
            s.orgs.put(id, org);
            return id;
        }
    }

    /** A staff member of the org, whom the login takes with account and password. */
    public static void addStaff(CloudServer cloud, String account, String password, String userName, int orgId) {
        State s = state(cloud);
        synchronized (s) {
            Map<String, Object> org = s.orgs.get(orgId);
            if (org == null) {
                throw new IllegalArgumentException("no org " + orgId);
            }
            Staff staff = new Staff();
            staff.password = password;
            staff.user.put("userId", String.valueOf(s.nextUser++));
            staff.user.put("userName", account);
            staff.user.put("nickName", userName);
            staff.user.put("orgId", orgId);
            staff.user.put("orgName", org.get("orgName"));
            s.staff.put(account, staff);
        }
    }

    /**
     * Grants the account a menu of the tenant: under the granted menu parentCode, or at the top when
     * parentCode is null. url: the menu's page (menuUrl), or null.
     */
    public static void grantMenu(CloudServer cloud, String account, String parentCode, String code, String name, String url) {
        grantMenu(cloud, account, parentCode, null, code, name, url);
    }

    /** As grantMenu above, the menu with the given menuId (null: the cloud numbers it). */
    @SuppressWarnings("unchecked")
    public static void grantMenu(CloudServer cloud, String account, String parentCode, Integer menuId, String code, String name,
            String url) {
        State s = state(cloud);
        synchronized (s) {
            Staff staff = s.staff.get(account);
            if (staff == null) {
                throw new IllegalArgumentException("no staff " + account);
            }
            List<Map<String, Object>> into = parentCode == null ? staff.menus : null;
            List<List<Map<String, Object>>> levels = new ArrayList<>();
            levels.add(staff.menus);
            while (into == null && !levels.isEmpty()) {
                for (Map<String, Object> m : levels.remove(0)) {
                    if (parentCode.equals(m.get("menuCode"))) {
                        into = (List<Map<String, Object>>) m.get("menuRespList");
                        break;
                    }
                    levels.add((List<Map<String, Object>>) m.get("menuRespList"));
                }
            }
            if (into == null) {
                throw new IllegalArgumentException("no granted menu " + parentCode);
            }
            Map<String, Object> menu = new LinkedHashMap<>();
            menu.put("menuId", menuId != null ? menuId : s.nextMenu++);
            menu.put("menuCode", code);
            menu.put("menuName", name);
            menu.put("menuUrl", url);
            menu.put("menuRespList", new ArrayList<Map<String, Object>>());
            into.add(menu);
        }
    }
}
