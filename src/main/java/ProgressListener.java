/**
 * Callback that receives a directory name and three counts during a scan.
 */
public interface ProgressListener {
    public void onScanProgress(String currentDir, int dirCount, int musicCount,
            int totalFound);
}
