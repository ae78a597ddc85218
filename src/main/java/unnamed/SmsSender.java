package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

// Hands an invitation text to the phone's message editor (an sms: request), addressed to one number.
public final class SmsSender {
    public static void sendSms(String text, String number) {
        try {
            WeiboMIDlet.midlet.platformRequest("sms:" + number + "?body=" + UrlEncoder.encode(text, "UTF-8"));
            MainCanvas.instance.showMessage("短信已交给手机发送");
        } catch (ConnectionNotFoundException e) {
            MainCanvas.instance.showMessage("本机不支持发送短信");
        }
    }
}
