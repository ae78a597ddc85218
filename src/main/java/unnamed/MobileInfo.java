package unnamed;

/** 手机注册信息: getwmsmsnum.php 返回的短信注册地址 */
public final class MobileInfo {
    public String url;
}
