// A small replacement for the Sina Weibo interface server, for running and testing the client; not the real service.
// Everything lives in memory and is lost on exit. Usage: java weiboserver.WeiboServer <port>  (listens on 127.0.0.1 only)
// Routes on the last path segment (login.php, gettimeline.php, receive_list, ...) under any prefix; images under /portrait/ and /pic/.
package weiboserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class WeiboServer {
    static final class User {
        long uid; String name, nick, gsid, pwd = "", intro = "", province = "", gender = "0"; boolean active, vip; byte[] portrait;
        final LinkedHashMap<Long, Long> follows = new LinkedHashMap<>();   // followed uid -> event seq
        final Map<Long, String> remarks = new HashMap<>();
        final LinkedHashMap<Long, Grp> groups = new LinkedHashMap<>();
        final LinkedHashMap<Long, Long> favs = new LinkedHashMap<>();      // favid -> mblogid
        Double lat, lng; long lbsAt, seenHome, seenAt, seenCmt, seenMsg, seenFans;
    }
    static final class Mblog { long id, uid, time, parent, root; String content; byte[] pic; boolean del; }
    static final class Cmt { long id, mid, uid, time, replyCid, replyUid; String content; boolean del; }
    static final class Pm { long id, from, to, time; String content; }
    static final class Note { long id, to, from, time; String content; }
    static final class Grp { long gid; String title; final LinkedHashSet<Long> members = new LinkedHashSet<>(); }
    static final class Fail extends RuntimeException {
        static final long serialVersionUID = 1L;
        final String no; Fail(String no, String msg) { super(msg); this.no = no; }
    }
    static final class Req {
        String file, ctype = ""; final Map<String, String> p = new HashMap<>(); final Map<String, byte[]> files = new HashMap<>(); User me;
        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        long l(String k, long d) { try { return Long.parseLong(s(k).trim()); } catch (Exception e) { return d; } }
        int page() { return (int) Math.max(1, Math.min(l("page", 1), 100000)); }
        int size(int d) { long n = l("pagesize", d); return (int) (n <= 0 ? d : Math.min(n, 500)); }
    }
    static final class XmlReply {
        final StringBuilder b = new StringBuilder("<rss>");
        XmlReply e(String t, Object v) { b.append('<').append(t).append('>').append(esc(String.valueOf(v))).append("</").append(t).append('>'); return this; }
        XmlReply o(String t) { b.append('<').append(t).append('>'); return this; }
        XmlReply c(String t) { b.append("</").append(t).append('>'); return this; }
        public String toString() { return b + "</rss>"; }
    }

    static final Pattern MENTION = Pattern.compile("@([^\\s@:：,，.。!！?？/()（）#]+)"), TOPIC = Pattern.compile("#([^#\\s][^#]*)#");
    final String base;
    final SecureRandom rnd = new SecureRandom();
    long seq = 100000, nextUid = 1000000001L;
    String latestVersion = "";
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();   // gsid or sid -> user
    final TreeMap<Long, Mblog> mblogs = new TreeMap<>();
    final TreeMap<Long, Cmt> cmts = new TreeMap<>();
    final List<Pm> pms = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<String> reports = new ArrayList<>(), installs = new ArrayList<>();
    // Captchas: cpt -> {code, issued at}; a name's last password sign-in (lower case) -> time. See captchaNeeded.
    final Map<String, String[]> captchas = new HashMap<>();
    final Map<String, Long> signIns = new HashMap<>();
    static WeiboServer running;   // the server main() started last: tests read the code the user reads off the captcha picture

    WeiboServer(int port) {
        base = "http://127.0.0.1:" + port + "/";
        User o = new User();   // the client follows uid 1000000000 at first login and mentions @微博Java客户端 in feedback
        o.uid = 1000000000L; o.name = "weibojava"; o.nick = "微博Java客户端"; o.intro = "微博Java客户端官方帐号"; o.active = o.vip = true;
        users.put(o.uid, o);
        User w = new User();   // 帮助 -> 官方微博 opens uid 1781465411
        w.uid = 1781465411L; w.name = "weibo"; w.nick = "新浪微博"; w.intro = "新浪微博官方帐号"; w.active = w.vip = true;
        users.put(w.uid, w);
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WeiboServer ws = new WeiboServer(port);
        running = ws;
        HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        hs.createContext("/", ws::handle);
        hs.setExecutor(Executors.newFixedThreadPool(4));
        hs.start();
        System.out.println("WeiboServer (replacement, not the real service) on " + ws.base + "interface/f/ttt/v2/");
    }

    // ---------------------------------------------------------------- HTTP
    void handle(HttpExchange ex) throws IOException {
        byte[] out; String type = "text/xml; charset=utf-8", path = ex.getRequestURI().getRawPath(), file = "";
        try {
            byte[] body = readAll(ex.getRequestBody());
            file = path.substring(path.lastIndexOf('/') + 1);
            if (path.contains("/portrait/") || path.contains("/pic/") || path.contains("/cpt/")) {
                synchronized (this) { out = path.contains("/cpt/") ? captchaImage(file.replaceAll("\\..*", "")) : image(path); }
                type = out.length > 1 && out[1] == 'P' ? "image/png" : "image/jpeg";
            } else {
                Req r = new Req(); r.file = file;
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, r);
                else form(new String(body, StandardCharsets.UTF_8), r.p);
                form(ex.getRequestURI().getRawQuery(), r.p);
                String s;
                synchronized (this) { s = dispatch(r); }
                if (s.startsWith("{")) type = "application/json; charset=utf-8";
                out = s.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            String s = file.equals("receive_list") ? "{\"errno\":\"" + jesc(f.no) + "\",\"errmsg\":\"" + jesc(f.getMessage()) + "\"}"
                    : new XmlReply().e("errno", f.no).e("errmsg", f.getMessage()).toString();
            out = s.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            out = new XmlReply().e("errno", "-2").e("errmsg", "服务器内部错误").toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + out.length + " bytes");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream(); byte[] buf = new byte[8192]; int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    // Lenient form/query parsing: empty pieces skipped, first value of a key wins, bad escapes kept raw.
    static void form(String s, Map<String, String> m) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)).trim(), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }
    static String dec(String s) { try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; } }

    // Multipart: the parts up to the closing delimiter "--<boundary>--"; a body without it is refused as incomplete.
    static void multipart(byte[] b, String ct, Req r) {
        int bi = ct.indexOf("boundary=");
        String bd = bi < 0 ? "" : ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + bd).getBytes(StandardCharsets.ISO_8859_1);
        if (bd.isEmpty() || indexOf(b, delim, 0, b.length) < 0) {
            int e = indexOf(b, new byte[]{13, 10}, 0, b.length);
            if (e <= 0) return;
            delim = Arrays.copyOf(b, e);
        }
        List<Integer> pos = new ArrayList<>();
        for (int i = indexOf(b, delim, 0, b.length); i >= 0; i = indexOf(b, delim, i + delim.length, b.length)) pos.add(i);
        boolean closed = false;
        for (int k = 0; k < pos.size(); k++) {
            int st = pos.get(k) + delim.length, end = k + 1 < pos.size() ? pos.get(k + 1) : b.length;
            if (st + 1 < end && b[st] == '-' && b[st + 1] == '-') { closed = true; break; }
            int he = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), st, end);
            if (he < 0) continue;
            String head = new String(b, st, he - st, StandardCharsets.UTF_8);
            int ds = he + 4, de = end;
            if (de - 2 >= ds && b[de - 2] == 13 && b[de - 1] == 10) de -= 2;
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!nm.find()) continue;
            if (head.contains("filename=")) r.files.put(nm.group(1), Arrays.copyOfRange(b, ds, de));
            else r.p.putIfAbsent(nm.group(1), new String(b, ds, de - ds, StandardCharsets.UTF_8));
        }
        if (!closed) throw new Fail("-1", "上传数据不完整");
    }
    static int indexOf(byte[] b, byte[] n, int from, int to) {
        outer: for (int i = Math.max(0, from); i + n.length <= to; i++) {
            for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String esc(String s) {
        if (s == null) return "";
        StringBuilder o = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') o.append("&amp;"); else if (c == '<') o.append("&lt;"); else if (c == '\n') o.append("\\n"); else if (c != '\r') o.append(c);
        }
        return o.toString();
    }
    static String jesc(String s) {
        StringBuilder o = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') o.append('\\').append(c); else if (c == '\n') o.append("\\n");
            else if (c < 0x20) o.append(String.format("\\u%04x", (int) c)); else o.append(c);
        }
        return o.toString();
    }

    // ---------------------------------------------------------------- dispatch
    String dispatch(Req r) {
        switch (r.file) {
            case "login.php": return login(r);
            case "reg.php": return reg(r);
            case "wlreg.php": return wlreg(r);
            case "getcaptcha.php": return captcha(new XmlReply()).toString();
            case "getwmsmsnum.php": return new XmlReply().e("cmcc", base + "interface/f/ttt/v2/wlreg.php?s=free").toString();
            case "deallog.php": installs.add(r.s("act") + " " + r.s("imei") + " " + r.s("imsi") + " " + r.s("mobile_type") + " " + r.s("type")); return ok();
            case "edituserinfo.php": return editUser(r);
            case "getuserinfo.php": return userInfo(r);
            case "dealatt.php": return dealAtt(r);
            case "dealremark.php": return dealRemark(r);
            case "gettimeline.php": return timeline(r);
            case "getusermbloglist.php": return userMblogs(r);
            case "getnewslist.php": return newsList(r);
            case "lbsnearbymblog.php": return nearbyMblogs(r);
            case "getfavmblog.php": return favList(r);
            case "searchmblog.php": return searchMblog(r);
            case "msg.php": return r.s("act").equals("0") ? atMe(r) : r.s("uid").isEmpty() ? inbox(r) : conversation(r);
            case "dealmsg.php": return dealMsg(r);
            case "dealmblog.php": return dealMblog(r);
            case "dealcomment.php": return dealComment(r);
            case "dealfav.php": return dealFav(r);
            case "dealreport.php": return dealReport(r);
            case "getcomment.php": return comments(r);
            case "getmycomment.php": return myComments(r);
            case "getunread.php": return unread(r);
            case "checkupdate.php": return checkUpdate(r);
            case "attention.php": return attention(r);
            case "follow.php": return followNicks(r);
            case "searchuser.php": return searchUser(r);
            case "guess.php": return guess(r);
            case "getuserrank.php": return userRank(r);
            case "gettopuser.php": return topUser(r);
            case "lbsnearbyuser.php": return nearby(r);
            case "gethotword.php": return hotWords(r);
            case "attgroup.php": return attGroup(r);
            case "receive_list": return notifications(r);
            default: throw new Fail("-1", "不支持的接口：" + r.file);
        }
    }

    // ---------------------------------------------------------------- helpers
    long next() { return ++seq; }
    static long now() { return System.currentTimeMillis() / 1000L; }
    static String ok() { return new XmlReply().e("result", 1).toString(); }
    String token() { StringBuilder s = new StringBuilder(); for (int i = 0; i < 16; i++) s.append(Integer.toHexString(0x100 + rnd.nextInt(256)).substring(1)); return s.toString(); }

    User auth(Req r, boolean need) {
        User u = sessions.get(r.s("gsid"));
        if (u == null) u = sessions.get(r.s("sid"));
        if (u == null && need) throw new Fail("-100", "登录已过期，请重新登录");
        return r.me = u;
    }
    User user(long uid) { User u = users.get(uid); if (u == null) throw new Fail("-1", "用户不存在"); return u; }
    User byNick(String nick) { for (User u : users.values()) if (nick.equals(u.nick)) return u; return null; }
    User byName(String name) { for (User u : users.values()) if (name.equalsIgnoreCase(u.name)) return u; return null; }
    Mblog mblog(long id) { Mblog m = mblogs.get(id); if (m == null || m.del) throw new Fail("-1", "该微博不存在或已被删除"); return m; }
    static String text(Req r, String k) { return r.s(k).replace("\r\n", "\n").trim(); }
    static int words(String s) {   // as the client counts (ScreenPainter.computeDisplayWidth): two narrow characters make one
        int n = 0;
        for (char c : s.toCharArray()) n += "。《》—".indexOf(c) >= 0 || c >= 0x4e00 && c < 0x9fb0 || c >= 0xff01 && c <= 0xff5e && c != 0xff20 ? 2 : 1;
        return (n + 1) / 2;
    }

    User newUser(String name, String nick) {
        User u = new User(); u.uid = nextUid++; u.name = name; u.nick = nick;
        u.seenHome = u.seenAt = u.seenCmt = u.seenMsg = u.seenFans = seq;
        users.put(u.uid, u);
        return u;
    }
    String freeNick(String want) {
        String n = want.replaceAll("[\\s@:：#]", "");
        if (n.isEmpty()) n = "用户";
        String c = n;
        for (int i = 2; byNick(c) != null; i++) c = n + i;
        return c;
    }
    String session(User u, XmlReply x) {
        if (u.gsid == null) { u.gsid = token(); sessions.put(u.gsid, u); }
        String sid = token(); sessions.put(sid, u);
        return x.e("gsid", u.gsid).e("sid", sid).e("uid", u.uid).e("nick", u.nick).e("status", u.active ? 1 : 0).e("url", "").toString();
    }
    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = (int) Math.min(all.size(), (long) (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }
    List<Mblog> live(Predicate<Mblog> f) {
        List<Mblog> l = new ArrayList<>();
        for (Mblog m : mblogs.descendingMap().values()) if (!m.del && f.test(m)) l.add(m);
        return l;
    }
    int rtnum(long id) { int n = 0; for (Mblog m : mblogs.values()) if (!m.del && (m.parent == id || m.root == id)) n++; return n; }
    int cmtnum(long id) { int n = 0; for (Cmt c : cmts.values()) if (!c.del && c.mid == id) n++; return n; }
    int fans(User u) { int n = 0; for (User x : users.values()) if (x.follows.containsKey(u.uid)) n++; return n; }
    int mblogNum(User u) { int n = 0; for (Mblog m : mblogs.values()) if (!m.del && m.uid == u.uid) n++; return n; }
    static int relation(User me, User u) {
        if (me == null || me == u) return 0;
        boolean a = me.follows.containsKey(u.uid), b = u.follows.containsKey(me.uid);
        return a && b ? 3 : a ? 1 : b ? 2 : 0;
    }
    static String remark(User me, long uid) { return me == null ? "" : me.remarks.getOrDefault(uid, ""); }
    String portrait(User u) { return base + "portrait/50/" + u.uid + ".png"; }
    static Set<String> mentions(String s) { Set<String> n = new LinkedHashSet<>(); Matcher m = MENTION.matcher(s == null ? "" : s); while (m.find()) n.add(m.group(1)); return n; }
    static Set<String> topics(String s) { Set<String> n = new LinkedHashSet<>(); Matcher m = TOPIC.matcher(s == null ? "" : s); while (m.find()) n.add(m.group(1).trim()); return n; }
    void note(long to, User from, String content) {
        if (to == from.uid || !users.containsKey(to)) return;
        Note n = new Note(); n.id = next(); n.to = to; n.from = from.uid; n.time = now(); n.content = content; notes.add(n);
    }
    void noteMentions(User from, String content, String what, long skip) {   // skip: a user already notified by the same action
        for (String nick : mentions(content)) { User u = byNick(nick); if (u != null && u.uid != skip) note(u.uid, from, what + content); }
    }

    XmlReply info(XmlReply x, User u, User me) {
        int fans = fans(u);
        return x.e("uid", u.uid).e("nick", u.nick).e("portrait", portrait(u)).e("gender", u.gender).e("num", fans).e("province", u.province)
                .e("mblognum", mblogNum(u)).e("attmenum", fans).e("meattnum", u.follows.size()).e("relation", relation(me, u))
                .e("remark", remark(me, u.uid)).e("vip", u.vip ? 1 : 0).e("vipsubtype", 0).e("level", 1);
    }
    String infoList(List<User> all, Req r, int page, int size, User me) {
        XmlReply x = new XmlReply();
        for (User u : slice(all, page, size)) info(x.o("info"), u, me).c("info");
        return x.e("count", all.size()).toString();
    }

    // A repost carries the root's text in content and its own text in rtreason; favid is the caller's favourite id.
    void mblogXml(XmlReply x, Mblog m, Req r) {
        User a = users.get(m.uid), me = r.me;
        Mblog src = m.root != 0 ? mblogs.get(m.root) : null, pm = src != null ? src : m;
        String favid = "";
        if (me != null) for (Map.Entry<Long, Long> f : me.favs.entrySet()) if (f.getValue() == m.id) favid = String.valueOf(f.getKey());
        String picsize = r.s("picsize").replaceAll("[^0-9]", "");
        x.o("mblog").e("nick", a.nick).e("uid", a.uid).e("mblogid", m.id)
                .e("content", src == null ? m.content : src.del ? "抱歉，此微博已被作者删除。" : src.content)
                .e("time", m.time).e("rtnum", rtnum(m.id)).e("commentnum", cmtnum(m.id)).e("portrait", portrait(a))
                .e("pic", pm.pic != null && !pm.del ? base + "pic/" + (picsize.isEmpty() ? "0" : picsize) + "/" + pm.id + ".png" : "")
                .e("source", "Java客户端").e("remark", remark(me, a.uid)).e("favid", favid)
                .e("rtrootnick", src == null ? "" : users.get(src.uid).nick).e("rtreason", src == null ? "" : m.content)
                .e("vip", a.vip ? 1 : 0).e("vipsubtype", 0).e("level", 1).c("mblog");
    }
    String mblogList(List<Mblog> items, int count, Req r) {
        XmlReply x = new XmlReply();
        for (Mblog m : items) mblogXml(x, m, r);
        return x.e("count", count).toString();
    }

    // ---------------------------------------------------------------- account
    String login(Req r) {
        String name = r.s("u").trim(), gsid = r.s("gsid");
        User u;
        if (!name.isEmpty()) {   // password login: the RSA-encrypted password can't be checked, so any non-empty p is accepted
            if (r.s("p").isEmpty()) throw new Fail("-1", "请输入密码");
            String why = captchaNeeded(r, name);
            if (why != null) return captcha(new XmlReply().e("errno", "-1").e("errmsg", why).o("annotations")).c("annotations").toString();
            signIns.put(name.toLowerCase(), now());
            u = byName(name);
            if (u == null) {
                u = newUser(name, freeNick(name.contains("@") ? name.substring(0, name.indexOf('@')) : name));
                u.active = true; u.pwd = r.s("p");
            }
        } else if (!gsid.isEmpty()) {
            u = sessions.get(gsid);
            if (u == null || !gsid.equals(u.gsid)) throw new Fail("-100", "登录已失效，请重新输入密码");
        } else throw new Fail("-1", "请输入帐号和密码");
        return session(u, new XmlReply());
    }
    // The captcha rule: a password sign-in of a name that already signed in by password less than CAPTCHA_WINDOW seconds
    // ago must carry a captcha (&cpt&cptcode) answered right; a captcha is good once and for CAPTCHA_LIFE seconds.
    static final long CAPTCHA_WINDOW = 120, CAPTCHA_LIFE = 300;
    String captchaNeeded(Req r, String name) {
        Long last = signIns.get(name.toLowerCase());
        if (last == null || now() - last >= CAPTCHA_WINDOW) return null;
        if (!r.p.containsKey("cpt")) return "登录过于频繁，请输入验证码";
        String[] c = captchas.remove(r.s("cpt"));
        if (c == null || now() - Long.parseLong(c[1]) > CAPTCHA_LIFE) return "验证码已过期，请重新输入";
        return c[0].equalsIgnoreCase(r.s("cptcode").trim()) ? null : "验证码错误，请重新输入";
    }
    // a new captcha: cpt, pic (its picture; the client adds "&p=png"), q (the prompt)
    XmlReply captcha(XmlReply x) {
        captchas.values().removeIf(c -> now() - Long.parseLong(c[1]) > CAPTCHA_LIFE);
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", cpt = token(), code = "";
        for (int i = 0; i < 4; i++) code += letters.charAt(rnd.nextInt(letters.length()));
        captchas.put(cpt, new String[]{code, String.valueOf(now())});
        return x.e("cpt", cpt).e("pic", base + "cpt/" + cpt + ".png?").e("q", "验证码：");
    }
    byte[] captchaImage(String cpt) throws IOException {
        String[] c = captchas.get(cpt);
        if (c == null) throw new Fail("-1", "验证码已过期");
        BufferedImage im = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEEF3FA));
        g.fillRect(0, 0, 80, 30);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(0xFFFFFF)).brighter());
            g.drawLine(rnd.nextInt(80), rnd.nextInt(30), rnd.nextInt(80), rnd.nextInt(30));
        }
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 20));
        for (int i = 0; i < c[0].length(); i++) {
            g.setColor(Color.getHSBColor(rnd.nextFloat(), 0.8f, 0.5f));
            g.drawString(c[0].substring(i, i + 1), 6 + i * 18, 20 + rnd.nextInt(6));
        }
        g.dispose();
        return png(im);
    }
    String reg(Req r) {   // reg.php: u (name), optional nick; creates an active user and answers like login.php
        String name = r.s("u").trim();
        if (name.isEmpty()) throw new Fail("-1", "请输入帐号");
        if (byName(name) != null) throw new Fail("-1", "该帐号已被注册");
        User u = newUser(name, freeNick(r.s("nick").isEmpty() ? name : r.s("nick")));
        u.active = true; u.pwd = r.s("p");
        return session(u, new XmlReply());
    }
    String wlreg(Req r) {
        User u = newUser(null, "");
        u.name = "1" + (3800000000L + u.uid % 100000000L);   // a phone-like account name; password = its last 6 digits
        u.pwd = u.name.substring(u.name.length() - 6);
        u.gsid = token(); sessions.put(u.gsid, u);
        return new XmlReply().e("gsid", u.gsid).e("uid", u.uid).e("pwd", u.pwd).toString();
    }
    String editUser(Req r) {
        User me = auth(r, true);
        String nick = text(r, "nick");
        if (nick.isEmpty() && me.nick.isEmpty()) throw new Fail("-1", "请输入昵称");
        if (!nick.isEmpty() && !nick.equals(me.nick)) {
            if (nick.length() > 20 || !nick.equals(nick.replaceAll("[\\s@:：#]", ""))) throw new Fail("-1", "昵称不合法");
            if (byNick(nick) != null) throw new Fail("-1", "该昵称已被使用");
            me.nick = nick;
        }
        if (r.p.containsKey("gender")) me.gender = r.s("gender").equals("1") ? "1" : "0";
        if (r.p.containsKey("intro")) me.intro = text(r, "intro");
        byte[] pic = r.files.get("portrait");
        if (pic != null) {
            if (read(pic) == null) throw new Fail("-1", "头像图片无法识别");
            me.portrait = pic;
        }
        me.active = true;
        return ok();
    }
    String userInfo(Req r) {
        User me = auth(r, false), u = r.p.containsKey("uid") ? users.get(r.l("uid", -1)) : byNick(r.s("nick"));
        if (u == null) return new XmlReply().toString();
        return info(new XmlReply(), u, me).e("intro", u.intro).toString();
    }
    String dealAtt(Req r) {
        User me = auth(r, true), u = user(r.l("uid", -1));
        if (u == me) throw new Fail("-1", "不能关注自己");
        if (r.s("act").equals("2")) {
            me.follows.remove(u.uid);
            for (Grp g : me.groups.values()) g.members.remove(u.uid);
        } else if (!me.follows.containsKey(u.uid)) {
            me.follows.put(u.uid, next());
            note(u.uid, me, "关注了你");
        }
        return ok();
    }
    String dealRemark(Req r) {
        User me = auth(r, true), u = user(r.l("fuid", -1));
        String rm = text(r, "remark");
        if (words(rm) > 8) throw new Fail("-1", "备注不能超过8个字");
        if (rm.isEmpty()) me.remarks.remove(u.uid); else me.remarks.put(u.uid, rm);
        return ok();
    }

    // ---------------------------------------------------------------- weibo lists
    String timeline(Req r) {
        User me = auth(r, true);
        Set<Long> who = new HashSet<>();
        String gid = r.s("gid"), uid = r.s("uid");
        if (!gid.isEmpty()) {
            Grp g = me.groups.get(r.l("gid", -1));
            if (g == null) throw new Fail("-1", "分组不存在");
            who.addAll(g.members);
        } else if (!uid.isEmpty()) who.add(r.l("uid", -1));
        else { who.add(me.uid); who.addAll(me.follows.keySet()); }
        long max = r.l("maxid", Long.MAX_VALUE), min = r.l("minid", 0);
        List<Mblog> all = live(m -> who.contains(m.uid) && m.id < max && m.id > min);
        List<Mblog> items = slice(all, 1, r.size(10));
        if (!r.p.containsKey("maxid") && gid.isEmpty() && uid.isEmpty() && !all.isEmpty()) me.seenHome = Math.max(me.seenHome, all.get(0).id);
        return mblogList(items, items.size(), r);   // count = items returned (the number of new ones on a refresh)
    }
    String userMblogs(Req r) {
        User me = auth(r, false), u = r.s("uid").isEmpty() ? me : user(r.l("uid", -1));
        if (u == null) throw new Fail("-1", "用户不存在");
        final long id = u.uid;
        List<Mblog> all = live(m -> m.uid == id);
        return mblogList(slice(all, r.page(), r.size(10)), all.size(), r);
    }
    // getnewslist.php cat: 1 热门微博 (reposts+comments), 2 热门评论 (comments), 0 随便看看 (a shuffle fixed for the caller
    // and the current weibos, so the pages don't overlap); a 精选 category id (CategoryPage.categoryIds): weibos naming it.
    static final Map<String, String> DIGEST = new HashMap<>();
    static {
        String[] names = {"新闻", "搞笑", "星座", "女性", "娱乐", "街拍", "美女", "创意", "科技", "财经", "摄影", "体育", "汽车", "亲子", "美食", "宠物", "旅游", "音乐", "收藏", "军事"};
        int[] ids = {4, 2, 1, 16, 3, 22, 17, 32, 12, 13, 20, 11, 7, 18, 8, 10, 14, 9, 21, 15};
        for (int i = 0; i < ids.length; i++) DIGEST.put(String.valueOf(ids[i]), names[i]);
    }
    String newsList(Req r) {
        auth(r, false);
        String cat = r.s("cat");
        List<Mblog> all = live(m -> true);
        if (r.p.containsKey("digest")) {
            String name = DIGEST.get(r.s("digest"));
            if (name == null) throw new Fail("-1", "分类不存在");
            all = hottest(live(m -> text(m).contains(name)), false);
        } else if (cat.equals("1") || cat.equals("2")) all = hottest(all, cat.equals("2"));
        else if (cat.equals("0")) Collections.shuffle(all, new Random(r.s("gsid").hashCode() * 31L + all.size()));
        else throw new Fail("-1", "分类不存在");
        return mblogList(slice(all, r.page(), r.size(10)), all.size(), r);
    }
    String text(Mblog m) { return m.root != 0 && !mblogs.get(m.root).del ? m.content + " " + mblogs.get(m.root).content : m.content; }
    List<Mblog> hottest(List<Mblog> all, boolean byComments) {
        Map<Long, Integer> score = new HashMap<>();
        for (Mblog m : all) score.put(m.id, (byComments ? 0 : rtnum(m.id)) + cmtnum(m.id));
        all.sort((a, b) -> score.get(a.id).equals(score.get(b.id)) ? Long.compare(b.id, a.id) : score.get(b.id) - score.get(a.id));
        return all;
    }
    // lbsnearbymblog.php: weibos of users last seen within range metres of lat=<latitude>&long=<longitude> (as lbsnearbyuser.php)
    String nearbyMblogs(Req r) {
        User me = auth(r, false);
        double la, lo;
        try { la = Double.parseDouble(r.s("lat")); lo = Double.parseDouble(r.s("long")); } catch (Exception e) { throw new Fail("-1", "定位失败"); }
        if (me != null) { me.lat = la; me.lng = lo; me.lbsAt = now(); }
        long range = r.l("range", 1000);
        List<Mblog> all = live(m -> { User u = users.get(m.uid); return u.lat != null && haversine(la, lo, u.lat, u.lng) <= range; });
        return mblogList(slice(all, r.page(), r.size(10)), all.size(), r);
    }
    String favList(Req r) {
        User me = auth(r, true), u = users.getOrDefault(r.l("uid", me.uid), me);
        List<Mblog> all = new ArrayList<>();
        for (Long mid : u.favs.values()) { Mblog m = mblogs.get(mid); if (m != null && !m.del) all.add(0, m); }
        return mblogList(slice(all, r.page(), r.size(10)), all.size(), r);
    }
    String searchMblog(Req r) {
        auth(r, false);
        String kw = text(r, "keyword").toLowerCase();
        if (kw.isEmpty()) throw new Fail("-1", "请输入关键字");
        List<Mblog> all = live(m -> m.content.toLowerCase().contains(kw)
                || (m.root != 0 && !mblogs.get(m.root).del && mblogs.get(m.root).content.toLowerCase().contains(kw)));
        return mblogList(slice(all, r.page(), r.size(10)), all.size(), r);
    }
    String atMe(Req r) {
        User me = auth(r, true);
        List<Mblog> all = live(m -> m.uid != me.uid && mentions(m.content).contains(me.nick));
        if (r.page() == 1 && !all.isEmpty()) me.seenAt = Math.max(me.seenAt, all.get(0).id);
        return mblogList(slice(all, r.page(), r.size(10)), all.size(), r);
    }

    // ---------------------------------------------------------------- weibo actions
    /* Forms chosen for the calls of MblogListModel (all POST bodies are "&content=<urlencoded>"; replies <result>1</result>):
       dealmblog.php?act=add&sid&gsid            body content (or multipart gsid, content, pic)      -> result, mblogid
       dealmblog.php?act=forward&sid&gsid&uid=<author>&mblogid=<id>&iscomment=0|1|2|3  body content (repost; 1 also comments on mblogid,
                                                   2 on the original weibo, 3 on both)                -> result, mblogid
       dealmblog.php?act=del&sid&gsid&mblogid=<id>                                                   -> result */
    String dealMblog(Req r) {
        User me = auth(r, true);
        String act = r.s("act");
        if (act.equals("del")) {
            Mblog m = mblog(r.l("mblogid", -1));
            if (m.uid != me.uid) throw new Fail("-1", "不能删除他人微博");
            m.del = true;
            return ok();
        }
        String content = text(r, "content");
        Mblog m = new Mblog();
        if (act.equals("forward")) {
            Mblog src = mblog(r.l("mblogid", -1));
            m.parent = src.id; m.root = src.root != 0 ? src.root : src.id;
            if (m.root != src.id && mblogs.get(m.root).del) throw new Fail("-1", "原微博已被删除，无法转发");
            if (content.isEmpty()) content = "转发微博";
            if (content.length() > 280) throw new Fail("-1", "转发内容过长");
            long ic = r.l("iscomment", 0);
            if (ic == 1 || ic == 3) addComment(me, src, content, null);
            if ((ic == 2 || ic == 3) && m.root != src.id) addComment(me, mblogs.get(m.root), content, null);
            note(src.uid, me, "转发了你的微博：" + content);
        } else if (act.equals("add")) {
            m.pic = r.files.get("pic");
            if (content.isEmpty() && m.pic == null) throw new Fail("-1", "微博内容不能为空");
            if (words(content) > 140) throw new Fail("-1", "微博内容不能超过140字");
            if (content.isEmpty()) content = "分享图片";
        } else throw new Fail("-1", "不支持的操作：" + act);
        m.id = next(); m.uid = me.uid; m.time = now(); m.content = content;
        mblogs.put(m.id, m);
        noteMentions(me, content, "在微博中提到了你：", m.root != 0 ? mblogs.get(m.parent).uid : 0);
        return new XmlReply().e("result", 1).e("mblogid", m.id).toString();
    }

    /* dealcomment.php?act=add&sid&gsid&srcuid=<author uid>&srcid=<mblogid>[&rt=1]  body content (comment; rt=1 also reposts)   -> result, cmtid
       dealcomment.php?act=addReply&sid&gsid&srcuid&srcid&cmtuid&cmtid                  body content (reply to comment cmtid)     -> result, cmtid
       dealcomment.php?act=del&sid&gsid&cmtid=<id>  (own comment, or any comment on one's own weibo)                              -> result */
    String dealComment(Req r) {
        User me = auth(r, true);
        String act = r.s("act");
        if (act.equals("del")) {
            Cmt c = cmts.get(r.l("cmtid", -1));
            if (c == null || c.del) throw new Fail("-1", "评论不存在");
            Mblog m = mblogs.get(c.mid);
            if (c.uid != me.uid && (m == null || m.uid != me.uid)) throw new Fail("-1", "不能删除他人评论");
            c.del = true;
            return ok();
        }
        Mblog m = mblog(r.l("srcid", -1));
        String content = text(r, "content");
        if (content.isEmpty()) throw new Fail("-1", "评论内容不能为空");
        if (content.length() > 140) throw new Fail("-1", "评论内容不能超过140字");
        Cmt reply = null;
        if (act.equals("addReply")) {
            reply = cmts.get(r.l("cmtid", -1));
            if (reply == null || reply.del) throw new Fail("-1", "该评论不存在或已被删除");
        } else if (!act.equals("add")) throw new Fail("-1", "不支持的操作：" + act);
        Cmt c = addComment(me, m, content, reply);
        if (r.s("rt").equals("1")) {
            Mblog f = new Mblog(); f.id = next(); f.uid = me.uid; f.time = now(); f.content = content;
            f.parent = m.id; f.root = m.root != 0 ? m.root : m.id;
            mblogs.put(f.id, f);
        }
        return new XmlReply().e("result", 1).e("cmtid", c.id).toString();
    }
    Cmt addComment(User me, Mblog m, String content, Cmt reply) {
        Cmt c = new Cmt(); c.id = next(); c.mid = m.id; c.uid = me.uid; c.time = now();
        if (reply != null) {
            String rn = users.get(reply.uid).nick;
            c.replyCid = reply.id; c.replyUid = reply.uid;
            if (!content.startsWith("回复@")) content = "回复@" + rn + ":" + content;
            note(reply.uid, me, "回复了你的评论：" + content);
        }
        c.content = content;
        cmts.put(c.id, c);
        if (reply == null || reply.uid != m.uid) note(m.uid, me, "评论了你的微博：" + content);
        noteMentions(me, content, "在评论中提到了你：", reply != null ? reply.uid : m.uid);
        return c;
    }

    /* dealfav.php?act=add&sid&gsid&mblogid=<id>            -> result, favid
       dealfav.php?act=del&sid&gsid&favid=<id> | &mblogid=<id> -> result
       dealreport.php?act=add&sid&gsid&uid=<author>&mblogid=<id>  body content (reason) -> result */
    String dealFav(Req r) {
        User me = auth(r, true);
        if (r.s("act").equals("del")) {
            Long fid = r.p.containsKey("favid") && me.favs.containsKey(r.l("favid", -1)) ? r.l("favid", -1) : null;
            if (fid == null) for (Map.Entry<Long, Long> f : me.favs.entrySet()) if (f.getValue() == r.l("mblogid", -1)) fid = f.getKey();
            if (fid == null) throw new Fail("-1", "没有收藏过该微博");
            me.favs.remove(fid);
            return ok();
        }
        Mblog m = mblog(r.l("mblogid", -1));
        if (me.favs.containsValue(m.id)) throw new Fail("-1", "已经收藏过该微博");
        long fid = next();
        me.favs.put(fid, m.id);
        return new XmlReply().e("result", 1).e("favid", fid).toString();
    }
    String dealReport(Req r) {
        User me = auth(r, true);
        Mblog m = mblog(r.l("mblogid", -1));
        String reason = text(r, "content");
        if (reason.length() > 100) throw new Fail("-1", "举报原因不能超过100字");
        reports.add(now() + " " + me.uid + " " + m.id + " " + reason);
        return ok();
    }

    // ---------------------------------------------------------------- comments
    /* getcomment.php?sid&gsid&mblogid=<id>&page&pagesize -> <comment><cmtid/><uid/><nick/><content/><time/><portrait/><remark/></comment>* <count/>
       (newest first; session optional) */
    String comments(Req r) {
        User me = auth(r, false);
        Mblog m = mblog(r.l("mblogid", -1));
        List<Cmt> all = new ArrayList<>();
        for (Cmt c : cmts.descendingMap().values()) if (!c.del && c.mid == m.id) all.add(c);
        XmlReply x = new XmlReply();
        for (Cmt c : slice(all, r.page(), r.size(10))) {
            User a = users.get(c.uid);
            x.o("comment").e("cmtid", c.id).e("uid", a.uid).e("nick", a.nick).e("content", c.content).e("time", c.time)
                    .e("portrait", portrait(a)).e("remark", remark(me, a.uid)).c("comment");
        }
        return x.e("count", all.size()).toString();
    }
    String myComments(Req r) {   // type=1: comments received (on my weibos, or replies to me); otherwise comments I sent
        User me = auth(r, true);
        boolean received = !r.s("type").equals("2");
        List<Cmt> all = new ArrayList<>();
        for (Cmt c : cmts.descendingMap().values()) {
            Mblog m = mblogs.get(c.mid);
            if (c.del || m == null || m.del) continue;
            if (received ? c.uid != me.uid && (m.uid == me.uid || c.replyUid == me.uid) : c.uid == me.uid) all.add(c);
        }
        if (received && r.page() == 1 && !all.isEmpty()) me.seenCmt = Math.max(me.seenCmt, all.get(0).id);
        XmlReply x = new XmlReply();
        for (Cmt c : slice(all, r.page(), r.size(10))) {
            Mblog m = mblogs.get(c.mid);
            User a = users.get(c.uid), ma = users.get(m.uid);
            String mc = m.content;
            boolean more = mc.length() > 40;
            Cmt rc = c.replyCid != 0 ? cmts.get(c.replyCid) : null;
            User sa = users.get(rc != null ? rc.uid : m.uid);
            x.o("msg").e("mblognick", ma.nick).e("mbloguid", ma.uid).e("mblogid", m.id).e("mblogcontent", more ? mc.substring(0, 40) + "…" : mc)
                    .e("showmoremblog", more ? 1 : 0).e("srcid", rc != null ? rc.id : m.id).e("srcuid", sa.uid).e("srcnick", sa.nick)
                    .e("srccontent", rc != null ? rc.content : mc).e("commentid", c.id).e("commentuid", a.uid).e("commentnick", a.nick)
                    .e("remark", remark(me, a.uid)).e("commentcontent", c.content).e("commentportrait", portrait(a)).e("commenttime", c.time).c("msg");
        }
        return x.e("count", all.size()).toString();
    }

    /* getunread.php?sid&gsid -> <result>1</result><home/><atme/><comment/><msg/><fans/> : counts of new home weibos, @mentions,
       received comments, private messages and fans since the last gettimeline refresh / msg.php act=0 / getmycomment /
       msg.php act=1 / attention.php cat=1 (own) first page */
    String unread(Req r) {
        User me = auth(r, true);
        int home = 0, at = 0, cm = 0, pm = 0, fans = 0;
        for (Mblog m : mblogs.values()) {
            if (m.del || m.uid == me.uid) continue;
            if (m.id > me.seenHome && me.follows.containsKey(m.uid)) home++;
            if (m.id > me.seenAt && mentions(m.content).contains(me.nick)) at++;
        }
        for (Cmt c : cmts.values()) {
            Mblog m = mblogs.get(c.mid);
            if (!c.del && c.id > me.seenCmt && c.uid != me.uid && m != null && !m.del && (m.uid == me.uid || c.replyUid == me.uid)) cm++;
        }
        for (Pm p : pms) if (p.to == me.uid && p.id > me.seenMsg) pm++;
        for (User u : users.values()) { Long s = u.follows.get(me.uid); if (s != null && s > me.seenFans) fans++; }
        return new XmlReply().e("result", 1).e("home", home).e("atme", at).e("comment", cm).e("msg", pm).e("fans", fans).toString();
    }
    /* checkupdate.php?ver=<client version> -> <result>1</result><version/><url/><info/>; version = the newest version any client reported;
       this server holds no client builds, so url is always empty */
    String checkUpdate(Req r) {
        String v = r.s("ver").isEmpty() ? r.s("version") : r.s("ver");
        if (cmpVer(v, latestVersion) > 0) latestVersion = v;
        boolean newer = cmpVer(latestVersion, v) > 0;
        return new XmlReply().e("result", 1).e("version", latestVersion).e("url", "")
                .e("info", newer ? "请到官方网站下载" : "当前已是最新版本").toString();
    }
    static int cmpVer(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p > q ? 1 : -1;
        }
        return a.isEmpty() == b.isEmpty() ? 0 : a.isEmpty() ? -1 : 1;
    }

    // ---------------------------------------------------------------- private messages
    // msg.php act=1: inbox (one <msg> per conversation, uid = the other party, num = messages in it);
    // with uid: the conversation, newest first, uid/nick = the author. type 0 = received by the caller, 1 = sent by the caller.
    String inbox(Req r) {
        User me = auth(r, true);
        LinkedHashMap<Long, Pm> last = new LinkedHashMap<>();
        Map<Long, Integer> num = new HashMap<>();
        for (int i = pms.size() - 1; i >= 0; i--) {
            Pm p = pms.get(i);
            if (p.from != me.uid && p.to != me.uid) continue;
            long other = p.from == me.uid ? p.to : p.from;
            last.putIfAbsent(other, p);
            num.merge(other, 1, Integer::sum);
            if (p.to == me.uid) me.seenMsg = Math.max(me.seenMsg, p.id);
        }
        List<Long> all = new ArrayList<>(last.keySet());
        XmlReply x = new XmlReply();
        for (Long o : slice(all, r.page(), r.size(10))) {
            Pm p = last.get(o); User u = users.get(o);
            x.o("msg").e("uid", u.uid).e("nick", u.nick).e("content", p.content).e("time", p.time).e("type", p.to == me.uid ? 0 : 1)
                    .e("num", num.get(o)).e("portrait", portrait(u)).e("remark", remark(me, u.uid)).c("msg");
        }
        return x.e("count", all.size()).toString();
    }
    String conversation(Req r) {
        User me = auth(r, true), other = user(r.l("uid", -1));
        List<Pm> all = new ArrayList<>();
        for (int i = pms.size() - 1; i >= 0; i--) {
            Pm p = pms.get(i);
            if ((p.from == me.uid && p.to == other.uid) || (p.from == other.uid && p.to == me.uid)) all.add(p);
        }
        XmlReply x = new XmlReply();
        for (Pm p : slice(all, r.page(), r.size(10))) {
            User a = users.get(p.from);
            x.o("msg").e("uid", a.uid).e("nick", a.nick).e("content", p.content).e("time", p.time).e("type", p.to == me.uid ? 0 : 1)
                    .e("num", all.size()).e("portrait", portrait(a)).e("remark", remark(me, a.uid)).c("msg");
        }
        return x.e("count", all.size()).toString();
    }
    String dealMsg(Req r) {
        User me = auth(r, true), to = user(r.l("uid", -1));
        if (to == me) throw new Fail("-1", "不能给自己发私信");
        String content = text(r, "content");
        if (content.isEmpty()) throw new Fail("-1", "私信内容不能为空");
        if (content.length() > 300) throw new Fail("-1", "私信内容不能超过300字");
        Pm p = new Pm(); p.id = next(); p.from = me.uid; p.to = to.uid; p.time = now(); p.content = content;
        pms.add(p);
        return ok();
    }

    // ---------------------------------------------------------------- users
    String attention(Req r) {   // cat 0 following, 1 fans, 2 mutual; newest relation first
        User me = auth(r, false), u = r.p.containsKey("uid") ? user(r.l("uid", -1)) : me;
        if (u == null) throw new Fail("-100", "登录已过期，请重新登录");
        String cat = r.s("cat");
        List<long[]> rel = new ArrayList<>();
        if (cat.equals("0")) for (Map.Entry<Long, Long> f : u.follows.entrySet()) rel.add(new long[]{f.getKey(), f.getValue()});
        else for (User x : users.values()) {
            Long s = x.follows.get(u.uid);
            if (s != null && (!cat.equals("2") || u.follows.containsKey(x.uid))) rel.add(new long[]{x.uid, s});
        }
        rel.sort((a, b) -> Long.compare(b[1], a[1]));
        if (cat.equals("1") && u == me && !rel.isEmpty()) me.seenFans = Math.max(me.seenFans, rel.get(0)[1]);
        List<User> all = new ArrayList<>();
        for (long[] x : rel) all.add(users.get(x[0]));
        return infoList(all, r, r.page(), r.size(10), me);
    }
    String followNicks(Req r) {
        User me = auth(r, true);
        List<Long> all = new ArrayList<>(me.follows.keySet());
        Collections.reverse(all);
        XmlReply x = new XmlReply();
        for (Long id : slice(all, r.page(), 300)) x.o("info").e("uid", id).e("nick", users.get(id).nick).c("info");
        return x.e("count", all.size()).toString();
    }
    String searchUser(Req r) {
        User me = auth(r, false);
        String kw = text(r, "keyword").toLowerCase();
        if (kw.isEmpty()) throw new Fail("-1", "请输入关键字");
        List<User> all = new ArrayList<>();
        for (User u : users.values()) if (!u.nick.isEmpty() && u.nick.toLowerCase().contains(kw)) all.add(u);
        return infoList(all, r, r.page(), r.size(10), me);
    }
    // guess.php: users the caller doesn't follow; type h (followed by people the caller follows, reasonnum = how many) or f.
    String guess(Req r) {
        User me = auth(r, true);
        List<User> all = new ArrayList<>();
        Map<Long, Integer> common = new HashMap<>();
        for (User u : users.values()) {
            if (u == me || u.nick.isEmpty() || me.follows.containsKey(u.uid)) continue;
            int n = 0;
            for (Long f : me.follows.keySet()) if (users.get(f).follows.containsKey(u.uid)) n++;
            common.put(u.uid, n); all.add(u);
        }
        all.sort((a, b) -> common.get(b.uid) - common.get(a.uid));
        XmlReply x = new XmlReply();
        for (User u : slice(all, 1, r.size(20))) {
            int n = common.get(u.uid);
            info(x.o("info"), u, me).e("type", n > 0 ? "h" : "f").e("reasonnum", n).c("info");
        }
        return x.e("count", Math.min(all.size(), r.size(20))).toString();
    }
    List<User> ranked(boolean byFans) {
        List<User> all = new ArrayList<>();
        Map<Long, Integer> score = new HashMap<>();
        for (User u : users.values()) if (!u.nick.isEmpty()) { all.add(u); score.put(u.uid, byFans ? fans(u) : mblogNum(u)); }
        all.sort((a, b) -> score.get(b.uid).equals(score.get(a.uid)) ? Long.compare(a.uid, b.uid) : score.get(b.uid) - score.get(a.uid));
        return all;
    }
    String userRank(Req r) {   // cat 1 名人堂: most fans; cat 2 人气草根: most weibos
        User me = auth(r, false);
        return infoList(ranked(!r.s("cat").equals("2")), r, r.page(), r.size(10), me);
    }
    String topUser(Req r) {
        User me = auth(r, false);
        List<User> all = ranked(true);
        if (me != null) all.remove(me);
        all = new ArrayList<>(slice(all, 1, r.size(10)));
        return infoList(all, r, 1, all.size() + 1, me);
    }
    // lbsnearbyuser.php: the client sends lat=<latitude>&long=<longitude>; range in metres. Records the caller's position.
    String nearby(Req r) {
        User me = auth(r, false);
        double la, lo;
        try { la = Double.parseDouble(r.s("lat")); lo = Double.parseDouble(r.s("long")); } catch (Exception e) { throw new Fail("-1", "定位失败"); }
        if (me != null) { me.lat = la; me.lng = lo; me.lbsAt = now(); }
        long range = r.l("range", 1000);
        List<User> all = new ArrayList<>();
        Map<Long, Double> dist = new HashMap<>();
        for (User u : users.values()) {
            if (u == me || u.lat == null) continue;
            double d = haversine(la, lo, u.lat, u.lng);
            if (d <= range) { dist.put(u.uid, d); all.add(u); }
        }
        all.sort(Comparator.comparingDouble(u -> dist.get(u.uid)));
        XmlReply x = new XmlReply();
        List<User> items = slice(all, r.page(), r.size(10));
        if (!items.isEmpty()) {
            x.o("userlist");
            for (User u : items) {
                double d = dist.get(u.uid);
                info(x.o("info"), u, me).e("distance", Math.round(d)).e("last_at", u.lbsAt).c("info");
            }
            x.c("userlist");
        }
        return x.e("count", all.size()).toString();
    }
    static double haversine(double la1, double lo1, double la2, double lo2) {
        double p = Math.toRadians(la2 - la1), q = Math.toRadians(lo2 - lo1);
        double a = Math.sin(p / 2) * Math.sin(p / 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.sin(q / 2) * Math.sin(q / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
    // gethotword.php: #topic# words of live weibos; num = weibos using it, hot = 10*num + their reposts and comments.
    String hotWords(Req r) {
        auth(r, false);
        Map<String, int[]> t = new HashMap<>();
        for (Mblog m : mblogs.values()) {
            if (m.del) continue;
            int w = -1;
            for (String k : topics(m.content)) {
                if (w < 0) w = 10 + rtnum(m.id) + cmtnum(m.id);
                int[] v = t.computeIfAbsent(k, z -> new int[2]);
                v[0]++; v[1] += w;
            }
        }
        List<String> all = new ArrayList<>(t.keySet());
        all.sort((a, b) -> t.get(a)[1] != t.get(b)[1] ? t.get(b)[1] - t.get(a)[1] : a.compareTo(b));
        XmlReply x = new XmlReply();
        for (String k : slice(all, r.page(), r.size(10))) x.o("item").e("word", k).e("hot", t.get(k)[1]).e("num", t.get(k)[0]).c("item");
        return x.e("count", all.size()).toString();
    }

    // ---------------------------------------------------------------- groups
    String groupItems(User me, long uid) {
        XmlReply x = new XmlReply();
        for (Grp g : me.groups.values())
            x.o("item").e("gid", g.gid).e("title", g.title).e("count", g.members.size()).e("disp", 1)
                    .e("ingroup", g.members.contains(uid) ? 1 : 0).e("uid", me.uid).e("typeid", 0).c("item");
        return x.e("count", me.groups.size()).toString();
    }
    String attGroup(Req r) {
        User me = auth(r, true);
        String act = r.s("act");
        switch (act) {
            case "group": return groupItems(me, r.l("uid", me.uid));
            case "groupdeal": {
                Matcher om = Pattern.compile("\\{([^}]*)\\}").matcher(r.s("deals"));
                while (om.find()) {
                    Map<String, String> o = new HashMap<>();
                    Matcher kv = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(om.group(1));
                    while (kv.find()) o.put(kv.group(1), kv.group(2).replaceAll("\\\\(.)", "$1"));
                    String a = o.getOrDefault("act", ""), name = o.getOrDefault("name", "").trim();
                    Grp g = me.groups.get(parse(o.get("gid")));
                    if (!a.equals("add") && g == null) throw new Fail("-1", "分组不存在");
                    if (!a.equals("del")) {
                        if (name.isEmpty() || words(name) > 8) throw new Fail("-1", "分组名须为1到8个字");
                        for (Grp x : me.groups.values()) if (x != g && x.title.equals(name)) throw new Fail("-1", "分组名已存在");
                    }
                    if (a.equals("add")) {
                        if (me.groups.size() >= 20) throw new Fail("-1", "最多只能创建20个分组");
                        g = new Grp(); g.gid = next(); g.title = name; me.groups.put(g.gid, g);
                    } else if (a.equals("edit")) g.title = name;
                    else if (a.equals("del")) me.groups.remove(g.gid);
                    else throw new Fail("-1", "不支持的操作：" + a);
                }
                return groupItems(me, me.uid);
            }
            case "save": {
                User u = user(r.l("uid", -1));
                Set<Long> want = new HashSet<>();
                for (String g : r.s("gid").split(",")) if (!g.trim().equals("-1")) want.add(parse(g));
                for (Long g : want) if (!me.groups.containsKey(g)) throw new Fail("-1", "分组不存在");
                for (Grp g : me.groups.values()) if (want.contains(g.gid)) g.members.add(u.uid); else g.members.remove(u.uid);
                return ok();
            }
            case "user": {
                Grp g = me.groups.get(r.l("gid", -1));
                if (g == null) throw new Fail("-1", "分组不存在");
                List<Long> all = new ArrayList<>(g.members);
                XmlReply x = new XmlReply();
                for (Long id : slice(all, r.page(), r.size(20))) {
                    User u = users.get(id);
                    x.o("info").e("uid", u.uid).e("nick", u.nick).e("portrait", portrait(u)).e("remark", remark(me, u.uid))
                            .e("privacy_message", 0).e("relation", relation(me, u)).c("info");
                }
                return x.e("count", all.size()).toString();
            }
            case "del": {
                Grp g = me.groups.get(r.l("gid", -1));
                if (g == null) throw new Fail("-1", "分组不存在");
                g.members.remove(r.l("uid", -1));
                return ok();
            }
            default: throw new Fail("-1", "不支持的操作：" + act);
        }
    }
    static long parse(String s) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return -1; } }

    // ---------------------------------------------------------------- notifications (JSON)
    String notifications(Req r) {
        User me = auth(r, true);
        List<Note> all = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) if (notes.get(i).to == me.uid) all.add(notes.get(i));
        long size = r.l("count", 10);
        StringBuilder b = new StringBuilder("{\"total_number\":").append(all.size()).append(",\"notification\":[");
        String sep = "";
        for (Note n : slice(all, r.page(), (int) Math.max(1, Math.min(size, 200)))) {
            User u = users.get(n.from);
            b.append(sep).append("{\"id\":\"").append(n.id).append("\",\"content\":\"").append(jesc(n.content)).append("\",\"created_at\":\"")
                    .append(n.time).append("\",\"user\":{\"id\":\"").append(u.uid).append("\",\"screen_name\":\"").append(jesc(u.nick))
                    .append("\",\"profile_image_url\":\"").append(jesc(portrait(u))).append("\"}}");
            sep = ",";
        }
        return b.append("]}").toString();
    }

    // ---------------------------------------------------------------- images
    // /portrait/<size>/<uid>.png: uploaded avatar or a drawn one, size x size; /pic/<maxwidth|0>/<mblogid>.png: the uploaded picture.
    byte[] image(String path) throws IOException {
        String[] seg = path.split("/");
        int n = seg.length;
        if (n < 3) throw new Fail("-1", "图片不存在");
        int size = (int) parse(seg[n - 2]);
        long id = parse(seg[n - 1].replaceAll("\\..*", ""));
        if (path.contains("/portrait/")) {
            User u = user(id);
            size = size <= 0 ? 50 : Math.min(size, 180);
            BufferedImage src = u.portrait == null ? null : read(u.portrait);
            if (src != null) return png(scale(src, size, size));
            BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.getHSBColor(((id * 2654435761L) >>> 8) % 360 / 360f, 0.45f, 0.85f));
            g.fillRect(0, 0, size, size);
            g.setColor(Color.WHITE);
            g.fillOval(size * 3 / 10, size / 6, size * 2 / 5, size * 2 / 5);
            g.fillOval(size / 6, size * 3 / 5, size * 2 / 3, size * 2 / 3);
            g.dispose();
            return png(im);
        }
        Mblog m = mblogs.get(id);
        if (m == null || m.del || m.pic == null) throw new Fail("-1", "图片不存在");
        BufferedImage src = read(m.pic);
        if (src == null) return m.pic;
        if (size > 0 && src.getWidth() > size) src = scale(src, size, Math.max(1, src.getHeight() * size / src.getWidth()));
        return png(src);
    }
    static BufferedImage read(byte[] b) { try { return ImageIO.read(new ByteArrayInputStream(b)); } catch (Exception e) { return null; } }
    static BufferedImage scale(BufferedImage s, int w, int h) {
        BufferedImage d = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = d.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(s, 0, 0, w, h, Color.WHITE, null);
        g.dispose();
        return d;
    }
    static byte[] png(BufferedImage im) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }
}
