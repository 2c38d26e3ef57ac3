/*
 * Singleton that keeps the download queue in the RMS record store "QueueStore1", one
 * DownloadRecord per record, matched by file name. Its methods open the store by name, creating it
 * if absent, and close it in a finally block, so callers never hold a handle. Exceptions are
 * printed and swallowed, which leaves an empty or partial table, -1, or no change.
 * getUnfinishedTasks and getFinishedTasks split records on state "2" and return Hashtables keyed
 * "1" to "n", which callers walk by index. The removal methods gather records, map each file name
 * to a record ID with findRecordId, and delete by ID.
 */
import java.util.Hashtable;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

public class RecordQueue {
    /**
     * Created lazily on the first getInstance call and shared by every caller after that.
     */
    private static RecordQueue instance = null;

    private RecordQueue() {
    }

    public static RecordQueue getInstance() {
        if (instance==null){
            instance = new RecordQueue();
        }
        return instance;
    }

    /**
     * 更新一条下载记录
     * @param record 下载记录
     */
    public void updateRecord(DownloadRecord record) {
        // Walks records in store order and overwrites the first whose decoded fileName equals
        // record.fileName; with no match nothing is written and no new record is added.
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("QueueStore1",
                    true);
            RecordEnumeration records = recordStore.enumerateRecords(null,
                    null, false);
            while (records.hasNextElement()) {
                int recordId = records.nextRecordId();
                byte[] oneRecord = recordStore.getRecord(recordId);
                DownloadRecord info = new DownloadRecord(oneRecord);
                if (info.fileName.equals(record.fileName)) {
                    byte[] newRecord = record.toBytes();
                    // setRecord replaces the bytes under the same record ID, so the entry keeps
                    // its ID.
                    recordStore.setRecord(recordId, newRecord, 0,
                            newRecord.length);
                    break;
                }
            }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加一条下载记录
     * @param record DownloadRecord
     */
    public void addRecord(DownloadRecord record) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("QueueStore1",
                    true);
            // A null record only opens and closes the store.
            if (record != null) {
                // The order field takes the ID the new record is about to receive; RMS does not
                // reuse IDs, so later records get larger orders, e.g. "4" when IDs 1 to 3 have
                // been used.
                record.order = "" + recordStore.getNextRecordID(); // last in the queue, and unique
                byte[] recordBytes = record.toBytes();
                recordStore.addRecord(recordBytes, 0, recordBytes.length);
            }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取所有未下载完成的记录
     * @return Hashtable of DownloadRecord
     */
    public Hashtable getUnfinishedTasks() {
        // Returns records still in progress, each with progress measured from its partial ".tmp"
        // file.
        Hashtable records = new Hashtable();
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("QueueStore1", true);
            // Sorts by the integer at split index 4 of each raw record, so values "7" and "3" put
            // the "3" record first; equal or unparsable values compare as EQUIVALENT.
            RecordEnumeration recEnum = recordStore.enumerateRecords(null,
                    new RecordComparator() {
                public int compare(byte[] record1, byte[] record2) {
                    String sR1 = null;
                    String sR2 = null;
                    try {
                        sR1 = (new String(record1, "UTF-8")).trim();
                        sR2 = (new String(record2, "UTF-8")).trim();
                        String[] infoR1 = MediaFileUtil.splitString(sR1,
                                "[@#$]");
                        String[] infoR2 = MediaFileUtil.splitString(sR2,
                                "[@#$]");

                        if (Integer.parseInt(infoR1[4]) <
                            Integer.parseInt(infoR2[4])) {
                            return RecordComparator.PRECEDES; // r1 < r2
                        }

                        if (Integer.parseInt(infoR1[4]) >
                            Integer.parseInt(infoR2[4])) {
                            return RecordComparator.FOLLOWS; // r1 > r2
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return RecordComparator.EQUIVALENT;
                }
            }, false);
            // i numbers only the kept records, so keys stay "1" to "n" with no gaps even when
            // records are skipped.
            int i = 1;
            BaseMediaStore store = MediaFileUtil.getStorage();
            while (recEnum.hasNextElement()) {
                byte[] nextRec = recEnum.nextRecord();
                DownloadRecord serenadeRecord = new DownloadRecord(nextRec);
                // A record with an empty size skips the state check and is added with no progress
                // computed.
                if (serenadeRecord.size != null &&
                    serenadeRecord.size.length() != 0) {
                    // State "2" marks a finished record, which belongs to getFinishedTasks
                    // instead.
                    if (serenadeRecord.state.equals("2")) {
                        continue; //status==2 表示下载完成
                    } else {
                        // The partial file uses the name up to its first '.' plus ".tmp", so
                        // "song.mp3" is measured as "song.tmp".
                        String tmpName = serenadeRecord.fileName.substring(0,
                                serenadeRecord.fileName.indexOf('.')) + ".tmp";
                        long downloadSize = store.fileSize(tmpName);

                        // Example: 300 bytes on disk against a size of "1200" gives 30000 / 1200 =
                        // 25, so progress is "25%".
                        serenadeRecord.progress = "" +
                                ( (downloadSize * 100) /
                                 Integer.parseInt(
                                        serenadeRecord.
                                              size)) + "%";
                    }
                }
                if (serenadeRecord != null) {
                    records.put("" + i,
                                serenadeRecord);
                    i++;
                }
            }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return records;
    }

    /**
     * 读取所有已经下载完成的记录
     * @return Hashtable of DownloadRecord
     */
    public Hashtable getFinishedTasks() {
        // No comparator is given, so entries follow store enumeration order; records not in state
        // "2" are skipped, and records with an empty size are added as they are.
        Hashtable records = new Hashtable();
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("QueueStore1", true);
            RecordEnumeration recEnum = recordStore.enumerateRecords(null, null,
                    false);
            int i = 1;
            while (recEnum.hasNextElement()) {
                byte[] nextRec = recEnum.nextRecord();
                DownloadRecord serenadeRecord = new DownloadRecord(nextRec);
                if (serenadeRecord.size != null &&
                    serenadeRecord.size.length() != 0) {
                    if (serenadeRecord.state.equals("2")) {
                        // Finished records report full progress without measuring any file.
                        serenadeRecord.progress = "100%";
                    } else {
                        continue;
                    }
                }
                if (serenadeRecord != null) {
                    records.put("" + i,
                                serenadeRecord);
                    i++;
                }
            }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return records;
    }

    /**
     * 下载失败，更新队列记录
     * @param name String
     */
    public void markFailed(final String name) {
        // Rewrites the first record whose fileName equals name with errorCode "-1" and state "2";
        // because "2" is the state getFinishedTasks looks for, a failed download shows up in the
        // finished list.
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("QueueStore1",
                    true);
            RecordEnumeration recEnum = recordStore.enumerateRecords(null,
                    null, false);
            while (recEnum.hasNextElement()) {
                int recId = recEnum.nextRecordId();
                byte[] nextRec = recordStore.getRecord(recId);
                DownloadRecord info=new DownloadRecord(nextRec);
                if ( info.fileName.equals(name)) {
                    info.errorCode = "-1";
                    info.state = "2";
                    byte[] recordBytes = info.toBytes();
                    recordStore.setRecord(recId,
                                      recordBytes, 0,
                                      recordBytes.length);
                    break;
                }
            }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the record failed before looking up its ID and deleting it; if findRecordId returns -1
     * nothing is deleted.
     */
    public void removeTask(DownloadRecord task) {
        markFailed(task.fileName);
        // findRecordId compares the name against split index 1 of the stored text, without
        // building a DownloadRecord.
        int id = findRecordId(task.fileName);
        if (id == -1) {
            return;
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("QueueStore1", true);
            recordStore.deleteRecord(id);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the records listed by getUnfinishedTasks one by one and stops at the first whose ID
     * can't be found, which leaves the later ones in place.
     */
    public void removeAllUnfinished() {
        Hashtable lists = getUnfinishedTasks();
        RecordStore recordStore = null;
        try {
            for (int i = 1; i <= lists.size(); i++) {
                int id = findRecordId( ( (DownloadRecord) lists.get("" + i)).fileName);
                if (id == -1) {
                    return;
                }
                recordStore = RecordStore.openRecordStore("QueueStore1", true);
                recordStore.deleteRecord(id);
            }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same procedure for the records from getFinishedTasks; DownloadLogScreen calls this after the
     * clear-log confirmation returns choice 3.
     */
    public void removeAllFinished() {
        Hashtable lists = getFinishedTasks();
        RecordStore recordStore = null;
        try {
            for (int i = 1; i <= lists.size(); i++) {
                int id = findRecordId( ( (DownloadRecord) lists.get("" + i)).fileName);
                if (id == -1) {
                    return;
                }
                recordStore = RecordStore.openRecordStore("QueueStore1", true);
                recordStore.deleteRecord(id);
            }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the ID of the first record whose split index 1 equals name, or -1 when none matches
     * or the store throws.
     */
    private int findRecordId(final String name) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("QueueStore1",
                    true);
            RecordEnumeration recEnum = recordStore.enumerateRecords(new RecordFilter(){
                // Records that can't be decoded or split count as non-matching, so the search goes
                // on past them.
                public boolean matches(byte[] testString) {
                    try {
                        String s = (new String(testString, "UTF-8")).trim();
                        String info[] = MediaFileUtil.splitString(s, "[@#$]");

                        if (info[1].equals(name)) {
                            return true;
                        }
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }, null, true);

            // An empty filtered enumeration means no record carries this name.
            if (!recEnum.hasNextElement()) {
                return -1;
            }
            return recEnum.nextRecordId();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, once the finally block has closed the store.
        return -1;
    }

}
