package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// 客户端的设置：屏幕与字体尺寸、按键码、接口地址、版本与渠道、系统设置项
public final class AppConfig {
    // 屏幕与布局
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * These sizes follow the font: a 16-pixel font gives lineHeight 18, itemHeight 22 and
     * softKeyBarHeight 24.
     */
    public static int lineHeight = font.getHeight() + 2;
    public static int lineSpacing = 2;
    public static int itemHeight = font.getHeight() + 6;
    public static int softKeyBarHeight = font.getHeight() + 8;
    public static int footerHeight = softKeyBarHeight;
    public static int softKeyWidth = 60;
    /**
     * These copy screenWidth once, when the class initialises. Changing screenWidth later does not
     * update them.
     */
    public static int menuWidth = screenWidth;
    public static int menuLabelLeft = 0;
    public static int menuLabelRight = screenWidth;
    public static int contentX = screenWidth;
    public static int margin = 4;
    public static int defaultMargin = 4;
    public static int borderWidth = 2;
    public static int imageScrollStep = 20;
    public static int slideDuration = 300;

    // 按键码：确定、左软键、右软键、上、下、左、右
    public static int[] keyCodes = { -5, -6, -7, -1, -2, -3, -4 };

    // 图片
    public static Image defaultAvatar = ImageResources.loadImage("/avatar.png");
    public static Image badgeImage = ImageResources.loadImage("/v.png");
    public static Image subtypeBadgeImage = ImageResources.loadImage("/v2.png");
    public static Image starImage = ImageResources.loadImage("/star.png");
    public static Image placeholderImage = ImageResources.loadImage("/pic.png");
    public static Image focusImage = ImageResources.loadImage("/arrow_on.png");
    public static Image normalImage = ImageResources.loadImage("/arrow_off.png");
    public static Image arrowImage;
    public static Image logoImage;

    // 接口地址：由设置 Weibo-Host（JAD/清单属性或系统属性 weibo.host）给出
    public static String apiHost;
    public static String gatewayHost;
    public static String baseUrl;
    public static String apiUrl;
    public static String captchaUrl;

    // 版本与渠道
    public static String currentVersion = "1.0.0";
    public static String savedVersion = "";
    public static int configVersion = 1;
    public static int minVersion = 1;
    public static boolean upgradeCheckEnabled = true;
    public static String channel = "java";
    public static String channelCode = "&agency=unknow";
    public static String clientCode = "java";
    public static String wmParam = "3049_0001";
    public static String userAgent = "SinaWeibo J2ME";
    public static String mobileType = System.getProperty("microedition.platform");
    public static String signKey = "weibo";
    public static String cipherKey = "sinaweibo";
    public static String coverTypeLogged = "COVER";
    public static String coverType = "";
    public static String savedName = "";
    public static String savedSecret = "";
    public static int imageSize = 1;

    // 系统设置（weibosetting / weiboconfig）
    public static int themeType = 0;
    public static boolean autoLoad = true;
    public static boolean autoLoadPictures = true;
    public static boolean avatarEnabled = true;
    public static boolean animationEnabled = true;
    public static boolean soundEnabled = true;
    public static boolean groupEnabled = true;
    public static int groupCount = 0;
    public static int groupingMode = 0;
    public static int locationMode = 0;
    public static boolean locationPromptShown = false;
    public static boolean attentionSent = false;
    public static int settingValue2, settingValue3, configValue3;
    public static long lastTimestamp = 0L;
    public static long baseTime = 0L;
    public static String extraWordChars = " ，。：；！？、（）“”‘’《》【】…—～:;,.!?()";

    public static void init(MIDlet midlet) {
        String host = System.getProperty("weibo.host");
        if (host == null && midlet != null) {
            host = midlet.getAppProperty("Weibo-Host");
        }
        apiHost = host == null ? "127.0.0.1:8080" : host;
        String gateway = System.getProperty("weibo.gateway");
        if (gateway == null && midlet != null) {
            gateway = midlet.getAppProperty("Weibo-Gateway");
        }
        // With no gateway given, the gateway is the API host itself.
        gatewayHost = gateway == null ? apiHost : gateway;
        baseUrl = "http://" + apiHost + "/interface/f/ttt/v2/";
        // After init, apiUrl always equals baseUrl.
        apiUrl = baseUrl;
        captchaUrl = baseUrl + "getcaptcha.php";
    }

    /**
     * The page size is fixed at 10, while the default count below is 20.
     */
    public static int getPageSize() {
        return 10;
    }

    public static int getDefaultCount() {
        return 20;
    }

    /**
     * The fields are blanked before saveLoginInfo runs, so anything it reads from them is empty.
     */
    public static void clearAccountData() {
        savedName = "";
        savedSecret = "";
        HotWordList.saveLoginInfo();
    }
}
