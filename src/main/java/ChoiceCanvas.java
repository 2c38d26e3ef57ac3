/*
 * Full-screen confirmation screen that offers two image options beneath a framed block of
 * subscription text, with a marquee line across the top. A 200 ms timer started in showNotify
 * calls tick, which repaints the screen. Every paint also advances the marquee and the vertical
 * text scroll, so the animation speed depends on that period. Key presses and taps either go to
 * the shared OptionMenu, when it is open or the tap lands in its bottom bar, or they move and
 * confirm the local two-way selection. Confirming hands control to the UiController through
 * dispatchCommand, and the first option also arms MembershipCanvas.pendingAction.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 选择确认画面类
 * 
 */
public class ChoiceCanvas extends GameCanvas implements MenuCommandListener {

    private UiController manager;
    private Timer timer = null; // 刷新画面的定时器
    private OptionMenu menu;// 选项菜单

    /**
     * Index of the highlighted option, only ever 0 or 1; read by paint and confirmSelection.
     */
    private int selected = 0;
    /**
     * Top of the text frame for the current platform; within each paint it is then moved down to
     * the first option row.
     */
    private int buttonY = 0;
    /**
     * Y of the first option row as last painted; pointerPressed hit-tests against it, so it stays
     * 0 until the first paint.
     */
    private int optionsTop = 0;
    /**
     * Left x of the marquee text; showNotify starts it at half the screen width and each paint
     * moves it 2 px left.
     */
    private int scrollX = 0;
    /**
     * Loop counter shared by the constructor and paint.
     */
    private int lineIndex = 0;
    private int action = 0;
    /**
     * Vertical offset of the wrapped text inside the frame; reset to 20 on each show and moved up
     * 2 px per paint.
     */
    private int scrollY = 0;
    private String scrollText = "";
    /**
     * subscriptionInfo is broken into lines once at construction, so this instance does not show
     * later changes to it.
     */
    private String[] wrappedLines = null;

    public ChoiceCanvas(UiController manager) {
        super(false);
        setFullScreenMode(true);
        this.manager = manager;
        scrollY = 20;
        menu = new OptionMenu(MenuCanvas.screenWidth, MenuCanvas.screenHeight,
                AppConfig.menuLabels.length, MenuCanvas.menuRows);
        menu.setListener(this);
        for (lineIndex = 0; lineIndex < AppConfig.menuLabels.length; lineIndex++) {
            menu.setLabel(lineIndex, AppConfig.menuLabels[lineIndex]);
        }
        // The ids 88 and 2 given here are the ones onByteReceived handles.
        menu.setLists(new byte[] { 88 }, new byte[] { 2 });
        scrollText = AppConfig.marqueeText;
        // On the medium platform the text wraps to the screen width less three margins; elsewhere
        // it wraps to the frame image icons[24] less 30 px, so the icons must be loaded before
        // this constructor runs.
        if (AppConfig.platformType == MenuCanvas.TYPE_MEDIUM) {
            wrappedLines = MediaFileUtil.wrapText(AppConfig.subscriptionInfo,
                    MenuCanvas.screenWidth - 3 * BaseScreen.margin,
                    BaseScreen.font);
        } else {
            wrappedLines = MediaFileUtil.wrapText(AppConfig.subscriptionInfo,
                    MenuCanvas.icons[24].getWidth() - 30,
                    BaseScreen.font);
        }
    }

    /**
     * 菜单点击事件处理
     */
    public void onByteReceived(byte messageId) {
        // 2 dispatches command 99, 88 confirms the highlighted option, and any other id is
        // ignored.
        switch (messageId) {
        case 2:
            manager.dispatchCommand(99);
            break;
        case 88:
            confirmSelection();
            break;
        default:
        }
    }

    /**
     * 确认选择
     */
    private void confirmSelection() {
        // Option 0 sets pendingAction before switching, so that MembershipCanvas later clears it
        // and dispatches command 4 instead of going back. Option 1 dispatches command 4 directly.
        if (selected == 0) {
            MembershipCanvas.pendingAction = 1;
            manager.dispatchCommand(98);
        } else {
            manager.dispatchCommand(4);
        }
    }

