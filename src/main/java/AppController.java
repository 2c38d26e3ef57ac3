/*
 * Starts the application and then moves it between screens. At startup it fetches a service
 * description over HTTP, copies its fields into static NetUtil and AppConfig settings, and picks a
 * first screen. After that, numbered actions run on background threads that lock this controller.
 * Each action usually records the id of the screen it leaves on a string stack, sets
 * currentScreen, and asks the content browser, player, download or category screens to render.
 * navigateBack pops those ids to rebuild the earlier view. The fetch methods parse XML with
 * KXmlParser into small result objects, and a server error element fills two fields of the result
 * instead of throwing. The dialog helpers remember the non-dialog screen underneath in
 * lastDisplayable, so a chain of dialogs falls back to one base screen.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.kxml2.io.KXmlParser;

/**
 * handleCommand is the callback for the dialogs this controller builds with itself as handler,
 * such as the offline notice in checkService. It ignores which command was chosen.
 */
public class AppController implements IndexedCommandHandler {
    /**
     * Null until checkService runs. The static helpers and both dispatch tables reach the
     * controller through this field rather than through the object they were called on.
     */
    public static AppController instance = null;
    /**
     * The MIDlet given to the constructor. refreshAll quits through it, and openBrowser uses it to
     * hand a URL to the platform and then end the application.
     */
    public static Client client;
    /**
     * Taken from the MIDlet in the constructor and read by the static dialog and busy helpers, so
     * a controller must be constructed before any of them is called.
     */
    public static Display display = null;
    /**
     * The screen a chain of dialogs returns to. showAlert, showDialog and showPrompt set it only
     * when the current screen is not a ProgressTextCanvas, so a second dialog over a first keeps
     * the first dialog's base. showError sets it on every call, even when the current screen is a
     * dialog.
     */
    public static Displayable lastDisplayable = null;
    /**
     * Created on demand by actions 0, 24 and 117. Most other actions, navigateBack, fetchCatalog
     * and fetchContentPage use it without a null check, so one of those three actions has to run
     * first.
     */
    public ContentBrowserScreen mainScreen = null;
    /**
     * Created on demand by the offline branches of checkService and by action 6. handleCommand and
     * navigateBack case 6 use it without creating it.
     */
    public PlayerScreen listScreen = null;
    /**
     * Built once in checkService. Action 2 loads a MediaInfo into it and starts its download
     * thread.
     */
    public DownloadCanvas mediaScreen = null;
    /**
     * Id of the screen now shown, and -1 when the home page is current or nothing has been
     * recorded. Action codes double as screen ids, with exceptions: action 37 records 114.
     * pushScreenId compares this value with the top of the stack, so it has to be updated after
     * each push, not before.
     */
    public int currentScreen = -1;
    /**
     * Holds numeric id strings pushed by pushScreenId (goTo(99) too). popScreenId and pushScreenId
     * parse the top entry as an int, so a Displayable pushed by pushScreen would make them throw.
     */
    private Stack screenStack = new Stack();
    /**
     * offlineMode and serviceDown are both set to true by checkService when the server's
     * needUpdate value is "0".
     */
    public boolean offlineMode = false;
    public boolean serviceDown = false;

    /**
     * client and display are static, so building a second controller replaces the values that
     * every earlier instance and the static helpers use.
     */
    public AppController(Client midlet) {
        client = midlet;
        display = Display.getDisplay(midlet);
    }

