/*
 * Keeps a catalogue of music files on the device: a record store named "MediaInfo1" holds one
 * serialized QueueEntry per file, and the JSR-75 file API is used to check, size, write and delete
 * the files themselves. A singleton resolves an application folder under the last file root's
 * music directory, and every relative path passed in is joined onto that folder's URL. A
 * background scan walks each root recursively, counts directories, files and MP3s, and adds a
 * record for each MP3 not yet catalogued, filling fields from its ID3 tag; progress goes to one
 * static listener. A rescan first drops records whose file has gone, then starts a scan. Each
 * record-store method opens and closes the store itself, so no store handle is shared between
 * calls.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Singleton over the record store that MediaInfoStore provides; rootPath, the three counters and
 * the static cancel flag and listener are the state shared between callers and the scan thread.
 */
public class MediaLibrary extends MediaInfoStore {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MediaLibrary instance = null;
    /**
     * dirCount, fileCount and musicCount are zeroed by startScan, raised by scanDirectory and
     * passed to the listener on each progress call.
     */
    private int dirCount;
    private int fileCount;
    private int musicCount;
    /**
     * Base URL for relative paths; the constructor replaces this default with the application
     * folder, and if that throws, the default stays.
     */
    private String rootPath = "file:///";
    /**
     * Polled by the roots loop and every scanDirectory loop; setting it to true from outside stops
     * the scan after the current entry, and startScan clears it again.
     */
    public static boolean cancelScan = false;
    /**
     * Set through setScanListener and read from the scan thread on each progress report; null
     * means progress is not reported.
     */
    public static ProgressListener scanListener;

