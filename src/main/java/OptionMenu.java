/*
 * Draws and drives a two-soft-key option bar along the bottom of a MIDP canvas. The left key opens
 * one list of item ids and the right key opens another, and each list is shown as a
 * bottom-anchored scrolling list whose rows print entries of labels. Key commands enter through
 * performCommand and taps through handlePointer, and both only change state (mode, cursor, scroll
 * and popup fields). paint then applies any pending scroll step and draws from that state, writing
 * a hit-test grid into MediaFileUtil statics that handlePointer reads back. An item that has a row
 * in selections opens a sub-option popup, and each final choice is delivered as one byte to the
 * MenuCommandListener.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item ids are bytes that double as indexes into labels, so every id placed in the lists or in
 * selections rows must be a valid labels index.
 */
public class OptionMenu {
	/**
	 * Row count, position and size of the main list grid as last drawn by drawList; handlePointer
	 * uses them to tell a tap inside the list area from one outside it.
	 */
	private int popupCount = 0;
	private int popupX = 0;
	private int popupY = 0;
	private int popupWidth = 0;
	private int popupHeight = 0;

	/**
	 * One row per soft key holding {command, x, y, width, height}: the left half of the bar sends
	 * command 0 and the right half sends command 1.
	 */
	private int softKeyAreas[][] = null;

	private MenuCommandListener listener = null;

	/**
	 * Item ids that drawLabel compares against to add a trailing asterisk.
	 */
	private byte marks[] = null;

	/**
	 * Bar image drawn at the bottom; its height is the bar height that all list geometry is
	 * measured from.
	 */
	private Image background = null;
	private boolean multiSelect = false;
	/**
	 * Each element is a byte array whose first byte is an item id and whose remaining bytes are
	 * the sub-option ids offered in that item's popup.
	 */
	private Vector selections = null;
	/**
	 * Command that the delayed call passes to performCommand; handlePointer sets it to 0 before
	 * scheduling.
	 */
	private int result = 0;
	private int width = 0;
	private int height = 0;
	/**
	 * Vertical limits written by drawList that drawPopup keeps its popup between.
	 */
	private int listTop = 0;
	private int listBottom = 0;
	private String labels[] = null;
	/**
	 * Colours are RGB triples passed element by element to Graphics.setColor.
	 */
	private static int whiteRgb[] = { 255, 255, 255 };
	public static int blackRgb[] = { 0, 0, 0 };
	private static int borderRgb[] = { 60, 60, 65 };
	public static int fillRgb[] = { 140, 140, 140 };
	public static int backRgb[] = { 168, 168, 168 };
	private static int highlightRgb[] = { 244, 172, 210 };
	public static int frameRgb[] = { 128, 128, 128 };
	private static int lineRgb[] = { 109, 110, 113 };
	/**
	 * Row height of the main lists (title font); smallItemHeight is the row height of popups (item
	 * font).
	 */
	private int itemHeight = 0;
	private int smallItemHeight = 0;
	/**
	 * Most rows a list shows at once; longer lists scroll.
	 */
	private int maxVisible = 0;
	private int defaultRows = 5;
	/**
	 * Shared loop counter used by appendLists, drawList and paint; drawList leaves the visible row
	 * count in it, and paint's loops overwrite it afterwards.
	 */
	private int loopIndex = 0;
	/**
	 * Frames painted since the last performCommand, or -1 when no scroll key is held; scroll steps
	 * apply at tick 0 and then on every tick above 2, which gives a short delay before repeating.
	 */
	private int idleTicks = 0;
	/**
	 * Left-key and right-key lists of item ids; null means that key has no menu.
	 */
	private byte itemsA[] = null;
	/**
	 * selections row that drawPopup is currently examining.
	 */
	private byte currentItem[] = null;
	private byte itemsB[] = null;
	/**
	 * Snapshots that restoreLists puts back; insertItem and removeItem refresh them.
	 */
	private byte backupA[] = null;
	private byte backupB[] = null;
	/**
	 * Index in the open list of the highlighted item.
	 */
	private int cursor = 0;
	/**
	 * Index into the current selections row of the highlighted sub-option; 1 is the first
	 * sub-option because index 0 holds the item id.
	 */
	private int selectedIndex = 0;
	/**
	 * 0 means both lists are closed, 1 means the left list is open, 11 means the right list is
	 * open.
	 */
	private byte mode = 0;
	/**
	 * Item or sub-option id waiting to be sent to the listener; -1 means nothing is waiting, so an
	 * id of -1 can never be delivered.
	 */
	private byte pendingCommand = -1;
	/**
	 * 2 steps up, 3 steps down, -1 means no step; paint consumes it.
	 */
	private byte scrollDirection = -1;
	/**
	 * Highlighted row within the visible window; scrollOffset is the list index of the first
	 * visible row, and the steps in drawList keep cursor equal to scrollOffset plus scrollPos.
	 */
	private int scrollPos = 0;
	private byte scrollOffset = 0;
	/**
	 * False while a scroll key is held; while it is true, the end of paint clears scrollDirection,
	 * so stepping stops once enableRepaint is called.
	 */
	private boolean repaintPending = true;
	private boolean visible = true;
	private boolean showBackground = true;
	private String optionsText = "选项";
	private String selectText = "选择";
	private String cancelText = "取消";
	private Font titleFont;
	private Font itemFont;

	public OptionMenu() {
	}

