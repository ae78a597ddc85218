package com.sina.weibo;

// 详情页置位的重绘标志
public class ScreenAppState {
    public static boolean needsRedraw;
}
