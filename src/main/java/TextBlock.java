/*
 * Holds text with position, width limit, alignment, font and line data.
 */
import javax.microedition.lcdui.Font;

public class TextBlock {
	public int x = 0;
	public int y = 0;
	public String text = "";
	public int maxWidth = 100;
	public byte alignment = 0;
	public Font font = null;
	public byte[][] lines = null;
}
