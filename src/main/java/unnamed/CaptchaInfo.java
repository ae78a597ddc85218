/*
 * Holds one captcha: the constructor sets its four strings, and image and cptCode are public
 * fields filled in afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** 验证码: cpt 标识, 图片地址, 原请求的 q 与提示文字, 下载的图片和用户输入 */
public final class CaptchaInfo {
    public String cpt;
    public String picUrl;
    public String q;
    public String text;
    public Image image;
    public String cptCode;

    public CaptchaInfo(String cpt, String picUrl, String q, String text) {
        this.cpt = cpt;
        this.picUrl = picUrl;
        this.q = q;
        this.text = text;
    }
}
