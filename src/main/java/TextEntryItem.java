/*
 * A list row holding one text value, with two zones picked by selection. Activating zone 0 opens a
 * TextBox to edit the text. Activating zone 1 passes the row's command to the listener.
 * handleAction moves between zones by key code, and handleTap picks a zone from the tap's x.
 * setText picks one of several "|"-separated choices. commandAction returns to the owning screen
 * after the TextBox closes.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public class TextEntryItem extends UiComponent
implements CommandListener {

    private Image iconNormal;
    private Image iconAlt;
    /**
     * Holds 0 or 1, and handleAction clamps it to that range.
     */
    private int selection = 0;
    private String text;
    private String[] parts;
    private TextBox editBox;
    private int boxWidth;
    private int boxOffset;

    /**
     * padding and topSpace are assigned after both images load. If a load throws, they keep their
     * earlier values.
     */
    public TextEntryItem() {
        try {
            iconNormal = Image.createImage("/33.png");
            iconAlt = Image.createImage("/12.png");
            padding = 10;
            topSpace = 4;
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The text is clipped to 106 pixels wide and the icon height minus 4. A selected row marks
     * zone 0 with a red frame and zone 1 with the alternate icon. Always returns false.
     */
    public boolean paintItem(int x, int y, int width, Graphics g) {
        if (!laidOut) layout(width);
        if (!selected) {
            g.drawImage(this.iconNormal, x, y + topGap, g.TOP | g.LEFT);
            if (text != null) {
                // The caller's clip is saved and restored so the narrowed clip does not cut off
                // later drawing.
                int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
                g.setClip(x + padding, y + topGap + topSpace, 106, iconNormal.getHeight() - 4);
                g.drawString(text, x + padding, y + topGap + topSpace, g.TOP | g.LEFT);
                g.setClip(cx, cy, cw, ch);
            }
        } else {
            if (selection == 0) {
                g.drawImage(this.iconNormal, x, y + topGap, g.TOP | g.LEFT);
                int oldClr = g.getColor();
                g.setColor(0xff0000);
                g.drawRect(x + boxOffset, y + topGap + 2, boxWidth, iconNormal.getHeight() - 4);
                g.setColor(oldClr);
                if (text != null) {
                    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
                    g.setClip(x + padding, y + topGap + topSpace, 106, iconNormal.getHeight() - 4);
                    g.drawString(text, x + padding, y + topGap + topSpace, g.TOP | g.LEFT);
                    g.setClip(cx, cy, cw, ch);
                }

            } else if (selection == 1) {
                g.drawImage(this.iconAlt, x, y + topGap, g.TOP | g.LEFT);
                if (text != null) {
                    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
                    g.setClip(x + padding, y + topGap + topSpace, 106, iconNormal.getHeight() - 4);
                    g.drawString(text, x + padding,  y + topGap + topSpace, g.TOP | g.LEFT);
                    g.setClip(cx, cy, cw, ch);
                }
            }
        }
        return false;
    }

    /**
     * Sets the preferred size from the normal icon. boxWidth and boxOffset depend on
     * NetUtil.screenType. Types 1, 2, 4, 5 and 6 leave boxOffset at its previous value, which
     * starts at 0.
     */
    public void layout(int w) {
        super.prefWidth = iconNormal.getWidth() + extraOffset + rowGap;
        super.prefHeight = iconNormal.getHeight() + topGap + bottomGap;
        if (NetUtil.screenType == 0) {
            boxWidth = 108;
            boxOffset = 8;
        } else if (NetUtil.screenType == 1) {
            boxWidth = 108;
        } else if (NetUtil.screenType == 2) {
            boxWidth = 108;
        } else if (NetUtil.screenType == 3) {
            boxWidth = 95;
            boxOffset = 3;
            topSpace = 1;
        } else if (NetUtil.screenType == 4) {
            boxWidth = 108;
        } else if (NetUtil.screenType == 5) {
            boxWidth = 108;
        } else if (NetUtil.screenType == 6) {
            boxWidth = 108;
        } else if (NetUtil.screenType == 7) {
            boxWidth = 108;
            boxOffset = 8;
        } else if (NetUtil.screenType == 8) {
            boxWidth = 108;
            boxOffset = 8;
        } else if (NetUtil.screenType == 0) {
            boxWidth = 50;
            boxOffset = 8;
        }
    }


    /**
     * The raw x is compared with 108: smaller picks zone 0, otherwise zone 1. The tap is then
     * handled as key code 8.
     */
    public boolean handleTap(int x, int y) {
        boolean flag = false;
        if (isInside(x, y)) {
            if (x < 108) {
                selection = 0;
            } else {
                selection = 1;
            }
            flag = handleAction(8, 8);
        }
        return flag;
    }

    public boolean handleAction(int a, int kc) {
        if (kc == 8) {
            if (selected) {
                if (selection == 0) {
                    // Allows up to 50 characters with constraint 0. The two commands use types 4
                    // (Command.OK) and 3 (Command.CANCEL), which commandAction tells apart.
                    editBox = new TextBox(null, this.text, 50, 0);
                    editBox.addCommand(new Command("确定", 4, 1));
                    editBox.addCommand(new Command("取消", 3, 2));
                    editBox.setCommandListener(this);
                    AppController.display.setCurrent(editBox);
                    return true;
                } else if (selection == 1) {
                    if (listener != null) {
                        listener.handleCommand(super.command, this);
                        return true;
                    }
                }
            }
            // Reached when the row is not selected, or when zone 1 has no listener. The row is
            // repainted and the key is still consumed.
            update();
            return true;
        } else if (kc == 1) {
            // For example, from zone 0 the value drops to -1, is clamped back to 0, and the method
            // falls through to return false, leaving the key unconsumed. Key code 6 behaves the
            // same way at zone 1.
            selection--;
            if (selection < 0) {
                selection = 0;
            } else {
                parent.update();
                return true;
            }
        } else if (kc == 6) {
            selection++;
            if (selection > 1) {
                selection = 1;
            } else {
                parent.update();
                return true;
            }
        } else if (kc == 2) {
            // Key codes 2 and 5 jump straight to zone 0 or 1, but only on a selected row.
            if (selected) {
                selection = 0;
                update();
                return true;
            }
        } else if (kc == 5) {
            if (selected) {
                selection = 1;
                update();
                return true;
            }
        }
        return false;
    }

    /**
     * For example, "a|b|c" gives three parts and text becomes parts[NetUtil.randomInt(3)]. If the
     * split yields null, text is left unchanged.
     */
    public void setText(String text) {
        parts = NetUtil.splitString(text, "|");
        if (parts != null) {
            int index = NetUtil.randomInt(parts.length);
            this.text = parts[index];
        }
    }

    public String getText() {
        return this.text;
    }

    /**
     * OK copies the TextBox contents into text. Both OK and cancel return to getScreen(). When
     * that is null, the message is only printed.
     */
    public void commandAction(Command command, Displayable screen) {
        if (command.getCommandType() == 4) {
            this.text = editBox.getString();
            ScreenCanvas screenHook = getScreen();
            if (screenHook != null) {
                AppController.display.setCurrent(screenHook);
            } else {
                System.out.println("screen is null");
            }
        } else if (command.getCommandType() == 3) {
            ScreenCanvas screenHook = getScreen();
            if (screenHook != null) {
                AppController.display.setCurrent(screenHook);
            } else {
                System.out.println("screen is null");
            }
        }
    }

}
