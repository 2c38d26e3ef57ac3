/**
 * Six string fields of one entry. toBytes encodes them as UTF-8 text with each value followed by a
 * [@#$] marker, and the byte constructor splits them back in the same order; fewer than six parts
 * makes the constructor throw an index error.
 */
public class ProfileData {
	public String path;
	public String listName;
	public String title;
	public String order;
	public String lyrics;
	public String artist;

	public ProfileData() {
	}

	public ProfileData(byte[] data) {
		String text = "";
		try {
			text = new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] parts = MediaFileUtil.splitString(text, "[@#$]");
		this.path = parts[0];
		this.listName = parts[1];
		this.title = parts[2];
		this.order = parts[3];
		this.lyrics = parts[4];
		this.artist = parts[5];
	}

	public byte[] toBytes() {
		byte[] bytes = null;
		try {
			bytes = (this.path + "[@#$]" + this.listName + "[@#$]" + this.title + "[@#$]" + this.order + "[@#$]" + this.lyrics + "[@#$]" + this.artist + "[@#$]").getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
