public class DownloadTask2 {

	public String name;

	public String url;

	public String path;

	
}
