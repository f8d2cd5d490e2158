/*
 * Stand-in of the game's server, not the server itself: the endpoints of the app host
 * ({appId}.{domain}/...), with users, points, chances and records kept in memory. Every answer is
 * computed from the request and this state. Amounts are yuan; the app shows them x10000 as coins.
 */
package server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Game {

    static final String LINK = "gyhlzzx://action?target=";
    static final String[] CHANCE_TYPES = {"level", "pop", "click", "eliminate", "lottery", "slots"};
    /** Chances each user gets per day, in the order of CHANCE_TYPES. */
    static final int[] DAILY_CHANCES = {10, 10, 5, 10, 5, 5};
    static final double NEW_USER_FROZEN = 0.3, INSTALL_REWARD = 0.1, INVITE_JOIN_BONUS = 0.1;
    static final double[] LOTTERY_PRIZES = {0.005, 0.01, 0.02, 0.03, 0.05, 0.08};
    static final int PAGE_SIZE = 10;

    /** Task catalogue: id, title, type (the counter it follows), link, target, daily, video, yuan. */
    record TaskDef(String id, String title, String type, String target, int goal, boolean daily,
                   boolean video, double reward) { }

    static final TaskDef[] TASKS = {
            new TaskDef("d_level", "今日通过3关", "level", "home", 3, true, true, 0.05),
            new TaskDef("d_video", "今日观看5个视频", "video", "lottery", 5, true, true, 0.05),
            new TaskDef("d_lottery", "幸运转盘3次", "lottery", "lottery", 3, true, true, 0.03),
            new TaskDef("d_slots", "幸运摇奖2次", "slots", "slots", 2, true, true, 0.03),
            new TaskDef("d_sign", "每日签到", "sign", "sign", 1, true, true, 0.02),
            new TaskDef("a_level10", "累计通过10关", "level", "home", 10, false, false, 0.1),
            new TaskDef("a_level50", "累计通过50关", "level", "home", 50, false, false, 0.5),
            new TaskDef("a_share", "分享3次", "share", "share", 3, false, false, 0.05),
            new TaskDef("a_invite", "邀请1位好友", "invite", "share", 1, false, false, 0.3),
            new TaskDef("a_withdraw", "完成1次提现", "withdraw", "withdraw", 1, false, false, 0.1),
    };

    /** Withdraw options: id, yuan, game level needed, once per user. */
    record Item(String id, double points, int level, boolean once) { }

    static final Item[] ITEMS = {
            new Item("new", 0.3, 1, true), new Item("w1", 1, 10, false),
            new Item("w5", 5, 30, false), new Item("w20", 20, 60, false),
    };

    /** Invite tiers: id and the invite points they need. */
    static final Item[] TIERS = {
            new Item("i1", 0.3, 0, false), new Item("i2", 1, 0, false),
            new Item("i3", 5, 0, false), new Item("i4", 20, 0, false),
    };

    /** Try-play offers: id, title, package, yuan. Built once when the server starts. */
    record Offer(String id, String title, String pkg, double reward) { }

    final List<Offer> offers = new ArrayList<>();

    record Entry(String title, String date, String status, double points) { }

    static final class User {
        String uid, code, username, pic;
        double points, invitePoints, frozen = NEW_USER_FROZEN, bank, bankUsable, withdrawn;
        double childPoints, subChildPoints;
        int level = 1, scoreLevel, signStreak;
        LocalDate day, lastSign;
        boolean cancelled;
        User inviter;
        final List<User> children = new ArrayList<>();
        final Map<String, Integer> chances = new HashMap<>(), today = new HashMap<>(), total = new HashMap<>();
        final Set<String> claimed = new HashSet<>(), usedItems = new HashSet<>(), installs = new HashSet<>();
        final List<Entry> ledger = new ArrayList<>(), withdrawals = new ArrayList<>(), inviteLog = new ArrayList<>();
    }

    private final Map<String, User> byUid = new LinkedHashMap<>();
    private final Map<String, User> byLogin = new HashMap<>();
    private final Map<String, User> byUuid = new HashMap<>();
    private final Map<String, User> lastOnDevice = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private int nextUid = 10001;
    int dayOffset;
    int levelRewardEvery = 3;
    int maxCubeKinds = 6;
    /** The app's domain, taken from the host of the request being answered (for avatar addresses). */
    private String domain = "localhost";

    Game() {
        String[] names = {"方块拼图", "种植小园", "数字挑战", "弹球练习", "找不同", "连连看", "跳跃小球", "接水果"};
        for (int i = 0; i < names.length; i++) {
            offers.add(new Offer("g" + (101 + i), names[i], "com.example.trial" + (i + 1), money(0.2 + 0.15 * i)));
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    static double money(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    static String yuan(double v) {
        BigDecimal b = BigDecimal.valueOf(money(v)).stripTrailingZeros();
        return (b.scale() < 2 ? b.setScale(2) : b).toPlainString() + "元";
    }

    /** Builds a JSONObject from key, value pairs; null values are left out. */
    static JSONObject o(Object... kv) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1] != null) {
                    json.put((String) kv[i], kv[i + 1]);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    static JSONObject fail(int error, String msg) {
        return o("error", error, "toast", toast(msg));
    }

    static JSONObject toast(String msg) {
        return o("msg", msg, "duration", false);
    }

    LocalDate today() {
        return LocalDate.now().plusDays(dayOffset);
    }

    String now() {
        return LocalDateTime.now().plusDays(dayOffset).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Starts a new day for the user: chances back, the bank saved yesterday becomes claimable. */
    private User roll(User u) {
        LocalDate today = today();
        if (u.day == null || u.day.isBefore(today)) {
            u.bankUsable = u.day != null && u.day.plusDays(1).equals(today) ? money(u.bank) : 0;
            u.bank = 0;
            for (int i = 0; i < CHANCE_TYPES.length; i++) {
                u.chances.put(CHANCE_TYPES[i], DAILY_CHANCES[i]);
            }
            u.today.clear();
            u.day = today;
        }
        return u;
    }

    synchronized User find(String uid) {
        User u = uid == null ? null : byUid.get(uid);
        return u == null ? null : roll(u);
    }

    synchronized void nextDay() {
        dayOffset++;
        for (User u : byUid.values()) {
            roll(u);
        }
    }

    private User create(String username) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.code = Integer.toString(Integer.parseInt(u.uid) * 37 + 46656, 36).toUpperCase();
        u.username = username + u.uid.substring(u.uid.length() - 4);
        u.pic = "http://img." + domain + "/avatar/" + u.uid + ".png";
        byUid.put(u.uid, u);
        return roll(u);
    }

    private void bump(User u, String key) {
        u.today.merge(key, 1, Integer::sum);
        u.total.merge(key, 1, Integer::sum);
    }

    /** Credits the user and passes a share to the inviter (10%) and the inviter's inviter (5%). */
    private double pay(User u, double amount, String title, boolean video) {
        amount = money(amount);
        u.points = money(u.points + amount);
        u.ledger.add(new Entry(title, now(), "已到账", amount));
        if (video) {
            bump(u, "video");
            u.bank = money(u.bank + amount / 2);
        }
        User parent = u.inviter;
        if (parent != null && amount > 0) {
            double share = money(amount * 0.1);
            parent.invitePoints = money(parent.invitePoints + share);
            parent.childPoints = money(parent.childPoints + share);
            parent.inviteLog.add(new Entry("好友" + u.username + "贡献", now(), "+" + yuan(share), share));
            if (parent.inviter != null) {
                double sub = money(amount * 0.05);
                parent.inviter.invitePoints = money(parent.inviter.invitePoints + sub);
                parent.inviter.subChildPoints = money(parent.inviter.subChildPoints + sub);
                parent.inviter.inviteLog.add(new Entry("徒孙" + u.username + "贡献", now(), "+" + yuan(sub), sub));
            }
        }
        return amount;
    }

    synchronized void givePoints(String uid, double points, double invitePoints) {
        User u = find(uid);
        if (u == null) {
            throw new IllegalArgumentException("no user " + uid);
        }
        u.points = money(u.points + points);
        u.invitePoints = money(u.invitePoints + invitePoints);
    }

    JSONObject userJson(User u) {
        return o("uid", u.uid, "username", u.username, "pic", u.pic, "code", u.code, "level", u.level,
                "points", u.points);
    }

    JSONObject status(User u) {
        return o("bank", u.bank, "bank_usable", u.bankUsable,
                "click", u.chances.get("click"), "eliminate", u.chances.get("eliminate"),
                "level", u.chances.get("level"), "lottery", u.chances.get("lottery"),
                "pop", u.chances.get("pop"), "slots", u.chances.get("slots"));
    }

    JSONObject gameJson(User u) {
        return o("game_cube", Math.min(maxCubeKinds, 4 + u.level / 10), "game_level", u.level,
                "game_score_level", u.scoreLevel);
    }

    /** A reward the user has been paid: shown as the result, never played again. */
    static JSONObject result(String type, double points, String desc, String button, boolean video) {
        return o("type", type, "points", points, "desc", desc, "button", button, "video", false,
                "inter", !video);
    }

    /** A reward offered to the user: no points yet; claiming it posts reward/{type}/. */
    static JSONObject offer(String type) {
        return o("type", type, "video", true, "button", "领取红包");
    }

    // ---- routing ----------------------------------------------------------------------------

    /** Answers a request to the app host, or null when the path is not one of its endpoints. */
    synchronized JSONObject handle(String domain, String path, Map<String, String> p) {
        this.domain = domain;
        switch (path) {
            case "user/skip": return skip(p);
            case "user/sign_in": return signIn(p);
            case "user/bind": return bind(p);
            case "user/sync": return sync(p);
            case "user/sms": return sms(p);
            case "user/cancellation": return cancellation(p);
            case "user/cancellation/confirm": return cancellationConfirm(p);
            case "user/recall": return recall(p);
            case "invite/code": return inviteCode(p);
            case "invite/list": return inviteList(p);
            case "invite/withdraw": return inviteWithdraw(p);
            case "invite/history": return inviteHistory(p);
            case "invite/share": return inviteShare(p);
            case "withdraw/list": return withdrawList(p);
            case "withdraw/exchange": return withdrawExchange(p);
            case "withdraw/history": return withdrawHistory(p);
            case "games/history": return gamesHistory(p);
            case "unfreeze": return unfreeze(p);
            case "game/level": return gameLevel(p);
            case "game/eliminate": return gameEliminate(p);
            case "task/list": return taskList(p);
            case "app/inst/finish": return installed(p);
            case "reward/sign": return p.containsKey("type") ? reward("sign", p) : signList(p);
            default:
                if (path.startsWith("reward/") && path.indexOf('/', 7) < 0) {
                    String type = path.substring(7);
                    if (List.of("bank", "task", "lottery", "slots", "level", "pop", "click", "eliminate").contains(type)) {
                        return reward(type, p);
                    }
                }
                return null;
        }
    }

    /** The user of the request's uid, or null when there is none or it is cancelled. */
    private User user(Map<String, String> p) {
        User u = find(p.get("uid"));
        return u == null || u.cancelled ? null : u;
    }

    private JSONObject noUser(Map<String, String> p) {
        User u = find(p.get("uid"));
        return u != null && u.cancelled ? fail(-4, "账户已注销，请先撤销注销") : fail(-1, "请先登录");
    }

    // ---- account ----------------------------------------------------------------------------

    private JSONObject loggedIn(User u, Map<String, String> p) {
        if (p.get("uuid") != null) {
            lastOnDevice.put(p.get("uuid"), u);
        }
        if (u.cancelled) {
            return o("error", -4, "dialog", recallDialog(u));
        }
        return o("error", 0, "user", userJson(u), "invite_points", u.invitePoints, "status", status(u),
                "game", gameJson(u), "cmd", LINK + "start");
    }

    private JSONObject skip(Map<String, String> p) {
        String uuid = p.get("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return fail(-1, "登录失败");
        }
        User u = byUuid.computeIfAbsent(uuid, k -> create("游客"));
        return loggedIn(roll(u), p);
    }

    private String checkLogin(Map<String, String> p) {
        String type = p.get("type"), openid = p.get("openid");
        if (type == null || type.isEmpty() || openid == null || openid.isEmpty()) {
            return "登录失败";
        }
        if ("phone".equals(type) && !String.valueOf(p.get("token")).equals(smsCodes.get(openid))) {
            return "验证码错误";
        }
        return null;
    }

    private JSONObject signIn(Map<String, String> p) {
        String problem = checkLogin(p);
        if (problem != null) {
            return fail(-2, problem);
        }
        String type = p.get("type");
        User u = byLogin.get(type + ":" + p.get("openid"));
        if (u == null) {
            String name = switch (type) {
                case "wechat" -> "微信用户";
                case "qq" -> "QQ用户";
                case "alipay" -> "支付宝用户";
                case "phone" -> "手机用户";
                default -> "用户";
            };
            u = create(name);
            byLogin.put(type + ":" + p.get("openid"), u);
        }
        return loggedIn(roll(u), p);
    }

    private JSONObject bind(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        String problem = checkLogin(p);
        if (problem != null) {
            return fail(-2, problem);
        }
        String key = p.get("type") + ":" + p.get("openid");
        User owner = byLogin.get(key);
        if (owner != null && owner != u) {
            return fail(-2, "该账号已绑定其他用户");
        }
        byLogin.put(key, u);
        return o("error", 0, "user", userJson(u), "toast", toast("绑定成功"));
    }

    private JSONObject sync(Map<String, String> p) {
        User u = find(p.get("uid"));
        if (u == null) {
            return fail(-1, "用户不存在");
        }
        if (u.cancelled) {
            return o("error", -4, "dialog", recallDialog(u));
        }
        return o("error", 0, "user", userJson(u), "invite_points", u.invitePoints, "status", status(u),
                "game", gameJson(u));
    }

    private JSONObject sms(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            return fail(-2, "请输入11位手机号码");
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        return o("error", 0, "toast", toast("验证码已发送至" + phone.substring(7) + "：" + code));
    }

    private JSONObject recallDialog(User u) {
        return o("title", "账户已注销", "msg", "账户 " + u.username + " 已注销，撤销后可继续使用。",
                "ok", "撤销注销", "onOk", LINK + "recall", "cancel", "退出", "onCancel", LINK + "sign_out");
    }

    private JSONObject cancellation(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        String msg = "注销后账户余额<font color=\"#F3C55A\">" + yuan(u.points) + "</font>和邀请收益<font color=\"#F3C55A\">"
                + yuan(u.invitePoints) + "</font>将一并作废，确定注销吗？";
        return o("error", 0, "dialog", o("title", "注销账户", "msg", msg, "ok", "确认注销", "cancel", "再想想",
                "onOk", LINK + "cancellation_confirm"));
    }

    private JSONObject cancellationConfirm(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        u.cancelled = true;
        return o("error", 0, "dialog", recallDialog(u));
    }

    private JSONObject recall(Map<String, String> p) {
        User u = find(p.get("uid"));
        if (u == null && p.get("uuid") != null) {
            u = lastOnDevice.get(p.get("uuid"));
        }
        if (u == null) {
            return fail(-1, "用户不存在");
        }
        if (!u.cancelled) {
            return fail(-2, "账户状态正常，无需撤销");
        }
        u.cancelled = false;
        JSONObject answer = loggedIn(roll(u), p);
        return put(answer, "toast", toast("已撤销注销"));
    }

    static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- rewards ----------------------------------------------------------------------------

    private JSONObject reward(String type, Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        boolean video = "true".equals(p.get("video"));
        switch (type) {
            case "sign": return signClaim(u, video);
            case "task": return taskClaim(u, p.get("task_id"), video);
            case "bank": return bankClaim(u);
            default: break;
        }
        int left = u.chances.getOrDefault(type, 0);
        if (left <= 0) {
            return put(fail(-2, "今日次数已用完，明天再来"), "status", status(u));
        }
        u.chances.put(type, left - 1);
        if (type.equals("lottery") || type.equals("slots")) {
            return spin(u, type, video);
        }
        double base = switch (type) {
            case "level" -> 0.03 + 0.001 * Math.min(u.level, 50);
            case "pop", "eliminate" -> 0.02;
            default -> 0.005; // click
        };
        String title = switch (type) {
            case "level" -> "通关红包";
            case "pop" -> "红包气泡";
            case "eliminate" -> "消除红包";
            default -> "点击红包";
        };
        double paid = pay(u, base * (video ? 2 : 1), title, video);
        return o("error", 0, "points", u.points, "status", status(u),
                "reward", result(type, paid, title + " +" + yuan(paid), "继续游戏", video));
    }

    /** Lottery (one slot 0-5) and slots (three symbols 0-5): drawn here, paid now, shown after the spin. */
    private JSONObject spin(User u, String type, boolean video) {
        bump(u, type);
        JSONObject item;
        if (type.equals("lottery")) {
            int slot = random.nextInt(LOTTERY_PRIZES.length);
            double paid = pay(u, LOTTERY_PRIZES[slot], "幸运转盘", video);
            item = put(result(type, paid, "恭喜获得 " + yuan(paid), "继续抽奖", video), "data", slot);
        } else {
            int a = random.nextInt(6), b = random.nextInt(6), c = random.nextInt(6);
            double prize = a == b && b == c ? 0.05 * (a + 1) : a == b || b == c || a == c ? 0.02 : 0.01;
            double paid = pay(u, prize, "幸运摇奖", video);
            item = put(result(type, paid, "恭喜获得 " + yuan(paid), "继续摇奖", video), "data",
                    new JSONArray(List.of(a, b, c)));
        }
        return o("error", 0, "points", u.points, "status", status(u),
                "data", o("list", new JSONArray(List.of(item))));
    }

    private JSONObject bankClaim(User u) {
        if (u.bankUsable <= 0) {
            return put(fail(-2, "存钱罐暂无可领取的金额"), "status", status(u));
        }
        double paid = pay(u, u.bankUsable, "存钱罐", false);
        u.bankUsable = 0;
        return o("error", 0, "points", u.points, "status", status(u),
                "reward", result("bank", paid, "存钱罐领取 " + yuan(paid), "知道了", false));
    }

    // ---- sign-in ----------------------------------------------------------------------------

    /** Days signed in the current 7-day round: a missed day or a finished round starts again. */
    private int streak(User u) {
        LocalDate today = today();
        if (u.lastSign == null || u.lastSign.isBefore(today.minusDays(1))) {
            return 0;
        }
        return u.signStreak >= 7 && u.lastSign.isBefore(today) ? 0 : u.signStreak;
    }

    private JSONObject signDays(User u) {
        int streak = streak(u);
        boolean signedToday = today().equals(u.lastSign);
        JSONArray list = new JSONArray();
        for (int day = 1; day <= 7; day++) {
            list.put(o("id", day, "enable", !signedToday && day == streak + 1, "selected", day <= streak));
        }
        return o("list", list);
    }

    private JSONObject signList(Map<String, String> p) {
        User u = user(p);
        return u == null ? noUser(p) : o("error", 0, "data", signDays(u));
    }

    private JSONObject signClaim(User u, boolean video) {
        if (today().equals(u.lastSign)) {
            return put(fail(-2, "今天已经签到过了"), "data", signDays(u));
        }
        u.signStreak = streak(u) + 1;
        u.lastSign = today();
        bump(u, "sign");
        double paid = pay(u, 0.01 * u.signStreak * (video ? 2 : 1), "第" + u.signStreak + "天签到", video);
        return o("error", 0, "points", u.points, "status", status(u),
                "reward", result("sign", paid, "签到成功 +" + yuan(paid), "知道了", video), "data", signDays(u));
    }

    // ---- tasks ------------------------------------------------------------------------------

    private String claimKey(TaskDef t) {
        return t.daily() ? t.id() + "@" + today() : t.id();
    }

    private JSONObject tasks(User u) {
        JSONArray daily = new JSONArray(), achieve = new JSONArray();
        for (TaskDef t : TASKS) {
            int count = (t.daily() ? u.today : u.total).getOrDefault(t.type(), 0);
            (t.daily() ? daily : achieve).put(o("id", t.id(),
                    "title", t.title() + " <font color=\"#F3C55A\">+" + yuan(t.reward()) + "</font>",
                    "type", t.type(), "deeplink", LINK + t.target(), "target", t.goal(), "count", count,
                    "enabled", !u.claimed.contains(claimKey(t)), "video", t.video()));
        }
        return o("daily", daily, "achieve", achieve);
    }

    private JSONObject taskList(Map<String, String> p) {
        User u = user(p);
        return u == null ? noUser(p) : o("error", 0, "data", tasks(u));
    }

    private JSONObject taskClaim(User u, String id, boolean video) {
        TaskDef task = null;
        for (TaskDef t : TASKS) {
            if (t.id().equals(id)) {
                task = t;
            }
        }
        if (task == null) {
            return put(fail(-3, "任务不存在"), "data", tasks(u));
        }
        if (u.claimed.contains(claimKey(task))) {
            return put(fail(-2, "奖励已经领取过了"), "data", tasks(u));
        }
        if ((task.daily() ? u.today : u.total).getOrDefault(task.type(), 0) < task.goal()) {
            return put(fail(-2, "任务还没有完成"), "data", tasks(u));
        }
        u.claimed.add(claimKey(task));
        double paid = pay(u, task.reward() * (video ? 2 : 1), "任务：" + task.title(), video);
        return o("error", 0, "points", u.points, "status", status(u),
                "reward", result("task", paid, task.title() + " +" + yuan(paid), "继续做任务", video),
                "data", tasks(u));
    }

    // ---- the board --------------------------------------------------------------------------

    /** Level end: error -1 lets the app show the next level's intro; a level red packet is offered instead
     *  every levelRewardEvery levels while level chances remain (closing that reward resets the board). */
    private JSONObject gameLevel(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        int level = num(p, "level", u.level);
        u.level = Math.max(u.level, level);
        u.scoreLevel = num(p, "score_level", u.scoreLevel);
        bump(u, "level");
        String pop = u.chances.get("pop") > 0 ? LINK + "pop&count=1" : null;
        boolean earns = levelRewardEvery > 0 && (level - 1) % levelRewardEvery == 0 && u.chances.get("level") > 0;
        return o("error", earns ? 0 : -1, "status", status(u), "reward", earns ? offer("level") : null, "cmd", pop);
    }

    /** A match of six or more offers an elimination red packet while chances remain. */
    private JSONObject gameEliminate(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        bump(u, "eliminate");
        u.scoreLevel = num(p, "score_level", u.scoreLevel);
        boolean earns = num(p, "length", 0) >= 6 && u.chances.get("eliminate") > 0;
        return o("error", 0, "reward", earns ? offer("eliminate") : null);
    }

    // ---- money out --------------------------------------------------------------------------

    private JSONObject pageOf(List<Entry> records, Map<String, String> p) {
        // "pages" is the number of records when paging began, so new records do not shift the pages.
        int size = Math.min(records.size(), Math.max(0, num(p, "page", records.size())));
        int max = Math.max(1, (size + PAGE_SIZE - 1) / PAGE_SIZE);
        int index = Math.min(max, Math.max(1, num(p, "index", 1)));
        JSONArray list = new JSONArray();
        for (int i = size - 1 - (index - 1) * PAGE_SIZE; i >= 0 && i >= size - index * PAGE_SIZE; i--) {
            Entry e = records.get(i);
            list.put(o("title", e.title(), "date", e.date(), "status", e.status()));
        }
        return o("list", list, "pager", o("index", index, "max", max, "pages", String.valueOf(size)));
    }

    private String itemProblem(User u, Item item) {
        if (item.once() && u.usedItems.contains(item.id())) {
            return "新人专享仅限一次";
        }
        return u.level < item.level() ? "通关" + item.level() + "关后可提现" : null;
    }

    private JSONObject withdrawList(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        JSONArray list = new JSONArray();
        boolean selected = false;
        for (Item item : ITEMS) {
            String problem = itemProblem(u, item);
            boolean select = !selected && problem == null && u.points >= item.points();
            selected |= select;
            list.put(o("id", item.id(), "title", yuan(item.points()),
                    "desc", "余额满<font color=\"#F3C55A\">" + yuan(item.points()) + "</font>可提现" + (item.level() > 1
                            ? "，需通关" + item.level() + "关" : "") + "，当前余额" + yuan(u.points),
                    "tag", problem != null ? problem : item.once() ? "新人专享" : "",
                    "points", item.points(), "enabled", problem == null, "selected", select));
        }
        return o("error", 0, "points", u.points, "data", o("list", list));
    }

    private JSONObject withdrawExchange(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        Item item = null;
        for (Item i : ITEMS) {
            if (i.id().equals(p.get("item"))) {
                item = i;
            }
        }
        if (item == null) {
            return fail(-3, "提现项目不存在");
        }
        String problem = itemProblem(u, item);
        if (problem != null) {
            return fail(-2, problem);
        }
        if (u.points < item.points()) {
            return put(fail(-2, "余额不足，还差" + yuan(money(item.points() - u.points))), "points", u.points);
        }
        u.points = money(u.points - item.points());
        u.withdrawn = money(u.withdrawn + item.points());
        u.usedItems.add(item.id());
        u.withdrawals.add(new Entry("提现" + yuan(item.points()), now(), "审核中", item.points()));
        bump(u, "withdraw");
        return o("error", 0, "points", u.points, "toast", toast("提现申请已提交，" + yuan(item.points()) + "预计1-3个工作日到账"));
    }

    private JSONObject withdrawHistory(Map<String, String> p) {
        User u = user(p);
        return u == null ? noUser(p) : o("error", 0, "data", pageOf(u.withdrawals, p));
    }

    private JSONObject gamesHistory(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        JSONArray list = new JSONArray();
        for (int i = u.ledger.size() - 1; i >= 0 && list.length() < 50; i--) {
            Entry e = u.ledger.get(i);
            list.put(o("title", e.title(), "date", e.date(), "points", e.points()));
        }
        return o("error", 0, "data", o("usable", u.points, "used", u.withdrawn, "list", list));
    }

    private JSONObject unfreeze(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        if (!"true".equals(p.get("video"))) {
            return fail(-2, "看完视频才能解冻");
        }
        if (u.frozen <= 0) {
            return fail(-2, "没有需要解冻的金额");
        }
        double paid = pay(u, u.frozen, "解冻红包", true);
        u.frozen = 0;
        return o("error", 0, "points", u.points, "status", status(u),
                "reward", result("unfreeze", paid, "解冻成功 +" + yuan(paid), "知道了", true),
                "cmd", "gyhlzzx://account/set?name=unfrozen&type=bool&value=true");
    }

    private JSONObject installed(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        String pkg = p.get("inst_pkg");
        if (pkg == null || pkg.isEmpty()) {
            return fail(-3, "缺少安装的应用");
        }
        if (!u.installs.add(pkg)) {
            return o("error", 0, "points", u.points);
        }
        bump(u, "install");
        double reward = INSTALL_REWARD;
        String title = "安装应用";
        for (Offer offer : offers) {
            if (offer.pkg().equals(pkg)) {
                reward = offer.reward();
                title = "试玩" + offer.title();
            }
        }
        double paid = pay(u, reward, title, false);
        return o("error", 0, "points", u.points, "toast", toast(title + " +" + yuan(paid)));
    }

    // ---- invite -----------------------------------------------------------------------------

    private JSONObject inviteCode(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        String code = String.valueOf(p.get("invite_code")).trim();
        User inviter = null;
        for (User other : byUid.values()) {
            if (other.code.equalsIgnoreCase(code)) {
                inviter = other;
            }
        }
        if (inviter == null || inviter.cancelled) {
            return fail(-3, "邀请码不存在");
        }
        for (User up = inviter; up != null; up = up.inviter) {
            if (up == u) {
                return fail(-2, "不能填写自己或好友的邀请码");
            }
        }
        if (u.inviter != null) {
            return fail(-2, "已经填写过邀请码");
        }
        u.inviter = inviter;
        inviter.children.add(u);
        bump(roll(inviter), "invite");
        inviter.invitePoints = money(inviter.invitePoints + INVITE_JOIN_BONUS);
        inviter.childPoints = money(inviter.childPoints + INVITE_JOIN_BONUS);
        inviter.inviteLog.add(new Entry("好友" + u.username + "加入", now(), "+" + yuan(INVITE_JOIN_BONUS), INVITE_JOIN_BONUS));
        return o("error", 0, "toast", toast("已填写" + inviter.username + "的邀请码"));
    }

    private JSONObject inviteList(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        JSONArray tiers = new JSONArray(), friends = new JSONArray();
        for (Item t : TIERS) {
            tiers.put(o("id", t.id(), "points", t.points(), "desc", "好友贡献满<font color=\"#F3C55A\">"
                    + yuan(t.points()) + "</font>可提现，已有" + yuan(u.invitePoints)));
        }
        for (int i = u.children.size() - 1; i >= 0; i--) {
            User child = u.children.get(i);
            friends.put(o("name", child.username, "pic", child.pic));
        }
        return o("error", 0, "invite_points", u.invitePoints, "data", o("list", tiers, "invite_users", friends));
    }

    private JSONObject inviteWithdraw(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        Item tier = null;
        for (Item t : TIERS) {
            if (t.id().equals(p.get("item"))) {
                tier = t;
            }
        }
        if (tier == null) {
            return fail(-3, "提现项目不存在");
        }
        if (u.invitePoints < tier.points()) {
            return put(fail(-2, "邀请收益不足" + yuan(tier.points())), "invite_points", u.invitePoints);
        }
        u.invitePoints = money(u.invitePoints - tier.points());
        u.withdrawn = money(u.withdrawn + tier.points());
        u.withdrawals.add(new Entry("邀请收益提现" + yuan(tier.points()), now(), "审核中", tier.points()));
        u.inviteLog.add(new Entry("收益提现", now(), "-" + yuan(tier.points()), -tier.points()));
        bump(u, "withdraw");
        return o("error", 0, "invite_points", u.invitePoints, "toast", toast("提现申请已提交：" + yuan(tier.points())));
    }

    private JSONObject inviteHistory(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        int subChildren = 0;
        for (User child : u.children) {
            subChildren += child.children.size();
        }
        JSONObject data = pageOf(u.inviteLog, p);
        put(data, "child", u.children.size());
        put(data, "child_points", u.childPoints);
        put(data, "sub_child", subChildren);
        put(data, "sub_child_points", u.subChildPoints);
        return o("error", 0, "data", data);
    }

    private JSONObject inviteShare(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return noUser(p);
        }
        bump(u, "share");
        return o("error", 0);
    }

    // ---- try-play games (api host and crm host) ---------------------------------------------

    /** The try-play list; offers the user already installed go last. */
    synchronized JSONObject fastEarn(String userId, String iconBase) {
        User u = userId == null ? null : find(userId.substring(userId.lastIndexOf('_') + 1));
        List<JSONObject> open = new ArrayList<>(), done = new ArrayList<>();
        for (Offer offer : offers) {
            boolean played = u != null && u.installs.contains(offer.pkg());
            (played ? done : open).add(o("id", offer.id(), "title", offer.title(),
                    "product_icon", iconBase + offer.id() + ".png",
                    "price_desc", played ? "已完成" : "+" + yuan(offer.reward())));
        }
        open.addAll(done);
        return o("data", new JSONArray(open));
    }

    /** Tips of the game center: the home page sums up the user's try-play, a task page describes it. */
    synchronized JSONObject crmTips(String uid, String taskId, String gifBase) {
        User u = find(uid);
        if (taskId == null) {
            int played = 0;
            double earned = 0;
            for (Offer offer : offers) {
                if (u != null && u.installs.contains(offer.pkg())) {
                    played++;
                    earned += offer.reward();
                }
            }
            return o("tips", "共<font color=\"#F3C55A\">" + offers.size() + "</font>款游戏可试玩，你已试玩"
                    + played + "款，获得" + yuan(money(earned)));
        }
        for (Offer offer : offers) {
            if (offer.id().equals(taskId)) {
                boolean done = u != null && u.installs.contains(offer.pkg());
                return o("tips", "试玩<b>" + offer.title() + "</b>" + (done ? "已完成" : "，完成可得<font color=\"#F3C55A\">"
                        + yuan(offer.reward()) + "</font>"), "gif", gifBase + offer.id() + ".gif");
            }
        }
        return o();
    }
}
