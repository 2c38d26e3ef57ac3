import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser for the service's XML, served by kXML2. Event types: 1 = end of document,
 * 2 = start tag, 3 = end tag, 4 = text. open/nextEvent/expect/nextTextOf/close are the
 * names the Client side calls setInput/nextTag/require/getAttributeValue/next by.
 */
public class XmlParser {
    private final KXmlParser parser = new KXmlParser();

    public void setInput(InputStream in, String encoding) throws XmlException {
        try {
            parser.setInput(in, encoding);
        } catch (XmlPullParserException e) {
            throw new XmlException(e.getMessage());
        }
    }

    public void open(InputStream in, String encoding) throws XmlException {
        setInput(in, encoding);
    }

    public int next() throws IOException, XmlException {
        try {
            return parser.next();
        } catch (XmlPullParserException e) {
            throw new XmlException(e.getMessage());
        }
    }

    public int close() throws IOException, XmlException {
        return next();
    }

    public int nextTag() throws IOException, XmlException {
        try {
            return parser.nextTag();
        } catch (XmlPullParserException e) {
            throw new XmlException(e.getMessage());
        }
    }

    public int nextEvent() throws IOException, XmlException {
        return nextTag();
    }

    public void require(int type, String namespace, String name) throws IOException, XmlException {
        try {
            parser.require(type, namespace, name);
        } catch (XmlPullParserException e) {
            throw new XmlException(e.getMessage());
        }
    }

    public void expect(int type, String namespace, String name) throws IOException, XmlException {
        require(type, namespace, name);
    }

    public String getName() {
        return parser.getName();
    }

    public String nextText() throws IOException, XmlException {
        try {
            return parser.nextText();
        } catch (XmlPullParserException e) {
            throw new XmlException(e.getMessage());
        }
    }

    public String getAttributeValue(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }

    public String nextTextOf(String namespace, String name) {
        return getAttributeValue(namespace, name);
    }
}
