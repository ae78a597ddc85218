package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.FixMethodOrder;

// Jobs 36-39: the private message inbox, a conversation, sending a private message, inviting a friend by SMS.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageTest {
    /**
     * Shared across tests; the server is seeded only once, while miaUid is null.
     */
    static String bobGsid, bobUid, miaUid;

    static String tag(String xml, String t) {
        int i = xml.indexOf("<" + t + ">");
        return i < 0 ? null : xml.substring(i + t.length() + 2, xml.indexOf("</" + t + ">", i));
    }

    // mia signs in on the phone; ann, then bob, on other phones, have written to her
    static Phone start() throws Exception {
        Phone p = Phone.start();
        if (miaUid == null) {
            // bob signs in before mia so his session can be used afterwards to read what mia sends
            // him.
            String bob = Phone.server("login.php?u=msgbob&p=x");
            bobGsid = tag(bob, "gsid");
            bobUid = tag(bob, "uid");
            p.login("msgmia", "pw");
            for (int i = 0; i < 30 && p.dialog() == null; i++) {
                Thread.sleep(100);
            }
            if (p.dialog() != null) {
                p.key(Phone.RIGHT_SOFT);
            }
            miaUid = (String) Phone.get(Phone.get(p.canvas(), "currentUser"), "uid");
            Phone.server("dealmsg.php?act=send&gsid=" + tag(Phone.server("login.php?u=msgann&p=x"), "gsid") + "&uid=" + miaUid + "&content=hi%20mia");
            // ann writes first and bob second, so bob's message is the newest and heads the inbox.
            Phone.server("dealmsg.php?act=send&gsid=" + bobGsid + "&uid=" + miaUid + "&content=hello%20mia");
        }
        return p;
    }

    // 消息 -> 私信 tab -> load the inbox
    static void openInbox(Phone p) throws Exception {
        p.key(Phone.RIGHT);
        p.key(Phone.FIRE);
        p.idle(5000);
        p.tap(150, 5);
        p.waitFor("MessageInboxScreen", 3000);
        p.key(Phone.FIRE);
        p.idle(5000);
    }

    static String text(Vector items, int i) throws Exception {
        // Joins rawNick and location with ":", e.g. "msgbob:hello mia".
        return Phone.get(items.elementAt(i), "rawNick") + ":" + Phone.get(items.elementAt(i), "location");
    }

    // job 36: the inbox lists bob's and ann's messages; 回复 on ann's (tapped) writes to ann, and with an empty text is
    // refused; 回复 on bob's (by keys) goes to bob
    @Test
    public void a_inboxReply() throws Exception {
        Phone p = start();
        openInbox(p);
        Vector entries = (Vector) Phone.get(Phone.get(p.page(), "feedModel"), "entries");
        assertEquals("msgbob:hello mia", text(entries, 0));
        assertEquals("msgann:hi mia", text(entries, 1));
        p.tap(((Vector) Phone.get(Phone.get(p.page(), "overlay"), "items")).elementAt(1));   // the keys' focus is on bob's
        p.key(Phone.FIRE);   // 回复
        Object box = p.displayed();
        assertEquals("给msgann回信：", box.getClass().getMethod("getTitle").invoke(box));
        // Sending an empty text.
        p.type("");
        assertEquals("内容不能为空", p.dialog());
        p.key(Phone.FIRE);
        // Moves the selection up to bob's entry for the reply by keys.
        p.key(Phone.UP);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.type("hi bob");
        p.idle(5000);
        assertEquals("发送成功！", p.dialog());
        p.key(Phone.FIRE);
        // The message reached bob's inbox from mia's uid.
        assertTrue(Phone.server("msg.php?act=1&gsid=" + bobGsid).contains("<uid>" + miaUid + "</uid><nick>msgmia</nick><content>hi bob</content>"));
    }

    // job 37: 对话记录 shows both sides, newest first, the received one marked type 0
    @Test
    public void b_conversation() throws Exception {
        Phone p = start();
        p.key(Phone.FIRE);
        p.key(Phone.RIGHT);
        p.key(Phone.FIRE);
        p.idle(5000);
        assertEquals("PrivateMessageScreen", p.pageName());
        Vector items = (Vector) Phone.get(Phone.get(p.page(), "model"), "items");
        // bob's message and mia's reply "hi bob".
        assertEquals(2, items.size());
        assertEquals("msgmia:hi bob", text(items, 0));
        assertEquals("msgbob:hello mia", text(items, 1));
        assertEquals(Integer.valueOf(0), Phone.get(items.elementAt(1), "userType"));
    }

    // job 38: 回信 from the conversation reaches bob's conversation too
    @Test
    public void c_sendFromConversation() throws Exception {
        Phone p = start();
        p.key(Phone.LEFT_SOFT);
        p.key(Phone.FIRE);
        p.type("second");
        p.idle(5000);
        assertEquals("发送成功！", p.dialog());
        p.key(Phone.FIRE);
        String conv = Phone.server("msg.php?act=1&gsid=" + bobGsid + "&uid=" + miaUid);
        // hello mia, hi bob and second.
        assertEquals("3", tag(conv, "count"));
        assertEquals("second", tag(conv, "content"));
        p.keys(Phone.RIGHT_SOFT, 2);
    }

    // job 39: 推荐好友 checks the number, then hands the invitation with mia's address to the SMS device
    @Test
    public void d_inviteBySms() throws Exception {
        Phone p = start();
        p.waitFor("MainMenuScreen", 3000);
        p.key(Phone.LEFT_SOFT);
        p.keys(Phone.DOWN, 2);
        p.key(Phone.FIRE);
        // Ten digits are refused; the eleven-digit number below is accepted.
        p.type("1380013800");
        assertEquals("你所输入的电话号码有误！", p.dialog());
        p.key(Phone.FIRE);
        p.key(Phone.LEFT_SOFT);
        p.keys(Phone.DOWN, 2);
        p.key(Phone.FIRE);
        p.type("13800138000");
        // Sending is asynchronous, so this waits up to 3 s for the result dialog.
        for (int i = 0; i < 30 && p.dialog() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("短信已发送！", p.dialog());
        // The emulated SMS connection keeps every sent message as "number\ntext".
        Vector sent = org.microemu.cldc.sms.Connection.sent;
        assertTrue(((String) sent.lastElement()).startsWith("13800138000\nHi，我开通了微博"));
        // The invitation ends with mia's uid.
        assertTrue(((String) sent.lastElement()).endsWith("http://t.sina.cn/" + miaUid));
        p.key(Phone.FIRE);
    }
}
