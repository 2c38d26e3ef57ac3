/**
 * Plain holder for a result code, its message and an error Callback.
 */
public class SubResult {
	public String code = "";
	public String message = "";
	public Callback error; 
}
