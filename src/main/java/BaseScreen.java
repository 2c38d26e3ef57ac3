/*
 * Provides a full-screen, timer-driven screen on which subclasses build a vertical list of text
 * items, bar items, radio-style choice groups and single-line input fields, then react through the
 * abstract item callbacks. Key and pointer handlers only record an intent in lastAction and
 * pendingSelect. The Timer started in showNotify runs tick every 200 ms, and tick applies that
 * intent through handleAction, which moves selectedIndex and swaps the soft-key action lists on
 * the OptionMenu. paint lays out every item again on each repaint and stores hit positions,
 * focusBottom and scroll values that the pointer handlers and the next paint read. setOptions must
 * run before the screen is painted or receives keys, since those paths use softKeyBar without a
 * null check.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Subclasses supply onItemEvent, onItemChosen and onCommand. items and itemTypes must stay in
 * step, since every handler casts items.elementAt(i) by the code at the same position in
 * itemTypes.
 */
public abstract class BaseScreen extends GameCanvas implements MenuCommandListener {
	/**
	 * Horizontal start position of each item's drawing, shared by every screen because it is
	 * static.
	 */
	public static byte spacing = 2;
	/**
	 * Right-hand gap for right-aligned items and part of the wrap-width sums; it is static, so the
	 * constructor's change for the medium platform affects every screen.
	 */
	public static byte margin = 10;
	private long lastActionTime = 0;
	/**
	 * Last game action code from getGameAction, where the MIDP values 1, 6, 2, 5 and 8 mean up,
	 * down, left, right and fire; handleAction switches on it.
	 */
	private int lastAction = 0;
	/**
	 * Counts ticks. It wraps to 0 after 1000000 and is reset on each queued action, so key repeat
	 * starts only after a few ticks.
	 */
	private int frameCounter = 0;
	/**
	 * Number of text lines the selected item spans, used when scrolling back up.
	 */
	private int lineSpan = 1;
	/**
	 * Top and height of the scrollbar thumb, written by paint and read by pointerPressed to tell a
	 * drag from a page tap.
	 */
	private int selectionTop = 0;
	private int selectionHeight = 0;
	/**
	 * Title marquee offset and direction; they are static, so drawTitle and drawCenteredText share
	 * them on every screen.
	 */
	private static int scrollOffset = 0;
	private static byte scrollDirection = 0;
	/**
	 * Set by paint when content is taller than the area below the title.
	 */
	private boolean scrollable = false;
	private boolean dragging = false;
	/**
	 * Set by the key and pointer handlers to ask the next tick to run handleAction once.
	 */
	private boolean pendingSelect = false;
	/**
	 * True between keyPressed and keyReleased, letting tick repeat the last action while a key
	 * stays down.
	 */
	private boolean keyHeld = false;
	private int contentX = 2;
	private int contentWidth = 0;
	/**
	 * How many of the ten indicator bars paint fills in orange.
	 */
	private int dotCount = 10;
	private byte textAlign = 2;
	private long pendingTime = -1;
	private long lastKeyTime = -1;
	private Timer refreshTimer = null;
	private static Image dotImage = null;
	public static int topY = 0;
	/**
	 * Horizontal position of the sliding dots inside the popup progress box.
	 */
	private int scrollX = 0;
	private int scrollBoxWidth = 100;
	private int scrollBoxHeight = 12;
	private int pageCount = 0;
	/**
	 * Height of one slot on the scrollbar track. Whenever paint draws the scrollbar it sets one
	 * slot per item, and pointerDragged divides by that value.
	 */
	private int pageHeight = 0;
	private int pageStep = 0;
	/**
	 * Bottom edge of the selected item in content coordinates, before scrollPos is subtracted; it
	 * drives the scroll adjustment after each paint.
	 */
	private int focusBottom = 0;
	/**
	 * Index of the page shown when a choice group forces paged scrolling.
	 */
	private int topPage = 0;
	/**
	 * Vertical scroll in pixels, subtracted from every item's y when drawing.
	 */
	private int scrollPos = 0;
	/**
	 * Horizontal scroll of the text in the selected input field, kept between 0 and the width by
	 * which the text overflows the field.
	 */
	private int marqueeOffset = 0;
	/**
	 * Total laid-out height from the last paint, -1 until the first paint after reset.
	 */
	private int contentHeight = -1;
	/**
	 * Cleared by paint when a choice group is present, which switches scrolling from line steps to
	 * whole pages.
	 */
	private boolean contentFits = true;
	/**
	 * Left edge of the popup progress box and of the popup text lines.
	 */
	public static byte scrollBoxX = 15;
	/**
	 * RGB triple for the fill behind a selected centred or right-aligned item, the choice cursor
	 * row and the frame of a selected input field.
	 */
	public static int[] highlightColor = new int[] {
		246, 73, 149
	};
	/**
	 * RGB triple for the rounded frame around a selected left-aligned text item.
	 */
	public static int[] selectColor = new int[] {
		255, 82, 43
	};
	/**
	 * True while up, down and fire act on the rows inside the selected choice group instead of
	 * moving between items.
	 */
	private boolean choiceMode = false;
	/**
	 * When true, the first tap on a text item only selects it, and a second tap on the same item
	 * chooses it.
	 */
	public boolean autoSelect = false;
	/**
	 * Makes paint wrap the popup text once after showPopup sets new text.
	 */
	private boolean needsLayout = true;
	private boolean hasProgress = false;
	/**
	 * -1 when no marquee key is held, 0 to scroll input text back to the left and 1 to scroll it
	 * forward; cleared on key release.
	 */
	private byte marqueeDirection = -1;
	public static int lineHeight = 0;
	private int popupHeight = 0;
	/**
	 * Height of the panel drawn above the soft-key bar while softKeyLabels is set.
	 */
	private int bottomBarHeight = 50;
	private String[] popupLines = null;
	private String[] bottomLines = null;
	private OptionMenu softKeyBar = null;
	private Object pendingItem = null;
	public static Font font = null;
	public static Font titleFont = null;
	private Image backgroundImage = null;
	private Vector items = null;
	// item type codes: "0" text, "1" bar, "2" choice, "3" input
	private Vector itemTypes = null;
	/**
	 * Each entry is a String array whose element 0 is the item index as text and whose other
	 * elements are that item's wrapped lines.
	 */
	private Vector wrappedLines = null;
	private String title = "";
	private String popupText = null;
	/**
	 * While non-null, paint draws the bottom panel, and up, down and fire leave the selection
	 * alone.
	 */
	private String[] softKeyLabels = null;
	/**
	 * While true, keyPressed returns at once; showPopup sets it when a popup opens and clears it
	 * when the popup closes.
	 */
	public boolean inputLocked = false;
	private int textWidth = 0;
	private int textHeight = 0;
	private int drawX = 0;
	private int drawY = 0;
	/**
	 * Loop counters kept as fields and reused by paint for several separate loops.
	 */
	private int loopIndex = 0;
	private int innerIndex = 0;
	private int drawLeft = 0;
	/**
	 * Index into items of the selected entry, -1 when nothing is selected.
	 */
	private int selectedIndex = -1;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * The default first and second soft-key action lists, restored before an item's own actions
	 * are appended.
	 */
	private byte[][] softKeyActions = null;
	
	/**
	 * Copies screen metrics, fonts and images from MenuCanvas, so MenuCanvas must be set up first.
	 * Any exception is printed and leaves the remaining fields at their defaults.
	 */
	public BaseScreen(boolean suppressKeys) {
		super(suppressKeys);
		setFullScreenMode(true);
		try {
			if (AppConfig.platformType == MenuCanvas.TYPE_MEDIUM) {
				margin = 8;
			}
			screenWidth = MenuCanvas.screenWidth;
			screenHeight = MenuCanvas.screenHeight;
			// Content is inset one pixel inside the MenuCanvas margin on both sides, so
			// contentWidth is symmetric.
			contentX = MenuCanvas.marginX + 1;
			contentWidth = screenWidth - 2 * contentX;
			refreshTimer = new Timer();
			items = new Vector();
			itemTypes = new Vector();
			wrappedLines = new Vector();
			font = MenuCanvas.defaultFont;
			// lineHeight is static, so it follows the font of the most recently built screen.
			lineHeight = font.getHeight();
			titleFont = MenuCanvas.normalFont;
			bottomBarHeight = 50;
			softKeyActions = new byte[2][];
			dotImage = MenuCanvas.icons[6];
			backgroundImage = MenuCanvas.icons[7];
		} catch (Exception ignore) {
			System.out.println(ignore.getMessage());
		}
		
	}

	/**
	 * Receives each byte passed to onByteReceived, together with the selected item or null.
	 */
	public abstract void onItemEvent(int event, Object item);

	/**
	 * Called when an item is chosen by fire, by a tap, or by the delayed thread after an
	 * input-field tap.
	 */
	public abstract void onItemChosen(Object item);

	/**
	 * Called with 0 for a left action and 1 for a right action on the selected item.
	 */
	public abstract void onCommand(int command, Object item);

	/**
	 * Receives 0 to 9 for the numeric keys; it is empty, so subclasses override it only when they
	 * need it.
	 */
	public void onNumberKey(int keyCode) {
	}

