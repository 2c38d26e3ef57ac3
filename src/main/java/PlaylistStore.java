/*
 * Keeps named playlist entries in a record store and builds lists of them by category. Every
 * method opens the store, does its work and closes the store in a finally block. The add methods
 * build an InfoRecord and call save, which skips duplicates and stamps the sequence number.
 * loadList filters the entries by category and sorts them newest first. The recent and
 * latest-download lists are held at ten entries by removing the oldest before adding.
 * loadAllFromService and loadByCategory read from MediaLibrary instead and convert its QueueEntry
 * objects.
 */
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Entries live in the "PlylstItm1" record store as UTF-8 text, with fields split using "[@#$]".
 * Field 0 is matched against the name and field 1 against listName, the category. Field
 * 3 is the sequence number used for sorting.
 */
public class PlaylistStore {

    /**
     * Shared instance, created by the first getInstance call and returned by every later one.
     */
    private static PlaylistStore instance = null;

    public static PlaylistStore getInstance() {
        if (instance == null) {
            instance = new PlaylistStore();
        }
        return instance;

    }

    /**
     * Returns an empty Vector if the store cannot be opened. Entries added before a failure are
     * still returned. The final true argument asks the enumeration to track changes to the store.
     */
    public Vector loadList(final String category) {
        Vector vector = new Vector();
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore("PlylstItm1", true);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(
                    new RecordFilter() {
                        // Each record is decoded as UTF-8, trimmed and split. Field 1 must equal
                        // the category. ownerValue stays null, so field 0 is never checked. A
                        // record that throws, for example one with too few fields, is left out.
                        public boolean matches(byte[] candidate) {
                            String s = null;
                            try {
                                s = new String(candidate, "UTF-8");
                                s = s.trim();
                                String as[] = NetUtil.splitString(s,
                                        "[@#$]");
                                if (as[categoryIndex].equals(categoryValue)) {
                                    if (ownerValue == null) {
                                        return true;
                                    }
                                    return as[ownerIndex].equals(ownerValue);
                                }
                            } catch (Exception exception) {

                            }
                            return false;
                        }

                        private String categoryValue;
                        private String ownerValue;
                        private int categoryIndex;
                        private int ownerIndex;

                        {
                            categoryValue = category;
                            ownerValue = null;
                            categoryIndex = 1;
                            ownerIndex = 0;
                        }
                    } ,
                    new RecordComparator() {
                        // For example, sequence numbers 5 and 12 make compare return 1, so 12
                        // comes first. If either field fails to parse, the pair compares as equal.
                        public int compare(byte[] record1,
                                byte[] record2) {
                                String s1 = null;
                                String s2 = null;
                                try {
                                    s1 = new String(record1, "UTF-8");
                                    s1 = s1.trim();
                                    s2 = new String(record2, "UTF-8");
                                    s2 = s2.trim();
                                    String as[] = NetUtil.splitString(s1, "[@#$]");
                                    String as1[] = NetUtil.splitString(s2, "[@#$]");
                                    // newest (highest sequence number) first
                                    if (Integer.parseInt(as[3]) < Integer.parseInt(as1[3])) {
                                        return 1;
                                    } else if (Integer.parseInt(as[3]) > Integer.parseInt(as1[3])) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return 0;
                        }
                    } ,
                    true);
            int i = 0;
            do {
                if (!recordenumeration.hasNextElement()) {
                    break;
                }
                InfoRecord obj = new InfoRecord(recordenumeration.nextRecord());
                if (obj != null) {
                    vector.addElement(obj);
                    // After the tenth entry is added, i becomes 10 and the loop stops, but only
                    // for the three capped categories. All other categories return every match.
                    if (++i > 9 &&
                            (category.equals("在线-最近播放") || category.equals("本地-最近播放")
                            || category.equals("最新下载"))) {
                        break;
                    }
                }
            } while (true);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (recordstore != null) {
                    recordstore.closeRecordStore();
                    recordstore = null;
                }
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }
        return vector;
    }

