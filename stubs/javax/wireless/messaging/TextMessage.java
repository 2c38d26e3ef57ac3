// Stand-in for a phone's part: JSR-120 (Wireless Messaging API), which no registry serves for
// MicroEmulator. Only the members the MIDlets call.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
