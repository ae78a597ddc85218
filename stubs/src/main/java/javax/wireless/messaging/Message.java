// Stand-in for the JSR-120 wireless messaging API, which MicroEmulator lacks: only the members the client uses.
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
