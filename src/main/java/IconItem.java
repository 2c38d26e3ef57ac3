/*
 * Shows one image as a list row and swaps to a focus image while the row is selected. layout loads
 * both images from their resource paths on the first paint and sets the preferred size. paintItem
 * draws the image at the row origin shifted down by topGap. An image is loaded only while its
 * field is still null, so the paths must be set before the first paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconItem extends UiComponent {
    private Image iconImage;
    private Image focusImage;
    private int offsetX2;
    private int offsetY2;
    private String iconPath;
    private String focusPath;

    /**
     * Always returns false. A selected row without a focus image falls back to the normal icon.
     */
    public boolean paintItem(int left, int top, int width, Graphics g) {
        if (!laidOut) layout(width);
        if (selected && focusImage != null) {
            g.drawImage(this.focusImage, left, top + this.topGap, g.TOP | g.LEFT);
        } else {
            if (iconImage != null) {
                g.drawImage(this.iconImage, left, top + this.topGap, g.TOP | g.LEFT);
            }
        }
        return false;
    }

    /**
     * If both images load, the focus image's size overwrites the icon's. For example, a 40x30
     * focus image with topGap 2 and bottomGap 3 gives prefWidth 40 and prefHeight 35. laidOut is
     * set even when loading throws, so a failed load is not retried.
     */
    public void layout(int width) {
        try {
            if (iconImage == null && iconPath != null) {
                iconImage = Image.createImage(iconPath);
                super.prefWidth = iconImage.getWidth();
                super.prefHeight = iconImage.getHeight() + topGap + bottomGap;
            }
            if (focusImage == null && focusPath != null) {
                focusImage = Image.createImage(focusPath);
                super.prefWidth = focusImage.getWidth();
                super.prefHeight = focusImage.getHeight() + topGap + bottomGap;
            }
            left = offsetX2;
            top = offsetY2;
            offsetY = offsetY2;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        laidOut = true;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setFocusPath(String focusPath) {
        this.focusPath = focusPath;
    }

    /**
     * Only key code 8 on a selected row with a listener is consumed. It hands the inherited
     * command and this row to the listener.
     */
    public boolean handleAction(int a, int kc) {
        if (selected && kc == 8) {
            if (listener != null) {
                listener.handleCommand(super.command, this);
                return true;
            }
        }
        return false;
    }
}
