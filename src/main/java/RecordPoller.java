/*
 * Background thread polling every 30 seconds while stopRequested is false; inside the time window
 * it resumes one unfinished task.
 */
import java.util.Hashtable;

public class RecordPoller extends Thread {
    public static boolean stopRequested = false;

    public RecordPoller() {
    }

    public void run() {

        Hashtable records = null;

        do {


            try {
                while (!stopRequested) {
                    if (NetUtil.isInTimeWindow()) {
                        records = RecordQueue.getInstance().getUnfinishedTasks();

                        if (records != null && records.size() > 0) {
                            // Only the record keyed by the string "1" is resumed.
                            DownloadCanvas.resumeTask((DownloadRecord) records.get("" + 1));
                        }
                    }

                    sleep(30000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reached after a stop request or exception; the endless outer loop then rechecks
                // stopRequested.
                sleep(30000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (true);
    }
}
