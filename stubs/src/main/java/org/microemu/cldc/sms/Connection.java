// Stand-in for the phone's SMS device (this host has none): Connector.open("sms://<number>") in MicroEmulator comes here.
// A sent text message is not sent anywhere: its number and text are printed and kept in `sent` ("<number>\n<text>").
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    public static final Vector sent = new Vector();

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        String number = message.getAddress().substring("sms://".length());
        String text = ((TextMessage) message).getPayloadText();
        System.out.println("SMS to " + number + ": " + text);
        sent.addElement(number + "\n" + text);
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        private String address, text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
