/*
 * Drives the splash and home screens on a MIDP GameCanvas: prepareStage loads images, per-profile
 * layout, the toolbar menu and stored settings, and paint draws whichever of the two states is
 * current. A 200 ms Timer started in showNotify calls tickFrame, which repaints and applies queued
 * or held directional moves. Key presses become game actions and are either handed to the
 * OptionMenu pop-up when it is open or queued for moveSelection, which walks five home icons plus
 * a search box. activateSelected and handleKeyAction then map the chosen row or menu code to
 * UiController commands and dialogs. showNotice sets a bottom overlay with an animated progress
 * bar, and many public static fields (fonts, screen size, line height, icons) are shared with
 * other screens.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas
        implements MenuCommandListener, CommandListener, ActionHandler {

    // ── Screen-size profile constants ────────────────────────────────────────
    public static byte PROFILE_240       = 0;
    /**
     * Profile codes are compared with AppConfig.platformType; the constructor maps 0, 1, 2 and 3
     * to 240x320, 176x220, 320x240 and 128x160 screens.
     */
    public static byte PROFILE_176       = 1;
    public static byte PROFILE_320       = 2;
    public static byte PROFILE_128       = 3;

    // ── Toolbar menu rows shown ───────────────────────────────────────────────
    public static byte menuRows          = 6;

    // ── Scrolling header text ─────────────────────────────────────────────────
    private String     scrollText        = "";
    /**
     * Pixel x of the scrolling header text; paint moves it left 2 px per frame and showNotify
     * resets it to half the screen width.
     */
    private int        scrollX           = 0;
    /**
     * Top y of the scrolling header text, set per profile in stage 0 (for example 69 on the 240
     * profile) and drawn with a TOP anchor.
     */
    public  static int textBaselineY     = 0;

    // ── Input state ───────────────────────────────────────────────────────────
    private int        frameCounter      = 0;
    /**
     * Set by commandAction so the showNotify that follows the search editor closing keeps the
     * typed text instead of picking a random suggestion.
     */
    private boolean    returnedFromCommand = false;
    private boolean    pendingSelect     = false;   // key-press → move on next frame
    /**
     * True between keyPressed and keyReleased; tickFrame repeats moves while it stays set, and
     * showNotify clears it so a key held across a screen switch stops repeating.
     */
    private boolean    keyHeld           = false;
    private long       lastActionTime    = 0L;      // debounce for fire actions
    /**
     * Game action of the last pressed key, 0 when the key maps to none; moveSelection reads it
     * later on the timer thread, not at press time.
     */
    private int        gameAction        = 0;
    /**
     * Makes the first homepage paint run prepareStage(4) and buildMenu exactly once.
     */
    private boolean    needsInit         = true;
    /**
     * Loop counter kept as a field and reused by prepareStage and by several loops in paint.
     */
    private int        loopIndex         = 0;

    // ── Page / state machine ──────────────────────────────────────────────────
    public  static byte state            = 0;       // 0=splash, 4=homepage
    /**
     * Set when new notice text arrives so the next paint re-wraps it and recomputes the overlay
     * height.
     */
    private boolean    noticeDirty       = true;
    /**
     * Horizontal offset of the three progress-bar icons inside the bar, advanced 1 px per paint.
     */
    private int        marqueeOffset     = 0;
    /**
     * Which confirm dialog is open: the unsubscribe and order prompts set 0 and 1, and accept
     * treats 2 as an exit request and resets it to -1 on result 3.
     */
    public  static byte pendingAction    = -1;
    public  static boolean isDirty       = false;

    // ── Layout (set once in prepareStage) ────────────────────────────────────
    public  static int screenWidth       = 0;
    public  static int screenHeight      = 0;
    public  static int lineHeight        = 0;
    /**
     * Rows of lineHeight that fit between the top banner and the toolbar; recomputed in stage 0.
     */
    public  static int visibleLines      = 10;
    /**
     * Height left for a list after the top banner, the toolbar and icons 34 and 35.
     */
    public  static int listHeight        = 0;
    public  static int rightIconWidth    = 0;
    public  static int leftMargin        = 0;
    /**
     * x where an icon of width rightIconWidth starts against the right edge, inset by leftMargin.
     */
    public  static int itemX             = 0;
    public  static int itemY             = 0;

    // ── Fonts (shared across the entire app) ─────────────────────────────────
    public  static Font normalFont;
    /**
     * The constructor may reassign these, so smallFont and normalFont can end up as the same font
     * object.
     */
    public  static Font smallFont;
    public  static Font boldFont;

    // ── Misc shared data ─────────────────────────────────────────────────────
    public  static Random        random          = null;
    /**
     * Loaded from /0.png through /36.png in stage 0; every drawing call indexes into it by number.
     */
    public  static Image[]       icons           = null;
    /**
     * Candidate texts that pickSearchSuggestion copies into searchText; nothing is picked while it
     * is null.
     */
    public  static String[]      searchSuggestions = null;
    /**
     * Notice text wrapped to the overlay width; null while no notice is shown.
     */
    private String[]             noticeLines     = null;

    // ── Navigation targets ────────────────────────────────────────────────────
    private UiController navigator;
    /**
     * Bottom toolbar and pop-up menu, created in stage 0; the key handlers use it without a null
     * check, so stage 0 has to run before input arrives.
     */
    private OptionMenu       menuPanel;

    // ── Search box ────────────────────────────────────────────────────────────
    private boolean  searchFocused   = false;
    public  static String  searchText       = "";
    /**
     * Native text editor for the query; created on demand and dropped by commandAction once it
     * closes.
     */
    private TextBox  searchBox       = null;

    // ── Notice / progress overlay ─────────────────────────────────────────────
    public  boolean  noticeVisible   = false;
    /**
     * Top of the notice content, recomputed on every paint from the overlay height and pushed 16
     * px down when a progress bar is drawn.
     */
    public  int      noticeY         = 0;
    public  int      noticeHeight    = 0;
    private boolean  showProgress    = false;
    /**
     * Progress bar rectangle: x 15, width 100, height 12 pixels; its y comes from noticeY.
     */
    private byte     progressX       = 15;
    private int      progressWidth   = 100;
    private int      progressHeight  = 12;
    private String   noticeText      = null;

    // ── Repaint timer ─────────────────────────────────────────────────────────
    private Timer    repaintTimer    = null;

    /**
     * Top-left {x, y} of each of the five home icons for the current profile; hit tests size each
     * row by the matching highlight image icons[i + 8].
     */
    private int[][]  menuPositions      = null;
    /**
     * Search box as {x, y, width, height}, used for drawing, clipping and pointer hit tests.
     */
    private int[]    searchRect         = null;

    /**
     * Highlighted home icon, 0 to menuPositions.length - 1; activateSelected treats index 4 as the
     * search entry.
     */
    private int      selectedIndex      = 0;

    // =========================================================================
    // Constructor
    // =========================================================================

    public MainCanvas(UiController navigator) {
        // Passing false keeps game-key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        setFullScreenMode(true);

        // Screen size comes from the configured profile, not from the canvas; a platformType
        // outside 0 to 3 leaves both at 0.
        switch (AppConfig.platformType) {
            case 0:  screenWidth = 240; screenHeight = 320; break;
            case 1:  screenWidth = 176; screenHeight = 220; break;
            case 2:  screenWidth = 320; screenHeight = 240; break;
            case 3:  screenWidth = 128; screenHeight = 160; break;
        }

        this.navigator = navigator;
        random     = new Random();
        // lineHeight follows normalFont and is recomputed wherever normalFont is replaced below.
        normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = normalFont.getHeight();
        smallFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        boldFont   = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,  Font.SIZE_MEDIUM);

        // On the 240 profile, when the device-name checks also pass, the medium font becomes the
        // body font; otherwise all text uses the small size and bold shrinks to small as well.
        if (AppConfig.platformType == PROFILE_240
                && !"SonyEricssonW580".equals("NokiaN71")
                && !"SonyEricssonW580".equals("NokiaN73")
        ) {
            normalFont = smallFont;
            lineHeight = normalFont.getHeight();
        } else {
            smallFont  = normalFont;
            boldFont   = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
    }

    // =========================================================================
    // Stage preparation  (called once per page transition)
    // =========================================================================

    public synchronized void prepareStage(int stage) {
        // Stage 0 loads every image and sets the profile layout, menu and stored settings; stage 4
        // drops the splash image and sets the header text. Any exception, such as a missing image,
        // is printed and leaves the rest of that stage undone. Being synchronized, it cannot
        // interleave with pointerPressed.
        try {
            switch (stage) {

                case 0: // ── Splash page: load all icons and set up layout ────
                    splashImage = Image.createImage("/slashfront1.png");
                    icons = new Image[37];
                    // Images are named by index, so icons[i] is the file /i.png.
                    for (loopIndex = 0; loopIndex < 37; loopIndex++) {
                        icons[loopIndex] = Image.createImage("/" + loopIndex + ".png");
                    }
                    searchRect = new int[4];

                    // Each profile supplies five icon positions, the search rectangle and the
                    // header text y; on any other profile menuPositions stays null.
                    if (AppConfig.platformType == PROFILE_240) {
                        menuPositions = new int[][] {{0, 109}, {0, 144}, {0, 179}, {0, 214}, {0, 249}};
                        searchRect[0] = 7;  searchRect[1] = 251; searchRect[2] = 110; searchRect[3] = 22;
                        textBaselineY = 69;
                        if ("SonyEricssonW580".startsWith("MOT")) { textBaselineY = 65; }
                    } else if (AppConfig.platformType == PROFILE_128) {
                        menuPositions = new int[][] {{0, 53}, {0, 71}, {0, 89}, {0, 107}, {0, 125}};
                        searchRect[0] = 3;  searchRect[1] = 126; searchRect[2] = 95;  searchRect[3] = 14;
                        textBaselineY = 37;
                    } else if (AppConfig.platformType == PROFILE_176) {
                        menuPositions = new int[][] {{0, 72}, {0, 98}, {0, 124}, {0, 150}, {0, 176}};
                        searchRect[0] = 5;  searchRect[1] = 178; searchRect[2] = 112; searchRect[3] = 16;
                        textBaselineY = 49;
                        if ("SonyEricssonW580".equals("SonyEricssonW610")) textBaselineY = 50;
                    } else if (AppConfig.platformType == PROFILE_320) {
                        menuPositions = new int[][] {{0, 70}, {0, 99}, {0, 128}, {0, 156}, {0, 186}};
                        searchRect[0] = 10; searchRect[1] = 188; searchRect[2] = 182; searchRect[3] = 21;
                        textBaselineY = 42;
                    }

                    // Eight menu rows on the 240-wide profile, six otherwise
                    if (AppConfig.platformType == PROFILE_240) {
                        menuRows = 8;
                    } else {
                        menuRows = 6;
                    }

                    // The menu is sized for every label in AppConfig.menuLabels, and each label is
                    // registered under its array index.
                    menuPanel = new OptionMenu(screenWidth, screenHeight,
                            AppConfig.menuLabels.length, menuRows);
                    menuPanel.setListener(this);
                    for (loopIndex = 0; loopIndex < AppConfig.menuLabels.length; loopIndex++) {
                        menuPanel.setLabel(loopIndex, AppConfig.menuLabels[loopIndex]);
                    }
                    // Splash setup gives no first list and a second list holding only code 5;
                    // buildMenu replaces both on the homepage.
                    menuPanel.setLists(null, new byte[] {5});

                    leftMargin   = (byte) 0;
                    // The header height is the height of icons[22]; list content starts below it.
                    BaseScreen.topY = icons[22].getHeight();
                    rightIconWidth = icons[36].getWidth();
                    // Example: a 320 px screen, a 30 px header, a 30 px toolbar and icons 34 and
                    // 35 each 10 px high give a listHeight of 240.
                    listHeight = screenHeight
                            - BaseScreen.topY
                            - menuPanel.getBarHeight()
                            - icons[34].getHeight()
                            - icons[35].getHeight();
                    itemX       = screenWidth - rightIconWidth - leftMargin;
                    itemY       = BaseScreen.topY + icons[34].getHeight();
                    // Integer division drops a partial row: with 320 - 30 - 30 = 260 px and
                    // lineHeight 18, 14 rows fit (252 px).
                    visibleLines = (screenHeight - BaseScreen.topY - menuPanel.getBarHeight()) / lineHeight;

                    // Load stored settings
                    ConfigStore settings = ConfigStore.getInstance();
                    // A malformed stored value throws out to the catch below, leaving the later
                    // PlayerCanvas fields unassigned.
                    PlayerCanvas.playMode     = Byte.parseByte(settings.playMode);
                    PlayerCanvas.volumeLevel  = Integer.parseInt(settings.volumeLevel);
                    PlayerCanvas.listMode     = Integer.parseInt(settings.listMode);
                    PlayerCanvas.searchQuery  = settings.searchQuery;
                    PlayerCanvas.backlightMode = Byte.parseByte(settings.backlightMode);
                    PlayerCanvas.maxVolume    = PlayerCanvas.volumeLevel;
                    break;

                case 4: // ── Homepage ──────────────────────────────────────────
                    // Releases the splash image so it can be collected; only the splash paint
                    // draws it.
                    splashImage = null;
                    // The header marquee shows AppConfig.marqueeText from here on.
                    scrollText = AppConfig.marqueeText;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splash artwork, non-null only between stage 0 and stage 4.
     */
    private Image splashImage = null;
    // =========================================================================
    // Dialog result handling
    // =========================================================================

    public void accept(byte result) {
        // Receives dialog results: 3 closes the dialog and, if pendingAction is 2, flags the app
        // to exit; 17 and 64 are the confirm codes attached by the unsubscribe and order prompts,
        // forwarded as commands 40 and 41.
        if (result == 3) {
            if (pendingAction == 2) {
                // tickFrame checks this flag on its next run, stops the timer and exits.
                UiController.exitRequested = true;
            }
            pendingAction = -1;
        } else if (result == 17) {
            navigator.dispatchCommand(40);
        } else if (result == 64) {
            navigator.dispatchCommand(41);
        }
    }

    // =========================================================================
    // Key / action handling
    // =========================================================================

    public void handleKeyAction(int key) {
        // Key -1 is ignored. On the splash page only code 5 does anything, and only for one
        // device-name prefix; on the homepage each menu code maps to a UiController command or
        // dialog, and codes without a case go to navigator.handleKey. Exceptions are printed and
        // swallowed.
        try {
            if (key != -1) {
                switch (state) {
                    case 0: // Splash
                        if (key == 5 && "SonyEricssonW580".startsWith("MOT")) {
                            navigator.dispatchCommand(99);
                        }
                        break;

                    case 4: // Homepage — route to feature screens
                        switch (key) {
                            case 2:
                                navigator.dispatchCommand(99);
                                break;

                            case 6:
                                // The loading notice is set before the command is sent, so the
                                // progress overlay is already up for the paints that follow.
                                showNotice(true, AppConfig.loadingText);
                                navigator.dispatchCommand(16);
                                break;

                            case 8:
                                navigator.dispatchCommand(19);
                                break;

                            case 9:
                                // The loading notice appears only when an upgrade flag is set; the
                                // command is sent either way.
                                if (!AppConfig.upgradeFlag.equals("")) {
                                    showNotice(true, AppConfig.loadingText);
                                }
                                navigator.dispatchCommand(24);
                                break;

                            case 10:
                                navigator.dispatchCommand(10);
                                break;

                            case 11:
                                // Help text is fetched once: while it is missing, a background
                                // thread asks ServiceApi for "help", caches a non-null label in
                                // AppConfig.helpText and then opens the text dialog; later presses
                                // take the else branch and open it at once.
                                if (AppConfig.helpText == null || AppConfig.helpText.equals("")) {
                                    showNotice(true, AppConfig.loadingText);
                                    new Thread() {
                                        public void run() {
                                            try {
                                                LabeledBlob helpResult = ServiceApi.getInfo("help");
                                                if (helpResult.label != null) {
                                                    AppConfig.helpText = helpResult.label;
                                                }
                                                // Dialog arguments: title, body, "1", result codes
                                                // {3}, slots 4 and 5 left null and no canvas in slot
                                                // 6, unlike the subscription prompts.
                                                Object[] args = new Object[8];
                                                args[0] = AppConfig.menuLabels[11];
                                                args[1] = AppConfig.helpText;
                                                args[2] = "1";
                                                args[3] = new byte[] {3};
                                                args[6] = null;
                                                args[7] = "0";
                                                // Inside the anonymous thread the navigator is
                                                // reached through the static getNavigator accessor.
                                                getNavigator(MainCanvas.this).dispatchAction(68, args);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                // A failed fetch shows the exception message as an
                                                // alert.
                                                UiController.showAlert(ex.getMessage());
                                            }
                                        }
                                    }.start();
                                } else {
                                    Object[] args = new Object[8];
                                    args[0] = AppConfig.menuLabels[11];
                                    args[1] = AppConfig.helpText;
                                    args[2] = "1";
                                    args[3] = new byte[] {3};
                                    args[6] = null;
                                    args[7] = "0";
                                    navigator.dispatchAction(68, args);
                                }
                                break;

                            case 15:
                                navigator.dispatchCommand(26);
                                break;

                            case 20:
                                showNotice(true, AppConfig.loadingText);
                                navigator.dispatchCommand(8);
                                break;

                            case 21:
                                navigator.dispatchCommand(15);
                                break;

                            case 22:
                                navigator.dispatchCommand(9);
                                break;

                            case 24:
                                navigator.dispatchCommand(14);
                                break;

                            case 55:
                                showNotice(true, AppConfig.loadingText);
                                navigator.dispatchCommand(29);
                                break;

                            case 56:
                                showNotice(true, AppConfig.loadingText);
                                navigator.dispatchCommand(38);
                                break;

                            case 63:
                                // pendingAction 0 marks the unsubscribe prompt; accept resets it
                                // to -1 only on result 3.
                                pendingAction = 0;
                                Object[] unsub = new Object[7];
                                unsub[0] = AppConfig.promptTitle;
                                unsub[1] = AppConfig.productInfo + "\n您确认要退订吗？";
                                unsub[2] = "1";
                                // Slots 3 and 5 hold the confirm code and slot 4 holds 5; the body
                                // appends a confirmation question to the product info after a
                                // newline.
                                unsub[3] = new byte[] {17};
                                unsub[4] = new byte[] {5};
                                unsub[5] = new byte[] {17};
                                // The canvas is passed as the last argument alongside result code
                                // 17, which accept maps to command 40.
                                unsub[6] = this;
                                navigator.dispatchAction(68, unsub);
                                break;

                            case 66:
                                // Same prompt layout as code 63 but with confirm code 64, which
                                // accept turns into command 41.
                                pendingAction = 1;
                                Object[] pay = new Object[7];
                                pay[0] = AppConfig.promptTitle;
                                pay[1] = AppConfig.productInfo + "\n您确认要订购吗？";
                                pay[2] = "1";
                                pay[3] = new byte[] {64};
                                pay[4] = new byte[] {5};
                                pay[5] = new byte[] {64};
                                pay[6] = this;
                                navigator.dispatchAction(68, pay);
                                break;

                            case 71:
                                // Action 6 is dispatched with no arguments.
                                navigator.dispatchAction(6, (Object[]) null);
                                break;

                            case 89:
                                navigator.dispatchCommand(98);
                                break;

                            case 111:
                                // The cache clear runs off the event thread.
                                new Thread() {
                                    public void run() {
                                        getNavigator(MainCanvas.this).clearCache();
                                    }
                                }.start();
                                break;

                            case 112:
                                navigator.dispatchCommand(69);
                                break;

                            default:
                                // Codes without a case here are handed to the navigator together
                                // with this canvas.
                                navigator.handleKey(key, this);
                                break;
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Byte codes received here are widened to int and go through handleKeyAction unchanged.
     */
    public void onByteReceived(byte key) {
        handleKeyAction((int) key);
    }

    // =========================================================================
    // Homepage menu builder
    // =========================================================================

    private void buildMenu() {
        // Builds the homepage menu codes from AppConfig: showPurchased adds code 24,
        // subscribeState 1 adds the unsubscribe code 63, -1 adds neither, and any other value puts
        // the order code 66 first. Each code has its own homepage case in handleKeyAction.
        byte[] actions = null;

        if (AppConfig.showPurchased) {
            // Extended menu: includes item 24
            if (AppConfig.subscribeState == 1) {
                actions = new byte[] {71, 24, 8, 9, 111, 11, 63, 112, 2};
            } else if (AppConfig.subscribeState == -1) {
                actions = new byte[] {71, 24, 8, 9, 111, 11, 112, 2};
            } else {
                actions = new byte[] {66, 71, 24, 8, 9, 111, 11, 112, 2};
            }
        } else {
            // Subscribe / unsubscribe item varies with subscription state
            if (AppConfig.subscribeState == 1) {
                actions = new byte[] {71, 8, 9, 111, 11, 63, 112, 2};
            } else if (AppConfig.subscribeState == -1) {
                actions = new byte[] {71, 8, 9, 111, 11, 112, 2};
            } else {
                actions = new byte[] {66, 71, 8, 9, 111, 11, 112, 2};
            }
        }

        // Conditionally add item 89 at the top
        if (AppConfig.memberStatus == 0) {
            // With memberStatus 0 and statusCode -1 or 0, code 89 is prepended. Example:
            // showPurchased false, subscribeState 1, memberStatus 0, statusCode 0 gives {89, 71,
            // 8, 9, 111, 11, 63, 112, 2}, nine entries.
            if (AppConfig.statusCode == -1 || AppConfig.statusCode == 0) {
                byte[] withLogin = new byte[actions.length + 1];
                withLogin[0] = 89;
                System.arraycopy(actions, 0, withLogin, 1, actions.length);
                actions = withLogin;
            }
        }

        if (actions != null) {
            // On the homepage the second list is {2}, replacing the {5} set during splash setup.
            menuPanel.setLists(actions, new byte[] {2});
        } else {
            menuPanel.setLists(actions, new byte[] {2});
        }
        actions = null;
    }

    // =========================================================================
    // Notice / progress-bar state machine
    // =========================================================================

    public void showNotice(boolean withProgress, String text) {
        // A non-null text shows the overlay and marks it for re-wrapping on the next paint; null
        // hides it and drops the wrapped lines. An empty string still sets noticeVisible, but
        // paint skips the overlay for it.
        if (text != null) {
            noticeDirty  = true;
            showProgress = withProgress;
            noticeText   = text;
            noticeVisible = true;
        } else {
            noticeText    = null;
            noticeLines   = null;
            noticeVisible = false;
        }
    }

    // =========================================================================
    // CommandListener — handles search-box OK / Cancel
    // =========================================================================

    public void commandAction(Command command, Displayable displayable) {
        // Runs when OK or Cancel closes the search editor. The flag is set before switching back
        // because showing the canvas runs showNotify, which would otherwise replace the query with
        // a random suggestion. Cancel leaves searchText unchanged.
        returnedFromCommand = true;
        if (command.getCommandType() == Command.OK) {
            searchText = searchBox.getString();
        }
        UiController.display.setCurrent(MainCanvas.this);
        searchBox = null;
    }

    // =========================================================================
    // Touch input
    // =========================================================================

    public synchronized void pointerPressed(int x, int y) {
        // Taps are ignored until stage 0 has built the menu. With the menu closed, a tap above the
        // toolbar is handled here and never reaches the menu: nothing on splash, the search
        // rectangle opens the editor, and a tap on a home icon selects it and runs
        // activateSelected under its 500 ms debounce. Other taps go to menuPanel.handlePointer.
        if (menuPanel == null) return;

        if (menuPanel.getMode() == 0 && y < screenHeight - menuPanel.getBarHeight()) {
            if (state == 0) return;

            if (MediaFileUtil.isPointInRect(x, y, searchRect[0], searchRect[1], searchRect[2], searchRect[3])) {
                // Open native TextBox for search input
                searchBox = new TextBox("\u8bf7\u8f93\u5165\u641c\u7d22\u5185\u5bb9\uff1a", "", 40, 0);
                // On this path the command order is fixed, OK first, and the search box takes
                // focus so paint outlines it.
                searchBox.addCommand(new Command("确定", Command.OK, 1));
                searchBox.addCommand(new Command("取消", Command.CANCEL, 2));
                searchBox.setString(searchText);
                searchBox.setCommandListener(this);
                UiController.display.setCurrent(searchBox);
                searchFocused = true;
            } else {
                searchFocused = false;
                // Rows are tested in order and the first hit wins; a tap on none of them does
                // nothing.
                for (int i = 0; i < menuPositions.length; i++) {
                    if (MediaFileUtil.isPointInRect(x, y,
                            menuPositions[i][0], menuPositions[i][1],
                            icons[i + 8].getWidth(), icons[i + 8].getHeight())) {
                        selectedIndex = i;
                        activateSelected();
                        return;
                    }
                }
            }
            return;
        }

        menuPanel.handlePointer(x, y);
    }

    /**
     * Releases need no handling; taps act on press.
     */
    public void pointerReleased(int x, int y) { }

    // =========================================================================
    // Directional navigation logic
    // =========================================================================

    private void moveSelection() {
        // Moves focus around a cycle of the five icons with the search box between the last two:
        // UP from the last icon focuses the box and the next UP goes to the one before; DOWN from
        // the second-to-last focuses the box and the next DOWN goes to the last. selectedIndex
        // does not change while the box is focused. Example: UP from 0 wraps to 4, UP again
        // focuses search, UP again selects 3.
        switch (gameAction) {
            case Canvas.UP: // 1
                if (selectedIndex == menuPositions.length - 1 && !searchFocused) {
                    searchFocused = true;
                } else if (selectedIndex == menuPositions.length - 1 && searchFocused) {
                    searchFocused = false;
                    selectedIndex = (selectedIndex - 1 < 0) ? menuPositions.length - 1 : selectedIndex - 1;
                } else if (selectedIndex == menuPositions.length - 2 && searchFocused) {
                    searchFocused = false;
                } else {
                    selectedIndex = (selectedIndex - 1 < 0) ? menuPositions.length - 1 : selectedIndex - 1;
                }
                break;

            case Canvas.DOWN: // 6
                if (selectedIndex == menuPositions.length - 2 && !searchFocused) {
                    searchFocused = true;
                } else if (selectedIndex == menuPositions.length - 2 && searchFocused) {
                    searchFocused = false;
                    selectedIndex = (selectedIndex + 1 == menuPositions.length) ? 0 : selectedIndex + 1;
                } else if (selectedIndex == menuPositions.length - 1 && searchFocused) {
                    searchFocused = false;
                } else {
                    selectedIndex = (selectedIndex + 1 == menuPositions.length) ? 0 : selectedIndex + 1;
                }
                break;

            case Canvas.LEFT: // 2
                // LEFT acts only on the last icon, moving focus to the search box; elsewhere it
                // does nothing.
                if (selectedIndex == menuPositions.length - 1 && !searchFocused) {
                    searchFocused = true;
                }
                break;

            case Canvas.RIGHT: // 5
                // RIGHT leaves the search box: from the last icon it only drops focus, and from
                // any other index the second check also moves the selection to the last icon.
                if (selectedIndex == menuPositions.length - 1 && searchFocused) {
                    searchFocused = false;
                }
                if (searchFocused) {
                    searchFocused = false;
                    selectedIndex = menuPositions.length - 1;
                }
                break;

            case Canvas.FIRE: // 8
                // FIRE goes through the same debounced activation as a tap.
                activateSelected();
                break;
        }
    }

    // =========================================================================
    // Key input
    // =========================================================================

    public void keyPressed(int keyCode) {
        // Records the key for tickFrame, routes arrows and fire to the open pop-up menu, and
        // handles soft keys. getGameAction can throw for codes that map to no action, which is
        // treated as 0.
        keyHeld    = true;
        gameAction = 0;

        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception ex) {
            gameAction = 0;
        }

        try {
            switch (state) {
                case 0: // Splash
                    if (keyCode == AppConfig.rightSoftKey) {
                        menuPanel.performCommand(1);
                        return; // not again in the soft-key block below
                    }
                    break;

                case 4: // Homepage
                    // With the pop-up open, arrows drive the menu as commands 2, 4, 5 and 3 and
                    // fire as 0; with it closed the move is queued so it runs on the next timer
                    // tick.
                    if (menuPanel.getMode() != 0) {
                        switch (gameAction) {
                            case Canvas.UP:   menuPanel.performCommand(2); break;
                            case Canvas.DOWN: menuPanel.performCommand(4); break;
                            case Canvas.LEFT: menuPanel.performCommand(5); break;
                            case Canvas.RIGHT:menuPanel.performCommand(3); break;
                            case Canvas.FIRE: menuPanel.performCommand(0); break;
                        }
                    } else {
                        pendingSelect = true;
                    }
                    break;
            }

            // Soft keys are handled after the state switch in both states; -11 is accepted as a
            // second right-soft-key code.
            if (keyCode == AppConfig.leftSoftKey) {
                menuPanel.performCommand(0);
            } else if (keyCode == AppConfig.rightSoftKey || keyCode == -11) {
                menuPanel.performCommand(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void keyReleased(int keyCode) {
        // Stops held-key repeat in tickFrame and lets the menu repaint again.
        keyHeld = false;
        menuPanel.enableRepaint();
    }

    // =========================================================================
    // Animation / tick
    // =========================================================================

    private void tickFrame() {
        // Runs every 200 ms from the repaint timer: requests a repaint, applies one queued move,
        // repeats moves while a non-fire key is held and the menu is closed, and exits when
        // requested. Example: the queued move resets frameCounter to 0, the counter reaches 3 on
        // the third tick after it, about 600 ms later, and each tick then moves again until
        // release.
        try {
            repaint();

            // The counter wraps to 0 after passing 1,000,000 so it never overflows.
            frameCounter = (frameCounter + 1 > 1000000) ? 0 : frameCounter + 1;

            // Single press → single step
            if (pendingSelect) {
                frameCounter = 0;
                moveSelection();
                pendingSelect = false;
            }

            // Held key → repeat after a few ticks
            if (gameAction != Canvas.FIRE && keyHeld && frameCounter > 2
                    && menuPanel.getMode() == 0) {
                moveSelection();
            }

            if (UiController.exitRequested) {
                if (repaintTimer != null) {
                    // The timer is stopped before exiting so no further tick runs.
                    repaintTimer.cancel();
                    Runtime.getRuntime().gc();
                }
                UiController.exit();
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    // =========================================================================
    // Drawing
    // =========================================================================

    public void paint(Graphics g) {
        // Draws the current state, then the notice overlay and the toolbar on top of it; the
        // overlay is drawn for either state. Exceptions are printed so a failed frame does not
        // leave this method.
        try {
            switch (state) {

                case 0: // Splash
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(splashImage,
                            (screenWidth - splashImage.getWidth()) / 2,
                            (screenHeight - splashImage.getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);
                    // No version label on MOT devices
                    if (!"SonyEricssonW580".startsWith("MOT")) {
                        g.setColor(0);
                        g.drawString("\u7248\u672c\uff1av1.0",
                                screenWidth, screenHeight,
                                Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    break;

                case 4: // Homepage
                    // First homepage frame: drops the splash image, builds the menu and, when
                    // statusCode is 0, switches the display to a ChoiceCanvas.
                    if (needsInit) {
                        prepareStage(4);
                        needsInit = false;
                        buildMenu();

                        // Open the search page when the entry state is 0
                        if (AppConfig.statusCode == 0) {
                            UiController.display.setCurrent(
                                    new ChoiceCanvas(navigator));
                        }
                    }

                    // Top banner
                    if (AppConfig.platformType == PROFILE_320) {
                        // The 320 profile uses a single banner image; the others layer icons 7, 23
                        // and 20 and draw the row images 29 to 33 at the five icon positions.
                        g.drawImage(icons[29], 0, 0, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(icons[7], 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(icons[23], 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(icons[20], 0, icons[23].getHeight(),
                                Graphics.TOP | Graphics.LEFT);

                        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                            g.drawImage(icons[loopIndex + 29],
                                    menuPositions[loopIndex][0],
                                    menuPositions[loopIndex][1],
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // Scrolling header text
                    g.setColor(0);
                    g.setFont(normalFont);
                    // The marquee is clipped to the side margins and moves 2 px left per paint;
                    // once its right end reaches x = 0 it restarts at the right edge. Example:
                    // width 100 at x = -98 moves to -100, then -100 + 100 = 0 is not positive, so
                    // it jumps to screenWidth.
                    if (scrollText != null && !scrollText.equals("")) {
                        int textW = normalFont.stringWidth(scrollText);
                        g.setClip(leftMargin, 0, screenWidth - 2 * leftMargin, screenHeight);
                        g.drawString(scrollText, scrollX, textBaselineY,
                                Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        scrollX = (scrollX + textW > 0) ? scrollX - 2 : screenWidth;
                    }

                    // Focused icon + search box
                    if (searchFocused) {
                        // A focused search box gets an outline; otherwise the highlight image
                        // icons[selectedIndex + 8] covers the selected row.
                        g.setColor(BaseScreen.highlightColor[0], BaseScreen.highlightColor[1], BaseScreen.highlightColor[2]);
                        g.drawRect(searchRect[0], searchRect[1], searchRect[2], searchRect[3]);
                    } else {
                        g.drawImage(icons[selectedIndex + 8],
                                menuPositions[selectedIndex][0],
                                menuPositions[selectedIndex][1],
                                Graphics.TOP | Graphics.LEFT);
                        g.setColor(BaseScreen.selectColor[0], BaseScreen.selectColor[1], BaseScreen.selectColor[2]);
                    }

                    g.setColor(0);
                    // The query is clipped to the search rectangle so long text is cut off at its
                    // edges.
                    g.setClip(searchRect[0], searchRect[1], searchRect[2], searchRect[3]);

                    if (AppConfig.platformType == PROFILE_240) {
                        // Per-device vertical-text alignment for the search bar
                        if ("SonyEricssonW580".equals("SonyEricssonK790")
                                || "SonyEricssonW580".equals("SonyEricssonW830")) {
                            g.drawString(searchText, searchRect[0] + 3, searchRect[1] + 2,
                                    Graphics.TOP | Graphics.LEFT);
                        } else if ("SonyEricssonW580".equals("MOT-Z6")
                                || "SonyEricssonW580".equals("SonyEricssonW580")) {
                            g.drawString(searchText, searchRect[0] + 3, searchRect[1],
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            // Default placement centres the text vertically: with a box 22 high
                            // and a font 18 high, the text top sits 2 px below the box top.
                            g.drawString(searchText, searchRect[0] + 3,
                                    searchRect[1] + (searchRect[3] - normalFont.getHeight()) / 2,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        if ("SonyEricssonW580".equals("SonyEricssonW610")) {
                            g.drawString(searchText, searchRect[0] + 3, searchRect[1] + 1,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawString(searchText, searchRect[0] + 3,
                                    searchRect[1] + (searchRect[3] - normalFont.getHeight()) / 2,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // The clip is reset so the overlay and toolbar can draw over the full screen.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    break;
            }

            // Notice / progress overlay (bottom of screen)
            if (noticeVisible && noticeText != null && !noticeText.equals("")) {
                // Wrapping happens once per new text. Height is lines times lineHeight plus 8,
                // plus 16 with a progress bar; example: 2 lines of 16 px give 40, or 56 with a
                // bar. marqueeOffset restarts at 0.
                if (noticeDirty) {
                    noticeLines = MediaFileUtil.wrapText(noticeText,
                            screenWidth - 2 * BaseScreen.margin - 5,
                            normalFont);
                    noticeHeight = noticeLines.length * lineHeight + 8;
                    if (showProgress) noticeHeight += 16;
                    marqueeOffset = 0;
                    noticeDirty   = false;
                }

                // Content starts 5 px below the overlay top, and the overlay sits directly above
                // the toolbar.
                noticeY = screenHeight - noticeHeight - menuPanel.getBarHeight() + 5;

                g.setColor(OptionMenu.backRgb[0], OptionMenu.backRgb[1], OptionMenu.backRgb[2]);
                g.fillRect(0, screenHeight - noticeHeight - menuPanel.getBarHeight(),
                        screenWidth, noticeHeight);
                g.setColor(OptionMenu.frameRgb[0], OptionMenu.frameRgb[1], OptionMenu.frameRgb[2]);
                g.drawRect(2, screenHeight - noticeHeight - menuPanel.getBarHeight() + 2,
                        screenWidth - 4, noticeHeight - 4);

                // Marquee progress bar
                if (showProgress) {
                    g.setColor(255, 255, 255);
                    g.fillRect(progressX, noticeY, progressWidth, progressHeight);
                    g.setClip(progressX, noticeY, progressWidth, progressHeight);
                    // Each paint moves the three icons 1 px right; past the bar width they restart
                    // at -6 - 3 × icon width, fully left of the bar. Example with 8 px icons:
                    // offset -30 puts the third icon at progressX - 9, hidden by the clip.
                    marqueeOffset = (marqueeOffset + 1 > progressWidth)
                            ? -6 - 3 * icons[6].getWidth()
                            : marqueeOffset + 1;
                    for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                        g.drawImage(icons[6],
                                progressX + 1 + marqueeOffset + (2 + icons[6].getWidth()) * loopIndex,
                                noticeY + 1,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(OptionMenu.frameRgb[0], OptionMenu.frameRgb[1], OptionMenu.frameRgb[2]);
                    g.drawRect(progressX, noticeY, progressWidth, progressHeight);
                    // Text lines start below the bar: 16 px covers the 12 px bar plus spacing.
                    noticeY += 16;
                }

                // Notice text lines
                g.setFont(normalFont);
                // Lines run down from noticeY in lineHeight steps, each starting at
                // BaseScreen.scrollBoxX.
                g.setColor(OptionMenu.blackRgb[0], OptionMenu.blackRgb[1], OptionMenu.blackRgb[2]);
                for (loopIndex = 0; loopIndex < noticeLines.length; loopIndex++) {
                    g.drawString(noticeLines[loopIndex],
                            BaseScreen.scrollBoxX,
                            noticeY + loopIndex * lineHeight,
                            Graphics.TOP | Graphics.LEFT);
                }
            }

            // Toolbar (on the splash page only for MOT devices)
            if (menuPanel != null) {
                // On the splash page the toolbar is drawn only when the device-name prefix check
                // passes, matching the splash key handling.
                if (state != 0 || "SonyEricssonW580".startsWith("MOT")) {
                    menuPanel.paint(g);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // =========================================================================
    // Fire / select handler
    // =========================================================================

    private void activateSelected() {
        // Debounces activation: a call within 500 ms of the previous call is dropped and still
        // restarts the window, so rapid repeats stay blocked until 500 ms pass without one.
        // Example: calls at 0, 400 and 800 ms run only the first.
        long now = System.currentTimeMillis();
        if (now - lastActionTime < 500) {
            lastActionTime = now;
            return;
        }
        lastActionTime = now;

        // With the search box focused, the editor opens prefilled with searchText and
        // commandAction handles its result.
        if (searchFocused) {
            searchBox = new TextBox("\u8bf7\u8f93\u5165\u641c\u7d22\u5185\u5bb9\uff1a", "", 40, 0);
            // Swap command order on MOT-U9
            if ("SonyEricssonW580".toUpperCase().equals("MOT-U9")) {
                searchBox.addCommand(new Command("取消", Command.CANCEL, 1));
                searchBox.addCommand(new Command("确定", Command.OK, 2));
            } else {
                searchBox.addCommand(new Command("确定", Command.OK, 1));
                searchBox.addCommand(new Command("取消", Command.CANCEL, 2));
            }
            searchBox.setString(searchText);
            searchBox.setCommandListener(this);
            UiController.display.setCurrent(searchBox);
            return;
        }

        // Rows 0 to 3 show the loading notice and send commands 46, 38, 29 and 8; row 4 is the
        // search entry.
        switch (selectedIndex) {
            case 0:
                showNotice(true, AppConfig.loadingText);
                navigator.dispatchCommand(46);
                break;

            case 1:
                showNotice(true, AppConfig.loadingText);
                navigator.dispatchCommand(38);
                break;

            case 2:
                showNotice(true, AppConfig.loadingText);
                navigator.dispatchCommand(29);
                break;

            case 3:
                showNotice(true, AppConfig.loadingText);
                navigator.dispatchCommand(8);
                break;

            case 4:
                // An empty query opens the editor instead of searching.
                if (searchText.equals("")) {
                    // Empty search: open the search-box editor
                    searchBox = new TextBox("\u8bf7\u8f93\u5165\u641c\u7d22\u5185\u5bb9\uff1a", "", 40, 0);
                    searchBox.addCommand(new Command("确定", Command.OK, 1));
                    searchBox.addCommand(new Command("取消", Command.CANCEL, 2));
                    searchBox.setString(searchText);
                    searchBox.setCommandListener(this);
                    UiController.display.setCurrent(searchBox);
                } else {
                    // Navigate directly to search-results screen
                    try {
                        // Search type "1" and scope "0" go into the request together with the
                        // encoded title.
                        showNotice(true, AppConfig.loadingText);
                        String searchScope = "0";
                        String searchType  = "0";
                        String keyType     = "1";
                        // The title is Base64-encoded UTF-8 for the query string. An encoding
                        // failure is caught below, which skips navigation.
                        String encodedTitle = Base64.encodeQuery(searchText.getBytes("UTF-8"));
                        Hashtable headers = new Hashtable();
                        headers.put("Title", searchText);
                        String url = "http://203.0.113.10/rdp/v5.0/searchcontent.aspx?title=" + encodedTitle
                                + "&searchtype=" + keyType
                                + "&searchscope=" + searchScope;
                        // Action 5 receives the request address, a results title, "1" and a null
                        // fourth slot.
                        navigator.dispatchAction(5, new Object[] {url, "搜索结果", "1", null});
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

    // =========================================================================
    // Search suggestions
    // =========================================================================

    public static void pickSearchSuggestion() {
        // Chooses an entry by the absolute value of a random int modulo the array length and
        // copies it into searchText.
        if (searchSuggestions != null) {
            int index = Math.abs(MainCanvas.random.nextInt())
                    % MainCanvas.searchSuggestions.length;
            searchText = searchSuggestions[index];
        }
    }

    // =========================================================================
    // MIDP lifecycle callbacks
    // =========================================================================

    public void showNotify() {
        // Runs each time the canvas is shown: the marquee restarts mid-screen, held-key state is
        // cleared, the homepage menu is rebuilt from current AppConfig values, any old timer is
        // cancelled so only one ticks, and a new one fires at once and then every 200 ms.
        scrollX = screenWidth / 2;
        keyHeld = false;

        if (state == 4) {
            buildMenu();
        }

        if (repaintTimer != null) {
            repaintTimer.cancel();
            repaintTimer = null;
        }

        // A random suggestion replaces the query unless the canvas is coming back from the search
        // editor.
        if (!returnedFromCommand) {
            pickSearchSuggestion();
        }
        returnedFromCommand = false;

        // Any notice left from before the screen was hidden is cleared.
        showNotice(false, null);

        repaintTimer = new Timer();
        repaintTimer.schedule(
                new TimerTask() {
                    public final void run() {
                        runTick(MainCanvas.this);
                    }
                },
                0L, 200L
        );
    }

    public void hideNotify() {
        // Clears the notice, closes the menu pop-up and stops ticking while another screen is
        // shown; showNotify starts a new timer.
        showNotice(false, null);
        if (menuPanel != null) menuPanel.resetMode();
        repaintTimer.cancel();
    }

    /**
     * Static accessor the anonymous threads use to reach the navigator.
     */
    public static UiController getNavigator(MainCanvas canvas) {
        return canvas.navigator;
    }

    /**
     * Entry point for the TimerTask; it runs tickFrame on the timer thread.
     */
    public static void runTick(MainCanvas canvas) {
        canvas.tickFrame();
    }
}
