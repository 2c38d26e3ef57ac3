/*
 * Builds the application's screens and routes navigation between them, keeping a back-stack of
 * Displayables and turning integer command codes into screen switches, server lookups and dialogs.
 * dispatchAction and dispatchCommand run each command, except the exit screen, on a new thread
 * that locks the controller, so dispatched commands run one after another. Moving forward usually
 * pushes the current Displayable before display.setCurrent, and goBack pops it again. The
 * constructor must run first for display, and initScreens before anything that goes through the
 * static instance field. At startup, command 24 asks the service about updates and then resumeFlow
 * picks the first screen.
 */
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Static fields let static helpers such as showAlert, confirmOrder and startPurchase reach the
 * live controller and display without holding a reference. Instance fields hold the screens, most
 * built once and reused, so a screen shown again keeps its state unless the dispatching case
 * reloads it.
 */
public class UiController {
    /**
     * Set by the constructor; exit and the "ua" property lookup in initScreens depend on it.
     */
    public static MPlayer midlet = null;
    public static Display display = null;
    /**
     * Assigned in initScreens, not in the constructor. Static helpers and the lazily created
     * screens inside the dispatch threads use it, so those paths need initScreens to have run.
     */
    public static UiController instance = null;
    public String statusText = "";
    /**
     * Set to true by command 24 when the service reports needUpdate "0"; resumeFlow reads it to
     * choose the upgrade form over the player.
     */
    public boolean hasUpdate = false;
    /**
     * Set by command 24 on error code "-1" or on an available update; resumeFlow acts on it once
     * and then resets it to false.
     */
    public static boolean needsRefresh = false;
    public DownloadCanvas downloadCanvas;
    public MenuCanvas homeScreen;
    private ExitConfirmTask exitScreen;
    private MembershipCanvas membershipScreen;
    /**
     * Shared by showAlert and command 68, so a new alert replaces the previous alert's content.
     * Both paths recreate it if it is null.
     */
    public static AlertScreen alertScreen;
    /**
     * Separate from alertScreen so confirmOrder can show a second dialog without overwriting a
     * pending alert; confirmOrder shows it without pushing anything on the back-stack.
     */
    public AlertScreen confirmScreen;
    private TrackListScreen trackListScreen;
    private ListScreen favoriteListScreen;
    public SearchScreen searchScreen;
    private DownloadTimeScreen downloadTimeScreen;
    public ContentListScreen contentListScreen;
    public PlayerCanvas playerScreen;
    private DownloadScreen downloadScreen;
    private DownloadLogScreen downloadLogScreen;
    private PlaylistScreen playlistScreen;
    public PlaylistForm playlistForm;
    private InviteScreen inviteScreen;
    private ToneOrderTask toneScreen;
    private ToneSubscribeScreen ringScreen;
    private CollectionScreen collectionScreen;
    private PackScreen packScreen;
    /**
     * Back-stack of previously shown Displayables; pushScreen adds, popScreen removes, and popping
     * homeScreen empties it.
     */
    private Stack screenStack = new Stack();
    /**
     * initScreens resets this to false on each start.
     */
    public static boolean exitRequested = false;
    /**
     * Gates the loading popup in notifyCurrent; when false, notifyCurrent never shows the popup.
     */
    public static boolean canShowDialog = true;

    /**
     * Stores the MIDlet in the static field and gets its Display; the screens are not built here,
     * so initScreens must follow before any navigation.
     */
    public UiController(MPlayer midlet1) {
        midlet = midlet1;
        display = Display.getDisplay(midlet);
    }

    /**
     * Synchronized on the controller, so the write waits while a dispatch thread is running a
     * command.
     */
    public synchronized void setScreenState(byte state) {
        MenuCanvas.screenState = state;
    }

    /**
     * The order matters: record stores are cleared first, then instance is set before any screen
     * is constructed, so screen code reading the static field during construction finds this
     * controller.
     */
    public void initScreens() {
        MediaFileUtil.clearRecordStores();
        instance = this;
        exitRequested = false;
        homeScreen = new MenuCanvas(this);
        // The home screen is initialised and made current before the remaining screens are built,
        // so the user sees it while the others are created.
        homeScreen.initScreen(0);
        display.setCurrent(homeScreen);
        exitScreen = new ExitConfirmTask(this);
        alertScreen = new AlertScreen(this);
        confirmScreen = new AlertScreen(this);
        downloadCanvas = new DownloadCanvas(this);
        trackListScreen = new TrackListScreen(this);
        favoriteListScreen = new ListScreen(this);
        searchScreen = new SearchScreen(this);
        contentListScreen = new ContentListScreen(this);
        downloadScreen = new DownloadScreen(this);
        playerScreen = new PlayerCanvas(this);
        toneScreen = new ToneOrderTask(this);
        // The "ua" application property overrides AppConfig.deviceModel only when it is present;
        // otherwise the existing value stays.
        String s = midlet.getAppProperty("ua");
        if (s != null) {
            AppConfig.deviceModel = s;
        }
        RecordStore recordstore = null;
        try {
            // Opening with createIfNecessary false throws when the store does not exist, so this
            // probe sends a first launch into the catch block. An existing store is closed at once
            // because it is only a marker.
            recordstore = RecordStore.openRecordStore("QueueStore1", false);
            if (recordstore != null) {
                recordstore.closeRecordStore();
                recordstore = null;
            } else {
                // A null store is sent down the same first-launch path as a missing one.
                throw new Exception();
            }
        } catch (Exception exception) {
            // first start: create the default playlists
            HistoryStore historystore = HistoryStore.getInstance();
            // One record object is reused for all four saves; each save follows new values for
            // playlistId, name and detail, giving ids "1" to "4" with KIND_ONE to KIND_FOUR.
            SongRecord songrecord = new SongRecord();
            songrecord.playlistId = "1";
            songrecord.name = "\u5728\u7ebf\u6700\u8fd1";
            songrecord.detail = SongRecord.KIND_ONE;
            historystore.saveSong(songrecord);
            songrecord.playlistId = "2";
            songrecord.name = "\u5728\u7ebf\u6536\u85cf";
            songrecord.detail = SongRecord.KIND_TWO;
            historystore.saveSong(songrecord);
            songrecord.playlistId = "3";
            songrecord.name = "\u672c\u5730\u6700\u8fd1";
            songrecord.detail = SongRecord.KIND_THREE;
            historystore.saveSong(songrecord);
            songrecord.playlistId = "4";
            songrecord.name = "\u672c\u5730\u6536\u85cf";
            songrecord.detail = SongRecord.KIND_FOUR;
            historystore.saveSong(songrecord);
        }
    }

    /**
     * Picks what follows the startup check. With needsRefresh and hasUpdate set, the upgrade form
     * appears and DownloadFlags starts. With needsRefresh alone, the player opens in mode 1 with
     * no song list. Otherwise, if assets are loaded, a prompt alert is shown, and if not,
     * DownloadFlags starts. Example: command 24 receives error code "-1" and no update, so
     * needsRefresh is true, hasUpdate false, and the player path runs.
     */
    public void resumeFlow() {
        if (needsRefresh) {
            if (hasUpdate) {
                UpgradeForm upgradeScreen = new UpgradeForm(this);
                upgradeScreen.showUpgradeOptions(AppConfig.upgradeInfo);
                display.setCurrent(upgradeScreen);
                new DownloadFlags().start();
            } else {
                PlayerCanvas.mode = 1;
                display.setCurrent(playerScreen);
                playerScreen.playSongs(-1, null, null, -1);
            }
            // Reset so a later resumeFlow call does not repeat the upgrade or player switch.
            needsRefresh = false;
        } else if (MenuCanvas.assetsLoaded) {
            // Passes homeScreen as the seventh entry, which case 68 casts to ActionHandler, so the
            // home canvas receives the alert's button action. One button set {3} with type "1".
            dispatchAction(68, new Object[]{AppConfig.promptTitle, AppConfig.latestVersionText, "1", new byte[]{3}, null, null, homeScreen});
        } else {
            new DownloadFlags().start();
        }
    }

