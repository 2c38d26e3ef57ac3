import javax.microedition.lcdui.Graphics;

/**
 * Vertical scroll bar that paints a track with a rounded thumb, and only while visible.
 */
public class ScrollBar extends UiComponent {
	public int barColor = 0xff;
	public int trackWidth = 5;
	public int mode = 1;
	public int barOffset;
	public int barHeight = 10;
	public int totalHeight;
	public boolean visible;

	public ScrollBar(UiComponent parent) {
		this.parent = parent;
		if (parent != null)
			this.screen = parent.screen;
	}

	public boolean paintItem(int x, int y, int w, Graphics g) {
		if (!this.laidOut)
			layout(w);
		if(visible){
			int color = g.getColor();
			g.setColor(0xffffff);
			g.fillRect(x, y, prefWidth, this.height);
			g.setColor(barColor);		
			g.fillRoundRect(x, y + this.barOffset, this.width,
					this.barHeight, 5, 5);			
			g.setColor(color);
		}
		return false;
	}

	public void layout(int w) {
		// The bar is one pixel narrower than the width it is given.
		this.trackWidth = w - 1;
		this.width = this.trackWidth;
		this.height = this.totalHeight
				- (this.topSpace + this.bottomSpace + this.topGap + this.bottomGap);
		// A negative height is printed but not clamped.
		if (this.height < 0) {
			System.out.print(this.height);
		}
		this.prefWidth = this.trackWidth;
		this.laidOut = true;
	}

	public int setMetrics(int screenWidth, int windowSize, int totalSize,
			int lastVisible, int bh, int visibleCount, int selectedIndex, int itemCount,
			int mode) {
		int result;
		this.mode = mode;
		// The bar is hidden, and the method returns 0, when the window covers all the content.
		if (windowSize >= totalSize) {
			visible = false;
			return 0;
		}
		visible = true;
		// The field totalHeight is overwritten with windowSize; a selectedIndex of -1 skips the
		// mode 1 calculation.
		this.totalHeight = windowSize;
		this.height = this.totalHeight;
		if (this.mode == 1 && selectedIndex != -1) {
			// 8-bit fixed point ratio
			int fp = (windowSize << 8) / itemCount;
			this.barOffset = (fp * selectedIndex) >>> 8;
			// rounded up, so a thumb for more rows than pixels is still 1 px high
			this.barHeight = (fp + 255) >>> 8;
		} else if (this.mode == 2) {
			// Mode 2 divides by both itemCount and visibleCount, so both must be nonzero.
			this.barHeight = windowSize * visibleCount / itemCount;
			this.barOffset = barHeight * (lastVisible + 1) / visibleCount - barHeight + 2;
		}
		result = this.prefWidth;
		return result;
	}
}
