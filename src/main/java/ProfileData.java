public class ProfileData {
	public String setting1;
	public String setting2;
	public String setting3;
	public String setting4;
	public String setting5;
	public String setting6;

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
		this.setting1 = parts[0];
		this.setting2 = parts[1];
		this.setting3 = parts[2];
		this.setting4 = parts[3];
		this.setting5 = parts[4];
		this.setting6 = parts[5];
	}

	public byte[] toBytes() {
		byte[] bytes = null;
		try {
			bytes = (this.setting1 + "[@#$]" + this.setting2 + "[@#$]" + this.setting3 + "[@#$]" + this.setting4 + "[@#$]" + this.setting5 + "[@#$]" + this.setting6 + "[@#$]").getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
