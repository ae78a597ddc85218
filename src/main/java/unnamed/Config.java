/*
 * Static client values fixed at class load. Some are copied from AppConfig, and others come from a
 * system property that falls back to an AppConfig default when unset or empty.
 */
package unnamed;

/** 每个请求附带的客户端参数 (from, wm, c, ua) 与网关的 X-Online-Host, 取自设置 */
public final class Config {
    public static String clientId = AppConfig.clientCode;
    public static String fromId = prop("weibo.from", "weibo_java");
    public static String wmCode = AppConfig.wmParam;
    public static String oldWmCode = prop("weibo.oldwm", AppConfig.wmParam);
    public static String onlineHost = AppConfig.apiHost;
    public static String ua = urlSafe(prop("weibo.ua", AppConfig.userAgent));

    private static String prop(String key, String def) {
        String value = System.getProperty(key);
        return value == null || value.length() == 0 ? def : value;
    }

    /**
     * Replaces only spaces with %20 so the user agent can sit in a URL; null gives an empty
     * string.
     */
    private static String urlSafe(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(c == ' ' ? "%20" : String.valueOf(c));
        }
        return sb.toString();
    }
}
