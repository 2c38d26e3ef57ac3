/**
 * Callbacks that report a file by name, and progress as a code, a file name and bytes done.
 */
public interface DownloadListener {
	void onFile(String fileName);
	void onProgress(int code, String fileName, int bytesDone);
}