	/**
	 * Any exception during setup is swallowed, leaving the remaining fields at their defaults.
	 * labels stays null when labelCount is zero or negative.
	 */
	public OptionMenu(int screenW, int screenH, int labelCount,
			int rowsVisible) {
		try {
			width = screenW;
			height = screenH;
			if (labelCount > 0) {
				labels = new String[labelCount];
			}
			titleFont = MenuCanvas.normalFont;
			itemFont = MenuCanvas.defaultFont;
			itemHeight = titleFont.getHeight();
			smallItemHeight = itemFont.getHeight();
			maxVisible = rowsVisible;
			selections = new Vector();
			background = MenuCanvas.icons[15];

			// Each soft key area is as tall as the bar image and half the screen wide, and it sits
			// flush with the bottom edge.
			softKeyAreas = new int[2][5];
			softKeyAreas[0][0] = 0;
			softKeyAreas[0][1] = 0;
			softKeyAreas[0][2] = screenH - background.getHeight();
			softKeyAreas[0][3] = screenW / 2;
			softKeyAreas[0][4] = background.getHeight();
			softKeyAreas[1][0] = 1;
			softKeyAreas[1][1] = screenW / 2;
			softKeyAreas[1][2] = screenH - background.getHeight();
			softKeyAreas[1][3] = screenW / 2;
			softKeyAreas[1][4] = background.getHeight();
		} catch (Exception ignore) {
		}
	}

	public void setListener(MenuCommandListener listener) {
		this.listener = listener;
	}

	/**
	 * Depends on background being set, so it throws if the constructor could not load the bar
	 * image.
	 */
	public int getBarHeight() {
		return background.getHeight();
	}

	/**
	 * Indexes at or past the end are ignored; a negative index throws.
	 */
	public void setLabel(int idx, String text) {
		if (idx < labels.length) {
			labels[idx] = text;
		}
	}

	/**
	 * Replaces both lists by reference without touching the backups.
	 */
	public void setLists(byte actions[], byte settings[]) {
		itemsA = actions;
		itemsB = settings;
	}

	/**
	 * Example: value 4 with option {7, 8} stores the row {4, 7, 8}. A null option is ignored.
	 * Duplicate ids are kept, but every lookup stops at the first matching row.
	 */
	public void addSelection(byte value, byte option[]) {
		if (option != null) {
			byte row[] = new byte[1 + option.length];
			row[0] = value;
			System.arraycopy(option, 0, row, 1, option.length);
			selections.addElement(row);
		}
	}

	/**
	 * New ids go in front of the existing ones: itemsA {3, 4} with actions {7} becomes {7, 3, 4}.
	 * A null argument leaves that list unchanged.
	 */
	public void appendLists(byte actions[], byte settings[]) {
		if (actions != null) {
			if (itemsA == null) {
				itemsA = actions;
			} else {
				byte merged[] = new byte[itemsA.length + actions.length];
				for (loopIndex = 0; loopIndex < merged.length; loopIndex++) {
					if (loopIndex < actions.length) {
						merged[loopIndex] = actions[loopIndex];
					} else {
						merged[loopIndex] = itemsA[loopIndex - actions.length];
					}
				}
				itemsA = merged;
			}
		}
		if (settings != null) {
			if (itemsB == null) {
				itemsB = settings;
			} else {
				byte merged[] = new byte[itemsB.length + settings.length];
				for (loopIndex = 0; loopIndex < merged.length; loopIndex++) {
					if (loopIndex < settings.length) {
						merged[loopIndex] = settings[loopIndex];
					} else {
						merged[loopIndex] = itemsB[loopIndex - settings.length];
					}
				}
				itemsB = merged;
			}
		}
	}

	/**
	 * Saves references, not copies. Nothing is saved when both lists are null, so an earlier
	 * snapshot survives.
	 */
	public void commitLists() {
		if (itemsA != null || itemsB != null) {
			backupA = itemsA;
			backupB = itemsB;
		}
	}

	/**
	 * List 0 searches itemsA and any other value searches itemsB. Returns the first matching
	 * index, or -1 if none matches; a null list throws.
	 */
	public int indexOf(int list, int value) {
		if (list == 0) {
			for (int i = 0; i < itemsA.length; i++) {
				if (itemsA[i] == value) {
					return i;
				}
			}
		} else {
			for (int i = 0; i < itemsB.length; i++) {
				if (itemsB[i] == value) {
					return i;
				}
			}
		}
		return -1;
	}

	// the returned array ends with a byte telling which list changed: 1 or 2
	public byte[] insertItem(int list, int cursorPosition, int item) {
		// Inserts item before position cursorPosition. The returned array is the new list plus a
		// marker byte. Example: itemsA {5, 6, 7}, position 1, item 9 gives {5, 9, 6, 7, 1} and
		// itemsA becomes {5, 9, 6, 7}. Returns null for an out-of-range position, a null list, or
		// an id already present.
		if (list == 0) {
			if (cursorPosition < 0 || itemsA == null
					|| cursorPosition > itemsA.length) {
				return null;
			}
			for (int i = 0; i < itemsA.length; i++) {
				if (itemsA[i] == item)
					return null;
			}
			// Two slots longer than the old list: one for the new item and one for the trailing
			// marker.
			byte entry[] = new byte[2 + itemsA.length];
			if (cursorPosition == 0) {
				entry[cursorPosition] = (byte) item;
				System.arraycopy(itemsA, 0, entry, 1, itemsA.length);
			} else if (cursorPosition == itemsA.length) {
				System.arraycopy(itemsA, 0, entry, 0, itemsA.length);
				entry[cursorPosition] = (byte) item;
			} else {
				System.arraycopy(itemsA, 0, entry, 0, cursorPosition);
				System.arraycopy(itemsA, cursorPosition, entry,
						cursorPosition + 1, itemsA.length - cursorPosition);
				entry[cursorPosition] = (byte) item;
			}
			entry[entry.length - 1] = 1;
			// The new list copies all of entry except its last byte, so the marker is dropped; the
			// backup is refreshed to match.
			itemsA = new byte[1 + itemsA.length];
			System.arraycopy(entry, 0, itemsA, 0, itemsA.length);
			backupA = itemsA;
			return entry;
		} else {
			// Same steps for itemsB, except the marker is 2.
			if (cursorPosition < 0 || itemsB == null
					|| cursorPosition > itemsB.length) {
				return null;
			}
			for (int i = 0; i < itemsB.length; i++) {
				if (itemsB[i] == item)
					return null;
			}
			byte entry[] = new byte[2 + itemsB.length];
			if (cursorPosition == 0) {
				entry[cursorPosition] = (byte) item;
				System.arraycopy(itemsB, 0, entry, 1, itemsB.length);
			} else if (cursorPosition == itemsB.length) {
				System.arraycopy(itemsB, 0, entry, 0, itemsB.length);
				entry[cursorPosition] = (byte) item;
			} else {
				System.arraycopy(itemsB, 0, entry, 0, cursorPosition);
				System.arraycopy(itemsB, cursorPosition, entry,
						cursorPosition + 1, itemsB.length - cursorPosition);
				entry[cursorPosition] = (byte) item;
			}
			entry[entry.length - 1] = 2;
			itemsB = new byte[1 + itemsB.length];
			System.arraycopy(entry, 0, itemsB, 0, itemsB.length);
			backupB = itemsB;
			return entry;
		}
	}