	/**
	 * Hit-tests a tap against the scrollbar, its arrows and the item positions stored by the last
	 * paint. Scrollbar taps only queue an up or down action for the next tick.
	 */
	public void pointerPressed(int x, int y) {
		if (softKeyBar == null) {
			return;
		}

		// Only a tap above the soft-key bar while the bar is in mode 0 reaches the items; every
		// other tap goes to the bar.
		if (softKeyBar.getMode() == 0 && y < screenHeight - softKeyBar.getBarHeight()) {
			if (softKeyLabels != null) {
				return;
			}

			// The scrollbar track is the rectangle at scrollBarX, scrollBarY with width scrollBarWidth and
			// height scrollBarHeight.
			if (scrollable && items != null && items.size() != 0 && MediaFileUtil.isPointInRect(x, y, MenuCanvas.scrollBarX, MenuCanvas.scrollBarY, MenuCanvas.scrollBarWidth, MenuCanvas.scrollBarHeight)) {
				// A tap on the thumb starts a drag; a tap above or below it pages up or down like
				// the arrow keys.
				if (MediaFileUtil.isPointInRect(x, y, MenuCanvas.scrollBarX, selectionTop, MenuCanvas.scrollBarWidth, selectionHeight)) {
					dragging = true;
				} else if (y < selectionTop) {
					lastAction = 1;
					pendingSelect = true;
				} else if (y > selectionTop + selectionHeight) {
					lastAction = 6;
					pendingSelect = true;
				}
			} else if (scrollable && items != null && items.size() != 0 && MediaFileUtil.isPointInRect(x, y, MenuCanvas.screenWidth - MenuCanvas.icons[34].getWidth(), topY, MenuCanvas.icons[34].getWidth(), MenuCanvas.icons[34].getHeight())) {
				// Tap on the top arrow image, which paint draws right-aligned at topY.
				lastAction = 1;
				pendingSelect = true;
			} else if (scrollable && items != null && items.size() != 0 && MediaFileUtil.isPointInRect(x, y, MenuCanvas.screenWidth - MenuCanvas.icons[35].getWidth(), topY + MenuCanvas.icons[34].getHeight() + MenuCanvas.scrollBarHeight, MenuCanvas.icons[35].getWidth(), MenuCanvas.icons[35].getHeight())) {
				// Tap on the bottom arrow, whose hit box sits below the top arrow and the track
				// height.
				lastAction = 6;
				pendingSelect = true;
			} else if (items != null) {
				// No scrollbar hit, so every item is tested; when boxes overlap, the last matching
				// item wins.
				for (int i = 0; i < items.size(); ++i) {
					byte r = -1;
					String itemType = (String) itemTypes.elementAt(i);
					if (itemType.equals("0")) {
						DisplayItem item = (DisplayItem) items.elementAt(i);
						Font f = font;
						if (item.font != null) {
							f = item.font;
						}

						int stringWidth = 0;
						int height = 0;
						// With textAlign 0 the hit box is just the drawn text. With 1 to 3 it is
						// the full content width, one font height per line of the item.
						switch (textAlign) {
							case 0:
								if (item.text != null) {
									stringWidth = f.stringWidth(item.text);
								}

								height = f.getHeight();
								if (item.visible && MediaFileUtil.isPointInRect(x, y, item.x, item.y, stringWidth, height)) {
									// With autoSelect, a tap on an unselected item only moves the
									// selection and a tap on the selected item chooses it;
									// otherwise one tap does both.
									if (autoSelect) {
										if (selectedIndex == i) {
											onItemChosen(items.elementAt(selectedIndex));
										} else {
											selectedIndex = i;
										}
									} else {
										selectedIndex = i;
										onItemChosen(items.elementAt(selectedIndex));
									}

									// Cancels any scroll that this same tap queued earlier, and
									// leaves any choice group, as a tap on an input field does.
									choiceMode = false;
									pendingSelect = false;
								}
								break;
							case 1:
							case 2:
							case 3:
								stringWidth = 0;
								if (item.text != null) {
									stringWidth = contentWidth;
								}

								// lineCount is the wrapped line count, so a three-line item is
								// three font heights tall.
								int boxHeight = f.getHeight() * item.lineCount;
								if (item.visible && MediaFileUtil.isPointInRect(x, y, contentX, item.y, stringWidth, boxHeight)) {
									if (autoSelect) {
										if (selectedIndex == i) {
											onItemChosen(items.elementAt(selectedIndex));
										} else {
											selectedIndex = i;
											// Selecting a text item swaps in its own soft-key
											// actions, or the defaults when it has none.
											if (item.data != null) {
												applyActions(item.data);
											} else {
												setActions(softKeyActions[0], softKeyActions[1]);
											}
										}
									} else {
										selectedIndex = i;
										if (item.data != null) {
											applyActions(item.data);
										} else {
											setActions(softKeyActions[0], softKeyActions[1]);
										}

										onItemChosen(items.elementAt(selectedIndex));
									}

									choiceMode = false;
									pendingSelect = false;
								}
						}
					} else if (itemType.equals("2")) {
						LayoutConfig choice = (LayoutConfig) items.elementAt(i);
						Font choiceFont = font;
						if (choice.font != null) {
							choiceFont = choice.font;
						}

						textHeight = choiceFont.getHeight();
						// x and y were stored by paint; the box is one font
						// height per row.
						if (MediaFileUtil.isPointInRect(x, y, choice.x, choice.y, choice.maxWidth, textHeight * choice.lines.length)) {
							selectedIndex = i;
							// A row hit moves both cursorRow and chosenRow to the tapped row.
							r = MediaFileUtil.hitTestRowAt(x, y, choice.lines.length, choice.x, choice.y, choice.maxWidth, textHeight);
							if (r != -1) {
								choice.chosenRow = r;
								choice.cursorRow = r;
							}

							// choiceMode is set even when the tap missed every row, so the keys
							// then act inside this group.
							choiceMode = true;
						}
					} else if (itemType.equals("3")) {
						TextBlock input = (TextBlock) items.elementAt(i);
						Font inputFont = font;
						if (input.font != null) {
							inputFont = input.font;
						}

						textHeight = inputFont.getHeight();
						// Input fields are hit-tested at the x and y that paint stored, one font
						// height tall.
						if (MediaFileUtil.isPointInRect(x, y, input.x, input.y, input.maxWidth, textHeight)) {
							choiceMode = false;
							selectedIndex = i;
							// choose the tapped input item after a short delay
							new Thread() {
								public void run() {
									// Waits about 500 ms in 100 ms sleeps; an interrupt is printed
									// and the loop keeps waiting until the time has passed.
									long startTime = System.currentTimeMillis();
									while (System.currentTimeMillis() - startTime < 500L) {
										try {
											Thread.sleep(100L);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// selectedIndex is read when the wait ends, so a selection
									// change within that half second decides which item is chosen.
									Object item = itemsOf(BaseScreen.this).elementAt(selectedIndexOf(BaseScreen.this));
									onItemChosen(item);
								}
							}.start();
							// Returns so no later item can override the input-field hit.
							return;
						}
					}
				}
			}
		} else {
			// With the menu open, or with the tap on the bar, the OptionMenu handles it.
			softKeyBar.handlePointer(x, y);
		}

	}

	/**
	 * Ends any thumb drag; all other pointer state stays as it is.
	 */
	public void pointerReleased(int x, int y) {
		dragging = false;
	}

	/**
	 * While the thumb is dragged, maps the finger's y on the track to an item index, using the
	 * per-item slot height from the last paint.
	 */
	public void pointerDragged(int x, int y) {
		if (dragging) {
			int nextIndex;
			if (y <= MenuCanvas.scrollBarY) {
				nextIndex = 0;
			} else if (y >= MenuCanvas.scrollBarY + items.size() * pageHeight) {
				nextIndex = items.size() - 1;
			} else {
				// Offsets by half a slot before dividing; for example scrollBarY 40, pageHeight 25
				// and y 100 give (100 - 12 - 40) / 25 = 1.
				nextIndex = (y - pageHeight / 2 - MenuCanvas.scrollBarY) / pageHeight;
			}

			if (nextIndex != selectedIndex) {
				selectedIndex = nextIndex;
				// Reapplies the soft-key actions of the newly selected item.
				updateSelection();
			}
		}

	}

	/**
	 * Forwards a received byte to onItemEvent with the selected item, or with null when nothing is
	 * selected; any exception is printed and dropped.
	 */
	public void onByteReceived(byte data) {
		try {
			if (selectedIndex == -1) {
				onItemEvent(data, null);
			} else {
				onItemEvent(data, items.elementAt(selectedIndex));
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}

	}

	/**
	 * Runs on the refresh timer every 200 ms: repaints, applies a queued action once, repeats a
	 * held key, and shuts the app down once UiController.exitRequested is set.
	 */
	private void tick() {
		try {
			repaint();
			frameCounter = frameCounter + 1 <= 1000000 ? frameCounter + 1 : 0;
			// Resetting frameCounter here delays the first repeat of a held key until the counter
			// passes 2, that is three more ticks or about 600 ms.
			if (pendingSelect) {
				frameCounter = 0;
				handleAction();
				pendingSelect = false;
			}

			// Fire is never repeated, and nothing repeats while the soft-key menu is open.
			if (lastAction != 8 && keyHeld && frameCounter > 2 && softKeyBar.getMode() == 0) {
				handleAction();
			}

			// The timer is cancelled before exit so no further ticks are scheduled.
			if (UiController.exitRequested) {
				if (refreshTimer != null) {
					refreshTimer.cancel();
					Runtime.getRuntime().gc();
				}

				UiController.exit();
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}

	}

	/**
	 * Applies lastAction to the current selection. Up and down move selectedIndex with
	 * wrap-around, left and right go to onCommand, and fire chooses the item or commits the choice
	 * row. Does nothing on an empty list or without a selection.
	 */
	public void handleAction() {
		
		int nextIndex;
		if (items == null || items.size() == 0 || selectedIndex == -1) {
			return;
		}

		switch (lastAction) {
			case 1:
			{
				// While the bottom panel is shown, up does not move the selection.
				if (softKeyLabels == null) {
					String itemType;
					if (choiceMode) {
						LayoutConfig config = (LayoutConfig) items.elementAt(selectedIndex);
						// Inside a choice group, up moves the cursor row until it reaches row 0.
						if (config.cursorRow - 1 >= 0) {
							--config.cursorRow;

						} else {
							choiceMode = false;
							// Steps backwards, wrapping from 0 to the last index, until it reaches
							// a visible text item that has text or any item of type 2, 3 or 4; bar
							// items are always skipped.
							do {

								if (selectedIndex - 1 >= 0) {
									nextIndex = selectedIndex - 1;
								} else {
									nextIndex = items.size() - 1;
								}

								selectedIndex = nextIndex;
								itemType = (String) itemTypes.elementAt(selectedIndex);
								// Reaching a non-text item ends the walk at once and restores the
								// default soft-key actions.
								if (itemType.equals("2") || itemType.equals("3") || itemType.equals("4")) {
									setActions(softKeyActions[0], softKeyActions[1]);
									break;
								}
							} while (!itemTypes.elementAt(selectedIndex).equals("0") || !((DisplayItem) items.elementAt(selectedIndex)).visible || ((DisplayItem) items.elementAt(selectedIndex)).text == null);

							if (itemType.equals("0")) {
								DisplayItem item = (DisplayItem) items.elementAt(selectedIndex);
								if (item.data != null) {
									applyActions(item.data);
								} else {
									setActions(softKeyActions[0], softKeyActions[1]);
								}
							} else if (itemType.equals("2")) {
								// Entering a choice group from below puts the cursor on its last
								// row.
								LayoutConfig item1 = (LayoutConfig) items.elementAt(selectedIndex);
								choiceMode = true;
								item1.cursorRow = item1.lines.length - 1;

							}
						}
					} else {
						// The same backward walk, taken when no choice group is active.
						do {

							if (selectedIndex - 1 >= 0) {
								nextIndex = selectedIndex - 1;
							} else {
								nextIndex = items.size() - 1;
							}

							selectedIndex = nextIndex;
							itemType = (String) itemTypes.elementAt(selectedIndex);
							if (itemType.equals("2") || itemType.equals("3") || itemType.equals("4")) {
								setActions(softKeyActions[0], softKeyActions[1]);
								break;
							}
						} while (!itemTypes.elementAt(selectedIndex).equals("0") || !((DisplayItem) items.elementAt(selectedIndex)).visible || ((DisplayItem) items.elementAt(selectedIndex)).text == null);


						if (itemType.equals("0")) {
							DisplayItem item = (DisplayItem) items.elementAt(selectedIndex);
							if (item.data != null) {
								applyActions(item.data);
							} else {
								setActions(softKeyActions[0], softKeyActions[1]);
							}
						} else if (itemType.equals("2")) {
							LayoutConfig item = (LayoutConfig) items.elementAt(selectedIndex);
							choiceMode = true;
							item.cursorRow = item.lines.length - 1;
						}
					}
				}
				break;
			}
			// Left makes a selected input field scroll its text back, then passes command 0 to the
			// subclass.
			case 2:
			{
				if (selectedIndex == -1) {
					return;
				}

				if (((String) itemTypes.elementAt(selectedIndex)).equals("3")) {
					marqueeDirection = 0;
				}

				if (selectedIndex >= 0) {
					onCommand(0, items.elementAt(selectedIndex));
				} else {
					onCommand(0, null);
				}
				break;
			}
			// Down mirrors up: the cursor moves down within a choice group, then the walk runs
			// forwards and wraps from the last index to 0.
			case 6:
			{
				if (softKeyLabels == null) {
					String itemType;
					if (choiceMode) {
						LayoutConfig config = (LayoutConfig) items.elementAt(selectedIndex);
						if (config.cursorRow + 1 < config.lines.length) {
							++config.cursorRow;
						} else {
							choiceMode = false;
							do {

								if (selectedIndex + 1 == items.size()) {
									nextIndex = 0;
								} else {
									nextIndex = selectedIndex + 1;
								}

								selectedIndex = nextIndex;
								itemType = (String) itemTypes.elementAt(selectedIndex);
								if (itemType.equals("2") || itemType.equals("3") || itemType.equals("4")) {
									setActions(softKeyActions[0], softKeyActions[1]);
									break;
								}
							} while (!itemTypes.elementAt(selectedIndex).equals("0") || !((DisplayItem) items.elementAt(selectedIndex)).visible || ((DisplayItem) items.elementAt(selectedIndex)).text == null);

							if (itemType.equals("0")) {
								DisplayItem item = (DisplayItem) items.elementAt(selectedIndex);
								if (item.data != null) {
									applyActions(item.data);
								} else {
									setActions(softKeyActions[0], softKeyActions[1]);
								}
							} else if (itemType.equals("2")) {
								LayoutConfig item1 = (LayoutConfig) items.elementAt(selectedIndex);
								choiceMode = true;
								// Entering a choice group from above puts the cursor on its first
								// row.
								item1.cursorRow = 0;
							}
						}
					} else {
						do {

							if (selectedIndex + 1 == items.size()) {
								nextIndex = 0;
							} else {
								nextIndex = selectedIndex + 1;
							}

							selectedIndex = nextIndex;
							itemType = (String) itemTypes.elementAt(selectedIndex);
							if (itemType.equals("2") || itemType.equals("3") || itemType.equals("4")) {
								setActions(softKeyActions[0], softKeyActions[1]);
								break;
							}
						} while (!itemTypes.elementAt(selectedIndex).equals("0") || !((DisplayItem) items.elementAt(selectedIndex)).visible || ((DisplayItem) items.elementAt(selectedIndex)).text == null);


						if (itemType.equals("0")) {
							DisplayItem item = (DisplayItem) items.elementAt(selectedIndex);
							if (item.data != null) {
								applyActions(item.data);
							} else {
								setActions(softKeyActions[0], softKeyActions[1]);
							}
						} else if (itemType.equals("2")) {
							LayoutConfig item = (LayoutConfig) items.elementAt(selectedIndex);
							choiceMode = true;
							item.cursorRow = 0;
						}
					}
				}
				break;
			}
			// Right makes a selected input field scroll its text forward, then passes command 1.
			case 5:
			{
				if (((String) itemTypes.elementAt(selectedIndex)).equals("3")) {
					marqueeDirection = 1;
				}

				if (selectedIndex >= 0) {
					onCommand(1, items.elementAt(selectedIndex));
				} else {
					onCommand(1, null);
				}
				break;
			}
			// Fire makes the cursor row the chosen row inside a choice group; otherwise it chooses
			// the selected item.
			case 8:
			{
				if (softKeyLabels == null) {
					long currentTime;
					if (choiceMode) {
						LayoutConfig config = (LayoutConfig) items.elementAt(selectedIndex);
						config.chosenRow = config.cursorRow;
					} else {
						currentTime = System.currentTimeMillis();
						// ignore repeated selects within half a second
						if (currentTime - lastActionTime < 500L) {
							// The stamp moves even on an ignored press. Presses at t, t+300 and
							// t+700 therefore choose only at t, since each gap to the previous
							// stamp is under 500 ms.
							lastActionTime = currentTime;
							return;
						}

						lastActionTime = currentTime;
						// The item is held in pendingItem only while the callback runs.
						pendingItem = items.elementAt(selectedIndex);
						if (pendingItem != null) {
							onItemChosen(pendingItem);
							pendingItem = null;
						}
					}
				}
			}
		}
	}

	/**
	 * Turns a key into a soft-key command, a number callback or a game action. Arrow and fire
	 * actions drive the menu when it is open; otherwise they are queued for the next tick.
	 */
	public void keyPressed(int keyCode) {
		
		if (inputLocked){
			return;
		}

		keyHeld = true;
		// The soft-key codes from AppConfig, plus -11, trigger the first and second bar commands;
		// the key still goes on through getGameAction below.
		if (keyCode == AppConfig.leftSoftKey) {
			softKeyBar.performCommand(0);
		} else if (keyCode == AppConfig.rightSoftKey || keyCode == -11) {
			softKeyBar.performCommand(1);
		}

		// Key codes 48 to 57 are the characters '0' to '9', reported as the digits 0 to 9.
		switch (keyCode) {
			case 48:
				onNumberKey(0);
				break;
			case 49:
				onNumberKey(1);
				break;
			case 50:
				onNumberKey(2);
				break;
			case 51:
				onNumberKey(3);
				break;
			case 52:
				onNumberKey(4);
				break;
			case 53:
				onNumberKey(5);
				break;
			case 54:
				onNumberKey(6);
				break;
			case 55:
				onNumberKey(7);
				break;
			case 56:
				onNumberKey(8);
				break;
			case 57:
				onNumberKey(9);
		}

		lastAction = 0;

		try {
			// getGameAction throws for codes that are not valid keys, which falls back to 0, an
			// action that handleAction ignores.
			lastAction = getGameAction(keyCode);
		} catch (Exception ignore) {
			lastAction = 0;
			ignore.printStackTrace();
		}

		// With the menu open, up, down, left, right and fire drive it through commands 2, 3, 4, 5
		// and 0.
		if (softKeyBar.getMode() != 0) {
			switch (lastAction) {
				case 1:
					if (softKeyBar.getMode() != 0) {
						softKeyBar.performCommand(2);
					}
					break;
				case 2:
					if (softKeyBar.getMode() != 0) {
						softKeyBar.performCommand(4);
					}
					break;
				case 3:
				case 4:
				case 7:
				default:
					break;
				case 5:
					if (softKeyBar.getMode() != 0) {
						softKeyBar.performCommand(5);
					}
					break;
				case 6:
					if (softKeyBar.getMode() != 0) {
						softKeyBar.performCommand(3);
					}
					break;
				case 8:
					softKeyBar.performCommand(0);
					break;
			}
		} else if (items != null && items.size() != 0 && selectedIndex != -1) {
			// Any other key queues handleAction when there is a selection; handleAction acts only
			// on the action codes it handles.
			pendingSelect = true;
		}

	}

	/**
	 * Stops key repeat and input-field scrolling, and lets the bar repaint again.
	 */
	public void keyReleased(int keyCode) {
		keyHeld = false;
		marqueeDirection = -1;
		softKeyBar.enableRepaint();
	}

	/**
	 * Lays out and draws every item from the top on each call. It then draws the scrollbar, the
	 * empty-list message, the popup, the bottom panel, the title and the soft-key bar, in that
	 * order, so later parts cover earlier ones. It also writes the hit positions, focusBottom,
	 * scrollPos and scrollbar geometry that input events and the next paint use. Any exception is
	 * printed and leaves the frame partly drawn.
	 */
	public void paint(Graphics g) {
		try {

			// Items start two pixels below the title band. drawY runs in content coordinates, and
			// scrollPos is subtracted only when drawing.
			drawY = topY + 2;
			contentFits = true;
			lineSpan = 1;
			g.setClip(0, 0, screenWidth, screenHeight);
			if (backgroundImage != null) {
				// Anchor 20 is TOP | LEFT, so the background sits at the top-left corner.
				g.drawImage(backgroundImage, 0, 0, 20);
			}

			if (items == null) {
				return;
			}

			for (loopIndex = 0; loopIndex < items.size(); ++loopIndex) {
				// Each text item is clipped to the band between the title and the soft-key bar, so
				// scrolled content does not cover either.
				g.setClip(0, topY, screenWidth, screenHeight - topY - softKeyBar.getBarHeight());
				int iconHeight = 0;
				drawX = spacing;
				String itemType = (String) itemTypes.elementAt(loopIndex);
				if (itemType.equals("0")) {
					DisplayItem item = (DisplayItem) items.elementAt(loopIndex);
					Font itemFont = font;
					if (item.font != null) {
						itemFont = item.font;
					}

					g.setFont(itemFont);
					if (item.text != null) {
						textWidth = itemFont.stringWidth(item.text);
					} else {
						textWidth = 0;
					}

					textHeight = itemFont.getHeight();
					switch (textAlign) {
						case 2:
							// layout picks left (0), centred (1) or right-aligned (2) placement.
							switch (item.layout) {
								case 0:
									if (item.icon != null) {
										if (item.text != null) {
											// An icon next to text is centred vertically on the
											// first text line.
											g.drawImage(item.icon, drawX, drawY - scrollPos + (textHeight - item.icon.getHeight()) / 2, 20);
										} else {
											g.drawImage(item.icon, drawX, drawY - scrollPos, 20);
										}

										drawX = item.icon.getWidth() + drawX;
										iconHeight = item.icon.getHeight();
									}

									if (item.text != null) {
										// For text items, wrapped marks an item that addTextItem
										// wrapped; its lines are found by index in wrappedLines.
										if (item.wrapped) {
											String[] wrapped = null;
											int lineOffset = 0;
											for (int i = 0; i < wrappedLines.size(); ++i) {
												wrapped = (String[]) wrappedLines.elementAt(i);
												if (wrapped[0].equals(loopIndex + "")) {
													break;
												}
											}

											if (wrapped != null) {
												for (int lineIndex = 1; lineIndex < wrapped.length; ++lineIndex) {
													// The frame is drawn once per wrapped line at the
													// same y, lineCount font heights tall, so it covers all
													// the lines.
													if (item.visible && loopIndex == selectedIndex) {
														if (!item.text.equals("")) {
															lineSpan = item.lineCount;
															g.setColor(selectColor[0], selectColor[1], selectColor[2]);
															// With a scrollbar the frame is narrowed by
															// scrollBarWidth so it stays clear of the bar.
															if (scrollable) {
																g.drawRoundRect(contentX, drawY - scrollPos, contentWidth - MenuCanvas.scrollBarWidth, textHeight * item.lineCount, 4, 4);
															} else {
																g.drawRoundRect(contentX, drawY - scrollPos, contentWidth, textHeight * item.lineCount, 4, 4);
															}
														}

														// focusBottom ends at the bottom of the selected
														// item's last line, because it is rewritten for each
														// line.
														focusBottom = drawY + lineOffset + textHeight;
													}

													g.setColor(item.color[0], item.color[1], item.color[2]);
													g.drawString(wrapped[lineIndex], drawX, drawY - scrollPos + lineOffset, 20);
													// Only the first line's position is stored, and the
													// pointer hit tests start from it.
													if (lineOffset == 0) {
														item.x = drawX;
														item.y = drawY - scrollPos + lineOffset;
													}

													lineOffset += textHeight;
												}
											}

											// The row advances by the taller of the text block and
											// the icon.
											drawY = lineOffset > iconHeight ? drawY + lineOffset : drawY + iconHeight;
										} else {
											if (loopIndex == selectedIndex) {
												if (item.visible && !item.text.equals("")) {
													lineSpan = item.lineCount;
													g.setColor(selectColor[0], selectColor[1], selectColor[2]);
													if (scrollable) {
														g.drawRoundRect(contentX, drawY - scrollPos, contentWidth - MenuCanvas.scrollBarWidth, textHeight * item.lineCount, 4, 4);
													} else {
														g.drawRoundRect(contentX, drawY - scrollPos, contentWidth, textHeight * item.lineCount, 4, 4);
													}
												}

												focusBottom = drawY + textHeight;
											}

											g.setColor(item.color[0], item.color[1], item.color[2]);
											g.drawString(item.text, drawX, drawY - scrollPos, 20);
											item.x = drawX;
											item.y = drawY - scrollPos;
											drawY = textHeight > iconHeight ? drawY + textHeight : drawY + iconHeight;
										}
									} else {
										drawY += iconHeight;
									}
									break;
								case 1:
									if (item.icon != null) {
										// Centres icon and text as one group; for example
										// screenWidth 240, a 20-pixel icon and 100-pixel text put
										// the icon at x 60 and the text at 81.
										g.drawImage(item.icon, (screenWidth - item.icon.getWidth() - textWidth) / 2, drawY - scrollPos, 20);
										drawX = (screenWidth - item.icon.getWidth() - textWidth) / 2 + item.icon.getWidth() + 1;
										iconHeight = item.icon.getHeight();
									}

									if (item.text != null) {
										if (item.visible && loopIndex == selectedIndex) {
											g.setColor(highlightColor[0], highlightColor[1], highlightColor[2]);
											g.fillRect(drawX, drawY - scrollPos, textWidth, textHeight);
											focusBottom = drawY + textHeight;
										}

										g.setColor(item.color[0], item.color[1], item.color[2]);
										// drawX still equal to spacing means no icon was drawn, so
										// the text alone is centred.
										if (drawX == spacing) {
											g.drawString(item.text, (screenWidth - textWidth) / 2, drawY - scrollPos, 20);
											item.x = (screenWidth - textWidth) / 2;
											item.y = drawY - scrollPos;
										} else {
											g.drawString(item.text, drawX, drawY - scrollPos, 20);
											item.x = drawX;
											item.y = drawY - scrollPos;
										}

										drawY = textHeight > iconHeight ? drawY + textHeight : drawY + iconHeight;
									} else {
										drawY += iconHeight;
									}
									break;
								case 2:
									if (item.icon != null) {
										// The right-aligned text ends margin pixels from the right
										// edge, and the icon ends one pixel before the text.
										g.drawImage(item.icon, screenWidth - item.icon.getWidth() - textWidth - margin - 1, drawY - scrollPos, 20);
										iconHeight = item.icon.getHeight();
									}

									if (item.text != null) {
										if (item.visible && loopIndex == selectedIndex) {
											g.setColor(highlightColor[0], highlightColor[1], highlightColor[2]);
											g.fillRect(screenWidth - textWidth - margin, drawY - scrollPos, textWidth, textHeight);
											focusBottom = drawY + textHeight;
										}

										g.setColor(item.color[0], item.color[1], item.color[2]);
										g.drawString(item.text, screenWidth - textWidth - margin, drawY - scrollPos, 20);
										item.x = screenWidth - textWidth - margin;
										item.y = drawY - scrollPos;
										drawY = textHeight > iconHeight ? drawY + textHeight : drawY + iconHeight;
									} else {
										drawY += iconHeight;
									}
							}
						default:
							break;
					}
				} else {
					Object tempIn;
					Font tempFont;
					if (itemType.equals("1")) {
						// Bar items are clipped only at the title, so they may draw over the
						// soft-key bar area.
						g.setClip(0, topY, screenWidth, screenHeight - topY);
						tempIn = items.elementAt(loopIndex);
						drawY += 2;
						// borderWidth chooses left, centred or right placement; the fill is offset
						// pixels wide inside an outline alpha pixels wide, both spacing pixels
						// tall.
						switch (((ThemeStyle) tempIn).borderWidth) {
							case 0:
								g.setColor(((ThemeStyle) tempIn).fillColor[0], ((ThemeStyle) tempIn).fillColor[1], ((ThemeStyle) tempIn).fillColor[2]);
								g.fillRect(drawX, drawY - scrollPos, ((ThemeStyle) tempIn).offset, ((ThemeStyle) tempIn).spacing);
								g.setColor(((ThemeStyle) tempIn).borderColor[0], ((ThemeStyle) tempIn).borderColor[1], ((ThemeStyle) tempIn).borderColor[2]);
								g.drawRect(drawX, drawY - scrollPos, ((ThemeStyle) tempIn).alpha, ((ThemeStyle) tempIn).spacing);
								break;
							case 1:
								g.setColor(((ThemeStyle) tempIn).fillColor[0], ((ThemeStyle) tempIn).fillColor[1], ((ThemeStyle) tempIn).fillColor[2]);
								g.fillRect((screenWidth - ((ThemeStyle) tempIn).alpha) / 2, drawY - scrollPos, ((ThemeStyle) tempIn).offset, ((ThemeStyle) tempIn).spacing);
								g.setColor(((ThemeStyle) tempIn).borderColor[0], ((ThemeStyle) tempIn).borderColor[1], ((ThemeStyle) tempIn).borderColor[2]);
								g.drawRect((screenWidth - ((ThemeStyle) tempIn).alpha) / 2, drawY - scrollPos, ((ThemeStyle) tempIn).alpha, ((ThemeStyle) tempIn).spacing);
								break;
							case 2:
								g.setColor(((ThemeStyle) tempIn).fillColor[0], ((ThemeStyle) tempIn).fillColor[1], ((ThemeStyle) tempIn).fillColor[2]);
								g.fillRect(screenWidth - ((ThemeStyle) tempIn).alpha - margin, drawY - scrollPos, ((ThemeStyle) tempIn).offset, ((ThemeStyle) tempIn).spacing);
								g.setColor(((ThemeStyle) tempIn).borderColor[0], ((ThemeStyle) tempIn).borderColor[1], ((ThemeStyle) tempIn).borderColor[2]);
								g.drawRect(screenWidth - ((ThemeStyle) tempIn).alpha - margin, drawY - scrollPos, ((ThemeStyle) tempIn).alpha, ((ThemeStyle) tempIn).spacing);
								break;
							default:
								break;
						}

						// A bar takes its height plus two pixels of padding above and below.
						drawY = drawY + ((ThemeStyle) tempIn).spacing + 2;
					} else if (itemType.equals("2")) {
						// Any choice group switches scrolling to whole pages after the loop.
						contentFits = false;
						g.setClip(0, topY, screenWidth, screenHeight - topY);
						tempIn = items.elementAt(loopIndex);
						tempFont = font;
						if (((LayoutConfig) tempIn).font != null) {
							tempFont = ((LayoutConfig) tempIn).font;
						}

						g.setFont(tempFont);
						textHeight = tempFont.getHeight();
						drawY += 2;
						// alignment chooses left, centred or right placement of the group's box.
						switch (((LayoutConfig) tempIn).alignment) {
							case 0:
								drawLeft = drawX;
								break;
							case 1:
								drawLeft = (screenWidth - ((LayoutConfig) tempIn).maxWidth) / 2;
								break;
							case 2:
								drawLeft = screenWidth - ((LayoutConfig) tempIn).maxWidth - margin;
						}

						g.setColor(255, 255, 255);
						// The box is one font height per row plus four pixels of padding.
						g.fillRect(drawLeft, drawY - scrollPos, ((LayoutConfig) tempIn).maxWidth, ((LayoutConfig) tempIn).lines.length * textHeight + 4);
						g.setColor(OptionMenu.backRgb[0], OptionMenu.backRgb[1], OptionMenu.backRgb[2]);
						g.drawRect(drawLeft, drawY - scrollPos, ((LayoutConfig) tempIn).maxWidth, ((LayoutConfig) tempIn).lines.length * textHeight + 4);

						for (innerIndex = 0; innerIndex < ((LayoutConfig) tempIn).lines.length; ++innerIndex) {
							// cursorRow is highlighted only while this group is
							// selected and in choice mode; the 15-pixel inset leaves room for the
							// radio circle.
							if (choiceMode && selectedIndex == loopIndex && innerIndex == ((LayoutConfig) tempIn).cursorRow) {
								g.setColor(highlightColor[0], highlightColor[1], highlightColor[2]);
								if (AppConfig.platformType == MenuCanvas.TYPE_MEDIUM) {
									g.fillRect(drawLeft + 15, drawY - scrollPos + 4 + innerIndex * textHeight, ((LayoutConfig) tempIn).maxWidth - 15, textHeight - 1);
								} else {
									g.fillRect(drawLeft + 15, drawY - scrollPos + 3 + innerIndex * textHeight, ((LayoutConfig) tempIn).maxWidth - 15, textHeight - 1);
								}

								// focusBottom follows the cursor row, not the whole group.
								focusBottom = drawY + 3 + innerIndex * textHeight + textHeight - 1;
							}

							g.setColor(OptionMenu.backRgb[0], OptionMenu.backRgb[1], OptionMenu.backRgb[2]);
							// Each row gets an outer 10-pixel circle and an inner 6-pixel dot,
							// blue for chosenRow and white otherwise.
							g.fillArc(drawLeft + 3, drawY - scrollPos + 5 + innerIndex * textHeight, 10, 10, 0, 360);
							if (innerIndex == ((LayoutConfig) tempIn).chosenRow) {
								g.setColor(18, 40, 204);
							} else {
								g.setColor(255, 255, 255);
							}

							g.fillArc(drawLeft + 5, drawY - scrollPos + 7 + innerIndex * textHeight, 6, 6, 0, 360);
							g.setColor(((LayoutConfig) tempIn).textColor[0], ((LayoutConfig) tempIn).textColor[1], ((LayoutConfig) tempIn).textColor[2]);
							g.drawString(((LayoutConfig) tempIn).lines[innerIndex], drawLeft + 15, drawY - scrollPos + 3 + innerIndex * textHeight, 20);
						}

						((LayoutConfig) tempIn).x = drawLeft + 15;
						((LayoutConfig) tempIn).y = drawY - scrollPos + 3;
						// x and y are kept for the pointer hit tests, in screen
						// coordinates as drawn; the group then advances by its rows plus six pixels.
						drawY = drawY + ((LayoutConfig) tempIn).lines.length * textHeight + 6;
					} else if (itemType.equals("3")) {
						// In an input field, the font height sets the field height.
						g.setClip(0, topY, screenWidth, screenHeight - topY);
						tempIn = items.elementAt(loopIndex);
						tempFont = font;
						if (((TextBlock) tempIn).font != null) {
							tempFont = ((TextBlock) tempIn).font;
						}

						g.setFont(tempFont);
						textHeight = tempFont.getHeight();
						drawY += 2;
						// On each paint while left or right is held, the text moves 5 pixels, but
						// only if the text is at least as wide as the field.
						if (marqueeDirection == 0) {
							if (((TextBlock) tempIn).text != null && tempFont.stringWidth(((TextBlock) tempIn).text) >= ((TextBlock) tempIn).maxWidth) {
								marqueeOffset = marqueeOffset - 5 >= 0 ? marqueeOffset - 5 : 0;
							}
						} else if (marqueeDirection == 1 && ((TextBlock) tempIn).text != null && tempFont.stringWidth(((TextBlock) tempIn).text) >= ((TextBlock) tempIn).maxWidth) {
							// Scrolling right stops when the end of the text meets the field edge.
							// With text 150 wide in a 100-pixel field, offset 40 becomes 45 and
							// then 50 = 150 - 100.
							marqueeOffset = marqueeOffset + 5 + ((TextBlock) tempIn).maxWidth < tempFont.stringWidth(((TextBlock) tempIn).text) ? marqueeOffset + 5 : tempFont.stringWidth(((TextBlock) tempIn).text) - ((TextBlock) tempIn).maxWidth;
						}

						switch (((TextBlock) tempIn).alignment) {
							case 0:
								drawLeft = drawX;
								break;
							case 1:
								drawLeft = (screenWidth - ((TextBlock) tempIn).maxWidth) / 2;
								break;
							case 2:
								drawLeft = screenWidth - ((TextBlock) tempIn).maxWidth - margin;
						}

						// The clip keeps the scrolled text inside the field; it is one pixel wider
						// on each side when selected, to fit the double frame.
						if (loopIndex == selectedIndex) {
							g.setClip(drawLeft - 1, drawY - scrollPos - 1, ((TextBlock) tempIn).maxWidth + 3, textHeight + 3);
						} else {
							g.setClip(drawLeft, drawY - scrollPos, ((TextBlock) tempIn).maxWidth + 1, textHeight + 1);
						}

						if (loopIndex == selectedIndex) {
							focusBottom = drawY - 1 + textHeight + 2;
						}

						// A field scrolled above the title band is not drawn, but its position is
						// still recorded.
						if (drawY - scrollPos >= topY) {
							g.setColor(255, 255, 255);
							g.fillRect(drawLeft, drawY - scrollPos, ((TextBlock) tempIn).maxWidth, textHeight);
							g.setColor(0);
							if (((TextBlock) tempIn).text != null) {
								if (AppConfig.platformType == MenuCanvas.TYPE_MEDIUM) {
									g.drawString(((TextBlock) tempIn).text, drawLeft + 1 - marqueeOffset, drawY - scrollPos, 20);
								} else {
									g.drawString(((TextBlock) tempIn).text, drawLeft + 1 - marqueeOffset, drawY - scrollPos + 1, 20);
								}
							}

							if (loopIndex == selectedIndex) {
								g.setColor(highlightColor[0], highlightColor[1], highlightColor[2]);
								g.drawRect(drawLeft, drawY - scrollPos, ((TextBlock) tempIn).maxWidth, textHeight);
								g.drawRect(drawLeft - 1, drawY - scrollPos - 1, ((TextBlock) tempIn).maxWidth + 2, textHeight + 2);
							} else {
								g.setColor(OptionMenu.backRgb[0], OptionMenu.backRgb[1], OptionMenu.backRgb[2]);
								g.drawRect(drawLeft, drawY - scrollPos, ((TextBlock) tempIn).maxWidth, textHeight);
							}
						}

						((TextBlock) tempIn).x = drawLeft;
						((TextBlock) tempIn).y = drawY - scrollPos;
						// The x and y stored above are used for tap tests, in screen coordinates
						// as drawn; the full clip is restored for the next item.
						g.setClip(0, 0, screenWidth, screenHeight);
						drawY = drawY + textHeight + 3;
					}
				}
			}

			// With a choice group, scrolling is paged: scrollPos is worked out again from page 0
			// on every paint and snaps to the page that holds focusBottom.
			if (!contentFits) {
				contentHeight = drawY;
				topPage = 0;
				scrollPos = 0;
				if (contentHeight > screenHeight - topY) {
					// For example topY 30, screenHeight 320, a 30-pixel bar and contentHeight 600
					// give a 260-pixel view, pageCount 570 / 260 + 1 = 3 and pageStep 570 / 3 =
					// 190.
					pageCount = (contentHeight - topY) / (screenHeight - softKeyBar.getBarHeight() - topY) + 1;
					pageHeight = MenuCanvas.scrollBarHeight / pageCount;
					pageStep = (contentHeight - topY) / pageCount;
					if (focusBottom > screenHeight - softKeyBar.getBarHeight()) {
						// Picks the highest page whose start lies above focusBottom; with
						// focusBottom 500, 470 > 2 * 190 selects page 2 and scrollPos 380.
						for (loopIndex = pageCount - 1; loopIndex >= 1; --loopIndex) {
							if (focusBottom - topY > loopIndex * pageStep) {
								topPage = loopIndex;
								break;
							}
						}
					}

					scrollPos = topPage * pageStep;
				}
			} else {
				// The new scrollPos takes effect on the next paint, because the items are already
				// drawn.
				contentHeight = drawY;
				// When the selection's bottom falls below the view, scroll just enough to leave it
				// two pixels above the bar.
				if (focusBottom - scrollPos > screenHeight - softKeyBar.getBarHeight()) {
					scrollPos = focusBottom + 2 - screenHeight + softKeyBar.getBarHeight();
				} else if (focusBottom - lineSpan * textHeight - scrollPos < topY) {
					// When the selection's top rises above topY, scroll back by visibleLines -
					// lineSpan + 1 lines, never below 0.
					scrollPos = scrollPos - (MenuCanvas.visibleLines - lineSpan + 1) * textHeight >= 0 ? scrollPos - (MenuCanvas.visibleLines - lineSpan + 1) * textHeight : 0;
				}
			}

			// A scrollbar appears only when content is taller than the area below the title.
			if (contentHeight > screenHeight - topY) {
				scrollable = true;
				// Every item gets one slot of the track, at least one pixel; for example scrollBarHeight
				// 200 and 8 items give 25-pixel slots.
				pageHeight = Math.max(1, MenuCanvas.scrollBarHeight / items.size());

				loopIndex = 0;
				// Tiles the track image down the right edge; anchor 24 is TOP | RIGHT, so x
				// screenWidth right-aligns it.
				do {
					g.drawImage(MenuCanvas.icons[21], MenuCanvas.screenWidth, topY + loopIndex, 24);
					loopIndex += MenuCanvas.icons[21].getHeight();
				} while (loopIndex < MenuCanvas.screenHeight - topY - softKeyBar.getBarHeight());

				g.drawImage(MenuCanvas.icons[34], MenuCanvas.screenWidth, topY, 24);
				// Anchor 40 is BOTTOM | RIGHT, which puts the lower arrow just above the soft-key
				// bar.
				g.drawImage(MenuCanvas.icons[35], MenuCanvas.screenWidth, MenuCanvas.screenHeight - softKeyBar.getBarHeight(), 40);
				// Clips to the selected item's slot so the thumb image tiled next shows only
				// there; the last item's slot runs to the end of the track.
				if (selectedIndex == items.size() - 1) {
					g.setClip(MenuCanvas.scrollBarX, MenuCanvas.scrollBarY + selectedIndex * pageHeight, MenuCanvas.scrollBarWidth, MenuCanvas.scrollBarHeight - selectedIndex * pageHeight);
				} else {
					g.setClip(MenuCanvas.scrollBarX, MenuCanvas.scrollBarY + selectedIndex * pageHeight, MenuCanvas.scrollBarWidth, pageHeight + 2);
				}

				loopIndex = 0;
				do {
					g.drawImage(MenuCanvas.icons[36], MenuCanvas.screenWidth, topY + MenuCanvas.icons[34].getHeight() + loopIndex, 24);
					loopIndex += MenuCanvas.icons[36].getHeight();
				} while (loopIndex < screenHeight - topY);

				// Saved for pointerPressed, which treats a tap inside this slot as the start of a
				// drag.
				selectionTop = MenuCanvas.scrollBarY + selectedIndex * pageHeight;
				selectionHeight = pageHeight;
				g.setClip(0, 0, screenWidth, screenHeight);
			} else {
				scrollable = false;
			}

			// An empty list shows a fixed message, centred horizontally at y 50.
			if (items.size() == 0) {
				g.setColor(255, 255, 255);
				g.setFont(font);
				g.drawString("无内容", (screenWidth - font.stringWidth("无内容")) / 2, 50, 20);
			}

			if (popupText != null && !popupText.equals("")) {
				// The text is wrapped once per new text, and the dot animation restarts with it.
				if (needsLayout) {
					popupLines = MediaFileUtil.wrapText(popupText, screenWidth - 2 * margin - 5, font);
					popupHeight = popupLines.length * lineHeight + 8;
					if (hasProgress) {
						popupHeight += 16;
					}

					scrollX = 0;
					needsLayout = false;
				}

				// The popup sits directly above the soft-key bar, with its content starting five
				// pixels inside its top.
				drawY = screenHeight - popupHeight - softKeyBar.getBarHeight() + 5;
				g.setColor(OptionMenu.backRgb[0], OptionMenu.backRgb[1], OptionMenu.backRgb[2]);
				g.fillRect(0, screenHeight - popupHeight - softKeyBar.getBarHeight(), screenWidth, popupHeight);
				g.setColor(OptionMenu.frameRgb[0], OptionMenu.frameRgb[1], OptionMenu.frameRgb[2]);
				g.drawRect(2, screenHeight - popupHeight - softKeyBar.getBarHeight() + 2, screenWidth - 4, popupHeight - 4);
				if (hasProgress) {
					g.setColor(255, 255, 255);
					g.fillRect(scrollBoxX, drawY, scrollBoxWidth, scrollBoxHeight);
					g.setClip(scrollBoxX, drawY, scrollBoxWidth, scrollBoxHeight);
					// Dots move one pixel per paint; once past the box width they restart at -6 -
					// 3 * dot width. With 4-pixel dots that is -18, which leaves the third dot
					// ending one pixel left of the box.
					scrollX = scrollX + 1 > scrollBoxWidth ? -6 - 3 * dotImage.getWidth() : scrollX + 1;

					for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
						g.drawImage(dotImage, scrollBoxX + 1 + scrollX + (2 + dotImage.getWidth()) * loopIndex, drawY + 1, 20);
					}

					g.setClip(0, 0, screenWidth, screenHeight);
					g.setColor(OptionMenu.frameRgb[0], OptionMenu.frameRgb[1], OptionMenu.frameRgb[2]);
					g.drawRect(scrollBoxX, drawY, scrollBoxWidth, scrollBoxHeight);
					drawY += 16;
				}

				g.setFont(font);
				g.setColor(OptionMenu.blackRgb[0], OptionMenu.blackRgb[1], OptionMenu.blackRgb[2]);
				if (popupLines != null) {
					for (loopIndex = 0; loopIndex < popupLines.length; ++loopIndex) {
						g.drawString(popupLines[loopIndex], scrollBoxX, drawY + loopIndex * lineHeight, 20);
					}
				}
			}

			// The bottom panel lists bottomLines upward from the bar, puts the labels above them,
			// and adds a ten-bar indicator whose first dotCount bars are orange.
			if (softKeyLabels != null) {
				g.setColor(OptionMenu.backRgb[0], OptionMenu.backRgb[1], OptionMenu.backRgb[2]);
				g.fillRect(0, screenHeight - bottomBarHeight - softKeyBar.getBarHeight(), screenWidth, bottomBarHeight);
				g.setColor(OptionMenu.frameRgb[0], OptionMenu.frameRgb[1], OptionMenu.frameRgb[2]);
				g.drawRect(2, screenHeight - bottomBarHeight - softKeyBar.getBarHeight() + 2, screenWidth - 4, bottomBarHeight - 4);
				g.setFont(font);
				g.setColor(OptionMenu.blackRgb[0], OptionMenu.blackRgb[1], OptionMenu.blackRgb[2]);
				drawY = screenHeight - softKeyBar.getBarHeight() - 2;
				if (bottomLines != null) {
					// Lines are drawn from the last one upward, so the last line ends at drawY.
					for (loopIndex = bottomLines.length - 1; loopIndex >= 0; --loopIndex) {
						g.drawString(bottomLines[loopIndex], 5, drawY - (bottomLines.length - loopIndex) * lineHeight, 20);
					}

					drawY -= bottomLines.length * lineHeight;
				}

				// Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) place labels by their bottom
				// edge: label 0 one line above the others, label 2 at the right edge.
				if (softKeyLabels[0] != null) {
					g.drawString(softKeyLabels[0], 5, drawY - lineHeight, 36);
				}

				if (softKeyLabels[1] != null) {
					g.drawString(softKeyLabels[1], 5, drawY, 36);
				}

				if (softKeyLabels[2] != null) {
					g.drawString(softKeyLabels[2], screenWidth - 5, drawY, 40);
				}

				g.setColor(255, 255, 255);
				// Platform types 0, 3 and 5 each get their own bar spacing. Bar i is 2 + i pixels
				// tall with a shared bottom edge, so the bars rise from left to right.
				if (AppConfig.platformType == 0) {
					for (loopIndex = 0; loopIndex <= 9; ++loopIndex) {
						g.fillRect(screenWidth / 2 - 2 + loopIndex * 12, drawY - lineHeight - 5 - loopIndex * 1, 9, 2 + loopIndex * 1);
					}

					g.setColor(255, 174, 1);

					// Repaints the first dotCount bars in orange over the white ones.
					for (loopIndex = 1; loopIndex <= dotCount; ++loopIndex) {
						g.fillRect(screenWidth / 2 - 2 + (loopIndex - 1) * 12, drawY - lineHeight - 5 - (loopIndex - 1) * 1, 9, 2 + (loopIndex - 1) * 1);
					}
				} else if (AppConfig.platformType == 3) {
					for (loopIndex = 0; loopIndex <= 9; ++loopIndex) {
						g.fillRect(screenWidth - 62 + loopIndex * 6, drawY - lineHeight - 5 - loopIndex * 1, 3, 2 + loopIndex * 1);

					}

					g.setColor(255, 174, 1);

					for (loopIndex = 1; loopIndex <= dotCount; ++loopIndex) {
						g.fillRect(screenWidth - 62 + (loopIndex - 1) * 6, drawY - lineHeight - 5 - (loopIndex - 1) * 1, 3, 2 + (loopIndex - 1) * 1);

					}
				} else if (AppConfig.platformType == 5) {
					for (loopIndex = 0; loopIndex <= 9; ++loopIndex) {
						g.fillRect(screenWidth / 2 + 22 + loopIndex * 8, drawY - lineHeight - 5 - loopIndex * 1, 6, 2 + loopIndex * 1);

					}

					g.setColor(255, 174, 1);

					for (loopIndex = 1; loopIndex <= dotCount; ++loopIndex) {
						g.fillRect(screenWidth / 2 + 22 + (loopIndex - 1) * 8, drawY - lineHeight - 5 - (loopIndex - 1) * 1, 6, 2 + (loopIndex - 1) * 1);

					}
				} else {
					for (loopIndex = 0; loopIndex <= 9; ++loopIndex) {
						g.fillRect(screenWidth / 2 + 5 + loopIndex * 8, drawY - lineHeight - 5 - loopIndex * 1, 6, 2 + loopIndex * 1);

					}

					g.setColor(255, 174, 1);

					for (loopIndex = 1; loopIndex <= dotCount; ++loopIndex) {
						g.fillRect(screenWidth / 2 + 5 + (loopIndex - 1) * 8, drawY - lineHeight - 5 - (loopIndex - 1) * 1, 6, 2 + (loopIndex - 1) * 1);

					}
				}
			}

			// Title and soft-key bar are drawn last so they cover any content beneath them.
			drawTitle(g, title, (screenWidth - titleFont.stringWidth(title)) / 2, 0);
			if (softKeyBar != null) {
				softKeyBar.paint(g);
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}

	}

	/**
	 * Returns null for an index past the end; a negative index goes to Vector, which throws.
	 */
	public Object itemAt(int index) {
		Object item = null;
		if (index < items.size()) {
			item = items.elementAt(index);
		}

		return item;
	}

	/**
	 * Delegates to the bar; showPopup calls it when a popup opens.
	 */
	public void showMenu() {
		softKeyBar.commitLists();
	}

	/**
	 * Delegates to the bar; showPopup calls it when the popup closes.
	 */
	public void hideMenu() {
		softKeyBar.restoreLists();
	}

	/**
	 * Null or empty text keeps the previous title.
	 */
	public void setCaption(String text) {
		if (text != null && !text.equals("")) {
			title = text;
		}

	}

	/**
	 * Selects an item directly and applies its soft-key actions as navigation does. An index past
	 * the end is ignored, and the index must not be negative.
	 */
	public void selectIndex(int index) {
		if (items != null && index < items.size()) {
			selectedIndex = index;
			String itemType = (String) itemTypes.elementAt(index);
			if (itemType.equals("2") || itemType.equals("3") || itemType.equals("4")) {
				setActions(softKeyActions[0], softKeyActions[1]);
			}

			if (itemType.equals("0")) {
				DisplayItem object = (DisplayItem) items.elementAt(index);
				if (object.data != null) {
					applyActions(object.data);
				} else {
					setActions(softKeyActions[0], softKeyActions[1]);
				}
			} else if (itemType.equals("2")) {
				// A choice group becomes active with its cursor on the last row.
				Object object1 = items.elementAt(index);
				choiceMode = true;
				((LayoutConfig) object1).cursorRow = ((LayoutConfig) object1).lines.length - 1;
			}

		}
	}

	/**
	 * Overrides Displayable.setTitle so the text goes into the title that this class draws itself.
	 */
	public void setTitle(String text) {
		setCaption(text);
	}

	/**
	 * Adds a text item and wraps it in advance when it is too wide, so paint never wraps item text
	 * itself.
	 */
	public void addTextItem(DisplayItem item) {
		items.addElement(item);
		itemTypes.addElement("0");
		// The first visible item with text becomes the selection and gets its own soft-key
		// actions.
		if (item.text != null && item.visible && selectedIndex == -1) {
			selectedIndex = items.size() - 1;
			if (item.data != null) {
				applyActions(item.data);
			}
		}

		if (item.text != null) {
			// Measures with the item's font when it has one, otherwise with the shared static
			// font.
			Font font = BaseScreen.font;
			if (item.font != null) {
				font = item.font;
			}

			int textPixels = font.stringWidth(item.text);
			if (item.icon != null) {
				int s = item.icon.getWidth();
				// text too wide for one line: store it wrapped, keyed by the item index
				if (textPixels + s + spacing > screenWidth - margin) {
					String[] read;
					if (item.font != null) {
						// With an icon, the wrap width also loses the icon width; for example
						// screenWidth 240, margin 10, spacing 2 and a 20-pixel icon wrap at 240 -
						// 20 - 30 - 2 = 188.
						read = MediaFileUtil.wrapText(item.text, screenWidth - s - 3 * margin - spacing, item.font);
					} else {
						read = MediaFileUtil.wrapText(item.text, screenWidth - s - 3 * margin - spacing, font);
					}

					String[] entry = new String[read.length + 1];
					entry[0] = items.size() - 1 + "";
					System.arraycopy(read, 0, entry, 1, read.length);
					wrappedLines.addElement(entry);
					// The item is marked wrapped with its line count, which
					// paint and the hit tests use as the item's height in lines.
					item.wrapped = true;
					item.lineCount = read.length;
				}
			} else if (textPixels + spacing > screenWidth - margin) {
				// Without an icon, text wider than screenWidth - margin - spacing wraps; with 240,
				// 10 and 2 that means over 228 pixels, wrapped at 208.
				String[] read;
				if (item.font != null) {
					read = MediaFileUtil.wrapText(item.text, screenWidth - 3 * margin - spacing, item.font);
				} else {
					read = MediaFileUtil.wrapText(item.text, screenWidth - 3 * margin - spacing, font);
				}

				String[] entry = new String[read.length + 1];
				entry[0] = items.size() - 1 + "";
				System.arraycopy(read, 0, entry, 1, read.length);
				wrappedLines.addElement(entry);
				item.wrapped = true;
				item.lineCount = read.length;
			}
		}

	}

	public void addChoiceItem(LayoutConfig item) {
		items.addElement(item);
		itemTypes.addElement("2");
		// The first selectable item added activates its choice group; adding one after any
		// selection exists turns choice mode off.
		if (selectedIndex == -1) {
			choiceMode = true;
			selectedIndex = items.size() - 1;
		} else {
			choiceMode = false;
		}

	}

	public void addInputItem(TextBlock item) {
		items.addElement(item);
		itemTypes.addElement("3");
		if (selectedIndex == -1) {
			selectedIndex = items.size() - 1;
			// An input item's lines hold the two extra action lists applied while it is selected.
			if (item.lines != null) {
				applyActions(item.lines);
			}
		}

	}

	/**
	 * Empties the list and its scroll state, while the soft-key lists, choiceMode and the title
	 * remain; zeroing the static scrollOffset also restarts the shared title marquee.
	 */
	public void reset() {
		keyHeld = false;
		items.removeAllElements();
		itemTypes.removeAllElements();
		wrappedLines.removeAllElements();
		selectedIndex = -1;
		contentHeight = -1;
		topPage = 0;
		marqueeOffset = 0;
		scrollPos = 0;
		scrollOffset = 0;
	}

	/**
	 * Builds a new OptionMenu on each call, replacing any earlier one, with this screen as
	 * listener and the given labels in order.
	 */
	public void setOptions(String[] labels) {
		softKeyBar = new OptionMenu(screenWidth, screenHeight, AppConfig.menuLabels.length, MenuCanvas.menuRows);
		softKeyBar.setListener(this);

		for (int i = 0; i < labels.length; ++i) {
			softKeyBar.setLabel(i, labels[i]);
		}

	}

	/**
	 * Both lists become the defaults that navigation restores. softKeyBar must exist, so
	 * setOptions comes first.
	 */
	public void setActions(byte[] list1, byte[] list2) {
		softKeyActions[0] = list1;
		softKeyActions[1] = list2;
		softKeyBar.setLists(list1, list2);
	}

	/**
	 * Names the screens call setOptions, setActions, addTextItem, addInputItem, reset and
	 * showPopup by.
	 */
	public void setStyle(String[] labels) { setOptions(labels); }
	public void setSoftKeys(byte[] list1, byte[] list2) { setActions(list1, list2); }
	public void setData(byte[] list1, byte[] list2) { setActions(list1, list2); }
	public void addItem(DisplayItem item) { addTextItem(item); }
	public void addItem(TextBlock item) { addInputItem(item); }
	public void clearItems() { reset(); }
	public void refresh(boolean enable, String text) { showPopup(enable, text); }

	/**
	 * Passes straight to the bar's addSelection.
	 */
	public void setActionFor(byte index, byte[] actions) {
		softKeyBar.addSelection(index, actions);
	}

	// restores the default actions, then appends the item's own ones
	private void applyActions(byte[][] actions) {
		setActions(softKeyActions[0], softKeyActions[1]);
		if (actions[0] != null) {
			softKeyBar.appendLists(actions[0], null);
		}

		if (actions[1] != null) {
			softKeyBar.appendLists(null, actions[1]);
		}

	}

	/**
	 * Removes entry trigger from the bar. If bytes come back, the last byte names the list (1 or
	 * 2) they replace and the rest become that list; {7, 9, 1} sets the first list to {7, 9}, and
	 * a lone {2} clears the second.
	 */
	public void runAction(int trigger) {
		byte[] removed = softKeyBar.removeItem(trigger);
		if (removed != null) {
			byte[] action;
			// the last byte tells which list the remaining actions belong to
			if (removed.length > 1) {
				action = new byte[removed.length - 1];
				System.arraycopy(removed, 0, action, 0, removed.length - 1);
				if (removed[removed.length - 1] == 1) {
					setActions(action, softKeyActions[1]);
				} else if (removed[removed.length - 1] == 2) {
					setActions(softKeyActions[0], action);
				}
			} else if (removed[removed.length - 1] == 1) {
				setActions(null, softKeyActions[1]);
			} else if (removed[removed.length - 1] == 2) {
				setActions(softKeyActions[0], null);
			}

			// Reapplies the selected item's own actions on top of the new defaults.
			updateSelection();
		}

	}

	/**
	 * Non-null text opens a popup, with the dot animation when enable is true, and locks key
	 * input; null closes it and unlocks.
	 */
	public void showPopup(boolean enable, String text) {
		if (text != null) {
			needsLayout = true;
			hasProgress = enable;
			popupText = text;
			inputLocked = true;
			showMenu();
		} else {
			popupText = null;
			popupLines = null;
			inputLocked = false;
			hideMenu();
		}

	}

	/**
	 * Draws the title band image and the title text with a grey shadow; text wider than the screen
	 * ignores x and slides back and forth two pixels per call.
	 */
	public static void drawTitle(Graphics g, String text, int x, int y) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(MenuCanvas.icons[22], 0, 0, 20);
		if (text == null || text.equals("")) {
			return;
		}
		// Centres the text vertically in the topY-high band.
		int curY = (topY - titleFont.getHeight()) / 2;
		g.setFont(titleFont);
		if (font.stringWidth(text) > screenWidth) {
			// Slides left until the text's right end is within two pixels of the screen edge, then
			// right until the offset passes 2, then turns again.
			if (scrollDirection == 0) {
				if (scrollOffset + MenuCanvas.defaultFont.stringWidth(text) > MenuCanvas.screenWidth - 2) {
					scrollOffset -= 2;
				} else {
					scrollDirection = (byte) 1;
				}
			} else if (scrollOffset <= 2) {
				scrollOffset += 2;
			} else {
				scrollDirection = (byte) 0;
			}

			// Three grey copies offset by one pixel sit behind the white text, giving it a shadow
			// to the right and below.
			g.setColor(165, 163, 164);
			g.drawString(text, scrollOffset + 1, curY + 1, 20);
			g.drawString(text, scrollOffset, curY + 1, 20);
			g.drawString(text, scrollOffset + 1, curY, 20);
			g.setColor(16777215);
			g.drawString(text, scrollOffset, curY, 20);
		} else {
			g.setColor(165, 163, 164);
			g.drawString(text, x + 1, curY + 1, 20);
			g.drawString(text, x, curY + 1, 20);
			g.drawString(text, x + 1, curY, 20);
			g.setColor(16777215);
			g.drawString(text, x, curY, 20);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws white text centred at y, or slides it like the title when it is wider than the screen,
	 * sharing the static scroll offset and direction with drawTitle.
	 */
	public static void drawCenteredText(Graphics g, String text, int y) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (text == null || text.equals("")) {
			return;
		}

		g.setFont(font);
		g.setColor(255, 255, 255);
		if (font.stringWidth(text) > screenWidth) {
			if (scrollDirection == 0) {
				if (scrollOffset + MenuCanvas.defaultFont.stringWidth(text) > MenuCanvas.screenWidth - 2) {
					scrollOffset -= 2;
				} else {
					scrollDirection = (byte) 1;
				}
			} else if (scrollOffset <= 2) {
				scrollOffset += 2;
			} else {
				scrollDirection = (byte) 0;
			}

			g.drawString(text, scrollOffset, y, 20);
		} else {
			g.drawString(text, (screenWidth - font.stringWidth(text)) / 2, y, 20);
		}

	}

	/**
	 * Reapplies soft-key actions for the current selection: a text item's own actions or the
	 * defaults, skipped while the bottom panel is shown. A choice group gets its cursor on the
	 * last row.
	 */
	public void updateSelection() {
		if (selectedIndex < 0) {
			return;
		}

		String itemType = (String) itemTypes.elementAt(selectedIndex);
		if (itemType.equals("0") && softKeyLabels == null) {
			DisplayItem selected = (DisplayItem) items.elementAt(selectedIndex);
			if (selected.data != null) {
				applyActions(selected.data);
			} else {
				setActions(softKeyActions[0], softKeyActions[1]);
			}
		} else if (itemType.equals("2")) {
			LayoutConfig box = (LayoutConfig) items.elementAt(selectedIndex);
			choiceMode = true;
			box.cursorRow = box.lines.length - 1;
		}
	}

	/**
	 * Called when the screen becomes visible: clears a stuck key, reapplies the selection's
	 * actions and starts ticking every 200 ms.
	 */
	public void showNotify() {
		keyHeld = false;
		updateSelection();
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		// A cancelled Timer cannot be scheduled again, so a new one is made each time the screen
		// is shown.
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			public final void run() {
				tickOf(BaseScreen.this);
			}
		}, 0L, 200L);
	}

	/**
	 * Called when the screen is hidden: resets the menu mode, stops ticking, and drops any popup
	 * together with its key lock.
	 */
	public void hideNotify() {
		// MicroEmulator runs the hide of the replaced screen after showing the new one, so a
		// setCurrent of the screen already shown would stop its timer: that hide is skipped.
		if (isShown()) {
			return;
		}
		softKeyBar.resetMode();
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}

		refreshTimer = null;
		popupText = null;
		popupLines = null;
		inputLocked = false;
	}

	/**
	 * These static accessors let the anonymous timer task and thread read private state and call
	 * tick.
	 */
	static int selectedIndexOf(BaseScreen screen) {
		return screen.selectedIndex;
	}

	static Vector itemsOf(BaseScreen screen) {
		return screen.items;
	}

	static void tickOf(BaseScreen screen) {
		screen.tick();
	}

}
