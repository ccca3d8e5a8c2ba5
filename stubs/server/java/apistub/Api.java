/*
 * Part of the stand-in for the app's API server (which can't be had): the endpoints of SdkUrlApi.URL that
 * the app calls, with in-memory state (users, likes, welfare, wallet, VIP orders) over the catalogue in
 * /apistub/catalogue.txt.
 */
package apistub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

final class Api {
    static final String WX_APPID = "wx0000000000000000";
    /** Doubled sign-in rewards a user may claim per day. */
    static final int DOUBLES_PER_DAY = 1;

    static final class Img {
        String id, kind, title, uname;
        List<String> types;
        int width, height, likes;
    }

    static final class Topic {
        String id, title, words;
        boolean slide;
        int views, likes;
        final List<Img> imgs = new ArrayList<>();
    }

    static final class User {
        String uid, token, nickname, wxCode;
        int coin, keep, bestKeep, doubleUsed;
        long lastSign = -9, doubleDay = -9;
        final LinkedHashSet<String> likes = new LinkedHashSet<>();
        final Map<String, Long> adReady = new HashMap<>();
        final Map<String, Integer> counts = new HashMap<>();
        final Set<String> accepted = new HashSet<>(), claimed = new HashSet<>();
    }

    static final class Order {
        String sn, uid, productId, kind, total;
        boolean paid;
    }

    private final String base;
    private final Map<String, List<String[]>> cat = new HashMap<>();
    private final List<Img> imgs = new ArrayList<>();
    private final Map<String, Img> imgById = new HashMap<>();
    private final List<Topic> topics = new ArrayList<>();
    private final Map<String, String> typeNames = new HashMap<>();
    private final Map<String, User> users = new HashMap<>(), byWx = new HashMap<>();
    private final Map<String, Set<String>> imgLikers = new HashMap<>(), topicLikers = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextUid = 10001, orderSeq;

    Api(String base) {
        this.base = base;
        try (InputStream in = Api.class.getResourceAsStream("/apistub/catalogue.txt")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                cat.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String[] f : rec("type")) typeNames.put(f[1] + ":" + f[2], f[3]);
        for (String[] f : rec("img")) {
            Img i = new Img();
            i.id = f[1];
            i.kind = f[2];
            i.types = Arrays.asList(f[3].split(","));
            i.title = f[4];
            i.uname = f[5];
            i.width = num(f[6], 0);
            i.height = num(f[7], 0);
            i.likes = num(f[8], 0);
            imgs.add(i);
            imgById.put(i.id, i);
        }
        for (String[] f : rec("topic")) {
            Topic t = new Topic();
            t.id = f[1];
            t.slide = "1".equals(f[2]);
            t.title = f[3];
            t.words = f[4];
            t.views = num(f[5], 0);
            t.likes = num(f[6], 0);
            for (String id : f[7].split(",")) if (imgById.containsKey(id)) t.imgs.add(imgById.get(id));
            topics.add(t);
        }
    }

    private List<String[]> rec(String type) {
        return cat.getOrDefault(type, Collections.<String[]>emptyList());
    }

    private static String[] find(List<String[]> records, int field, String value) {
        for (String[] f : records) if (f[field].equals(value)) return f;
        return null;
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Map<String, Object> content) {
        return obj("ret", 1, "msg", "", "content", content);
    }

    static Map<String, Object> fail(String msg) {
        return obj("ret", 0, "msg", msg, "content", obj());
    }

