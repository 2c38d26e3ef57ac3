/*
 * Keeps songs and playlist items in two MIDP record stores, each record a UTF-8 string whose
 * fields are joined by "[@#$]" and split with MediaFileUtil.splitString. Songs live in
 * "PlayList1", matched on field 1, the name. Items live in "PlylstItm1" with field 0 path, field 1
 * list name and field 3 a numeric order. Each method opens a store, does its work and closes it in
 * finally. Most failures are printed and swallowed, yielding an empty result, null or -1. The
 * recent and latest-download helpers cap their lists at ten entries, while the download views are
 * built from FileMediaStore records.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * 资源仓库
 */
public class HistoryStore {

    /**
     * Shared instance, created lazily by getInstance on first call and kept for the life of the
     * class.
     */
    private static HistoryStore instance = null;

    public static HistoryStore getInstance() {
        if (instance == null) {
            instance = new HistoryStore();
        }
        return instance;
    }

    //获取播放列表
    public Hashtable loadAllSongs() {
        // Keys are "1", "2", ... in enumeration order; with no comparator that order is left to
        // the record store, so a key does not name a fixed song. An error part way through returns
        // the songs read so far.
        Hashtable playLists = new Hashtable();
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("PlayList1", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            int index = 1;
            while (re.hasNextElement()) {
                SongRecord song = new SongRecord(re.nextRecord());
                if (song != null) {
                    playLists.put(index + "", song);
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return playLists;

    }

    //将一首歌存入播放列表

    public void saveSong(SongRecord song) {
        // Record IDs start at 1, so a positive result means a song with this name exists and
        // nothing is stored, keeping names unique in "PlayList1".
        if (findSongId(song.name) > 0) return;
        RecordStore rs = null;
        byte[] b = null;
        try {
            rs = RecordStore.openRecordStore("PlayList1", true);
            b = song.toBytes();
            // The new record ID is put in playlistId after the bytes have already been built from
            // the object.
            song.playlistId = String.valueOf(rs.addRecord(b, 0, b.length));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    //根据名字读取列表中歌曲
    public SongRecord loadSong(String name) {
        SongRecord song = null;
        int strInt = findSongId(name);
        // Returns null when no song has this name, and also when reading or parsing the record
        // fails.
        if (strInt <= 0) return null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("PlayList1", true);
            byte[] b = rs.getRecord(strInt);
            song = new SongRecord(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return song;
    }

    //删除列表中歌曲
    public void removeSong(SongRecord song) {
        // getItems matches field 1, so this first deletes every item whose list name equals the
        // song's name, then deletes the song record itself.
        Vector vs = getItems(song.name);
        for (int i = 0; i < vs.size(); i++) {
            this.removeItem((ProfileData) vs.elementAt(i));
        }
        int strInt = findSongId(song.name);
        if (strInt <= 0) return;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("PlayList1", true);
            rs.deleteRecord(strInt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns the items of one list, highest order first. The filter requires field 1 to equal
     * playlistId; secondValue is never set, so the second check never runs. Records too short to
     * index are caught and excluded rather than ending the read.
     */
    public Vector getItems(final String playlistId) {
        Vector playListItems = new Vector();
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("PlylstItm1", true);
            long t0 = System.currentTimeMillis();
            RecordEnumeration re = rs.enumerateRecords(new RecordFilter() {
            	private  String value = playlistId;
            	private  String secondValue;
            	private  int index = 1;
            	private  int secondIndex = 0;
                public boolean matches(byte[] candidate) {
                    String[] vi = null;
                    try {
                        String src = new String(candidate, "UTF-8");
                        src = src.trim();
                        vi = MediaFileUtil.splitString(src, "[@#$]");
                        if (vi[index].equals(value)) {
                            if (secondValue == null) {
                                return true;
                            } else {
                                if (vi[secondIndex].equals(secondValue)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        } else {
                            return false;
                        }
                    } catch (Exception e2) {
                        return false;
                    }
                }
            }, new RecordComparator() {
                // 按第4个字段从大到小排序
                public int compare(byte[] op1, byte[] op2) {
                    String[] vi1 = null;
                    String[] vi2 = null;
                    try {
                        String o1 = new String(op1, "UTF-8");
                        o1 = o1.trim();
                        String o2 = new String(op2, "UTF-8");
                        o2 = o2.trim();
                        vi1 = MediaFileUtil.splitString(o1, "[@#$]");
                        vi2 = MediaFileUtil.splitString(o2, "[@#$]");
                        // Field 3 is compared as an int, so larger orders come first; a field that
                        // does not parse makes the pair count as equal.
                        if (Integer.parseInt(vi1[3]) < Integer.parseInt(vi2[3])) {
                            return RecordComparator.FOLLOWS;
                        } else if (Integer.parseInt(vi1[3]) > Integer.parseInt(vi2[3])) {
                            return RecordComparator.PRECEDES;
                        } else {
                            return RecordComparator.EQUIVALENT;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return RecordComparator.EQUIVALENT;
                    }
                }
            }, true);

            int _count = 0;

            while (re.hasNextElement()) {
                ProfileData item = new ProfileData(re.nextRecord());
                if (item != null) {
                    playListItems.addElement(item);
                    _count++;
                    // Only the two recent lists and the latest-downloads list are cut off, after
                    // their tenth item; any other list returns every match. A latest-downloads
                    // list of 12 records returns its 10 highest orders.
                    if ((_count <= 9)
                            || (!(playlistId.equals("在线-最近播放")
                            || playlistId.equals("本地-最近播放") || playlistId.equals("最新下载")))) {
                        continue;
                    }
                    break;
                }
            }
            long t1 = System.currentTimeMillis();
            System.out.println("playerlistaccessor-getplaylistitem's time");
            System.out.println((int) (t1 - t0));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return playListItems;
    }

    //增加歌曲至列表尾部
    public void addItem(ProfileData profile) throws RecordStoreFullException {
        // An item whose path is already in this list is skipped silently, so adding it again does
        // not move it to the front.
        if (findItemId(profile.path, profile.listName) > 0) return;
        RecordStore rs = null;
        byte[] b = null;
        try {
            rs = RecordStore.openRecordStore("PlylstItm1", true);
            // The order field is set to the ID the next record will get, so it equals the new
            // record's ID and newer items sort ahead in getItems. Only RecordStoreFullException
            // reaches the caller; other errors are printed.
            profile.order = new StringBuffer().append("").append(
                    rs.getNextRecordID()).toString();
            b = profile.toBytes();

            rs.addRecord(b, 0, b.length);
        } catch (RecordStoreFullException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    //删除列表中歌曲
    public void removeItem(ProfileData item) {
        RecordStore rs = null;
        try {
            // When nothing matches, the id is -1, deleteRecord throws and the catch below prints
            // it, so removing an absent item changes nothing.
            int id = findItemId(item.path, item.listName);
            rs = RecordStore.openRecordStore("PlylstItm1", true);
            rs.deleteRecord(id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    //按名字查找歌曲记录的id
    public int findSongId(final String name) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("PlayList1", true);
            // Matches field 1 against the name and returns the first matching record ID, or -1
            // when none matches or the store cannot be read. The return inside try still runs the
            // finally block, so the store is closed.
            RecordEnumeration re = rs.enumerateRecords(new RecordFilter() {
            	 private  String value = name;
             	 private  String secondValue;
             	 private  int index = 1;
             	 private  int secondIndex = 0;
                 public boolean matches(byte[] candidate) {
                     String[] vi = null;
                     try {
                         String src = new String(candidate, "UTF-8");
                         src = src.trim();
                         vi = MediaFileUtil.splitString(src, "[@#$]");
                         if (vi[index].equals(value)) {
                             if (secondValue == null)
                                 return true;
                             else {
                                 if (vi[secondIndex].equals(secondValue))
                                     return true;
                                 else
                                     return false;
                             }
                         } else
                             return false;
                     } catch (Exception e2) {
                         return false;
                     }
                 }
            }, null, true);
            if (re.hasNextElement()) {
                return re.nextRecordId();
            } else
                return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return -1;
    }

    //按前两个字段查找列表项记录的id
    public int findItemId(final String path, final String listName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("PlylstItm1", true);
            // Matches path on field 0 and listName on field 1; if listName is null only the path
            // is compared, so the first item with that path in any list is found.
            RecordEnumeration re = rs.enumerateRecords(new RecordFilter() {
                private  String value = path;
                private  String secondValue = listName;
                private  int index = 0;
                private  int secondIndex = 1;
                public boolean matches(byte[] candidate) {
                    String[] vi = null;
                    try {
                        String src = new String(candidate, "UTF-8");
                        src = src.trim();
                        vi = MediaFileUtil.splitString(src, "[@#$]");
                        if (vi[index].equals(value)) {
                            if (secondValue == null)
                                return true;
                            else {
                                if (vi[secondIndex].equals(secondValue))
                                    return true;
                                else
                                    return false;
                            }
                        } else
                            return false;
                    } catch (Exception e2) {
                        return false;
                    }
                }
            }, null, true);
            if (re.hasNextElement()) {
                return re.nextRecordId();
            } else
                return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Read at most ten, as getItems caps this list.
     */
    public Vector getLatestDownloads() {
        return getItems("最新下载");
    }

    public Vector getOnlineRecent() {
        return getItems("在线-最近播放");
    }

    public Vector getOnlineFavorite() {
        return getItems("在线-我的最爱");
    }

    public Vector getLocalRecent() {
        return getItems("本地-最近播放");
    }

    public Vector getLocalFavorite() {
        return getItems("本地-我的最爱");
    }

    /**
     * Maps each download task into a ProfileData, putting url in artist, filePath in path and name
     * in title. Unlike getRecordsByType, any error here returns null, not a partial list.
     */
    public Vector getAllDownloads() {
        FileMediaStore instance = FileMediaStore.getInstance();
        Vector vec = null;
        Vector records = null;
        DownloadTask task = null;
        ProfileData data = null;
        try {
            records = instance.findRecords(null, -1);
            vec = new Vector();
            for (int i = 0; i < records.size(); i++) {
                task = (DownloadTask) records.elementAt(i);
                data = new ProfileData();
                data.artist = task.url;
                data.path = task.filePath;
                data.title = task.name;
                vec.addElement(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            data = null;
            task = null;
            records = null;
            instance = null;
        }
        return vec;
    }

    public Vector getRecordsByType(String mediaType, int recType) {
        FileMediaStore instance = FileMediaStore.getInstance();
        Vector vec = null;
        Vector recs = null;
        DownloadTask task = null;
        ProfileData data = null;

        // recType 6, 7 and 8 map to categories 8, 9 and 11; any other recType passes -1.
        int category = -1;
        switch (recType) {
            case 6:
                category = 8;
                break;
            case 7:
                category = 9;
                break;
            case 8:
                category = 11;
                break;
        }

        vec = new Vector();
        try {
            // An error part way through still returns the entries mapped so far.
            recs = instance.findRecords(mediaType, category);
            for (int i = 0; i < recs.size(); i++) {
                data = new ProfileData();
                task = (DownloadTask) recs.elementAt(i);
                data.artist = task.url;
                data.path = task.filePath;
                data.title = task.name;
                vec.addElement(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data = null;
            task = null;
            recs = null;
            instance = null;
        }
        return vec;
    }

    public void addLatestDownload(String displayName, String link, String artist)
            throws RecordStoreFullException {
        Vector items = getLatestDownloads();
        ProfileData item = null;
        // getItems caps this list at ten, so exactly ten means full. If the link is new, element
        // 9, the lowest order, is removed first. With orders 31 to 40 stored, order 31 goes and
        // the new item gets the next record ID. If the link is already present nothing is removed,
        // and addItem then skips it.
        if (items != null && items.size() == 10 && findItemId(link, "最新下载") < 0) {
            item = (ProfileData) items.elementAt(9);
            removeItem(item);
        }

        item = null;
        item = new ProfileData();
        item.listName = "最新下载";
        item.title = displayName;
        item.path = link;
        //保存artist
        item.artist = artist;

        addItem(item);
        item = null;
        items = null;
    }

    /**
     * Favourites have no cap; a link already in the list is skipped by addItem.
     */
    public void addOnlineFavorite(String displayName, String link,
                                  String lyic, String artist) throws RecordStoreFullException {
        ProfileData item = null;
        item = new ProfileData();
        item.listName = "在线-我的最爱";
        item.title = displayName;
        item.lyrics = lyic;
        //保存artist
        item.artist = artist;
        item.path = link;
        addItem(item);
        item = null;
    }

    public void addLocalFavorite(String displayName, String fn, String artist)
            throws RecordStoreFullException {
        ProfileData item = null;
        item = new ProfileData();
        item.listName = "本地-我的最爱";
        item.title = displayName;
        item.path = fn;
        //保存artist
        item.artist = artist;
        addItem(item);
        item = null;
    }

    public void addOnlineRecent(String displayName, String link, String lyic,
                                String artist) throws RecordStoreFullException {
        Vector items = getOnlineRecent();
        ProfileData item = null;
        // Same ten-entry eviction as addLatestDownload, for the online recent list, keyed on the
        // link.
        if (items != null && items.size() == 10 && findItemId(link, "在线-最近播放") < 0) {
            item = (ProfileData) items.elementAt(9);
            removeItem(item);
        }

        item = null;
        item = new ProfileData();
        item.listName = "在线-最近播放";
        item.title = displayName;

        item.path = link;
        //歌词
        item.lyrics = lyic;
        //保存artist
        item.artist = artist;

        addItem(item);
        item = null;
        items = null;
    }

    public void addLocalRecent(String displayName, String fn, String artist)
            throws RecordStoreFullException {
        Vector items = getLocalRecent();
        ProfileData item = null;
        // Same ten-entry eviction for the local recent list, keyed on the file name.
        if (items != null && items.size() == 10 && findItemId(fn, "本地-最近播放") < 0) {
            item = (ProfileData) items.elementAt(9);
            removeItem(item);
        }

        item = null;
        item = new ProfileData();
        item.listName = "本地-最近播放";
        item.title = displayName;

        item.path = fn;
        //保存artist
        item.artist = artist;
        addItem(item);
        item = null;
        items = null;
    }

    public void removeOnlineFavorite(String fn) {
        // Only listName and path are set because removeItem looks records up by those two fields
        // alone.
        ProfileData fav = new ProfileData();
        fav.listName = "在线-我的最爱";
        fav.path = fn;
        removeItem(fav);
    }

    public void removeLocalFavorite(String fn) {
        ProfileData fav = new ProfileData();
        fav.listName = "本地-我的最爱";
        fav.path = fn;
        removeItem(fav);
    }

    public void removeLatestDownload(String fn) {
        ProfileData fav = new ProfileData();
        fav.listName = "最新下载";
        fav.path = fn;
        removeItem(fav);
    }

}
