/*
 * Shows a full-screen splash that draws a centred logo and a version label in the bottom-right
 * corner. The image and the MIDlet-Version property are loaded on the first paint call, not in the
 * constructor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {
    private Image logo;
    private String versionText = "版本:";
    private boolean loaded;

    public SplashCanvas(AppController controller) {
        setFullScreenMode(true);
    }

    private void loadResources() {
        try {
            this.logo = Image.createImage("/slashfront1.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String version = AppController.client
                .getAppProperty("MIDlet-Version");
        if (version != null) {
            this.versionText = new StringBuffer()
                    .append(this.versionText).append(version).toString();
        }
        // Set even when the image failed to load, so loading is not retried and only the label is
        // drawn.
        this.loaded = true;
    }

    public void paint(Graphics g) {
        g.setFont(ScreenCanvas.font);
        if (!this.loaded) {
            this.loadResources();
        }
        if (this.logo != null) {
            // Centring example: a 200x100 logo on a 240x320 screen goes at (20, 110).
            g.drawImage(this.logo, (this.getWidth() - this.logo.getWidth()) / 2,
                    (this.getHeight() - this.logo.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(this.versionText, this.getWidth() - 5, this.getHeight() - 5,
                Graphics.RIGHT | Graphics.BOTTOM);
    }
}
