// Stand-in for the JSR-120 wireless messaging API, which MicroEmulator lacks: only the members the client uses.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
