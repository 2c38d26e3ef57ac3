/**
 * Plain holder for four strings; every field starts as null.
 */
public class TextBundle {
	public String firstText;
	public String secondText;
	public String thirdText;
	public String fourthText;
}
