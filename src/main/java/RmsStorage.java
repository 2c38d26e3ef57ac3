/*
 * Keeps downloaded media bytes in MIDP record stores, one store per file. Each store is named
 * after the numeric id that the superclass's findRecordId returns for that file. All of a file's
 * content lives in record 1, which saveFile creates on the first chunk and then extends with each
 * later chunk. The superclass holds the metadata entries: loadRecord adds a stream over record 1
 * to the task the superclass returns, and deleteMedia removes the store before the superclass
 * entry. Only one instance exists, created lazily by getInstance.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class RmsStorage extends BaseMediaStore {
	private RmsStorage() {
	}

	private static RmsStorage instance;

	public static BaseMediaStore getInstance() {
		if (instance == null) {
			instance = new RmsStorage();
		}
		return instance;
	}

	public void deleteFile(String fileName) {
	}

	public boolean fileExists(String fileName) {
		return super.hasRecord(fileName);
	}

	public String getMusicPath() {
		return null;
	}

	public void deleteMedia(String fileName) throws Exception {
		// A negative id means no entry exists, so nothing is deleted.
		int index = super.findRecordId(fileName);
		if (index < 0) {
			return;
		}

		try {
			// A failure to delete the store is printed, and the superclass entry is still removed
			// below.
			RecordStore.deleteRecordStore(String.valueOf(index));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.deleteRecord(index);
	}

	public DownloadTask loadRecord(String fileName) throws Exception {
		DownloadTask task = super.loadRecord(fileName);

		int index = super.findRecordId(fileName);
		if (index < 0) {
			return null;
		}

		RecordStore rs = null;
		byte[] stream = null;
		InputStream istream = null;

		try {
			rs = RecordStore.openRecordStore(String.valueOf(index), true);
			// The whole file is read into memory and wrapped as the task's stream.
			stream = rs.getRecord(1);
			istream = new ByteArrayInputStream(stream);
			task.stream = istream;
		} catch (Throwable e) {
			if (istream != null) {
				istream.close();
				istream = null;
			}
			stream = null;

			e.printStackTrace();
			// Any error, including running out of memory, gives null rather than a partly filled
			// task; the finally block still closes the store.
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return task;
	}

	public void saveFile(byte[] buf, String path) throws Exception {
		int index = super.findRecordId(path);
		if (path == null || path.length() == 0) {
			return;
		}
		if (index < 0) {
			throw new Exception("保存数据失败");
		}

		RecordStore rs = null;
		try {
			// Passing true creates the store if it is missing, so the first chunk for a path goes
			// into a new empty store.
			rs = RecordStore.openRecordStore(String.valueOf(index), true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if (!re.hasNextElement()) {
				// In a new store the first record added gets id 1, which the other methods read.
				rs.addRecord(buf, 0, buf.length);
			} else {
				// new data is appended to the single record
				int re_index = 1;
				byte[] data = rs.getRecord(re_index);
				System.gc();
				// Example: 1000 bytes already stored plus a 500-byte chunk needs 1500 bytes free
				// after the collection, or the save fails with "内存不足".
				if (Runtime.getRuntime().freeMemory() < data.length
						+ buf.length) {
					throw new Exception("内存不足");
				}
				byte[] newData = new byte[data.length + buf.length];
				System.arraycopy(data, 0, newData, 0, data.length);
				System.arraycopy(buf, 0, newData, data.length, buf.length);
				// Record 1 is replaced by the joined array, so it always holds every chunk in the
				// order it arrived.
				rs.setRecord(re_index, newData, 0, newData.length);
				newData = null;
				data = null;
			}
		} finally {
			if (rs != null) {
				rs.closeRecordStore();
				rs = null;
			}
		}
	}

	/**
	 * Gives 0 when no id is found, when the store is empty or on any error; otherwise it gives the
	 * size of record 1, the total of all appended chunks.
	 */
	public long fileSize(String fileName) throws Exception {
		int index = super.findRecordId(fileName);
		if (index == -1) {
			return 0;
		}
		RecordStore rs = null;
		long size = 0;

		try {
			rs = RecordStore.openRecordStore(String.valueOf(index), true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if (re.hasNextElement()) {
				size = rs.getRecordSize(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return size;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
					rs = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return size;
	}
}
