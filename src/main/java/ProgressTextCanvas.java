/*
 * Shows a full-screen message in one of two modes chosen at construction. Normal mode draws a
 * title over background images, then the wrapped lines and two command labels. Loading mode draws
 * the lines on a gray band above three bar images that slide across a white track. paint runs
 * layout lazily, and each setter clears laidOut so positions are recomputed on the next paint. In
 * loading mode a Timer from showNotify drives tick every 200 ms. Key codes -6 and -7, or taps
 * below buttonY, return to the previous screen and notify the listener.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressTextCanvas extends Canvas {

    /**
     * Holds the wrapped output of setLines. It is null when there is no text.
     */
    public String lines[];
    private boolean isLoading = false;
    private Command leftCommand;
    private Command rightCommand;
    private IndexedCommandHandler listener;
    private int lineY;
    private int barY;
    private int buttonY;
    private int padX = 2;
    private int padRight = 2;
    private int barWidth;
    private int barHeight;
    private boolean laidOut;
    private Timer timer = null;
    private int barPos;
    private int canvasWidth;
    private Image bar;
    private int step = 6;
    private Image bg;
    private Image titleBar;
    private Image buttonBar;
    private String title;
    /**
     * Sent back with each command to the listener. Constructors without an index use -1.
     */
    private int index;
    private Displayable prev;

    /**
     * Both bounds are set to half the canvas width, so a tap picks a side by which half it lands
     * in.
     */
    private int tapLeftEnd;
    private int tapRightStart;


    public ProgressTextCanvas(String title, String lines) {
        this(title, lines, null, false);

    }

    public ProgressTextCanvas(String title, String lines,
            IndexedCommandHandler listener) {
        this(title, lines, listener, false);
    }

    public ProgressTextCanvas(final String title, final String lines,
            final IndexedCommandHandler listener, int i) {
        this(title, lines, listener, i, false);
    }

    public ProgressTextCanvas(final String title, final String lines,
            final IndexedCommandHandler listener, final boolean loading) {
        this(title, lines, listener, -1, loading);
    }

    public ProgressTextCanvas(final String title, final String lines,
            final IndexedCommandHandler listener, int i, boolean loading) {
        // setLines wraps to getWidth(), so it runs after full-screen mode has been requested.
        super.setFullScreenMode(true);
        this.title = title;
        this.listener = listener;
        setLines(lines);
        index = i;
        this.isLoading = loading;
    }

    private void layout() {
        canvasWidth = getWidth();
        // For a 240-pixel canvas, the track is 160 wide and starts at (240-160)/2 = 40.
        barWidth = getWidth() * 2 / 3;
        int linesHeight = 0;
        if (lines != null)
            linesHeight = lines.length * ScreenCanvas.font.getHeight();
        int buttonsHeight = 20;
        if (isLoading) {
            // The band spans the text plus 20 pixels at the bottom. Height 320 with two 16-pixel
            // lines gives lineY 268 and barHeight 52, on every layout.
            lineY = getHeight() - linesHeight - buttonsHeight;
            barHeight = getHeight() - lineY;
            try {
                bar = Image.createImage("/6.png");
                // The segment width becomes step, which animateBar uses when it wraps the segments
                // back.
                step = bar.getWidth();
                barPos = (canvasWidth - barWidth) / 2;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                bg = Image.createImage("/22.png");
                titleBar = Image.createImage("/7.png");
                buttonBar = Image.createImage("/15.png");
                // In normal mode the text starts 2 pixels below the background image, and the
                // button strip takes the button image's height.
                lineY = bg.getHeight() + 2;
                buttonsHeight = buttonBar.getHeight();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The bar sits directly under the last text line. buttonY starts the bottom strip used for
        // both labels and taps.
        barY = lineY + linesHeight;
        buttonY = getHeight() - buttonsHeight;
        tapLeftEnd = (canvasWidth) / 2;
        tapRightStart = (canvasWidth) / 2;
        laidOut = true;
    }

    public void setPrevious(Displayable prev) {
        this.prev = prev;
    }

    public void paint(Graphics g) {
        if (!this.laidOut)
            layout();
        g.setFont(ScreenCanvas.font);
        if (!isLoading) {
            g.drawImage(titleBar, 0, 0, g.LEFT | g.TOP);
            g.drawImage(bg, 0, 0, g.LEFT | g.TOP);
            g.drawImage(buttonBar, 0, getHeight(), g.LEFT | g.BOTTOM);
            g.setColor(0xffffff);
            if (title != null) {
                int w = ScreenCanvas.font.stringWidth(title);
                int x = (getWidth() - w) / 2;
                g.drawString(title, x, 0, g.TOP | g.LEFT);
            }
            if (lines != null) {
                // The loop below advances lineY. Resetting it here stops each repaint from drawing
                // the text lower than the last one.
                if (bg != null)
                    lineY = bg.getHeight() + 2;
                for (int i = 0; i < lines.length; i++) {
                    // Several lines are left-aligned at padX. A single line is centred: on a
                    // 240-pixel canvas, a 100-pixel line starts at (240-100-2-2)/2 = 68.
                    if (lines.length > 1) {
                        g.drawString(lines[i], padX, lineY, g.TOP | g.LEFT);
                        lineY += ScreenCanvas.font.getHeight();
                    } else {
                        int xPos = (getWidth() - ScreenCanvas.font.stringWidth(lines[i]) - padX - padRight) / 2;
                        g.drawString(lines[i], xPos, lineY,
                                        g.TOP | g.LEFT);
                        lineY += ScreenCanvas.font.getHeight();
                    }

                }
            }

            if (leftCommand != null) {
                g.drawString(leftCommand.getLabel(), padX, buttonY, g.TOP | g.LEFT);
            }
            if (rightCommand != null) {
                g.drawString(rightCommand.getLabel(), getWidth() - padRight, buttonY, g.TOP | g.RIGHT);
            }
        } else {
            g.setColor(0x8c8c8c);
            g.fillRect(0, lineY, getWidth(), barHeight);
            g.setColor(0x000000);
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    int xPos = ((canvasWidth - barWidth) / 2);
                    g.drawString(lines[i], xPos, lineY + i * ScreenCanvas.font.getHeight(), g.TOP | g.LEFT);
                }
            }
            int preclr = g.getColor();
            g.setColor(0xfdfefd);
            // The 12-pixel white track spans barWidth. The three segments are drawn 2 pixels
            // apart, starting at barPos.
            g.fillRect((canvasWidth - barWidth) / 2, barY, barWidth, 12);
            g.drawImage(bar, barPos, barY, g.TOP | g.LEFT);
            g.drawImage(bar, barPos + 2 + bar.getWidth(), barY, g.TOP | g.LEFT);
            g.drawImage(bar, barPos + 4 + bar.getWidth() * 2, barY, g.TOP | g.LEFT);
            g.setColor(preclr);
        }
    }

    public void setRightCommand(Command rightCommand) {
        this.rightCommand = rightCommand;
        laidOut = false;
    }

    public void setLeftCommand(Command leftCommand) {
        this.leftCommand = leftCommand;
        laidOut = false;
    }

    public void setLines(String text) {
        lines = TextItem.wrap(text, ScreenCanvas.font, getWidth() - padX
                - padRight - 6);
        laidOut = false;
    }

    public void keyPressed(int keyCode) {
        // The previous screen is restored first and the listener is called after it, so any
        // setCurrent made by the listener comes last.
        if (keyCode == -6) {
            if (prev != null) {
                AppController.display.setCurrent(this.prev);
            }
            if (listener != null) {
                listener.handleCommand(this.leftCommand, index);
            }
        } else if (keyCode == -7) {
            if (prev != null) {
                AppController.display.setCurrent(this.prev);
            }
            if (listener != null) {
                listener.handleCommand(this.rightCommand, index);
            }
        }
    }

    /**
     * Only taps below buttonY count. Before layout, buttonY and both bounds are 0.
     */
    public void pointerReleased(int x, int y) {
        if (y > buttonY) {
            if (x >= tapRightStart && tapRightStart != 0) {
                keyPressed(-7);
            } else if (x <= tapLeftEnd) {
                keyPressed(-6);
            }
        }
    }

    /**
     * Repaints only the band, then moves the segments 1 pixel. With start 40, width 160 and step
     * 10, passing 200 resets barPos to 40-4-20 = 16, so the group slides in again from the left.
     */
    private void animateBar() {
        try {
            repaint((canvasWidth - barWidth) / 2, barY, barWidth, barHeight);
            barPos += 1;
            if (barPos > (canvasWidth - barWidth) / 2 + barWidth) {
                barPos = (canvasWidth - barWidth) / 2 - 4 - 2 * step;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels any earlier timer before starting a new one, so only one timer ticks. barPos
     * restarts at padX+2, which is 4.
     */
    public void showNotify() {
        if (!isLoading) return;
        if (this.isLoading && timer != null) {
            timer.cancel();
            timer = null;
        }
        barPos = padX + 2;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public final void run() {
                ProgressTextCanvas.tick(ProgressTextCanvas.this);
            }
        }, 0, (long) 200);
    }

    public void hideNotify() {
        if (timer != null) {
            timer.cancel();
        }
        System.gc();
    }

    /**
     * Static hook called by the timer task. It runs animateBar on the given canvas.
     */
    public static void tick(ProgressTextCanvas progresscanvas) {
        progresscanvas.animateBar();
    }

}
