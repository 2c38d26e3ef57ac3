import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ConfigStore {
	public String setting1 = "";
	public String setting2 = "0";
	public String setting3 = "0";
	public String setting4 = "";
	public String setting5 = "100";
	public String setting6 = "1";
	public String setting7 = "0";
	public String setting8 = "";
	public String setting9 = "1";
	private static ConfigStore instance;

	private ConfigStore() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("ConfigStore1", true);
		} catch (Exception err){
			err.printStackTrace();
		}

		if(store == null) {
			return;
		}

		try {
			if(store.getNumRecords() > 0) {
				RecordEnumeration enumer;
				int id;
				byte[] data;
				String[] tokens;

				for(enumer = store.enumerateRecords(null, null, false), id = 0; enumer.hasNextElement(); id = enumer.nextRecordId()) {
				}
				data = store.getRecord(id);
				tokens = MediaFileUtil.splitString(new String(data, "UTF-8"), "[@#$]");
				this.setting1 = tokens[0];
				this.setting2 = tokens[1];
				this.setting3 = tokens[2];
				this.setting4 = tokens[3];
				this.setting5 = tokens[4];
				this.setting6 = tokens[5];
				this.setting7 = tokens[6];
				this.setting8 = tokens[7];
				this.setting9 = tokens[8];
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if(store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
				store = null;
			}

		}

	}

	public static ConfigStore getInstance() {
		if(instance == null) {
			instance = new ConfigStore();
		}
		return instance;
	}

	private byte[] serialize() {
		byte[] bytes = null;
		try {
			bytes = (this.setting1 + "[@#$]" + this.setting2 + "[@#$]" + this.setting3 + "[@#$]" + this.setting4 + "[@#$]" + this.setting5 + "[@#$]" + this.setting6 + "[@#$]" + this.setting7 + "[@#$]" + this.setting8 + "[@#$]" + this.setting9 + "[@#$]").getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public void save() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("ConfigStore1", true);
		} catch (Exception err){
			err.printStackTrace();
		}

		if(store == null) {
			return;
		}

		try {
			RecordEnumeration enumer = store.enumerateRecords(null, null, false);
			int id = -1;

			for(; enumer.hasNextElement(); id = enumer.nextRecordId()) {
			}
			byte[] data = this.serialize();
			if(id == -1) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(id, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if(store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}

				store = null;
			}

		}

	}

	public void load() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("ConfigStore1", true);
		} catch (Exception err){
			err.printStackTrace();
		}

		if(store == null) {
			return;
		}

		try {
			if(store.getNumRecords() > 0) {
				RecordEnumeration enumer = store.enumerateRecords(null, null, false);

				int id = 0;
				for(id = 0; enumer.hasNextElement(); id = enumer.nextRecordId()) {
				}
				byte[] data = store.getRecord(id);
				String[] tokens = MediaFileUtil.splitString(new String(data, "UTF-8"), "[@#$]");
				this.setting1 = tokens[0];
				this.setting2 = tokens[1];
				this.setting3 = tokens[2];
				this.setting4 = tokens[3];
				this.setting5 = tokens[4];
				this.setting6 = tokens[5];
				this.setting7 = tokens[6];
				this.setting8 = tokens[7];
				this.setting9 = tokens[8];
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if(store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}

				store = null;
			}

		}

	}
}
