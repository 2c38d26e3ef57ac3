/*
 * Keeps per-name byte data in RMS record stores. The superclass's findRecordId maps a name to a
 * numeric id, and that id's decimal string names the store; the data always lives in record 1.
 * writeRecord creates the record on the first write and appends on later ones, loadInfo wraps
 * record 1 in a stream on the entry from super.loadInfo, and fileSize reports its length. Each
 * method opens its store and closes it in finally, so no store stays open between calls.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public class RecordStoreStorage extends MediaInfoStore
{
  /**
   * Created on the first getInstance call and then shared by all callers.
   */
  private static RecordStoreStorage instance = null;

  private RecordStoreStorage()
  {
  }

  public static MediaInfoStore getInstance()
  {
    if (instance == null)
      instance = new RecordStoreStorage();
    return instance;
  }

  public QueueEntry loadInfo(String name)
    throws IOException
  {
    // The superclass fills the entry before the id check; this method only attaches a stream over
    // record 1.
    QueueEntry entry = super.loadInfo(name);
    int id = findRecordId(name);
    if (id < 0)
      return null;
    RecordStore store = null;
    String recordName = String.valueOf(id);
    byte[] b = null;
    InputStream stream = null;
    try
    {
      // true creates an empty store when missing, and getRecord(1) then throws, which ends in the
      // null return below.
      store = RecordStore.openRecordStore(recordName, true);
      b = store.getRecord(1);
      stream = new ByteArrayInputStream(b);
      entry.stream = stream;
      return entry;
    }
    catch (Throwable e)
    {
      if (stream != null)
      {
        stream.close();
        stream = null;
      }
      b = null;
      e.printStackTrace();
    }
    finally
    {
      if (store != null)
        try
        {
          store.closeRecordStore();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }
    return null;
  }

  public void writeRecord(byte[] data, String name)
    throws Exception
  {
    int id = findRecordId(name);
    // The id lookup runs before this check; a null or empty name returns without writing anything.
    if ((name == null) || (name.length() == 0))
      return;
    if (id < 0)
      throw new Exception("保存数据失败");
    String recordName = String.valueOf(id);
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(recordName, true);
      // A store with no records gets its first record added; otherwise the new bytes are appended
      // to record 1.
      if (!store.enumerateRecords(null, null, false).hasNextElement())
      {
        store.addRecord(data, 0, data.length);
      }
      else
      {
        // append to the existing record
        int index = 1;
        byte[] b = store.getRecord(index);
        System.gc();
        // Old and new bytes must fit in free memory together. Example: 3000 stored bytes plus 500
        // new need at least 3500 free bytes, or the write fails with "内存不足".
        if (Runtime.getRuntime().freeMemory() < b.length + data.length)
          throw new Exception("内存不足");
        byte[] merged = new byte[b.length + data.length];
        System.arraycopy(b, 0, merged, 0, b.length);
        System.arraycopy(data, 0, merged, b.length, data.length);
        b = null;
        store.setRecord(index, merged, 0, merged.length);
        merged = null;
      }
    }
    finally
    {
      // Failures are not caught here; they propagate to the caller after the store is closed.
      if (store != null)
      {
        store.closeRecordStore();
        store = null;
      }
      data = null;
    }
  }

  /**
   * Returns the byte size of record 1. Gives 0 when the name has no id, the store is
   * empty, or anything fails.
   */
  public long fileSize(String name)
  {
    int id = findRecordId(name);
    if (id == -1)
      return 0L;
    RecordStore store = null;
    String recordName = String.valueOf(id);
    try
    {
      store = RecordStore.openRecordStore(recordName, true);
      // Checked first so getRecordSize(1) is never called on an empty store.
      if (store.enumerateRecords(null, null, false).hasNextElement())
        return store.getRecordSize(1);
      return 0L;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (store != null)
      {
        try
        {
          store.closeRecordStore();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        store = null;
      }
    }
    return 0L;
  }

  public void deleteInfo(String name)
  {
  }

  public boolean isSaved(String name)
  {
    // Answers from the superclass's exists check, without opening any record store.
    return super.exists(name);
  }

  public String getRecordKey()
  {
    return null;
  }
}