    /**
     * Resolving the application folder here may create the music and application directories on
     * first use, because getRecordKey creates them when they are missing.
     */
    private MediaLibrary() {
        try {
            this.rootPath = getRecordKey();
            if (this.rootPath == null) {
            }
            if (this.rootPath.indexOf("file:///") < 0) {
                this.rootPath = new StringBuffer().append("file:///").append(this.rootPath).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MediaLibrary getInstance() {
        if (instance == null) {
            instance = new MediaLibrary();
        }
        return instance;
    }

    /**
     * Returns the root names as FileSystemRegistry lists them, in that order; if listing fails,
     * the roots read so far are returned, which may be an empty array. getRecordKey takes the last
     * entry of this array.
     */
    public String[] getRoots() {
        Vector result = new Vector();
        try {
            Enumeration roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                String root = (String) roots.nextElement();
                if (root.indexOf("file:///") >= 0) {
                }
                result.addElement(root);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] s = new String[result.size()];
        result.copyInto(s);
        return s;
    }

    public QueueEntry loadInfo(String p) throws IOException, SecurityException {
        String path = null;
        if (p.indexOf("file:///") < 0) {
            path = new StringBuffer().append(this.rootPath).append(p).toString();
        } else {
            path = p;
        }
        return loadStoredInfo(path);
    }

    /**
     * Tests whether a file or directory exists at the URL. A relative path is joined to a fresh
     * getRecordKey result rather than to rootPath; getRecordKey passes only absolute URLs here, so
     * the relative branch never calls back into it. Any failure reads as false.
     */
    public boolean isSaved(String p) {
        FileConnection fc = null;
        try {
            String str = p;
            if (str.indexOf("file:///") < 0) {
                str = new StringBuffer().append(getRecordKey()).append(p).toString();
            }
            fc = (FileConnection) Connector.open(str, Connector.READ);
            return fc.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the size of the file in bytes, or 0 if it cannot be read.
     */
    public long fileSize(String p) {
        // Relative paths resolve against rootPath, as in loadInfo.
        String str = null;
        if (p.indexOf("file:///") < 0) {
            str = new StringBuffer().append(this.rootPath).append(p).toString();
        } else {
            str = p;
        }
        FileConnection fc = null;
        try {
            try {
                fc = (FileConnection) Connector.open(str, Connector.READ);
                // A negative size from fileSize is reported as 0, the same value used when the
                // file cannot be opened.
                return fc.fileSize() > 0 ? fc.fileSize() : 0L;
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the file, then renames its ".tmp" counterpart to take its place.
     */
    public void deleteInfo(String path) {
        // The path is always joined to rootPath, so it must be relative to the application folder.
        FileConnection fc = null;
        try {
            try {
                // The existing file is deleted first so that the rename below can take its name;
                // if the delete fails, the rename step still runs.
                fc = (FileConnection) Connector.open(new StringBuffer().append(this.rootPath).append(path).toString(), Connector.READ_WRITE);
                if (fc.exists()) {
                    fc.delete();
                }
                if (fc != null) {
                    try {
                        fc.close();
                        fc = null;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (fc != null) {
                    try {
                        fc.close();
                        fc = null;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            try {
                // 46 is the character code of '.', so the stem ends at the first dot: "song.mp3"
                // gives "song.tmp", and "a.b.mp3" gives "a.tmp". With no dot, indexOf returns -1,
                // substring throws, the catch below prints it and nothing is renamed.
                String p = new StringBuffer().append(path.substring(0, path.indexOf(46))).append(".tmp").toString();
                fc = (FileConnection) Connector.open(new StringBuffer().append(this.rootPath).append(p).toString(), Connector.READ_WRITE);
                // FileConnection.rename takes a new name within the same directory, so path must
                // be a bare file name for this step to work.
                fc.rename(path);
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Exception e4) {
                e4.printStackTrace();
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
            }
        } catch (Throwable th) {
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Compares free space on the volume that holds the application folder with the requested byte
     * count: with 500 bytes free and 1000 requested it returns false. If the check itself fails,
     * it returns true, so the write is still attempted.
     */
    public boolean hasFreeSpace(long reqSize) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(getRecordKey(), Connector.READ);
            return fc.availableSize() < reqSize ? false : true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Writes go into the named file and are appended rather than overwritten; callers get one of
     * two checked exceptions, one for lack of space and one for any other write failure.
     */
    public void writeRecord(byte[] data, String path) throws Exception {
        OutputStream os = null;
        FileConnection file = null;
        String str = path;
        // The space check happens before the file is opened or created, so a file is never created
        // when space is short.
        if (!hasFreeSpace(data.length)) {
            throw new Exception("手机存储空间不足");
        }
        try {
            String p = null;
            if (str.indexOf("file:///") < 0) {
                p = new StringBuffer().append(this.rootPath).append(path).toString();
            } else {
                p = path;
            }
            // Opened read-write by default, so the file can be created and written through the
            // same connection.
            file = (FileConnection) Connector.open(p);
            if (!file.exists()) {
                file.create();
            }
            // Opening the output stream at offset fileSize() keeps the existing bytes, so repeated
            // calls append: writing 10 bytes to a 20-byte file leaves 30 bytes.
            os = file.openOutputStream(file.fileSize());
            os.write(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("保存数据失败");
        } finally {
            if (file != null) {
                file.close();
                file = null;
            }
            if (os != null) {
                os.close();
                os = null;
            }
            file = null;
            os = null;
        }
    }

    /**
     * A missing path or a directory only loses its catalogue record. A real file is deleted from
     * disk, its record is removed, and its full URL is taken out of the playlist store's local
     * favourites and latest downloads.
     */
    public void deleteMedia(String p) {
        FileConnection file = null;
        try {
            try {
                String str = p;
                if (str.indexOf("file:///") < 0) {
                    str = new StringBuffer().append(this.rootPath).append(p).toString();
                }
                file = (FileConnection) Connector.open(str);
                if (file.isDirectory() || !file.exists()) {
                    // removeRecordFor receives the original argument and resolves it against
                    // rootPath itself, giving the same URL as str.
                    removeRecordFor(p);
                } else {
                    file.delete();
                    removeRecordFor(p);
                    PlaylistStore playlistStore = PlaylistStore.getInstance();
                    playlistStore.removeLocalFavorite(str);
                    playlistStore.removeLatestDownload(str);
                }
                if (file != null) {
                    try {
                        file.close();
                        file = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (file != null) {
                    try {
                        file.close();
                        file = null;
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        } catch (Throwable th) {
            if (file != null) {
                try {
                    file.close();
                    file = null;
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * The record must carry exactly the resolved URL, because findRecordId compares the path field
     * case-sensitively.
     */
    private void removeRecordFor(String p) {
        String path = null;
        if (p.indexOf("file:///") < 0) {
            path = new StringBuffer().append(this.rootPath).append(p).toString();
        } else {
            path = p;
        }
        int idx = findRecordId(path);
        // findRecordId returns -1 when nothing matches, and this test skips that case.
        if (idx > 0) {
            deleteRecord(idx);
        }
    }

    /**
     * Returns the application folder inside the music directory of the last file root,
     * creating it when missing; falls back to the sounds directory if the music
     * directory cannot be created.
     */
    public String getRecordKey() {
        String[] roots = getRoots();
        // The last listed root is used; with no roots at all, this index throws
        // ArrayIndexOutOfBoundsException to the caller.
        String root = roots[roots.length - 1];
        // Optional JSR-75 property naming the device's music directory as a URL.
        String musicProperty = System.getProperty("fileconn.dir.music");
        String musicDir;
        if (musicProperty != null) {
            musicDir = musicProperty.substring(musicProperty.lastIndexOf(58) + 2);
        } else {
            musicDir = "music/";
        }
        // The application folder is a fixed subfolder of the music directory; it is computed
        // before any directory is checked, so it can still be redirected below.
        String appDir = new StringBuffer().append("file:///").append(root).append(musicDir).append("12530/").toString();
        String musicPath = new StringBuffer().append("file:///").append(root).append(musicDir).toString();
        // The music directory is created only when missing. If mkdir fails, the application folder
        // moves under "sounds/" on the same root, and that directory is created instead.
        if (!isSaved(musicPath)) {
            FileConnection fc = null;
            try {
                fc = (FileConnection) Connector.open(musicPath);
                fc.mkdir();
            } catch (Exception e) {
                try {
                    String soundsPath = new StringBuffer().append("file:///").append(root).append("sounds/").toString();
                    appDir = new StringBuffer().append(soundsPath).append("12530/").toString();
                    fc = (FileConnection) Connector.open(soundsPath);
                    fc.mkdir();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        // Failure to create the application folder is only printed, so the URL is returned whether
        // or not the folder exists. Every call repeats the root listing and these existence
        // checks.
        if (!isSaved(appDir)) {
            FileConnection fc = null;
            try {
                fc = (FileConnection) Connector.open(appDir);
                fc.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return appDir;
    }

    /**
     * The "cache/" folder inside the application folder is created on demand; its URL is returned
     * even when mkdir fails, so callers may get a directory that does not exist.
     */
    public String getCacheDirectory() {
        String s = new StringBuffer().append(getRecordKey()).append("cache/").toString();
        FileConnection fc = null;
        try {
            try {
                fc = (FileConnection) Connector.open(s, Connector.READ_WRITE);
                if (!fc.exists()) {
                    fc.mkdir();
                }
                if (fc != null) {
                    try {
                        fc.close();
                        fc = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        fc = null;
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (fc != null) {
                    try {
                        fc.close();
                        fc = null;
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        fc = null;
                    }
                }
            }
            return s;
        } catch (Throwable th) {
            if (fc != null) {
                try {
                    fc.close();
                    fc = null;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    fc = null;
                }
            }
            throw th;
        }
    }

    /**
     * Removes stored records whose file no longer exists.
     */
    public static void cleanStaleRecords() throws Exception {
        RecordStore rs = null;
        try {
            // Opened directly rather than through the instance, so this static method can run
            // before getInstance is called.
            rs = RecordStore.openRecordStore("MediaInfo1", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            int count = 0;
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                byte[] bins = rs.getRecord(id);
                // Each record is decoded to read its filePath. Any failure here, such as a record
                // whose path cannot be opened, ends the whole pass, and the caller gets a generic
                // exception; records already deleted stay deleted.
                FileConnection fc = (FileConnection) Connector.open(new QueueEntry(bins).filePath, Connector.READ);
                if (!fc.exists()) {
                    rs.deleteRecord(id);
                }
                fc.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("存储本地同步信息发生异常");
        } finally {
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
        }
    }

    /**
     * Empty hook; nothing here calls it.
     */
    public void onScanFinished() {
    }

    /**
     * Empty hook; the scan thread calls it with a "Disk:" prefix when a root cannot be opened or
     * scanned.
     */
    public void onError(String error) {
    }

    /**
     * One listener is held for all scans; calling this again replaces it.
     */
    public static void setScanListener(ProgressListener l) {
        scanListener = l;
    }

    /**
     * Counters and the cancel flag are reset on the calling thread before the worker starts, so
     * the first progress report shows zeros.
     */
    public void startScan() {
        this.dirCount = 0;
        this.fileCount = 0;
        this.musicCount = 0;
        cancelScan = false;
        new Thread() {
            public void run() {
                FileConnection fc = null;
                String[] roots = MediaLibrary.this.getRoots();
                // Each root is reported once before it is scanned, and a cancel stops the loop
                // before the next root.
                for (int i = 0; i < roots.length && !cancelScan; i++) {
                    if (MediaLibrary.scanListener != null) {
                        MediaLibrary.scanListener.onScanProgress(roots[i], MediaLibrary.this.dirCount, MediaLibrary.this.fileCount, MediaLibrary.this.musicCount);
                    }
                    try {
                        try {
                            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(roots[i]).toString(), Connector.READ);
                            // The root name is passed as p, so every progress report from inside
                            // this root names the root rather than the current folder.
                            MediaLibrary.this.scanDirectory(roots[i], fc, MediaLibrary.scanListener);
                            if (fc != null) {
                                try {
                                    fc.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            fc = null;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // A root that cannot be opened is reported and skipped, and the loop
                            // goes on to the next root.
                            MediaLibrary.this.onError(new StringBuffer().append("Disk:").append(e2.toString()).toString());
                            if (fc != null) {
                                try {
                                    fc.close();
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }
                            fc = null;
                        }
                    } catch (Throwable th) {
                        if (fc != null) {
                            try {
                                fc.close();
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                        throw th;
                    }
                }
                // (null, -1, -1, -1) signals the end of the scan
                if (MediaLibrary.scanListener != null) {
                    MediaLibrary.scanListener.onScanProgress(null, -1, -1, -1);
                }
            }
        }.start();
    }

    /**
     * Walks one directory depth-first: subdirectories recurse with the same label p, and each file
     * raises fileCount. An MP3 raises musicCount and gets a new record if its URL is not
     * catalogued yet, with one progress report per file and per directory.
     */
    public void scanDirectory(String p, FileConnection dir, ProgressListener l) throws Exception {
        FileConnection fc = null;
        try {
            Enumeration childEnum = dir.list();
            // The loop checks cancelScan before each entry. The flag stays set until the next
            // scan starts, so a cancel also ends the parent folders' loops and the roots loop.
            while (childEnum.hasMoreElements() && !cancelScan) {
                String child = (String) childEnum.nextElement();
                String str = new StringBuffer().append("file://").append(dir.getPath()).append(dir.getName()).toString();
                fc = (FileConnection) Connector.open(new StringBuffer().append(str).append(child).toString(), Connector.READ);
                if (fc.isDirectory()) {
                    this.dirCount++;
                    if (l != null) {
                        l.onScanProgress(p, this.dirCount, this.fileCount, this.musicCount);
                    }
                    scanDirectory(p, fc, l);
                } else {
                    this.fileCount++;
                    if (NetUtil.isMp3(child)) {
                        this.musicCount++;
                        System.out.println(new StringBuffer().append(str).append(child).toString());
                        // Field 4 of each record holds the file URL, and findRecords compares it
                        // without regard to case, so a file already catalogued under different
                        // letter case is not added again.
                        if (findRecords(new StringBuffer().append(str).append(child).toString(), 4).size() == 0) {
                            System.out.println(new StringBuffer().append("enter").append(str).append(child).toString());
                            QueueEntry mi = new QueueEntry();
                            // The name is cut at its first '/', if any, before it is used as the
                            // file name, title and path.
                            int p0 = child.indexOf("/");
                            if (p0 > 0) {
                                child = child.substring(0, p0);
                            }
                            mi.fileName = child;
                            mi.filePath = new StringBuffer().append(str).append(child).toString();
                            mi.title = child;
                            // The size is stored as a decimal string.
                            mi.totalSize = new StringBuffer().append("").append(fc.fileSize()).toString();
                            try {
                                Id3Tag id3v = NetUtil.readId3Tag(mi.filePath);
                                if (id3v != null) {
                                    // The title falls back to the file name when the tag's title
                                    // is missing or blank. Artist, album, genre and recording time
                                    // are copied only when non-empty, into note, url, cookie and
                                    // referer respectively.
                                    if (id3v.title != null && id3v.title.trim().length() != 0) {
                                        mi.title = id3v.title;
                                    }
                                    if (id3v.artist != null && id3v.artist.length() != 0) {
                                        mi.note = id3v.artist;
                                    }
                                    if (id3v.album != null && id3v.album.length() != 0) {
                                        mi.url = id3v.album;
                                    }
                                    if (id3v.genre != null && id3v.genre.length() != 0) {
                                        mi.cookie = id3v.genre;
                                    }
                                    if (id3v.recordingTime != null && id3v.recordingTime.length() != 0) {
                                        mi.referer = id3v.recordingTime;
                                    }
                                }
                                Calendar calendar = Calendar.getInstance();
                                // Calendar.MONTH counts from 0, so 1 is added; the date is written
                                // as year-month-day with no zero padding.
                                mi.created = new StringBuffer().append("").append(calendar.get(Calendar.YEAR)).append("-").append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The record is written through addRecord, so a full store raises its
                            // specific message and stops this directory's walk through the catch
                            // below.
                            addRecord(mi.toBytes());
                            mi = null;
                        }
                    }
                    if (l != null) {
                        l.onScanProgress(p, this.dirCount, this.fileCount, this.musicCount);
                    }
                }
                fc.close();
                fc = null;
            }
        } catch (Exception e2) {
            // Any failure ends the walk of this directory only and returns normally, so the parent
            // directory continues. It also clears cancelScan, which undoes a cancel that was
            // pending.
            cancelScan = false;
            e2.printStackTrace();
        }
    }

    /**
     * A null str returns every record; otherwise a record matches when its field at position index
     * equals str, ignoring case. Records that cannot be decoded or are too short simply do not
     * match, and each match is decoded into a QueueEntry.
     */
    public Vector findRecords(final String str, final int index) throws Exception {
        RecordStore rs = null;
        Vector all = null;
        try {
            rs = RecordStore.openRecordStore("MediaInfo1", true);
            RecordFilter filter = null;
            if (str != null) {
                filter = new RecordFilter() {
                    private String s = str;
                    private int v = index;

                    public boolean matches(byte[] bins) {
                        try {
                            // Records are UTF-8 text whose fields are separated by the delimiter
                            // passed to splitString; trim drops padding before the split.
                            String value = new String(bins, "UTF-8").trim();
                            String[] fieldValues = NetUtil.splitString(value, "[@#$]");
                            if (!fieldValues[this.v].toLowerCase().equals(this.s.toLowerCase())) {
                                return false;
                            }
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                };
            }
            RecordEnumeration re = rs.enumerateRecords(filter, null, false);
            all = new Vector(re.numRecords());
            while (re.hasNextElement()) {
                byte[] record = re.nextRecord();
                all.addElement(new QueueEntry(record));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("查询信息时发生异常");
        } finally {
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
        }
        return all;
    }

    /**
     * Collects the non-empty values of one field across all records, in the order the enumeration
     * returns them, keeping the first of each exact-case duplicate. A record too short for that
     * field makes the whole call fail with a generic exception.
     */
    public Vector getDistinctValues(int field) throws Exception {
        RecordStore rs = null;
        Vector v = null;
        try {
            rs = RecordStore.openRecordStore("MediaInfo1", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            v = new Vector();
            while (re.hasNextElement()) {
                byte[] b = re.nextRecord();
                String value = new String(b, "UTF-8");
                String[] fieldValues = NetUtil.splitString(value, "[@#$]");
                String s = fieldValues[field];
                if (s != null && s.length() != 0 && !v.contains(fieldValues[field])) {
                    v.addElement(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("查询音乐分类时出现异常");
        } finally {
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
        }
        return v;
    }

    /**
     * A full record store yields a specific message, kept apart from the generic one used for
     * every other failure.
     */
    public void addRecord(byte[] rec) throws Exception {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("MediaInfo1", true);
            rs.addRecord(rec, 0, rec.length);
        } catch (RecordStoreFullException e) {
            throw new Exception("手机存贮空间不足,保存信息失败");
        } catch (Exception e2) {
            e2.printStackTrace();
            throw new Exception("存储本地同步信息发生异常");
        } finally {
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
        }
    }

    /**
     * Returns the id of the record whose path field equals the given path, or -1.
     */
    public int findRecordId(final String str) {
        // Field 4 must equal str exactly, letter case included, unlike findRecords. Only the first
        // match in enumeration order is returned, and any store error gives -1 as well.
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("MediaInfo1", true);
            RecordFilter filter = new RecordFilter() {
                private String s = str;

                public boolean matches(byte[] bins) {
                    try {
                        String value = new String(bins, "UTF-8").trim();
                        String[] fieldValues = NetUtil.splitString(value, "[@#$]");
                        if (!fieldValues[4].equals(this.s)) {
                            return false;
                        }
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
            };
            RecordEnumeration re = rs.enumerateRecords(filter, null, true);
            if (!re.hasNextElement()) {
                return -1;
            }
            return re.nextRecordId();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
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
    }

    /**
     * The id from findRecordId is used directly; when nothing matches, getRecord(-1) throws, and
     * the catch turns that into null. The store is closed on every path.
     */
    public QueueEntry loadStoredInfo(String path) throws IOException {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("MediaInfo1", true);
            byte[] c = rs.getRecord(findRecordId(path));
            QueueEntry mi2 = new QueueEntry(c);
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                    rs = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return mi2;
        } catch (Exception e) {
            e.printStackTrace();
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                    rs = null;
                    return null;
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    return null;
                }
            }
            return null;
        } catch (Throwable th) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                    rs = null;
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Checks the catalogue, not the file system: true only when a record holds this exact URL.
     */
    public boolean exists(String filePath) {
        if (findRecordId(filePath) > 0) {
            return true;
        }
        return false;
    }

    /**
     * A file already catalogued is skipped. Otherwise the record id assigned by the store is
     * written back into mi.version, after the bytes were serialized, so the stored copy does not
     * carry it. Failures are printed and not rethrown.
     */
    public void storeInfo(QueueEntry mi) throws Exception {
        int idx = findRecordId(mi.filePath);
        if (idx > 0) {
            return;
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("MediaInfo1", true);
            byte[] c = mi.toBytes();
            mi.version = String.valueOf(rs.addRecord(c, 0, c.length));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
        }
    }

    /**
     * Failures, such as an id that does not exist, are printed and swallowed.
     */
    public void deleteRecord(int idx) {
        RecordStore rs = null;
        try {
            try {
                rs = RecordStore.openRecordStore("MediaInfo1", true);
                rs.deleteRecord(idx);
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    rs = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    rs = null;
                }
            }
        } catch (Throwable th) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * The cleanup runs on its own thread, and only after it succeeds does startScan start the
     * scanning thread. If the cleanup throws, no scan is started.
     */
    public void rescan() {
        new Thread() {
            public void run() {
                MediaLibrary ml = MediaLibrary.getInstance();
                try {
                    MediaLibrary.cleanStaleRecords();
                    ml.startScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
