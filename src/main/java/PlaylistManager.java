/*
 * Keeps playlists and their items in two device record stores, one holding playlist records and
 * one holding item records, with no data held in memory between calls. Each method opens its
 * store, finishes its work and closes the store in a finally block. Records are found through
 * RecordFilter instances that decode a record as UTF-8, split it with HitTester.split on the set
 * "[@#$]" and compare one or two fields. Items in a playlist are matched by the playlist name in
 * field 1, and a single item by the pair (url in field 0, playlist name in field 1). The add
 * methods for the capped lists read the list first, may delete one entry, then add through
 * addPlaylistItem, which skips duplicates.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public class PlaylistManager {
    private static PlaylistManager instance = null;
    /**
     * Created lazily on the first call with no synchronization; the instance holds no other state,
     * so all calls share only the record stores.
     */
    public static PlaylistManager getInstance() { if (instance == null) instance = new PlaylistManager(); return instance; }

    // Playlist
    public Hashtable loadPlaylists() {
        // The store is opened with create set to true, so on first use it is created empty and an
        // empty Hashtable is returned.
        Hashtable list = new Hashtable(); RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("PlayList1", true); RecordEnumeration re = rs.enumerateRecords(null, null, false); int id = 1;
            // Keys are a running counter in enumeration order, not record ids: three stored
            // playlists give keys "1", "2" and "3".
            while (re.hasNextElement()) { Playlist pl = new Playlist(re.nextRecord()); if (pl != null) list.put("" + (id++), pl); }
        } catch (Exception e) { e.printStackTrace(); }
        finally { try { if (rs != null) { rs.closeRecordStore(); rs = null; } } catch (Exception ex) { ex.printStackTrace(); } }
        return list;
    }

    public void savePlaylist(Playlist pl) {
        // A playlist whose name already matches a record is not stored again, and its recordId
        // field is left unchanged.
        if (findPlaylistRecordId(pl.name) > 0) return;
        RecordStore rs = null;
        try {
            // recordId is set only after addRecord succeeds; any exception is printed and
            // swallowed, so callers cannot tell a failed save from a skipped one.
            rs = RecordStore.openRecordStore("PlayList1", true); byte[] rd = pl.toBytes(); int id = rs.addRecord(rd, 0, rd.length); pl.recordId = String.valueOf(id);
        } catch (Exception e) { e.printStackTrace(); }
        finally { if (rs != null) { try { rs.closeRecordStore(); rs = null; } catch (Exception ex) { ex.printStackTrace(); } } }
    }

    public Playlist loadPlaylist(String key) {
        // The key is matched against field 1 of the playlist record, the same field that
        // savePlaylist's duplicate check tests against pl.name.
        RecordStore rs = null; Playlist pl = null; int id = findPlaylistRecordId(key);
        if (id <= 0) return null;
        try { rs = RecordStore.openRecordStore("PlayList1", true); byte[] rd = rs.getRecord(id); pl = new Playlist(rd); }
        catch (Exception e) { e.printStackTrace(); }
        finally { try { if (rs != null) { rs.closeRecordStore(); rs = null; } } catch (Exception di) { di.printStackTrace(); } }
        // Null means either that no record matched or that reading or parsing the record threw.
        return pl;
    }

    public void deletePlaylist(Playlist pl) {
        // Items are removed first, using the playlist name, so they are deleted even if the
        // playlist record itself is not found below.
        Vector items = loadPlaylistItems(pl.name);
        for (int i = 0; i < items.size(); i++) deletePlaylistItem((PlaylistItem) items.elementAt(i));
        int id = findPlaylistRecordId(pl.name);
        if (id <= 0) return;
        RecordStore rs = null;
        try { rs = RecordStore.openRecordStore("PlayList1", true); rs.deleteRecord(id); }
        catch (Exception e) { e.printStackTrace(); }
        finally { if (rs != null) { try { rs.closeRecordStore(); } catch (Exception d) { d.printStackTrace(); } rs = null; } }
    }

    public Vector loadPlaylistItems(final String playlistId) {
        Vector plItems = new Vector(); RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("PlylstItm1", true);
            // Enumeration is created with keepUpdated set to true, so it tracks changes made to
            // the store while it is open.
            RecordEnumeration re = rs.enumerateRecords(new RecordFilter() {
                private String value = playlistId;
                private String secondValue = null;
                private int index = 1;
                private int secondIndex = 0;
                public boolean matches(byte[] arg0) {
                    // A record whose text fails to split into enough fields throws inside the try
                    // and is treated as not matching, so bad records are skipped rather than
                    // aborting the listing.
                    try { String item = new String(arg0, "UTF-8").trim(); String[] split = HitTester.split(item, "[@#$]"); if (!split[index].equals(value)) return false; if (secondValue == null) return true; if (!split[secondIndex].equals(secondValue)) return false; } catch (Exception e) { return false; } return true;
                }
            }, null, true);
            // Counts items already added, so the cap check below can stop the scan once ten items
            // are in the list.
            int index = 0;
            while (re.hasNextElement()) {
                PlaylistItem item = new PlaylistItem(re.nextRecord());
                // For the three names tested here, the loop stops once index reaches 10, so at
                // most ten items are returned even if more records exist.
                if (item != null) { plItems.addElement(item); index++; if (index > 9 && (playlistId.equals("\u5728\u7EBF-\u6700\u8FD1\u64AD\u653E") || playlistId.equals("\u672C\u5730-\u6700\u8FD1\u64AD\u653E") || playlistId.equals("\u6700\u65B0\u4E0B\u8F7D"))) break; }
            }
        } catch (Exception e) { e.printStackTrace(); }
        finally { if (rs != null) { try { rs.closeRecordStore(); } catch (Exception di) { di.printStackTrace(); } rs = null; } }
        return plItems;
    }

    public void addPlaylistItem(PlaylistItem pi) throws RecordStoreFullException {
        // An item is unique by its (url, playlist name) pair; adding an existing pair returns
        // without writing.
        if (findItemRecordId(pi.url, pi.playlistName) > 0) return;
        RecordStore rss = null;
        try {
            rss = RecordStore.openRecordStore("PlylstItm1", true);
            byte[] rd = pi.toBytes();
            rss.addRecord(rd, 0, rd.length);
        } catch (RecordStoreFullException full) {
            // A full store is passed up so callers can react, while every other failure is only
            // printed.
            throw full;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rss != null) { try { rss.closeRecordStore(); } catch (Exception di) { di.printStackTrace(); } rss = null; }
        }
    }

    public void deletePlaylistItem(PlaylistItem pi) {
        RecordStore rs = null;
        // Only url and playlistName of the argument are used for the lookup, which is why the
        // remove methods build an otherwise empty item.
        try { int id = findItemRecordId(pi.url, pi.playlistName); rs = RecordStore.openRecordStore("PlylstItm1", true); rs.deleteRecord(id); }
        catch (Exception e) { e.printStackTrace(); }
        finally { if (rs != null) { try { rs.closeRecordStore(); } catch (Exception d) { d.printStackTrace(); } rs = null; } }
    }

    public int findPlaylistRecordId(final String key) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("PlayList1", true);
            RecordEnumeration re = rs.enumerateRecords(new RecordFilter() {
                private String value = key;
                private String secondValue = null;
                private int index = 1;
                private int secondIndex = 0;
                public boolean matches(byte[] arg0) {
                    try { String item = new String(arg0, "UTF-8").trim(); String[] split = HitTester.split(item, "[@#$]"); if (!split[index].equals(value)) return false; if (secondValue == null) return true; if (!split[secondIndex].equals(secondValue)) return false; } catch (Exception e) { return false; } return true;
                }
            }, null, true);
            // Returning inside try still runs the finally block, so the store is closed before the
            // id reaches the caller. With several matches, the first in enumeration order is
            // chosen.
            if (!re.hasNextElement()) return -1; return re.nextRecordId();
        } catch (Exception e) { e.printStackTrace(); }
        finally { if (rs != null) { try { rs.closeRecordStore(); } catch (Exception d) { d.printStackTrace(); } rs = null; } }
        // Reached only when opening or enumerating threw; -1 is the same not-found value used
        // above, and callers test for values of at most 0.
        return -1;
    }

    public int findItemRecordId(final String key1, final String key2) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("PlylstItm1", true);
            RecordEnumeration re = rs.enumerateRecords(new RecordFilter() {
                // The first field must equal key1 (the url) and the second must equal key2 (the
                // playlist name); both must match.
                private String value = key1; private String secondValue = key2; private int index = 0; private int secondIndex = 1;
                public boolean matches(byte[] arg0) {
                    try { String item = new String(arg0, "UTF-8").trim(); String[] split = HitTester.split(item, "[@#$]"); if (!split[index].equals(value)) return false; if (secondValue == null) return true; if (!split[secondIndex].equals(secondValue)) return false; } catch (Exception e) { return false; } return true;
                }
            }, null, true);
            if (!re.hasNextElement()) return -1; return re.nextRecordId();
        } catch (Exception e) { e.printStackTrace(); }
        finally { if (rs != null) { try { rs.closeRecordStore(); } catch (Exception d) { d.printStackTrace(); } rs = null; } }
        return -1;
    }

    /**
     * The getters pass fixed playlist names to loadPlaylistItems, so these lists live in the same
     * item store as user playlists.
     */
    public Vector getRecentDownloads() { return loadPlaylistItems("\u6700\u65B0\u4E0B\u8F7D"); }
    public Vector getOnlineRecentPlays() { return loadPlaylistItems("\u5728\u7EBF-\u6700\u8FD1\u64AD\u653E"); }
    public Vector getOnlineFavorites() { return loadPlaylistItems("\u5728\u7EBF-\u6211\u7684\u6700\u7231"); }
    public Vector getLocalRecentPlays() { return loadPlaylistItems("\u672C\u5730-\u6700\u8FD1\u64AD\u653E"); }
    public Vector getLocalFavorites() { return loadPlaylistItems("\u672C\u5730-\u6211\u7684\u6700\u7231"); }

    /**
     * Converts every cached entry into a playlist item; returns null on failure.
     */
    public Vector getAllCachedItems() {
        CacheManager cacheManager = CacheManager.getInstance();
        try {
            // Passes a null name and -1 size, the same size getCachedItems uses for an unknown
            // page id.
            Vector cacheList = cacheManager.getEntries(null, -1);
            Vector playlistItems = new Vector();
            for (int i = 0; i < cacheList.size(); i++) {
                CacheEntry entry = (CacheEntry) cacheList.elementAt(i);
                PlaylistItem pli = new PlaylistItem();
                pli.data = entry.data;
                pli.url = entry.url;
                pli.title = entry.title;
                // Only data, url and title are copied; playlistName and info are left at the
                // PlaylistItem defaults.
                playlistItems.addElement(pli);
            }
            return playlistItems;
        } catch (Exception e) { e.printStackTrace(); return null; }
    }

    /**
     * Loads cached entries of the query type matching the given page id (6, 7 or 8).
     */
    public Vector getCachedItems(String playlistName, int mGetCachePageId) {
        CacheManager cacheManager = CacheManager.getInstance();
        int pageSize = -1;
        // Example: page id 7 asks getEntries for 9 entries; any id other than 6, 7 or 8 keeps -1.
        if (mGetCachePageId == 6) pageSize = 8;
        else if (mGetCachePageId == 7) pageSize = 9;
        else if (mGetCachePageId == 8) pageSize = 11;

        Vector plItems = new Vector();
        try {
            Vector cacheList = cacheManager.getEntries(playlistName, pageSize);
            for (int i = 0; i < cacheList.size(); i++) {
                PlaylistItem pli = new PlaylistItem();
                CacheEntry entry = (CacheEntry) cacheList.elementAt(i);
                pli.data = entry.data;
                pli.url = entry.url;
                pli.title = entry.title;
                plItems.addElement(pli);
            }
        } catch (Exception e) { e.printStackTrace(); }
        // Unlike getAllCachedItems, a failure returns the items built so far instead of null,
        // possibly an empty Vector.
        return plItems;
    }

    public void addRecentDownload(String title, String url, String param) throws RecordStoreFullException {
        // At 10 entries, one entry is removed before a new one (not listed yet) is added so the list
        // stays at 10. Which entry sits at index 9 depends on record store order.
        Vector items = getRecentDownloads(); if (items != null && items.size() == 10 && findItemRecordId(url, "\u6700\u65B0\u4E0B\u8F7D") < 0) deletePlaylistItem((PlaylistItem) items.elementAt(9));
        PlaylistItem pi = null;
        // A url already in the list is not added again by addPlaylistItem, so downloading it a
        // second time neither moves it nor changes its data.
        pi = new PlaylistItem(); pi.playlistName = "\u6700\u65B0\u4E0B\u8F7D"; pi.title = title; pi.url = url; pi.data = param; addPlaylistItem(pi);
    }

    public void addOnlineFavorite(String title, String url, String param1, String param2) throws RecordStoreFullException {
        // Favorites have no size cap, so this is a plain add with the duplicate check in
        // addPlaylistItem.
        PlaylistItem pi = null; pi = new PlaylistItem(); pi.playlistName = "\u5728\u7EBF-\u6211\u7684\u6700\u7231"; pi.title = title; pi.info = param1; pi.data = param2; pi.url = url; addPlaylistItem(pi);
    }
    public void addLocalFavorite(String title, String url, String param) throws RecordStoreFullException {
        PlaylistItem pi = null; pi = new PlaylistItem(); pi.playlistName = "\u672C\u5730-\u6211\u7684\u6700\u7231"; pi.title = title; pi.url = url; pi.data = param; addPlaylistItem(pi);
    }
    public void addOnlineRecentPlay(String title, String url, String param1, String param2) throws RecordStoreFullException {
        // Example: with ten entries and a new url, the entry at index 9 is deleted, leaving nine,
        // and the add restores ten. With a url already listed, nothing is deleted and the add is
        // skipped.
        Vector items = getOnlineRecentPlays(); if (items != null && items.size() == 10 && findItemRecordId(url, "\u5728\u7EBF-\u6700\u8FD1\u64AD\u653E") < 0) deletePlaylistItem((PlaylistItem) items.elementAt(9));
        PlaylistItem pi = null; pi = new PlaylistItem(); pi.playlistName = "\u5728\u7EBF-\u6700\u8FD1\u64AD\u653E"; pi.title = title; pi.url = url; pi.info = param1; pi.data = param2; addPlaylistItem(pi);
    }
    public void addLocalRecentPlay(String title, String url, String param) throws RecordStoreFullException {
        // Same ten-entry scheme as the online list, with no info field set.
        Vector items = getLocalRecentPlays(); if (items != null && items.size() == 10 && findItemRecordId(url, "\u672C\u5730-\u6700\u8FD1\u64AD\u653E") < 0) deletePlaylistItem((PlaylistItem) items.elementAt(9));
        PlaylistItem pi = null; pi = new PlaylistItem(); pi.playlistName = "\u672C\u5730-\u6700\u8FD1\u64AD\u653E"; pi.title = title; pi.url = url; pi.data = param; addPlaylistItem(pi);
    }
    /**
     * A url not present gives an id of -1 in deletePlaylistItem; the resulting exception is
     * printed and swallowed.
     */
    public void removeOnlineFavorite(String url) { PlaylistItem pi = new PlaylistItem(); pi.playlistName = "\u5728\u7EBF-\u6211\u7684\u6700\u7231"; pi.url = url; deletePlaylistItem(pi); }
    public void removeLocalFavorite(String url) { PlaylistItem pi = new PlaylistItem(); pi.playlistName = "\u672C\u5730-\u6211\u7684\u6700\u7231"; pi.url = url; deletePlaylistItem(pi); }
    public void removeRecentDownload(String url) { PlaylistItem pi = new PlaylistItem(); pi.playlistName = "\u6700\u65B0\u4E0B\u8F7D"; pi.url = url; deletePlaylistItem(pi); }
}
