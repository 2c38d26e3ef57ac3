/**
 * Holds four public string fields and has no behaviour of its own.
 */
public class TextBundle {
	public String first;
	public String second;
	public String third;
	public String fourth;
}
