import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * Modes 0 and 1 scroll one line horizontally. Modes 2 and 3 scroll wrapped lines vertically inside
 * a framed, clipped box.
 */
public class ScrollingText extends UiComponent {

    private Timer scrollTimer;
    private String text = "";
    private int scrollOffset;
    private boolean scrolling;
    private int textWidth;
    private int mode = 0;
    private String[] lines;

    private boolean initialized = false;

    /**
     * 构造函数 Constructor.
     */
    public ScrollingText() {
        this(null);
    }

    public ScrollingText(String text) {
        this(text, 0);
    }

    /**
     * 构造函数 Constructor.
     *
     * @param text Text.
     * @param mode Mode.
     */
    public ScrollingText(String text, int mode) {
        this.bottomSpace = 4;
        this.text = text;
        this.mode = mode;
    }


    @Override
    public boolean paintItem(int parentLeft, int y, int parentWidth, Graphics g) {

        if (!laidOut) { // 如果没有布局
            this.layout(parentWidth);

        }


        // The component is made non-selectable on every paint.
        this.selectable = false;
        if (mode == 0 || mode == 1) {
            int color = g.getColor();
            g.setColor(0x716E6D);
            g.fillRect(parentLeft, y, parentWidth, prefHeight);
            g.setColor(color);

            // The x position is scrollOffset itself, not relative to parentLeft.
            g.drawString(this.text, this.scrollOffset, y, Graphics.LEFT | Graphics.TOP);
            // scrolling stays true after stopScrolling, so paint never restarts a stopped timer;
            // onShow does.
            if (!this.scrolling) { // 如果不是滚动状态
                this.startScrolling();
            }
        } else if (mode == 2 || mode == 3) {

            // The caller's clip is saved here and restored after the lines are drawn, so later
            // siblings are not cut off.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipH = g.getClipHeight();
            int clipW = g.getClipWidth();


            g.setColor(0xFFFFFF);
            g.drawRoundRect(parentLeft + this.extraOffset, y + this.topGap, this.prefWidth - this.extraOffset - this.rowGap, prefHeight - topGap - bottomGap, 4, 4);

            // 设置图形上下文的裁剪区域 Set the clip region of the graphics context
            g.setClip(parentLeft, y + this.topSpace + this.topGap, this.prefWidth, prefHeight - bottomGap - bottomSpace - 10);

            // 获取字体行高 Get the line height of the font
            int lineHeight = ScreenCanvas.font.getHeight();

            // 遍历所有行 Iterate over all lines
            for (int i = 0; i < lines.length; i++) {
                // 绘制每行文本 Draw each line of text
                g.drawString(lines[i], parentLeft + extraOffset + padding, y + scrollOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
            }

            // 还原图形上下文的裁剪区域 Restore the clip region of the graphics context
            g.setClip(clipX, clipY, clipW, clipH);
            // 如果不是滚动状态 If not in scrolling state
            if (!scrolling) {
                // 开始滚动 Start scrolling
                this.startScrolling();
            }
        }
        return false;

    }

    // 重新布局 Re-layout component
    public void layout(int parentWidth) {
        // 设置边距 Set margins
        this.topGap = 2;
        this.bottomGap = 2;
        this.extraOffset = 4;
        this.rowGap = 4;
        this.padding = 4;
        this.extraSpace = 4;
        this.topSpace = 4;
        this.bottomSpace = 4;

        prefWidth = parentWidth; // 设置首选宽度 设置组件的首选宽度为父容器的宽度
        if (mode == 0 || mode == 1) {

            textWidth = this.font.stringWidth(this.text);

            prefHeight = ScreenCanvas.font.getHeight();
        } else {
            // Lines wrap to the width left after all horizontal gaps.
            lines = TextItem.wrap(this.text, ScreenCanvas.font, this.prefWidth - this.extraOffset - this.rowGap - this.padding - this.extraSpace);
            int lineHeight = font.getHeight();
            // Example: 3 lines with a 12 px font and spacing 2 give 3 * 14 - 2 = 40.
            this.height = lines.length * (lineHeight + this.spacing) - this.spacing;
            // Height and start offset are fixed on first layout only, so relayouts do not reset
            // the scroll position.
            if (!initialized) {

                // Example: a content height of 300 gives a box of 100 with text starting 50 px
                // down.
                this.prefHeight = this.screen.contentHeight / 3;

                scrollOffset = this.prefHeight / 2;


                initialized = true;
            }

            // 设置组件的宽度 Set the width of the component
            int width1 = 0;
            // 遍历所有行 Iterate over all lines
            for (int i = 0; i < lines.length; i++) {
                // 获取行 Get the line
                String line = lines[i];
                // 获取行宽度 Get the width of the line
                int lineWidth = this.font.stringWidth(line);
                // 更新宽度 Update the width
                if (lineWidth > width1) {
                    width1 = lineWidth;
                }
            }
            this.width = width1;
            int hgap = extraOffset + rowGap + padding + extraSpace; // 计算水平gap

        }
        laidOut = true; // 设置已布局
    }

    /**
     * 滚动一步 Scroll one step.
     */
    private void scrollStep() {
        // Catching here keeps the Timer alive, since an exception escaping a TimerTask ends its
        // timer thread.
        try {
            // 滚动偏移量减少2 Scroll offset decreases by 2
            this.scrollOffset -= 2;

            if (mode == 0 || mode == 1) {


                // 文本完全移出左侧后，从宽度一半处重新开始 Once the text has fully left on the left, restart from half the width
                if (this.scrollOffset <= -this.textWidth) {

                    // At 2 px per 200 ms tick the text moves 10 px per second.
                    this.scrollOffset = this.prefWidth / 2;
                }
            } else if (mode == 2 || mode == 3) {


                // The vertical scroll wraps once the text is two box-heights above the top, or its
                // whole height when it is taller, restarting one box-height down.
                if (this.scrollOffset <= -Math.max(2 * prefHeight, this.height)) {
                    this.scrollOffset = prefHeight;
                }
            }
            // Each step asks the parent to repaint.
            this.parent.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 开始滚动 Start scrolling.
     */
    public void startScrolling() {
        this.scrolling = true;
        // Any previous timer is cancelled first so at most one timer drives the offset.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        this.scrollTimer = new Timer();
        this.scrollTimer.schedule(new TimerTask() {
            public final void run() {
                tick(ScrollingText.this);
            }
        }, 0L, 200L);
    }

    /**
     * 停止滚动 Stop scrolling.
     */
    public void stopScrolling() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        System.gc();
    }

    /**
     * 设置文本 Set text.
     */
    public void setText(String value) {
        this.text = value;
        // The next paint lays the new text out again (width, or wrapped lines).
        laidOut = false;
    }

    public void setMode(int mode) {
        this.mode = mode;
        laidOut = false;
    }

    public void onHide() {
        // 停止滚动 Stop scrolling
        this.stopScrolling();
    }

    public void onShow() {
        // 开始滚动 Start scrolling
        this.startScrolling();
    }

    public static void tick(ScrollingText item) {
        item.scrollStep();
    }


}
