package unnamed;

// One run of a weibo text: type 0 plain, 1 @user, 2 #topic#, 3 link, -2 [emotion], -1 line break; laid-out span on screen.
public final class TextToken {
    public int type;
    public String text = "";
    public int end;
    public int emotion = -1;
    public int startX, startY, endX, endY;
}
