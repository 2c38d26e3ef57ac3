import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AboutCanvas extends Canvas {

	private String commandText = "";
	public int screenWidth;
	public int screenHeight;
	public int contentWidth;
	public int textY = 20;
	public Image logoImage = null;
	public Image aboutImage = null;
	private UiController owner;

	public AboutCanvas(UiController owner) {
		this.owner = owner;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		contentWidth = screenWidth- BaseScreen.spacing -BaseScreen.margin;
		try {
			logoImage = Image.createImage("/15.png");
			aboutImage = Image.createImage("/about.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		commandText = "确定";
	}
	public void paint(Graphics g) {
		int fontHeight =BaseScreen.font.getHeight();
		int oldcolor = g.getColor();
		// An image that failed to load in the constructor takes no room; the bar is then as high as its text.
		int imageWidth = aboutImage != null ? aboutImage.getWidth() : 0;
		int imageHeight = aboutImage != null ? aboutImage.getHeight() : 0;
		int barHeight = logoImage != null ? logoImage.getHeight() : BaseScreen.titleFont.getHeight();
		if (MenuCanvas.icons != null && MenuCanvas.icons[7] != null)
			g.drawImage(MenuCanvas.icons[7], 0, 0, Graphics.TOP | Graphics.LEFT);

		// Reset on every paint; the about image and the two lines beside it are placed from this
		// row.
		textY = BaseScreen.topY;

		if (MenuCanvas.icons != null && MenuCanvas.icons[22] != null)
			g.drawImage(MenuCanvas.icons[22], 0, 0, Graphics.TOP | Graphics.LEFT);
		if (logoImage != null) {
			g.drawImage(logoImage, 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
		}
		
		BaseScreen.drawTitle(g, "关于",(screenWidth-BaseScreen.titleFont.stringWidth("关于"))/2, 0);
		if (aboutImage != null) 
			g.drawImage(aboutImage, 5, textY + 10, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		g.setFont( BaseScreen.font);
		
		g.drawString("音乐随身听", imageWidth + 20, textY + fontHeight, Graphics.TOP | Graphics.LEFT);
		g.drawString("版本:" + AppConfig.clientVersion , imageWidth + 20, textY + 2*fontHeight, Graphics.TOP | Graphics.LEFT);
		// Rows from here on are measured from the image height, not textY, and only the first
		// eight characters of the fixed build string are shown. With imageHeight 40 and fontHeight
		// 16 the build line sits at y 72.
		g.drawString("Build ID:" +  "200801311134".substring(0, 8) + "-" + AppConfig.clientVersion, 5, imageHeight + 2*fontHeight, Graphics.TOP | Graphics.LEFT);
		String temp = "官网地址:music.example";
		if (BaseScreen.font.stringWidth(temp)
				+ 5 > getWidth() - 5) {
			g.drawString("官网地址:", 5, imageHeight + 3*fontHeight,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("music.example", 5, imageHeight + 4*fontHeight, Graphics.TOP
					| Graphics.LEFT);
			g.drawString("示例公司版权所有", 5, imageHeight + 5*fontHeight, Graphics.TOP
					| Graphics.LEFT);
		} else {
			g.drawString("官网地址:music.example", 5, imageHeight + 3*fontHeight,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("示例公司版权所有", 5, imageHeight + 4*fontHeight, Graphics.TOP
					| Graphics.LEFT);
		}
		
		
		g.setFont(BaseScreen.titleFont);
		g.setColor(0xFFFFFF);
		// The label's bottom edge is raised by half the spare bar height, which centres it; a 30
		// pixel bar with a 20 pixel font puts it at screenHeight minus 5.
		if (commandText != null && commandText.length() != 0)
			g.drawString(commandText, 10, screenHeight
					- (barHeight - BaseScreen.titleFont.getHeight()) / 2,
					Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(oldcolor);
	}

	public void pointerPressed(int x, int y) {
		if(this.isOkTouched(x, y)){
			runCommand(commandText);
		}
	}
	/**
	 * The hit area matches the bar from paint: below its top edge and left of half the logo width,
	 * or half the screen without a logo. A 240 by 30 logo on a 320 high screen needs y over 290
	 * and x under 120.
	 */
	private boolean isOkTouched(int x, int y) {
		// 左下角按钮:确定
		if (( y > screenHeight - (logoImage != null ? logoImage.getHeight() : BaseScreen.titleFont.getHeight()))
				&& (x < (logoImage != null ? logoImage.getWidth() : screenWidth)/2) ) 
			return true;
		return false;
	}

	public void keyPressed(int keyCode) {
		if (keyCode == AppConfig.leftSoftKey) {
			if (commandText != null && commandText.length() != 0)
				runCommand(commandText);
		}
	}

	public void runCommand(String commandLabel) {
		if (commandLabel.equals("确定"))
			owner.goBack();
	}
}
