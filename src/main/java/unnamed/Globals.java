package unnamed;

import javax.microedition.lcdui.Image;

// 绘制公用的资源与状态：背景图、等待图标大小、提示序号、网址字符
public final class Globals {
    public static final int ICON_SIZE = 32;
    /**
     * Loaded once, when the class is first used.
     */
    public static Image bg = ImageResources.loadImage("/bg.png");
    public static int tipIndex = 0;
    public static final String urlChars = "./:?&=_-%#~+!*'();@$,";
}