    /**
     * Delegates to the MIDlet's exitApp through the static field, so it works without a controller
     * instance.
     */
    public static void exit() {
        midlet.exitApp();
    }

    /**
     * Command 99 runs at once on the caller's thread: it pushes the current screen and shows the
     * exit confirmation without waiting for the lock. Every other code runs on a new thread and
     * this method returns before that work is done. The params array layout depends on the
     * command; the case comments below give each one.
     */
    public void dispatchAction(final int command, final Object[] params) {
        if (command == 99) {
            pushScreen((Displayable) display.getCurrent());
            if (exitScreen == null) {
                exitScreen = new ExitConfirmTask(instance);
            }
            display.setCurrent(exitScreen);
            return;
        }
        (new Thread() {
            private int action;
            private Object[] args;
            private final UiController ui;

            {
                ui = UiController.this;
                action = command;
                args = params;
            }

            public void run() {
                // Locking the controller makes dispatched commands run one at a time. A command
                // blocked on a network call therefore delays every later command and
                // setScreenState.
                synchronized (ui) {
                    try {
                        execute(action, args);
                    } catch (Exception exception) {
                        // Exceptions, including bad casts and number parsing errors from malformed
                        // params, are printed here and never reach the caller.
                        exception.printStackTrace();
                        System.out.println("uicontroller-run err");
                    }
                }
            }

            private void execute(int code, Object[] data)
                    throws Exception {
                switch (code) {
                    // Params: [MediaInfo, optional file name String]. The current screen is pushed
                    // unless it is an alert, so going back from the download does not return to
                    // the dialog.
                    case 2:
                        if (!(display.getCurrent() instanceof AlertScreen)) {
                            pushScreen((Displayable) display.getCurrent());
                        }
                        if (data != null && data[0] != null) {
                            MediaInfo task = (MediaInfo) data[0];
                            ui.downloadCanvas.activeDownload = task;
                            // prepare runs before startDownloadThread so the canvas is set up for
                            // the new activeDownload before the transfer starts.
                            ui.downloadCanvas.prepare();
                            // The file name is taken only when the array has exactly two entries.
                            if (data.length == 2 && data[1] != null) {
                                ui.downloadCanvas.fileName = (String) data[1];
                            }
                            ui.downloadCanvas.startDownloadThread();
                            // A second entry equal to "2" starts the download without switching
                            // screens. Example: {task, "2"} downloads in the background while the
                            // current screen stays.
                            if (data != null && data[1] != null && !data[1].equals("2")) {
                                display.setCurrent(ui.downloadCanvas);
                            }
                        }
                        break;
                    case 4:
                        // Clears the busy flag so a later DownloadFlags run is not blocked, then
                        // shows home; the back-stack is left unchanged.
                        DownloadFlags.busy = false;
                        display.setCurrent(ui.homeScreen);
                        break;
                    // Params: [url, source, mode, page or null, optional pageMode String]. Page
                    // defaults to "1" and pageMode to 1. Example: {url, src, "0", "3"} opens page
                    // 3 with pageMode 1.
                    case 5:
                        if (data != null && data[0] != null) {
                            String url = (String) data[0];
                            String source = (String) data[1];
                            getTrackListScreen(ui).mode = (String) data[2];
                            String page;
                            if (data[3] == null) {
                                page = "1";
                            } else {
                                page = (String) data[3];
                            }
                            int pageMode = 1;
                            if (data.length >= 5 && data[4] != null) {
                                pageMode = Integer.parseInt((String) data[4]);
                            }
                            // A non-numeric page throws NumberFormatException here, before the
                            // list screen is touched further; run prints it.
                            int pageIndex = Integer.parseInt(page);
                            getTrackListScreen(ui).title = url;
                            getTrackListScreen(ui).pageIndex = pageIndex;
                            getTrackListScreen(ui).source = source;
                            // The screen switches only when open reports success. The current
                            // screen is not pushed when it is already the track list, so paging
                            // does not stack copies of it.
                            if (getTrackListScreen(ui).open(url, page, pageMode)) {
                                if (!(display.getCurrent() instanceof TrackListScreen)) {
                                    pushScreen((Displayable) display.getCurrent());
                                }
                                display.setCurrent(getTrackListScreen(ui));
                            }
                        }
                        break;
                    case 6:
                        // Coming from the download canvas, content list, pack screen or collection
                        // screen, the current screen is not pushed, so going back from the player
                        // skips them. A pack or collection screen that was never built is null,
                        // and equals(null) is false, so it blocks nothing.
                        if (!(display.getCurrent()).equals(ui.downloadCanvas)
                                && !(display.getCurrent()).equals(ui.contentListScreen)
                                && !(display.getCurrent()).equals(getPackScreen(ui))
                                && !(display.getCurrent()).equals(getCollectionScreen(ui))) {
                            pushScreen((Displayable) display.getCurrent());
                        }
                        display.setCurrent(ui.playerScreen);
                        if (data != null) {
                            // Params: [Integer start index, Vector songs, String title, Integer
                            // mode]. Null params play with -1 for both numbers and no list, the
                            // same call resumeFlow uses.
                            Integer integer = (Integer) data[0];
                            Vector vector = (Vector) data[1];
                            String title = (String) data[2];
                            Integer integer1 = (Integer) data[3];
                            ui.playerScreen.playSongs(integer.intValue(), vector, title, integer1.intValue());
                        } else {
                            ui.playerScreen.playSongs(-1, null, null, -1);
                        }
                        break;
                    case 7:
                        if (data == null) {
                            return;
                        }
                        // upgradeVip runs on this dispatch thread while it holds the lock; the
                        // alert it dispatches waits on a second thread until this command
                        // finishes.
                        ActionHandler handler = (ActionHandler) data[0];
                        instance.upgradeVip(handler);
                        break;
                    case 8:
                        // The "***" entry is pushed onto the list screen's own history before
                        // loading; the caption is cleared and pageIndex set to -1 for a fresh
                        // group listing.
                        getFavoriteListScreen(ui).history.push("***");
                        getFavoriteListScreen(ui).setCaption("");
                        getFavoriteListScreen(ui).pageIndex = -1;
                        getFavoriteListScreen(ui).loadWithMode("http://203.0.113.29/rdp/v5.0/Group.aspx", 1);
                        // The current screen is pushed only after the load call, so the fetch
                        // happens while the old screen is still showing.
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getFavoriteListScreen(ui));
                        break;
                    case 9:
                        // The search form is rebuilt on every visit, so earlier input is not kept
                        // through this path.
                        ui.searchScreen.buildForm();
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(ui.searchScreen);
                        break;
                    case 10:
                        // Built on first use only, then reused; buildForm refreshes its content
                        // each time.
                        if (getDownloadTimeScreen(ui) == null) {
                            setDownloadTimeScreen(ui, new DownloadTimeScreen(instance));
                        }
                        getDownloadTimeScreen(ui).buildForm();
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getDownloadTimeScreen(ui));
                        break;
                    // Like command 8 but takes the URL from params[0] and keeps the current
                    // caption.
                    case 11:
                        if (data != null && data[0] != null) {
                            String url = (String) data[0];
                            getFavoriteListScreen(ui).history.push("***");
                            getFavoriteListScreen(ui).pageIndex = -1;
                            getFavoriteListScreen(ui).loadWithMode(url, 1);
                            pushScreen((Displayable) display.getCurrent());
                            display.setCurrent(getFavoriteListScreen(ui));
                        }
                        break;
                    case 12:
                        if (data != null && data[0] != null) {
                            String url = (String) data[0];
                            String groupCode = (String) data[1];
                            // Example: url "a?x=1" and group code "top" give
                            // "a?x=1&groupcode=top"; params[2] must be a numeric page string.
                            String fullUrl = url + "&groupcode=" + groupCode;
                            int pageIndex = Integer.parseInt((String) data[2]);
                            ui.contentListScreen.open(fullUrl, pageIndex);
                        }
                        // The content list is shown even without params, with whatever it last
                        // loaded. It is not pushed onto itself, so moving within it does not grow
                        // the stack.
                        if (!(display.getCurrent() instanceof ContentListScreen)) {
                            pushScreen((Displayable) display.getCurrent());
                        }
                        display.setCurrent(ui.contentListScreen);
                        break;
                    case 13:
                        if (getCollectionScreen(ui) == null) {
                            setCollectionScreen(ui, new CollectionScreen(instance));
                        }
                        getCollectionScreen(ui).initLabels();
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getCollectionScreen(ui));
                        break;
                    case 14:
                        // Refreshes the download list before showing it. When coming from the
                        // download log and the stack top is the download screen, that entry is
                        // popped and the log is not pushed. Trace: download screen opens the log
                        // (command 45 pushes the download screen), command 14 pops it and shows
                        // the download screen, so going back leaves both.
                        getDownloadScreen(ui).refresh();
                        Displayable current = display.getCurrent();
                        if (current instanceof DownloadLogScreen
                                && instance.peekScreen() instanceof DownloadScreen) {
                            instance.popScreen();
                        }
                        // Alerts and the download log are never pushed here, so going back does
                        // not reopen them.
                        if (!(current instanceof AlertScreen) && !(current instanceof DownloadLogScreen)) {
                            pushScreen(current);
                        }
                        display.setCurrent(getDownloadScreen(ui));
                        break;
                    case 16:
                        // Created lazily and reloaded on each visit so it reflects playlist
                        // changes made elsewhere.
                        if (getPlaylistScreen(ui) == null) {
                            setPlaylistScreen(ui, new PlaylistScreen(instance));
                        }
                        getPlaylistScreen(ui).reload();
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getPlaylistScreen(ui));
                        break;
                    case 17:
                        // Params: [SongRecord playlist]; the form is built once and loaded with
                        // the chosen record.
                        if (data != null && data[0] != null) {
                            SongRecord record = (SongRecord) data[0];
                            if (ui.playlistForm == null) {
                                ui.playlistForm = new PlaylistForm(instance);
                            }
                            ui.playlistForm.load(record);
                            pushScreen((Displayable) display.getCurrent());
                            display.setCurrent(ui.playlistForm);
                        }
                        break;
                    case 18:
                        if (getInviteScreen(ui) == null) {
                            setInviteScreen(ui, new InviteScreen(instance));
                        }
                        // Commands 18 and 19 share one invite screen and differ only in the form
                        // kind passed: 2 here, 1 in command 19.
                        getInviteScreen(ui).showInviteForm(2);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getInviteScreen(ui));
                        break;
                    case 19:
                        if (getInviteScreen(ui) == null) {
                            setInviteScreen(ui, new InviteScreen(instance));
                        }
                        getInviteScreen(ui).showInviteForm(1);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getInviteScreen(ui));
                        break;
                    case 20:
                        // Params: [SongRecord]. Its name selects the stored items from
                        // HistoryStore, and the player starts at index 0 with mode 9. The player
                        // is rebuilt if it was cleared.
                        if (data != null && data[0] != null) {
                            pushScreen((Displayable) display.getCurrent());
                            if (ui.playerScreen == null) {
                                ui.playerScreen = new PlayerCanvas(instance);
                            }
                            display.setCurrent(ui.playerScreen);
                            String name = ((SongRecord) data[0]).name;
                            ui.playerScreen.playSongs(0, HistoryStore.getInstance().getItems(name), name, 9);
                        }
                        break;
                    case 24:
                        try {
                            // The service is queried only when upgradeFlag is "0"; otherwise both
                            // flags stay false and resumeFlow falls through to its later branches.
                            if (AppConfig.upgradeFlag.equals("0")) {
                                ServiceInfo serviceInfo = ServiceApi.getServiceInfo("http://203.0.113.29/rdp/v5.0/serviceinfo.aspx?flat=1&version=" + AppConfig.clientVersion);
                                // An error with code "-1" sets needsRefresh without hasUpdate,
                                // which sends resumeFlow to the player.
                                if (serviceInfo.error != null && serviceInfo.error.code.equals("-1")) {
                                    needsRefresh = true;
                                }
                                // needUpdate "0" stores the upgrade text and URL for the upgrade
                                // form and sets both flags, so resumeFlow shows the upgrade path.
                                if (serviceInfo.needUpdate.equals("0")) {
                                    AppConfig.upgradeInfo = serviceInfo.updateInfo;
                                    AppConfig.upgradeUrl = serviceInfo.updateUrl;
                                    ui.hasUpdate = true;
                                    needsRefresh = true;
                                }
                            }
                        } catch (Exception exception1) {
                            // Any failure, including a null needUpdate field, stores a fixed
                            // startup error message and leaves the flags as they were.
                            AppConfig.startupError = "\u76ee\u524d\u68c0\u6d4b\u5230\u60a8\u7684\u624b\u673a\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u5173\u95ed\u6b64\u7a0b\u5e8f\u540e\u91cd\u65b0\u8fd0\u884c\u3002";
                            exception1.printStackTrace();
                        }
                        // Runs after both success and failure, so resumeFlow always follows the
                        // check and never reaches its DownloadFlags-only branch from here.
                        MenuCanvas.assetsLoaded = true;
                        ui.resumeFlow();
                        break;
                    case 29:
                        // Pushes the history marker and loads a fixed group listing with load mode
                        // 1; command 46 does the same with mode 2.
                        getFavoriteListScreen(ui).history.push("***");
                        getFavoriteListScreen(ui).loadWithMode("http://203.0.113.29/rdp/v5.0/group.aspx?groupcode=musicshow", 1);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getFavoriteListScreen(ui));
                        break;
                    case 32:
                        // Commands 32 and 38 open fixed content listings on page 1 with mode "0".
                        // The result of open is not checked, and the current screen is pushed even
                        // when it is already the track list.
                        getTrackListScreen(ui).title = "http://203.0.113.29/rdp/v5.0/content.aspx?groupcode=sale";
                        getTrackListScreen(ui).pageIndex = 1;
                        getTrackListScreen(ui).mode = "0";
                        getTrackListScreen(ui).open("http://203.0.113.29/rdp/v5.0/content.aspx?groupcode=sale", "1", 1);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getTrackListScreen(ui));
                        break;
                    case 33:
                        // Reloads the list screen in place: no history marker and no push, so
                        // going back skips the previous listing. The caption changes only when
                        // exactly two params are given.
                        if (data != null && data[0] != null) {
                            String url = (String) data[0];
                            if (data.length == 2 && data[1] != null) {
                                getFavoriteListScreen(ui).setCaption((String) data[1]);
                            }
                            getFavoriteListScreen(ui).loadWithMode(url, 1);
                            display.setCurrent(getFavoriteListScreen(ui));
                        }
                        break;
                    case 36:
                        if (data != null) {
                            // Reads the content id from params[1]; params[0] is not used here.
                            String contentId = (String) data[1];
                            SubscribeInfo toneInfo = ServiceApi.getToneInfo("http://203.0.113.29/rdp/v5.0/tone/toneinfo.aspx?contentid=" + contentId);
                            // If the tone info carries a channel, its info text is shown in a
                            // prompt and the tone screen never opens.
                            if (toneInfo.channel != null) {
                                instance.orderService(toneInfo.channel.info, null);
                                return;
                            }
                            getToneScreen(ui).contentId = contentId;
                            getToneScreen(ui).submitOrder(toneInfo);
                            pushScreen((Displayable) display.getCurrent());
                            display.setCurrent(getToneScreen(ui));
                        }
                        break;
                    case 37:
                        if (getRingScreen(ui) == null) {
                            setRingScreen(ui, new ToneSubscribeScreen(instance));
                        }
                        // Params: [message String], shown on a lazily created subscribe screen.
                        String message = (String) data[0];
                        getRingScreen(ui).showMessage(message);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getRingScreen(ui));
                        break;
                    case 38:
                        getTrackListScreen(ui).title = "http://203.0.113.29/rdp/v5.0/content.aspx?groupcode=ring";
                        getTrackListScreen(ui).pageIndex = 1;
                        getTrackListScreen(ui).mode = "0";
                        getTrackListScreen(ui).open("http://203.0.113.29/rdp/v5.0/content.aspx?groupcode=ring", "1", 1);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getTrackListScreen(ui));
                        break;
                    case 39:
                        if (data != null && data[0] != null) {
                            // adds the song chosen in the player to the playlist being edited
                            String[] song = PlayerCanvas.getSongs(ui.playerScreen)[PlayerCanvas.selectedIndex];
                            ProfileData item = new ProfileData();
                            item.path = song[1];
                            item.listName = ((SongRecord) data[0]).name;
                            item.title = song[0];
                            item.lyrics = song[2];
                            item.artist = song[3];
                            HistoryStore.getInstance().addItem(item);
                            ui.playlistForm.load((SongRecord) data[0]);
                        }
                        break;
                    case 40:
                        // Commands 40 and 41 run the subscription calls on this dispatch thread,
                        // so the network wait holds the controller lock.
                        ui.cancelSubscription();
                        break;
                    case 41:
                        if (data == null) {
                            // Null params subscribe with an empty query, which still goes through
                            // the appended-query branch of subscribe.
                            ui.subscribe("");
                        } else {
                            String query = (String) data[0];
                            ui.subscribe(query);
                        }
                        break;
                    case 42:
                        // Commands 42, 43 and 44 share one pack screen and load categories 8, 11
                        // and 9. The current screen is not pushed, so going back from the pack
                        // screen returns to the previous stack top.
                        if (getPackScreen(ui) == null) {
                            setPackScreen(ui, new PackScreen(instance));
                        }
                        getPackScreen(ui).loadCategory(8);
                        display.setCurrent(getPackScreen(ui));
                        break;
                    case 43:
                        if (getPackScreen(ui) == null) {
                            setPackScreen(ui, new PackScreen(instance));
                        }
                        getPackScreen(ui).loadCategory(11);
                        display.setCurrent(getPackScreen(ui));
                        break;
                    case 44:
                        if (getPackScreen(ui) == null) {
                            setPackScreen(ui, new PackScreen(instance));
                        }
                        getPackScreen(ui).loadCategory(9);
                        display.setCurrent(getPackScreen(ui));
                        break;
                    case 45:
                        // The log is built once; showDownloadLog refreshes it before it is shown.
                        if (getDownloadLogScreen(ui) == null) {
                            setDownloadLogScreen(ui, new DownloadLogScreen(instance));
                        }
                        getDownloadLogScreen(ui).showDownloadLog();
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getDownloadLogScreen(ui));
                        break;
                    case 46:
                        getFavoriteListScreen(ui).history.push("***");
                        getFavoriteListScreen(ui).loadWithMode("http://203.0.113.29/rdp/v5.0/group.aspx?groupcode=recommendation", 2);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getFavoriteListScreen(ui));
                        break;
                    // Params: [title, message, type String, first buttons, second buttons,
                    // optional third buttons, optional ActionHandler, optional mode String]. The
                    // first five entries must be present because params[3] and params[4] are read
                    // without a length check. Example: {t, m, "1", {3}, null} gives one button
                    // set, no handler, mode 1.
                    case 68:
                        if (data != null) {
                            if (alertScreen == null) {
                                alertScreen = new AlertScreen(instance);
                            }
                            byte[] firstButtons = null;
                            byte[] secondButtons = null;
                            byte[] thirdButtons = null;
                            byte mode = 1;
                            ActionHandler alertHandler = null;
                            if (data[3] != null) {
                                firstButtons = (byte[]) data[3];
                            }
                            if (data[4] != null) {
                                secondButtons = (byte[]) data[4];
                            }
                            if (data.length >= 6 && data[5] != null) {
                                thirdButtons = (byte[]) data[5];
                            }
                            if (data.length >= 7 && data[6] != null) {
                                alertHandler = (ActionHandler) data[6];
                            }
                            if (data.length >= 8 && data[7] != null) {
                                // The mode text is parsed as a byte, so "0" gives 0 and values
                                // outside -128..127 throw.
                                mode = Byte.parseByte((String) data[7]);
                            }
                            alertScreen.load((String) data[0], (String) data[1], Byte.parseByte((String) data[2]),
                                    firstButtons, secondButtons, thirdButtons, alertHandler, mode);
                            pushScreen((Displayable) display.getCurrent());
                            display.setCurrent(alertScreen);
                        }
                        break;
                    case 69:
                        // A new about canvas is built on every visit rather than reused.
                        AboutCanvas optionScreen = new AboutCanvas(instance);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(optionScreen);
                        break;
                    case 98:
                        if (getMembershipScreen(ui) == null) {
                            setMembershipScreen(ui, new MembershipCanvas(instance));
                        }
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getMembershipScreen(ui));
                        break;
                    case 99:
                        if (getExitScreen(ui) == null) {
                            setExitScreen(ui, new ExitConfirmTask(instance));
                        }
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getExitScreen(ui));
                        break;
                    default:
                        break;
                }
            }

        }).start();
    }

    /**
     * The same dispatch as dispatchAction but with no params: args is fixed at null, so cases that
     * check their params do nothing or return, and only the parameterless screens open. Command 99
     * again runs on the caller's thread.
     */
    public void dispatchCommand(final int command) {
        if (command == 99) {
            pushScreen((Displayable) display.getCurrent());
            if (exitScreen == null) {
                exitScreen = new ExitConfirmTask(instance);
            }
            display.setCurrent(exitScreen);
            return;
        }
        (new Thread() {
            private int action;
            private Object[] args;
            private final UiController ui;

            {
                ui = UiController.this;
                action = command;
                // Every data-guarded case below reads this null, so handleKey can only reach
                // screens that need no input.
                args = null;
            }

            public void run() {
                // Shares the controller lock with dispatchAction's threads, so commands from both
                // entry points run one after another.
                synchronized (ui) {
                    try {
                        execute(action, args);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        System.out.println("uicontroller-run err");
                    }
                }
            }

            private void execute(int code, Object[] data)
                    throws Exception {
                switch (code) {
                    case 2:
                        if (!(display.getCurrent() instanceof AlertScreen)) {
                            pushScreen((Displayable) display.getCurrent());
                        }
                        if (data != null && data[0] != null) {
                            MediaInfo task = (MediaInfo) data[0];
                            ui.downloadCanvas.activeDownload = task;
                            ui.downloadCanvas.prepare();
                            if (data.length == 2 && data[1] != null) {
                                ui.downloadCanvas.fileName = (String) data[1];
                            }
                            ui.downloadCanvas.startDownloadThread();
                            if (data != null && data[1] != null && !data[1].equals("2")) {
                                display.setCurrent(ui.downloadCanvas);
                            }
                        }
                        break;
                    case 4:
                        DownloadFlags.busy = false;
                        display.setCurrent(ui.homeScreen);
                        break;
                    case 5:
                        if (data != null && data[0] != null) {
                            String url = (String) data[0];
                            String source = (String) data[1];
                            getTrackListScreen(ui).mode = (String) data[2];
                            String page;
                            if (data[3] == null) {
                                page = "1";
                            } else {
                                page = (String) data[3];
                            }
                            int pageMode = 1;
                            if (data.length >= 5 && data[4] != null) {
                                pageMode = Integer.parseInt((String) data[4]);
                            }
                            int pageIndex = Integer.parseInt(page);
                            getTrackListScreen(ui).title = url;
                            getTrackListScreen(ui).pageIndex = pageIndex;
                            getTrackListScreen(ui).source = source;
                            if (getTrackListScreen(ui).open(url, page, pageMode)) {
                                if (!(display.getCurrent() instanceof TrackListScreen)) {
                                    pushScreen((Displayable) display.getCurrent());
                                }
                                display.setCurrent(getTrackListScreen(ui));
                            }
                        }
                        break;
                    case 6:
                        if (!(display.getCurrent()).equals(ui.downloadCanvas)
                                && !(display.getCurrent()).equals(ui.contentListScreen)
                                && !(display.getCurrent()).equals(getPackScreen(ui))
                                && !(display.getCurrent()).equals(getCollectionScreen(ui))) {
                            pushScreen((Displayable) display.getCurrent());
                        }
                        display.setCurrent(ui.playerScreen);
                        if (data != null) {
                            Integer integer = (Integer) data[0];
                            Vector vector = (Vector) data[1];
                            String title = (String) data[2];
                            Integer integer1 = (Integer) data[3];
                            ui.playerScreen.playSongs(integer.intValue(), vector, title, integer1.intValue());
                        } else {
                            ui.playerScreen.playSongs(-1, null, null, -1);
                        }
                        break;
                    case 7:
                        if (data == null) {
                            return;
                        }
                        ActionHandler handler = (ActionHandler) data[0];
                        instance.upgradeVip(handler);
                        break;
                    case 8:
                        getFavoriteListScreen(ui).history.push("***");
                        getFavoriteListScreen(ui).setCaption("");
                        getFavoriteListScreen(ui).pageIndex = -1;
                        getFavoriteListScreen(ui).loadWithMode("http://203.0.113.29/rdp/v5.0/Group.aspx", 1);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getFavoriteListScreen(ui));
                        break;
                    case 9:
                        ui.searchScreen.buildForm();
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(ui.searchScreen);
                        break;
                    case 10:
                        if (getDownloadTimeScreen(ui) == null) {
                            setDownloadTimeScreen(ui, new DownloadTimeScreen(instance));
                        }
                        getDownloadTimeScreen(ui).buildForm();
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getDownloadTimeScreen(ui));
                        break;
                    case 11:
                        if (data != null && data[0] != null) {
                            String url = (String) data[0];
                            getFavoriteListScreen(ui).history.push("***");
                            getFavoriteListScreen(ui).pageIndex = -1;
                            getFavoriteListScreen(ui).loadWithMode(url, 1);
                            pushScreen((Displayable) display.getCurrent());
                            display.setCurrent(getFavoriteListScreen(ui));
                        }
                        break;
                    case 12:
                        if (data != null && data[0] != null) {
                            String url = (String) data[0];
                            String groupCode = (String) data[1];
                            String fullUrl = url + "&groupcode=" + groupCode;
                            int pageIndex = Integer.parseInt((String) data[2]);
                            ui.contentListScreen.open(fullUrl, pageIndex);
                        }
                        if (!(display.getCurrent() instanceof ContentListScreen)) {
                            pushScreen((Displayable) display.getCurrent());
                        }
                        display.setCurrent(ui.contentListScreen);
                        break;
                    case 13:
                        if (getCollectionScreen(ui) == null) {
                            setCollectionScreen(ui, new CollectionScreen(instance));
                        }
                        getCollectionScreen(ui).initLabels();
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getCollectionScreen(ui));
                        break;
                    case 14:
                        getDownloadScreen(ui).refresh();
                        Displayable current = display.getCurrent();
                        if (current instanceof DownloadLogScreen
                                && instance.peekScreen() instanceof DownloadScreen) {
                            instance.popScreen();
                        }
                        if (!(current instanceof AlertScreen) && !(current instanceof DownloadLogScreen)) {
                            pushScreen(current);
                        }
                        display.setCurrent(getDownloadScreen(ui));
                        break;
                    case 16:
                        if (getPlaylistScreen(ui) == null) {
                            setPlaylistScreen(ui, new PlaylistScreen(instance));
                        }
                        getPlaylistScreen(ui).reload();
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getPlaylistScreen(ui));
                        break;
                    case 17:
                        if (data != null && data[0] != null) {
                            SongRecord record = (SongRecord) data[0];
                            if (ui.playlistForm == null) {
                                ui.playlistForm = new PlaylistForm(instance);
                            }
                            ui.playlistForm.load(record);
                            pushScreen((Displayable) display.getCurrent());
                            display.setCurrent(ui.playlistForm);
                        }
                        break;
                    case 18:
                        if (getInviteScreen(ui) == null) {
                            setInviteScreen(ui, new InviteScreen(instance));
                        }
                        getInviteScreen(ui).showInviteForm(2);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getInviteScreen(ui));
                        break;
                    case 19:
                        if (getInviteScreen(ui) == null) {
                            setInviteScreen(ui, new InviteScreen(instance));
                        }
                        getInviteScreen(ui).showInviteForm(1);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getInviteScreen(ui));
                        break;
                    case 20:
                        if (data != null && data[0] != null) {
                            pushScreen((Displayable) display.getCurrent());
                            if (ui.playerScreen == null) {
                                ui.playerScreen = new PlayerCanvas(instance);
                            }
                            display.setCurrent(ui.playerScreen);
                        }
                        break;
                    case 24:
                        try {
                            if (AppConfig.upgradeFlag.equals("0")) {
                                ServiceInfo serviceInfo = ServiceApi.getServiceInfo("http://203.0.113.29/rdp/v5.0/serviceinfo.aspx?flat=1&version=" + AppConfig.clientVersion);
                                if (serviceInfo.error != null && serviceInfo.error.code.equals("-1")) {
                                    needsRefresh = true;
                                }
                                if (serviceInfo.needUpdate.equals("0")) {
                                    AppConfig.upgradeInfo = serviceInfo.updateInfo;
                                    AppConfig.upgradeUrl = serviceInfo.updateUrl;
                                    ui.hasUpdate = true;
                                    needsRefresh = true;
                                }
                            }
                        } catch (Exception exception1) {
                            AppConfig.startupError = "\u76ee\u524d\u68c0\u6d4b\u5230\u60a8\u7684\u624b\u673a\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u5173\u95ed\u6b64\u7a0b\u5e8f\u540e\u91cd\u65b0\u8fd0\u884c\u3002";
                            exception1.printStackTrace();
                        }
                        MenuCanvas.assetsLoaded = true;
                        ui.resumeFlow();
                        break;
                    case 29:
                        getFavoriteListScreen(ui).history.push("***");
                        getFavoriteListScreen(ui).loadWithMode("http://203.0.113.29/rdp/v5.0/group.aspx?groupcode=musicshow", 1);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getFavoriteListScreen(ui));
                        break;
                    case 32:
                        getTrackListScreen(ui).title = "http://203.0.113.29/rdp/v5.0/content.aspx?groupcode=sale";
                        getTrackListScreen(ui).pageIndex = 1;
                        getTrackListScreen(ui).mode = "0";
                        getTrackListScreen(ui).open("http://203.0.113.29/rdp/v5.0/content.aspx?groupcode=sale", "1", 1);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getTrackListScreen(ui));
                        break;
                    case 33:
                        if (data != null && data[0] != null) {
                            String url = (String) data[0];
                            if (data.length == 2 && data[1] != null) {
                                getFavoriteListScreen(ui).setCaption((String) data[1]);
                            }
                            getFavoriteListScreen(ui).loadWithMode(url, 1);
                            display.setCurrent(getFavoriteListScreen(ui));
                        }
                        break;
                    case 36:
                        if (data != null) {
                            String contentId = (String) data[1];
                            SubscribeInfo toneInfo = ServiceApi.getToneInfo("http://203.0.113.29/rdp/v5.0/tone/toneinfo.aspx?contentid=" + contentId);
                            if (toneInfo.channel != null) {
                                instance.orderService(toneInfo.channel.info, null);
                                return;
                            }
                            getToneScreen(ui).contentId = contentId;
                            getToneScreen(ui).submitOrder(toneInfo);
                            pushScreen((Displayable) display.getCurrent());
                            display.setCurrent(getToneScreen(ui));
                        }
                        break;
                    case 37:
                        if (getRingScreen(ui) == null) {
                            setRingScreen(ui, new ToneSubscribeScreen(instance));
                        }
                        String message = (String) data[0];
                        getRingScreen(ui).showMessage(message);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getRingScreen(ui));
                        break;
                    case 38:
                        getTrackListScreen(ui).title = "http://203.0.113.29/rdp/v5.0/content.aspx?groupcode=ring";
                        getTrackListScreen(ui).pageIndex = 1;
                        getTrackListScreen(ui).mode = "0";
                        getTrackListScreen(ui).open("http://203.0.113.29/rdp/v5.0/content.aspx?groupcode=ring", "1", 1);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getTrackListScreen(ui));
                        break;
                    case 40:
                        ui.cancelSubscription();
                        break;
                    case 41:
                        if (data == null) {
                            ui.subscribe("");
                        } else {
                            String query = (String) data[0];
                            ui.subscribe(query);
                        }
                        break;
                    case 42:
                        if (getPackScreen(ui) == null) {
                            setPackScreen(ui, new PackScreen(instance));
                        }
                        getPackScreen(ui).loadCategory(8);
                        display.setCurrent(getPackScreen(ui));
                        break;
                    case 43:
                        if (getPackScreen(ui) == null) {
                            setPackScreen(ui, new PackScreen(instance));
                        }
                        getPackScreen(ui).loadCategory(11);
                        display.setCurrent(getPackScreen(ui));
                        break;
                    case 44:
                        if (getPackScreen(ui) == null) {
                            setPackScreen(ui, new PackScreen(instance));
                        }
                        getPackScreen(ui).loadCategory(9);
                        display.setCurrent(getPackScreen(ui));
                        break;
                    case 45:
                        if (getDownloadLogScreen(ui) == null) {
                            setDownloadLogScreen(ui, new DownloadLogScreen(instance));
                        }
                        getDownloadLogScreen(ui).showDownloadLog();
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getDownloadLogScreen(ui));
                        break;
                    case 46:
                        getFavoriteListScreen(ui).history.push("***");
                        getFavoriteListScreen(ui).loadWithMode("http://203.0.113.29/rdp/v5.0/group.aspx?groupcode=recommendation", 2);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getFavoriteListScreen(ui));
                        break;
                    case 68:
                        if (data != null) {
                            if (alertScreen == null) {
                                alertScreen = new AlertScreen(instance);
                            }
                            byte[] firstButtons = null;
                            byte[] secondButtons = null;
                            byte[] thirdButtons = null;
                            byte mode = 1;
                            ActionHandler alertHandler = null;
                            if (data[3] != null) {
                                firstButtons = (byte[]) data[3];
                            }
                            if (data[4] != null) {
                                secondButtons = (byte[]) data[4];
                            }
                            if (data.length >= 6 && data[5] != null) {
                                thirdButtons = (byte[]) data[5];
                            }
                            if (data.length >= 7 && data[6] != null) {
                                alertHandler = (ActionHandler) data[6];
                            }
                            if (data.length >= 8 && data[7] != null) {
                                mode = Byte.parseByte((String) data[7]);
                            }
                            alertScreen.load((String) data[0], (String) data[1], Byte.parseByte((String) data[2]),
                                    firstButtons, secondButtons, thirdButtons, alertHandler, mode);
                            pushScreen((Displayable) display.getCurrent());
                            display.setCurrent(alertScreen);
                        }
                        break;
                    case 69:
                        AboutCanvas optionScreen = new AboutCanvas(instance);
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(optionScreen);
                        break;
                    case 98:
                        if (getMembershipScreen(ui) == null) {
                            setMembershipScreen(ui, new MembershipCanvas(instance));
                        }
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getMembershipScreen(ui));
                        break;
                    case 99:
                        if (getExitScreen(ui) == null) {
                            setExitScreen(ui, new ExitConfirmTask(instance));
                        }
                        pushScreen((Displayable) display.getCurrent());
                        display.setCurrent(getExitScreen(ui));
                        break;
                    default:
                        break;
                }
            }
        }).start();
    }

    /**
     * Shows a one-button alert at once on the caller's thread, without the dispatch lock. The
     * current screen is pushed unless it is already the alert, so repeated alerts add one stack
     * entry, not several.
     */
    public static void showAlert(String message) {
        if (alertScreen == null) {
            alertScreen = new AlertScreen(instance);
        }
        if (display.getCurrent() != alertScreen) {
            instance.pushScreen(display.getCurrent());
        }
        // Fixed title, type 1, single button set {3}, no handler, mode 1.
        alertScreen.load("\u63d0\u793a", message, (byte) 1, new byte[]{3}, null, null, null, 1);
        display.setCurrent(alertScreen);
    }

    /**
     * Sends seven params to command 68: button sets {3}, {1}, {3} and the handler, so the alert's
     * buttons report back to it.
     */
    public static void startPurchase(String message, String title, ActionHandler handler) {
        instance.dispatchAction(68, new Object[]{title, message, "1", new byte[]{3}, new byte[]{1}, new byte[]{3}, handler});
    }

    /**
     * Like startPurchase but with a fixed title and button sets {64}, {1}, {64}.
     */
    public static void startServiceOrder(String message, ActionHandler handler) {
        instance.dispatchAction(68, new Object[]{"\u4e1a\u52a1\u8ba2\u8d2d", message, "1", new byte[]{64}, new byte[]{1}, new byte[]{64}, handler});
    }

    public static void notifyCurrent() {
        if (display == null) // the Client's downloads report through here with no UiController
            return;
        Displayable displayable = display.getCurrent();
        // The loading popup appears only on BaseScreen instances other than the download screen,
        // and only while canShowDialog is true.
        if (displayable instanceof BaseScreen && !(displayable instanceof DownloadScreen) && canShowDialog) {
            ((BaseScreen) displayable).showPopup(true, AppConfig.loadingText);
        }
    }

    /**
     * Sends the shortest array command 68 accepts, five entries, so third buttons, handler and
     * mode take their defaults: null, null and 1.
     */
    public void orderService(String message, ActionHandler handler) {
        instance.dispatchAction(68, new Object[]{AppConfig.promptTitle, message, "1", new byte[]{3}, null});
    }

    /**
     * Same five-entry alert as orderService, but with the caller's title in place of the
     * configured prompt title.
     */
    public void orderWithCode(String title, String message, ActionHandler handler) {
        instance.dispatchAction(68, new Object[]{title, message, "1", new byte[]{3}, null});
    }

    /**
     * Eight entries so the mode reaches the alert: it travels as text and case 68 parses it back.
     * Example: mode 2 becomes "2" and then byte 2.
     */
    public void orderWithPrice(String title, String message, int mode, ActionHandler handler) {
        instance.dispatchAction(68, new Object[]{title, message, "1", new byte[]{3}, null, null, null, "" + mode});
    }

    /**
     * Adds second button set {5} and passes the handler as the seventh entry.
     */
    public void orderByType(String message, ActionHandler handler) {
        instance.dispatchAction(68, new Object[]{AppConfig.promptTitle, message, "1", new byte[]{3}, new byte[]{5}, null, handler});
    }

    /**
     * Shows whatever popScreen returns; on an empty stack that is homeScreen, so going back never
     * leaves the display empty.
     */
    public void goBack() {
        Displayable displayable = popScreen();
        display.setCurrent(displayable);
    }

    /**
     * Jumps home without touching the back-stack; System.gc asks the VM to reclaim memory from
     * screens left behind.
     */
    public void goHome() {
        display.setCurrent(homeScreen);
        System.gc();
    }

    public void styleScreen(BaseScreen screen) {
        // The values listed for action 18 are key codes that handleKey maps: 71 to the player, 0
        // to home, 103, 55 and 56 to listings, 20 to groups and 22 to search.
        screen.setActionFor((byte) 18, new byte[]{71, 0, 103, 55, 56, 20, 22});
    }

    /**
     * Maps a key or menu code to a command. Codes 1 and 2 act on the caller's thread (goBack, exit
     * screen); the others go through dispatchCommand with no params. Codes 25 and 19, and any code
     * not listed, do nothing. Example: 24 runs command 14 and shows the download screen.
     */
    public void handleKey(int i, Displayable displayable) {
        if (i == 0) {
            dispatchCommand(4);
        } else if (i == 1) {
            goBack();
        } else if (i == 2) {
            dispatchCommand(99);
        } else if (i == 20) {
            dispatchCommand(8);
        } else if (i == 21) {
            dispatchCommand(15);
        } else if (i == 22) {
            dispatchCommand(9);
        } else if (i == 23) {
            dispatchCommand(10);
        } else if (i == 24) {
            dispatchCommand(14);
        } else if (i != 25 && i != 19) {
            if (i == 12) {
                dispatchCommand(16);
            } else if (i == 55) {
                dispatchCommand(29);
            } else if (i == 56) {
                dispatchCommand(38);
            } else if (i == 71) {
                dispatchCommand(6);
            } else if (i == 103) {
                dispatchCommand(46);
            }
        }
    }

    // clear the cache directory
    public void clearCache() {
        FileConnection directory = null;
        try {
            String path = FileMediaStore.getInstance().getCacheDir();
            // Mode 3 is Connector.READ_WRITE, needed because the entries are deleted through this
            // directory's listing.
            directory = (FileConnection) Connector.open(path, 3);
            if (directory.exists()) {
                Enumeration enumeration = directory.list();
                while (enumeration.hasMoreElements()) {
                    FileConnection file = null;
                    try {
                        // Each entry name from list() is appended to the directory path to open
                        // the file for deletion.
                        file = (FileConnection) Connector.open(path + (String) enumeration.nextElement());
                        file.delete();
                    } catch (Exception exception2) {
                        exception2.printStackTrace();
                        // Rethrowing stops the loop at the first file that cannot be deleted and
                        // moves on to the failure alert below; the finally block still closes that
                        // file.
                        throw exception2;
                    } finally {
                        if (file != null) {
                            file.close();
                        }
                    }
                }

            }
            // A directory that does not exist skips the loop and still reports success through
            // this prompt.
            instance.orderService("\u7f13\u5b58\u5df2\u6e05\u7a7a", null);
        } catch (Exception exception) {
            exception.printStackTrace();
            showAlert("\u6e05\u7a7a\u5931\u8d25");
        } finally {
            // The directory connection is closed on both success and failure; a close error is
            // only printed.
            if (directory != null) {
                try {
                    directory.close();
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                }
            }
        }
    }

    /**
     * No duplicate check: the same screen can appear more than once, and a null current screen is
     * pushed as is.
     */
    public void pushScreen(Displayable displayable) {
        screenStack.push(displayable);
    }

    /**
     * Returns the top without removing it, or null when the stack is empty; command 14 uses it to
     * decide whether to pop.
     */
    public Displayable peekScreen() {
        if (!screenStack.isEmpty()) {
            return (Displayable) screenStack.peek();
        }
        return null;
    }

    /**
     * Empty stack gives homeScreen. Popping homeScreen also clears every older entry, so nothing
     * older remains once home is reached. Example: stack [A, home, B]; the first pop returns B,
     * the second returns home and discards A.
     */
    public Displayable popScreen() {
        if (screenStack.isEmpty()) {
            return homeScreen;
        }
        Displayable displayable = (Displayable) screenStack.pop();
        if (displayable.equals(homeScreen)) {
            screenStack.removeAllElements();
        }
        return displayable;
    }

    public static void sendSms(String text, String number)
            throws Exception {
        String address = "sms://" + number;
        MessageConnection messageconnection = null;
        try {
            messageconnection = (MessageConnection) Connector.open(address);
            TextMessage textmessage = (TextMessage) messageconnection.newMessage("text");
            textmessage.setAddress(address);
            textmessage.setPayloadText(text);
            messageconnection.send(textmessage);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Send failures are printed and rethrown to the caller; the connection is still closed
            // in finally, and a close failure is rethrown as well.
            throw exception;
        } finally {
            if (messageconnection != null) {
                try {
                    messageconnection.close();
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                    throw exception1;
                }
            }
        }
    }

    public static void confirmOrder(String title, String message, byte[] firstButtons, byte[] secondButtons, ActionHandler handler) {
        // Type 2 is parsed from text; the third button set and mode default to null and 1. The
        // dialog replaces the display without a push, so goBack from it returns to the current
        // stack top. It needs confirmScreen from initScreens.
        instance.confirmScreen.load(title, message, Byte.parseByte("2"), firstButtons, secondButtons, null, handler, 1);
        display.setCurrent(instance.confirmScreen);
    }

    public void cancelSubscription() {
        // The loading overlay is shown before the network call and hidden right after a normal
        // return.
        AlertScreen.showOverlay(true, AppConfig.loadingText);
        try {
            SubResult result = ServiceApi.getResult("http://203.0.113.29/rdp/v5.0/sub/cancelsub.aspx");
            AlertScreen.showOverlay(false, null);
            // A server error shows its info text; otherwise code "1" sets subscribeState to 2 and
            // the server message is shown either way.
            if (result.error != null) {
                confirmOrder("\u5f02\u5e38", result.error.info, new byte[]{3}, null, null);
            } else {
                if (result.code.equals("1")) {
                    AppConfig.subscribeState = 2;
                }
                confirmOrder(AppConfig.promptTitle, result.message, new byte[]{3}, null, null);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Exceptions are reported through the confirm dialog with the exception message as its
            // text.
            confirmOrder("\u5f02\u5e38", exception.getMessage(), new byte[]{3}, null, null);
        }
    }

    public void upgradeVip(ActionHandler handler) {
        AlertScreen.showOverlay(true, AppConfig.loadingText);
        try {
            // A non-null content part ends the method with no dialog. Otherwise the label text is
            // shown in an alert with button sets {29} and {1}, the caller's handler and mode "0".
            LabeledBlob info = ServiceApi.getInfo("Right");
            AlertScreen.showOverlay(false, null);
            if (info.content != null) {
                return;
            }
            // When called from command 7, this dispatch starts a new thread that waits for the
            // controller lock until the current command returns.
            instance.dispatchAction(68, new Object[]{"\u5347\u7ea7\u4e3a\u9ad8\u7ea7\u4f1a\u5458", info.label, "1", new byte[]{29}, new byte[]{1}, null, handler, "0"});
        } catch (Exception exception) {
            exception.printStackTrace();
            showAlert(exception.getMessage());
        }
    }

    public void showMembership() {
        try {
            // Content present shows its info in a plain alert; otherwise the label text goes to a
            // titled prompt through orderWithCode.
            LabeledBlob info = ServiceApi.getInfo("Constitution");
            if (info.content != null) {
                showAlert(info.content.info);
            } else {
                orderWithCode("\u4f1a\u5458\u7ae0\u7a0b", info.label, null);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            showAlert(exception.getMessage());
        }
    }

    public void subscribe(String query) {
        AlertScreen.showOverlay(true, AppConfig.loadingText);
        try {
            SubResult result;
            // The query is appended after "?". Example: "a=1" becomes "...subscription.aspx?a=1".
            // A null query uses the bare URL ending in "?".
            if (query != null) {
                result = ServiceApi.getResult((new StringBuffer()).append("http://203.0.113.29/rdp/v5.0/sub/subscription.aspx?").append(query).toString());
            } else {
                result = ServiceApi.getResult("http://203.0.113.29/rdp/v5.0/sub/subscription.aspx?");
            }
            AlertScreen.showOverlay(false, null);
            if (result.error != null) {
                confirmOrder("\u5f02\u5e38", result.error.info, new byte[]{3}, null, null);
            } else {
                // Code "1" sets subscribeState to 1, where cancelSubscription sets 2; the server
                // message is shown either way.
                if (result.code.equals("1")) {
                    AppConfig.subscribeState = 1;
                }
                confirmOrder(AppConfig.promptTitle, result.message, new byte[]{3}, null, null);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Unlike cancelSubscription, exceptions go to the shared alert screen rather than the
            // confirm dialog.
            showAlert(exception.getMessage());
        }
    }

    /**
     * Static accessors take the controller explicitly so the dispatch threads can reach private
     * screen fields; the getters return null until a lazily built screen is first created.
     */
    public static ListScreen getFavoriteListScreen(UiController uicontroller) {
        return uicontroller.favoriteListScreen;
    }

    public static DownloadTimeScreen getDownloadTimeScreen(UiController uicontroller) {
        return uicontroller.downloadTimeScreen;
    }

    /**
     * Each setter returns the screen it stored, so a caller can assign and use it in one
     * expression.
     */
    public static DownloadTimeScreen setDownloadTimeScreen(UiController uicontroller, DownloadTimeScreen screen) {
        uicontroller.downloadTimeScreen = screen;
        return screen;
    }

    public static DownloadScreen getDownloadScreen(UiController uicontroller) {
        return uicontroller.downloadScreen;
    }

    public static DownloadLogScreen getDownloadLogScreen(UiController uicontroller) {
        return uicontroller.downloadLogScreen;
    }

    public static DownloadLogScreen setDownloadLogScreen(UiController uicontroller, DownloadLogScreen screen) {
        uicontroller.downloadLogScreen = screen;
        return screen;
    }

    public static PlaylistScreen getPlaylistScreen(UiController uicontroller) {
        return uicontroller.playlistScreen;
    }

    public static PlaylistScreen setPlaylistScreen(UiController uicontroller, PlaylistScreen screen) {
        uicontroller.playlistScreen = screen;
        return screen;
    }

    public static InviteScreen getInviteScreen(UiController uicontroller) {
        return uicontroller.inviteScreen;
    }

    public static InviteScreen setInviteScreen(UiController uicontroller, InviteScreen screen) {
        uicontroller.inviteScreen = screen;
        return screen;
    }

    /**
     * Track list, tone and favorite screens are built in initScreens and have no setter; they are
     * replaced only by a new initScreens call.
     */
    public static TrackListScreen getTrackListScreen(UiController uicontroller) {
        return uicontroller.trackListScreen;
    }

    public static ToneOrderTask getToneScreen(UiController uicontroller) {
        return uicontroller.toneScreen;
    }

    public static ToneSubscribeScreen getRingScreen(UiController uicontroller) {
        return uicontroller.ringScreen;
    }

    public static ToneSubscribeScreen setRingScreen(UiController uicontroller, ToneSubscribeScreen screen) {
        uicontroller.ringScreen = screen;
        return screen;
    }

    public static PackScreen getPackScreen(UiController uicontroller) {
        return uicontroller.packScreen;
    }

    public static PackScreen setPackScreen(UiController uicontroller, PackScreen screen) {
        uicontroller.packScreen = screen;
        return screen;
    }

    public static CollectionScreen getCollectionScreen(UiController uicontroller) {
        return uicontroller.collectionScreen;
    }

    public static CollectionScreen setCollectionScreen(UiController uicontroller, CollectionScreen screen) {
        uicontroller.collectionScreen = screen;
        return screen;
    }

    public static MembershipCanvas getMembershipScreen(UiController uicontroller) {
        return uicontroller.membershipScreen;
    }

    public static MembershipCanvas setMembershipScreen(UiController uicontroller, MembershipCanvas screen) {
        uicontroller.membershipScreen = screen;
        return screen;
    }

    public static ExitConfirmTask getExitScreen(UiController uicontroller) {
        return uicontroller.exitScreen;
    }

    /**
     * Used by command 99 inside the dispatch threads; dispatchAction and dispatchCommand assign
     * the field directly for their synchronous exit path.
     */
    public static ExitConfirmTask setExitScreen(UiController uicontroller, ExitConfirmTask screen) {
        uicontroller.exitScreen = screen;
        return screen;
    }
}
