package com.sina.weibo;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class StartTest {
    // the splash gives way to the account page: with no saved account it offers registering, adding an account
    // and looking around as a guest
    @Test
    public void startShowsAccountPage() throws Exception {
        Phone phone = Phone.start();
        // Checked right after start, before the splash gives way.
        assertEquals("SplashPage", phone.pageName());
        phone.waitFor("AccountListScreen", 10000);
        Vector items = (Vector) Phone.get(Phone.get(phone.page(), "listView"), "items");
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            // Label items keep their text in title, the others in label. Every text gets a space
            // after it, hence the trailing space expected.
            Object text = item.getClass().getSimpleName().equals("LabelItem") ? Phone.get(item, "title") : Phone.get(item, "label");
            shown.append(text).append(' ');
        }
        assertEquals("添加新用户 注册新用户 添加已有帐号 先进去逛逛 热门微博 热门话题 推荐用户 随便看看 ", shown.toString());
    }
}
