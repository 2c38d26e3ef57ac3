/**
 * Plain holder for a title, an artist and a cover Callback.
 */
public class SubResult {
	public String title = "";
	public String artist = "";
	public Callback cover; 
}
