/**
 * A malformed or unexpected XML document, as the parsers report it.
 */
public class XmlException extends Exception {
    public XmlException(String message) {
        super(message);
    }
}
