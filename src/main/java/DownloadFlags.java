/*
 * Background loop that, every 30 seconds while busy is false and
 * MediaFileUtil.isWithinTimeWindow holds, resumes the unfinished task stored under key "1" through
 * DownloadCanvas.resumeTask. While busy is set, or after an error, it keeps sleeping 30 seconds
 * and never returns.
 */
import java.util.Hashtable;

public class DownloadFlags extends Thread {
	public static boolean busy = false;

	public void run() {
		DownloadRecord toDownloadTask = null;
		Hashtable t = null;

        while (true) {
        	try {
				while (!busy) {
					if (MediaFileUtil.isWithinTimeWindow()) {
			        	t = RecordQueue.getInstance().getUnfinishedTasks();
			            if ((t != null) && (t.size() > 0)) {
			            	toDownloadTask = (DownloadRecord)(t.get("1"));
			                DownloadCanvas.resumeTask(toDownloadTask);		                
			                t = null;
			            }
					}
		            sleep(30000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        
        	try {
	            sleep(30000);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }  
	}
}
