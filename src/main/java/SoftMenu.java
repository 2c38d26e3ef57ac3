/*
 * Manages the soft-key bar at the foot of the screen. A left and a right command are shown as
 * labels, and any further commands go into a pop-up list of `CommandMenuItem` entries held in
 * `itemList` and keyed by command in `entries`. `addCommand` places each command by type priority.
 * Once overflow starts, the left key turns into a fixed "选项" command that opens the list. While
 * the list is expanded, keys go to the list, and choosing an entry sends its command to
 * `commandListener` with `listenerId` and then closes the list. `toggle` serves the left key and
 * `handleSelect` serves the right key.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class SoftMenu extends UiComponent {

    /**
     * `layout` sets this to seven widths of "加" plus 8, with a floor of 150. A glyph width of 12
     * gives 92, which is raised to 150.
     */
    public static int menuWidth;

    /**
     * Maps each command in the pop-up list to its `CommandMenuItem`. The same items are children
     * of `itemList`, so removal has to update both.
     */
    public final Hashtable entries;

    public boolean expanded = false;

    public final ContainerPanel itemList;

    public IndexedCommandHandler commandListener;

    public int listenerId;

    public Command leftCommand;

    private CommandMenuItem leftEntry;

    public Command rightCommand;

    private CommandMenuItem rightEntry;

    private int menuIndex;

    public static CommandMenuItem focusEntry;

    public SoftMenu(ScreenCanvas screen) {
        this.screen = screen;
        entries = new Hashtable();
        this.itemList = new ContainerPanel(this, screen);
    }

    @Override
    public boolean paintItem(int x, int y, int w, Graphics g) {
        if (!laidOut) {
            layout(w);
        }
        if (expanded) {
            int oldColor = g.getColor();
            g.setColor(0xffffff);
            // The border is capped at the content height, and the grey fill sits one pixel inside
            // it. The list is painted afterwards so that it lies on top of the fill.
            g.drawRect(0, top,
                    screen.screenWidth - extraOffset - rowGap,
                    Math.min(this.prefHeight, screen.contentHeight));
            g.setColor(0x8c8c8c);
            g.fillRect(1, top + 1,
                    screen.screenWidth - extraOffset - rowGap - 2,
                    Math.min(this.prefHeight, screen.contentHeight) - 1);

            g.setColor(oldColor);
            itemList.paintAt(left, top, width, g);
            g.setFont(ScreenCanvas.font);
            g.setColor(0x000000);
            // While expanded, the soft keys show these fixed labels in place of the command
            // labels.
            g.drawString("选择", left, screen.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("取消", left + width - 2, screen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            g.setFont(ScreenCanvas.font);
            g.setColor(0x000000);
            if (leftCommand != null) {
                g.drawString(leftCommand.getLabel(), left, screen.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (rightCommand != null) {
                g.drawString(rightCommand.getLabel(), left + width, screen.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        return false;
    }

    public void layout(int w) {
        menuWidth = this.font.stringWidth("加") * 7 + 8;
        if (menuWidth < 150) {
            menuWidth = 150;
        }
        this.itemList.prefWidth = w;
        // The menu height comes from the list's own preferred height at the full width.
        this.prefHeight = itemList.getPrefHeight(w);
        this.prefWidth = w;
        this.left = screen.contentLeft;
        // The expanded menu is anchored to the bottom of the content area
        int targetHeight = Math.min(prefHeight, screen.contentHeight);
        // With `contentTop` 20, `contentHeight` 280 and `prefHeight` 100, `top` is 20+180 = 200. A
        // `prefHeight` of 400 is capped to 280, which gives a `top` of 20.
        this.top = screen.contentTop
                + (screen.contentHeight - targetHeight);
        this.spacing = targetHeight;
        this.itemList.topSpace = 2;
        this.itemList.viewHeight = targetHeight;
        this.offsetX = this.left;
        this.offsetY = this.top;
        // A relayout always leaves the menu closed.
        if (expanded) {
            expanded = false;
        }
        this.width = ScreenCanvas.contentWidth;
        laidOut = true;
    }

    // Higher values take the right soft key first
    private int priorityOf(Command c) {
        // Only `addCommand` uses this priority, to decide whether a new command takes the right
        // key from the current holder.
        if (c.getCommandType() == Command.BACK) {
            return 9;
        } else if (c.getCommandType() == Command.OK) {
            return 8;
        } else if (c.getCommandType() == Command.EXIT) {
            return 7;
        } else if (c.getCommandType() == Command.SCREEN) {
            return 6;
        } else if (c.getCommandType() == Command.ITEM) {
            return 5;
        } else {
            return 4;
        }
    }

    public void addCommand(Command c) {
        if (this.entries.containsKey(c)) {
            return;
        }
        if (this.entries.contains(c)) {
            return;
        }
        // A BACK command always takes the right key. The previous right command is moved to the
        // left key or into the list, and the method returns before the relayout step below.
        if (c.getCommandType() == Command.BACK) {
            if (this.rightCommand != null) {
                insertEntry(rightCommand, rightEntry);
            }
            rightCommand = c;
            rightEntry = new CommandMenuItem(this.rightCommand, this);
            return;
        }
        // The first command goes to the left key and the second to the right key.
        if (this.leftCommand == null && this.rightCommand == null) {
            this.leftCommand = c;
            leftEntry = new CommandMenuItem(this.leftCommand, this);
        } else if (this.rightCommand == null) {
            this.rightCommand = c;
            rightEntry = new CommandMenuItem(this.rightCommand, this);
        } else {
            // A new command with a priority equal to or higher than the right command takes the
            // right key. For example, an OK command (8) displaces a SCREEN command (6), which then
            // moves to the list. An ITEM command (5) would go straight into the list instead.
            if (this.priorityOf(c) >= this.priorityOf(rightCommand)) {
                insertEntry(rightCommand, rightEntry);
                rightCommand = c;
                rightEntry = new CommandMenuItem(rightCommand, this);
            } else {
                insertEntry(c, new CommandMenuItem(c, this));
            }
        }
        // A relayout is requested only if the menu has already been laid out. Otherwise the first
        // paint lays it out anyway.
        if (laidOut) {
            laidOut = false;
            update();
        }
    }

    private void insertEntry(Command c, CommandMenuItem item) {
        // If the left key is empty, the command takes it directly. If the left key holds a real
        // command, that command and the new one both go into the list, and the left key becomes
        // the "选项" command. If the left key already shows "选项", the new command is only added when
        // it isn't already present. The check relies on the label text alone.
        if (c == this.leftCommand) {
            return;
        }
        if (this.leftCommand == null) {
            this.leftCommand = c;
            leftEntry = item;
        } else {
            if (!this.leftCommand.getLabel().equals("选项")) {
                this.entries.put(leftCommand, leftEntry);
                this.itemList.insertChild(leftEntry);
                this.entries.put(c, item);
                this.itemList.insertChild(item);
                // This "选项" command is not stored in `entries`, and `leftEntry` still points to
                // the item of the command it replaced.
                leftCommand = new Command("选项", Command.SCREEN, 1);
            } else {
                if (!this.entries.containsKey(c)) {
                    this.entries.put(c, item);
                    this.itemList.insertChild(item);
                }
            }
        }
    }

    public void replaceCommand(Command c1, Command c2) {
        // The replacement is attached as a sub-menu of the existing entry for `c1` rather than
        // swapped in. For a command that is neither a soft-key command nor in the list, an
        // `IllegalStateException` is thrown.
        if (c1 == leftCommand) {
            CommandMenuItem newEntry = new CommandMenuItem(c2, leftEntry);
            this.entries.put(c2, newEntry);
            leftEntry.setSubMenu(newEntry);
            return;
        }
        if (c1 == rightCommand) {
            CommandMenuItem newEntry = new CommandMenuItem(c2, rightEntry);
            this.entries.put(c2, newEntry);
            rightEntry.setSubMenu(newEntry);
            return;
        }
        CommandMenuItem oldEntry = (CommandMenuItem) this.entries.get(c1);
        if (oldEntry == null) {
            throw new IllegalStateException();
        }
        CommandMenuItem newEntry = new CommandMenuItem(c2, oldEntry);
        this.entries.put(c2, newEntry);
        oldEntry.setSubMenu(newEntry);
        // Only an open menu is marked for relayout.
        if (expanded) {
            laidOut = false;
        }
    }

    @Override
    public boolean handleAction(int gameAction, int keyCode) {
        // Keys are consumed only while the menu is open. When it is closed, false lets other
        // components handle them.
        if (expanded) {
            if (keyCode == Canvas.FIRE) {
                if (itemList.selectedChild != null && itemList.selectedIndex >= 0) {
                    // An entry with a sub-menu receives FIRE itself. If it declines, the whole
                    // menu closes.
                    if (((CommandMenuItem) itemList.selectedChild).expanded) {
                        boolean r = itemList.selectedChild.handleAction(gameAction, keyCode);
                        if (r == false) {
                            expanded = !expanded;
                        } else {
                            update();
                            screen.repaint();
                        }
                        return true;
                    } else {
                        // A plain entry sends its command to the listener and closes the menu.
                        // Without a listener, the key is still consumed but the menu stays open.
                        if (this.commandListener != null) {
                            Command c = ((CommandMenuItem) itemList.selectedChild).menuCommand;
                            if (c != null) {
                                this.commandListener.handleCommand(c, this.listenerId);
                            }
                            expanded = !expanded;
                        }
                        return true;
                    }
                }
            } else {
                // Any other key goes to the list, and a key the list declines closes the menu.
                boolean boo = itemList.handleAction(gameAction, keyCode);
                if (boo == false) {
                    expanded = !expanded;
                    update();
                    screen.repaint();
                    return true;
                } else {
                    update();
                    screen.repaint();
                }
                return true;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handleTap(int x, int y) {
        return false;
    }

    public boolean toggle() {
        // With no list entries there is nothing to open, so the left key sends the left command
        // directly.
        if (this.entries.size() == 0) {
            if (leftCommand != null) {
                if (this.commandListener != null) {
                    this.commandListener.handleCommand(leftCommand, listenerId);
                }
            }
            return true;
        }
        //如果已经是展开了的
        if (expanded) {
            if (itemList.selectedChild != null && itemList.selectedIndex >= 0) {
                if (((CommandMenuItem) itemList.selectedChild).expanded) {
                    // FIRE is forwarded with a `gameAction` of -100. The result is then inverted:
                    // false means the sub-menu handled the key, true means it declined.
                    boolean r = itemList.selectedChild.handleAction(-100, Canvas.FIRE);
                    screen.repaint();
                    if (r == true) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (this.commandListener != null) {
                    Command c = ((CommandMenuItem) itemList.selectedChild).menuCommand;
                    if (c != null) {
                        this.commandListener.handleCommand(c, listenerId);
                    }
                    screen.repaint();
                    expanded = !expanded;
                    return true;
                }
            }
        }
        // This point is reached when the menu was closed, or when it was open with no usable
        // selection or no listener. Opening selects the first child, and closing marks every
        // sub-menu entry as not opened.
        this.expanded = !this.expanded;
        if (expanded) {
            itemList.selectedIndex = 0;
            itemList.selectChild(0);
            itemList.selectedChild = itemList.getChild(0);
        } else {
            Enumeration e = this.entries.keys();
            while (e.hasMoreElements()) {
                CommandMenuItem entry = (CommandMenuItem) this.entries.get(e.nextElement());
                if (entry.expanded) {
                    entry.opened = false;
                }
            }
        }
        screen.repaint();
        return true;

    }

    public boolean handleSelect() {
        // The right key acts as cancel while the menu is open. When the menu is closed, the right
        // key sends the right command.
        if (expanded) {
            this.expanded = !this.expanded;
            update();
            Enumeration e = this.entries.keys();
            while (e.hasMoreElements()) {
                CommandMenuItem entry = (CommandMenuItem) this.entries.get(e.nextElement());
                if (entry.expanded) {
                    entry.opened = false;
                }
            }
            this.itemList.selectChild(0);
        } else {
            if (rightCommand != null) {
                this.commandListener.handleCommand(rightCommand, listenerId);
            }
        }
        screen.repaint();
        return true;
    }

    public void clearAll() {
        // The menu collapses first, so that open sub-menus are reset before the entries are
        // dropped.
        this.collapse();
        this.entries.clear();
        this.itemList.clearChildren();
        this.leftCommand = null;
        this.rightCommand = null;
        laidOut = false;
    }

    public void removeCommand(Command c) {
        // Only list entries are removed here. A command on a soft key is not in `entries` and is
        // left in place.
        CommandMenuItem entry = (CommandMenuItem) this.entries.get(c);
        if (entry != null) {
            itemList.children.remove(itemList.children.indexOf(entry));
            itemList.laidOut = false;
            this.entries.remove(c);
            laidOut = false;
        }
    }

    public int getMenuIndex() {
        return this.menuIndex;
    }

    public void setMenuIndex(int index) {
        this.menuIndex = index;
    }

    public void setListener(IndexedCommandHandler commandListener, int listenerId) {
        this.listenerId = listenerId;
        this.commandListener = commandListener;
    }

    public void drawEntry(CommandMenuItem entry, Graphics g) {
        if (entry == null) {
            return;
        }
        if (entry.opened) {

            int x = entry.triangleX;
            int y = entry.triangleY;
            int clipX = g.getClipX();
            int clipWidth = g.getClipWidth();
            int w = entry.popup.getPrefWidth(149);
            int bottomSpace = 2;
            int leftX = x + entry.extraOffset + padding + entry.width
                    + entry.extraHeight;
            int xx;
            int rightX = x + entry.extraOffset + entry.padding;
            if (leftX + w < clipX + clipWidth) {
                xx = leftX;
            } else if (clipX + clipWidth - w > rightX + 10) {
                xx = clipX + clipWidth - w;
            } else {
                xx = Math.max(rightX - w, clipX);
            }
            int yy = y;
            // Move the popup up when it would run past the bottom of the content area
            if (y + entry.popup.prefHeight
                    > entry.screen.contentTop
                    + entry.screen.contentHeight - bottomSpace) {
                yy -= y + entry.popup.prefHeight - (entry.screen.contentTop + entry.screen.contentHeight - bottomSpace);
                if (yy < screen.contentTop) {
                    yy = screen.contentTop;
                }
            }
            entry.popup.top = yy;
            entry.top = yy;
            entry.popup.left = this.extraOffset + prefWidth / 5;

            // The width is fixed at 149, which matches the width passed to `getPrefWidth` above.
            entry.popup.width = 149;

            entry.popup.showBorder = true;
            entry.popup.anchorX = entry.popup.left;
            entry.popup.anchorY = yy;
            entry.popup.paintAt(entry.popup.left, yy, 149,
                    g);

        }
    }

    public void collapse() {
        // This does what `handleSelect` does for an open menu, and it also resets each sub-menu
        // pop-up to its first child.
        if (this.expanded) {
            this.expanded = !this.expanded;
            update();
            Enumeration e = this.entries.keys();
            while (e.hasMoreElements()) {
                CommandMenuItem entry = (CommandMenuItem) this.entries.get(e.nextElement());
                if (entry.expanded) {
                    entry.opened = false;
                    entry.popup.selectChild(0);
                }
            }
            this.itemList.selectChild(0);
        }
    }
}
