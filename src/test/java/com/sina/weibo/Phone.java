package com.sina.weibo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts the replacement server and WeiboMIDlet in headless MicroEmulator, and drives MainCanvas.
// MicroEmulator loads the MIDlet through its own class loader, so the program's objects are reached by reflection.
public final class Phone {
    public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static Phone start() throws Exception {
        int port;
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        weiboserver.WeiboServer.main(new String[] { String.valueOf(port) });
        System.setProperty("weibo.host", "127.0.0.1:" + port);
        Headless.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem", "com.sina.weibo.WeiboMIDlet" });
        return new Phone();
    }

    public Object canvas() throws Exception {
        Class c = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("com.sina.weibo.MainCanvas");
        return c.getField("instance").get(null);
    }

    public static Object get(Object target, String name) throws Exception {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object page() throws Exception {
        return get(canvas(), "currentPage");
    }

    public String pageName() throws Exception {
        Object page = page();
        return page == null ? null : page.getClass().getSimpleName();
    }

    // waits until the named page shows, the splash included
    public void waitFor(String pageName, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!pageName.equals(pageName()) || get(canvas(), "connecting").equals(Boolean.TRUE)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("page " + pageName + " did not show; showing " + pageName());
            }
            Thread.sleep(100);
        }
    }

    public void key(int keyCode) throws Exception {
        Object canvas = canvas();
        Method m = canvas.getClass().getDeclaredMethod("keyPressed", new Class[] { int.class });
        m.setAccessible(true);
        m.invoke(canvas, new Object[] { Integer.valueOf(keyCode) });
        Thread.sleep(150);
    }
}
