// Stand-in for a phone's part: JSR-120 (Wireless Messaging API), which no registry serves for
// MicroEmulator. Only the members the MIDlets call.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
