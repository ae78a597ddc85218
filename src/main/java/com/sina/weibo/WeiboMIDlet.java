package com.sina.weibo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.HotWordList;

// 程序入口：宿主调用的 MIDlet，建立主画布并显示启动画面
public class WeiboMIDlet extends MIDlet {
    public static WeiboMIDlet instance;
    public static Display display;

    public MainCanvas canvas;

    public WeiboMIDlet() {
        instance = this;
    }

    /**
     * A later call after a pause only reshows the existing canvas. Setup runs once, and config and
     * settings load before MainCanvas is built.
     */
    protected void startApp() {
        if (canvas != null) {
            display.setCurrent(canvas);
            return;
        }
        display = Display.getDisplay(this);
        AppConfig.init(this);
        HotWordList.loadSettings();
        HotWordList.loadConfig();
        canvas = new MainCanvas(this);
        display.setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        MainCanvas.paused = true;
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }

    /**
     * The platform does not call destroyApp after notifyDestroyed, so the canvas is stopped here
     * first.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
