/*
 * Draws a vertical list of radio-style options and lets the up and down keys move a single
 * selection through it, wrapping at both ends. Each row shows a circle outline, with a filled
 * inner circle on the selected row, followed by the item text. `layout` computes the preferred
 * size from the widest string plus the circle column. `paintItem` runs `layout` lazily the first
 * time it paints, so the size is ready before drawing starts.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ChoiceList extends UiComponent {

    private String[] items;

    private int selectedIndex = 0;

    private boolean active = true;

    /**
     * A null array is replaced by an empty one, so `layout` and `paintItem` can read
     * `items.length` without a check.
     */
    public ChoiceList(String[] items) {
        this.items = items;
        if (items == null) {
            this.items = new String[0];
        }
    }

    public boolean paintItem(int x, int y, int w, Graphics g) {
        if (!laidOut) {
            layout(w);
        }
        if (items != null) {
            int yOffset = y + topGap;
            g.setColor(0xffffff);
            int itemHeight = ScreenCanvas.font.getHeight();
            // The circle fits inside one text row. With font height 16 the radius is 16/2-2 = 6,
            // centred 8 px in from `x`, the inner dot has radius 4, and the text starts 16 px in.
            int cycleRadius = itemHeight / 2 - 1 - 1;
            for (int i = 0; i < items.length; i++) {
                drawOutline(g, x + itemHeight / 2, yOffset + itemHeight / 2,
                        cycleRadius);
                if (selectedIndex == i) {
                    fillCircle(g,
                            x + itemHeight / 2,
                            yOffset + itemHeight / 2,
                            cycleRadius - 2);
                }
                g.drawString(items[i], x + itemHeight,
                        yOffset,
                        Graphics.LEFT | Graphics.TOP);
                // This 5 px step must match the row height that `layout` uses, or the painted list
                // and its preferred height drift apart.
                yOffset += ScreenCanvas.font.getHeight() + 5;
            }
        }
        return false;
    }

    public void drawOutline(Graphics g, int x, int y, int r) {
        g.drawArc(x - r, y - r, r * 2, r * 2, 0, 360);
    }

    public void fillCircle(Graphics g, int x, int y, int r) {
        g.fillArc(x - r, y - r, r * 2, r * 2, 0, 360);
    }

    @Override
    public void layout(int w) {
        int maxWidth = 0;
        this.topGap = 5;
        for (int i = 0; i < this.items.length; i++) {
            int itemWidth = this.font.stringWidth(this.items[i]);
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        if (this.items.length > 0) {
        }
        // The width is capped at `w`, so a long item never widens the component past the space it
        // is offered.
        this.prefWidth = Math.min(maxWidth + font.getHeight()
                + (extraOffset + rowGap + padding + extraSpace), w);
        // Each row takes the font height plus the 5 px that paintItem adds between rows.
        this.prefHeight = (ScreenCanvas.font.getHeight() + 5) * this.items.length + topGap + bottomGap + topSpace + bottomSpace;
        laidOut = true;
    }

    @Override
    public boolean handleAction(int gameAction, int keyCode) {
        // The key code is compared against the `Canvas` game-action constants. Moving up from
        // index 0 with 3 items goes to -1 and wraps to 2.
        if (keyCode == Canvas.UP) {
            if (items != null && active) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = items.length - 1;
                }
            }
            parent.update();
            return true;
        } else if (keyCode == Canvas.DOWN && active) {
            if (items != null) {
                selectedIndex++;
                // Moving down past the last row wraps to 0. Both directions ask the parent to
                // update so the new dot gets repainted.
                if (selectedIndex >= items.length) {
                    selectedIndex = 0;
                }
            }
            System.out.println("\nchoiceindex=" + selectedIndex);
            parent.update();
            return true;
        }
        return false;

    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }
}
