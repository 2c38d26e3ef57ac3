/*
 * Persists QueueEntry data in the "MediaInfo1" record store, matching records by the fifth
 * separator-delimited field of each record. findRecordId is the lookup that loadInfo, exists and
 * storeInfo rely on. Each of these methods opens the store, does its work and closes it again, so
 * no handle is kept between calls. storeInfo skips an entry whose filePath is already stored and
 * writes the new record id into the entry's version. Subclasses supply the key, deletion, writing,
 * size and saved-state behaviour.
 */
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

public abstract class MediaInfoStore {
    
    /**
     * Returns null rather than throwing when nothing matches: findRecordId gives -1, getRecord
     * rejects that id, and the catch swallows the error.
     */
    public QueueEntry loadInfo(String key) throws IOException {
        RecordStore store = null;
        byte[] record = null;
        QueueEntry entry = null;

        try {
            store = RecordStore.openRecordStore("MediaInfo1", true);
            int recordId = this.findRecordId(key);
            record = store.getRecord(recordId);
            entry = new QueueEntry(record);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(store != null){
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                store = null;
            }
            record = null;
        }

        return entry;
    }

    public abstract String getRecordKey();


    public abstract void deleteInfo(String key);

    public abstract void writeRecord(byte[] data, String key) throws Exception;

    public abstract long fileSize(String key);

    public boolean exists(String key) {
        // Record ids in a record store start at 1, so any positive id means a match, while -1
        // means no match or an error.
        return this.findRecordId(key) > 0;
    }

    public abstract boolean isSaved(String key);

    public void onChanged(String key) {
    }

    public void storeInfo(QueueEntry entry) throws Exception {
        // An entry whose filePath already matches a stored record is not added again.
        if(this.findRecordId(entry.filePath) > 0) {
            return;
        } else {
            RecordStore store = null;
            byte[] data = null;

            try {
                store = RecordStore.openRecordStore("MediaInfo1", true);
                byte[] bytes;
                data = bytes = entry.toBytes();
                int recordId = store.addRecord(bytes, 0, bytes.length);
                // The new record id is kept as text in the entry's version field.
                entry.version = String.valueOf(recordId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (store != null) {
                    // Failures while adding are only printed, but an exception from closing the
                    // store is not caught here and reaches the caller.
                    store.closeRecordStore();
                    store = null;
                    data = null;
                }

            }

        }
    }

    public int findRecordId(final String key) {
        RecordStore store = null;
        RecordEnumeration enumeration = null;
        try {
            store = RecordStore.openRecordStore("MediaInfo1", true);
            // match records whose fifth field equals the key
            enumeration = store.enumerateRecords(new RecordFilter() {
                public boolean matches(byte[] candidate) {
                    String mPath = null;
                    String[] infos = null;
                    try {
                        mPath = new String(candidate, "UTF-8");
                        mPath = mPath.trim();

                        infos = NetUtil.splitString(mPath, "[@#$]");
                        String mUrl = infos[4];
                        if (mUrl.equals(key)) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        // A record that cannot be decoded or has fewer than five fields counts as
                        // no match.
                        return false;
                    }
                }
            }, null, true);
            if (enumeration.hasNextElement()) {
                // Returning here still runs the finally block, so the store is closed on every
                // path.
                return enumeration.nextRecordId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                store = null;
            }
        }
        return -1;
    }
}
