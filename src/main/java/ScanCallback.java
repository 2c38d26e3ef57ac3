public interface ScanCallback {
	void onFile(String path);
	void onProgress(int matched, String rootName, int fileCount);
}
