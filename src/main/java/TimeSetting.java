/*
 * Provides a labelled input box for a time value that works in one of two modes chosen by
 * setPickerMode. In text mode, FIRE opens a TextBox, and the OK command copies its text into value
 * before returning to the owning screen. In picker mode the box shows hours[hourIndex] between two
 * arrow triangles. LEFT and RIGHT, from keys or from taps that handleTap maps to them, step
 * hourIndex around the 25-entry table with wraparound. layout sizes the item as a caption line
 * above a box line, using the same minimum width of 50 that paintItem applies.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class TimeSetting extends UiComponent implements CommandListener {  
	private String caption;		              
	private String value;					 
	private int itemWidth;	//item的宽度                    
	private TextBox textBox;    
    private boolean pickerMode;	         
	private int hourIndex=0;	//整点时间集合中时间所在索引
    
    private int inputMode=0;	//输入法模式  

	/**
	 * 时间选择时间集合
	 */
	private String[] hours= {
									"00:00","01:00","02:00", "03:00","04:00","05:00",
									"06:00","07:00","08:00", "09:00","10:00","11:00",
									"12:00","13:00","14:00", "15:00","16:00","17:00",
									"18:00","19:00","20:00", "21:00","22:00","23:00",
									"24:00"};

	/**
	 * Stores the ScreenCanvas font, but once paintItem runs with a caption the field is switched
	 * to the default font. Later layout calls then measure with that font.
	 */
	public TimeSetting(String label, String value, int width) {
		this.caption = label;
		this.value = value;
		this.itemWidth = width;

		this.topGap = 2;
		this.bottomGap = 2;
		this.topSpace = 2;
		this.bottomSpace = 2;

		this.font = ScreenCanvas.font;
	}

	public void setInputMode(int inputMode) {
		this.inputMode=inputMode;
	}

	public String getValue() {
		return this.value;
	}

	public boolean paintItem(int x, int y, int flag, Graphics g) {
		if (this.caption != null) {
			this.font = Font.getDefaultFont();                       
			g.setColor(0xffffff);
			g.drawString(this.caption, x, y, Graphics.TOP | Graphics.LEFT);
 
			int fromTop = y + this.font.getHeight();  

			// The clamp changes itemWidth itself, so a width under 50 stays 50 from the first
			// paint on.
			if (this.itemWidth < 50) { 
				this.itemWidth = 50;                         
			} 
			this.prefWidth = this.itemWidth;

			if (!this.selected) {
				g.setColor(0xf4f8f9);
				g.drawLine(x + 2, fromTop, (x + 2) + this.itemWidth, fromTop);
				g.drawLine(x + 2, fromTop, x + 2, fromTop + this.font.getHeight());
				g.setColor(0xe2eff1);                               
				g.drawLine(x + 2, fromTop + this.font.getHeight(), (x + 2) + this.itemWidth,
						fromTop + this.font.getHeight());
				g.drawLine((x + 2) + this.itemWidth, fromTop, (x + 2) + this.itemWidth,
						fromTop + this.font.getHeight());                               
			} else {
				g.setColor(0xff);
				g.drawRect(x + 2, fromTop, this.itemWidth, this.font.getHeight());               
			} 

			g.setColor(0xffffff);          
			g.fillRect(x + 4, fromTop + 2, this.itemWidth - 3, this.font.getHeight() - 3);
			if (this.value != null) { 
				if (pickerMode) {                            
					g.setColor(0xff0);                                      
					// Two arrows sit near the right end of the box. With a 16 px font and
					// itemWidth 100 at x 0, the left arrow runs from its tip at 74 to its base at
					// 84, and the right arrow runs from its base at 86 to its tip at 96. Both span
					// fromTop+3 to fromTop+13.
					g.fillTriangle(x + this.itemWidth - this.font.getHeight()
							- (this.font.getHeight() - 6),    
							fromTop + this.font.getHeight() / 2, x + this.itemWidth
									- this.font.getHeight(), fromTop + 3, x + this.itemWidth
									- this.font.getHeight(), fromTop + this.font.getHeight() - 3);             
					                                                            
					g.fillTriangle(x + this.itemWidth - this.font.getHeight()
							+ (this.font.getHeight() - 6) + 2,    
							fromTop + this.font.getHeight() / 2,                                              
							x + this.itemWidth - this.font.getHeight() + 2, fromTop + 3, x
									+ this.itemWidth - this.font.getHeight() + 2,
							fromTop + this.font.getHeight() - 3);                                                
				} 

			}

			g.setColor(0x0);                                 

			if (!pickerMode) {    
				if (this.value != null) {
					g.drawString(this.value, x + 4, fromTop,    
							Graphics.TOP | Graphics.LEFT);                                         
				}
			} else {
				g.drawString(hours[hourIndex], x + 4, fromTop,                   
						Graphics.TOP | Graphics.LEFT);
			}
		} 
		return false;
	}

	public void layout(int width) {
		// This covers one line for the caption and one for the box. With a 16 px font that gives 2
		// + 32 + 2 + 2 + 2 = 40 px.
		this.prefHeight = (this.topGap + 2 * this.font.getHeight() + this.bottomGap
				+ this.topSpace + this.bottomSpace);                 

		int labelWidth = 0;
		if (this.caption != null) {
			labelWidth = this.font.stringWidth(this.caption);
		}
  
		// The box is itemWidth wide, at least 50 px as paintItem draws it.
		int fixedWidth = this.itemWidth;

		if (this.itemWidth < 50) {
			fixedWidth = 50;
		}

		this.prefWidth = (labelWidth + fixedWidth);                

	}

	public boolean handleAction(int flag, int selection) {
		if (selection == Canvas.FIRE && !pickerMode) {                
			// The TextBox allows at most 20 characters, and inputMode is passed as its
			// constraints. Command type 4 is Command.OK, which is what commandAction tests for.
			this.textBox = new TextBox(null, "", 20, this.inputMode);
			this.textBox.addCommand(new Command("确定", 4, 1));
			this.textBox.addCommand(new Command("取消", Command.CANCEL, 2));
			this.textBox.setCommandListener(this);
			this.textBox.setString(this.value);
			AppController.display.setCurrent(this.textBox);
			return true;
		} 
		else if(selection == Canvas.LEFT){
			// LEFT and RIGHT change hourIndex even when pickerMode is off. From index 0, LEFT
			// wraps to 24 ("24:00"), and from 24, RIGHT wraps to 0.
			if(hourIndex<=0){
				hourIndex=hours.length-1;
			}else {
				hourIndex--;
			}
			update();               
			return true;
		} else if(selection == Canvas.RIGHT){
			if(hourIndex>=hours.length-1){
				hourIndex=0;
			}else {
				hourIndex++;
			}
			update();               
			return true;
		}
		// FIRE in picker mode and any other key fall through and return false.
		return false;
	}

	public boolean handleTap(int x, int y) {
		if (isInside(x, y)) {                          
			// Taps are split by x against itemWidth and the font height h. With itemWidth 100 and
			// h 16, x of 84 or more steps right, 69 to 83 steps left, and anything less opens the
			// text editor.
			if (x < this.itemWidth - this.font.getHeight()) {                
				if (x > this.itemWidth - this.font.getHeight() * 2) {
					return handleAction(Canvas.LEFT, Canvas.LEFT);
				} else {
					return handleAction(Canvas.FIRE, Canvas.FIRE);
				} 
			} else {
				return handleAction(Canvas.RIGHT, Canvas.RIGHT);                
			} 

		} 
		return false;
	}
	                        
	public void commandAction(Command command, Displayable disp) {
		// OK keeps the edited text and CANCEL discards it. Both return to the owning screen when
		// there is one.
		if (command.getCommandType() == Command.OK) {
			this.value = this.textBox.getString();                    
 
			ScreenCanvas screen = getScreen();
			if (screen != null) {
				AppController.display.setCurrent(screen);
			} else {
				System.out.println("screen is null"); 
			}
		} else if (command.getCommandType() == Command.CANCEL) {
			ScreenCanvas screen = getScreen();
			if (screen != null) {
				AppController.display.setCurrent(screen);
			} else {
				System.out.println("screen is null"); 
			}
		} 
	}

	public void setPickerMode(boolean pickerMode) {
		this.pickerMode = pickerMode;		
	}

	public void setHourIndex(int hourIndex) {
		// Only 0 to 24, the valid indexes of hours, are accepted. Other values are ignored and the
		// current index is kept.
		if(hourIndex<0||hourIndex>24){
			return ;
		}
		this.hourIndex = hourIndex;
	}

	public int getHourIndex() {
		return hourIndex;
	}
}
