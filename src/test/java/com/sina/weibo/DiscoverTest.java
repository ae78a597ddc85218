package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Discover (jobs 40-45): the onboarding 8 -> 82 -> 84 after a first sign-in, search, nearby people, recommended users,
// hot/random/nearby weibos, hot topics and featured categories, driven by keys from the program's start.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiscoverTest {
    /**
     * Shared by every test: the tests run in name order and each starts where the one before left
     * the phone.
     */
    static Phone phone;

    // other phones' users, posts and positions, through the server's interface
    static String api(String query, String body) throws Exception {
        // The host comes from the weibo.host system property.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("weibo.host") + "/interface/f/ttt/v2/" + query).openConnection();
        // A null body sends a plain request; a body is written as the request content, so the
        // server sees form fields.
        if (body != null) {
            c.setDoOutput(true);
            OutputStream o = c.getOutputStream();
            o.write(body.getBytes("UTF-8"));
            o.close();
        }
        InputStream in = c.getInputStream();
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        // Reads byte by byte until -1 and decodes only at the end, so a Chinese character split
        // across reads still decodes whole.
        for (int n; (n = in.read()) >= 0;) {
            b.write(n);
        }
        in.close();
        return b.toString("UTF-8");
    }

    static String tag(String xml, String t) {
        int i = xml.indexOf("<" + t + ">");
        // The offset skips "<", the tag name and ">": for t = "uid", i + 3 + 2 lands just after
        // "<uid>". Only the first such element is read.
        return xml.substring(i + t.length() + 2, xml.indexOf("</" + t + ">", i));
    }

    static String starUid;

    static String gsid(String name) throws Exception {
        String r = api("login.php?u=" + name + "&p=pw", null);
        // Only the first login sets starUid; setUp signs in dscstar first, so it is dscstar's uid.
        starUid = starUid == null ? tag(r, "uid") : starUid;
        return tag(r, "gsid");
    }

    static String post(String gsid, String text) throws Exception {
        // The leading "&" makes content a form field; the text is URL-encoded as UTF-8 so the
        // Chinese and "#" survive.
        return tag(api("dealmblog.php?act=add&gsid=" + gsid, "&content=" + URLEncoder.encode(text, "UTF-8")), "mblogid");
    }

    @BeforeClass
    public static void setUp() throws Exception {
        // Set before Phone.start so the phone reports location support and sits at
        // 39.9000,116.4000, the point the nearby distances are measured from.
        System.setProperty("microedition.location.version", "1.0");
        System.setProperty("weibo.latitude", "39.9000");
        System.setProperty("weibo.longitude", "116.4000");
        phone = Phone.start();
        String a = gsid("dscstar"), b = gsid("dscfan"), c = gsid("dscfar");
        // dscfan follows dscstar, which gives dscstar the most fans for 推荐名人 and 名人堂.
        api("dealatt.php?act=1&gsid=" + b + "&uid=" + starUid, null);
        String m1 = post(a, "今天看#春游#新闻 好天气");
        post(b, "#春游# 我也去了");
        post(b, "#读书# 一本好书");
        post(c, "远方的新闻");
        // This comment makes m1 the hottest weibo in the onboarding and 热门微博 checks.
        api("dealcomment.php?act=add&gsid=" + b + "&srcid=" + m1, "&content=" + URLEncoder.encode("赞", "UTF-8"));
        // 0.001 degrees is about 111 m north and 85 m east at this latitude; sqrt(111² + 85²) is
        // about 140. 0.003 degrees each way gives 420.
        api("lbsnearbyuser.php?lat=39.9010&long=116.4010&gsid=" + a, null);   // 140 m away
        // 0.5 degrees of longitude is about 43 km, well outside the 1000 m radius, so dscfar never
        // shows as nearby.
        api("lbsnearbyuser.php?lat=39.9000&long=116.9000&gsid=" + c, null);   // 40 km away
        // neighbour signs in only here. It posts nothing, so it shows in 周边的人 but not in 周边的微博.
        api("lbsnearbyuser.php?lat=39.9030&long=116.4030&gsid=" + gsid("neighbour"), null);   // 420 m away
    }

    // waits until the vector named so of the object is filled
    static Vector filled(Object holder, String name) throws Exception {
        // Polls for up to 100 × 100 ms, then lets the page settle. A list still empty after that
        // is returned as is, and the caller's assertion fails.
        for (int i = 0; i < 100 && ((Vector) Phone.get(holder, name)).size() == 0; i++) {
            Thread.sleep(100);
        }
        phone.idle(5000);
        return (Vector) Phone.get(holder, name);
    }

    static Object overlay() throws Exception {
        return Phone.get(phone.page(), "overlay");
    }

    // the labels (or nicks / texts) of the current page's list
    static String shown(Object list) throws Exception {
        Vector items = (Vector) Phone.get(list, "items");
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            Object it = items.elementAt(i);
            // Items of different lists keep their text under different fields. The first field
            // that exists wins.
            String[] names = { "label", "title", "nickname", "key" };
            for (int k = 0; k < names.length; k++) {
                try {
                    s.append(Phone.get(it, names[k])).append('|');
                    break;
                } catch (NoSuchFieldException e) {
                }
            }
        }
        return s.toString();
    }

    static String field(Vector v, String name) throws Exception {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            s.append(Phone.get(v.elementAt(i), name)).append('|');
        }
        return s.toString();
    }

    // moves the list selection to the item labelled so and presses it
    static void pick(String label) throws Exception {
        Object list = overlay();
        Vector items = (Vector) Phone.get(list, "items");
        int want = -1;
        for (int i = 0; i < items.size(); i++) {
            try {
                // No break: if two items share the label, the last one is picked.
                if (label.equals(Phone.get(items.elementAt(i), "label"))) {
                    want = i;
                }
            } catch (NoSuchFieldException e) {
            }
        }
        assertTrue(label + " not in " + shown(list), want >= 0);
        // Reads the selection again after each key, because a key may not move it one step. It
        // stops after 30 keys even if the item is not reached.
        for (int n = 0; n < 30 && ((Integer) list.getClass().getMethod("getSelectedIndex").invoke(list)).intValue() != want; n++) {
            phone.key(((Integer) list.getClass().getMethod("getSelectedIndex").invoke(list)).intValue() < want ? Phone.DOWN : Phone.UP);
        }
        phone.key(Phone.FIRE);
        phone.idle(10000);
    }

    static void mainMenu() throws Exception {
        // Up to eight RIGHT_SOFT presses back out of nested pages; waitFor then fails if the main
        // menu was still not reached.
        for (int i = 0; i < 8 && !"MainMenuScreen".equals(phone.pageName()); i++) {
            phone.key(Phone.RIGHT_SOFT);
        }
        phone.waitFor("MainMenuScreen", 3000);
    }

    // a tab of the main menu grid: 3 广场, 4 精选
    static void tab(int index) throws Exception {
        mainMenu();
        Object menu = phone.page();
        // At most six RIGHT presses; the index is reread each time.
        for (int i = 0; i < 6 && ((Integer) Phone.get(menu, "selectedIndex")).intValue() != index; i++) {
            phone.key(Phone.RIGHT);
        }
        phone.key(Phone.FIRE);
    }

    // 广场 (102), then an item of its list
    static void discover(String item) throws Exception {
        tab(3);
        phone.waitFor("DiscoverMenuPage", 3000);
        pick(item);
    }

    // job 42 (onboarding): a first sign-in with an empty home timeline shows 推荐名人 (8), then 热门话题 (82), then 推荐微博 (84)
    @Test
    public void a_onboarding() throws Exception {
        // Must be dscme's first sign-in with an empty home timeline, which is why this test sorts
        // first.
        phone.login("dscme", "pw");
        assertTrue(phone.dialog(), phone.dialog().startsWith("即将启用定位功能"));
        phone.key(Phone.LEFT_SOFT);   // location on (RMS weiboconfig)
        phone.key(Phone.RIGHT_SOFT);  // the share prompt
        phone.key(Phone.FIRE);        // 首页
        phone.waitFor("RecommendedUsersPage", 10000);
        Vector top = filled(Phone.get(phone.page(), "userList"), "users");
        assertEquals("小提示：\n看看名人都在说些什么？", phone.dialog());
        assertEquals("dscstar", Phone.get(top.elementAt(0), "nickname"));   // most fans first
        phone.key(Phone.RIGHT_SOFT);  // 不感兴趣
        phone.waitFor("HotWordScreen", 5000);
        phone.idle(10000);
        assertEquals("春游|读书|", shown(overlay()));
        phone.key(Phone.RIGHT_SOFT);  // 不感兴趣
        phone.waitFor("RecommendedMblogScreen", 5000);
        phone.idle(10000);
        phone.key(Phone.FIRE);        // the tip
        Vector hot = (Vector) Phone.get(Phone.get(phone.page(), "loader"), "mblogs");
        assertEquals("今天看#春游#新闻 好天气", Phone.get(hot.elementAt(0), "content"));   // commented: hottest
        // All four weibos posted in setUp.
        assertEquals(4, hot.size());
    }

    // job 40: 0 opens the search form; an empty keyword is refused; 搜博 lists matching weibos (14), 搜人 matching users (20)
    @Test
    public void b_search() throws Exception {
        phone.key('0');
        assertEquals("SearchForm", Phone.get(phone.canvas(), "overlayPage").getClass().getSimpleName());
        // Submitted with the keyword still empty.
        phone.key(Phone.LEFT_SOFT);
        assertEquals("搜索内容不能为空！", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key('0');
        phone.key(Phone.FIRE);
        phone.type("新闻");
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("MblogSearchScreen", 5000);
        phone.idle(10000);
        // Both weibos containing 新闻, the later one (dscfar's) first.
        assertEquals("远方的新闻|今天看#春游#新闻 好天气|", field((Vector) Phone.get(Phone.get(phone.page(), "loader"), "items"), "content"));
        phone.key('0');
        phone.key(Phone.FIRE);
        phone.type("dsc");
        // Two steps down reach the 搜人 choice.
        phone.keys(Phone.DOWN, 2);
        phone.key(Phone.FIRE);        // 搜人
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("UserSearchScreen", 5000);
        phone.idle(10000);
        // All four dsc users. neighbour does not match the keyword.
        assertEquals("dscstar|dscfan|dscfar|dscme|", field((Vector) Phone.get(Phone.get(phone.page(), "loader"), "users"), "nickname"));
    }

    // job 41: 周边的人 (104) sends the stand-in position as it opens; the server answers the users within 1000 m, nearest
    // first, listed one under the other
    @Test
    public void c_nearby() throws Exception {
        discover("周边的人");
        phone.waitFor("UserListScreen", 3000);
        Vector near = (Vector) Phone.get(Phone.get(phone.page(), "model"), "items");
        // dscfar, 40 km away, is left out, and so is the signed-in user.
        assertEquals("dscstar|neighbour|", field(near, "nickname"));
        assertEquals("140|420|", field(near, "distance"));   // metres: the list shows "140米内"
        assertEquals(2, phone.assertStacked());
    }

    // job 42: each loads as it opens: 猜你喜欢 offers users not followed yet; 名人堂 ranks users by fans (one under the
    // other), 人气草根 by weibos
    @Test
    public void d_recommended() throws Exception {
        discover("猜你喜欢");
        assertTrue(field((Vector) Phone.get(Phone.get(phone.page(), "model"), "items"), "nickname").contains("dscfan|"));
        discover("名人堂");
        assertEquals("dscstar", Phone.get(((Vector) Phone.get(Phone.get(phone.page(), "model"), "items")).elementAt(0), "nickname"));
        // All five users made so far: dscstar, dscfan, dscfar, neighbour and dscme.
        assertTrue(phone.assertStacked() >= 5);
        discover("人气草根");
        // dscfan posted two weibos, more than anyone else.
        assertEquals("dscfan", Phone.get(((Vector) Phone.get(Phone.get(phone.page(), "model"), "items")).elementAt(0), "nickname"));
    }

    // job 43: 热门微博 (hottest first), 随便看看 (all weibos, shuffled) and 周边的微博 (authors within 1000 m) on page 105
    @Test
    public void e_weibos() throws Exception {
        discover("热门微博");
        Object loader = Phone.get(phone.page(), "loader");
        assertEquals("今天看#春游#新闻 好天气", Phone.get(filled(loader, "items").elementAt(0), "content"));
        discover("随便看看");
        assertEquals(4, filled(Phone.get(phone.page(), "loader"), "items").size());
        discover("周边的微博");
        // Of the users within 1000 m, only dscstar has posted.
        assertEquals("dscstar|", field(filled(Phone.get(phone.page(), "loader"), "items"), "nick"));
    }

    // job 44: 热门话题 (83) lists the #topics# by heat; a topic opens its weibos (14)
    @Test
    public void f_topics() throws Exception {
        discover("热门话题");
        phone.waitFor("HotTopicScreen", 3000);
        filled(Phone.get(phone.page(), "topicModel"), "words");
        // 春游 is tagged in two weibos and 读书 in one, so 春游 comes first.
        assertEquals("春游|读书|", shown(overlay()));
        pick("春游");
        phone.waitFor("MblogSearchScreen", 3000);
        // The two weibos tagged #春游#.
        assertEquals(2, filled(Phone.get(phone.page(), "loader"), "items").size());
    }

    // job 45: 精选 (97) -> a category (98): the weibos naming it; a category with none says so
    @Test
    public void g_featured() throws Exception {
        tab(4);
        phone.waitFor("CategoryPage", 3000);
        pick("新闻");
        phone.waitFor("CategoryMblogScreen", 3000);
        // The list starts empty; this entry loads it.
        pick("请刷新数据");
        // Here the older weibo comes first, unlike in the search results.
        assertEquals("今天看#春游#新闻 好天气|远方的新闻|", field((Vector) Phone.get(Phone.get(phone.page(), "pageModel"), "blogs"), "content"));
        phone.key(Phone.RIGHT_SOFT);
        pick("军事");
        pick("请刷新数据");
        // No weibo mentions 军事.
        assertEquals("暂时没有微博！", phone.dialog());
    }
}
