/*
 * Full-screen canvas that frames a scrollable root ContainerPanel between a header image and a
 * footer soft-key menu, and can overlay a loading band with a moving spinner. The constructor
 * fixes the screen size from NetUtil.screenType and loads the images. layout() turns those sizes
 * into content and loading geometry and sets layoutReady, which paintContent checks before its
 * first drawing. Keys and taps go to the SoftMenu first and then to the root panel. setLoading
 * starts a Timer that calls tickSpinner every 200 ms to shift the spinner and repaint its strip;
 * stopLoading or setLoading(false) cancels it.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScreenCanvas extends Canvas {
	/**
	 * Static, so every screen shares it for the title, the loading text and the truncateText width
	 * measurements.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	public SoftMenu softKeys;
	/**
	 * Together with tapLeftEnd, this splits the footer band for taps; both are set to half the
	 * screen width, so on a 240-pixel screen x >= 120 selects and x <= 120 toggles the menu.
	 */
	private int tapRightStart;
	private int tapLeftEnd;
	/**
	 * Remembers the item whose commands were last shown; hideItemCommands clears it only when that
	 * same item is passed.
	 */
	private UiComponent activeItem;
	public boolean hasOverflow, scrollVisible;
	public int contentLeft, contentTop;
	/**
	 * Static, so the last layout() of any instance sets the value returned by getContentWidth and
	 * used by setTitle.
	 */
	public static int contentWidth;
	public int contentHeight;
	/**
	 * layout() copies these into the root panel's gaps; marginRight goes into rowGap.
	 */
	public int marginLeft = 2, marginRight = 1, marginTop = 2, marginBottom = 1;
	public int titleHeight = 20;
	public int screenHeight, screenWidth;
	public int footerHeight = 20;

	public ContainerPanel rootItem;
	private boolean handlingPointer;
	/**
	 * Collects every command added through showItemCommands so hideItemCommands can remove them
	 * from the soft keys later.
	 */
	private CommandList commands;
	/**
	 * Stays false until layout() runs; paintContent calls layout() lazily on the first paint.
	 */
	public boolean layoutReady = false;
	private Image backgroundImage, headerImage, footerImage;
	private String headerPath;
	public String title;
	/**
	 * While true, keyPressed ignores every key.
	 */
	public boolean loading = false;
	private Timer loadingTimer;
	private int loadingTop;
	private String[] loadingLines;
	private int spinnerY;
	private Image spinnerImage;
	private int progressWidth;
	private int loadingHeight;
	private int spinnerFrameWidth;
	private int spinnerX;
	private final Object paintLock;

	public ScreenCanvas() {

		super.setFullScreenMode(true);
		paintLock = new Object();
		rootItem = new ContainerPanel(null, this);
		rootItem.showEmptyText = true;
		softKeys = new SoftMenu(this);
		// Records which header is loaded so useAltHeader and useDefaultHeader can skip a reload.
		headerPath = "/22.png";
		// One try covers all three loads, so if an earlier image fails the later ones are not
		// attempted and stay null, and the 20-pixel default heights are kept.
		try {
			backgroundImage = Image.createImage("/7.png");
			headerImage = Image.createImage("/22.png");
			footerImage = Image.createImage("/15.png");
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (headerImage != null)
			titleHeight = headerImage.getHeight();
		if (footerImage != null)
			footerHeight = footerImage.getHeight();
		// The screen size comes from NetUtil.screenType, not from the canvas. Any value outside 0
		// to 9 leaves both sizes at zero, and layout() then produces negative content sizes.
		if (NetUtil.screenType == 0) {
			  screenWidth = 240;
			  screenHeight = 320;
		} else if (NetUtil.screenType == 1) {
			  screenWidth = 176;
			  screenHeight = 220;
		} else if (NetUtil.screenType == 2) {
			  screenWidth = 176;
			  screenHeight = 208;
		} else if (NetUtil.screenType == 3) {
			  screenWidth = 128;
			  screenHeight = 160;
		} else if (NetUtil.screenType == 4) {
			  screenWidth = 320;
			  screenHeight = 240;
		} else if (NetUtil.screenType == 5) {
			  screenWidth = 208;
			  screenHeight = 320;
		} else if (NetUtil.screenType == 6) {
			  screenWidth = 220;
			  screenHeight = 176;
		} else if (NetUtil.screenType == 7) {
			  screenWidth = 240;
			  screenHeight = 304;
		} else if (NetUtil.screenType == 8) {
			  screenWidth = 240;
			  screenHeight = 400;
		} else if (NetUtil.screenType == 9) {
			  screenWidth = 240;
			  screenHeight = 298;
		
			}
		// The soft-key menu is laid out against the footer height only after that height is known
		// from the image.
		softKeys.layout(footerHeight);
		tapLeftEnd = screenWidth / 2;
		tapRightStart = screenWidth / 2;
	}

	/**
	 * For a 240x320 screen with a 20-pixel header and footer, content is 240-2-1 = 237 wide and
	 * 320-20-20-2-1 = 277 high, starting at (2, 22).
	 */
	public void layout() {
		rootItem.extraOffset = marginLeft;
		rootItem.topGap = marginTop;
		rootItem.rowGap = marginRight;
		rootItem.bottomGap = marginBottom;
		contentWidth = screenWidth - marginLeft - marginRight;
		contentHeight = screenHeight - titleHeight - footerHeight - marginTop
				- marginBottom;
		contentLeft = marginLeft;
		contentTop = marginTop + titleHeight;
		rootItem.offsetX = marginLeft;
		rootItem.offsetY = marginTop + titleHeight;
		rootItem.width = screenWidth - marginLeft - marginRight;
		// The root gets the content width as width but the full screen width as prefWidth.
		rootItem.prefWidth = screenWidth;
		rootItem.viewHeight = screenHeight - titleHeight - footerHeight
				- marginTop - marginBottom;
		rootItem.top = contentTop;
		rootItem.left = contentLeft;
		// The progress track is two thirds of the screen: 160 pixels on a 240-pixel screen.
		progressWidth = 2 * screenWidth / 3;
		// This local holds only the text height; the field of the same name is set two lines
		// later.
		int loadingHeight = 0;
		loadingLines = TextItem.wrap("正在获取数据...", font, screenWidth);
		if (loadingLines != null)
			loadingHeight = loadingLines.length * font.getHeight();
		// The text sits just above the footer; the loadingHeight field then spans text plus
		// footer, for example one 14-pixel line with a 20-pixel footer on 320 gives loadingTop 306
		// - 20 = 286 and a height of 34.
		loadingTop = screenHeight - loadingHeight - footerHeight;
		this.loadingHeight = screenHeight - loadingTop;
		try {
			spinnerImage = Image.createImage("/6.png");
			spinnerFrameWidth = spinnerImage.getWidth();
			// Every layout puts the spinner back at the left edge of the track, (240 - 160) / 2 =
			// 40.
			spinnerX = (screenWidth - progressWidth) / 2;
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The spinner row is 8 pixels below the text (286 + 14 + 8 = 308 in the example), inside
		// the band the overlay covers.
		spinnerY = loadingTop + loadingHeight + 8;
		layoutReady = true;

	}

	/**
	 * The soft menu sees each remaining key first; FIRE goes only to the selected child, and other
	 * keys go to the root panel and then to the afterKey hook.
	 */
	public void keyPressed(int keyCode) {
		
		if (this.loading)
			return;
		// left soft key
		if (keyCode == -6) {
			this.softKeys.toggle();
			return;
		}
		// right soft key
		if (keyCode == -7) {
			this.softKeys.handleSelect();
			return;
		}
		int action;
		try {
			action = getGameAction(keyCode);
			boolean ok = softKeys.handleAction(keyCode, action);
			if (ok) {

				return;
			}
			if (action == FIRE) {
				// With no selected child, FIRE is dropped.
				if (rootItem.selectedIndex < 0) {
					return;
				}
				UiComponent item = rootItem.getChild(rootItem.selectedIndex);
				item.handleAction(keyCode, action);
				return;
			}
			rootItem.handleAction(keyCode, action);

			afterKey(keyCode);
			return;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void keyRepeated(int keyCode) {

	}

	public void keyReleased(int keyCode) {

	}

	public void pointerPressed(int x, int y) {

	}

	/**
	 * Taps are handled on release, in order: the soft menu, the footer band halves, the expanded
	 * menu list, and finally the content panel.
	 */
	public synchronized void pointerReleased(int x, int y) {
		System.out.println("PointerPressed at " + x + ", " + y);
		boolean ok;
		try {
			if (softKeys.handleTap(x, y)) {
				repaint();
				return;
			}
			// The footer band is the last softKeys.getMenuIndex() pixels of the screen.
			if (y > screenHeight - softKeys.getMenuIndex()) {
				if (x >= tapRightStart && tapRightStart != 0) {
					softKeys.handleSelect();
					return;
				} else if (x <= tapLeftEnd) {
					softKeys.toggle();
					return;
				}
			} else if (softKeys.expanded) {
				if (softKeys.itemList.handleTap(x, y)) {
				}
				repaint();
				return;
			}
			ok = routePointer(x, y);
			if (ok) {
				repaint();
			}
			if (ok) {
				repaint();
			}
		} catch (Exception e) {
			return;
		} finally {
			// Runs on every return path and on an exception, which is swallowed.
			handlingPointer = false;
		}
	}

	/**
	 * Converts screen coordinates to panel-local ones by subtracting the root offsets that
	 * layout() set to the content origin.
	 */
	public boolean routePointer(int x, int y) {
		if (rootItem == null)
			return false;
		return rootItem.handleTap(x - rootItem.offsetX, y - rootItem.offsetY);
	}

	public void showNotify() {

		rootItem.onShow();
	}

	public void hideNotify() {

		rootItem.onHide();
	}

	/**
	 * Drawn back to front: background, header, footer anchored by its bottom edge at screenHeight,
	 * then the content.
	 */
	public void paint(Graphics g) {
		synchronized (paintLock) {			
			g.setFont(font);
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (headerImage != null)
				g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(footerImage, 0, screenHeight, Graphics.BOTTOM |
					Graphics.LEFT);
			paintContent(g);
		}
	}

	public void paintContent(Graphics g) {
		if (!layoutReady)
			layout();
		int availWidth = contentWidth;
		int prefHeight = rootItem.getPrefHeight(availWidth);
		// hasOverflow is recomputed on every paint, but scrollVisible is only updated when the
		// content overflows and otherwise keeps its last value.
		hasOverflow = false;
		if (prefHeight > rootItem.viewHeight) {
			hasOverflow = true;
			scrollVisible = rootItem.scrollOffset != 0;
		}
		rootItem.left = contentLeft;
		rootItem.top = contentTop;
		if (title != null) {
			g.setColor(0xffffff);
			// Centres the title horizontally at y = 0, inside the header band.
			g.drawString(title, (this.screenWidth - font.stringWidth(title))
					/ 2, 0, Graphics.TOP | Graphics.LEFT);
		}
		rootItem.paintAt(contentLeft, contentTop, contentWidth, g);
		// Soft keys are painted after the content so an open menu covers it.
		softKeys.paintItem(contentLeft, contentTop, contentWidth, g);
		// The overlay is a grey band from loadingTop to the bottom with a white border and the
		// text aligned with the track's left edge.
		if (loading) {
			g.setColor(0x8c8c8c);
			g.fillRect(0, loadingTop, screenWidth, loadingHeight);
			g.setColor(0xffffff);
			g.drawRect(1, loadingTop - 1, screenWidth - 2, loadingHeight - 2);
			g.setColor(0x000000);
			if (loadingLines != null) {
				for (int i = 0; i < loadingLines.length; i++) {
					g.drawString(loadingLines[i],
							(this.screenWidth - this.progressWidth) / 2,
							loadingTop + i * font.getHeight(),
							Graphics.TOP | Graphics.LEFT);
				}
			}
			int color = g.getColor();
			g.setColor(0xfdfdfd);
			g.fillRect(((screenWidth - this.progressWidth) / 2), spinnerY,
					progressWidth, 12);
			// Three spinner images 2 pixels apart start at spinnerX; advanceSpinner moves spinnerX
			// between timer ticks.
			g.drawImage(spinnerImage, spinnerX, spinnerY, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(spinnerImage, spinnerX + 2 + spinnerImage.getWidth(),
					spinnerY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(spinnerImage,
					spinnerX + 4 + spinnerImage.getWidth() * 2, spinnerY,
					Graphics.TOP | Graphics.LEFT);
			// Restores the caller's colour, which the text loop left black.
			g.setColor(color);
		}
	}

	/**
	 * Turning loading on replaces any running timer after a 100 ms pause. layout() then resets the
	 * spinner to the track's left edge, and ticks begin after 200 ms and repeat every 200 ms.
	 */
	public void setLoading(boolean loading) {
		synchronized (new Boolean(this.loading)) {
			this.loading = loading;
			if (this.loading) {
				if (loadingTimer != null) {
					try {
						loadingTimer.cancel();
						loadingTimer = null;
					Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					loadingTimer = new Timer();
				} else {
					loadingTimer = new Timer();
				}
			} else if (loadingTimer != null) {
				// Turning loading off stops the spinner, as stopLoading does.
				loadingTimer.cancel();
				loadingTimer = null;
			}
			layout();
			if (this.loading)
				loadingTimer.schedule(new TimerTask() {
					public final void run() {
						tickSpinner(ScreenCanvas.this);
					}}, 200, 200);
			this.repaint();
		}
	}

	/**
	 * Sets the flag to the argument and stops the spinner, without re-running layout.
	 */
	public void stopLoading(boolean loading) {
		this.loading = loading;
		if (loadingTimer != null) {
			loadingTimer.cancel();
			loadingTimer = null;
		}
		this.repaint();
	}

	/**
	 * Each tick repaints the track strip and moves the spinner 2 pixels right. With a 160-pixel
	 * track at x 40 and a 10-pixel image, the limit is 160 + 2 + 30 = 192, so after 77 ticks x
	 * reaches 194 and jumps back to 40.
	 */
	private void advanceSpinner() {
		try {
			repaint((screenWidth - progressWidth) / 2, spinnerY, progressWidth,
					loadingHeight);
			spinnerX += 2;
			if (spinnerX > progressWidth + 2 + spinnerFrameWidth * 3) {
				spinnerX = (screenWidth - progressWidth) / 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * null is ignored. Before any layout contentWidth is 0, so truncateText returns the title
	 * unchanged.
	 */
	public void setTitle(String title) {
		if (title == null)
			return;
		this.title = truncateText(title, font, contentWidth)[0];
	}

	public String getTitle() {
		return title;
	}

	public void attachItem(UiComponent item) {
		item.screen = this;
		this.rootItem.insertChild(item);
	}

	/**
	 * The argument is not used; each call empties the root panel and the soft-key commands.
	 */
	public void refresh(boolean full) {
		rootItem.clearChildren();
		softKeys.clearAll();
		repaint();
	}

	/**
	 * Each of the item's commands goes to the soft keys and into the commands list, which is
	 * created once, sized for the first item. An item without commands only empties the list.
	 */
	public void showItemCommands(UiComponent item) {
		Command[] cmds;
		activeItem = item;
		if (item.commands != null) {
			cmds = (Command[]) item.commands.toArray(new Command[item.commands
					.size()]);
			if (commands == null) {
				commands = new CommandList(cmds.length);
			}
			for (int i = 0; i < cmds.length; i++) {
				Command cmd = cmds[i];
				addCommand(cmd);
				commands.add(cmd);
			}
		} else if (commands != null) {
			commands.clear();
		}
	}

	/**
	 * When the item has commands, every command in the list is removed from the soft keys; the
	 * list itself is kept.
	 */
	public void hideItemCommands(UiComponent item) {
		Command[] cmds;
		if (item.commands != null && commands != null) {
			int i;
			cmds = (Command[]) commands.toArray(new Command[commands.size()]);
			for (i = 0; i < cmds.length; i++) {
				removeCommand(cmds[i]);
			}
		}
		if (activeItem == item) {
			activeItem = null;
		}
	}

	public void detachItem(UiComponent item) {
		rootItem.focusChild(item);
	}

	public void addCommand(Command cmd) {
		softKeys.addCommand(cmd);
	}

	public void removeCommand(Command cmd) {
		softKeys.removeCommand(cmd);
	}

	public void replaceCommand(Command oldCmd, Command newCmd) {
		softKeys.replaceCommand(oldCmd, newCmd);
	}

	public void addWidget(IndexedCommandHandler m, int pos) {
		softKeys.setListener(m, pos);
	}

	/**
	 * Switches to the alternate header, clears the title and re-runs layout so the content top
	 * follows the new header height. If loading fails, the header stays null and titleHeight keeps
	 * its old value.
	 */
	public void useAltHeader() {
		if (headerPath.equals("/23.png"))
			return;
		headerImage = null;
		title = null;
		this.headerPath = "/23.png";
		try {
			headerImage = Image.createImage("/23.png");
			titleHeight = headerImage.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
		layout();
	}

	/**
	 * Same switch back to the default header, but the title is kept.
	 */
	public void useDefaultHeader() {
		if (headerPath.equals("/22.png"))
			return;
		headerImage = null;
		this.headerPath = "/22.png";
		try {
			headerImage = Image.createImage("/22.png");
			titleHeight = headerImage.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
		layout();
	}

	/**
	 * Returns the root panel's children list, or null without a root.
	 */
	public CommandList getCommandList() {
		if (rootItem != null) {
			return rootItem.children;
		} else
			return null;

	}

	public UiComponent getFocusedItem() {
		if (rootItem != null) {
			return rootItem.selectedChild;
		} else
			return null;
	}

	/**
	 * Finds the menu entry through softKeys.entries, keyed by the command; an unknown command is
	 * ignored.
	 */
	public void setCommandLabel(Command cmd, String label) {
		CommandMenuItem menuItem = (CommandMenuItem) softKeys.entries.get(cmd);
		if (menuItem != null)
			menuItem.menuLabel = label;
	}

	/**
	 * Hook for subclasses, called only after the root panel handles a key that is not FIRE and
	 * that the soft menu did not take.
	 */
	public void afterKey(int keyCode) {

	}

	public static int getContentWidth() {
		return contentWidth;
	}

	/**
	 * Reserves 10 pixels and returns a one-element array. Text containing "..." comes back
	 * unchanged even when too wide. Otherwise each pass drops one character and appends "...",
	 * stripping it again while still too wide. With 10-pixel letters, a 9-pixel ellipsis and limit
	 * 40, "abcdef" goes through "abcde..." (59) and "abcd..." (49) to "abc..." (39).
	 */
	public static String[] truncateText(String s, Font font, int width) {
		width = width - 10;
		if (width <= 0)
			return new String[] { s };
		boolean alreadyTruncated = (s.indexOf("...") != -1);
		if (font.stringWidth(s) <= width && !alreadyTruncated) {
			return new String[] { s };
		}
		String ellipsis = "...";
		if (!alreadyTruncated) {
			// drop one character per pass until the text plus ellipsis fits
			while (font.stringWidth(s = s.substring(0, s.length() - 1)
					+ ellipsis) >= width) {
				int pos;
				if ((pos = s.indexOf(ellipsis)) != -1) {
					s = s.substring(0, pos);
				}
			}
		}
		return new String[] { s };
	}

	/**
	 * A drag is forwarded as a tap only when the scroll bar is visible and the point is over it;
	 * the non-short-circuit & evaluates both tests.
	 */
	public void pointerDragged(int x, int y) {
		System.out.println("dragged to:"+x+y);
		if (rootItem.scrollBar.visible&rootItem.isOverScrollBar( x-rootItem.offsetX, y-rootItem.offsetY)) {
			rootItem.handleTap(x - rootItem.offsetX, y - rootItem.offsetY);
		}
	}

	/**
	 * Static entry point the timer thread uses to advance the given screen's spinner.
	 */
	public static void tickSpinner(ScreenCanvas s) {
		s.advanceSpinner();
	}

	


}