    /**
     * 按键事件处理
     */
    public void keyPressed(int keyCode) {
        action = 0;
        // getGameAction throws for key codes that map to no action; the catch turns these into 0
        // so they reach the default branches.
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
            action = 0;
        }
        // While the menu is open, the arrow keys and FIRE become its commands 5, 4, 2, 3 and 0,
        // and the local selection is left alone.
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
                // With two options, UP and DOWN both flip the index. UP from 0 gives -1, which is
                // not >= 0, so the result is 1; from 1 it gives 0. DOWN from 1 gives 2 > 1, so 0.
                selected = (selected - 1) >= 0 ? 0 : 1;
                break;
            case Canvas.DOWN:
                selected = (selected + 1) > 1 ? 0 : 1;
                break;
            case Canvas.FIRE:
                confirmSelection();
                break;
            default:
            }
        }
        // Soft keys are checked after the switch, in either mode; -11 counts as a right soft key
        // alongside the configured code.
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

    /**
     * 屏幕点击事件处理
     */
    public void pointerPressed(int x, int y) {
        if (menu == null) {
            return;
        }
        // Taps go to the menu when it is open or when they fall in its bottom bar of getBarHeight
        // pixels. Anywhere else, a tap on an option row both selects and confirms it.
        if (menu.getMode() != 0
                || y >= MenuCanvas.screenHeight - menu.getBarHeight()) {
            menu.handlePointer(x, y);
        } else {
            // The hit rectangles use the highlight images' sizes: row one at optionsTop, row two
            // icons[25]'s height plus 2 px lower, matching where paint draws them.
            if (MediaFileUtil.isPointInRect(x, y, 0, optionsTop,
                    MenuCanvas.icons[25].getWidth(),
                    MenuCanvas.icons[25].getHeight())) {
                selected = 0;
                confirmSelection();
            } else if (MediaFileUtil.isPointInRect(x,
                    y,
                    0,
                    optionsTop + MenuCanvas.icons[25].getHeight() + 2,
                    MenuCanvas.icons[26].getWidth(),
                    MenuCanvas.icons[26].getHeight())) {
                selected = 1;
                confirmSelection();
            }

        }
    }

    /**
     * 刷新画面
     */
    private void repaintScreen() {
        // Runs on the timer thread through tick; repaint only queues a paint, and a failure is
        // just logged.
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
            // Icons are loaded lazily when the slot 20 image is missing.
            if (MenuCanvas.icons[20] == null) {
                MenuCanvas.loadIcons();
            }
            g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            g.drawImage(MenuCanvas.icons[7], 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(MenuCanvas.icons[23], 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(MenuCanvas.icons[20], 0,
                    MenuCanvas.icons[23].getHeight(), Graphics.LEFT
                            | Graphics.TOP);
            g.setFont(MenuCanvas.defaultFont);
            g.setColor(255, 255, 255);
            // The marquee is clipped to the screen less marginX on each side, and the full clip is
            // restored before the rest is drawn.
            if (scrollText != null && !scrollText.equals("")) {
                g.setClip(MenuCanvas.marginX, 0, MenuCanvas.screenWidth - 2 * MenuCanvas.marginX,
                        MenuCanvas.screenHeight);
                g.drawString(scrollText, scrollX, MenuCanvas.textBaseline,
                        Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
                // Moves 2 px left per frame while any of the text is still right of x=0. For
                // example, 100 px wide text at x=-98 moves to -100; then -100+100 is not > 0, so
                // it restarts at the right screen edge.
                scrollX = (scrollX + MenuCanvas.defaultFont.stringWidth(scrollText
                .toString())
                > 0) ? scrollX - 2 : MenuCanvas.screenWidth;
            }

            // Frame top per platform type; any other type keeps the value left from the previous
            // paint.
            if (AppConfig.platformType == MenuCanvas.TYPE_SMALL
                    || AppConfig.platformType == MenuCanvas.TYPE_TALL) {
                buttonY = 70;
            } else if (AppConfig.platformType == MenuCanvas.TYPE_LARGE) {
                buttonY = 92;
            } else if (AppConfig.platformType == MenuCanvas.TYPE_MEDIUM) {
                buttonY = 53;
            } else if (AppConfig.platformType == MenuCanvas.TYPE_WIDE) {
                buttonY = 66;
            } else if (AppConfig.platformType == MenuCanvas.TYPE_NARROW) {
                buttonY = 54;
            }
            g.drawImage(MenuCanvas.icons[24],
                    (MenuCanvas.screenWidth - MenuCanvas.icons[24]
                            .getWidth()) / 2, buttonY,
                    Graphics.LEFT | Graphics.TOP);
            // Clips to the frame inset 5 px at top and bottom, so scrolling lines vanish at its
            // edges.
            g.setClip(
                    (MenuCanvas.screenWidth - MenuCanvas.icons[24]
                            .getWidth()) / 2, buttonY + 5,
                    MenuCanvas.icons[24].getWidth(),
                    MenuCanvas.icons[24].getHeight() - 10);
            if (wrappedLines != null) {
                g.setFont(MenuCanvas.defaultFont);
                g.setColor(255, 255, 255);
                for (lineIndex = 0; lineIndex < wrappedLines.length; lineIndex++) {
                    g.drawString(wrappedLines[lineIndex],
                            (MenuCanvas.screenWidth - MenuCanvas.defaultFont
                                    .stringWidth(wrappedLines[lineIndex])) / 2,
                            buttonY + lineIndex * MenuCanvas.lineHeight
                            + scrollY,
                            Graphics.LEFT | Graphics.TOP);
                }
                // Lines climb 2 px per frame until the block's bottom passes the frame top, then
                // restart at frame height minus 10. For example, 4 lines of 16 px finish once
                // scrollY reaches -64.
                scrollY = (scrollY + wrappedLines.length * MenuCanvas.lineHeight
                        > 0) ? scrollY - 2
                                : MenuCanvas.icons[24]
                                        .getHeight() - 10;
            }
            g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);

            // From here buttonY is the first option row: the frame height plus a 2 px gap below
            // the frame.
            buttonY += MenuCanvas.icons[24].getHeight() + 2;
            optionsTop = buttonY;
            // Both plain row images are drawn first, then the highlight image for the selected row
            // is drawn over its row.
            g.drawImage(MenuCanvas.icons[28], 0, buttonY, Graphics.LEFT
                    | Graphics.TOP);
            g
                    .drawImage(
                            MenuCanvas.icons[27],
                            0,
                            buttonY + MenuCanvas.icons[27]
                                    .getHeight() + 2, Graphics.LEFT
                                    | Graphics.TOP);
            if (selected == 0) {
                g.drawImage(MenuCanvas.icons[25], 0, buttonY, Graphics.LEFT
                        | Graphics.TOP);
            } else {
                g
                        .drawImage(
                                MenuCanvas.icons[26],
                                0,
                                buttonY + MenuCanvas.icons[25].getHeight()
                                + 2, Graphics.LEFT
                                | Graphics.TOP);
            }
            // The menu is painted last so it lies on top of everything.
            if (menu != null) {
                menu.paint(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 屏幕显示
     */
    public void showNotify() {
        // Each show restarts the marquee at mid-screen and the text 20 px down.
        scrollX = MenuCanvas.screenWidth / 2;
        scrollY = 20;
        // Any earlier timer is cancelled first so that only one repaint timer runs for this
        // screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public final void run() {
                ChoiceCanvas.tick(ChoiceCanvas.this);
            }
        }, 0, 200);
    }

    /**
     * 隐藏屏幕
     */
    public void hideNotify() {
        // Closes the menu and stops the timer; timer is used without a null check, so it depends
        // on showNotify having run.
        if (menu != null) {
            menu.resetMode();
        }
        timer.cancel();
    }

    /**
     * Static entry point for the timer task; it repaints the given canvas.
     */
    public static void tick(ChoiceCanvas canvas) {
        canvas.repaintScreen();
    }
}
