/*
 * Keeps download metadata as byte records in the RMS store "MediaInfo1" and leaves file handling
 * to subclasses through abstract methods. Each operation opens the store, does its work and closes
 * it in a finally block, so no handle is kept between calls. findRecordId is the lookup the other
 * methods build on: it returns the id of a record whose column 4 equals a uri, or -1 when none
 * matches.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

public abstract class BaseMediaStore {

    /**
     * When no record matches, findRecordId yields -1 and getRecord(-1) throws. The catch then
     * returns the still-null task, so "not found" and any other failure both give null.
     */
    public DownloadTask loadRecord(String uri) throws Exception {
        RecordStore rs = null;
        DownloadTask task = null;
        try {
            int id = findRecordId(uri); // before opening: MicroEmulator's RMS does not count nested opens
            rs = RecordStore.openRecordStore("MediaInfo1", true);
            byte[] data = rs.getRecord(id);
            return new DownloadTask(data);
        } catch (Exception e) {
            e.printStackTrace();
            return task;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rs = null;
            }
        }
    }

    public boolean hasRecord(String uri) {
        try {
            int id = findRecordId(uri);
            // RMS record ids start at 1, so both the -1 "not found" result and a failed lookup
            // give false.
            return (id > 0);
        } catch (Exception ex) {
        }
        return false;
    }

    public abstract boolean fileExists(String uri);

    public abstract long fileSize(String uri) throws Exception;

    public void onDeleted(String uri) {
    }

    public abstract void deleteFile(String uri);

    public abstract void deleteMedia(String uri) throws Exception;

    public abstract void saveFile(final byte[] contents, String uri)
            throws Exception;

    /**
     * Errors, such as an id that no longer exists, are printed and swallowed, so the caller cannot
     * tell whether anything was deleted.
     */
    public void deleteRecord(int recordId) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("MediaInfo1", true);
            rs.deleteRecord(recordId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rs = null;
            }
        }
    }

    public void saveRecord(DownloadTask task) throws Exception {
        // If a record with this filePath already exists, nothing is added and task.version stays
        // unchanged; an exception from the lookup reaches the caller.
        if (findRecordId(task.filePath) > 0) {
            return;
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("MediaInfo1", true);
            byte[] data = task.toBytes();
            int recordId = rs.addRecord(data, 0, data.length);
            data = null;
            // The new record id is stored as a string in version, so the caller can later address
            // this record directly.
            task.version = String.valueOf(recordId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
        }
    }

    public int findRecordId(final String uri) throws Exception {
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore("MediaInfo1", true);
            // Each record is decoded as trimmed UTF-8 and split with MediaFileUtil.splitString
            // using the separator argument "[@#$]". A row that fails to decode or has fewer than
            // five columns throws inside the filter and counts as a non-match.
            RecordFilter filter = new RecordFilter() {
                public boolean matches(byte[] rawData) {
                    try {
                        String row = new String(rawData, "UTF-8").trim();
                        String[] cols = MediaFileUtil.splitString(row, "[@#$]");
                        if (cols[4].equals(uri)) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                    }
                    return false;
                }
            };
            // No comparator is given, so the order is undefined and, with several matches, which
            // id is returned is not fixed.
            re = rs.enumerateRecords(filter, null, true);
            if (!re.hasNextElement()) {
                return -1;
            }
            return re.nextRecordId();
        } catch (Exception e) {
            e.printStackTrace();
            // Lookup failures are rethrown, so callers such as hasRecord wrap this call.
            throw e;
        } finally {
            if (re != null) {
                re.destroy();
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rs = null;
            }
        }
    }

    public abstract String getMusicPath();

}