	/**
	 * The argument is compared with item values, not used as an index. itemsA is searched first
	 * and itemsB only if nothing was removed from itemsA.
	 */
	public byte[] removeItem(int cursorPosition) {
		if (itemsA != null) {
			// Removing the only item sets the list and its backup to null and returns just the
			// marker, {1}.
			if (itemsA.length == 1) {
				if (itemsA[0] == cursorPosition) {
					itemsA = null;
					backupA = null;
					byte result[] = new byte[1];
					result[0] = 1;
					return result;
				}
			} else {
				for (int i = 0; i < itemsA.length; i++) {
					if (itemsA[i] == cursorPosition) {
						// Kept at the old length so that the freed last slot can hold the marker.
						// Example: {5, 9, 6, 7} minus 9 returns {5, 6, 7, 1}, and itemsA becomes
						// {5, 6, 7}.
						byte removed[] = new byte[itemsA.length];
						if (i == 0) {
							System.arraycopy(itemsA, 1, removed, 0,
									itemsA.length - 1);
						} else if (i == itemsA.length - 1) {
							System.arraycopy(itemsA, 0, removed, 0,
									itemsA.length - 1);
						} else {
							System.arraycopy(itemsA, 0, removed, 0, i);
							System.arraycopy(itemsA, i + 1, removed, i,
									itemsA.length - 1 - i);
						}
						removed[removed.length - 1] = 1;
						itemsA = new byte[itemsA.length - 1];
						System.arraycopy(removed, 0, itemsA, 0, itemsA.length);
						backupA = itemsA;
						return removed;
					}
				}
			}
		}
		// Same search over itemsB, with marker 2.
		if (itemsB != null) {
			if (itemsB.length == 1) {
				if (itemsB[0] == cursorPosition) {
					itemsB = null;
					backupB = null;
					byte result[] = new byte[1];
					result[0] = 2;
					return result;
				}
			} else {
				for (int i = 0; i < itemsB.length; i++) {
					if (itemsB[i] == cursorPosition) {
						byte removed[] = new byte[itemsB.length];
						if (i == 0) {
							System.arraycopy(itemsB, 1, removed, 0,
									itemsB.length - 1);
						} else if (i == itemsB.length - 1) {
							System.arraycopy(itemsB, 0, removed, 0,
									itemsB.length - 1);
						} else {
							System.arraycopy(itemsB, 0, removed, 0, i);
							System.arraycopy(itemsB, i + 1, removed, i,
									itemsB.length - 1 - i);
						}
						removed[removed.length - 1] = 2;
						itemsB = new byte[itemsB.length - 1];
						System.arraycopy(removed, 0, itemsB, 0, itemsB.length);
						backupB = itemsB;
						return removed;
					}
				}
			}
		}
		// Returns null when neither list holds the value.
		return null;
	}

	/**
	 * Puts back the last saved lists, unless both backups are null.
	 */
	public void restoreLists() {
		if (backupA != null || backupB != null) {
			itemsA = backupA;
			itemsB = backupB;
		}
	}

	public void resetMode() {
		this.mode = 0;
	}

	public void setMarks(byte marks[]) {
		this.marks = marks;
	}

	/**
	 * Out-of-range positions and a null marks array are ignored.
	 */
	public void setMark(int position, int mark) {
		if (marks != null && position >= 0 && position < marks.length) {
			marks[position] = (byte) mark;
		}
	}

	public byte getMode() {
		return mode;
	}

	/**
	 * Called whenever a list opens; it also closes any popup.
	 */
	public void resetCursor() {
		cursor = 0;
		selectedIndex = 1;

		scrollPos = 0;
		scrollOffset = 0;
		multiSelect = false;
	}

