import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen about page whose only action is the left soft key labelled "确定", which calls
 * controller.goBack().
 */
public class AboutScreen extends Canvas implements IndexedCommandHandler {
   private AppController controller;
   private String softKeyLabel = "";
   public int screenWidth;
   public int screenHeight;
   public int contentWidth;
   public Image bottomBarImage = null;
   public Image aboutImage = null;
   public int topOffset = 20;
   public Image overlayImage;
   public Image backImage;

   public AboutScreen(AppController controller) {
      this.controller = controller;
      this.setFullScreenMode(true);
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      this.contentWidth = this.screenWidth - 4;

      // All four loads share one try, so a failure leaves that image and every image after it
      // null.
      try {
         this.bottomBarImage = Image.createImage("/15.png");
         this.aboutImage = Image.createImage("/about.png");
         this.backImage = Image.createImage("/7.png");
         this.overlayImage = Image.createImage("/22.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.softKeyLabel = "确定";
   }

   public void paint(Graphics g) {
      int lineHeight = ScreenCanvas.font.getHeight();
      int oldColor = g.getColor();
      g.setFont(ScreenCanvas.font);
      String title = "关于";
      // An image that failed to load is left out; the texts are placed as for an empty image.
      int imageWidth = this.aboutImage != null ? this.aboutImage.getWidth() : 0;
      int imageHeight = this.aboutImage != null ? this.aboutImage.getHeight() : 0;
      if (this.backImage != null) {
         g.drawImage(this.backImage, 0, 0, 20);
      }
      if (this.overlayImage != null) {
         g.drawImage(this.overlayImage, 0, 0, 20);
      }
      // Anchor 36 is BOTTOM|LEFT, so the bar's bottom edge sits on the screen's bottom; 20 is
      // TOP|LEFT.
      if (this.bottomBarImage != null) {
         g.drawImage(this.bottomBarImage, 0, this.screenHeight, 36);
      }
      g.setColor(16777215);
      g.drawString(title, (this.getWidth() - ScreenCanvas.font.stringWidth(title)) / 2, 2, 20);
      if (this.aboutImage != null) {
         g.drawImage(this.aboutImage, 5, this.topOffset + 10, 20);
      }

      g.setColor(16777215);
      g.drawString("音乐随身听", imageWidth + 20, this.topOffset + lineHeight, 20);
      g.drawString("版本:1.0", imageWidth + 20, this.topOffset + lineHeight * 2, 20);
      // Only the first eight digits are kept, giving "Build ID:20080825-1.0".
      g.drawString("Build ID:" + "200808251900".substring(0, 8) + "-" + "1.0", 5, imageHeight + lineHeight * 2, 20);
      // Split the site line when it does not fit the screen width
      if (ScreenCanvas.font.stringWidth("官网地址:www.music.example") > this.getWidth() - 10) {
         g.drawString("官网地址:", 5, imageHeight + lineHeight * 3, 20);
         g.drawString("www.music.example", 5, imageHeight + lineHeight * 4, 20);
         g.drawString("示例公司版权所有", 5, imageHeight + lineHeight * 5, 20);
      } else {
         g.drawString("官网地址:www.music.example", 5, imageHeight + lineHeight * 3, 20);
         g.drawString("示例公司版权所有", 5, imageHeight + lineHeight * 4, 20);
      }

      g.setFont(ScreenCanvas.font);
      g.setColor(16777215);
      if (this.softKeyLabel != null && this.softKeyLabel.length() != 0) {
         // With a 30 px bar and a 16 px font the text bottom sits 7 px above the screen bottom,
         // centring it in the bar; without the bar it sits on the screen bottom.
         int barHeight = this.bottomBarImage != null ? this.bottomBarImage.getHeight() : ScreenCanvas.font.getHeight();
         g.drawString(this.softKeyLabel, 10, this.screenHeight - (barHeight - ScreenCanvas.font.getHeight()) / 2, 36);
      }

      g.setColor(oldColor);
   }

   public void pointerPressed(int x, int y) {
      if (this.isInLeftSoftKey(x, y)) {
         this.handleSoftKey(this.softKeyLabel);
      }

   }

   private boolean isInLeftSoftKey(int x, int y) {
      // Any touch in the left half of the bottom bar counts as the left soft key (none without the
      // bar image).
      return this.bottomBarImage != null && y > this.screenHeight - this.bottomBarImage.getHeight() && x < this.bottomBarImage.getWidth() / 2;
   }

   public void keyPressed(int keyCode) {
      // Key code -6 does the same as a tap on the left half of the bar, and only while a label is
      // set.
      if (keyCode == -6 && this.softKeyLabel != null && this.softKeyLabel.length() != 0) {
         this.handleSoftKey(this.softKeyLabel);
      }

   }

   /**
    * Only "确定" has an action; any other label is ignored.
    */
   public void handleSoftKey(String label) {
      if (label.equals("确定")) {
         this.controller.goBack();
      }

   }

   public void handleCommand(Command command, int index) {
   }
}
