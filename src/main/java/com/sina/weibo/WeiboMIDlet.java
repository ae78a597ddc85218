package com.sina.weibo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.HotWordList;

// 程序入口：宿主调用的 MIDlet，建立主画布并显示启动画面
public class WeiboMIDlet extends MIDlet {
    public static WeiboMIDlet instance;
    public static WeiboMIDlet app;
    public static WeiboMIDlet midlet;
    public static Display display;
    public static MainCanvas registerFlow;

    public MainCanvas canvas;
    public MainCanvas screen;
    public MainCanvas mainCanvas;
    public MainCanvas pageHistory;
    public MainCanvas tips;
    public Displayable currentCanvas;

    public WeiboMIDlet() {
        instance = this;
        app = this;
        midlet = this;
    }

    protected void startApp() {
        if (canvas != null) {
            display.setCurrent(currentCanvas);
            return;
        }
        display = Display.getDisplay(this);
        AppConfig.init(this);
        HotWordList.loadSettings();
        HotWordList.loadConfig();
        canvas = new MainCanvas(this);
        screen = canvas;
        mainCanvas = canvas;
        pageHistory = canvas;
        tips = canvas;
        registerFlow = canvas;
        currentCanvas = canvas;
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

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
