package com.sina.weibo;

// 页面置位、主画布读取的重绘标志
public class AppState {
    public static boolean repaintRequested;

    // 是否有页面要求重绘；读取后清除
    static boolean takeRepaint() {
        boolean any = repaintRequested;
        repaintRequested = false;
        return any;
    }
}