	/**
	 * Runs performCommand on a new thread about half a second after the call, not on the caller's
	 * thread.
	 */
	private void scheduleDelayedCall() {
		new Thread() {
			public void run() {
				// Measures the wait with the clock in 100 ms sleeps; if a sleep is interrupted,
				// the trace is printed and waiting continues.
				for (long start = System.currentTimeMillis(); System
						.currentTimeMillis() - start < 500L;) {
					try {
						Thread.sleep(100L);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reads result when the wait ends, not when the call was scheduled.
				performCommand(OptionMenu.getResult(OptionMenu.this));
			}
		}.start();
	}

	/**
	 * Row hits are handled first, then the soft keys, so one tap can both pick a row and press a
	 * key.
	 */
	public void handlePointer(int x, int y) {
		boolean acted = false;
		// Tests the grid last written into MediaFileUtil: list rows by drawList, or popup rows by
		// drawPopup while a popup is open. -1 means no row was hit.
		byte selected = MediaFileUtil.hitTestRow(x, y);
        if (selected != -1) {
            if (mode == 1 || mode == 11) {
				if (!multiSelect) { //多选是否关闭
                    // A tapped list row becomes both the cursor and the window row. The delayed
                    // command 0 then confirms it, or opens its popup if it has one.
                    cursor = selected + scrollOffset;
                    scrollPos = selected;
					result = 0;
					scheduleDelayedCall();
					acted = true;
                }
			}
            if (mode == 1 || mode == 11) {
                if (multiSelect) {
                    // Popup rows are numbered from 0, but sub-option bytes start at index 1 of the
                    // row.
                    selectedIndex = selected + 1;
					result = 0;
					scheduleDelayedCall();
					acted = true;
                }
			}
		}

		if (MediaFileUtil.isPointInRect(x, y, softKeyAreas[0][1], softKeyAreas[0][2],
				softKeyAreas[0][3], softKeyAreas[0][4])) {
			performCommand(softKeyAreas[0][0]);
			acted = true;
		}
		if (MediaFileUtil.isPointInRect(x, y, softKeyAreas[1][1], softKeyAreas[1][2],
				softKeyAreas[1][3], softKeyAreas[1][4])) {
			performCommand(softKeyAreas[1][0]);
			acted = true;
		}

		// A tap that hit nothing closes an open popup if it lands within the list area. Any other
		// miss closes the whole menu.
		if (!acted) {
			if (MediaFileUtil.hitTestRowAt(x, y, popupCount, popupX, popupY, popupWidth,
					popupHeight) != -1
					&& (mode == 1 || mode == 11) && multiSelect) {
				performCommand(4);
			} else {
				mode = 0;
			}
		}
	}

	/**
	 * Commands: 0 is left key or confirm, 1 is right key or cancel, 2 and 3 scroll up and down, 4
	 * closes the popup, and 5 opens the popup of the highlighted item. idleTicks is reset so the
	 * next paint applies a scroll step at once.
	 */
	public void performCommand(int command) {
		idleTicks = 0;
		if (command == 0) {
			if (mode == 0 && itemsA != null) {
				cursor = 0;
				// A list with one item fires that item directly instead of opening.
				if (itemsA.length == 1) {
					pendingCommand = itemsA[0];
				} else {
					mode = 1;
					resetCursor();
				}
			} else if (mode == 1 && itemsA != null) {
				// With the popup open, the chosen sub-option id is delivered instead of the item.
				if (multiSelect) {
					for (int i = 0; i < selections.size(); i++) {
						byte option[] = (byte[]) selections.elementAt(i);
						if (itemsA[cursor] == option[0]) {
							pendingCommand = option[selectedIndex];
							break;
						}
					}
				}
				// With the popup closed, an item that has a selections row opens its popup and
				// returns without dispatching or closing. Any other item is delivered directly.
				if (!multiSelect) {
					for (int i = 0; i < selections.size(); i++) {
						byte option[] = (byte[]) selections.elementAt(i);
						if (itemsA[cursor] == option[0]) {
							multiSelect = true;
							return;
						}
					}
					pendingCommand = itemsA[cursor];
				}
				// The list closes after a choice; multiSelect is left set, but resetCursor clears
				// it when a list next opens.
				mode = 0;
			} else if (mode == 11 && itemsB != null) {
				if (multiSelect) {
					for (int i = 0; i < selections.size(); i++) {
						byte option[] = (byte[]) selections.elementAt(i);
						if (itemsB[cursor] == option[0]) {
							pendingCommand = option[selectedIndex];
							break;
						}
					}
				}
				if (!multiSelect) {
					for (int i = 0; i < selections.size(); i++) {
						byte option[] = (byte[]) selections.elementAt(i);
						if (itemsB[cursor] == option[0]) {
							multiSelect = true;
							return;
						}
					}
					pendingCommand = itemsB[cursor];
				}
				mode = 0;
			}
		} else if (command == 1) {
			// Opens the right list the same way. In every other state, including while a list is
			// open, this command closes the menu.
			if (mode == 0 && itemsB != null) {
				cursor = 0;
				if (itemsB.length == 1) {

					pendingCommand = itemsB[0];
				} else {

					mode = 11;
					resetCursor();
				}
			} else {
				mode = 0;
			}
		} else if (command == 2) {
			// The direction stays set across frames until enableRepaint, so holding the key keeps
			// stepping.
			repaintPending = false;
			scrollDirection = 2;
		} else if (command == 3) {
			repaintPending = false;
			scrollDirection = 3;
		} else if (command == 4) {
			selectedIndex = 1;
			multiSelect = false;
		} else if (command == 5 && !multiSelect) {
			selectedIndex = 1;
			for (int i = 0; i < selections.size(); i++) {
				byte option[] = (byte[]) selections.elementAt(i);
				if (mode == 1) {
					if (itemsA[cursor] == option[0]) {
						multiSelect = true;
						break;
					}
				} else if (mode == 11 && itemsB[cursor] == option[0]) {
					multiSelect = true;
					break;
				}
			}
		} else if (command == 5 && multiSelect) {
			return;
		}
		// Delivered once, then cleared so a later command cannot send it again.
		if (pendingCommand != -1) {
			listener.onByteReceived(pendingCommand);
			pendingCommand = -1;
		}
	}

	public void enableRepaint() {
		repaintPending = true;
	}

    /**
     * Anchor values come from MIDP Graphics: 20 is TOP|LEFT and 36 is BOTTOM|LEFT.
     */
    private void drawLabel(Graphics g, int index, int x, int y, int anchor,
			Font font) {
		g.setFont(font);
		g.setColor(blackRgb[0], blackRgb[1], blackRgb[2]);
		// Each entry of marks is compared with index, and a match draws the label followed by "
		// *".
		if (marks != null) {
			for (int i = 0; i < marks.length; i++) {
				if (index == marks[i]) {
					g.drawString(labels[index] + " *", x, y, anchor);
				} else {
					g.drawString(labels[index], x, y, anchor);
				}
			}
		} else {
			g.drawString(labels[index], x, y, anchor);
		}
	}

    /**
     * Called for every visible row, but it draws only for the row whose selections entry matches
     * option and whose label text equals the label of the cursor's item.
     */
    private void drawPopup(Graphics g, int listIndex, int option, int x,
			int baseY, int anchor) {
		int i = 0;
		while (i < selections.size()) {
			currentItem = (byte[]) selections.elementAt(i);
			int rows = currentItem.length - 1;
			int visibleLimit = 0;
			if (mode == 1) {
				if (itemsA.length > maxVisible) {
					visibleLimit = maxVisible;
				}
			} else if (mode == 11) {
				if (itemsB.length > maxVisible) {
					visibleLimit = maxVisible;
				}
			}
			// Skips rows that belong to other items; if no row matches, the loop ends without
			// drawing.
			if (option != currentItem[0]) {
				i++;
				continue;
			}
			// The comparison is by label text, so two items with identical labels both pass it.
			if (listIndex == 0) {
				if (!labels[option].equals(labels[itemsA[cursor]])) {
					return;
				}
			} else if (!labels[option].equals(labels[itemsB[cursor]])) {
				return;
			}
			// Draws only while the popup is open; otherwise it breaks after finding the row.
			if (multiSelect) {
				// keep the popup between the list's top and bottom edges
				while (baseY - 5 - rows * smallItemHeight < listTop) {
					baseY++;
				}
				// Then pulls baseY up so the popup never extends below listBottom.
				while (baseY > listBottom) {
					baseY--;
				}
				// Points the shared hit-test grid at the popup rows; drawList leaves the grid
				// alone while multiSelect is set.
				MediaFileUtil.rowCount = currentItem.length - 1;
				MediaFileUtil.originX = width / 5;
				MediaFileUtil.originY = baseY - (2 + rows * smallItemHeight);
				MediaFileUtil.gridWidth = width - MediaFileUtil.originX - 10;
				MediaFileUtil.rowHeight = smallItemHeight + 1;
				g.setColor(fillRgb[0], fillRgb[1], fillRgb[2]);
				g.fillRect(MediaFileUtil.originX, baseY - 5 - rows
						* smallItemHeight, width - MediaFileUtil.originX - 10,
						rows * smallItemHeight + 5);
				g.setColor(borderRgb[0], borderRgb[1], borderRgb[2]);
				g.drawRect(MediaFileUtil.originX, baseY - 5 - rows
						* smallItemHeight, width - MediaFileUtil.originX - 10,
						rows * smallItemHeight + 5);
				// The right and bottom lines form a shadow just outside the box.
				g.drawLine(MediaFileUtil.originX + 3, baseY + 1, width - 9,
						baseY + 1);
				g.drawLine(width - 9, baseY - 3 - rows * smallItemHeight,
						width - 9, baseY + 1);
				// Selection wraps: with 3 sub-options, stepping up from 1 gives 3 and stepping
				// down from 3 gives 1.
				if (idleTicks == 0 || idleTicks > 2) {
					if (scrollDirection == 2) {
						if (selectedIndex - 1 >= 1)
							selectedIndex = (byte) (selectedIndex - 1);
						else
							selectedIndex = (byte) rows;
					} else if (scrollDirection == 3) {
						if (selectedIndex + 1 == rows + 1)
							selectedIndex = 1;
						else
							selectedIndex = (byte) (selectedIndex + 1);
					}
				}
				g.setColor(highlightRgb[0], highlightRgb[1], highlightRgb[2]);
				// The last sub-option lies nearest baseY. Example: 3 rows with selectedIndex 3
				// puts the highlight top at baseY - 2 - smallItemHeight.
				g.fillRect(MediaFileUtil.originX + 1, baseY - 2
						- (rows + 1 - selectedIndex) * smallItemHeight, width
						- MediaFileUtil.originX - 11, smallItemHeight + 1);
				g.setFont(itemFont);
				g.setColor(blackRgb[0], blackRgb[1], blackRgb[2]);
				// On the medium platform type, labels sit 2 px higher.
				if (AppConfig.platformType == MenuCanvas.TYPE_MEDIUM) {
					for (int k = 1; k < currentItem.length; k++) {
						drawLabel(g, currentItem[k], MediaFileUtil.originX + 5,
								baseY - 2 - (rows + 1 - k) * smallItemHeight,
								20, itemFont);
					}
				} else {
					for (int k = 1; k < currentItem.length; k++) {
						drawLabel(g, currentItem[k], MediaFileUtil.originX + 5,
								baseY - (rows + 1 - k) * smallItemHeight, 20,
								itemFont);
					}
				}
			}
			break;
		}
	}

    /**
     * Draws the frame of the open list, applies any pending scroll step, and draws the cursor
     * highlight. It also records the geometry that handlePointer and drawPopup use.
     */
    private void drawList(Graphics g, int listIndex) {
		if (listIndex == 0) {
			// Visible rows are the list length capped at maxVisible.
			loopIndex = itemsA.length;
			if (loopIndex > maxVisible)
				loopIndex = maxVisible;
		} else {
			loopIndex = itemsB.length;
			if (loopIndex > maxVisible)
				loopIndex = maxVisible;
		}
		popupCount = loopIndex;
		popupX = 3;
		// Top of the first row; each row is itemHeight + 1 tall in the hit-test grid.
		popupY = height - getBarHeight() + 7 - (loopIndex + 1) * itemHeight;
		popupWidth = width - 8;
		popupHeight = itemHeight + 1;
		if (!multiSelect) {
			MediaFileUtil.rowCount = loopIndex;
			MediaFileUtil.originX = 3;
			MediaFileUtil.originY = height - getBarHeight() + 7
					- (loopIndex + 1) * itemHeight;
			MediaFileUtil.gridWidth = width - 8;
			MediaFileUtil.rowHeight = itemHeight + 1;
		}
		// The popup may rise to listTop, just above the list frame, and must end by listBottom,
		// just above the bar.
		listTop = height - 13 - (loopIndex + 1) * itemHeight;
		listBottom = height - 8 - getBarHeight();
		g.setColor(backRgb[0], backRgb[1], backRgb[2]);
		g.fillRect(0, height - getBarHeight() - 18 - loopIndex * itemHeight,
				width, loopIndex * itemHeight + 19);
		g.setColor(fillRgb[0], fillRgb[1], fillRgb[2]);
		g.fillRect(3, height - getBarHeight() + 3 - 18 - loopIndex
				* itemHeight, width - 8, loopIndex * itemHeight + 18 - 3);
		g.setColor(frameRgb[0], frameRgb[1], frameRgb[2]);
		g.drawRect(2, height - getBarHeight() + 2 - 18 - loopIndex
				* itemHeight, width - 7, loopIndex * itemHeight - 5 + 18);
		g.setColor(lineRgb[0], lineRgb[1], lineRgb[2]);
		g.drawLine(6, height - getBarHeight() - 1, width - 3, height
				- getBarHeight() - 1);
		g.drawLine(width - 3, height - getBarHeight() + 5 - 18 - loopIndex
				* itemHeight, width - 3, height - getBarHeight() - 1);

		// While a popup is open, scroll steps go to drawPopup instead.
		if (!multiSelect) {
			if (idleTicks == 0 || idleTicks > 2) {
				if (scrollDirection == 2) {
					// Step up: scrollPos may go to -1 for a moment, and the cursor wraps from the
					// first item to the last.
					if (scrollPos - 1 >= -1) {
						scrollPos = (byte) (scrollPos - 1);
					} else {
						scrollPos = 0;
					}
					if (mode == 1) {
						if (cursor - 1 >= 0) {
							cursor = (byte) (cursor - 1);
						} else {
							cursor = (byte) (itemsA.length - 1);
						}
						// After wrapping to the last item the window jumps to the end. Example: 8
						// items with maxVisible 5 gives cursor 7, scrollPos 4 and scrollOffset 3.
						if (cursor == itemsA.length - 1) {
							if (itemsA.length > maxVisible) {
								scrollPos = (byte) (maxVisible - 1);
								scrollOffset = (byte) (cursor + 1 - maxVisible);
							} else {
								scrollPos = (byte) (itemsA.length - 1);
							}
						}
					} else if (mode == 11) {
						if (cursor - 1 >= 0) {
							cursor = (byte) (cursor - 1);
						} else {
							cursor = (byte) (itemsB.length - 1);
						}
						if (cursor == itemsB.length - 1) {
							if (itemsB.length > maxVisible) {
								scrollPos = (byte) (maxVisible - 1);
								scrollOffset = (byte) (cursor + 1 - maxVisible);
							} else {
								scrollPos = (byte) (itemsB.length - 1);
							}
						}
					}
					// Moving above the window's top row shifts the window up by one instead.
					if (scrollPos == -1 && scrollOffset > 0) {
						scrollOffset--;
						scrollPos++;
					}
				} else if (scrollDirection == 3) {
					// Step down: scrollPos may reach maxVisible for a moment, and the cursor wraps
					// from the last item to 0.
					if (scrollPos == maxVisible) {
						scrollPos = maxVisible;
					} else {
						scrollPos = (byte) (scrollPos + 1);
					}
					if (mode == 1) {
						if (cursor + 1 == itemsA.length) {
							cursor = 0;
						} else {
							cursor = (byte) (cursor + 1);
						}
						// Wrapping to the first item resets the window to the top.
						if (cursor == 0) {
							scrollPos = 0;
							scrollOffset = 0;
						}
						// Moving past the window's bottom row shifts it down. Example: maxVisible
						// 5 with cursor 4 at row 4 gives cursor 5, scrollOffset 1 and scrollPos 4.
						if (scrollPos == maxVisible
								&& scrollPos + scrollOffset < itemsA.length) {
							scrollOffset++;
							scrollPos--;
						}
					} else if (mode == 11) {
						if (cursor + 1 == itemsB.length) {
							cursor = 0;
						} else {
							cursor = (byte) (cursor + 1);
						}
						if (cursor == 0) {
							scrollPos = 0;
							scrollOffset = 0;
						}
						if (scrollPos == maxVisible
								&& scrollPos + scrollOffset < itemsB.length) {
							scrollOffset++;
							scrollPos--;
						}
					}
				}
			}
		}
		g.setColor(highlightRgb[0], highlightRgb[1], highlightRgb[2]);
		g.fillRect(3, height - 7 - getBarHeight()
				- (loopIndex - scrollPos) * itemHeight, width - 8, itemHeight);
	}

	/**
	 * State changes from performCommand and handlePointer appear only here, and the scroll step is
	 * applied during this call.
	 */
	public void paint(Graphics g) {
		if (!visible && mode == 0) {
			return;
		}
		g.setFont(titleFont);
		g.setClip(0, 0, width, height);
		if (showBackground && background != null) {
			g.drawImage(background, 0, height - getBarHeight(), 20);
		}
		if (itemsA != null) {
			// While closed, the left key shows the label of its single item, or the options text
			// if the list has more items.
			if (mode == 0) {
				g.setColor(whiteRgb[0], whiteRgb[1], whiteRgb[2]);
				if (itemsA.length == 1) {
					// Anchor 36 is BOTTOM|LEFT; the y value centres one text line in the bar.
					g.drawString(labels[itemsA[0]], 10, height
							- (getBarHeight() - itemHeight) / 2, 36);
				} else {
					g.drawString(optionsText, 10, height
							- (getBarHeight() - itemHeight) / 2, 36);
				}
			} else if (mode == 1) {
				g.setColor(whiteRgb[0], whiteRgb[1], whiteRgb[2]);
				g.drawString(selectText, 10, height
						- (getBarHeight() - itemHeight) / 2, 36);

				// Must run before the loops below, because it moves the cursor and window and sets
				// listTop, listBottom and the hit-test grid that they and drawPopup rely on.
				drawList(g, 0);

				// Three layouts: the whole list fits, the window is at the top, or the window is
				// scrolled.
				if (maxVisible >= itemsA.length) {
					for (loopIndex = 0; loopIndex < itemsA.length; loopIndex++) {
						for (int i = 0; i < selections.size(); i++) {
							byte option[] = (byte[]) selections
									.elementAt(i);
							// Items that have a selections row get a small black triangle at the
							// right edge, marking that they open a popup.
							if (itemsA[loopIndex] == option[0]) {
								g.setColor(0);
								int idx = height
										- 9
										- (itemsA.length - loopIndex)
										* itemHeight + itemHeight
										- getBarHeight();
								g.fillTriangle(width - 20, idx - itemHeight
										+ (itemHeight - 10) / 2 + 2, width - 20,
										idx - (itemHeight - 10) / 2 + 2,
										width - 15, idx - itemHeight / 2 + 2);
							}
						}
					}
				} else if (scrollOffset == 0) {
					for (loopIndex = 0; loopIndex < maxVisible; loopIndex++) {
						for (int i = 0; i < selections.size(); i++) {
							byte option[] = (byte[]) selections
									.elementAt(i);
							if (itemsA[loopIndex] == option[0]) {
								g.setColor(0);
								int idx = height - 9
										- (maxVisible - loopIndex) * itemHeight
										+ itemHeight - getBarHeight();
								g.fillTriangle(width - 20, idx - itemHeight
										+ (itemHeight - 10) / 2 + 2, width - 20,
										idx - (itemHeight - 10) / 2 + 2,
										width - 15, idx - itemHeight / 2 + 2);
							}
						}
					}
				} else {
					// Starting at scrollOffset, the extra - scrollOffset term cancels the larger
					// loopIndex, so visible row j lands in slot j.
					for (loopIndex = scrollOffset; loopIndex - scrollOffset < maxVisible; loopIndex++) {
						for (int i = 0; i < selections.size(); i++) {
							byte option[] = (byte[]) selections
									.elementAt(i);
							if (itemsA[loopIndex] == option[0]) {
								g.setColor(0);
								int idx = height
										- 9
										- (maxVisible - loopIndex)
										* itemHeight
										- scrollOffset
										* itemHeight + itemHeight
										- getBarHeight();
								g.fillTriangle(width - 20, idx - itemHeight
										+ (itemHeight - 10) / 2 + 2, width - 20,
										idx - (itemHeight - 10) / 2 + 2,
										width - 15, idx - itemHeight / 2 + 2);
							}
						}
					}
				}

				if (maxVisible >= itemsA.length) {
					for (loopIndex = 0; loopIndex < itemsA.length; loopIndex++) {
						drawLabel(g, itemsA[loopIndex], 10,
								height
										- getBarHeight()
										- 7
										- (itemsA.length - loopIndex - 1)
										* itemHeight, 36, titleFont);
					}
					// Popups are drawn after all labels so they cover the rows beneath them.
					for (loopIndex = 0; loopIndex < itemsA.length; loopIndex++) {
						drawPopup(g, 0, itemsA[loopIndex], 10, height
								- getBarHeight() - 7
								- (itemsA.length - loopIndex - 1) * itemHeight,
								36);
					}
				} else if (scrollOffset == 0) {
					for (loopIndex = 0; loopIndex < maxVisible; loopIndex++) {
						drawLabel(g, itemsA[loopIndex], 10, height
								- getBarHeight() - 7
								- (maxVisible - loopIndex - 1) * itemHeight,
								36, titleFont);
					}
					for (loopIndex = 0; loopIndex < maxVisible; loopIndex++) {
						drawPopup(g, 0, itemsA[loopIndex], 10, height
								- getBarHeight() - 7
								- (maxVisible - loopIndex - 1) * itemHeight,
								36);
					}
				} else {
					// Example: maxVisible 5 and scrollOffset 2 draw item 2 in slot 0, the same
					// position as the unscrolled first row.
					for (loopIndex = scrollOffset; loopIndex - scrollOffset < maxVisible; loopIndex++) {
						drawLabel(g, itemsA[loopIndex], 10, height
								- getBarHeight() - 7
								- (maxVisible - loopIndex - 1) * itemHeight
								- scrollOffset * itemHeight, 36, titleFont);
					}
					for (loopIndex = scrollOffset; loopIndex - scrollOffset < maxVisible; loopIndex++) {
						drawPopup(g, 0, itemsA[loopIndex], 10, height
								- getBarHeight() - 7
								- (maxVisible - loopIndex - 1) * itemHeight
								- scrollOffset * itemHeight, 36);
					}
				}
			}
		}

		// Restores the title font, since drawPopup may have switched to itemFont.
		g.setFont(titleFont);
		if (itemsB != null) {
			// The right key label is right-aligned with anchor 40 (BOTTOM|RIGHT).
			if (mode == 0) {
				g.setColor(whiteRgb[0], whiteRgb[1], whiteRgb[2]);
				if (itemsB.length == 1) {
					g.drawString(labels[itemsB[0]], width - 10, height
							- (getBarHeight() - itemHeight) / 2, 40);
				} else {
					g.drawString(optionsText, width - 10, height
							- (getBarHeight() - itemHeight) / 2, 40);
				}
			} else if (mode == 11) {
				// The select text is drawn on the left even for the right list, because confirming
				// an open list is command 0.
				g.setColor(whiteRgb[0], whiteRgb[1], whiteRgb[2]);
				g.drawString(selectText, 10, height
						- (getBarHeight() - itemHeight) / 2, 36);

				drawList(g, 1);

				if (maxVisible >= itemsB.length) {
					for (loopIndex = 0; loopIndex < itemsB.length; loopIndex++) {
						for (int i = 0; i < selections.size(); i++) {
							byte option[] = (byte[]) selections
									.elementAt(i);
							if (itemsB[loopIndex] == option[0]) {
								g.setColor(0);
								int idx = height
										- 9
										- (itemsB.length - loopIndex)
										* itemHeight + itemHeight
										- getBarHeight();
								g.fillTriangle(width - 20, idx - itemHeight
										+ (itemHeight - 10) / 2 + 2, width - 20,
										idx - (itemHeight - 10) / 2 + 2,
										width - 15, idx - itemHeight / 2 + 2);
							}
						}
					}
				} else if (scrollOffset == 0) {
					for (loopIndex = 0; loopIndex < maxVisible; loopIndex++) {
						for (int i = 0; i < selections.size(); i++) {
							byte option[] = (byte[]) selections
									.elementAt(i);
							if (itemsB[loopIndex] == option[0]) {
								g.setColor(0);
								int idx = height - 9
										- (maxVisible - loopIndex) * itemHeight
										+ itemHeight - getBarHeight();
								g.fillTriangle(width - 20, idx - itemHeight
										+ (itemHeight - 10) / 2 + 2, width - 20,
										idx - (itemHeight - 10) / 2 + 2,
										width - 15, idx - itemHeight / 2 + 2);
							}
						}
					}
				} else {
					for (loopIndex = scrollOffset; loopIndex - scrollOffset < maxVisible; loopIndex++) {
						for (int i = 0; i < selections.size(); i++) {
							byte option[] = (byte[]) selections
									.elementAt(i);
							if (itemsB[loopIndex] == option[0]) {
								g.setColor(0);
								int idx = height
										- 9
										- (maxVisible - loopIndex)
										* itemHeight
										- scrollOffset
										* itemHeight + itemHeight
										- getBarHeight();
								g.fillTriangle(width - 20, idx - itemHeight
										+ (itemHeight - 10) / 2 + 2, width - 20,
										idx - (itemHeight - 10) / 2 + 2,
										width - 15, idx - itemHeight / 2 + 2);
							}
						}
					}
				}

				if (maxVisible >= itemsB.length) {
					for (loopIndex = 0; loopIndex < itemsB.length; loopIndex++) {
						drawLabel(g, itemsB[loopIndex], 10,
								height
										- getBarHeight()
										- 7
										- (itemsB.length - loopIndex - 1)
										* itemHeight, 36, titleFont);
					}
					for (loopIndex = 0; loopIndex < itemsB.length; loopIndex++) {
						drawPopup(g, 1, itemsB[loopIndex], 10, height
								- getBarHeight() - 7
								- (itemsB.length - loopIndex - 1) * itemHeight,
								36);
					}
				} else if (scrollOffset == 0) {
					for (loopIndex = 0; loopIndex < maxVisible; loopIndex++) {
						drawLabel(g, itemsB[loopIndex], 10, height
								- getBarHeight() - 7
								- (maxVisible - loopIndex - 1) * itemHeight,
								36, titleFont);
					}
					for (loopIndex = 0; loopIndex < maxVisible; loopIndex++) {
						drawPopup(g, 1, itemsB[loopIndex], 10, height
								- getBarHeight() - 7
								- (maxVisible - loopIndex - 1) * itemHeight,
								36);
					}
				} else {
					for (loopIndex = scrollOffset; loopIndex - scrollOffset < maxVisible; loopIndex++) {
						drawLabel(g, itemsB[loopIndex], 10, height
								- getBarHeight() - 7
								- (maxVisible - loopIndex - 1) * itemHeight
								- scrollOffset * itemHeight, 36, titleFont);
					}
					for (loopIndex = scrollOffset; loopIndex - scrollOffset < maxVisible; loopIndex++) {
						drawPopup(g, 1, itemsB[loopIndex], 10, height
								- getBarHeight() - 7
								- (maxVisible - loopIndex - 1) * itemHeight
								- scrollOffset * itemHeight, 36);
					}
				}
			}
		}
        // While either list is open, the right key shows cancel, matching command 1 closing the
        // menu.
        if (mode == 1) {
			g.setColor(whiteRgb[0], whiteRgb[1], whiteRgb[2]);
			g.drawString(cancelText, width - 10, height
					- (getBarHeight() - itemHeight) / 2, 40);
		} else if (mode == 11) {
			g.setColor(whiteRgb[0], whiteRgb[1], whiteRgb[2]);
			g.drawString(cancelText, width - 10, height
					- (getBarHeight() - itemHeight) / 2, 40);
		}
		// frames since the last command; wraps to 0 to avoid overflow
		if (idleTicks >= 0) {
			idleTicks = idleTicks + 1 > 1000000 ? 0 : idleTicks + 1;
		}
		// When no scroll key is held, clearing the direction and setting idleTicks to -1 stops
		// further steps and pauses the tick count.
		if (repaintPending) {
			scrollDirection = -1;
			idleTicks = -1;
		}
	}

	/**
	 * Static accessor that the delayed thread uses to read result.
	 */
	public static int getResult(OptionMenu menu) {
		return menu.result;
	}
}
