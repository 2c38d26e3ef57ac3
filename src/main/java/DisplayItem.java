/*
 * Mutable holder for one screen entry: position, icon, text, font, colour, layout, line data,
 * visibility, wrapping and an action code.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class DisplayItem {
	public int x = 0;
	public int y = 0;
	public Image icon = null;
	public String text = "";
	public Font font = null;
	public int[] color = { 255, 255, 255};
	public byte layout = 0;
	public byte[][] data = null;
	public boolean visible = true;
	public boolean wrapped = false;
	public int lineCount = 1;
	public int action = -1;
}
