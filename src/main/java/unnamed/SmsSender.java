package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.sina.weibo.MainCanvas;

// Sends an invitation text as an SMS to one number (JSR-120 wireless messaging), away from the UI thread.
public final class SmsSender implements Runnable {
    private String text;
    private String number;

    private SmsSender(String text, String number) {
        this.text = text;
        this.number = number;
    }

    /**
     * Returns at once; each message gets its own thread so the blocking send stays off the UI
     * thread.
     */
    public static void sendSms(String text, String number) {
        new Thread(new SmsSender(text, number)).start();
    }

    public void run() {
        MessageConnection conn = null;
        try {
            // Any failure while opening, building or sending shows the failure message instead.
            conn = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            conn.send(message);
            MainCanvas.instance.showMessage("短信已发送！");
        } catch (Exception e) {
            e.printStackTrace();
            MainCanvas.instance.showMessage("短信发送失败！");
        } finally {
            // The connection is closed after success or failure; errors on close are only logged.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
