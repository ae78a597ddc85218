package com.sina.weibo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    // the splash gives way to the account page, which offers registering, adding an account and looking around
    @Test
    public void startShowsAccountPage() throws Exception {
        Phone phone = Phone.start();
        assertEquals("SplashPage", phone.pageName());
        phone.waitFor("AccountListScreen", 10000);
    }
}
