package com.sina.weibo;

// 页面置位、主画布读取的重绘标志
public class AppState {
    public static boolean changed;
    public static boolean dirty;
    public static boolean layoutReady;
    public static boolean loaded;
    public static boolean mainMenuReady;
    public static boolean needsRedraw;
    public static boolean needsRefresh;
    public static boolean needsSave;
    public static boolean ready;
    public static boolean refreshNeeded;
    public static boolean refreshPending;
    public static boolean refreshRequested;
    public static boolean repaint;
    public static boolean repaintRequested;

    // 是否有页面要求重绘；读取后清除
    static boolean takeRepaint() {
        boolean any = changed || dirty || layoutReady || loaded || mainMenuReady || needsRedraw || needsRefresh
                || needsSave || ready || refreshNeeded || refreshPending || refreshRequested || repaint
                || repaintRequested || ScreenAppState.needsRedraw;
        changed = dirty = layoutReady = loaded = mainMenuReady = needsRedraw = needsRefresh = needsSave = false;
        ready = refreshNeeded = refreshPending = refreshRequested = repaint = repaintRequested = false;
        ScreenAppState.needsRedraw = false;
        return any;
    }
}
