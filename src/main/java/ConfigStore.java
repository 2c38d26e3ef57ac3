/*
 * Keeps nine user settings as strings in one shared instance and persists them in the
 * "ConfigStore1" record store as a single UTF-8 record, with each value followed by a [@#$]
 * marker. The constructor and load copy the tokens of the last enumerated record into the fields
 * in a fixed order. save writes serialize's output over that record, or adds a record when the
 * store is empty. Every store error is printed and swallowed, so the fields keep their defaults or
 * earlier values.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ConfigStore {
	public String setting1 = "";
	public String downloadStartHour = "0";
	public String downloadEndHour = "0";
	public String setting4 = "";
	public String volumeLevel = "100";
	public String playMode = "1";
	public String listMode = "0";
	public String searchQuery = "";
	public String backlightMode = "1";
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

				// The empty loop leaves id holding the id of the last record the enumeration
				// returns; the count check above guarantees it runs at least once.
				for(enumer = store.enumerateRecords(null, null, false), id = 0; enumer.hasNextElement(); id = enumer.nextRecordId()) {
				}
				data = store.getRecord(id);
				tokens = MediaFileUtil.splitString(new String(data, "UTF-8"), "[@#$]");
				// If splitting yields fewer than nine tokens, the index error is caught after the
				// earlier fields have already been set.
				this.setting1 = tokens[0];
				this.downloadStartHour = tokens[1];
				this.downloadEndHour = tokens[2];
				this.setting4 = tokens[3];
				this.volumeLevel = tokens[4];
				this.playMode = tokens[5];
				this.listMode = tokens[6];
				this.searchQuery = tokens[7];
				this.backlightMode = tokens[8];
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// The finally block runs even after the catch returns, so every open is paired with a
			// close.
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

	/**
	 * Lazily creates the single instance; its constructor already loads the stored values.
	 */
	public static ConfigStore getInstance() {
		if(instance == null) {
			instance = new ConfigStore();
		}
		return instance;
	}

	/**
	 * The field order here must match the token order read back in load and the constructor; a
	 * failed encoding returns null.
	 */
	private byte[] serialize() {
		byte[] bytes = null;
		try {
			bytes = (this.setting1 + "[@#$]" + this.downloadStartHour + "[@#$]" + this.downloadEndHour + "[@#$]" + this.setting4 + "[@#$]" + this.volumeLevel + "[@#$]" + this.playMode + "[@#$]" + this.listMode + "[@#$]" + this.searchQuery + "[@#$]" + this.backlightMode + "[@#$]").getBytes("UTF-8");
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
			// With no records the loop never runs and id stays -1, so a first record is added;
			// otherwise the last enumerated record is replaced. A null from serialize makes
			// data.length throw, and the catch reports it without writing anything.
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
				this.downloadStartHour = tokens[1];
				this.downloadEndHour = tokens[2];
				this.setting4 = tokens[3];
				this.volumeLevel = tokens[4];
				this.playMode = tokens[5];
				this.listMode = tokens[6];
				this.searchQuery = tokens[7];
				this.backlightMode = tokens[8];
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
