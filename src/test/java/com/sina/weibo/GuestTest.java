package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

// Job 7: with no saved account the account page offers 先进去逛逛; a guest reads 热门微博 (105), 热门话题 (83) and
// 推荐用户 (104), and members' features answer "只有登录用户才能使用该功能！", offering to register or sign in.
public class GuestTest {
    static final String MEMBERS_ONLY = "只有登录用户才能使用该功能！\n是否现在注册或登录？";

    @Test
    public void job7BrowseAsGuest() throws Exception {
        Phone phone = Phone.start();
        phone.waitFor("AccountListScreen", 10000);
        // Opened before any topic exists, so the empty answer can be checked.
        AccountTest.pick(phone, "热门话题");   // no topic yet: the empty list is asked for once, not over and over
        phone.waitFor("HotTopicScreen", 5000);
        Thread.sleep(500);
        Object asked = Phone.get(Phone.get(phone.page(), "topicModel"), "request");
        Thread.sleep(1000);
        // The same request object a second later means the empty list was not asked for again.
        assertTrue(asked == Phone.get(Phone.get(phone.page(), "topicModel"), "request"));
        phone.key(Phone.RIGHT_SOFT);
        // The topic is posted only after the empty visit, so the later visit has something to
        // list.
        String seed = Phone.server("login.php?u=guest_seed&p=x");   // another phone posts a weibo with a topic
        // 6 is the length of "<gsid>".
        seed = seed.substring(seed.indexOf("<gsid>") + 6, seed.indexOf("</gsid>"));
        Phone.server("dealmblog.php?act=add&gsid=" + seed + "&content=" + java.net.URLEncoder.encode("大家好 #新人报到#", "UTF-8"));
        phone.waitFor("AccountListScreen", 10000);

        AccountTest.pick(phone, "热门微博");
        phone.waitFor("WeiboListScreen", 5000);
        Vector weibos = (Vector) Phone.get(Phone.get(phone.page(), "loader"), "items");
        assertEquals("大家好 #新人报到#", Phone.get(weibos.elementAt(0), "content"));
        phone.key(Phone.FIRE);
        phone.waitFor("MblogDetailPage", 5000);
        phone.key('3');   // the weibo's action menu
        assertEquals(MEMBERS_ONLY, phone.dialog());
        phone.key(Phone.RIGHT_SOFT);
        // Two more backs return to the account page.
        phone.keys(Phone.RIGHT_SOFT, 2);
        assertEquals("AccountListScreen", phone.pageName());

        AccountTest.pick(phone, "推荐用户");
        phone.waitFor("UserListScreen", 5000);   // loads as it opens
        assertTrue(((Vector) Phone.get(Phone.get(phone.page(), "model"), "items")).size() >= 2);
        // Rows are laid out one under the other, at least two of them.
        assertTrue(phone.assertStacked() >= 2);
        phone.key(Phone.FIRE);   // a user's profile
        assertEquals(MEMBERS_ONLY, phone.dialog());
        phone.key(Phone.RIGHT_SOFT);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals("AccountListScreen", phone.pageName());

        AccountTest.pick(phone, "热门话题");
        phone.waitFor("HotTopicScreen", 5000);
        phone.idle(5000);
        Vector words = (Vector) Phone.get(Phone.get(phone.page(), "topicModel"), "words");
        assertEquals("新人报到", Phone.get(words.elementAt(0), "key"));
        phone.key(Phone.FIRE);   // the topic's weibos
        assertEquals(MEMBERS_ONLY, phone.dialog());
        phone.key(Phone.LEFT_SOFT);   // yes: back to the account page to register or sign in
        assertEquals("AccountListScreen", phone.pageName());
        // Choosing yes closes the prompt instead of leaving it over the account page.
        assertTrue(phone.dialog() == null);
    }
}
