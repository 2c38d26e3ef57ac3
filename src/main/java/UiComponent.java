/*
 * Base for items in the screen's component tree: each keeps a parent link, a screen reference,
 * sizes filled in by a subclass's layout(w), colours and optional commands. Repaints move the
 * item's local rectangle up the parent chain into screen coordinates. FIRE from a key or a tap
 * calls the listener with the item's command. select and deselect restyle the item and ask the
 * screen to show or hide its commands.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class UiComponent {
	public CommandList commands;
	public ScreenCanvas screen;
	public UiComponent parent;
	public int prefHeight, height, spacing, padding;
	public int topSpace, extraSpace, bottomSpace;
	public int extraWidth, extraHeight, extraOffset;
	public int topGap = 2, rowGap, bottomGap = 2;
	public int offsetX, offsetY;
	public int left, top;
	public boolean selectable = true;
	public boolean laidOut = false;
	public boolean selected;
	public int defaultSize = 40;
	public Font font = Font.getDefaultFont();
	public int foregroundColor = 0xffffff;
	public int backgroundColor = 0xf0f0f0;
	public Command command;
	public CommandHandler listener;
	public String label;
	public String description;
	public boolean highlighted = false;
	public Object data;
	public boolean dirty;
	public int lastIndex = -1;

	/**
	 * A laid-out item repaints only its own rectangle; otherwise requestRepaint also repaints the
	 * whole screen.
	 */
	public void update() {
		if (laidOut) {
			this.repaintRegion(this.left, this.top, this.prefWidth,
					this.prefHeight);
		} else {
			this.requestRepaint();
		}
	}

	public void requestRepaint() {
		this.repaintRegion(this.left, this.top, this.prefWidth, this.prefHeight);
		if (this.parent instanceof ContainerPanel) {
		}
		ScreenCanvas s = this.getScreen();
		if (s != null) {
			s.repaint();
		}
	}

	/**
	 * Adds each ancestor's left and top, plus scrollOffset for panels, stopping at a
	 * CommandMenuItem. An item at top 10 in a panel at top 22 with scrollOffset -30 ends at 10 +
	 * 22 - 30 = 2.
	 */
	public void repaintRegion(int left, int top, int w, int h) {
		if (parent instanceof ContainerPanel) {
		}
		// translate into screen coordinates through the parent chain
		for (UiComponent item = parent; item != null
				&& !(item instanceof CommandMenuItem); item = item.parent) {
			left += item.left;
			top += item.top;
			if (item instanceof ContainerPanel) {
				top += ((ContainerPanel) item).scrollOffset;
			}
		}

		ScreenCanvas s = this.getScreen();
		if (s != null)
			s.repaint(left, top, w, h);
	}

	public void paintAt(int x, int y, int w, Graphics g) {
		paintItem(x, y, w, g);
	}

	public abstract boolean paintItem(int x, int y, int w, Graphics g);

	public abstract void layout(int w);

	public int prefWidth;

	/**
	 * Lays out again when not yet laid out or when the cached width exceeds the width offered.
	 */
	public int getPrefWidth(int w) {
		if (!laidOut || prefWidth > w)
			layout(w);
		return prefWidth;
	}

	public int getPrefHeight(int w) {
		if (!laidOut || prefWidth > w)
			layout(w);
		return prefHeight;
	}

	/**
	 * An unselectable item ignores the call; otherwise it turns red and asks the screen to show
	 * its commands.
	 */
	public void select() {
		if (!selectable)
			return;		

		setStyle(Font.getDefaultFont(), 0xff0000, 0xff0000);

		selected= true;
		if (commands != null) {
			if (screen != null)
				screen.showItemCommands(this);
		}
		 
	}

	public void deselect() {
		setStyle(Font.getDefaultFont(), 0xffffff, 0x000000);
		selected= false;
		if (commands != null) {
			if (screen != null)
				screen.hideItemCommands(this);
		}
	}

	public void setStyle(Font font, int fcolor, int scolor) {
		this.font = font;
		this.foregroundColor =  fcolor;
		this.backgroundColor = scolor;
	}

	/**
	 * Uses the item's own screen, else the screen of the topmost ancestor; screens set on
	 * intermediate ancestors are ignored.
	 */
	public ScreenCanvas getScreen() {
		if (this.screen != null)
			return this.screen;
		if (this.parent != null) {
			UiComponent root = this.parent;
			while (root.parent != null){
				root = root.parent;
				
			}				
			return root.screen;
		}
		return null;
	}

	public boolean handleAction(int keyCode, int action) {
		UiComponent item = this;
		if (action == Canvas.FIRE) {
			if (item.listener != null) {
				item.listener.handleCommand(item.command, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests against left, top, width and height with inclusive edges.
	 */
	public boolean containsPoint(int x, int y) {
		if (y < top || y > top + height)
			return false;
		if (x < left || x > left + width)
			return false;
		return true;
	}

	/**
	 * Tests item-local coordinates against prefWidth and prefHeight, edges included.
	 */
	public boolean isInside(int x, int y) {
		if (y < 0 || y > prefHeight)
			return false;
		if (x < 0 || x > prefWidth)
			return false;
		return true;
	}

	/**
	 * A tap inside the item is treated as FIRE with key code 8.
	 */
	public boolean handleTap(int x, int y) {
		if (isInside(x, y))
			return handleAction(8, Canvas.FIRE);
		return false;
	}

	public void setListener(CommandHandler h) {
		this.listener = h;
	}

	/**
	 * The command list is created on the first add.
	 */
	public void addCommand(Command cmd) {
		if (this.commands == null)
			this.commands = new CommandList();
		this.commands.add(cmd);
	}

	public int width;

	public void onHide() {

	}

	public void onShow() {

	}
}