    private static long today() {
        return LocalDate.now().toEpochDay();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** http://127.0.0.1:port/media/<key><suffix>-<colour>.<ext>; the server makes it when asked. */
    private String media(String key, String suffix, String ext) {
        return base + "/media/" + key + suffix + "-" + String.format("%06x", Media.color(key)) + "." + ext;
    }

    Map<String, Object> call(String path, Map<String, String> p) {
        User known = users.get(p.get("uid"));
        final User u = known != null && known.token.equals(p.get("token")) ? known : null;
        switch (path) {
            case "/wallp/user/init": return init(u);
            case "/wallp/topic/slide": return topics(u, p, true);
            case "/wallp/topic/list": return topics(u, p, false);
            case "/wallp/topic/images": return topicImages(u, p);
            case "/wallp/search/hotwords": return hotWords();
            case "/wallp/search/results": return search(u, p);
            case "/wallp/image/list": return imageList(u, p);
            case "/wallp/user/login": return login(u, p.get("wx_code"));
            default: break;
        }
        if (u == null) return fail("用户验证失败, 请重新启动应用");
        switch (path) {
            case "/wallp/topic/like": return likeTopic(u, p);
            case "/wallp/image/like": return likeImage(u, p);
            case "/wallp/image/userlikes": return page(userLikes(u, p.get("imgkind")), p, "images", i -> img(u, i));
            case "/wallp/user/info": return ok(userBlock(u));
            case "/wallp/fu/init": return vipBuy(u, p);
            case "/wallp/fu/state": return orderState(u, p.get("sn"));
            case "/wallp/wallet/init": return ok(wallet(u));
            case "/wallp/welfare/init": return ok(welfare(u));
            case "/wallp/event/push": return event(u, p.get("event"));
            case "/wallp/welfare/signin": return signin(u, String.valueOf(p.get("package")));
            case "/wallp/welfare/watch": return watch(u, String.valueOf(p.get("package")));
            case "/wallp/welfare/taskrec": return taskRec(u, p.get("task_id"));
            case "/wallp/welfare/task": return taskGold(u, p.get("task_id"));
            default: return fail("接口不存在");
        }
    }

    // ---- users ----

    private User newUser() {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.nickname = "游客" + u.uid;
        users.put(u.uid, u);
        return u;
    }

    private Map<String, Object> userBlock(User u) {
        boolean wx = u.wxCode != null;
        return obj("uid", u.uid, "token", u.token, "nickname", u.nickname,
                "avatar_url", wx ? media("avatar" + u.uid, "_s", "png") : "", "bind_type", wx ? 1 : 0,
                "wx_bind", wx, "vip", "");
    }

    /** Empty, unknown or stale uid/token: a new guest. The reply is complete on every call. */
    private Map<String, Object> init(User u) {
        if (u == null) u = newUser();
        Map<String, Object> c = userBlock(u);
        c.put("wx_appid", WX_APPID);
        Map<String, Object> products = obj();
        for (String[] f : rec("product")) products.put(f[2], f[3]);
        c.put("products", products);
        Map<String, Object> popups = obj();
        for (String tab : new String[]{"find", "hot", "my"}) {
            String[] f = find(rec("popup"), 1, tab);
            boolean on = f != null && !f[2].isEmpty();
            popups.put(tab, obj("logo", on ? media("popup_" + tab, "", "png") : "", "url", on ? base + "/h5/" + f[2] : ""));
        }
        c.put("popups", popups);
        List<Object> kinds = new ArrayList<>();
        for (String[] k : rec("kind")) {
            List<Object> types = new ArrayList<>();
            for (String[] t : rec("type")) if (t[1].equals(k[1])) types.add(obj("id", t[2], "name", t[3]));
            kinds.add(obj("id", k[1], "name", k[2], "types", types));
        }
        c.put("kinds", kinds);
        return ok(c);
    }

    /**
     * The WeChat code exchange: any non-empty code stands for one WeChat account. Login returns the
     * user bound to it, else binds it to the calling guest (or a new user).
     */
    private Map<String, Object> login(User u, String code) {
        if (code == null || code.isEmpty()) return fail("微信授权失败");
        // Real WeChat OAuth codes can be used only once and expire after a few minutes, so on the
        // real service a code sent a second time fails the exchange; here the same code keeps
        // returning the user already bound to it in byWx.
        User owner = byWx.get(code);
        if (owner != null) {
            u = owner;
        } else if (u == null || u.wxCode != null) {
            u = newUser();
        }
        if (u.wxCode == null) {
            u.wxCode = code;
            u.nickname = "微信用户" + u.uid;
            byWx.put(code, u);
        }
        return ok(userBlock(u));
    }

    // ---- wallpapers and topics ----

    private <T> Map<String, Object> page(List<T> all, Map<String, String> p, String key, Function<T, Object> f) {
        int off = Math.min(Math.max(num(String.valueOf(p.get("offset")), 0), 0), all.size());
        int limit = num(String.valueOf(p.get("limit")), 10);
        List<Object> items = new ArrayList<>();
        for (int i = off; i < Math.min(all.size(), off + (limit > 0 ? limit : 10)); i++) items.add(f.apply(all.get(i)));
        return ok(obj("offset", String.valueOf(off + items.size()), key, items));
    }

    private Map<String, Object> img(User u, Img i) {
        Set<String> likers = imgLikers.getOrDefault(i.id, Collections.<String>emptySet());
        return obj("id", i.id, "title", i.title, "url", media(i.id, "", "1".equals(i.kind) ? "mp4" : "png"),
                "url_small", media(i.id, "_s", "png"), "width", i.width, "height", i.height, "uname", i.uname,
                "liked", u != null && likers.contains(u.uid), "like_count", i.likes + likers.size());
    }

    private Map<String, Object> imageList(User u, Map<String, String> p) {
        String kind = p.get("imgkind"), type = p.get("imgtype");
        if ("my".equals(type)) return page(userLikes(u, kind), p, "images", i -> img(u, i));
        List<Img> list = new ArrayList<>();
        for (Img i : imgs) if (i.kind.equals(kind) && i.types.contains(type)) list.add(i);
        return page(list, p, "images", i -> img(u, i));
    }

    /** The user's liked images of one kind, most recent first. */
    private List<Img> userLikes(User u, String kind) {
        List<Img> list = new ArrayList<>();
        if (u != null) for (String id : u.likes) if (imgById.get(id).kind.equals(kind)) list.add(0, imgById.get(id));
        return list;
    }

    private Map<String, Object> search(User u, Map<String, String> p) {
        String kind = p.get("imgkind"), kw = String.valueOf(p.get("kw")).trim().toLowerCase();
        List<Img> list = new ArrayList<>();
        for (Img i : imgs) {
            if (!i.kind.equals(kind) || kw.isEmpty()) continue;
            StringBuilder text = new StringBuilder(i.title).append(' ').append(i.uname);
            for (String t : i.types) text.append(' ').append(typeNames.get(i.kind + ":" + t));
            if (text.toString().toLowerCase().contains(kw)) list.add(i);
        }
        return page(list, p, "images", i -> img(u, i));
    }

    private Map<String, Object> hotWords() {
        List<Object> words = new ArrayList<>();
        for (String[] f : rec("word")) words.add(f[1]);
        return ok(obj("words", words));
    }

    /** image ids may come with any imgkind (a topic id from topic pages); the catalogue decides the kind. */
    private Map<String, Object> likeImage(User u, Map<String, String> p) {
        String id = p.get("imgid"), op = p.get("op");
        if (!imgById.containsKey(id)) return fail("壁纸不存在");
        if (!"1".equals(op) && !"2".equals(op)) return fail("参数错误");
        Set<String> likers = imgLikers.computeIfAbsent(id, k -> new HashSet<>());
        u.likes.remove(id);
        likers.remove(u.uid);
        if ("1".equals(op)) {
            u.likes.add(id);
            likers.add(u.uid);
        }
        return ok(obj("liked", "1".equals(op), "like_count", imgById.get(id).likes + likers.size()));
    }

    private Topic topic(String id) {
        for (Topic t : topics) if (t.id.equals(id)) return t;
        return null;
    }

    private Map<String, Object> topicJson(User u, Topic t) {
        Set<String> likers = topicLikers.getOrDefault(t.id, Collections.<String>emptySet());
        List<Object> thumbs = new ArrayList<>();
        for (Img i : t.imgs.subList(0, Math.min(3, t.imgs.size()))) thumbs.add(media(i.id, "_s", "png"));
        return obj("id", num(t.id, 0), "title", t.title, "words", t.words, "view_count", t.views,
                "like_count", t.likes + likers.size(), "liked", u != null && likers.contains(u.uid),
                "img_url", media("topic" + t.id, "", "png"), "background_url", media("topic" + t.id, "_bg", "png"),
                "angle_url", media("topic" + t.id, "_info", "png"), "image_list_url", thumbs);
    }

    private Map<String, Object> topics(User u, Map<String, String> p, boolean slides) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics) if (t.slide || !slides) list.add(t);
        if (!slides) return page(list, p, "topics", t -> topicJson(u, t));
        List<Object> items = new ArrayList<>();
        for (Topic t : list) items.add(topicJson(u, t));
        return ok(obj("topics", items));
    }

    private Map<String, Object> topicImages(User u, Map<String, String> p) {
        Topic t = topic(p.get("topicid"));
        if (t == null) return fail("专题不存在");
        if (num(String.valueOf(p.get("offset")), 0) == 0) t.views++;
        return page(t.imgs, p, "images", i -> img(u, i));
    }

    private Map<String, Object> likeTopic(User u, Map<String, String> p) {
        Topic t = topic(p.get("topicid"));
        String op = p.get("op");
        if (t == null) return fail("专题不存在");
        if (!"1".equals(op) && !"2".equals(op)) return fail("参数错误");
        Set<String> likers = topicLikers.computeIfAbsent(t.id, k -> new HashSet<>());
        if ("1".equals(op)) likers.add(u.uid);
        else likers.remove(u.uid);
        return ok(obj("liked", "1".equals(op), "like_count", t.likes + likers.size()));
    }

    // ---- VIP orders ----

    private Map<String, Object> vipBuy(User u, Map<String, String> p) {
        String[] product = find(rec("product"), 1, String.valueOf(p.get("product_id")));
        String kind = p.get("kind");
        if (product == null) return fail("商品不存在");
        if (!product[3].equals(p.get("total"))) return fail("订单金额错误");
        if (!"1".equals(kind) && !"2".equals(kind)) return fail("不支持的支付方式");
        Order o = new Order();
        o.sn = String.format("VIP%tY%<tm%<td%05d", new java.util.Date(), ++orderSeq);
        o.uid = u.uid;
        o.productId = product[1];
        o.kind = kind;
        o.total = product[3];
        orders.put(o.sn, o);
        // WeChat: type 1, a URI opened outside the app; Alipay: type 2, a page shown in the app's WebView.
        return ok(obj("sn", o.sn, "type", "1".equals(kind) ? 1 : 2, "data", base + "/pay/" + o.sn));
    }

    private Map<String, Object> orderState(User u, String sn) {
        Order o = orders.get(sn);
        if (o == null || !o.uid.equals(u.uid)) return fail("订单不存在");
        return ok(obj("payed", o.paid));
    }

    void markPaid(String sn) {
        Order o = orders.get(sn);
        if (o != null) o.paid = true;
    }

    String orderText(String sn) {
        Order o = orders.get(sn);
        if (o == null) return null;
        return "订单 " + o.sn + ", 商品 " + o.productId + ", 金额 " + String.format("%.2f", num(o.total, 0) / 100.0)
                + " 元, " + ("1".equals(o.kind) ? "微信支付" : "支付宝") + ", 状态: " + (o.paid ? "已支付" : "待支付")
                + "。本地替身页面, 不会扣款。";
    }

    // ---- wallet ----

    private Map<String, Object> wallet(User u) {
        List<Object> options = new ArrayList<>();
        for (String[] w : rec("withdraw")) {
            options.add(obj("money", w[1], "coin", w[2], "desc", w[4], "user_left", w[3]));
        }
        return obj("my_coin", String.valueOf(u.coin), "eggs_left_num", String.valueOf(rec("egg").size()), "withdraw_info", options);
    }

    // ---- welfare ----

    /** The current sign-in streak: kept while the last sign-in was today or yesterday. */
    private int streak(User u) {
        return u.lastSign >= today() - 1 ? u.keep : 0;
    }

    /** 0-based index of today in the 7-day round. */
    private int round(User u) {
        return (u.lastSign == today() ? u.keep - 1 : streak(u)) % rec("sign").size();
    }

    private int doublesLeft(User u) {
        return DOUBLES_PER_DAY - (u.doubleDay == today() ? u.doubleUsed : 0);
    }

    private long adWait(User u, String adId) {
        return Math.max(0, u.adReady.getOrDefault(adId, 0L) - now());
    }

    private String taskKey(String[] t) {
        return "daily".equals(t[1]) ? today() + ":" + t[2] : t[2];
    }

    private int taskCur(User u, String[] t) {
        if (t[2].equals("wxf")) return u.wxCode != null ? 1 : 0;
        if (t[2].equals("signd")) return u.lastSign == today() ? 1 : 0;
        if (t[2].startsWith("keep")) return u.bestKeep;
        return u.counts.getOrDefault(taskKey(t), 0);
    }

    /** 0 not taken, 1 taken, 2 done (reward waiting), 3 reward claimed. */
    private int taskState(User u, String[] t) {
        String key = taskKey(t);
        return u.claimed.contains(key) ? 3 : !u.accepted.contains(key) ? 0 : taskCur(u, t) >= num(t[6], 1) ? 2 : 1;
    }

    private Map<String, Object> welfare(User u) {
        boolean signed = u.lastSign == today();
        int round = round(u);
        List<Object> lists = new ArrayList<>();
        for (int i = 0; i < rec("sign").size(); i++) {
            String[] s = rec("sign").get(i);
            String state = i < round || (i == round && signed) ? "1" : i == round ? "2" : "0";
            lists.add(obj("day", s[1], "state", state, "label", i == round ? "今天" : "第" + s[1] + "天",
                    "sign_coin", s[2], "reward_coin", String.valueOf(2 * num(s[2], 0))));
        }
        List<Object> ads = new ArrayList<>(), first = new ArrayList<>(), daily = new ArrayList<>();
        for (String[] a : rec("ad")) {
            ads.add(obj("ad_id", a[1], "task_id", a[1], "coin", a[2], "wait_time", String.valueOf(adWait(u, a[1]))));
        }
        for (String[] t : rec("task")) {
            Map<String, Object> m = obj("task_id", t[2], "title", t[3], "desc", t[4], "coin", t[5],
                    "state", String.valueOf(taskState(u, t)));
            if ("daily".equals(t[1])) {
                m.put("cur", String.valueOf(Math.min(taskCur(u, t), num(t[6], 1))));
                m.put("target", t[6]);
                daily.add(m);
            } else {
                first.add(m);
            }
        }
        return obj("user_info", obj("my_coin", String.valueOf(u.coin)),
                "img_info", Arrays.asList(obj("img_url", media("welfare_luck", "", "png"), "url", base + "/h5/luck"),
                        obj("img_url", media("welfare_red", "", "png"), "url", base + "/h5/red")),
                "sign_info", obj("keep_num", String.valueOf(streak(u)), "round_num", String.valueOf(round),
                        "left_reward_num", String.valueOf(doublesLeft(u)), "lists", lists),
                "task_info", obj("ad", ads, "first", first, "daily", daily));
    }

    /** "package" is the app's {"info_id":day,"is_vip":doubled}: today's sign-in, or its doubled reward once signed. */
    private Map<String, Object> signin(User u, String pkg) {
        boolean signed = u.lastSign == today();
        int coin = num(rec("sign").get(round(u))[2], 0), get;
        if (signed != pkg.contains("\"is_vip\":true")) {
            return fail(signed ? "今日已签到" : "请先签到");
        } else if (!signed) {
            u.keep = streak(u) + 1;
            u.bestKeep = Math.max(u.bestKeep, u.keep);
            u.lastSign = today();
            get = coin;
        } else if (doublesLeft(u) > 0) {
            if (u.doubleDay != today()) {
                u.doubleDay = today();
                u.doubleUsed = 0;
            }
            u.doubleUsed++;
            get = 2 * coin;
        } else {
            return fail("今日已签到");
        }
        u.coin += get;
        return ok(obj("my_coin", String.valueOf(u.coin), "keep_num", String.valueOf(u.keep), "get_coin", String.valueOf(get)));
    }

    /** The ad named in "package" if its id appears there, else the first ad whose countdown has run out. */
    private Map<String, Object> watch(User u, String pkg) {
        List<String> tokens = Arrays.asList(pkg.split("[^A-Za-z0-9]+"));
        String[] ad = null;
        for (String[] a : rec("ad")) if (tokens.contains(a[1])) ad = a;
        if (ad == null) for (String[] a : rec("ad")) if (ad == null && adWait(u, a[1]) == 0) ad = a;
        if (ad == null || adWait(u, ad[1]) > 0) return fail("还未到时间, 不能重复观看");
        u.adReady.put(ad[1], now() + num(ad[3], 0));
        u.coin += num(ad[2], 0);
        return ok(obj("my_coin", String.valueOf(u.coin), "wait_time", ad[3], "get_coin", ad[2]));
    }

    private Map<String, Object> taskRec(User u, String id) {
        String[] t = find(rec("task"), 2, String.valueOf(id));
        if (t == null) return fail("任务不存在");
        if (taskState(u, t) != 0) return fail("任务已领取");
        u.accepted.add(taskKey(t));
        return ok(obj("state", String.valueOf(taskState(u, t))));
    }

    private Map<String, Object> taskGold(User u, String id) {
        String[] t = find(rec("task"), 2, String.valueOf(id));
        if (t == null) return fail("任务不存在");
        int state = taskState(u, t);
        if (state == 3) return fail("已经领取过该奖励, 不能重复领取");
        if (state != 2) return fail("任务未完成");
        u.claimed.add(taskKey(t));
        u.coin += num(t[5], 0);
        return ok(obj("my_coin", String.valueOf(u.coin), "get_coin", t[5]));
    }

    /** collectd / viewd / downd / setd: one more for that daily task and for its first-time twin (…f). */
    private Map<String, Object> event(User u, String ev) {
        String e = String.valueOf(ev);
        boolean known = false;
        for (String[] t : rec("task")) {
            boolean counted = !t[2].equals("wxf") && !t[2].equals("signd") && !t[2].startsWith("keep");
            boolean twin = e.endsWith("d") && t[2].equals(e.substring(0, e.length() - 1) + "f");
            if (counted && (t[2].equals(e) || twin)) {
                u.counts.merge(taskKey(t), 1, Integer::sum);
                known = true;
            }
        }
        return known ? ok(obj()) : fail("未知事件");
    }
}
