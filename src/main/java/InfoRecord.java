/**
 * Holds six text fields of a media record and converts them to and from one UTF-8 byte array in
 * which each field is followed by the "[@#$]" separator. The byte constructor reverses toBytes,
 * reading the pieces back in the order name, listName, title, order, url, lyrics.
 */
public class InfoRecord {
    public String name;
    public String listName;
    public String title;
    public String order;
    public String url;
    public String lyrics;

    public InfoRecord(){}

    public InfoRecord(byte[] data) {
        String text = "";
        String[] info = null;
        try {
            text = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fewer than six pieces makes the index reads below throw, so the data must follow the
        // layout that toBytes writes.
        info = NetUtil.splitString(text, "[@#$]");
        this.name = info[0];
        this.listName = info[1];
        this.title = info[2];
        this.order = info[3];
        this.url = info[4];
        this.lyrics = info[5];
    }

    public byte[] toBytes() {
        byte[] data = null;

        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(name);
            buffer.append("[@#$]");
            buffer.append(listName);
            buffer.append("[@#$]");
            buffer.append(title);
            buffer.append("[@#$]");
            buffer.append(order);
            buffer.append("[@#$]");
            buffer.append(url);
            buffer.append("[@#$]");
            buffer.append(lyrics);
            buffer.append("[@#$]");
            // StringBuffer writes a null field as the text null, and if encoding fails the method
            // returns null.
            return data = buffer.toString().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }
}