    /**
     * Runs on the caller's thread and blocks it through two network requests. On a server error or
     * an empty member value it shows an offline notice that leads to the player list. Otherwise it
     * copies the service fields and hands the first screen to goTo, which runs on another thread,
     * so checkService can return before that screen appears.
     */
    public void checkService() {
        // instance is set here rather than in the constructor. showMessage, and the dispatch code in
        // runAction and goTo, go through instance, so checkService must run before any of them.
        instance = this;
        // The splash canvas is made current before the network requests, so it is what shows while
        // they block and what stays on screen if they fail.
        SplashCanvas canvas = new SplashCanvas(this);
        display.setCurrent(canvas);
        mediaScreen = new DownloadCanvas(instance);

        try {
            // fetchServiceInfo turns a stream that could not be opened into errorCode "-1" and a
            // fixed message instead of throwing. That case therefore takes the offline dialog
            // below, not the outer catch.
            ServiceInfo info = fetchServiceInfo("http://203.0.113.10/rdp/v5.0/serviceinfo.aspx?flat=1&version=1.0");
            // Both error fields must be non-null. An error element that carries only one of them
            // falls through to the member test, and with member unset it still reaches the same
            // dialog.
            if (info.errorCode != null && info.errorInfo != null) {
                // The controller is passed as the dialog's handler, so confirming it calls
                // handleCommand, which opens the list screen through action 6.
                ProgressTextCanvas progress = new ProgressTextCanvas("\u63d0\u793a", "\u76ee\u524d\u68c0\u6d4b\u5230\u60a8\u7684\u624b\u673a\u7f51\u7edc\u5f02\u5e38\uff0c\u53ea\u80fd\u4f7f\u7528\u79bb\u7ebf\u64ad\u653e\u529f\u80fd\u3002", this);
                progress.setLeftCommand(new Command("\u786e\u5b9a", 1, 1));
                // The list screen is made lazily. It becomes the screen shown after the dialog is
                // dismissed, and handleCommand then opens it through goTo(6).
                if (listScreen == null)
                    listScreen = new PlayerScreen(this);
                // The list screen is set as the dialog's previous screen.
                progress.setPrevious(listScreen);
                display.setCurrent(progress);
                return;
            }

            // A missing or empty member gets the same offline dialog as a server error. The same
            // value is later parsed as a byte into NetUtil.stateCode, which decides between the
            // member-join page and the home page.
            if (info.member == null || info.member.equals("")) {
                ProgressTextCanvas progress = new ProgressTextCanvas("\u63d0\u793a", "\u76ee\u524d\u68c0\u6d4b\u5230\u60a8\u7684\u624b\u673a\u7f51\u7edc\u5f02\u5e38\uff0c\u53ea\u80fd\u4f7f\u7528\u79bb\u7ebf\u64ad\u653e\u529f\u80fd\u3002", this);
                progress.setLeftCommand(new Command("\u786e\u5b9a", 1, 1));
                if (listScreen == null)
                    listScreen = new PlayerScreen(this);
                progress.setPrevious(listScreen);
                display.setCurrent(progress);
                return;
            }

            // sendInfo is split on "|" and its first two parts are kept. For "A|B", channelCodeB
            // becomes "A" and channelCodeA becomes "B". A split with fewer than two parts makes
            // parts[1] throw, and the outer catch handles it.
            NetUtil.tokenI = info.port;
            NetUtil.tokenH = info.sendInfo;
            String[] parts = NetUtil.splitString(NetUtil.tokenH, "|");
            NetUtil.channelCodeB = parts[0];
            NetUtil.channelCodeA = parts[1];
            // An empty drm element is stored as null, so an empty element and a missing one leave
            // tokenG in the same state.
            NetUtil.tokenG = info.drm;
            if ("".equals(NetUtil.tokenG))
                NetUtil.tokenG = null;

            // itemCount and packageSize must be decimal integers. A missing element leaves the
            // field null, and Integer.parseInt(null) throws NumberFormatException into the outer
            // catch, which keeps the splash canvas on screen.
            NetUtil.itemCount = Integer.parseInt(info.itemCount);
            NetUtil.bufferSizeSmall = Integer.parseInt(info.packageSize);
            AppConfig.chunkSize = NetUtil.bufferSizeSmall; // the KB a DownloadCanvas request asks for
            NetUtil.updateUrl = info.updateUrl;
            NetUtil.updateInfo = info.updateInfo;
            NetUtil.needUpdate = info.needUpdate;
            NetUtil.randkeySeed = info.mdn;
            NetUtil.searchInfo = info.searchInfo;

            // A second request for the "Constitution" info page. Its des text replaces tokenF only
            // when present. A failed request throws, and the outer catch logs it and ends startup.
            StringTriple info2 = fetchInfo("Constitution");
            if (info2.first != null)
                NetUtil.tokenF = info2.first;

            // The three parses run in order inside one try, so the first failure skips the rest.
            // For example, an empty bufferSize element leaves info.bufferSize null, parseInt
            // throws, and stateCode keeps its previous value while modeFlag has already been set.
            try {
                NetUtil.modeFlag = Byte.parseByte(info.order);
                NetUtil.bufferSizeLarge = Integer.parseInt(info.bufferSize);
                NetUtil.stateCode = Byte.parseByte(info.member);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The optional texts replace the NetUtil values only when the server sent them. A
            // missing element leaves whatever those fields held before.
            if (info.orderInfo != null)
                NetUtil.tokenA = info.orderInfo;
            if (info.bodyInfo != null)
                NetUtil.bodyInfo = info.bodyInfo;
            if (info.scrollInfo != null)
                NetUtil.scrollInfo = info.scrollInfo;
            if (info.welcomeInfo != null)
                NetUtil.welcomeInfo = info.welcomeInfo;
            // needUpdate must not be null here, or equals throws into the outer catch. A value of
            // "0" also sets needUpdate to "0" (line 75), so the check at line 106 then routes to
            // the upgrade prompt.
            if (info.needUpdate.equals("0")) {
                // Copies the update version and URL. updateUrl was already copied above, and this
                // copy writes the same value again.
                NetUtil.updateVersion = info.updateVersion;
                NetUtil.updateUrl = info.updateUrl;
                offlineMode = true;
                serviceDown = true;
            }
            if (info.mdn != null && info.mdn.length() == 0) {
            }
            // Chooses the first screen. A needUpdate of "0" runs action 24, the upgrade prompt.
            // Otherwise a stateCode of 0 runs action 117, the member-join page, and any other
            // value runs action 0, the home page.
            if (NetUtil.needUpdate.equals("0"))
                instance.goTo(0x18);
            else {
                if (NetUtil.stateCode == 0)
                    instance.goTo(0x75);
                else
                    instance.goTo(0);
                // The record poller starts only on the non-upgrade path, and a new one starts each
                // time checkService reaches this line.
                new RecordPoller().start();
            }

        } catch (Exception e) {
            // Any startup failure lands here. It stores the message in hostName and errorMessage
            // but does not change the display, so the splash canvas stays current.
            NetUtil.hostName = (NetUtil.errorMessage = "\u76ee\u524d\u68c0\u6d4b\u5230\u60a8\u7684\u624b\u673a\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u5173\u95ed\u6b64\u7a0b\u5e8f\u540e\u91cd\u65b0\u8fd0\u884c\u3002");
            e.printStackTrace();
        }
    }

    /**
     * Returns at once. The action runs later on its own thread, which locks this controller.
     * params is handed over as the same array, not a copy, so a caller that changes it afterwards
     * changes what the action reads.
     */
    public void runAction(final int code, final Object[] params) {
        new Thread() {

            // An anonymous class cannot declare a constructor, so the instance initializer below
            // copies the captured code and params into these fields.
            private int action;
            private Object args[];
            final AppController outer;

            {
                outer = AppController.this;
                action = code;
                args = params;
            }

            public void run() {
                // Every action thread and the synchronized navigateBack share this monitor.
                // Actions therefore run one at a time and never interleave with a back step, and
                // an action blocked on a network request delays a back press until it finishes.
                synchronized (outer) {
                    try {
                        // Any exception, including a ClassCastException or NullPointerException
                        // from a wrong params layout, is only logged. The screen and the id stack
                        // stay as far as the action had got.
                        dispatch(action, args);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Most cases push the id being left, set currentScreen to the new id, ask mainScreen
            // to render, and make the browser current if it is not already. A code with no case
            // does nothing.
            private void dispatch(int actionId, Object opts[]) throws Exception {
                switch (actionId) {
                // pushScreenId runs before currentScreen changes, so the stack receives the id of
                // the screen being left. Swapping these two steps would record the home id
                // instead.
                case 0: // '\0'
                    if (outer.mainScreen == null)
                        outer.mainScreen = new ContentBrowserScreen(instance);
                    instance.pushScreenId(outer.currentScreen);
                    outer.mainScreen.showRecommendation();
                    instance.currentScreen = 0;
                    display.setCurrent(outer.mainScreen);
                    break;

                case 2: // '\002'
                    // opts[1] is read again below without a length check, so callers pass at
                    // least two entries. A second entry of "2" starts the download without showing
                    // the download canvas.
                    if (opts != null && opts[0] != null) {
                        MediaInfo param = (MediaInfo) opts[0];
                        outer.mediaScreen.activeDownload = param;
                        outer.mediaScreen.prepare();
                        // fileName is set only when the array has exactly two entries, so an array
                        // with three entries starts the download with the file name from prepare.
                        if (opts.length == 2 && opts[1] != null)
                            outer.mediaScreen.fileName = (String) opts[1];
                        outer.mediaScreen.startDownloadThread();
                        if (opts != null && opts[1] != null && !opts[1].equals("2"))
                            display.setCurrent(outer.mediaScreen);
                    }
                    break;

                // opts holds a base URL, a page number, a page size and a flag, all strings. A
                // null flag marks a new search and records the leaving screen. A non-null flag
                // pages within results already shown, so nothing is pushed.
                case 5: // '\005'
                    String req = (String) opts[0];
                    String page = (String) opts[1];
                    String size = (String) opts[2];
                    String flag = (String) opts[3];
                    // The fetch happens before any push, so a failed request throws out of
                    // dispatch and leaves the stack and currentScreen unchanged.
                    Record resp = outer.fetchContentPage(req, page, size);
                    if (flag == null) {
                        instance.pushScreenId(outer.currentScreen);
                        instance.currentScreen = 5;
                    }
                    outer.mainScreen.showSearchResults(resp, flag);
                    // display.setCurrent runs only when the browser is not already current, so
                    // paging inside the browser does not set it again.
                    if (!(display.getCurrent() instanceof ContentBrowserScreen))
                        display.setCurrent(outer.mainScreen);
                    break;

                // When a dialog is current, as after the offline notice, currentScreen is not
                // pushed. With null opts the list opens with its defaults. Otherwise opts must
                // hold an Integer, a Vector, a String and an Integer, in that order.
                case 6: // '\006'
                    if (!(display.getCurrent() instanceof ProgressTextCanvas))
                        instance.pushScreenId(outer.currentScreen);
                    if (outer.listScreen == null)
                        outer.listScreen = new PlayerScreen(instance);
                    if (opts != null) {
                        Integer index = (Integer) opts[0];
                        Vector groups = (Vector) opts[1];
                        String title = (String) opts[2];
                        Integer prevIndex = (Integer) opts[3];
                        outer.listScreen.openList(index.intValue(), groups, title, prevIndex.intValue(), false);
                    } else {
                        outer.listScreen.openList(-1, null, null, -1, false);
                    }
                    display.setCurrent(outer.listScreen);
                    // Unlike most cases, currentScreen changes after the display does.
                    outer.currentScreen = 6;
                    break;

                // The current screen is read once, before the fetch, and that same value decides
                // both whether to push and whether to switch the display. hint must be non-null,
                // and "0" sets followRedirects on the fetched catalog.
                case 8: // '\b'
                    Displayable current = display.getCurrent();
                    if (!(current instanceof ProgressTextCanvas))
                        instance.pushScreenId(outer.currentScreen);
                    String url = (String) opts[0];
                    String hint = (String) opts[1];
                    // fetchCatalog also stores this URL in mainScreen.listKey and
                    // mainScreen.localPath before its request, so both fields change even when the
                    // request fails.
                    Catalog catalog = outer.fetchCatalog(url);
                    if (hint.equals("0"))
                        catalog.followRedirects = true;
                    instance.currentScreen = 8;
                    outer.mainScreen.showPlaylist(catalog);
                    if (!(current instanceof ContentBrowserScreen))
                        display.setCurrent(outer.mainScreen);
                    break;

                // Fetches and shows a page only while the browser is current. In that case it
                // pushes the home id 0, and only when the query is null or empty. From any other
                // screen it redisplays the saved results without a request.
                case 9: // '\t'
                    if (display.getCurrent() instanceof ContentBrowserScreen) {
                        String src = (String) opts[0];
                        String num = (String) opts[1];
                        String max = (String) opts[2];
                        String query = (String) opts[3];
                        Record tb = outer.fetchContentPage(src, num, max);
                        if (query == null || query.equals(""))
                            instance.pushScreenId(0);
                        instance.currentScreen = 9;
                        outer.mainScreen.showSearchPageDirect(tb, query);
                    } else {
                        outer.mainScreen.restoreSearchResults();
                        display.setCurrent(outer.mainScreen);
                    }
                    break;

                // The leaving id is pushed, and currentScreen becomes 11, whether or not a catalog
                // URL was given. With no URL, nothing is fetched and the display is not changed.
                case 11: // '\013'
                    instance.pushScreenId(outer.currentScreen);
                    if (opts != null && opts[0] != null) {
                        String key = (String) opts[0];
                        Catalog pastIssues = outer.fetchCatalog(key);
                        outer.mainScreen.showPlaylist(pastIssues);
                    }
                    instance.currentScreen = 11;
                    break;

                // Only opts[0] is used, as the URL to fetch. The push follows a successful fetch,
                // so a failed request leaves the stack as it was.
                case 12: // '\f'
                    String ctxId = (String) opts[0];
                    String contentType = (String) opts[1];
                    String category = (String) opts[2];
                    MediaInfo item = outer.fetchMediaInfo(ctxId);
                    instance.pushScreenId(outer.currentScreen);
                    outer.mainScreen.showResourceDetail(item);
                    instance.currentScreen = 12;
                    break;

                // A new scan screen is built each time. It is registered as the library's scan
                // listener and made current before the rescan starts. The thread sleeps 100 ms in
                // between while still holding the controller lock.
                case 13: // '\r'
                    MusicCategoryScreen scanner = new MusicCategoryScreen(instance);
                    scanner.showScanPage();
                    MediaLibrary.setScanListener(scanner);
                    display.setCurrent(scanner);
                    Thread.sleep(100L);
                    MediaLibrary.getInstance().rescan();
                    break;

                case 14: // '\016'
                    // Refreshes the browser and then shows a fixed confirmation alert over it.
                    outer.mainScreen.refresh(true);
                    outer.showAlert("\u6dfb\u52a0\u6210\u529f!", null);
                    break;

                case 18: // '\022'
                    instance.pushScreenId(outer.currentScreen);
                    instance.currentScreen = 18;
                    outer.mainScreen.showRecommendFriend(false);
                    break;

                // mainScreen is created here if needed, because checkService can route to this
                // action before any other action has built it. The id stack is left alone.
                case 24: // '\030'
                    if (outer.mainScreen == null)
                        outer.mainScreen = new ContentBrowserScreen(instance);
                    outer.mainScreen.showUpgradePrompt();
                    display.setCurrent(outer.mainScreen);
                    break;

                // Records 114 rather than 37 and pushes nothing, so a later back step pops
                // whatever id is on top. Without a content id it changes only currentScreen.
                case 37: // '%'
                    instance.currentScreen = 114;
                    if (opts != null && opts[0] != null) {
                        String contentId = (String) opts[0];
                        outer.mainScreen.showColorRingRegister(contentId);
                        if (!(display.getCurrent() instanceof ContentBrowserScreen))
                            display.setCurrent(outer.mainScreen);
                    }
                    break;

                case 40: // '('
                    outer.mainScreen.confirmCancelOrder();
                    break;

                // Actions 42, 43 and 44 each build a new category screen and show categories 8, 11
                // and 9. They leave the id stack and currentScreen as they are.
                case 42: // '*'
                    MusicCategoryScreen scanner1 = new MusicCategoryScreen(instance);
                    scanner1.showCategory(8);
                    display.setCurrent(scanner1);
                    break;

                case 43: // '+'
                    MusicCategoryScreen scanner2 = new MusicCategoryScreen(instance);
                    scanner2.showCategory(11);
                    display.setCurrent(scanner2);
                    break;

                case 44: // ','
                    MusicCategoryScreen scanner3 = new MusicCategoryScreen(instance);
                    scanner3.showCategory(9);
                    display.setCurrent(scanner3);
                    break;

                // A new about screen is built on each call, and no id is recorded.
                case 69: // 'E'
                    AboutScreen about = new AboutScreen(instance);
                    display.setCurrent(about);
                    break;

                // Pushes the leaving id, records 101 and shows the scheduled tasks. Actions 103,
                // 105 and 106 follow the same pattern with other browser pages.
                case 101: // 'e'
                    instance.pushScreenId(outer.currentScreen);
                    instance.currentScreen = 101;
                    outer.mainScreen.showScheduleTasks();
                    break;

                // Several actions only forward to a browser method and leave the stack and
                // currentScreen as they are: 40, 102, 104, 107, 108, 109, 110, 113 and 116.
                case 102: // 'f'
                    outer.mainScreen.confirmOrder();
                    break;

                case 103: // 'g'
                    instance.pushScreenId(outer.currentScreen);
                    instance.currentScreen = 103;
                    outer.mainScreen.showRecommendFriend(true);
                    break;

                case 104: // 'h'
                    outer.mainScreen.showUpgradePrompt();
                    break;

                case 105: // 'i'
                    instance.pushScreenId(outer.currentScreen);
                    outer.mainScreen.showDownloadLog();
                    instance.currentScreen = 105;
                    break;

                case 106: // 'j'
                    instance.pushScreenId(outer.currentScreen);
                    instance.currentScreen = 106;
                    outer.mainScreen.showScheduleDownload();
                    break;

                case 107: // 'k'
                    outer.mainScreen.confirmDeleteAll();
                    break;

                case 108: // 'l'
                    outer.mainScreen.confirmDeleteSelected();
                    break;

                case 109: // 'm'
                    outer.mainScreen.moveSelectedDown();
                    break;

                case 110: // 'n'
                    outer.mainScreen.moveSelectedUp();
                    break;

                // With a Hashtable in opts[0], it replaces the browser's download queue and
                // reloads the detail without pushing anything. Without one, it pushes the leaving
                // id, records 111 and loads the selected download.
                case 111: // 'o'
                    if (opts != null && opts[0] != null) {
                        outer.mainScreen.downloadQueue = (Hashtable) opts[0];
                        outer.mainScreen.reloadDownloadDetail();
                        break;
                    }
                    instance.pushScreenId(outer.currentScreen);
                    instance.currentScreen = 111;
                    outer.mainScreen.loadSelectedDownload();
                    break;

                // opts[0] must be the UiComponent that was paged.
                case 112: // 'p'
                    UiComponent param = (UiComponent) opts[0];
                    outer.mainScreen.handlePageTurn(param);
                    break;

                case 113: // 'q'
                    outer.mainScreen.showMemberChoice();
                    break;

                // The push and the new id happen before the request. An error reply therefore
                // leaves 114 recorded while the alert shows over the previous screen.
                case 114: // 'r'
                    instance.pushScreenId(outer.currentScreen);
                    instance.currentScreen = 114;
                    if (opts != null && opts[0] != null) {
                        String url2 = (String) opts[0];
                        // The content id is appended to the tone-info URL as the last query value.
                        // item2.url then holds the bare id, not the full URL.
                        String url3 = "http://203.0.113.10/rdp/v5.0/tone/toneinfo.aspx?contentid=" + url2;
                        TrackItem item2 = fetchToneInfo(url3);
                        item2.url = url2;
                        // fetchToneInfo stores an error element's code in id and its text in
                        // imageUrl. Both present marks an error, and the text is shown as an alert
                        // instead of the set page.
                        if (item2.id != null && item2.imageUrl != null) {
                            String msg = item2.imageUrl;
                            outer.showAlert(msg, null);
                            return;
                        }
                        outer.mainScreen.showColorRingSet(item2);
                        if (!(display.getCurrent() instanceof ContentBrowserScreen))
                            display.setCurrent(outer.mainScreen);
                    }
                    break;

                // Sets the download-write and poller-stop flags before the task is removed from
                // the queue. Then it deletes the partial ".tmp" file and the finished file, and
                // redraws the task list.
                case 115: // 's'
                    try {
                        DownloadRecord rec = (DownloadRecord) opts[0];
                        DownloadCanvas.writeEnabled = false;
                        RecordPoller.stopRequested = true;
                        RecordQueue.getInstance().removeTask(rec);
                        MediaLibrary lib = MediaLibrary.getInstance();
                        // Cuts at the first dot, so the file name must contain one. For "a.b.mp3" this
                        // deletes "a.tmp" and then "a.b.mp3". A file name with no dot throws
                        // StringIndexOutOfBoundsException, which is logged by the catch below.
                        String s = rec.fileName.substring(0, rec.fileName.indexOf("."));
                        lib.deleteMedia(s + ".tmp");
                        lib.deleteMedia(rec.fileName);
                        outer.mainScreen.showScheduleTasks();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 116: // 't'
                    outer.mainScreen.showScheduleTasks();
                    break;

                // currentScreen is set before the browser may be created. Nothing is pushed, so a
                // back step from the member-join page pops whatever id was last recorded.
                case 117: // 'u'
                    instance.currentScreen = 117;
                    if (outer.mainScreen == null)
                        outer.mainScreen = new ContentBrowserScreen(instance);
                    outer.mainScreen.showMemberJoin();
                    display.setCurrent(outer.mainScreen);
                    break;
                }
            }
        }
        .start();
    }

    /**
     * Code 99 runs at once on the caller's thread and pushes the current screen's id, as a step to
     * another page does, so Back returns to it.
     * Every other code runs the same table as runAction, but opts is always null. Actions 5, 8,
     * 12, 112 and 115, and 9 while the browser is showing, throw NullPointerException on that
     * thread, and the exception is only logged.
     */
    public void goTo(final int code) {
        if (code == 99) {
            // Nothing is pushed before any screen has been set.
            Displayable current = display.getCurrent();
            if (current != null)
                pushScreenId(currentScreen);
        } else {
            // The thread has the same shape as in runAction, including the lock on the controller,
            // but its argument array is fixed to null.
            new Thread() {

                private int action;
                private Object args[];
                final AppController outer;

                {
                    outer = AppController.this;
                    action = code;
                    args = null;
                }

                public void run() {
                    synchronized (outer) {
                        try {
                            dispatch(action, args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // This table mirrors the one in runAction case for case. A change to either one
                // has to be copied into the other, or the same code behaves differently depending
                // on which entry point reached it.
                private void dispatch(int actionId, Object opts[]) throws Exception {
                    switch (actionId) {
                    case 0: // '\0'
                        if (outer.mainScreen == null)
                            outer.mainScreen = new ContentBrowserScreen(instance);
                        instance.pushScreenId(outer.currentScreen);
                        outer.mainScreen.showRecommendation();
                        instance.currentScreen = 0;
                        display.setCurrent(outer.mainScreen);
                        break;

                    case 2: // '\002'
                        // args is null on this path, so goTo(2) does nothing.
                        if (opts != null && opts[0] != null) {
                            MediaInfo param = (MediaInfo) opts[0];
                            outer.mediaScreen.activeDownload = param;
                            outer.mediaScreen.prepare();
                            if (opts.length == 2 && opts[1] != null)
                                outer.mediaScreen.fileName = (String) opts[1];
                            outer.mediaScreen.startDownloadThread();
                            if (opts != null && opts[1] != null && !opts[1].equals("2"))
                                display.setCurrent(outer.mediaScreen);
                        }
                        break;

                    case 5: // '\005'
                        String req = (String) opts[0];
                        String page = (String) opts[1];
                        String size = (String) opts[2];
                        String flag = (String) opts[3];
                        Record resp = outer.fetchContentPage(req, page, size);
                        if (flag == null) {
                            instance.pushScreenId(outer.currentScreen);
                            instance.currentScreen = 5;
                        }
                        outer.mainScreen.showSearchResults(resp, flag);
                        if (!(display.getCurrent() instanceof ContentBrowserScreen))
                            display.setCurrent(outer.mainScreen);
                        break;

                    case 6: // '\006'
                        // With null opts the list opens with its defaults. handleCommand relies on
                        // this.
                        if (!(display.getCurrent() instanceof ProgressTextCanvas))
                            instance.pushScreenId(outer.currentScreen);
                        if (outer.listScreen == null)
                            outer.listScreen = new PlayerScreen(instance);
                        if (opts != null) {
                            Integer index = (Integer) opts[0];
                            Vector groups = (Vector) opts[1];
                            String title = (String) opts[2];
                            Integer prevIndex = (Integer) opts[3];
                            outer.listScreen.openList(index.intValue(), groups, title, prevIndex.intValue(), false);
                        } else {
                            outer.listScreen.openList(-1, null, null, -1, false);
                        }
                        display.setCurrent(outer.listScreen);
                        outer.currentScreen = 6;
                        break;

                    case 8: // '\b'
                        Displayable disp = display.getCurrent();
                        if (!(disp instanceof ProgressTextCanvas))
                            instance.pushScreenId(outer.currentScreen);
                        String url = (String) opts[0];
                        String hint = (String) opts[1];
                        Catalog catalog = outer.fetchCatalog(url);
                        if (hint.equals("0"))
                            catalog.followRedirects = true;
                        instance.currentScreen = 8;
                        outer.mainScreen.showPlaylist(catalog);
                        if (!(disp instanceof ContentBrowserScreen))
                            display.setCurrent(outer.mainScreen);
                        break;

                    case 9: // '\t'
                        if (display.getCurrent() instanceof ContentBrowserScreen) {
                            String src = (String) opts[0];
                            String num = (String) opts[1];
                            String max = (String) opts[2];
                            String query = (String) opts[3];
                            Record tb = outer.fetchContentPage(src, num, max);
                            if (query == null || query.equals(""))
                                instance.pushScreenId(0);
                            instance.currentScreen = 9;
                            outer.mainScreen.showSearchPageDirect(tb, query);
                        } else {
                            outer.mainScreen.restoreSearchResults();
                            display.setCurrent(outer.mainScreen);
                        }
                        break;

                    case 11: // '\013'
                        instance.pushScreenId(outer.currentScreen);
                        // goTo(11) pushes the leaving id and records 11 but fetches no catalog.
                        if (opts != null && opts[0] != null) {
                            String key = (String) opts[0];
                            Catalog pastIssues = outer.fetchCatalog(key);
                            outer.mainScreen.showPlaylist(pastIssues);
                        }
                        instance.currentScreen = 11;
                        break;

                    case 12: // '\f'
                        String ctxId = (String) opts[0];
                        String contentType = (String) opts[1];
                        String category = (String) opts[2];
                        MediaInfo item = outer.fetchMediaInfo(ctxId);
                        instance.pushScreenId(outer.currentScreen);
                        outer.mainScreen.showResourceDetail(item);
                        instance.currentScreen = 12;
                        break;

                    case 13: // '\r'
                        MusicCategoryScreen scanner = new MusicCategoryScreen(instance);
                        scanner.showScanPage();
                        MediaLibrary.setScanListener(scanner);
                        display.setCurrent(scanner);
                        Thread.sleep(100L);
                        MediaLibrary.getInstance().rescan();
                        break;

                    case 14: // '\016'
                        outer.mainScreen.refresh(true);
                        outer.showAlert("\u6dfb\u52a0\u6210\u529f!", null);
                        break;

                    case 18: // '\022'
                        instance.pushScreenId(outer.currentScreen);
                        instance.currentScreen = 18;
                        outer.mainScreen.showRecommendFriend(false);
                        break;

                    case 24: // '\030'
                        if (outer.mainScreen == null)
                            outer.mainScreen = new ContentBrowserScreen(instance);
                        outer.mainScreen.showUpgradePrompt();
                        display.setCurrent(outer.mainScreen);
                        break;

                    case 37: // '%'
                        instance.currentScreen = 114;
                        // goTo(37) only sets currentScreen to 114.
                        if (opts != null && opts[0] != null) {
                            String contentId = (String) opts[0];
                            outer.mainScreen.showColorRingRegister(contentId);
                            if (!(display.getCurrent() instanceof ContentBrowserScreen))
                                display.setCurrent(outer.mainScreen);
                        }
                        break;

                    case 40: // '('
                        outer.mainScreen.confirmCancelOrder();
                        break;

                    case 42: // '*'
                        MusicCategoryScreen scanner1 = new MusicCategoryScreen(instance);
                        scanner1.showCategory(8);
                        display.setCurrent(scanner1);
                        break;

                    case 43: // '+'
                        MusicCategoryScreen scanner2 = new MusicCategoryScreen(instance);
                        scanner2.showCategory(11);
                        display.setCurrent(scanner2);
                        break;

                    case 44: // ','
                        MusicCategoryScreen scanner3 = new MusicCategoryScreen(instance);
                        scanner3.showCategory(9);
                        display.setCurrent(scanner3);
                        break;

                    case 69: // 'E'
                        AboutScreen about = new AboutScreen(instance);
                        display.setCurrent(about);
                        break;

                    case 101: // 'e'
                        instance.pushScreenId(outer.currentScreen);
                        instance.currentScreen = 101;
                        outer.mainScreen.showScheduleTasks();
                        break;

                    case 102: // 'f'
                        outer.mainScreen.confirmOrder();
                        break;

                    case 103: // 'g'
                        instance.pushScreenId(outer.currentScreen);
                        instance.currentScreen = 103;
                        outer.mainScreen.showRecommendFriend(true);
                        break;

                    case 104: // 'h'
                        outer.mainScreen.showUpgradePrompt();
                        break;

                    case 105: // 'i'
                        instance.pushScreenId(outer.currentScreen);
                        outer.mainScreen.showDownloadLog();
                        instance.currentScreen = 105;
                        break;

                    case 106: // 'j'
                        instance.pushScreenId(outer.currentScreen);
                        instance.currentScreen = 106;
                        outer.mainScreen.showScheduleDownload();
                        break;

                    case 107: // 'k'
                        outer.mainScreen.confirmDeleteAll();
                        break;

                    case 108: // 'l'
                        outer.mainScreen.confirmDeleteSelected();
                        break;

                    case 109: // 'm'
                        outer.mainScreen.moveSelectedDown();
                        break;

                    case 110: // 'n'
                        outer.mainScreen.moveSelectedUp();
                        break;

                    case 111: // 'o'
                        // With null opts, goTo(111) always takes the push-and-load path.
                        if (opts != null && opts[0] != null) {
                            outer.mainScreen.downloadQueue = (Hashtable) opts[0];
                            outer.mainScreen.reloadDownloadDetail();
                            break;
                        }
                        instance.pushScreenId(outer.currentScreen);
                        instance.currentScreen = 111;
                        outer.mainScreen.loadSelectedDownload();
                        break;

                    case 112: // 'p'
                        UiComponent param = (UiComponent) opts[0];
                        outer.mainScreen.handlePageTurn(param);
                        break;

                    case 113: // 'q'
                        outer.mainScreen.showMemberChoice();
                        break;

                    case 114: // 'r'
                        instance.pushScreenId(outer.currentScreen);
                        instance.currentScreen = 114;
                        // goTo(114) pushes the leaving id and records 114 but fetches nothing.
                        if (opts != null && opts[0] != null) {
                            String url2 = (String) opts[0];
                            String url3 = "http://203.0.113.10/rdp/v5.0/tone/toneinfo.aspx?contentid=" + url2;
                            TrackItem item2 = fetchToneInfo(url3);
                            item2.url = url2;
                            if (item2.id != null && item2.imageUrl != null) {
                                String msg = item2.imageUrl;
                                outer.showAlert(msg, null);
                                return;
                            }
                            outer.mainScreen.showColorRingSet(item2);
                            if (!(display.getCurrent() instanceof ContentBrowserScreen))
                                display.setCurrent(outer.mainScreen);
                        }
                        break;

                    case 115: // 's'
                        try {
                            DownloadRecord rec = (DownloadRecord) opts[0];
                            DownloadCanvas.writeEnabled = false;
                            RecordPoller.stopRequested = true;
                            RecordQueue.getInstance().removeTask(rec);
                            MediaLibrary lib = MediaLibrary.getInstance();
                            String s = rec.fileName.substring(0, rec.fileName.indexOf("."));
                            lib.deleteMedia(s + ".tmp");
                            lib.deleteMedia(rec.fileName);
                            outer.mainScreen.showScheduleTasks();
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 116: // 't'
                        outer.mainScreen.showScheduleTasks();
                        break;

                    case 117: // 'u'
                        instance.currentScreen = 117;
                        if (outer.mainScreen == null)
                            outer.mainScreen = new ContentBrowserScreen(instance);
                        outer.mainScreen.showMemberJoin();
                        display.setCurrent(outer.mainScreen);
                        break;
                    }
                }
            }
            .start();
        }
    }

    /**
     * Returns a ServiceInfo in every case except a failure in closing the stream. A stream that
     * could not be opened gives errorCode "-1" and a fixed message. A server error root fills
     * errorCode and errorInfo. A service root fills the matching fields. A parse failure after the
     * stream opened is logged and returns the fields read up to that point.
     */
    public ServiceInfo fetchServiceInfo(String url) throws Exception {
        ServiceInfo info = new ServiceInfo();
        InputStream stream = null;
        try {
            stream = NetUtil.openStreamCached(url, "GET", null, false);
            if (stream == null) {
                info.errorCode = "-1";
                info.errorInfo = "\u76ee\u524d\u68c0\u6d4b\u5230\u60a8\u7684\u624b\u673a\u7f51\u7edc\u5f02\u5e38\uff0c\u53ea\u80fd\u4f7f\u7528\u79bb\u7ebf\u64ad\u653e\u529f\u80fd\u3002";
                return info;
            }

            // A null encoding lets the parser choose the encoding from the XML itself.
            Object parser = new KXmlParser();
            ((KXmlParser) (parser)).setInput(stream, null);
            KXmlParser parser1 = ((KXmlParser) (parser));
            // Moves to the root start tag, whose name decides between the error layout and the
            // service layout.
            parser1.nextTag();

            String tag = ((KXmlParser) (parser)).getName();
            if (tag != null && tag.toLowerCase().equals("error")) {
                // In XmlPullParser terms, 2 is START_TAG, 3 is END_TAG and 1 is END_DOCUMENT. The
                // loop runs until nextTag reaches the root's end tag, and each child must be a
                // text-only element. nextText reads its text and leaves the parser on that child's
                // end tag, which the require call checks.
                while (((KXmlParser) (parser)).nextTag() != 3) {
                    KXmlParser parser3 = ((KXmlParser) (parser));
                    parser3.require(2, null, null);
                    String tagName = ((KXmlParser) (parser)).getName();
                    String tagValue = ((KXmlParser) (parser)).nextText();
                    if (tagName != null && tagName.toLowerCase().equals("validerrorcode"))
                        info.errorCode = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("validerrorinfo"))
                        info.errorInfo = tagValue;
                    KXmlParser parser5 = ((KXmlParser) (parser));
                    parser5.require(3, null, tagName);
                }
            } else {
                KXmlParser parser6 = ((KXmlParser) (parser));
                parser6.require(2, null, "service");
                while (((KXmlParser) (parser)).nextTag() != 3) {
                    KXmlParser parser8 = ((KXmlParser) (parser));
                    parser8.require(2, null, null);
                    String tagName = ((KXmlParser) (parser)).getName();
                    String tagValue = ((KXmlParser) (parser)).nextText();
                    // Tag names are compared in lower case, so "NeedUpdate" and "needupdate" fill
                    // the same field. description and any unlisted element have their text read
                    // and dropped.
                    if (tagName != null && tagName.toLowerCase().equals("description"))
                        ;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("mdn"))
                        info.mdn = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("packagesize"))
                        info.packageSize = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("itemcount"))
                        info.itemCount = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("needupdate"))
                        info.needUpdate = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("updateinfo"))
                        info.updateInfo = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("updateurl"))
                        info.updateUrl = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("updateversion"))
                        info.updateVersion = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("searchinfo"))
                        info.searchInfo = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("order"))
                        info.order = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("orderinfo"))
                        info.orderInfo = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("buffersize")) {
                        // An empty bufferSize is left as null. checkService's parse then throws
                        // inside its inner try, which skips the stateCode parse that comes after
                        // it.
                        if (tagValue != null && tagValue.length() != 0)
                            info.bufferSize = tagValue;
                    } else
                    if (tagName != null && tagName.toLowerCase().equals("scrollinfo"))
                        info.scrollInfo = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("bodyinfo"))
                        info.bodyInfo = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("welcomeinfo"))
                        info.welcomeInfo = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("devicecontrol"))
                        info.deviceControl = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("member"))
                        info.member = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("port"))
                        info.port = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("sendinfo"))
                        info.sendInfo = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("drm"))
                        info.drm = tagValue;
                    KXmlParser parser10 = ((KXmlParser) (parser));
                    parser10.require(3, null, tagName);
                }
                // After the service end tag, the next event must be END_DOCUMENT. Trailing content
                // makes require throw into the catch below, which logs it and returns the fields
                // already filled.
                KXmlParser parser11 = ((KXmlParser) (parser));
                parser11.require(3, null, "service");
                ((KXmlParser) (parser)).next();
                KXmlParser parser12 = ((KXmlParser) (parser));
                parser12.require(1, null, null);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // stream can still be null here only when openStreamCached threw. That case is
            // reported with the same offline error code as a null stream.
            if (stream == null) {
                info.errorCode = "-1";
                info.errorInfo = "\u76ee\u524d\u68c0\u6d4b\u5230\u60a8\u7684\u624b\u673a\u7f51\u7edc\u5f02\u5e38\uff0c\u53ea\u80fd\u4f7f\u7528\u79bb\u7ebf\u64ad\u653e\u529f\u80fd.";
                return info;
            }
        }
        finally
        {
            if(stream != null)
                try
                {
                    stream.close();
                    stream = null;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
        }        
        return info;        
    }

    /**
     * Needs mainScreen to exist, because its listKey and localPath are set to the URL before the
     * request. The root must be group. Children named catalogname, foreurl and catalog fill the
     * Catalog, and an error child ends parsing early. Any failure is logged and rethrown as an
     * Exception with a fixed message.
     */
    public Catalog fetchCatalog(String url) throws Exception {
        InputStream stream = null;
        mainScreen.listKey = url;
        mainScreen.localPath = url;
        try {
            stream = NetUtil.openHttpStream(url, "GET", null, true, true);
            Catalog result = new Catalog();
            Hashtable items = result.items;
            KXmlParser parser = new KXmlParser();
            parser.setInput(stream, null);
            parser.nextTag();
            parser.require(2, null, "group");
            while (parser.nextTag() != 3) {
                String tagName = parser.getName();
                // An error element inside group ends parsing early. The code goes into errorCode
                // and the info into errorInfo.
                if (tagName != null && tagName.toLowerCase().equals("error")) {
                    while (parser.nextTag() != 3) {
                        parser.require(2, null, null);
                        String tagName2 = parser.getName();
                        String tagValue = parser.nextText();
                        if (tagName2 != null && tagName2.toLowerCase().equals("validerrorcode"))
                            result.errorCode = tagValue;
                        else
                        if (tagName2 != null && tagName2.toLowerCase().equals("validerrorinfo"))
                            result.errorInfo = tagValue;
                        parser.require(3, null, tagName2);
                    }
                    return result;
                }
                if (tagName != null && tagName.toLowerCase().equals("catalogname")) {
                    parser.require(2, null, tagName);
                    result.name = parser.nextText();
                    parser.require(3, null, tagName);
                    continue;
                }
                if (tagName != null && tagName.toLowerCase().equals("foreurl")) {
                    parser.require(2, null, tagName);
                    result.pastIssuesUrl = parser.nextText();
                    parser.require(3, null, tagName);
                    continue;
                }
                if (tagName != null && tagName.toLowerCase().equals("catalog")) {
                    parser.require(2, null, "catalog");
                    // Items are keyed by position from 1. A catalog with three items gives keys
                    // "1", "2" and "3". A second catalog element starts again at 1 and overwrites
                    // those entries.
                    for (int i = 1; parser.nextTag() != 3; i++) {
                        parser.require(2, null, "item");
                        StringTriple item = new StringTriple();
                        // The attributes of each item are read in the fixed order title,
                        // catalogtype, url.
                        item.first = parser.getAttributeValue(null, "title");
                        item.second = parser.getAttributeValue(null, "catalogtype");
                        item.third = parser.getAttributeValue(null, "url");
                        // Reads the item's text and drops it, which moves the parser to the item's
                        // end tag. An item that contains child elements makes nextText throw.
                        parser.nextText();
                        parser.require(3, null, "item");
                        if (item != null)
                            items.put("" + i, item);
                    }
                } else
                    parser.nextText();
            }
            parser.require(3, null, "group");
            parser.next();
            parser.require(1, null, null);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        } finally {
            // hideBusy(false) runs whether the fetch succeeded or failed, so a ScreenCanvas that
            // is current stops its loading state.
            hideBusy(false);
            if (stream != null)
                stream.close();
        }
    }

    /**
     * The action becomes the type query value. An error root fills second with the code and third
     * with the text. An info root fills first from its des child. On success the result is
     * returned with first null if no des was sent.
     */
    public StringTriple fetchInfo(String action) throws Exception {
        String s = "http://203.0.113.10/rdp/v5.0/info.aspx?type=" + action;
        StringTriple r = new StringTriple();
        InputStream stream = null;
        try {
            stream = NetUtil.openStreamCached(s, "GET", null, false);
            KXmlParser parser = new KXmlParser();
            // UTF-8 is named here, while fetchServiceInfo lets the parser choose the encoding.
            parser.setInput(stream, "UTF-8");
            parser.nextTag();
            String tag = parser.getName();
            if (tag != null && tag.toLowerCase().equals("error")) {
                while (parser.nextTag() != 3) {
                    parser.require(2, null, null);
                    String tagName = parser.getName();
                    String tagValue = parser.nextText();
                    if (tagName != null && tagName.toLowerCase().equals("validerrorcode"))
                        r.second = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("validerrorinfo"))
                        r.third = tagValue;
                    parser.require(3, null, tagName);
                }
            } else {
                parser.require(2, null, "info");
                while (parser.nextTag() != 3) {
                    String tagName = parser.getName();
                    if (tagName.toLowerCase().equals("des")) {
                        parser.require(2, null, tagName);
                        r.first = parser.nextText();
                        parser.require(3, null, tagName);
                        continue;
                    }
                    // Other children of info are passed over: their text is read and dropped.
                    parser.require(2, null, tagName);
                    parser.nextText();
                    parser.require(3, null, tagName);
                }
                parser.require(3, null, "info");
                parser.next();
                parser.require(1, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        } finally {
            hideBusy(false);
            if (stream != null)
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return r;
    }

    /**
     * Pushes a Displayable onto the id stack, and the id helpers cannot parse it, so goTo(99)
     * pushes the current id instead.
     */
    public void pushScreen(Displayable screen) {
        screenStack.push(screen);
    }

    /**
     * Pushes the id as a decimal string unless the top of the stack already equals currentScreen.
     * The id passed in is not compared. With stack ["0"] and currentScreen 0, pushScreenId(0)
     * pushes nothing. With currentScreen 5 and top "0", pushScreenId(5) makes the stack ["0","5"].
     */
    public void pushScreenId(int id) {
        String value = "" + id;
        if (screenStack == null || screenStack.isEmpty()) {
            screenStack.push(value);
        } else {
            String top = String.valueOf(screenStack.peek());
            int currentId = Integer.parseInt(top);
            if (currentScreen != currentId)
                screenStack.push(value);
        }
    }

    /**
     * Returns -1 on an empty stack. Popping 0 or -1 clears whatever remains, so reaching home
     * drops the older history. For ["-1","0","5"], the first pop returns 5 and the next returns 0
     * and empties the stack.
     */
    public int popScreenId() {
        if (screenStack.isEmpty())
            return -1;
        int sd = Integer.parseInt((String) screenStack.pop());
        if (sd == 0 || sd == -1)
            screenStack.removeAllElements();
        return sd;
    }

    public void goBack() {
        navigateBack(false);
    }

    /**
     * Pops one id, or two when second is true and the first one equals currentScreen. The popped
     * id becomes currentScreen, and the switch rebuilds that view. Example: stack ["0","9"] with
     * currentScreen 9. With second false, 9 is popped and the search results come back. With
     * second true, 0 follows, the stack clears and the home page shows.
     */
    public synchronized void navigateBack(boolean second) {
        int temp = popScreenId();
        if (currentScreen == temp)
            if (second) {
                temp = popScreenId();
                currentScreen = temp;
            } else {
                currentScreen = temp;
            }
        else
            currentScreen = temp;
        // Ids with no case, including -1 from an empty stack, fall to default, which shows the
        // home page with currentScreen -1. Case 37 changes nothing on screen. Case 40 rebuilds the
        // home view without calling display.setCurrent.
        switch (temp) {
        default:
            currentScreen = -1;
            mainScreen.showRecommendation();
            display.setCurrent(mainScreen);
            break;

        case 0: // '\0'
            mainScreen.showRecommendation();
            currentScreen = -1;
            display.setCurrent(mainScreen);
            break;

        case 5: // '\005'
            mainScreen.restoreSearchResults();
            display.setCurrent(mainScreen);
            break;

        case 6: // '\006'
            display.setCurrent(listScreen);
            break;

        case 8: // '\b'
            mainScreen.showPrevious();
            display.setCurrent(mainScreen);
            break;

        case 9: // '\t'
            mainScreen.restoreSearchResults();
            display.setCurrent(mainScreen);
            break;

        case 11: // '\013'
            mainScreen.showNext();
            display.setCurrent(mainScreen);
            break;

        case 112: // 'p'
            mainScreen.showPrevious();
            display.setCurrent(mainScreen);
            break;

        case 37: // '%'
            break;

        case 114: // 'r'
            mainScreen.restoreSearchResults();
            display.setCurrent(mainScreen);
            break;

        case 18: // '\022'
            mainScreen.showRecommendFriend(false);
            display.setCurrent(mainScreen);
            break;

        case 109: // 'm'
            mainScreen.moveSelectedDown();
            display.setCurrent(mainScreen);
            break;

        case 110: // 'n'
            mainScreen.moveSelectedUp();
            display.setCurrent(mainScreen);
            break;

        case 111: // 'o'
            mainScreen.loadSelectedDownload();
            display.setCurrent(mainScreen);
            break;

        case 101: // 'e'
            mainScreen.showScheduleTasks();
            display.setCurrent(mainScreen);
            break;

        case 102: // 'f'
            mainScreen.confirmOrder();
            display.setCurrent(mainScreen);
            break;

        case 105: // 'i'
            mainScreen.showDownloadLog();
            display.setCurrent(mainScreen);
            break;

        case 107: // 'k'
            mainScreen.confirmDeleteAll();
            display.setCurrent(mainScreen);
            break;

        case 108: // 'l'
            mainScreen.confirmDeleteSelected();
            display.setCurrent(mainScreen);
            break;

        // Redisplays the resource the browser already holds, so going back does not make a new
        // request.
        case 12: // '\f'
            mainScreen.showResourceDetail(AppController.instance.mainScreen.currentResource);
            display.setCurrent(mainScreen);
            break;

        case 103: // 'g'
            mainScreen.showRecommendFriend(true);
            display.setCurrent(mainScreen);
            break;

        case 104: // 'h'
            mainScreen.showUpgradePrompt();
            display.setCurrent(mainScreen);
            break;

        case 40: // '('
            mainScreen.showRecommendation();
            break;
        }
    }

    /**
     * src must already carry a query string, because the page number and size are appended with
     * "&". src "x?id=7", page "2" and type "10" give "x?id=7&pageno=2&itemcount=10". An error root
     * fills title and subtitle. A content root fills the Record and keys each item by its overall
     * position.
     */
    public Record fetchContentPage(String src, String page, String type) throws Exception {
        Record bundle = new Record();
        InputStream stream = null;
        try {
            String url = src + "&pageno=" + page + "&itemcount=" + type;
            mainScreen.localPath = url;
            stream = NetUtil.openHttpStream(url, "GET", null, true, true);
            KXmlParser parser = new KXmlParser();
            parser.setInput(stream, "UTF-8");
            parser.nextTag();
            String tag = parser.getName();
            if (tag != null && tag.toLowerCase().equals("error")) {
                while (parser.nextTag() != 3) {
                    parser.require(2, null, null);
                    String tagName = parser.getName();
                    String tagValue = parser.nextText();
                    if (tagName != null && tagName.toLowerCase().equals("validerrorcode"))
                        bundle.title = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("validerrorinfo"))
                        bundle.subtitle = tagValue;
                    parser.require(3, null, tagName);
                }
                return bundle;
            }
            parser.require(2, null, "content");
            // items are keyed by their absolute position across pages
            int index = (Integer.parseInt(page) - 1) * Integer.parseInt(type) + 1;
            while (parser.nextTag() != 3) {
                String tagName = parser.getName();
                if (tagName.toLowerCase().equals("foreurl")) {
                    parser.require(2, null, "foreurl");
                    bundle.value = parser.nextText();
                    parser.require(3, null, "foreurl");
                    continue;
                }
                if (tagName.toLowerCase().equals("pagecount")) {
                    parser.require(2, null, "pagecount");
                    String value = parser.nextText();
                    // A blank pagecount leaves count unchanged instead of throwing.
                    if (value != null && value.trim().length() != 0)
                        bundle.count = Integer.parseInt(value);
                    parser.require(3, null, "pagecount");
                    continue;
                }
                if (tagName.toLowerCase().equals("grouptopic")) {
                    parser.require(2, null, "grouptopic");
                    bundle.type = parser.nextText();
                    parser.require(3, null, "grouptopic");
                    continue;
                }
                if (tagName.toLowerCase().equals("contentid")) {
                    parser.require(2, null, "contentid");
                    bundle.url = parser.nextText();
                    parser.require(3, null, "contentid");
                    continue;
                }
                if (tagName.toLowerCase().equals("groupcode")) {
                    parser.require(2, null, "groupcode");
                    bundle.label = parser.nextText();
                    parser.require(3, null, "groupcode");
                    continue;
                }
                if (tagName.toLowerCase().equals("member")) {
                    parser.require(2, null, "member");
                    bundle.description = parser.nextText();
                    parser.require(3, null, "member");
                    continue;
                }
                if (tagName.toLowerCase().equals("item")) {
                    parser.require(2, null, "item");
                    KeyValueHolder entry = new KeyValueHolder();
                    // Each item's children map to KeyValueHolder fields: topic to name, link to
                    // value, attachtypeid to extra and groupcode to tag. Other children are read
                    // and dropped.
                    while (parser.nextTag() != 3) {
                        parser.require(2, null, null);
                        String name = parser.getName();
                        String value = parser.nextText();
                        if (name != null && name.toLowerCase().equals("topic"))
                            entry.name = value;
                        else
                        if (name != null && name.toLowerCase().equals("link"))
                            entry.value = value;
                        else
                        if (name != null && name.toLowerCase().equals("attachtypeid"))
                            entry.extra = value;
                        else
                        if (name != null && name.toLowerCase().equals("groupcode"))
                            entry.tag = value;
                        parser.require(3, null, name);
                    }
                    String key = "" + index;
                    bundle.attributes.put(key, entry);
                    parser.require(3, null, "item");
                    index++;
                } else
                    parser.nextText();
            }
            parser.require(3, null, "content");
            parser.next();
            parser.require(1, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        } finally {
            hideBusy(false);
            closeQuietly(stream);
        }
        return bundle;
    }

    /**
     * An error root fills errorCode and errorInfo. Otherwise every child of the root is read as
     * trimmed text and matched by its lower-cased name. The root's own name is checked only at its
     * end tag, which must be content.
     */
    public MediaInfo fetchMediaInfo(String url) throws Exception {
        MediaInfo info = new MediaInfo();
        InputStream stream = null;
        try {
            stream = NetUtil.openHttpStream(url, "GET", null, false, true);
            KXmlParser parser = new KXmlParser();
            parser.setInput(stream, null);
            parser.nextTag();
            String tag = parser.getName();
            if (tag != null && tag.toLowerCase().equals("error")) {
                while (parser.nextTag() != 3) {
                    parser.require(2, null, null);
                    String tagName = parser.getName();
                    String tagValue = parser.nextText();
                    if (tagName != null && tagName.toLowerCase().equals("validerrorcode"))
                        info.errorCode = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("validerrorinfo"))
                        info.errorInfo = tagValue;
                    parser.require(3, null, tagName);
                }
                return info;
            }
            while (parser.nextTag() != 3) {
                String tagName = parser.getName();
                String tagValue = parser.nextText().trim();
                if (tagName != null && tagName.toLowerCase().equals("groupcode"))
                    info.groupCode = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("member")) {
                    info.member = tagValue;
                    System.out.println("mediaInfoDetail.member=" + info.member);
                } else
                if (tagName != null && tagName.toLowerCase().equals("topic"))
                    info.title = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("dcost"))
                    info.cost = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("d1prompt"))
                    info.highQualityNotice = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("d2prompt"))
                    info.lowQualityNotice = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("filename"))
                    info.fileName = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("discount"))
                    info.discountInfo = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("des"))
                    info.introduction = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("d2size"))
                    info.lowQualitySize = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("psize"))
                    info.listenSize = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("d1size"))
                    info.highQualitySize = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("d2url"))
                    info.lowQualityUrl = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("purl"))
                    info.listenUrl = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("d1url"))
                    info.highQualityUrl = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("attachtypeid"))
                    info.contentType = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("contentid"))
                    info.contentId = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("attachid"))
                    info.attachId = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("pretopic"))
                    info.preTopic = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("preinfo"))
                    info.preInfo = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("nexttopic"))
                    info.nextTopic = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("nextinfo"))
                    info.nextInfo = tagValue;
                else
                if (tagName != null && tagName.toLowerCase().equals("control"))
                    info.rightsFlags = tagValue;
                parser.require(3, null, tagName);
            }
            parser.require(3, null, "content");
            parser.next();
            parser.require(1, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        } finally {
            hideBusy(false);
            closeQuietly(stream);
        }
        return info;
    }

    /**
     * Static, so it can be called without a controller, although the hideBusy in its finally block
     * still reads the shared display. An error element's code lands in id and its text in
     * imageUrl, both trimmed, and action 114 treats both being set as an error. A toneinfo root
     * fills description and prompt.
     */
    public static TrackItem fetchToneInfo(String url) throws Exception {
        TrackItem track = new TrackItem();
        InputStream stream = null;
        try {
            stream = NetUtil.openHttpStream(url, "GET", null, false, true);
            KXmlParser parser = new KXmlParser();
            parser.setInput(stream, "UTF-8");
            parser.nextTag();
            String tag = parser.getName();
            if (tag != null && tag.toLowerCase().equals("error")) {
                while (parser.nextTag() != 3) {
                    parser.require(2, null, null);
                    String tagName = parser.getName();
                    String tagValue = parser.nextText().trim();
                    if (tagName != null && tagName.toLowerCase().equals("validerrorcode"))
                        track.id = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("validerrorinfo"))
                        track.imageUrl = tagValue;
                    parser.require(3, null, tagName);
                }
                return track;
            }
            parser.require(2, null, "toneinfo");
            while (parser.nextTag() != 3) {
                String tagName = parser.getName();
                if (tagName.toLowerCase().equals("des")) {
                    parser.require(2, null, tagName);
                    track.description = parser.nextText();
                    parser.require(3, null, tagName);
                    continue;
                }
                if (tagName.toLowerCase().equals("prompt")) {
                    parser.require(2, null, tagName);
                    track.prompt = parser.nextText();
                    parser.require(3, null, tagName);
                    continue;
                }
                parser.require(2, null, tagName);
                parser.nextText();
                parser.require(3, null, tagName);
            }
            parser.require(3, null, "toneinfo");
            parser.next();
            parser.require(1, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        } finally {
            hideBusy(false);
            closeQuietly(stream);
        }
        return track;
    }

    /**
     * nextText runs before getName, while the parser is on the child's end tag, which carries the
     * same name. A result child fills name and a description child fills artist. The root's name
     * is checked only at its end, which must be sub. An error element's code lands in url and its
     * text in imageUrl.
     */
    public static TrackInfo fetchSubscription(String url) throws Exception {
        TrackInfo result = new TrackInfo();
        InputStream stream = null;
        try {
            stream = NetUtil.openHttpStream(url, "GET", null, false, true);
            KXmlParser parser = new KXmlParser();
            parser.setInput(stream, "UTF-8");
            parser.nextTag();
            String tag = parser.getName();
            if (tag != null && tag.toLowerCase().equals("error")) {
                while (parser.nextTag() != 3) {
                    parser.require(2, null, null);
                    String tagName = parser.getName();
                    String tagValue = parser.nextText();
                    if (tagName != null && tagName.toLowerCase().equals("validerrorcode"))
                        result.url = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("validerrorinfo"))
                        result.imageUrl = tagValue;
                    parser.require(3, null, tagName);
                }
                return result;
            }
            while (parser.nextTag() != 3) {
                String tagValue = parser.nextText().trim();
                String tagName = parser.getName();
                if (tagName != null && tagName.toLowerCase().equals("result"))
                    result.name = tagValue;
                if (tagName != null && tagName.toLowerCase().equals("description"))
                    result.artist = tagValue;
            }
            parser.require(3, null, "sub");
            parser.next();
            parser.require(1, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        } finally {
            closeQuietly(stream);
            hideBusy(false);
        }
        return result;
    }

    /**
     * An error root fills album with the code and genre with the text. A toneset root maps isuser
     * to name, messagecode to path and messageinfo to artist. Other children are read and dropped.
     */
    public static ToneSetResult fetchToneSet(String url) throws Exception {
        ToneSetResult result = new ToneSetResult();
        InputStream stream = null;
        try {
            stream = NetUtil.openHttpStream(url, "GET", null, false, true);
            KXmlParser parser = new KXmlParser();
            parser.setInput(stream, "UTF-8");
            parser.nextTag();
            String tag = parser.getName();
            if (tag != null && tag.toLowerCase().equals("error")) {
                while (parser.nextTag() != 3) {
                    parser.require(2, null, null);
                    String tagName = parser.getName();
                    String tagValue = parser.nextText();
                    if (tagName != null && tagName.toLowerCase().equals("validerrorcode"))
                        result.album = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("validerrorinfo"))
                        result.genre = tagValue;
                    parser.require(3, null, tagName);
                }
                return result;
            }
            parser.require(2, null, "toneset");
            while (parser.nextTag() != 3) {
                String tagName = parser.getName();
                if (tagName.toLowerCase().equals("isuser")) {
                    parser.require(2, null, tagName);
                    result.name = parser.nextText();
                    parser.require(3, null, tagName);
                    continue;
                }
                if (tagName.toLowerCase().equals("messagecode")) {
                    parser.require(2, null, tagName);
                    result.path = parser.nextText();
                    parser.require(3, null, tagName);
                    continue;
                }
                if (tagName.toLowerCase().equals("messageinfo")) {
                    parser.require(2, null, tagName);
                    result.artist = parser.nextText();
                    parser.require(3, null, tagName);
                    continue;
                }
                parser.require(2, null, tagName);
                parser.nextText();
                parser.require(3, null, tagName);
            }
            parser.require(3, null, "toneset");
            parser.next();
            parser.require(1, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        } finally {
            closeQuietly(stream);
            hideBusy(false);
        }
        return result;
    }

    /**
     * An error root fills third with the code and fourth with the text. A subscribe root maps
     * messagecode to first and messageinfo to second. Other children are passed over with nextText
     * and no end-tag check.
     */
    public static TextBundle fetchSubscribe(String url) throws Exception {
        TextBundle result = new TextBundle();
        InputStream stream = null;
        try {
            stream = NetUtil.openHttpStream(url, "GET", null, false, true);
            KXmlParser parser = new KXmlParser();
            parser.setInput(stream, "UTF-8");
            parser.nextTag();
            String tag = parser.getName();
            if (tag != null && tag.toLowerCase().equals("error")) {
                while (parser.nextTag() != 3) {
                    parser.require(2, null, null);
                    String tagName = parser.getName();
                    String tagValue = parser.nextText();
                    if (tagName != null && tagName.toLowerCase().equals("validerrorcode"))
                        result.third = tagValue;
                    else
                    if (tagName != null && tagName.toLowerCase().equals("validerrorinfo"))
                        result.fourth = tagValue;
                    parser.require(3, null, tagName);
                }
                return result;
            }
            parser.require(2, null, "subscribe");
            while (parser.nextTag() != 3) {
                String tagName = parser.getName();
                if (tagName.toLowerCase().equals("messagecode")) {
                    parser.require(2, null, tagName);
                    result.first = parser.nextText();
                    parser.require(3, null, tagName);
                    continue;
                }
                if (tagName.toLowerCase().equals("messageinfo")) {
                    parser.require(2, null, tagName);
                    result.second = parser.nextText();
                    parser.require(3, null, tagName);
                } else
                    parser.nextText();
            }
            parser.require(3, null, "subscribe");
            parser.next();
            parser.require(1, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        } finally {
            closeQuietly(stream);
            hideBusy(false);
        }
        return result;
    }

    public static void sendSms(String text, String number) throws Exception {
        String address = "sms://" + number;
        MessageConnection connection;
        try {
            connection = (MessageConnection) Connector.open(address);
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setAddress(address);
            message.setPayloadText(text);
            connection.send(message);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Lets the finally blocks close a stream that may be null without a failed close replacing the
     * method's own result or exception.
     */
    public static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows an OK/Cancel prompt through the shared instance and leaves the id stack as it is.
     */
    public static void showMessage(String message, int index, IndexedCommandHandler handler) {
        instance.showPromptDefault(message, index, handler);
    }

    /**
     * Runs on its own thread and does not lock the controller, so it can overlap an action. An
     * imageUrl in the result marks an error reply, and its text is shown. Otherwise a name of "1"
     * sets modeFlag to 1 and the description is shown. A missing name makes equals throw, and the
     * catch shows the exception's message.
     */
    public void subscribe() {
        new Thread() {

            private final AppController outer;

            {
                outer = AppController.this;
            }

            public void run() {
                try {
                    TrackInfo result = fetchSubscription("http://203.0.113.10/rdp/v5.0/sub/subscription.aspx?");
                    if (result.imageUrl != null) {
                        outer.showAlert(result.imageUrl, null);
                    } else {
                        if (result.name.equals("1"))
                            NetUtil.modeFlag = 1;
                        outer.showAlert(result.artist, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The fetch methods wrap every failure in an Exception with a fixed message,
                    // so that message is what the error dialog shows.
                    showError(e.getMessage());
                }
            }
        }
        .start();
    }

    /**
     * Acts only when busy is true and the current screen is a ScreenCanvas. Other calls do
     * nothing.
     */
    public void showBusy(boolean busy) {
        if (busy && display.getCurrent() instanceof ScreenCanvas)
            ((ScreenCanvas) display.getCurrent()).setLoading(busy);
    }

    /**
     * Called from every fetch's finally block with false. It has an effect only while a
     * ScreenCanvas is current.
     */
    public static void hideBusy(boolean busy) {
        if (!busy && display.getCurrent() instanceof ScreenCanvas)
            ((ScreenCanvas) display.getCurrent()).stopLoading(busy);
    }

    /**
     * Unlike showAlert, this sets lastDisplayable to the current screen even when that screen is a
     * dialog. Both branches therefore set the same previous screen, and a later dialog opened over
     * this one returns to that earlier dialog.
     */
    public static void showError(String message) {
        ProgressTextCanvas dialog = new ProgressTextCanvas("\u5f02\u5e38", message);
        dialog.setLeftCommand(new Command("\u786e\u5b9a", 1, 1));
        Displayable current = display.getCurrent();
        lastDisplayable = current;
        if (current instanceof ProgressTextCanvas)
            dialog.setPrevious(lastDisplayable);
        else
            dialog.setPrevious(display.getCurrent());
        display.setCurrent(dialog);
    }

    /**
     * Stops playback only if the list screen was ever created, then asks the MIDlet to quit.
     */
    public static void refreshAll() {
        if (instance.listScreen != null)
            instance.listScreen.stopPlayback();
        client.quit();
    }

    /**
     * The dialog is built without a handler, so the handler argument has no effect. When a dialog
     * is already current, the new one takes the stored base screen as its previous screen, not
     * that dialog.
     */
    public void showAlert(String message, IndexedCommandHandler handler) {
        ProgressTextCanvas dialog = new ProgressTextCanvas("\u63d0\u793a", message);
        dialog.setLeftCommand(new Command("\u786e\u5b9a", 1, 1));
        Displayable current = display.getCurrent();
        if (current instanceof ProgressTextCanvas) {
            dialog.setPrevious(lastDisplayable);
        } else {
            lastDisplayable = current;
            dialog.setPrevious(current);
        }
        display.setCurrent(dialog);
    }

    /**
     * Like showAlert, but the caller supplies both commands, and the handler and index reach the
     * dialog so the command can be reported back.
     */
    public void showDialog(String message, Command leftCommand, Command rightCommand, int index, IndexedCommandHandler handler) {
        ProgressTextCanvas dialog = new ProgressTextCanvas("\u63d0\u793a", message, handler, index);
        dialog.setLeftCommand(leftCommand);
        dialog.setRightCommand(rightCommand);
        Displayable current = display.getCurrent();
        if (current instanceof ProgressTextCanvas) {
            dialog.setPrevious(lastDisplayable);
        } else {
            lastDisplayable = current;
            dialog.setPrevious(current);
        }
        display.setCurrent(dialog);
    }

    /**
     * A negative screenId only shows an OK/Cancel dialog. A zero or positive one also pushes an id
     * and makes it currentScreen first, so a later back step treats the prompt as a screen.
     * Because pushScreenId compares the old currentScreen with the top of the stack, with
     * currentScreen 101 and top "0", showPrompt(..., 107) pushes "107" and then records 107.
     */
    public void showPrompt(String message, int index, IndexedCommandHandler handler, int screenId) {
        if (screenId < 0) {
            ProgressTextCanvas dialog = new ProgressTextCanvas("\u63d0\u793a", message, handler, index);
            dialog.setLeftCommand(new Command("\u786e\u5b9a", 1, 1));
            dialog.setRightCommand(new Command("\u53d6\u6d88", 1, 1));
            Displayable current = display.getCurrent();
            if (current instanceof ProgressTextCanvas) {
                dialog.setPrevious(lastDisplayable);
            } else {
                lastDisplayable = current;
                dialog.setPrevious(current);
            }
            display.setCurrent(dialog);
        } else {
            pushScreenId(screenId);
            this.currentScreen = screenId;
            ProgressTextCanvas dialog = new ProgressTextCanvas("\u63d0\u793a", message, handler, index);
            dialog.setLeftCommand(new Command("\u786e\u5b9a", 1, 1));
            dialog.setRightCommand(new Command("\u53d6\u6d88", 1, 1));
            Displayable current = display.getCurrent();
            if (current instanceof ProgressTextCanvas) {
                dialog.setPrevious(lastDisplayable);
            } else {
                lastDisplayable = current;
                dialog.setPrevious(current);
            }
            display.setCurrent(dialog);
        }
    }

    /**
     * Uses -1 so the prompt leaves the id stack and currentScreen unchanged.
     */
    public void showPromptDefault(String message, int index, IndexedCommandHandler handler) {
        showPrompt(message, index, handler, -1);
    }

    /**
     * Opens the cache directory read-write (Connector mode 3) and deletes each listed entry by
     * joining the directory URL directly to the entry name. A missing directory still shows the
     * success alert. The first failed delete is rethrown and ends the loop, so files already
     * deleted stay gone, and an error dialog is shown.
     */
    public void clearCache() {
        FileConnection connection = null;
        try {
            String path = MediaLibrary.getInstance().getCacheDirectory();
            connection = (FileConnection) Connector.open(path, 3);
            if (connection.exists()) {
                Enumeration files = connection.list();
                while (files.hasMoreElements()) {
                    FileConnection file = null;
                    try {
                        file = (FileConnection) Connector.open(path + (String) files.nextElement());
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    } finally {
                        if (file != null)
                            file.close();
                    }
                }
            }
            instance.showAlert("\u7f13\u5b58\u5df2\u6e05\u7a7a", null);
        } catch (Exception e) {
            e.printStackTrace();
            showError("\u6e05\u7a7a\u5931\u8d25");
        } finally {
            if (connection != null)
                try {
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * After the platform accepts the URL, the application ends itself through notifyDestroyed. A
     * null URL does nothing. If the platform refuses, an error dialog is shown and the application
     * keeps running.
     */
    public void openBrowser(String url) {
        if (url != null) {
            try {
                client.platformRequest(url);
                client.notifyDestroyed();
            } catch (Exception e) {
                System.out.println("call brower faild");
                e.printStackTrace();
                showError("\u65e0\u6cd5\u6253\u5f00WAP\u9875\u9762\uff0c\u4e0d\u80fd\u8fde\u63a5\u5230\u4e0b\u8f7d\u4e1a\u52a1");
            }
        }
    }

    /**
     * Requires listScreen, which checkService creates before showing the dialog that calls back
     * here. The resume flag is set before action 6 runs with null opts, which reopens the list
     * with its defaults.
     */
    public void handleCommand(Command command, int index) {
        listScreen.resumeRequested = true;
        goTo(6);
    }
}
