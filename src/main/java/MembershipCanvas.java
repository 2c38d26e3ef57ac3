/*
 * Membership application screen showing a title, two centred lines, the club constitution
 * scrolling inside a frame image, and two radio options for the membership tier. A 200 ms timer
 * repaints the screen through tick, advancing the scroll each frame. When command 88 arrives, a
 * background thread sends an SMS chosen by the selected tier and asks the UiController to show a
 * result dialog whose callback is this screen. accept, or the back command, then leaves via goBack
 * or, when ChoiceCanvas has armed pendingAction, via command 4. pendingAction and labels are
 * static and shared by every instance.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class MembershipCanvas extends GameCanvas implements MenuCommandListener,
        ActionHandler {

    private UiController manager;
    /**
     * Holds this screen so that the anonymous SMS thread can pass it as the dialog callback.
     */
    private MembershipCanvas canvas = null;
    private Timer timer = null;
    private OptionMenu menu;
    /**
     * Running y used while laying out rows in paint.
     */
    private int textY = 0;
    /**
     * Left x of both option labels: labels[2], as measured in the bold font, centred on the
     * screen.
     */
    private int textX = 0;
    private int index = 0;
    private int action = 0;
    /**
     * Set to 1 by ChoiceCanvas. While it is nonzero, leaving this screen dispatches command 4
     * instead of going back, and leaving resets it to 0.
     */
    public static int pendingAction = 0;
    private int scrollY = 0;
    private int selected = 0;
    /**
     * Two rows of {x, y, width, height} for the option tap areas, filled on the first paint.
     */
    private int[][] hitAreas = null;
    /**
     * Static, so the constructor's change to labels[0] on the medium platform applies to every
     * instance from then on.
     */
    public static String labels[] = { "申请加入无线音乐俱乐部", "请阅读会员章程",
            "普通会员（免费）", "高级会员（5元/月）",
            "您已经递交加入无线音乐俱乐部会员申请,将在一小时之内开通,开通后请重新运行音乐随身听." };
    /**
     * The constitution is wrapped once at construction to the frame width less 30 px, which needs
     * the icons loaded first.
     */
    private String wrappedLines[] = null;

    /**
     * 构造窗口
     */
    public MembershipCanvas(UiController manager) {
        super(false);
        setFullScreenMode(true);
        this.manager = manager;
        this.scrollY = 20;
        textX = (MenuCanvas.screenWidth - MenuCanvas.boldFont.stringWidth(labels[2])) / 2;
        menu = new OptionMenu(MenuCanvas.screenWidth, MenuCanvas.screenHeight,
                AppConfig.menuLabels.length, MenuCanvas.menuRows);
        menu.setListener(this);
        for (index = 0; index < AppConfig.menuLabels.length; index++) {
            menu.setLabel(index, AppConfig.menuLabels[index]);
        }
        // 88 and 1 are the ids that onByteReceived handles.
        menu.setLists(new byte[] { 88 }, new byte[] { 1 });
        wrappedLines = MediaFileUtil.wrapText(AppConfig.constitution,
                MenuCanvas.icons[24].getWidth() - 30, BaseScreen.font);
        canvas = this;
        if (AppConfig.platformType == MenuCanvas.TYPE_MEDIUM) {
            labels[0] = "申请加入音乐俱乐部";
        }
    }

    public void accept(byte id) {
        // 3 is the id placed in the result dialog's data below; other ids are ignored.
        if (id == 3) {
            if (pendingAction == 0) {
                manager.goBack();
            } else {
                // Clearing the flag before dispatching makes it single-use, so a later exit goes
                // back normally.
                pendingAction = 0;
                manager.dispatchCommand(4);
            }
        }
    }

    public void onByteReceived(byte messageId) {
        try {
            switch (messageId) {
            case 1:
                if (pendingAction == 0) {
                    manager.goBack();
                } else {
                    pendingAction = 0;
                    manager.dispatchCommand(4);
                }
                break;
            case 88:
                // The SMS is sent on its own thread so that the caller returns at once.
                new Thread() {
                    public void run() {
                        try {
                            // Tier 0 uses channelCode and tier 1 uses brandCode, both with
                            // smsContent; fetchServiceInfo fills these at startup.
                            if (selected == 0) {
                                UiController
                                        .sendSms(AppConfig.channelCode,
                                                AppConfig.smsContent);
                            } else {
                                UiController
                                        .sendSms(AppConfig.brandCode,
                                                AppConfig.smsContent);
                            }
                            // memberStatus is set only after sendSms returns without throwing.
                            AppConfig.memberStatus = 1;
                            // Dialog data: title, message, "1", the callback id 3 that accept
                            // handles, two nulls, and this screen as the callback.
                            Object[] arrData = { AppConfig.menuLabels[72],
                                    labels[4], "1",
                                    new byte[] { 3 },
                                    null, null, canvas };

                            manager.dispatchAction(68,
                                    arrData);
                        } catch (Exception e) {
                            // On failure a dialog of the same shape shows a send-failed message
                            // instead.
                            Object[] arrData = { AppConfig.menuLabels[72],
                                    "短信没有发送成功。", "1", new byte[] { 3 },
                                    null, null, canvas };

                            manager.dispatchAction(68,
                                    arrData);
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            default:
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public void keyPressed(int keyCode) {
        action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
            action = 0;
        }
        // While the menu is open, the arrows and FIRE drive it, as on the other screens.
        if (menu.getMode() != 0) {
            switch (action) {
            case Canvas.RIGHT:
                menu.performCommand(5);
                break;
            case Canvas.LEFT:
                menu.performCommand(4);
                break;
            case Canvas.UP:
                menu.performCommand(2);
                break;
            case Canvas.DOWN:
                menu.performCommand(3);
                break;
            case Canvas.FIRE:
                menu.performCommand(0);
                break;
            default:
            }
        } else {
            switch (action) {
            case Canvas.UP:
                // With two options, UP and DOWN each flip between 0 and 1.
                selected = (selected - 1) >= 0 ? 0 : 1;
                break;
            case Canvas.DOWN:
                selected = (selected + 1) > 1 ? 0 : 1;
                break;
            case Canvas.FIRE:
                // FIRE here goes through the menu's command 0 rather than acting directly.
                menu.performCommand(0);
                break;
            default:
            }
        }
        // Soft keys apply in either mode; -11 also counts as the right soft key.
        if (keyCode == AppConfig.leftSoftKey) {
            menu.performCommand(0);
        } else if (keyCode == AppConfig.rightSoftKey
                || keyCode == -11) {
            menu.performCommand(1);
        }
    }

    public void keyReleased(int keyCode) {
        menu.enableRepaint();
    }

    public void pointerPressed(int x, int y) {
        if (menu == null) {
            return;
        }
        // Taps outside the menu only change the selection; sending needs the menu command.
        // hitAreas stays null until paint has run once.
        if (menu.getMode() != 0
                || y >= MenuCanvas.screenHeight - menu.getBarHeight()) {
            menu.handlePointer(x, y);
        } else {
            if (MediaFileUtil.isPointInRect(x, y, hitAreas[0][0], hitAreas[0][1],
                    hitAreas[0][2], hitAreas[0][3])) {
                selected = 0;
            } else if (MediaFileUtil.isPointInRect(x, y, hitAreas[1][0],
                    hitAreas[1][1], hitAreas[1][2], hitAreas[1][3])) {
                selected = 1;
            }
        }
    }

    /**
     * 刷新画面
     */
    private void repaintScreen() {
        try {
            repaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制图形
     * 
     * @param g
     */
    public void paint(Graphics g) {
        try {
            // Icons are loaded lazily when the frame image is missing.
            if (MenuCanvas.icons[24] == null) {
                MenuCanvas.loadIcons();
            }
            g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            g.drawImage(MenuCanvas.icons[7], 0, 0, Graphics.LEFT | Graphics.TOP);
            BaseScreen.drawTitle(g, AppConfig.menuLabels[72],
                    (MenuCanvas.screenWidth - BaseScreen.titleFont.stringWidth(AppConfig.menuLabels[72])) / 2,
                    0);
            // Layout runs downward from BaseScreen.topY: the bold heading, one line of normal
            // text, then the frame.
            textY = BaseScreen.topY + 2;
            g.setColor(255, 255, 255);
            g.setFont(MenuCanvas.boldFont);
            g.drawString(labels[0], (MenuCanvas.screenWidth - MenuCanvas.boldFont
                    .stringWidth(labels[0])) / 2 + 1, textY,
                    Graphics.LEFT | Graphics.TOP);
            textY += MenuCanvas.boldFont.getHeight() + 2;
            g.setFont(MenuCanvas.defaultFont);
            g.drawString(labels[1], (MenuCanvas.screenWidth - MenuCanvas.defaultFont
                    .stringWidth(labels[1])) / 2, textY,
                    Graphics.LEFT | Graphics.TOP);
            textY += MenuCanvas.lineHeight + 2;
            g.drawImage(MenuCanvas.icons[24],
                    (MenuCanvas.screenWidth - MenuCanvas.icons[24].getWidth()) / 2, textY,
                    Graphics.LEFT | Graphics.TOP);
            // The clip is inset 5 px at top and bottom to hide lines scrolling past the frame
            // edge.
            g.setClip((MenuCanvas.screenWidth - MenuCanvas.icons[24].getWidth()) / 2, textY + 5,
                    MenuCanvas.icons[24].getWidth(), MenuCanvas.icons[24].getHeight() - 10);
            if (wrappedLines != null) {
                g.setFont(MenuCanvas.defaultFont);
                g.setColor(255, 255, 255);
                for (index =  0; index < wrappedLines.length; index++) {
                    g.drawString(wrappedLines[index], (MenuCanvas.screenWidth - MenuCanvas.defaultFont
                            .stringWidth(wrappedLines[index])) / 2,
                            textY + index * MenuCanvas.lineHeight + scrollY,
                            Graphics.LEFT | Graphics.TOP);
                }
                // Moves up 2 px per frame until the last line's bottom passes the frame top, then
                // restarts at frame height minus 10. For example, 10 lines of 18 px finish when
                // scrollY reaches -180.
                scrollY = (scrollY + wrappedLines.length * MenuCanvas.lineHeight
                        > 0) ? scrollY - 2 : MenuCanvas.icons[24].getHeight() - 10;
            }
            g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);

            // The gap below the frame is 2 px on the medium platform and 10 px elsewhere.
            if (AppConfig.platformType == MenuCanvas.TYPE_MEDIUM) {
                textY += MenuCanvas.icons[24].getHeight() + 2;
            } else {
                textY += MenuCanvas.icons[24].getHeight() + 10;
            }
            g.drawString(labels[2], textX, textY, Graphics.LEFT
                    | Graphics.TOP);
            g.drawString(labels[3], textX, textY + MenuCanvas.lineHeight,
                    Graphics.LEFT | Graphics.TOP);
            // Each area starts two line heights left of textX, to take in the radio circle, and
            // extends two line heights past the label width. They are computed once, so they keep
            // the first paint's layout.
            if (hitAreas == null) {
                hitAreas = new int[2][4];
                hitAreas[0][0] = textX - MenuCanvas.lineHeight * 2;
                hitAreas[0][1] = textY;
                hitAreas[0][2] = MenuCanvas.defaultFont.stringWidth(labels[2]) + MenuCanvas.lineHeight
                        * 2;
                hitAreas[0][3] = MenuCanvas.lineHeight;
                hitAreas[1][0] = textX - MenuCanvas.lineHeight * 2;
                hitAreas[1][1] = textY + MenuCanvas.lineHeight;
                hitAreas[1][2] = MenuCanvas.defaultFont.stringWidth(labels[3]) + MenuCanvas.lineHeight
                        * 2;
                hitAreas[1][3] = MenuCanvas.lineHeight;
            }
            // The selected tier gets a filled circle one pixel larger than the outlined one. With
            // lineHeight 20, both sit at textX-22, the filled one 15 px across and the outlined
            // one 14 px.
            if (selected == 0) {
                g.fillArc(textX - MenuCanvas.lineHeight - 2, textY + 2, MenuCanvas.lineHeight - 5,
                        MenuCanvas.lineHeight - 5, 0, 360);
                g.drawArc(textX - MenuCanvas.lineHeight - 2, textY + 2 + MenuCanvas.lineHeight,
                        MenuCanvas.lineHeight - 6, MenuCanvas.lineHeight - 6, 0, 360);
            } else {
                g.drawArc(textX - MenuCanvas.lineHeight - 2, textY + 2, MenuCanvas.lineHeight - 6,
                        MenuCanvas.lineHeight - 6, 0, 360);
                g.fillArc(textX - MenuCanvas.lineHeight - 2, textY + 2 + MenuCanvas.lineHeight,
                        MenuCanvas.lineHeight - 5, MenuCanvas.lineHeight - 5, 0, 360);
            }
            if (menu != null) {
                menu.paint(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotify() {
        // Each show restarts the scroll and replaces any earlier timer, so only one runs.
        this.scrollY = 20;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public final void run() {
                MembershipCanvas.tick(MembershipCanvas.this);
            }
        }, 0, 200L);

    }

    public void hideNotify() {
        // Closes the menu and stops the timer; this relies on showNotify having created the timer.
        if (menu != null) {
            menu.resetMode();
        }
        timer.cancel();
    }

    /**
     * Static accessors for the selected tier, the screen itself and its controller.
     */
    public static int getSelected(MembershipCanvas screen) {
        return screen.selected;
    }

    public static MembershipCanvas getCanvas(MembershipCanvas screen) {
        return screen.canvas;
    }

    public static UiController getManager(MembershipCanvas screen) {
        return screen.manager;
    }

    /**
     * Timer entry point; repaints the given screen.
     */
    public static void tick(MembershipCanvas screen) {
        screen.repaintScreen();
    }
}
