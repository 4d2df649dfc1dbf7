package cloud;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Cloud stand-in: the paths of the app screens (A7-A19) (see CloudServer). The app sends its login
 * token in the "authorization" header (not as an accessToken parameter), so these routes find the
 * caller's account from that header; without a live token they answer 403, the code the app reads
 * as an expired login (402 without any, as AppRoutes answers).
 * <ul>
 * <li>health/careDone/listTaskListForApp, health/drillRecord/listTaskListForApp: the account's
 * life-care and training tasks ({@link #addCareTask}, {@link #addDrill}) whose name holds the
 * keyword sent (serviceSubtypeName, itemName), as an object of day (executionDate) to that day's
 * tasks; training is paged by pageIndex/pageRows.</li>
 * <li>his/medicalOrderPlan/app/getMedicineRecordList: the medication rounds
 * ({@link #addMedication}) on the day sent as beginTime (yyyy-MM-dd), as {total, list}.</li>
 * <li>rcfgWorkOrderCenter/workOrder/getTodayStatistics: today's on-site counts of the account:
 * sign-ins and sign-outs it posted (optimalaging/app/sign/add), bookings and re-orders
 * ({@link #book}).</li>
 * <li>optimalaging/app/order/listOrderHome: the account's fit-for-aging orders ({@link #addOrder})
 * counted per status, for each kind 1-3 (a kind without orders has an empty list).</li>
 * <li>optimalaging/app/sign/add: keeps a sign-in (signFlag 0) or sign-out (1) record; it needs a
 * picture, an address and coordinates, and a sign-out needs an earlier sign-in the same day.</li>
 * <li>message/msgDetail/getTotalIsReadedCount: the account's unread messages ({@link #message})
 * of the recipientType sent.</li>
 * <li>core/schedulingSettings/page: the shift types ({@link #addShift}), paged;
 * core/dutyManage/listData: the account's duty days ({@link #addDuty}) in the year and month
 * sent.</li>
 * <li>core/changePassword: JSON {oldPassword, newPassword}, both MD5 hex as the app sends them;
 * the old one must be the account's password (else 100021500), the new one differs from it. From
 * then on core/login takes the new password only.</li>
 * <li>core/user/updateInfo: JSON {userId, nickName, picUrl} of the caller's own user; the values
 * sent are what core/user/getByLoginUser answers from then on.</li>
 * </ul>
 * The staff members (password, user) are AppRoutes' records, which the last two routes change.
 */
public final class AppScreenRoutes {

    /** The app's code for a request the cloud refuses (AppConstant.ErrorCode.CODE_INVALID_REQUEST). */
    public static final int INVALID = 400;

    private static final Map<CloudServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<CloudServer, State>());

    private AppScreenRoutes() {
    }

    private static final class State {
        final Map<String, List<Map<String, Object>>> care = new LinkedHashMap<>();
        final Map<String, List<Map<String, Object>>> drills = new LinkedHashMap<>();
        final Map<String, List<Map<String, Object>>> medicines = new LinkedHashMap<>();
        final Map<String, List<Map<String, Object>>> orders = new LinkedHashMap<>();
        final Map<String, List<Map<String, Object>>> signs = new LinkedHashMap<>();
        final Map<String, List<Map<String, Object>>> bookings = new LinkedHashMap<>();
        final Map<String, List<Map<String, Object>>> messages = new LinkedHashMap<>();
        final Map<String, List<Map<String, Object>>> duties = new LinkedHashMap<>();
        final List<Map<String, Object>> shifts = new ArrayList<>();
        /** Accounts whose password was changed: the MD5 hex of the new one. */
        final Map<String, String> passwords = new LinkedHashMap<>();

        List<Map<String, Object>> of(Map<String, List<Map<String, Object>>> map, String account) {
            return map.computeIfAbsent(account, k -> new ArrayList<>());
        }
    }

    static void addTo(CloudServer cloud) {
        State s = new State();
        STATES.put(cloud, s);

        cloud.route("/health/careDone/listTaskListForApp", false, (r, a) -> {
            String account = account(cloud, r);
            synchronized (s) {
                return byDay(matching(s.of(s.care, account), "serviceSubtypeName", r.params.get("serviceSubtypeName")));
            }
        });
        cloud.route("/health/drillRecord/listTaskListForApp", false, (r, a) -> {
            String account = account(cloud, r);
            synchronized (s) {
                return byDay(page(matching(s.of(s.drills, account), "itemName", r.params.get("itemName")), r));
            }
        });
        cloud.route("/his/medicalOrderPlan/app/getMedicineRecordList", false, (r, a) -> {
            String account = account(cloud, r);
            String day = required(r, "beginTime");
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (s) {
                for (Map<String, Object> m : s.of(s.medicines, account)) {
                    if (String.valueOf(m.get("beginTime")).startsWith(day)) {
                        list.add(m);
                    }
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("total", list.size());
            answer.put("list", list);
            return answer;
        });

        cloud.route("/optimalaging/app/sign/add", false, (r, a) -> {
            String account = account(cloud, r);
            for (String key : new String[]{"signFlag", "signPicture", "address", "longitude", "latitude"}) {
                required(r, key);
            }
            int flag = (int) Double.parseDouble(r.params.get("signFlag"));
            String today = LocalDate.now().toString();
            synchronized (s) {
                List<Map<String, Object>> signs = s.of(s.signs, account);
                if (flag == 1 && signs.stream().noneMatch(m -> m.get("day").equals(today) && m.get("signFlag").equals(0))) {
                    throw new CloudServer.Fail(INVALID, "no sign-in today to sign out from");
                }
                Map<String, Object> record = new LinkedHashMap<>(r.params);
                record.put("signFlag", flag);
                record.put("day", today);
                signs.add(record);
                return signs.size();
            }
        });
        cloud.route("/rcfgWorkOrderCenter/workOrder/getTodayStatistics", false, (r, a) -> {
            String account = account(cloud, r);
            String today = LocalDate.now().toString();
            Map<String, Object> counts = new LinkedHashMap<>();
            synchronized (s) {
                counts.put("signIn", s.of(s.signs, account).stream().filter(m -> m.get("day").equals(today) && m.get("signFlag").equals(0)).count());
                counts.put("signOut", s.of(s.signs, account).stream().filter(m -> m.get("day").equals(today) && m.get("signFlag").equals(1)).count());
                counts.put("booking", s.of(s.bookings, account).stream().filter(m -> m.get("day").equals(today) && m.get("reorder").equals(false)).count());
                counts.put("reorder", s.of(s.bookings, account).stream().filter(m -> m.get("day").equals(today) && m.get("reorder").equals(true)).count());
            }
            return counts;
        });
        cloud.route("/optimalaging/app/order/listOrderHome", false, (r, a) -> {
            String account = account(cloud, r);
            List<Map<String, Object>> kinds = new ArrayList<>();
            synchronized (s) {
                for (int type = 1; type <= 3; type++) {
                    Map<Integer, Map<String, Object>> perStatus = new TreeMap<>();
                    for (Map<String, Object> order : s.of(s.orders, account)) {
                        if (order.get("type").equals(type)) {
                            Map<String, Object> row = perStatus.computeIfAbsent((Integer) order.get("orderStatus"), st -> {
                                Map<String, Object> m = new LinkedHashMap<>();
                                m.put("orderStatus", st);
                                m.put("orderStatusName", order.get("orderStatusName"));
                                m.put("count", 0);
                                return m;
                            });
                            row.put("count", (Integer) row.get("count") + 1);
                        }
                    }
                    Map<String, Object> kind = new LinkedHashMap<>();
                    kind.put("type", type);
                    kind.put("list", new ArrayList<>(perStatus.values()));
                    kinds.add(kind);
                }
            }
            return kinds;
        });

        cloud.route("/message/msgDetail/getTotalIsReadedCount", false, (r, a) -> {
            String account = account(cloud, r);
            String type = required(r, "recipientType");
            synchronized (s) {
                return s.of(s.messages, account).stream()
                        .filter(m -> m.get("recipientType").equals(type) && m.get("read").equals(false)).count();
            }
        });
        cloud.route("/core/schedulingSettings/page", false, (r, a) -> {
            account(cloud, r);
            Map<String, Object> answer = new LinkedHashMap<>();
            synchronized (s) {
                answer.put("total", s.shifts.size());
                answer.put("list", page(s.shifts, r));
            }
            return answer;
        });
        cloud.route("/core/dutyManage/listData", false, (r, a) -> {
            String account = account(cloud, r);
            String year = required(r, "year");
            String month = required(r, "month");
            List<Map<String, Object>> days = new ArrayList<>();
            synchronized (s) {
                for (Map<String, Object> d : s.of(s.duties, account)) {
                    if (d.get("year").equals(year) && d.get("month").equals(month)) {
                        days.add(d);
                    }
                }
            }
            return days;
        });
        addAccountRoutes(cloud, s);
    }

    /**
     * The staff member AppRoutes keeps for the account: its plain password and its user (the map
     * core/user/getByLoginUser answers), read and changed under AppRoutes' own lock.
     */
    private static final class StaffRecord {
        final Object lock;
        final AppRoutes.Staff staff;

        StaffRecord(Object lock, AppRoutes.Staff staff) {
            this.lock = lock;
            this.staff = staff;
        }

        String password() {
            return staff.password;
        }

        Map<String, Object> user() {
            return staff.user;
        }

        static StaffRecord of(CloudServer cloud, String account) throws CloudServer.Fail {
            AppRoutes.State state = AppRoutes.state(cloud);
            synchronized (state) {
                AppRoutes.Staff record = state.staff.get(account);
                if (record == null) {
                    throw new CloudServer.Fail(AppRoutes.UN_REGISTER, "account not registered");
                }
                return new StaffRecord(state, record);
            }
        }
    }

    private static void addAccountRoutes(CloudServer cloud, State s) {
        cloud.route("/v1/saas/senior/core/changePassword", false, (r, a) -> {
            String account = account(cloud, r);
            String oldPassword = required(r, "oldPassword");
            String newPassword = required(r, "newPassword");
            StaffRecord staff = StaffRecord.of(cloud, account);
            synchronized (s) {
                String current = s.passwords.get(account);
                if (current == null) {
                    synchronized (staff.lock) {
                        current = CloudServer.md5(staff.password());
                    }
                }
                if (!current.equalsIgnoreCase(oldPassword)) {
                    throw new CloudServer.Fail(AppRoutes.WRONG_PASSWORD, "current password is wrong");
                }
                if (current.equalsIgnoreCase(newPassword)) {
                    throw new CloudServer.Fail(INVALID, "the new password is the current one");
                }
                s.passwords.put(account, newPassword.toLowerCase());
            }
            return "";
        });
        // A changed password: the login takes the new one (handed on as the password AppRoutes
        // checks) and refuses any other.
        CloudServer.Route login = existing(cloud, "/v1/saas/senior/core/login");
        cloud.route("/v1/saas/senior/core/login", false, (r, a) -> {
            String name = r.params.get("username");
            String changed;
            synchronized (s) {
                changed = name == null ? null : s.passwords.get(name);
            }
            if (changed == null) {
                return login.answer(r, a);
            }
            if (!changed.equalsIgnoreCase(String.valueOf(r.params.get("password")))) {
                throw new CloudServer.Fail(AppRoutes.WRONG_PASSWORD, "wrong account or password");
            }
            StaffRecord staff = StaffRecord.of(cloud, name);
            CloudServer.Request checked = new CloudServer.Request();
            checked.method = r.method;
            checked.path = r.path;
            checked.headers.putAll(r.headers);
            checked.params.putAll(r.params);
            synchronized (staff.lock) {
                checked.params.put("password", CloudServer.md5(staff.password()));
            }
            return login.answer(checked, a);
        });
        cloud.route("/v1/saas/senior/core/user/updateInfo", false, (r, a) -> {
            String account = account(cloud, r);
            StaffRecord staff = StaffRecord.of(cloud, account);
            synchronized (staff.lock) {
                Map<String, Object> user = staff.user();
                if (!String.valueOf(user.get("userId")).equals(r.params.get("userId"))) {
                    throw new CloudServer.Fail(INVALID, "user " + r.params.get("userId") + " is not the caller");
                }
                String nickName = r.params.get("nickName");
                if (nickName == null || nickName.trim().isEmpty() || nickName.equals("null")) {
                    throw new CloudServer.Fail(INVALID, "nickName is missing");
                }
                user.put("nickName", nickName);
                String picUrl = r.params.get("picUrl");
                if (picUrl != null && !picUrl.equals("null")) {
                    user.put("picUrl", picUrl);
                }
            }
            return "";
        });
    }

    /** The answer a route added before gives for the suffix, which this class extends. */
    private static CloudServer.Route existing(CloudServer cloud, String suffix) {
        CloudServer.Route route = cloud.routeOf(suffix);
        if (route == null) {
            throw new IllegalStateException("no route " + suffix + " to extend");
        }
        return route;
    }

    /** The account whose login token the request carries (the app's "authorization" header). */
    private static String account(CloudServer cloud, CloudServer.Request r) throws CloudServer.Fail {
        String token = r.headers.get("authorization");
        if (token == null || token.isEmpty()) {
            throw new CloudServer.Fail(AppRoutes.NOT_SAFE_LOGIN, "login required");
        }
        String account = cloud.accountOf(token);
        if (account == null) {
            throw new CloudServer.Fail(AppRoutes.NOT_LOGIN, "token expired, log in again");
        }
        return account;
    }

    private static String required(CloudServer.Request r, String key) throws CloudServer.Fail {
        String value = r.params.get(key);
        if (value == null || value.isEmpty() || value.equals("null")) {
            throw new CloudServer.Fail(INVALID, key + " is missing");
        }
        return value;
    }

    private static List<Map<String, Object>> matching(List<Map<String, Object>> list, String field, String keyword) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> m : list) {
            if (keyword == null || String.valueOf(m.get(field)).contains(keyword)) {
                found.add(m);
            }
        }
        return found;
    }

    /** One page (pageIndex from 1, pageRows per page; all when not sent). */
    private static List<Map<String, Object>> page(List<Map<String, Object>> list, CloudServer.Request r) {
        int rows = r.params.containsKey("pageRows") ? Integer.parseInt(r.params.get("pageRows")) : list.size();
        int index = r.params.containsKey("pageIndex") ? Integer.parseInt(r.params.get("pageIndex")) : 1;
        int from = Math.min(list.size(), Math.max(0, (index - 1) * rows));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + rows)));
    }

    private static Map<String, List<Map<String, Object>>> byDay(List<Map<String, Object>> list) {
        Map<String, List<Map<String, Object>>> days = new TreeMap<>();
        for (Map<String, Object> m : list) {
            days.computeIfAbsent(String.valueOf(m.get("executionDate")), d -> new ArrayList<>()).add(m);
        }
        return days;
    }

    private static State state(CloudServer cloud) {
        State s = STATES.get(cloud);
        if (s == null) {
            throw new IllegalStateException("no app screen routes in " + cloud);
        }
        return s;
    }

    private static void add(CloudServer cloud, Map<String, List<Map<String, Object>>> map, String account,
                            Map<String, Object> fields) {
        State s = state(cloud);
        synchronized (s) {
            s.of(map, account).add(new LinkedHashMap<>(fields));
        }
    }

    // -------------------------------------------------------------------- the cloud's other users

    /** A life-care task planned for the account (LifeCareBean fields; executionDate is its day). */
    public static void addCareTask(CloudServer cloud, String account, Map<String, Object> fields) {
        add(cloud, state(cloud).care, account, fields);
    }

    /** A training task of the account (TraningPlanBean fields; executionDate is its day). */
    public static void addDrill(CloudServer cloud, String account, Map<String, Object> fields) {
        add(cloud, state(cloud).drills, account, fields);
    }

    /** A medication round of the account (MedicationServiceBean fields; beginTime "yyyy-MM-dd HH:mm"). */
    public static void addMedication(CloudServer cloud, String account, Map<String, Object> fields) {
        add(cloud, state(cloud).medicines, account, fields);
    }

    /** A fit-for-aging order of the account: kind 1-3 and its status. */
    public static void addOrder(CloudServer cloud, String account, int type, int orderStatus, String orderStatusName) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("type", type);
        order.put("orderStatus", orderStatus);
        order.put("orderStatusName", orderStatusName);
        add(cloud, state(cloud).orders, account, order);
    }

    /** An on-site service booked for the account today; reorder: one booked again. */
    public static void book(CloudServer cloud, String account, boolean reorder) {
        Map<String, Object> booking = new LinkedHashMap<>();
        booking.put("day", LocalDate.now().toString());
        booking.put("reorder", reorder);
        add(cloud, state(cloud).bookings, account, booking);
    }

    /** A message sent to the account, unread until it is read. */
    public static void message(CloudServer cloud, String account, int recipientType, String title) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("recipientType", String.valueOf(recipientType));
        message.put("title", title);
        message.put("read", false);
        add(cloud, state(cloud).messages, account, message);
    }

    /** A shift type of the tenant. */
    public static void addShift(CloudServer cloud, String shiftName, String startTime, String endTime) {
        State s = state(cloud);
        synchronized (s) {
            Map<String, Object> shift = new LinkedHashMap<>();
            shift.put("schSetId", s.shifts.size() + 1);
            shift.put("shiftName", shiftName);
            shift.put("shiftState", 1);
            shift.put("startTime", startTime);
            shift.put("endTime", endTime);
            s.shifts.add(shift);
        }
    }

    /** The account is on the shift that day; colour as "#RRGGBB". */
    public static void addDuty(CloudServer cloud, String account, LocalDate day, String shiftName, String color) {
        State s = state(cloud);
        synchronized (s) {
            List<Map<String, Object>> duties = s.of(s.duties, account);
            Map<String, Object> duty = null;
            for (Map<String, Object> d : duties) {
                if (d.get("year").equals(String.valueOf(day.getYear())) && d.get("month").equals(String.valueOf(day.getMonthValue()))
                        && d.get("day").equals(String.valueOf(day.getDayOfMonth()))) {
                    duty = d;
                }
            }
            if (duty == null) {
                duty = new LinkedHashMap<>();
                duty.put("year", String.valueOf(day.getYear()));
                duty.put("month", String.valueOf(day.getMonthValue()));
                duty.put("day", String.valueOf(day.getDayOfMonth()));
                duty.put("list", new ArrayList<Map<String, Object>>());
                duties.add(duty);
            }
            Map<String, Object> scheme = new LinkedHashMap<>();
            scheme.put("schemeColor", color);
            scheme.put("scheme", shiftName);
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) duty.get("list");
            list.add(scheme);
        }
    }
}
