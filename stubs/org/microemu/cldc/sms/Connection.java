// Stand-in for a phone's part: the SMS sender behind Connector.open("sms://NUMBER").
// MicroEmulator looks up a scheme's connection as org.microemu.cldc.<scheme>.Connection.
// send() writes the number and the text to standard output and returns, as a phone that sent it.
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        Text text = (Text) message;
        String to = text.address != null ? text.address : address;
        System.out.println("SMS to " + to.substring(to.indexOf("//") + 2) + ": " + text.payload);
        System.out.flush();
    }

    public void close() {
    }

    static class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
