/**
* Callback that receives a string result.
*/
public interface StringCallback {

	/**
	 * Passes the result of an operation or request.
	 *
	 * @param result Result of the operation or request.
	 */
	public void onResult(String result);
}