    /**
     * Adds obj unless a record with the same name and listName already exists. Record IDs start at
     * 1, so a result of -1 from findRecordId means none was found.
     */
    public void save(InfoRecord obj) throws RecordStoreFullException {
        RecordStore recordstore;

        int i;
        // Duplicates are judged by name and listName alone. Any positive id means the entry is
        // already stored and nothing is written. A failed lookup returns -1, so the add still goes
        // ahead.
        i = findRecordId(obj.name, obj.listName);
        if ( i > 0 ) {
            return;
        }

        recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore("PlylstItm1", true);
            // order is set to the id the record is about to get before it is serialised: ids are
            // never reused, so it is above every earlier entry's even after deletes.
            obj.order = String.valueOf(recordstore.getNextRecordID());

            // Serialised only after order is set, so the stored bytes carry the sequence number.
            byte data[] = obj.toBytes();
            recordstore.addRecord(data, 0, data.length);
        } catch ( RecordStoreFullException ex ) {
            throw ex;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {

            try {
                if (recordstore != null) {
                    recordstore.closeRecordStore();
                    recordstore = null;
                }
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }

    }

    /**
     * Matching uses only name and listName, so a record with just those two fields set is enough.
     * Only the first match is deleted.
     */
    public void remove(InfoRecord obj) {
        RecordStore recordstore = null;
        try {
            int i = findRecordId(obj.name, obj.listName);
            // A negative id means no match or a failed lookup. Either way, nothing is deleted.
            if (i < 0) {
                return;
            }
            recordstore = RecordStore.openRecordStore("PlylstItm1", true);
            recordstore.deleteRecord(i);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (recordstore != null) {
                    recordstore.closeRecordStore();
                }
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
            recordstore = null;
        }
    }

    /**
     * first is compared with field 0 and second with field 1. A null second accepts any field 1.
     * With no comparator, the id returned is the first one the enumeration yields. The method
     * returns -1 on no match and on any exception.
     */
    public int findRecordId(final String first, final String second) {
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore("PlylstItm1", true);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(
                    new RecordFilter() {
                        public boolean matches(byte[] candidate) {
                            String s = null;
                            try {
                                s = new String(candidate, "UTF-8");
                                s = s.trim();
                                String as[] = NetUtil.splitString(s, "[@#$]");
                                if (as[firstIndex].equals(firstValue)) {
                                    if (secondValue == null) {
                                        return true;
                                    }
                                    return as[secondIndex].equals(secondValue);
                                }
                            } catch (Exception exception) {
                            }
                            return false;
                        }

                        private String firstValue;
                        private String secondValue;
                        private int firstIndex;
                        private int secondIndex;

                        {
                            firstValue = first;
                            secondValue = second;
                            firstIndex = 0;
                            secondIndex = 1;
                        }
                    } ,
                    null, true);
            if (!recordenumeration.hasNextElement()) {
                return -1;
            } else {
                return recordenumeration.nextRecordId();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (recordstore != null) {
                    recordstore.closeRecordStore();
                    recordstore = null;
                }
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Each getter passes its fixed category string to loadList. Only this list and the two recent
     * lists are capped at ten entries.
     */
    public Vector getLatestDownloads() {
        return loadList("最新下载");
    }

    public Vector getOnlineRecent() {
        return loadList("在线-最近播放");
    }

    public Vector getOnlineFavorites() {
        return loadList("在线-我的最爱");
    }

    public Vector getLocalRecent() {
        return loadList("本地-最近播放");
    }

    public Vector getLocalFavorites() {
        return loadList("本地-我的最爱");
    }

    /**
     * Converts the library's entries: savePath goes to lyrics, filePath to name and title to
     * title. Returns null on failure, whereas loadByCategory returns what it has collected.
     */
    public Vector loadAllFromService() {
        MediaLibrary library = MediaLibrary.getInstance();
        try {
            // Uses the same conversion as loadByCategory, but passes a null category and -1 as the
            // type argument.
            Vector vec = library.findRecords(null, -1);
            Vector vector = new Vector();
            for (int i = 0; i < vec.size(); i++) {
                QueueEntry obj = (QueueEntry) vec.elementAt(i);
                InfoRecord rms = new InfoRecord();
                rms.lyrics = obj.savePath;
                rms.name = obj.filePath;
                rms.title = obj.title;
                vector.addElement(rms);
            }
            return vector;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            library = null;
        }

        return null;
    }

    public Vector loadByCategory(String category, int serviceId) {
        MediaLibrary library = MediaLibrary.getInstance();
        // Maps serviceId 6, 7 and 8 to 8, 9 and 11. Any other value gives -1, the same argument
        // loadAllFromService uses.
        int i = -1;
        if (serviceId == 6) {
            i = 8;
        } else if (serviceId == 7) {
            i = 9;
        } else if (serviceId == 8) {
            i = 11;
        }

        Vector vector = new Vector();
        try {
            Vector vec = library.findRecords(category, i);
            for (int n = 0; n < vec.size(); n++) {
                InfoRecord rms = new InfoRecord();
                QueueEntry obj = (QueueEntry) vec.elementAt(n);
                rms.lyrics = obj.savePath;
                rms.name = obj.filePath;
                rms.title = obj.title;
                vector.addElement(rms);
            }
            return vector;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            library = null;
        }
        return vector;
    }

    public void addLatestDownload(String title, String name, String lyricsURL)
            throws RecordStoreFullException {
        // Keeps the list at 10 entries. When it is full, element 9, the lowest sequence number in
        // the newest-first order, is removed first, unless the entry is listed already (save then
        // adds nothing).
        Vector vector = getLatestDownloads();
        if (vector != null && vector.size() == 10 && findRecordId(name, "最新下载") < 0) {
            remove((InfoRecord) vector.elementAt(9));
        }
        InfoRecord rms = new InfoRecord();
        rms.listName = "最新下载";
        rms.title = title;
        rms.name = name;
        rms.lyrics = lyricsURL;
        save(rms);
    }

    /**
     * Favourite lists have no size cap. A name already in this list is ignored by save.
     */
    public void addOnlineFavorite(String title, String name, String url,
            String lyricsURL) throws RecordStoreFullException {
        InfoRecord rms = new InfoRecord();
        rms.listName = "在线-我的最爱";
        rms.title = title;
        rms.url = url;
        rms.lyrics = lyricsURL;
        rms.name = name;
        save(rms);
    }

    public void addLocalFavorite(String title, String name, String lyricsURL)
            throws RecordStoreFullException {
        InfoRecord rms = new InfoRecord();
        rms.listName = "本地-我的最爱";
        rms.title = title;
        rms.name = name;
        rms.lyrics = lyricsURL;
        save(rms);
    }

    /**
     * The arguments come in a different order from addOnlineFavorite: url comes second and name
     * last. A name that is already listed keeps its old sequence number, so replaying it does not
     * move it to the top.
     */
    public void addOnlineRecent(String title, String url, String lyricsURL,
            String name) throws RecordStoreFullException {
        Vector vector = getOnlineRecent();
        if (vector != null && vector.size() == 10 && findRecordId(name, "在线-最近播放") < 0) {
            remove((InfoRecord) vector.elementAt(9));
        }
        InfoRecord rms = new InfoRecord();
        rms.listName = "在线-最近播放";
        rms.title = title;
        rms.name = name;
        rms.url = url;
        rms.lyrics = lyricsURL;
        save(rms);
    }

    /**
     * Follows the same cap-then-save steps as addLatestDownload, applied to the local recent list.
     */
    public void addLocalRecent(String title, String name, String lyricsURL)
            throws RecordStoreFullException {
        Vector vector = getLocalRecent();
        if (vector != null && vector.size() == 10 && findRecordId(name, "本地-最近播放") < 0) {
            remove((InfoRecord) vector.elementAt(9));
        }
        InfoRecord rms = new InfoRecord();
        rms.listName = "本地-最近播放";
        rms.title = title;
        rms.name = name;
        rms.lyrics = lyricsURL;
        save(rms);
    }

    /**
     * remove needs only name and listName to find the record.
     */
    public void removeOnlineFavorite(String name) {
        InfoRecord rms = new InfoRecord();
        rms.listName = "在线-我的最爱";
        rms.name = name;
        remove(rms);
    }

    public void removeLocalFavorite(String name) {
        InfoRecord rms = new InfoRecord();
        rms.listName = "本地-我的最爱";
        rms.name = name;
        remove(rms);
    }

    /**
     * Only the entry in the latest-downloads list is removed. The same name in other lists stays.
     */
    public void removeLatestDownload(String name) {
        InfoRecord rms = new InfoRecord();
        rms.listName = "最新下载";
        rms.name = name;
        remove(rms);
    }

}
