/*
 * Builds and drives the browsing screens of a music client: catalog pages, server-paged content
 * lists, keyword search, resource detail, the scheduled-download queue and its log, and
 * membership, help, upgrade and ring-tone pages. Most show methods clear the canvas with refresh,
 * attach items and commands, then call addWidget with a state code. That code comes back as
 * uiState in handleCommand(Command, int), which dispatches per state, while a selected list item
 * arrives at handleCommand(Command, UiComponent). Network work is handed to the controller through
 * runAction, with an action code and an Object array, or runs on short-lived threads that reach
 * private members through static accessors. Paging state lives in viewState, pageNumber,
 * selectedIndex, resultPage and playlistData, and progress from DownloadCanvas updates the queue
 * page through onProgress.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreFullException;

/**
 * One instance serves many pages, so fields set while building one page, such as currentResource,
 * choiceList and the input fields, are read later by the command handler of that page's state.
 */
public class ContentBrowserScreen
    extends ScreenCanvas
        implements IndexedCommandHandler, CommandHandler, DownloadListener
{
    /**
     * Navigation and background work go through it; runAction takes an action code and an Object
     * array whose layout depends on the code.
     */
    private AppController controller;
    /**
     * Which list kind is on screen: 1 a catalog paged locally, 2 a server-paged list, 23 a search,
     * 7 the download log, 24 the download queue. handlePageTurn, reloadCurrentPage and onProgress
     * branch on it.
     */
    private byte viewState;
    /**
     * URL of the last item opened; showSearchResults copies it into returnUrl when returnUrl is
     * still empty.
     */
    public String currentUrl = "";
    /**
     * Key passed to controller.fetchCatalog when a local catalog page is reloaded.
     */
    public String listKey;
    /**
     * Its md5Hex names the cache file that the refresh command deletes before reloading.
     */
    public String localPath;
    /**
     * Full search URL built from the encoded keyword; nextSearchPage and prevSearchPage request
     * its other pages.
     */
    private String searchUrl = "";
    /**
     * Zero-based page of playlistData; -1 means no page chosen yet, and the show methods step it
     * to 0 before showing.
     */
    private int selectedIndex = -1;
    /**
     * One-based page of a server list or search, reset to 1 for a fresh result and changed by the
     * page-turn methods before they send the request.
     */
    private int pageNumber = 1;
    /**
     * Page-link items. handlePageTurn tells them apart by their text, not by these fields.
     */
    private TextItem nextPageItem;
    private TextItem prevPageItem;
    /**
     * Content ID sent by the state 12 order command; set by showResourceDetail and
     * showColorRingSet.
     */
    private String contentId;
    /**
     * Catalog shown by showPage; its items are keyed by one-based position as strings.
     */
    private Catalog playlistData;
    /**
     * Last server page shown; its count is used as the page total when turning pages.
     */
    private Record resultPage;
    // The state resultPage was shown in (2 list, 23 search), which restoreSearchResults brings back.
    private byte resultState;
    /**
     * Base URL that server-list page turns request again; also passed with page-link items to
     * action 112.
     */
    public String returnUrl;
    private String pageTitle;
    /**
     * Set to "3" when a search starts; showResourceDetail then registers state 23 instead of 3.
     */
    public String mode = "0";
    private String searchKeyword;
    /**
     * Inputs of the recommend-friend form (phone and name), of the SMS upgrade form, of the
     * schedule hour pickers and of the search form, in that order.
     */
    private TimeSetting phoneInput;
    private TimeSetting nameInput;
    private TimeSetting friendPhoneInput;
    private TimeSetting startTimeInput;
    private TimeSetting endTimeInput;
    private TimeSetting searchInput;
    /**
     * Unfinished tasks keyed "1" to "n" by queue position; list item numbers, the move commands
     * and onProgress all rely on that keying.
     */
    public Hashtable downloadQueue;
    /**
     * Text of each queue entry as shown, filled by showScheduleTasks; null when the queue is
     * empty.
     */
    private String[] itemLabels;
    /**
     * Icons loaded once on first use and then reused.
     */
    private Image progressIcon;
    private Image queueIcon;
    public String pendingUrl;
    /**
     * Resource the listen, download and action-114 commands act on; set by showResourceDetail or
     * rebuilt from a queue record.
     */
    public MediaInfo currentResource;
    /**
     * Children of the two download parent commands. Both qualities use the same pair of labels, so
     * handlers compare these by identity instead of by label.
     */
    private Command downloadHighNowCmd;
    private Command scheduleHighCmd;
    private Command downloadLowNowCmd;
    private Command scheduleLowCmd;
    /**
     * Set when a highlighted entry is opened; gates the friend-recommendation and constitution
     * commands on list pages.
     */
    private boolean memberFlag;
    /**
     * Queue position chosen by loadSelectedDownload and reused by reloadDownloadDetail; -1 until a
     * choice is made.
     */
    public static int selectedDownloadIndex = -1;
    /**
     * Parent command under which addBaseCommands nests the seven navigation entries.
     */
    public Command navigateCmd;
    public Command exitCmd;
    public Command homeCmd;
    public Command playNowCmd;
    public Command clubRecommendCmd;
    public Command chartCmd;
    public Command newReleaseCmd;
    public Command allSongsCmd;
    public Command searchCmd;
    public Command backCmd;
    public Command refreshCmd;
    public Command readLogCmd;
    public Command deleteLogCmd;
    /**
     * Shared by the membership-choice page (state 32) and the upgrade prompt (state 10); each
     * handler reads whichever list was built last.
     */
    private ChoiceList choiceList;

    /**
     * Creates the shared navigation commands once so the same objects are reused on every page.
     * The numeric Command types are the MIDP ones: 1 SCREEN, 2 BACK and 7 EXIT, all at priority 1.
     */
    public ContentBrowserScreen(AppController controller)
    {
        this.itemLabels = null;
        this.pendingUrl = null;
        this.navigateCmd = new Command("\u5bfc\u822a", 1, 1);
        this.exitCmd = new Command("\u9000\u51fa", 7, 1);
        this.homeCmd = new Command("\u4e3b\u754c\u9762", 1, 1);
        this.playNowCmd = new Command("\u73b0\u5728\u64ad\u653e", 1, 1);
        this.clubRecommendCmd = new Command("\u4ff1\u4e50\u90e8\u7279\u522b\u63a8\u8350", 1, 1);
        this.chartCmd = new Command("\u65e0\u7ebf\u97f3\u4e50\u6392\u884c\u699c", 1, 1);
        this.newReleaseCmd = new Command("\u65e0\u7ebf\u9996\u53d1", 1, 1);
        this.allSongsCmd = new Command("\u6b4c\u66f2\u5927\u5168", 1, 1);
        this.searchCmd = new Command("\u641c\u7d22", 1, 1);
        this.backCmd = new Command("\u8fd4\u56de", 2, 1);
        this.refreshCmd = new Command("\u5237\u65b0\u5217\u8868", 1, 1);
        this.readLogCmd = new Command("\u8bfb\u53d6\u65e5\u5fd7", 1, 1);
        this.deleteLogCmd = new Command("\u5220\u9664\u65e5\u5fd7", 1, 1);
        this.controller = controller;
        // Registers this screen with DownloadCanvas so download progress reaches onProgress.
        registerDownloadListener();
    }

    public void registerDownloadListener()
    {
        DownloadCanvas.addListener(this);
    }

    /**
     * Shows the first page of a locally held catalog. A null catalog leaves only the base
     * commands. A catalog with no items keeps the previous playlistData but computes zero pages
     * from its own size, so again only base commands are added.
     */
    public void showPlaylist(Catalog playlistData)
    {
        if (playlistData == null)
        {
            addBaseCommands();
            return;
        }
        this.selectedIndex = -1;
        viewState = 1;
        // Only a non-empty catalog replaces the stored one, which showPage and the page-turn
        // methods read.
        if (playlistData.items.size() > 0)
            this.playlistData = playlistData;
        refresh(false);
        useDefaultHeader();
        int pageCount = pageCount(playlistData.items.size());
        if (pageCount == 0)
        {
            addBaseCommands();
            return;
        }
        // Steps from -1 to the first page, clamped to the last: with 3 pages 0 < 2 gives 0; with 1
        // page 0 < 0 fails and pageCount - 1 also gives 0.
        selectedIndex = selectedIndex + 1 < pageCount - 1 ? selectedIndex + 1 : pageCount - 1;
        // showPage rebuilds the items and registers state 1; the page links are attached after the
        // page's entries.
        showPage(selectedIndex);
        updatePageLinks(pageCount, selectedIndex);
    }


    /**
     * Moves one page back in playlistData. The index is clamped at -1 and, if it reached -1, set
     * to 0: from 2 it shows page 1; from 0 it goes to -1 and then back to 0.
     */
    public void showPrevious()
    {
        if (playlistData == null)
        {
            addBaseCommands();
            return;
        }
        selectedIndex = selectedIndex - 1 < -1 ? -1 : selectedIndex - 1;
        refresh(false);
        viewState = 1;
        useDefaultHeader();
        int pageCount = pageCount(playlistData.items.size());
        if (pageCount == 0)
        {
            addBaseCommands();
            return;
        }
        if (selectedIndex == -1)
            selectedIndex = selectedIndex + 1 < pageCount - 1 ? selectedIndex + 1 : pageCount - 1;
        showPage(selectedIndex);
        updatePageLinks(pageCount, selectedIndex);
    }

    /**
     * Decrements and then increments selectedIndex, each step clamped, so the index ends where it
     * started unless it was past the last page: with 3 pages, 1 becomes 0 and then 1; -1 stays -1
     * and then becomes 0.
     */
    public void showNext()
    {
        if (playlistData == null)
        {
            addBaseCommands();
            return;
        }
        selectedIndex = selectedIndex - 1 < -1 ? -1 : selectedIndex - 1;
        refresh(false);
        viewState = 1;
        useDefaultHeader();
        int pageCount = pageCount(playlistData.items.size());
        if (pageCount == 0)
        {
            addBaseCommands();
            return;
        }
        selectedIndex = selectedIndex + 1 < pageCount - 1 ? selectedIndex + 1 : pageCount - 1;
        showPage(selectedIndex);
        updatePageLinks(pageCount, selectedIndex);
    }

    /**
     * Shows one server page of a list or search result. Attributes are keyed by absolute one-based
     * position, record.count serves as the page total, and s tells whether the page came from a
     * page turn.
     */
    public void showSearchResults(Record record, String s)
    {
        if (record == null)
            return;
        // A search keeps state 23 so page turns keep using searchUrl; any other result becomes a
        // server list, state 2, paged through returnUrl.
        if (viewState != 23)
            viewState = 2;
        resultPage = record;
        resultState = viewState;
        // A page turn has already set pageNumber in nextPageRequest or prevPageRequest and passes
        // "nextpage" or "prepage"; any other call starts again at page 1.
        if (s == null || !s.equals("nextpage"))
        {
            if (s == null || !s.equals("prepage"))
                pageNumber = 1;
        }
        refresh(false);
        useDefaultHeader();
        pageTitle = record.type;
        setTitle(record.type);
        // returnUrl is set only while empty, so later page turns keep requesting the first list
        // URL even after currentUrl changes.
        if (returnUrl == null || returnUrl.equals(""))
            returnUrl = currentUrl;
        Image image = null;
        try
        {
            // A missing icon only prints a trace, and the items are then shown without an image.
            image = Image.createImage("/1.png");
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        if (record != null && record.attributes.size() > 0)
        {
            for (int i = 1; i <= record.attributes.size(); i++)
            {
                // Attribute keys are absolute one-based positions across all pages. With
                // itemCount 10 on page 3, i = 1 reads key "21".
                String s2 = "" + ((pageNumber - 1) * NetUtil.itemCount + i);
                KeyValueHolder entry = (KeyValueHolder)record.attributes.get(s2);
                // Stops at the first position that is not present, so a gap in the keys ends the
                // list instead of dereferencing null.
                if (entry == null)
                    break;
                TextItem textitem = new TextItem(s2 + "." + entry.name);
                // label carries the entry's value and data the whole entry; the item handler tests
                // label for the detail URL and reads extra from data.
                textitem.label = entry.value;
                textitem.data = entry;
                textitem.setImage(image);
                textitem.setListener(this);
                attachItem(textitem);
            }

            // Page links take record.count as the number of pages and pageNumber as the current
            // one-based page.
            updatePageLinks(record.count, pageNumber);
            if (record.value != null && record.value.trim().length() != 0)
                addCommand(new Command("\u5f80\u671f\u56de\u987e", 1, 1));
            // The membership command follows the global state code: 0 offers joining, 1 upgrading,
            // and 2 recommending a friend only after a highlighted entry set memberFlag.
            if (NetUtil.stateCode == 0)
                addCommand(new Command("\u52a0\u5165\u4ff1\u4e50\u90e8", 1, 1));
            else if (NetUtil.stateCode == 1)
                addCommand(new Command("\u5347\u7ea7\u4e3a\u9ad8\u7ea7\u4f1a\u5458", 1, 1));
            else if (NetUtil.stateCode == 2 && memberFlag)
                addCommand(new Command("\u63a8\u8350\u597d\u53cb\u52a0\u5165\u4ff1\u4e50\u90e8", 1, 1));
            addCommand(refreshCmd);
        }
        else
        {
            // With no records a centred, non-selectable notice replaces the list, and no page
            // links or list commands are added.
            setTitle("\u63d0\u793a");
            TextItem textitem1 = new TextItem("");
            textitem1.setText("\u6ca1\u6709\u627e\u5230\u7b26\u5408\u6761\u4ef6\u7684\u8bb0\u5f55");
            textitem1.alignment = 1;
            textitem1.selectable = false;
            attachItem(textitem1);
        }
        addBaseCommands();
        // Registered as state 2 in both cases, so its commands reach handleContentCommand even
        // when viewState is 23.
        addWidget(this, 2);
    }

    /**
     * Redraws resultPage at the current pageNumber without a network request and restores the
     * state it was shown in. With no stored attributes it leaves through controller.goBack
     * instead.
     */
    public void restoreSearchResults()
    {
        refresh(false);
        // resultState was saved together with resultPage, so page turns resume as a list or as a
        // search.
        viewState = resultState;
        useDefaultHeader();
        pageTitle = resultPage.type;
        setTitle(resultPage.type);
        Image image = null;
        try
        {
            image = Image.createImage("/1.png");
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        if (resultPage != null && resultPage.attributes.size() > 0)
        {
            try
            {
                // Unlike showSearchResults there is no gap check: an absent key gives a null
                // entry, the exception leaves the loop, and the items attached so far stay on
                // screen.
                for (int position = 1; position <= resultPage.attributes.size(); position++)
                {
                    String attrKey = "" + ((pageNumber - 1) * NetUtil.itemCount + position);
                    KeyValueHolder attrData = (KeyValueHolder)resultPage.attributes.get(attrKey);
                    TextItem attrItem = new TextItem(attrKey + "." + attrData.name);
                    attrItem.label = attrData.value;
                    attrItem.data = attrData;
                    attrItem.setImage(image);
                    attrItem.setListener(this);
                    attachItem(attrItem);
                }

            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            updatePageLinks(resultPage.count, pageNumber);
            if (resultPage.value != null && resultPage.value.trim().length() != 0)
                addCommand(new Command("\u5f80\u671f\u56de\u987e", 1, 1));
            if (NetUtil.stateCode == 0)
                addCommand(new Command("\u52a0\u5165\u4ff1\u4e50\u90e8", 1, 1));
            else if (NetUtil.stateCode == 1)
                addCommand(new Command("\u5347\u7ea7\u4e3a\u9ad8\u7ea7\u4f1a\u5458", 1, 1));
            else if (NetUtil.stateCode == 2 && memberFlag)
                addCommand(new Command("\u63a8\u8350\u597d\u53cb\u52a0\u5165\u4ff1\u4e50\u90e8", 1, 1));
            addCommand(refreshCmd);
            addBaseCommands();
            addWidget(this, 2);
        } else
        {
            controller.goBack();
        }
    }

    /**
     * Shows a resource's introduction with only the commands its rights and URLs allow.
     * rightsFlags must be exactly four characters; any other length leaves every permission off,
     * the discount command included.
     */
    public void showResourceDetail(MediaInfo mediaInfo)
    {
        refresh(false);
        currentResource = mediaInfo;
        setTitle(mediaInfo.title);
        contentId = mediaInfo.contentId;
        TextItem textitem = new TextItem(currentResource.introduction);
        textitem.selectable = false;
        attachItem(textitem);
        int flag1 = 0;
        int flag2 = 0;
        int flag3 = 0;
        boolean flag4 = false;
        boolean flag5 = false;
        // Each position enables one feature when it is '1': 0 online listening, 1 the command
        // handled by action 114, 2 high-quality download, 3 low-quality download. "1011" allows
        // listening and both downloads but not the action-114 command.
        if (currentResource.rightsFlags != null && currentResource.rightsFlags.length() == 4)
        {
            if (currentResource.rightsFlags.substring(0, 1).equals("1"))
                flag1 = 1;
            if (currentResource.rightsFlags.substring(1, 2).equals("1"))
                flag4 = true;
            if (currentResource.rightsFlags.substring(2, 3).equals("1"))
                flag2 = 1;
            if (currentResource.rightsFlags.substring(3, 4).equals("1"))
                flag3 = 1;
            // The discount command needs both valid rights flags and non-empty discountInfo.
            if (currentResource.discountInfo != null && currentResource.discountInfo.length() != 0)
                flag5 = true;
        }
        boolean flag6 = true;
        // Listening also stays off for content types 1, 2, 4, 6 and 7 and when there is no listen
        // URL.
        if (currentResource.contentType.equals("1") || currentResource.contentType.equals("2") || currentResource.contentType.equals("4") || currentResource.contentType.equals("6") || currentResource.contentType.equals("7") || currentResource.listenUrl == null || currentResource.listenUrl.length() == 0 || flag1 == 0)
            flag6 = false;
        boolean flag7 = true;
        if (currentResource.highQualityUrl == null || currentResource.highQualityUrl.length() == 0 || flag2 == 0)
            flag7 = false;
        boolean flag8 = true;
        if (currentResource.lowQualityUrl == null || currentResource.lowQualityUrl.length() == 0 || flag3 == 0)
            flag8 = false;
        addResourceCommands(flag6, flag7, flag8, flag4, flag5);
        addBaseCommands();
        // A detail opened from a search registers state 23, whose handler repeats the download and
        // listen commands; otherwise state 3 goes to handlePlayCommand.
        if (mode.equals("3"))
            addWidget(this, 23);
        else
            addWidget(this, 3);
    }

    /**
     * Parameters in order: listening, high-quality download, low-quality download, the action-114
     * command, discount details.
     */
    private void addResourceCommands(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4)
    {
        if (flag)
            addCommand(new Command("\u5728\u7ebf\u542c\u6b4c", 1, 1));
        if (flag1)
        {
            // Each quality gets a parent command with two children attached by replaceCommand, as
            // addBaseCommands does for navigation. The children are stored in fields so the
            // handlers can match them by identity.
            Command command = new Command("\u4e0b\u8f7d\u632f\u94c3(\u9ad8\u6e05)", 1, 1);
            downloadHighNowCmd = new Command("\u7acb\u5373\u4e0b\u8f7d", 1, 1);
            scheduleHighCmd = new Command("\u5b9a\u65f6\u4e0b\u8f7d", 1, 1);
            addCommand(command);
            replaceCommand(command, downloadHighNowCmd);
            replaceCommand(command, scheduleHighCmd);
        }
        if (flag2)
        {
            Command command1 = new Command("\u4e0b\u8f7d\u632f\u94c3(\u7cbe\u7b80)", 1, 1);
            downloadLowNowCmd = new Command("\u7acb\u5373\u4e0b\u8f7d", 1, 1);
            scheduleLowCmd = new Command("\u5b9a\u65f6\u4e0b\u8f7d", 1, 1);
            addCommand(command1);
            replaceCommand(command1, downloadLowNowCmd);
            replaceCommand(command1, scheduleLowCmd);
        }
        if (flag3)
            addCommand(new Command("\u8bbe\u7f6e\u4e3a\u5f69\u94c3", 1, 1));
        if (flag4)
            addCommand(new Command("\u6298\u6263\u8be6\u60c5", 1, 1));
        // States 32 and 33 set flagD to 1, after which neither membership command is added here.
        if (NetUtil.flagD != 1 && (NetUtil.stateCode == 0 || NetUtil.stateCode == -1))
            addCommand(new Command("\u52a0\u5165\u4ff1\u4e50\u90e8", 1, 1));
        else if (NetUtil.flagD != 1 && NetUtil.stateCode == 1)
            addCommand(new Command("\u5347\u7ea7\u4e3a\u9ad8\u7ea7\u4f1a\u5458", 1, 1));
    }

    /**
     * i is the number of pages and j the current one-based page. Page 1 gets only a next link,
     * page i only a previous link, any other page both, next attached first. With one page nothing
     * new is attached.
     */
    private void updatePageLinks(int i, int j)
    {
        if (i > 1)
            if (j == 1)
            {
                nextPageItem = new TextItem("");
                attachItem(nextPageItem);
            } else
            if (j == i)
            {
                prevPageItem = new TextItem("");
                attachItem(prevPageItem);
            } else
            {
                prevPageItem = new TextItem("");
                nextPageItem = new TextItem("");
                attachItem(nextPageItem);
                attachItem(prevPageItem);
            }
        // Labels clamp to the range 1..i: with i 5 and j 2 the next link reads 3/5 and the
        // previous link 1/5.
        if (nextPageItem != null)
        {
            nextPageItem.setText("\u4e0b\u4e00\u9875(" + (j + 1 <= i ? j + 1 : i) + "/" + i + ")");
            // dirty makes the item handler send the link to action 112 with returnUrl instead of
            // treating it as a content entry.
            nextPageItem.dirty = true;
            nextPageItem.setListener(this);
        }
        if (prevPageItem != null)
        {
            prevPageItem.setText("\u4e0a\u4e00\u9875(" + (j - 1 >= 1 ? j - 1 : 1) + "/" + i + ")");
            prevPageItem.dirty = true;
            prevPageItem.setListener(this);
        }
    }

    /**
     * Page links for the local catalog, where j is the zero-based page: 0 gets only a next link, i
     * - 1 only a previous link, other pages both. A single page gets none. Labels use the same
     * clamps as updatePageLinks.
     */
    private void addPageLinks(int i, int j)
    {
        if (i > 1)
        {
            if (j == 0)
            {
                try
                {
                    nextPageItem = new TextItem("\u4e0b\u4e00\u9875");
                    nextPageItem.setListener(this);
                    nextPageItem.dirty = true;
                    attachItem(nextPageItem);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            } else
            if (j == i - 1)
            {
                try
                {
                    prevPageItem = new TextItem("\u4e0a\u4e00\u9875");
                    prevPageItem.setListener(this);
                    prevPageItem.dirty = true;
                    attachItem(prevPageItem);
                }
                catch (Exception exception1)
                {
                    exception1.printStackTrace();
                }
            } else
            {
                try
                {
                    nextPageItem = new TextItem("\u4e0b\u4e00\u9875");
                    nextPageItem.setListener(this);
                    nextPageItem.dirty = true;
                    attachItem(nextPageItem);
                    prevPageItem = new TextItem("\u4e0a\u4e00\u9875");
                    prevPageItem.setListener(this);
                    prevPageItem.dirty = true;
                    attachItem(prevPageItem);
                }
                catch (Exception exception2)
                {
                    exception2.printStackTrace();
                }
            }
            if (nextPageItem != null)
                nextPageItem.setText("\u4e0b\u4e00\u9875(" + (j + 1 <= i ? j + 1 : i) + "/" + i + ")");
            if (prevPageItem != null)
                prevPageItem.setText("\u4e0a\u4e00\u9875(" + (j - 1 >= 1 ? j - 1 : 1) + "/" + i + ")");
        }
    }

    /**
     * Schedule settings page, state 8. Both pickers start from the hours kept in ConfigStore,
     * which must be numeric strings or parseInt throws before the page is built.
     */
    public void showScheduleDownload()
    {
        refresh(false);
        useDefaultHeader();
        setTitle("\u8bbe\u7f6e\u4e0b\u8f7d\u65f6\u95f4");
        TextItem textitem = new TextItem("\u8bf7\u7528\u5bfc\u822a\u5de6\u952e\u548c\u5bfc\u822a\u53f3\u952e\u8bbe\u7f6e\u5b9a\u65f6\u4e0b\u8f7d\u4efb\u52a1\u7684\u8d77\u59cb\u65f6\u95f4\u548c\u7ec8\u6b62\u65f6\u95f4");
        textitem.selectable = false;
        attachItem(textitem);
        ConfigStore storestore = ConfigStore.getInstance();
        // The picker width is the content width less 50, from getFieldWidth.
        startTimeInput = new TimeSetting("\u8d77\u59cb\u65f6\u95f4", storestore.downloadStartHour, getFieldWidth());
        startTimeInput.setPickerMode(true);
        startTimeInput.setHourIndex(Integer.parseInt(storestore.downloadStartHour));
        endTimeInput = new TimeSetting("\u7ec8\u6b62\u65f6\u95f4", storestore.downloadEndHour, getFieldWidth());
        endTimeInput.setPickerMode(true);
        endTimeInput.setHourIndex(Integer.parseInt(storestore.downloadEndHour));
        attachItem(startTimeInput);
        attachItem(endTimeInput);
        detachItem(startTimeInput);
        Command command = new Command("\u8fd4\u56de", 2, 1);
        Command command1 = new Command("\u4fdd\u5b58", 1, 1);
        addCommand(command);
        addCommand(command1);
        addWidget(this, 8);
    }

    /**
     * Lists finished downloads as plain, non-selectable lines. The table is read by keys "1" up to
     * its size, so it must be keyed by consecutive positions.
     */
    public void showDownloadLog()
    {
        refresh(true);
        useDefaultHeader();
        setTitle("\u4e0b\u8f7d\u65e5\u5fd7");
        viewState = 7;
        Hashtable hashtable = RecordQueue.getInstance().getFinishedTasks();
        if (hashtable.size() > 0)
        {
            for (int i = 1; i <= hashtable.size(); i++)
            {
                DownloadRecord qrecord = (DownloadRecord)hashtable.get("" + i);
                String s1 = "" + i + "." + qrecord.title;
                TextItem textitem = new TextItem(s1);
                textitem.selectable = false;
                attachItem(textitem);
            }

            // The three log commands are added only when something is logged; an empty log still
            // gets the base commands.
            Command command = new Command("\u672c\u673a\u97f3\u4e50\u64ad\u653e", 1, 1);
            Command command1 = new Command("\u5b9a\u65f6\u4e0b\u8f7d\u4efb\u52a1", 1, 1);
            Command command2 = new Command("\u6e05\u7a7a\u65e5\u5fd7", 1, 1);
            addCommand(command);
            addCommand(command1);
            addCommand(command2);
            addBaseCommands();
        } else
        {
            addBaseCommands();
        }
        // State 7 sends its commands to local playback (screen 6), the queue (screen 101) or a
        // clear-log dialog answered in state 27.
        addWidget(this, 7);
    }



    /**
     * Asks before emptying the queue. The answer comes back in state 25: confirming calls
     * removeAllUnfinished and rebuilds the list, cancelling goes to screen 116. The buttons are
     * MIDP SCREEN and CANCEL commands.
     */
    public void confirmDeleteAll()
    {
        Command command = new Command("\u786e\u5b9a", 1, 1);
        Command command1 = new Command("\u53d6\u6d88", 3, 1);
        controller.showDialog("\u786e\u5b9a\u8981\u5220\u9664\u5168\u90e8\u9879\u5417\uff1f", command, command1, 25, this);
    }

    /**
     * Same dialog for the focused entry, answered in state 26, which passes that entry's record to
     * action 115.
     */
    public void confirmDeleteSelected()
    {
        Command command = new Command("\u786e\u5b9a", 1, 1);
        Command command1 = new Command("\u53d6\u6d88", 3, 1);
        controller.showDialog("\u786e\u5b9a\u5220\u9664\u9009\u4e2d\u9879\u5417\uff1f", command, command1, 26, this);
    }

    /**
     * The entry number is the text before the first dot, as showScheduleTasks writes it: "3.Title
     * 40%" gives 3. Only non-last entries offer this command, so entry i + 1 exists. Swapping order
     * swaps the queue positions. Both records are persisted before the list is rebuilt.
     */
    public void moveSelectedDown()
    {
        TextItem textitem = (TextItem)getFocusedItem();
        String s = textitem.getText();
        String s1 = s.substring(0, s.indexOf("."));
        int i = Integer.parseInt(s1);
        RecordQueue queue = RecordQueue.getInstance();
        DownloadRecord qrecord = (DownloadRecord)downloadQueue.get(s1);
        DownloadRecord qrecord1 = (DownloadRecord)downloadQueue.get("" + (i + 1));
        String s2 = qrecord.order;
        qrecord.order = qrecord1.order;
        qrecord1.order = s2;
        queue.updateRecord(qrecord1);
        queue.updateRecord(qrecord);
        showScheduleTasks();
    }

    /**
     * Mirror of moveSelectedDown using entry i - 1, which exists because only entries after the
     * first offer this command. Both records are saved before the list is rebuilt.
     */
    public void moveSelectedUp()
    {
        TextItem textitem = (TextItem)getFocusedItem();
        String s = textitem.getText();
        String s1 = s.substring(0, s.indexOf("."));
        int i = Integer.parseInt(s1);
        DownloadRecord qrecord = (DownloadRecord)downloadQueue.get(s1);
        DownloadRecord qrecord1 = (DownloadRecord)downloadQueue.get("" + (i - 1));
        String s2 = qrecord.order;
        qrecord.order = qrecord1.order;
        qrecord1.order = s2;
        RecordQueue queue = RecordQueue.getInstance();
        queue.updateRecord(qrecord1);
        queue.updateRecord(qrecord);
        showScheduleTasks();
    }

    /**
     * Starts the focused queue entry at once. The number before the dot selects the record and is
     * also kept in selectedDownloadIndex for reloadDownloadDetail.
     */
    public void loadSelectedDownload()
    {
        TextItem textitem = (TextItem)getFocusedItem();
        if (textitem == null)
            return;
        Integer integer = parseLeadingIndex(textitem.getText());
        selectedDownloadIndex = integer.intValue();
        DownloadRecord qrecord = (DownloadRecord)downloadQueue.get(String.valueOf(integer));
        currentResource = null;
        // A fresh MediaInfo gets only the fields downloadHigh reads, filled from the record
        // whatever quality it was queued with; downloadHigh then derives url, fileName and size
        // from them.
        currentResource = new MediaInfo();
        currentResource.highQualityUrl = qrecord.url;
        currentResource.highQualitySize = qrecord.size;
        currentResource.title = qrecord.title;
        currentResource.contentId = qrecord.contentId;
        downloadHigh();
    }

    /**
     * Restarts the download last chosen by loadSelectedDownload. Nothing happens before a queue
     * was loaded or while the index is still -1.
     */
    public void reloadDownloadDetail()
    {
        if (downloadQueue == null || selectedDownloadIndex < 0)
        {
            return;
        } else
        {
            DownloadRecord qrecord = (DownloadRecord)downloadQueue.get(String.valueOf(selectedDownloadIndex));
            currentResource = null;
            currentResource = new MediaInfo();
            currentResource.highQualityUrl = qrecord.url;
            currentResource.highQualitySize = qrecord.size;
            currentResource.title = qrecord.title;
            currentResource.contentId = qrecord.contentId;
            downloadHigh();
            return;
        }
    }

    /**
     * Ceiling division, with itemCount as the number of items per page. 25 items at 10 per page
     * give 2, then 3 because 25 > 20. Zero items give 0 pages. itemCount must be positive; zero
     * throws ArithmeticException.
     */
    private int pageCount(int resultCount)
    {
        int offset = resultCount / NetUtil.itemCount;
        if (resultCount > offset * NetUtil.itemCount)
            offset++;
        return offset;
    }

    /**
     * Home screen. The spacing given to every entry depends on NetUtil.screenType. Values 3, 8 and
     * any value not listed give 0.
     */
    public void showRecommendation()
    {
        int recommendLevel;
        refresh(true);
        useAltHeader();
        recommendLevel = 0;
        if (NetUtil.screenType == 0)
            recommendLevel = 10;
        else
        if (NetUtil.screenType == 1)
            recommendLevel = 4;
        else
        if (NetUtil.screenType == 2)
            recommendLevel = 3;
        else
        if (NetUtil.screenType == 3)
            recommendLevel = 0;
        else
        if (NetUtil.screenType == 4)
            recommendLevel = 8;
        else
        if (NetUtil.screenType == 5)
            recommendLevel = 10;
        else
        if (NetUtil.screenType == 6)
            recommendLevel = 1;
        else
        if (NetUtil.screenType == 7)
            recommendLevel = 10;
        else
        if (NetUtil.screenType == 9)
            recommendLevel = 1;
        // The scrolling banner shows NetUtil.scrollInfo above the entries.
        ScrollingText tokenBText = new ScrollingText();
        tokenBText.setText(NetUtil.scrollInfo);
        attachItem(tokenBText);
        // Each icon entry keeps a URL in label and a route in description: "1" opens a group
        // through action 8, "0" a paged list through action 5. Highlighted entries send state "0"
        // and set memberFlag; entries 3 and 4 are not highlighted, so they send "1" and clear it.
        IconItem item1 = new IconItem();
        item1.setFocusPath("/8.png");
        item1.setIconPath("/29.png");
        item1.spacing = recommendLevel;
        item1.label = "http://203.0.113.29/rdp/v5.0/group.aspx?groupcode=recommendation";
        item1.description = "1";
        item1.highlighted = true;
        item1.setListener(this);
        attachItem(item1);
        IconItem item2 = new IconItem();
        item2.setFocusPath("/9.png");
        item2.setIconPath("/30.png");
        item2.spacing = recommendLevel;
        item2.label = "http://203.0.113.29/rdp/v5.0/content.aspx?groupcode=ring";
        item2.description = "0";
        item2.highlighted = true;
        item2.setListener(this);
        attachItem(item2);
        IconItem item3 = new IconItem();
        item3.setFocusPath("/10.png");
        item3.setIconPath("/31.png");
        item3.spacing = recommendLevel;
        item3.label = "http://203.0.113.29/rdp/v5.0/group.aspx?groupcode=musicshow";
        item3.description = "1";
        item3.setListener(this);
        attachItem(item3);
        IconItem item4 = new IconItem();
        item4.setFocusPath("/11.png");
        item4.setIconPath("/32.png");
        item4.spacing = recommendLevel;
        item4.label = "http://203.0.113.29/rdp/v5.0/group.aspx";
        item4.description = "1";
        item4.setListener(this);
        attachItem(item4);
        // The search entry's label contains "/searchcontent", which the item handler tests last to
        // run a keyword search on the typed text.
        TextEntryItem item5 = new TextEntryItem();
        item5.setText(NetUtil.searchInfo);
        item5.spacing = recommendLevel;
        item5.label = "http://203.0.113.29/rdp/v5.0/searchcontent.aspx?";
        item5.setListener(this);
        attachItem(item5);
        Command command = null;
        // The order command gets one of two labels by modeFlag; with modeFlag 0 it is added before
        // addWidget, with 1 after it, and handleMainCommand acts on either label.
        if (NetUtil.modeFlag == 0)
        {
            command = new Command("\u8ba2\u8d2d\u5728\u7ebf\u542c\u6b4c", 1, 1);
        } else
        {
            command = new Command("\u9000\u8ba2\u5728\u7ebf\u542c\u6b4c", 1, 1);
        }
        Command command2 = new Command("\u73b0\u5728\u64ad\u653e", 1, 1);
        Command command3 = new Command("\u5b9a\u65f6\u4e0b\u8f7d\u4efb\u52a1", 1, 1);
        Command command4 = new Command("\u63a8\u8350\u597d\u53cb", 1, 1);
        Command command5 = new Command("\u5728\u7ebf\u5347\u7ea7", 1, 1);
        Command command6 = new Command("\u6e05\u7a7a\u7f13\u5b58", 1, 1);
        Command command7 = new Command("\u5e2e\u52a9", 1, 1);
        // Two exit commands share one label, a SCREEN one in the menu and an EXIT one; both reach
        // the exit prompt in handleCommonCommand.
        Command command8 = new Command("\u9000\u51fa", 1, 1);
        Command command9 = new Command("\u9000\u51fa", 7, 1);
        Command command10 = new Command("\u5173\u4e8e", 1, 1);
        // Joining is offered only while flagD is not 1 and the state code is 0 or -1.
        if (NetUtil.flagD != 1 && (NetUtil.stateCode == 0 || NetUtil.stateCode == -1))
            addCommand(new Command("\u52a0\u5165\u4ff1\u4e50\u90e8", 1, 1));
        if (NetUtil.modeFlag == 0)
            addCommand(command);
        addCommand(command2);
        addCommand(command3);
        addCommand(command4);
        addCommand(command5);
        addCommand(command6);
        // The full-download command appears only with a non-empty tokenG, which handleMainCommand
        // opens with openBrowser.
        if (NetUtil.tokenG != null && NetUtil.tokenG.length() != 0)
            addCommand(new Command("\u5168\u66f2\u4e0b\u8f7d", 1, 1));
        addCommand(command7);
        // State 0 sends this page's commands to handleMainCommand.
        addWidget(this, 0);
        if (NetUtil.modeFlag == 1)
            addCommand(command);
        addCommand(command10);
        addCommand(command8);
        addCommand(command9);
        detachItem(item1);
        return;
    }

    /**
     * Form to recommend the service to a friend. true registers state 9, where the server sends
     * the message; false registers state 34, where the message is composed here and sent by SMS.
     * Both handlers require an 11-character phone and a non-empty name.
     */
    public void showRecommendFriend(boolean flag)
    {
        refresh(false);
        useDefaultHeader();
        phoneInput = new TimeSetting("\u5bf9\u65b9\u624b\u673a\u53f7\u7801:", "", contentWidth - 10);
        phoneInput.setInputMode(3);
        nameInput = new TimeSetting("\u60a8\u7684\u6635\u79f0:", "", contentWidth - 10);
        attachItem(nameInput);
        attachItem(phoneInput);
        Command command = new Command("\u8fd4\u56de", 2, 1);
        addCommand(new Command("\u53d1\u9001", 1, 1));
        addCommand(command);
        if (flag)
        {
            setTitle("\u63a8\u8350\u597d\u53cb");
            addWidget(this, 9);
        }
        else
        {
            setTitle("\u63a8\u8350\u597d\u53cb\u52a0\u5165\u4ff1\u4e50\u90e8");
            addWidget(this, 34);
        }
    }

    /**
     * Adds navigate, exit and back, then nests the seven navigation entries under navigate. The
     * same Command objects are reused on every page, and handleCommonCommand matches them by
     * label.
     */
    public void addBaseCommands()
    {
        addCommand(navigateCmd);
        addCommand(exitCmd);
        addCommand(backCmd);
        replaceCommand(navigateCmd, playNowCmd);
        replaceCommand(navigateCmd, homeCmd);
        replaceCommand(navigateCmd, clubRecommendCmd);
        replaceCommand(navigateCmd, chartCmd);
        replaceCommand(navigateCmd, newReleaseCmd);
        replaceCommand(navigateCmd, allSongsCmd);
        replaceCommand(navigateCmd, searchCmd);
    }

    /**
     * Order confirmation prefixed with tokenA; the answer is handled in state 20, which calls
     * controller.subscribe.
     */
    public void confirmOrder()
    {
        AppController.showMessage(NetUtil.tokenA + ",\u60a8\u786e\u8ba4\u8981\u8ba2\u8d2d\u5417?", 20, this);
    }

    /**
     * Cancellation confirmation, answered in state 21, which runs the cancel request on a new
     * thread.
     */
    public void confirmCancelOrder()
    {
        AppController.showMessage(NetUtil.tokenA + ",\u60a8\u786e\u8ba4\u8981\u53d6\u6d88\u8ba2\u8d2d\u5417?", 21, this);
    }

    /**
     * Membership entry page, state 5. The two icons' labels are what state 5 and the item handler
     * compare: the second icon leads to screen 0, the first to screen 113.
     */
    public void showMemberJoin()
    {
        refresh(true);
        useAltHeader();
        ScrollingText headerText = new ScrollingText();
        headerText.setText(NetUtil.scrollInfo);
        headerText.setMode(0);
        headerText.selectable = false;
        attachItem(headerText);
        ScrollingText scrollingtext1 = new ScrollingText();
        scrollingtext1.setText(NetUtil.bodyInfo);
        scrollingtext1.setMode(2);
        scrollingtext1.spacing = 20;
        scrollingtext1.selectable = false;
        attachItem(scrollingtext1);
        IconItem iconItem = new IconItem();
        iconItem.setFocusPath("/25.png");
        iconItem.setIconPath("/28.png");
        iconItem.spacing = getJoinIconSpacing();
        iconItem.label = "\u52a0\u5165\u4ff1\u4e50\u90e8";
        iconItem.highlighted = true;
        iconItem.selectable = true;
        iconItem.setListener(this);
        attachItem(iconItem);
        IconItem icontextitem1 = new IconItem();
        icontextitem1.setFocusPath("/26.png");
        icontextitem1.setIconPath("/27.png");
        icontextitem1.spacing = 10;
        icontextitem1.label = "\u975e\u4f1a\u5458\u8fdb\u5165";
        icontextitem1.highlighted = true;
        icontextitem1.selectable = true;
        icontextitem1.setListener(this);
        attachItem(icontextitem1);
        Command command1 = new Command("\u9000\u51fa", 7, 1);
        // The enter command acts on whichever icon holds focus; exit asks for confirmation in
        // state 17.
        addCommand(new Command("\u8fdb\u5165", 1, 2));
        addCommand(command1);
        detachItem(iconItem);
        addWidget(this, 5);
    }

    /**
     * Same mapping as showRecommendation, except that screenType 0 gives 20, and 7 and 9 give 0.
     */
    private int getJoinIconSpacing()
    {
        int recommendLevel = 0;
        if (NetUtil.screenType == 0)
            recommendLevel = 20;
        else
        if (NetUtil.screenType == 1)
            recommendLevel = 4;
        else
        if (NetUtil.screenType == 2)
            recommendLevel = 3;
        else
        if (NetUtil.screenType == 3)
            recommendLevel = 0;
        else
        if (NetUtil.screenType == 4)
            recommendLevel = 8;
        else
        if (NetUtil.screenType == 5)
            recommendLevel = 10;
        else
        if (NetUtil.screenType == 6)
            recommendLevel = 1;
        return recommendLevel;
    }

    /**
     * Membership choice, state 32. The selected index picks which part of tokenH the handler sends
     * as an SMS.
     */
    public void showMemberChoice()
    {
        refresh(true);
        TextItem textitem1 = new TextItem("\u7533\u8bf7\u52a0\u5165\u97f3\u4e50\u4ff1\u4e50\u90e8 ");
        TextItem textitem2 = new TextItem("\u8bf7\u9605\u8bfb\u4f1a\u5458\u7ae0\u7a0b ");
        textitem1.selectable = false;
        textitem2.selectable = false;
        attachItem(textitem1);
        attachItem(textitem2);
        ScrollingText scrollingtext = new ScrollingText();
        scrollingtext.setText(NetUtil.bodyInfo);
        scrollingtext.setMode(2);
        scrollingtext.selectable = false;
        attachItem(scrollingtext);
        String as[] = {
            "\u666e\u901a\u4f1a\u5458\uff08\u514d\u8d39\uff09", "\u9ad8\u7ea7\u4f1a\u5458\uff085\u5143/\u6708\uff09"
        };
        // choiceList is also built by showUpgradePrompt, so each of the two handlers reads the
        // list built last.
        choiceList = new ChoiceList(as);
        attachItem(choiceList);
        Command command = new Command("\u8fd4\u56de", 2, 1);
        Command command1 = new Command("\u8fdb\u5165", 1, 2);
        addCommand(command);
        addCommand(command1);
        addWidget(this, 32);
    }

    /**
     * The text is fetched once and kept in NetUtil.helpText. If the fetch throws, the field stays
     * null, no text is shown, and the next call fetches again.
     */
    public void showHelp()
    {
        refresh(true);
        useDefaultHeader();
        setTitle("\u5e2e\u52a9");
        try
        {
            if (NetUtil.helpText == null)
                NetUtil.helpText = controller.fetchInfo("help").first;
            TextItem textitem = new TextItem(NetUtil.helpText);
            textitem.selectable = false;
            attachItem(textitem);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        addCommand(new Command("\u786e\u5b9a", 4, 1));
        addWidget(this, 11);
    }

    /**
     * Rebuilds the queue page from the unfinished tasks; viewState 24 lets progress updates
     * through and state 6 receives its commands. Entries are read by keys "1" up to the table
     * size.
     */
    public void showScheduleTasks()
    {
        refresh(true);
        viewState = 24;
        useDefaultHeader();
        setTitle("\u5b9a\u65f6\u4e0b\u8f7d\u4efb\u52a1");
        itemLabels = null;
        RecordQueue queue = RecordQueue.getInstance();
        // Action 115 pauses the timer while it deletes an entry; the timer resumes with the page.
        RecordPoller.stopRequested = false;
        downloadQueue = null;
        // Reloaded on each rebuild so positions match the stored records after a move, delete or
        // add.
        downloadQueue = queue.getUnfinishedTasks();
        Command command = new Command("\u67e5\u770b\u4e0b\u8f7d\u65e5\u5fd7", 1, 1);
        Command command1 = new Command("\u8bbe\u7f6e\u4e0b\u8f7d\u65f6\u95f4", 1, 1);
        addCommand(command);
        addCommand(command1);
        if (downloadQueue != null && !downloadQueue.isEmpty())
            itemLabels = new String[downloadQueue.size()];
        if (queueIcon == null)
        {
            try
            {
                queueIcon = Image.createImage("/13.png");
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        for (int i = 1; i <= downloadQueue.size(); i++)
        {
            DownloadRecord qrecord = (DownloadRecord)downloadQueue.get(("" + i));
            TextItem textitem = new TextItem("");
            // The number before the dot is what parseLeadingIndex and the move and delete handlers
            // read back; progress is appended right after the title.
            textitem.setText("" + i + "." + qrecord.title + qrecord.progress);
            textitem.setImage(queueIcon);
            if (itemLabels != null)
                itemLabels[i - 1] = textitem.getText();
            // Item commands depend on position: a sole entry can start or be deleted; the first of
            // several can also move down and delete all; the last can move up; middle entries can
            // move both ways. So a move never targets a missing neighbour. Type 8 is MIDP ITEM.
            if (i == 1)
            {
                if (downloadQueue.size() == 1)
                {
                    textitem.addCommand(new Command("\u7acb\u5373\u4e0b\u8f7d", 8, 2));
                    textitem.addCommand(new Command("\u5220\u9664\u9009\u4e2d\u9879", 8, 2));
                } else
                {
                    textitem.addCommand(new Command("\u7acb\u5373\u4e0b\u8f7d", 8, 2));
                    textitem.addCommand(new Command("\u4e0b\u79fb\u9009\u4e2d\u9879", 8, 2));
                    textitem.addCommand(new Command("\u5220\u9664\u9009\u4e2d\u9879", 8, 2));
                    textitem.addCommand(new Command("\u5220\u9664\u5168\u90e8", 8, 2));
                }
            } else
            if (i == downloadQueue.size())
            {
                textitem.addCommand(new Command("\u7acb\u5373\u4e0b\u8f7d", 8, 2));
                textitem.addCommand(new Command("\u4e0a\u79fb\u9009\u4e2d\u9879", 8, 2));
                textitem.addCommand(new Command("\u5220\u9664\u9009\u4e2d\u9879", 8, 2));
                textitem.addCommand(new Command("\u5220\u9664\u5168\u90e8", 8, 2));
            } else
            {
                textitem.addCommand(new Command("\u7acb\u5373\u4e0b\u8f7d", 8, 2));
                textitem.addCommand(new Command("\u4e0b\u79fb\u9009\u4e2d\u9879", 8, 2));
                textitem.addCommand(new Command("\u4e0a\u79fb\u9009\u4e2d\u9879", 8, 2));
                textitem.addCommand(new Command("\u5220\u9664\u9009\u4e2d\u9879", 8, 2));
                textitem.addCommand(new Command("\u5220\u9664\u5168\u90e8", 8, 2));
            }
            attachItem(textitem);
        }

        addBaseCommands();
        // State 6 maps each label to a controller screen from 105 to 111 and then passes it on to
        // handleCommonCommand.
        addWidget(this, 6);
    }

    private int getFieldWidth()
    {
        return ScreenCanvas.getContentWidth() - 50;
    }

    /**
     * needUpdate "0" offers two upgrade methods. Case 10 opens NetUtil.updateUrl with
     * platformRequest for index 0 and calls showPhoneInput for index 1. Otherwise only the type-4
     * command is added, and it leads home.
     */
    public void showUpgradePrompt()
    {
        refresh(true);
        useDefaultHeader();
        setTitle("\u63d0\u793a");
        TextItem promptItem = new TextItem(NetUtil.updateInfo);
        promptItem.selectable = false;
        attachItem(promptItem);
        if (NetUtil.needUpdate.equals("0"))
        {
            String methodLabels[] = {
                "\u76f4\u63a5\u5728\u7ebf\u5347\u7ea7", "\u77ed\u4fe1\u65b9\u5f0f\u5347\u7ea7"
            };
            choiceList = new ChoiceList(methodLabels);
            attachItem(choiceList);
            TextItem noteItem = new TextItem("\u90e8\u5206\u624b\u673a\u53ef\u80fd\u4e0d\u652f\u6301\u76f4\u63a5\u5728\u7ebf\u5347\u7ea7\u65b9\u5f0f,\u76f4\u63a5\u5728\u7ebf\u5347\u7ea7\u5931\u8d25\u65f6\u8bf7\u9009\u62e9\u77ed\u4fe1\u65b9\u5f0f\u5347\u7ea7\u3002");
            noteItem.selectable = false;
            attachItem(noteItem);
            Command upgradeCommand = new Command("\u5347\u7ea7", 1, 1);
            Command backCommand1 = new Command("\u8fd4\u56de", 2, 1);
            addCommand(upgradeCommand);
            addCommand(backCommand1);
        } else
        {
            addCommand(new Command("\u786e\u5b9a", 4, 1));
        }
        addWidget(this, 10);
    }

    /**
     * Fetches the constitution text on every call, unlike showHelp, and shows it with an OK-type
     * command; state 19 goes home on it. A failed fetch leaves the page without text.
     */
    public void showConstitution()
    {
        refresh(true);
        try
        {
            StringTriple stringtp = controller.fetchInfo("Constitution");
            TextItem textitem = new TextItem(stringtp.first);
            textitem.selectable = false;
            attachItem(textitem);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        addCommand(new Command("\u786e\u5b9a", 4, 1));
        addWidget(this, 19);
    }

    /**
     * Confirmation for the action-114 flow, state 12; the track's url is kept as contentId, which
     * the state 12 handler passes to orderColorRing.
     */
    public void showColorRingSet(TrackItem trackitem)
    {
        refresh(true);
        try
        {
            setTitle("\u8bbe\u7f6e\u5f69\u94c3");
            useDefaultHeader();
            contentId = trackitem.url;
            TextItem textitem = new TextItem(trackitem.description);
            textitem.selectable = false;
            attachItem(textitem);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        Command command = new Command("\u786e\u5b9a", 4, 1);
        Command command1 = new Command("\u8fd4\u56de", 2, 1);
        addCommand(command);
        addCommand(command1);
        addWidget(this, 12);
    }

    /**
     * Registration prompt, state 13, whose register command runs checkSubscription on a new
     * thread.
     */
    public void showColorRingRegister(String s)
    {
        refresh(true);
        try
        {
            setTitle("\u5f69\u94c3\u6ce8\u518c");
            useDefaultHeader();
            TextItem textitem = new TextItem(s);
            textitem.selectable = false;
            textitem.alignment = 1;
            attachItem(textitem);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        Command command = new Command("\u6ce8\u518c", 4, 1);
        Command command1 = new Command("\u8fd4\u56de", 2, 1);
        addCommand(command);
        addCommand(command1);
        addWidget(this, 13);
    }

    /**
     * SMS upgrade form, registered as state 10 like the upgrade prompt, so the same case handles
     * its send and back commands. The field starts with NetUtil.randkeySeed.
     */
    public void showPhoneInput()
    {
        refresh(false);
        friendPhoneInput = new TimeSetting("\u8bf7\u8f93\u5165\u60a8\u7684\u624b\u673a\u53f7", NetUtil.randkeySeed, contentWidth - 10);
        attachItem(friendPhoneInput);
        TextItem textitem = new TextItem("\u63d0\u793a\uff1a\u53d1\u9001\u77ed\u4fe1\u540e\uff0c\u60a8\u4f1a\u6536\u5230\u4e00\u6761\u77ed\u4fe1\uff0c\u8bf7\u94fe\u63a5\u6536\u5230\u7684\u77ed\u4fe1\u91cc\u63d0\u4f9b\u7684\u5730\u5740\u8fdb\u884c\u5347\u7ea7\u3002");
        attachItem(textitem);
        textitem.selectable = false;
        Command command = new Command("\u53d1\u9001", 1, 1);
        Command command1 = new Command("\u8fd4\u56de", 2, 1);
        addCommand(command);
        addCommand(command1);
        addWidget(this, 10);
    }

    /**
     * Dispatches a page command by the state code that page passed to addWidget. Most cases
     * compare labels in separate if statements, so a label matching none of them does nothing
     * unless the case forwards it to handleCommonCommand.
     */
    public void handleCommand(Command cmd, int uiState)
    {
        String label = cmd.getLabel();
        switch (uiState)
        {
        case 0: // '\0'
            handleMainCommand(cmd);
            return;

        case 24: // '\030'
            if (label.equals("\u8fd4\u56de"))
                controller.goBack();
            if (label.equals("\u786e\u5b9a"))
                showScheduleTasks();
            return;

        // Prompts opened by the download commands come back with these states: 28 high quality
        // now, 29 high quality queued, 30 low quality now, 31 low quality queued.
        case 31: // '\037'
            if (label.equals("\u786e\u5b9a"))
                addToDownloadQueueLow();
            if (label.equals("\u53d6\u6d88"))
                controller.goBack();
            return;

        case 30: // '\036'
            if (label.equals("\u786e\u5b9a"))
                downloadLow();
            if (label.equals("\u53d6\u6d88"))
                controller.goBack();
            return;

        case 29: // '\035'
            if (label.equals("\u786e\u5b9a"))
                addToDownloadQueue();
            if (label.equals("\u53d6\u6d88"))
                controller.goBack();
            return;

        case 28: // '\034'
            if (label.equals("\u786e\u5b9a"))
                downloadHigh();
            if (label.equals("\u53d6\u6d88"))
                controller.goBack();
            return;

        // Clear-log dialog from state 7; confirming removes the finished tasks and rebuilds the
        // log.
        case 27: // '\033'
            if (label.equals("\u786e\u5b9a"))
            {
                RecordQueue queue = RecordQueue.getInstance();
                queue.removeAllFinished();
                showDownloadLog();
            }
            if (label.equals("\u53d6\u6d88"))
            {
            }
            return;

        // Commands of local catalog pages, registered by showPage.
        case 1: // '\001'
            handleMemberCommand(cmd);
            return;

        // Delete-one dialog; focus is still on the queue entry, whose leading number selects the
        // record passed to action 115.
        case 26: // '\032'
            if (label.equals("\u786e\u5b9a"))
            {
                Object data[] = new Object[1];
                TextItem textitem = (TextItem)getFocusedItem();
                if (textitem == null)
                {
                    return;
                } else
                {
                    String s2 = textitem.getText();
                    String s1 = s2.substring(0, s2.indexOf("."));
                    data[0] = (DownloadRecord)downloadQueue.get(s1);
                    controller.runAction(115, data);
                    return;
                }
            }
            if (label.equals("\u53d6\u6d88"))
                controller.goTo(116);
            return;

        // Delete-all dialog; confirming rebuilds the queue page at once.
        case 25: // '\031'
            if (label.equals("\u786e\u5b9a"))
            {
                RecordQueue queue1 = RecordQueue.getInstance();
                queue1.removeAllUnfinished();
                showScheduleTasks();
            }
            if (label.equals("\u53d6\u6d88"))
                controller.goTo(116);
            return;

        case 2: // '\002'
            handleContentCommand(cmd);
            return;

        // Queue page: after any screen switch the label still goes to handleCommonCommand, so the
        // base navigation works here too.
        case 6: // '\006'
            if (label.equals("\u67e5\u770b\u4e0b\u8f7d\u65e5\u5fd7"))
                controller.goTo(105);
            if (label.equals("\u8bbe\u7f6e\u4e0b\u8f7d\u65f6\u95f4"))
                controller.goTo(106);
            if (label.equals("\u5220\u9664\u5168\u90e8"))
                controller.goTo(107);
            if (label.equals("\u5220\u9664\u9009\u4e2d\u9879"))
                controller.goTo(108);
            if (label.equals("\u4e0b\u79fb\u9009\u4e2d\u9879"))
                controller.goTo(109);
            if (label.equals("\u4e0a\u79fb\u9009\u4e2d\u9879"))
                controller.goTo(110);
            if (label.equals("\u7acb\u5373\u4e0b\u8f7d"))
                controller.goTo(111);
            handleCommonCommand(cmd);
            return;

        case 3: // '\003'
            handlePlayCommand(cmd, uiState);
            return;

        // Commands of the download log.
        case 7: // '\007'
            if (label.equals("\u672c\u673a\u97f3\u4e50\u64ad\u653e"))
            {
                controller.goTo(6);
                return;
            }
            if (label.equals("\u5b9a\u65f6\u4e0b\u8f7d\u4efb\u52a1"))
            {
                controller.goTo(101);
                return;
            }
            if (label.equals("\u6e05\u7a7a\u65e5\u5fd7"))
            {
                Command command3 = new Command("\u786e\u5b9a", 1, 1);
                Command command4 = new Command("\u53d6\u6d88", 3, 1);
                controller.showDialog("\u786e\u5b9a\u8981\u6e05\u7a7a\u4e0b\u8f7d\u65e5\u5fd7\u5417\uff1f", command3, command4, 27, this);
                return;
            } else
            {
                handleCommonCommand(cmd);
                return;
            }

        // Schedule settings. getHourIndex values become strings such as "7", replace the stored
        // hours and are saved.
        case 8: // '\b'
            if (label.equals("\u8fd4\u56de"))
                controller.goBack();
            if (label.equals("\u4fdd\u5b58"))
            {
                String s = (new StringBuilder()).append("").append(startTimeInput.getHourIndex()).toString();
                String s3 = (new StringBuilder()).append("").append(endTimeInput.getHourIndex()).toString();
                ConfigStore confstore = ConfigStore.getInstance();
                confstore.downloadStartHour = s;
                confstore.downloadEndHour = s3;
                confstore.save();
                DownloadCanvas.addListener(this);
                controller.showAlert("\u4fdd\u5b58\u6210\u529f", null);
            }
            return;

        // State 23 serves both the search form and a detail opened from search results, so one
        // chain handles the search command and all the detail commands.
        case 23: // '\027'
            if (label.equals("\u641c\u7d22"))
            {
                String encoded = null;
                try
                {
                    // A null or blank keyword stops with an alert before any request is made.
                    searchKeyword = searchInput.getValue();
                    if (searchKeyword == null || searchKeyword.trim().equals(""))
                    {
                        controller.showAlert("\u641c\u7d22\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", null);
                        return;
                    }
                    // The keyword enters the URL as Base64 of its UTF-8 bytes, '+', '/' and '='
                    // escaped.
                    encoded = Base64.encodeQuery(searchKeyword.getBytes("UTF-8"));
                }
                catch (UnsupportedEncodingException unsupportedencodingexception)
                {
                    unsupportedencodingexception.printStackTrace();
                }
                Hashtable hashtable = new Hashtable();
                hashtable.put("Title", searchKeyword);
                // The search asks for page 1 with itemCount entries through action 5; searchUrl
                // keeps the URL for later page turns.
                String url = "http://203.0.113.29/rdp/v5.0/searchcontent.aspx?title=" + encoded + "&searchtype=" + 1 + "&searchscope=" + 0;
                searchUrl = url;
                viewState = 23;
                mode = "3";
                // selectedIndex 1 and mode "3" mark the search context, so a detail opened from
                // these results registers state 23.
                selectedIndex = 1;
                Object data[] = new Object[5];
                data[0] = url;
                data[1] = "1";
                data[2] = "" + NetUtil.itemCount;
                controller.runAction(5, data);
                return;
            }
            // Immediate high-quality download: a file name already saved stops it; otherwise the
            // notice is shown as a prompt answered in state 28. A null notice shows nothing. No
            // size check is made in this state.
            if (cmd == downloadHighNowCmd)
            {
                if (currentResource == null)
                    return;
                if (currentResource.highQualityUrl != null && currentResource.highQualityUrl.trim() != "")
                {
                    if (NetUtil.getStorage().isSaved(currentResource.highQualityUrl.substring(currentResource.highQualityUrl.lastIndexOf('/') + 1)))
                    {
                        controller.showAlert("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                        return;
                    }
                    if (currentResource.highQualityNotice != null)
                        controller.showPrompt(currentResource.highQualityNotice, 28, this, viewState != 23 ? -1 : 12);
                    return;
                }
                return;
            } else
            if (cmd == scheduleHighCmd)
            {
                // Queued download: the file name after the last '/' must match no unfinished task
                // and no saved file; the prompt is answered in state 29.
                Enumeration enumeration = RecordQueue.getInstance().getUnfinishedTasks().elements();
                do
                {
                    if (!enumeration.hasMoreElements())
                        break;
                    // For a URL ending in /a/song.mp3 the compared name is song.mp3.
                    if (((DownloadRecord)enumeration.nextElement()).fileName.equals(currentResource.highQualityUrl.substring(currentResource.highQualityUrl.lastIndexOf('/') + 1)))
                    {
                        controller.showAlert("\u961f\u5217\u4e2d\u5df2\u5b58\u5728\u6b64\u4e0b\u8f7d\u9879", null);
                        return;
                    }
                } while (true);
                if (NetUtil.getStorage().isSaved(currentResource.highQualityUrl.substring(currentResource.highQualityUrl.lastIndexOf('/') + 1)))
                {
                    controller.showAlert("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                    return;
                }
                if (currentResource.highQualityNotice != null)
                    controller.showPrompt(currentResource.highQualityNotice, 29, this, viewState != 23 ? -1 : 12);
                return;
            } else
            if (cmd == downloadLowNowCmd)
            {
                // Low quality goes through the same checks, answered in states 30 and 31.
                if (currentResource == null)
                    return;
                if (currentResource.lowQualityUrl != null && currentResource.lowQualityUrl.trim() != "")
                {
                    if (NetUtil.getStorage().isSaved(currentResource.lowQualityUrl.substring(currentResource.lowQualityUrl.lastIndexOf('/') + 1)))
                    {
                        controller.showAlert("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                        return;
                    }
                    if (currentResource.lowQualityNotice != null)
                        controller.showPrompt(currentResource.lowQualityNotice, 30, this, viewState != 23 ? -1 : 12);
                    return;
                }
                return;
            } else
            if (cmd == scheduleLowCmd)
            {
                Enumeration enumeration1 = RecordQueue.getInstance().getUnfinishedTasks().elements();
                do
                {
                    if (!enumeration1.hasMoreElements())
                        break;
                    if (((DownloadRecord)enumeration1.nextElement()).fileName.equals(currentResource.lowQualityUrl.substring(currentResource.lowQualityUrl.lastIndexOf('/') + 1)))
                    {
                        controller.showAlert("\u961f\u5217\u4e2d\u5df2\u5b58\u5728\u6b64\u4e0b\u8f7d\u9879", null);
                        return;
                    }
                } while (true);
                if (NetUtil.getStorage().isSaved(currentResource.lowQualityUrl.substring(currentResource.lowQualityUrl.lastIndexOf('/') + 1)))
                {
                    controller.showAlert("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                    return;
                }
                if (currentResource.lowQualityNotice != null)
                    controller.showPrompt(currentResource.lowQualityNotice, 31, this, viewState != 23 ? -1 : 12);
                return;
            } else
            if (cmd.getLabel().equals("\u5728\u7ebf\u542c\u6b4c"))
            {
                if (currentResource == null)
                    return;
                if (currentResource.listenUrl != null && currentResource.listenUrl.trim() != "")
                {
                    if (currentResource == null)
                    {
                        AppController.showError("\u627e\u4e0d\u5230\u6b63\u786e\u7684\u8d44\u6e90\u4fe1\u606f");
                        return;
                    }
                    if (currentResource.listenUrl != null && currentResource.listenUrl.trim() != "")
                    {
                        try
                        {
                            // The track is added to the online recent list, then found again by
                            // URL so playback through action 6 starts at it. A full record store
                            // aborts with an error.
                            PlaylistStore playliststore = PlaylistStore.getInstance();
                            playliststore.addOnlineRecent(currentResource.title, currentResource.listenUrl, currentResource.listenSize, currentResource.contentId);
                            Vector vector2 = playliststore.getOnlineRecent();
                            int index;
                            // Linear search on listenUrl; if no entry matches, the index ends at
                            // the list size.
                            for (index = 0; index < vector2.size() && !((InfoRecord)vector2.elementAt(index)).url.equals(currentResource.listenUrl); index++) { }
                            if (index > vector2.size())
                                index = vector2.size();
                            Object data[] = new Object[4];
                            data[0] = new Integer(index);
                            data[1] = vector2;
                            data[2] = "\u5728\u7ebf-\u6700\u8fd1\u64ad\u653e";
                            data[3] = new Integer(3);
                            // Action 6 takes the start index, the list, a title and 3.
                            controller.runAction(6, data);
                            return;
                        }
                        catch (RecordStoreFullException recordstorefullexception)
                        {
                            AppController.showError("\u624b\u673a\u5b58\u8d2e\u7a7a\u95f4\u4e0d\u8db3,\u66f2\u76ee\u52a0\u5165\u5230\u64ad\u653e\u5217\u8868\u5931\u8d25");
                            return;
                        }
                    } else
                    {
                        AppController.showError("\u627e\u4e0d\u5230\u6b63\u786e\u7684\u8d44\u6e90\u4fe1\u606f");
                        return;
                    }
                }
                return;
            } else
            if (cmd.getLabel().equals("\u8bbe\u7f6e\u4e3a\u5f69\u94c3"))
            {
                // The command enabled by rights position 1 goes to action 114 with the content ID.
                Object data[] = new Object[1];
                data[0] = currentResource.contentId;
                controller.runAction(114, data);
                return;
            } else
            if (cmd.getLabel().equals("\u6298\u6263\u8be6\u60c5"))
            {
                controller.showAlert(currentResource.discountInfo, null);
                return;
            } else
            {
                handleCommonCommand(cmd);
                return;
            }

        // Exit confirmation from state 5 and handleCommonCommand: OK refreshes everything and then
        // runs state 35's OK as well, which goes back.
        case 17: // '\021'
            if (label.equals("\u786e\u5b9a"))
                AppController.refreshAll();
            // fall through

        case 35: // '#'
            if (label.equals("\u786e\u5b9a"))
                controller.goBack();
            return;

        // Membership entry page: enter acts on the focused icon by its label; a null focus or
        // label is ignored.
        case 5: // '\005'
            if (label.equals("\u8fdb\u5165"))
            {
                UiComponent uiComponent = getFocusedItem();
                if (uiComponent == null || uiComponent.label == null)
                    return;
                if (uiComponent.label.equals("\u975e\u4f1a\u5458\u8fdb\u5165"))
                    controller.goTo(0);
                else
                if (uiComponent.label.equals("\u52a0\u5165\u4ff1\u4e50\u90e8"))
                    controller.goTo(113);
            }
            if (label.equals("\u9000\u51fa"))
                controller.showPromptDefault("\u786e\u5b9a\u9000\u51fa\u7a0b\u5e8f\u5417\uff1f", 17, this);
            return;

        // Direct low-quality download through action 2 with "1", using the low-quality URL and
        // size.
        case 4: // '\004'
            if (label.equals("\u8fd4\u56de"))
                controller.goBack();
            if (label.equals("\u786e\u5b9a"))
            {
                if (currentResource == null)
                    return;
                if (currentResource.lowQualityUrl != null && currentResource.lowQualityUrl.trim() != "")
                {
                    Object data[] = new Object[2];
                    currentResource.fileName = currentResource.lowQualityUrl.substring(currentResource.lowQualityUrl.lastIndexOf('/') + 1);
                    currentResource.url = currentResource.lowQualityUrl;
                    currentResource.size = currentResource.lowQualitySize;
                    data[0] = currentResource;
                    data[1] = "1";
                    controller.runAction(2, data);
                    return;
                }
            }
            return;

        // Membership choice. flagD is set before sending, so membership commands stop appearing
        // even if the SMS fails. Index 0 sends the first part of tokenH split on "|", any other
        // index the second part, as the message to tokenI.
        case 32: // ' '
            if (label.equals("\u8fdb\u5165"))
            {
                int i = choiceList.getSelectedIndex();
                NetUtil.flagD = 1;
                String as[] = NetUtil.splitString(NetUtil.tokenH, "|");
                if (i == 0)
                    try
                    {
                        AppController.sendSms(as[0], NetUtil.tokenI);
                        controller.showAlert("\u77ed\u4fe1\u53d1\u9001\u6210\u529f", this);
                    }
                    catch (Exception exception1)
                    {
                        exception1.printStackTrace();
                        controller.showAlert("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", this);
                    }
                else
                    try
                    {
                        AppController.sendSms(as[1], NetUtil.tokenI);
                        controller.showAlert("\u77ed\u4fe1\u53d1\u9001\u6210\u529f", this);
                    }
                    catch (Exception exception2)
                    {
                        exception2.printStackTrace();
                        controller.showAlert("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", this);
                    }
            }
            if (label.equals("\u8fd4\u56de"))
                controller.goBack();
            return;

        // The upgrade prompt and the SMS upgrade form share this state.
        case 10: // '\n'
            if (label.equals("\u786e\u5b9a"))
            {
                System.gc();
                controller.goTo(0);
            }
            if (label.equals("\u5347\u7ea7"))
            {
                // Index 0 opens updateUrl with platformRequest and then refreshes everything;
                // index 1 shows the phone form.
                int j = choiceList.getSelectedIndex();
                if (j == 0)
                    try
                    {
                        AppController.client.platformRequest(NetUtil.updateUrl);
                        AppController.refreshAll();
                    }
                    catch (Exception exception3)
                    {
                        exception3.printStackTrace();
                    }
                else
                if (j == 1)
                    showPhoneInput();
            }
            if (label.equals("\u53d1\u9001"))
            {
                String s1 = friendPhoneInput.getValue();
                if (s1 == null || s1.length() == 0)
                {
                    controller.showAlert("\u597d\u53cb\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a", null);
                    return;
                }
                // The number must be non-empty and exactly 11 characters; its characters are not
                // checked further.
                if (s1.length() != 11)
                {
                    controller.showAlert("\u597d\u53cb\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef", null);
                    return;
                }
                // The request runs off the UI thread and reads the field again when it runs. The
                // success alert follows whether or not the request threw, since the catch only
                // prints.
                Thread thread1 = new Thread() {

                    public void run()
                    {
                        String urlNetUtil2 = (new StringBuilder()).append("http://203.0.113.29/rdp/v5.0/send.aspx?send=").append(getFriendPhoneInput(ContentBrowserScreen.this).getValue()).append("&flat=").append(1).toString();
                        try
                        {
                            NetUtil.openStreamCached(urlNetUtil2, "HEAD", null, false);
                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();
                        }
                        getController(ContentBrowserScreen.this).showAlert("\u53d1\u9001\u6210\u529f", null);
                    }

                };
                thread1.start();
            }
            if (label.equals("\u8fd4\u56de"))
                controller.goBack();
            return;

        // Friend recommendation sent through the server.
        case 9: // '\t'
            if (label.equals("\u53d1\u9001"))
            {
                String name = nameInput.getValue();
                String phone = phoneInput.getValue();
                if (phone == null || phone.length() == 0)
                {
                    controller.showAlert("\u597d\u53cb\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a", null);
                    return;
                }
                if (phone.length() != 11)
                {
                    controller.showAlert("\u597d\u53cb\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef", null);
                    return;
                }
                if (name == null || name.length() == 0)
                {
                    controller.showAlert("\u60a8\u7684\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a", null);
                    return;
                }
                if (phone != null && phone.length() == 11 && name != null && name.length() != 0)
                {
                    Thread sendThread = new Thread() {

                        public void run()
                        {
                            try
                            {
                                // The name is sent as Base64 of its UTF-8 bytes, escaped for the query. Both values are
                                // read again from the fields when the thread runs.
                                String encodedName = Base64.encodeQuery(getNameInput(ContentBrowserScreen.this).getValue().getBytes("UTF-8"));
                                NetUtil.openHttpStream((new StringBuilder()).append("http://203.0.113.29/rdp/v5.0/send.aspx?send=").append(getPhoneInput(ContentBrowserScreen.this).getValue()).append("&name=").append(encodedName).toString(), "GET", null, false, true);
                                // hideBusy runs on success and again in finally.
                                AppController.hideBusy(false);
                                ProgressTextCanvas dialog = new ProgressTextCanvas("\u63d0\u793a", "\u53d1\u9001\u6210\u529f");
                                dialog.setLeftCommand(new Command("\u786e\u5b9a", 1, 1));
                                dialog.setPrevious(AppController.display.getCurrent());
                                AppController.display.setCurrent(dialog);
                            }
                            catch (Exception exception4)
                            {
                                AppController.showError(exception4.getMessage());
                                exception4.printStackTrace();
                            }
                            finally
                            {
                                AppController.hideBusy(false);
                            }
                        }

                    };
                    sendThread.start();
                }
            }
            if (label.equals("\u8fd4\u56de"))
                controller.goBack();
            return;

        case 13: // '\r'
            if (label.equals("\u6ce8\u518c"))
            {
                Thread thread = new Thread() {

                    public void run()
                    {
                        checkSubscriptionStatus(ContentBrowserScreen.this);
                    }

                };
                thread.start();
            }
            if (label.equals("\u8fd4\u56de"))
                controller.goBack();
            return;

        // Recommendation by SMS: the message names the sender, both channel codes and tokenI, and
        // goes to the friend's number.
        case 34: // '"'
            if (label.equals("\u53d1\u9001"))
            {
                // Kept final so the thread can use them; unlike state 9, the thread uses these
                // values and does not read the fields again.
                final String name = nameInput.getValue();
                final String phone = phoneInput.getValue();
                if (phone == null || phone.length() == 0)
                {
                    controller.showAlert("\u597d\u53cb\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a", null);
                    return;
                }
                if (phone.length() != 11)
                {
                    controller.showAlert("\u597d\u53cb\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef", null);
                    return;
                }
                if (name == null || name.length() == 0)
                {
                    controller.showAlert("\u60a8\u7684\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a", null);
                    return;
                }
                if (phone != null && phone.length() == 11 && name != null && name.length() != 0)
                {
                    Thread thread2 = new Thread() {

                        public void run()
                        {
                            try
                            {
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("\u60a8\u7684\u597d\u53cb").append(name).append("\u63a8\u8350\u60a8\u52a0\u5165\u65e0\u7ebf\u97f3\u4e50\u4ff1\u4e50\u90e8\uff0c");
                                buffer.append("\u53d1\u9001").append(NetUtil.channelCodeB).append("\u5230").append(NetUtil.tokenI).append("\u52a0\u5165\u666e\u901a\u4f1a\u5458(\u514d\u8d39)\uff0c");
                                buffer.append("\u53d1\u9001").append(NetUtil.channelCodeA).append("\u5230").append(NetUtil.tokenI).append("\u52a0\u5165\u9ad8\u7ea7\u4f1a\u5458(5\u5143/\u6708)");
                                AppController.sendSms(buffer.toString(), phone);
                                getController(ContentBrowserScreen.this).showAlert("\u53d1\u9001\u6210\u529f", null);
                            }
                            catch (Exception exception5)
                            {
                                AppController.showError(exception5.getMessage());
                                exception5.printStackTrace();
                            }
                            finally
                            {
                                AppController.hideBusy(false);
                            }
                            return;
                        }

                    };
                    thread2.start();
                }
            }
            if (label.equals("\u8fd4\u56de"))
                controller.goBack();
            return;

        // Cancellation on a new thread: a non-null imageUrl is shown as the alert text; otherwise
        // result names "1" and "2" both reset modeFlag to 0 and artist is shown.
        case 21: // '\025'
            if (label.equals("\u786e\u5b9a"))
            {
                Thread thread4 = new Thread() {

                    public void run()
                    {
                        try
                        {
                            TrackInfo subscriptioninfo2 = AppController.fetchSubscription("http://203.0.113.29/rdp/v5.0/sub/cancelsub.aspx");
                            if (subscriptioninfo2.imageUrl != null)
                                getController(ContentBrowserScreen.this).showAlert(subscriptioninfo2.imageUrl, null);
                            else
                            {
                                if (subscriptioninfo2.name.equals("1"))
                                    NetUtil.modeFlag = 0;
                                else
                                if (subscriptioninfo2.name.equals("2"))
                                    NetUtil.modeFlag = 0;
                                getController(ContentBrowserScreen.this).showAlert(subscriptioninfo2.artist, null);
                            }
                        }
                        catch (Exception exception21)
                        {
                            exception21.printStackTrace();
                            AppController.showError(exception21.getMessage());
                        }
                    }

                };
                thread4.start();
            }
            if (label.equals("\u53d6\u6d88"))
                controller.goBack();
            return;

        case 20: // '\024'
            if (label.equals("\u786e\u5b9a"))
                controller.subscribe();
            if (label.equals("\u53d6\u6d88"))
                controller.goBack();
            return;

        case 11: // '\013'
            if (label.equals("\u786e\u5b9a"))
                controller.goTo(0);
            if (label.equals("\u8fd4\u56de"))
                controller.goBack();
            return;

        // Ordering needs the phone seed and a content ID, then runs orderColorRing on a new
        // thread.
        case 12: // '\f'
            if (label.equals("\u786e\u5b9a"))
            {
                if (NetUtil.randkeySeed == null || NetUtil.randkeySeed.length() == 0)
                {
                    controller.showAlert("\u6ca1\u6709\u53d6\u5230\u60a8\u7684\u624b\u673a\u53f7\uff0c\u60a8\u6682\u65f6\u4e0d\u80fd\u8ba2\u8d2d\u5f69\u94c3.", null);
                    return;
                }
                if (contentId == null || contentId.length() == 0)
                {
                    controller.showAlert("\u5185\u5bb9ID\u4e3a\u7a7a,\u4e0d\u80fd\u8ba2\u5236.", null);
                    return;
                }
                Thread thread5 = new Thread() {

                    public void run()
                    {
                        orderContentFor(ContentBrowserScreen.this, getContentId(ContentBrowserScreen.this));
                    }

                };
                thread5.start();
            }
            if (label.equals("\u8fd4\u56de"))
                controller.goBack();
            return;

        case 19: // '\023'
            if (label.equals("\u786e\u5b9a"))
            {
                controller.goTo(0);
                System.gc();
            }
            if (label.equals("\u8fd4\u56de"))
                controller.goBack();
            return;

        // Sends channelCodeA to tokenI, then shows the notice, sets flagD and removes the command.
        // If sending throws, none of these happen and nothing is shown.
        case 33: // '!'
            if (label.equals("\u786e\u5b9a"))
            {
                try
                {
                    AppController.sendSms(NetUtil.channelCodeA, NetUtil.tokenI);
                    controller.showAlert("\u60a8\u5df2\u7ecf\u9012\u4ea4\u5347\u7ea7\u4ff1\u4e50\u90e8\u9ad8\u7ea7\u4f1a\u5458\u7533\u8bf7,\u5f00\u901a\u6210\u529f\u540e\u6211\u4eec\u4f1a\u4ee5\u77ed\u4fe1\u7684\u65b9\u5f0f\u53d1\u9001\u901a\u77e5,\u656c\u8bf7\u7559\u610f!\n\u6536\u5230\u4f1a\u5458\u5f00\u901a\u77ed\u4fe1\u540e,\u8bf7\u91cd\u65b0\u8fd0\u884c\"\u97f3\u4e50\u968f\u8eab\u542c\".", null);
                    NetUtil.flagD = 1;
                    removeCommand(cmd);
                }
                catch (Exception exception6) { }
            }
            return;

        default:
            return;
        }
    }

    /**
     * Called with a page-link item: its text decides the direction and viewState the source: 1 the
     * local catalog, 2 a server list through returnUrl, 23 a search through searchUrl. Other
     * states do nothing.
     */
    public void handlePageTurn(UiComponent uiComponent)
    {
        TextItem textItem = (TextItem)uiComponent;
        if (textItem.getText().indexOf("\u4e0a\u4e00\u9875") >= 0)
        {
            if (viewState == 1)
                prevItemPage();
            else
            if (viewState == 2)
                prevPageRequest();
            else
            if (viewState == 23)
                prevSearchPage();
        } else
        if (textItem.getText().indexOf("\u4e0b\u4e00\u9875") >= 0)
            if (viewState == 1)
                nextItemPage();
            else
            if (viewState == 2)
                nextPageRequest();
            else
            if (viewState == 23)
                nextSearchPage();
    }

    /**
     * Shows a search page in state 23. Compared with showSearchResults: no gap check, no empty
     * notice, priority 2 commands, no friend-recommendation or refresh command, and the page is
     * registered as state 23.
     */
    public void showSearchPageDirect(Record record, String s)
    {
        viewState = 23;
        resultPage = record;
        resultState = viewState;
        if (s == null || !s.equals("nextpage"))
        {
            if (s == null || !s.equals("prepage"))
                pageNumber = 1;
        }
        refresh(false);
        useDefaultHeader();
        pageTitle = record.type;
        setTitle(record.type);
        if (returnUrl == null || returnUrl.equals(""))
            returnUrl = currentUrl;
        Image image = null;
        try
        {
            image = Image.createImage("/1.png");
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        if (record != null && record.attributes.size() > 0)
        {
            for (int i = 1; i <= record.attributes.size(); i++)
            {
                String s2 = "" + ((pageNumber - 1) * NetUtil.itemCount + i);
                KeyValueHolder keyvaluepair = (KeyValueHolder)record.attributes.get(s2);
                TextItem textitem = new TextItem(s2 + "." + keyvaluepair.name);
                textitem.label = keyvaluepair.value;
                textitem.data = keyvaluepair;
                textitem.setImage(image);
                textitem.setListener(this);
                attachItem(textitem);
            }

            updatePageLinks(record.count, pageNumber);
            if (record.value != null && record.value.trim().length() != 0)
                addCommand(new Command("\u5f80\u671f\u56de\u987e", 1, 2));
            if (NetUtil.stateCode == 0)
                addCommand(new Command("\u52a0\u5165\u4ff1\u4e50\u90e8", 1, 2));
            else
            if (NetUtil.stateCode == 1)
                addCommand(new Command("\u5347\u7ea7\u4e3a\u9ad8\u7ea7\u4f1a\u5458", 1, 2));
        }
        addBaseCommands();
        addWidget(this, 23);
    }

    private void nextSearchPage()
    {
        int resultCount = resultPage.count;
        if (resultCount == 0)
            return;
        if (pageNumber + 1 > resultCount)
            return;
        // count is the page total. With count 4, page 3 becomes 4; at page 4 the method returns
        // before any request.
        pageNumber = pageNumber + 1 >= resultCount ? resultCount : pageNumber + 1;
        Object data[] = new Object[5];
        data[0] = searchUrl;
        data[1] = "" + pageNumber;
        data[2] = "" + NetUtil.itemCount;
        // The "nextpage" marker keeps pageNumber when the result is shown.
        data[3] = "nextpage";
        controller.runAction(9, data);
    }

    /**
     * Same as nextSearchPage in the other direction, stopping at page 1 before any request.
     */
    private void prevSearchPage()
    {
        int resultCount = resultPage.count;
        if (resultCount == 0)
            return;
        if (pageNumber - 1 < 1)
            return;
        pageNumber = pageNumber - 1 <= 1 ? 1 : pageNumber - 1;
        Object data[] = new Object[5];
        data[0] = searchUrl;
        data[1] = "" + pageNumber;
        data[2] = "" + NetUtil.itemCount;
        data[3] = "prepage";
        controller.runAction(9, data);
    }

    /**
     * Routes a selected item by its fields, in this order: page links (dirty) go to action 112
     * with returnUrl; description "1" opens a group; description "0" opens a paged list; a label
     * containing "/getcontentinfo" opens a detail; the two membership icons switch screens; a
     * label containing "/searchcontent" runs a search. Any exception is shown as an error.
     */
    public void handleCommand(Command cmd, UiComponent item)
    {
        try
        {
            if (item.dirty)
            {
                Object data[] = new Object[2];
                data[0] = item;
                data[1] = returnUrl;
                controller.runAction(112, data);
                return;
            }
            // A highlighted item sends "0" and sets memberFlag; others send "1" and clear it.
            // showPage sets description from each catalog entry's second string.
            if (item.description != null && item.description.equals("1"))
            {
                String selectedStateCode = "1";
                if (item.highlighted)
                {
                    selectedStateCode = "0";
                    memberFlag = true;
                } else
                {
                    memberFlag = false;
                }
                currentUrl = item.label;
                Object data[] = new Object[3];
                data[0] = currentUrl;
                data[1] = selectedStateCode;
                controller.runAction(8, data);
                return;
            }
            // Unlike the group branch, a non-highlighted item here leaves memberFlag as it was.
            if (item.description != null && item.description.equals("0"))
            {
                String selectedStateCode = "1";
                if (item.highlighted)
                {
                    selectedStateCode = "0";
                    memberFlag = true;
                }
                currentUrl = item.label;
                returnUrl = item.label;
                // A list, not a search: its pages and refresh go through returnUrl.
                viewState = 2;
                Object data[] = new Object[4];
                data[0] = currentUrl;
                data[1] = "1";
                data[2] = "" + NetUtil.itemCount;
                controller.runAction(5, data);
                return;
            }
            // indexOf > 0 needs the path after the start of the label, as in a full URL. Action 12
            // gets the URL, the entry's extra value and "4".
            if (item.label.indexOf("/getcontentinfo") > 0)
            {
                currentUrl = item.label;
                Object data[] = new Object[3];
                data[0] = currentUrl;
                data[1] = ((KeyValueHolder)item.data).extra;
                data[2] = "4";
                controller.runAction(12, data);
                return;
            }
            if (item.label.equals("\u975e\u4f1a\u5458\u8fdb\u5165"))
            {
                controller.goTo(0);
                return;
            }
            if (item.label.equals("\u52a0\u5165\u4ff1\u4e50\u90e8"))
            {
                controller.goTo(113);
                return;
            }
            // Typed text of the home search field; the request is the same as the state 23 search
            // command.
            if (item.label.indexOf("/searchcontent") > 0)
            {
                String encoded = null;
                try
                {
                    searchKeyword = ((TextEntryItem)item).getText();
                    if (searchKeyword == null || searchKeyword.trim().equals(""))
                    {
                        controller.showAlert("\u641c\u7d22\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", null);
                        return;
                    }
                    encoded = Base64.encodeQuery(searchKeyword.getBytes("UTF-8"));
                }
                catch (UnsupportedEncodingException unsupportedencodingexception)
                {
                    unsupportedencodingexception.printStackTrace();
                }
                Hashtable hashtable = new Hashtable();
                hashtable.put("Title", searchKeyword);
                String url = "http://203.0.113.29/rdp/v5.0/searchcontent.aspx?title=" + encoded + "&searchtype=" + 1 + "&searchscope=" + 0;
                searchUrl = url;
                viewState = 23;
                mode = "3";
                selectedIndex = 1;
                Object data[] = new Object[5];
                data[0] = url;
                data[1] = "1";
                data[2] = "" + NetUtil.itemCount;
                controller.runAction(5, data);
                return;
            }
            return;
        }
        catch (Exception exception)
        {
            AppController.showError(exception.toString());
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Home commands. Labels are tested in turn and most branches do not return, so
     * handleCommonCommand still sees the label afterwards; only the full-download branch returns
     * early.
     */
    private void handleMainCommand(Command command)
    {
        String s = command.getLabel();
        if (s.equals("\u8ba2\u8d2d\u5728\u7ebf\u542c\u6b4c"))
            confirmOrder();
        if (s.equals("\u9000\u8ba2\u5728\u7ebf\u542c\u6b4c"))
            controller.goTo(40);
        if (s.equals("\u5b9a\u65f6\u4e0b\u8f7d\u4efb\u52a1"))
            controller.goTo(101);
        if (s.equals("\u5168\u66f2\u4e0b\u8f7d"))
        {
            controller.openBrowser(NetUtil.tokenG);
            return;
        }
        if (s.equals("\u63a8\u8350\u597d\u53cb"))
            controller.goTo(103);
        if (s.equals("\u5728\u7ebf\u5347\u7ea7"))
            controller.goTo(104);
        if (s.equals("\u6e05\u7a7a\u7f13\u5b58"))
            controller.clearCache();
        if (s.equals("\u5e2e\u52a9"))
            showHelp();
        if (s.equals("\u5173\u4e8e"))
            controller.goTo(69);

        if (s.equals("\u8fd4\u56de"))
            controller.goBack();

        if (s.equals("\u8bfb\u53d6\u65e5\u5fd7"))
        {
            onReadLog();
            repaint();
        }
        if (s.equals("\u5220\u9664\u65e5\u5fd7"))
            MediaLibrary.getInstance().onScanFinished();

        // This request runs on the calling thread. A non-null imageUrl is shown as the alert text;
        // otherwise name "1" sets modeFlag to 1 and artist is shown.
        if (s.equals("\u8ba2\u8d2d"))
        {
            try
            {
                TrackInfo subscriptioninfo2 = AppController.fetchSubscription("http://203.0.113.29/rdp/v5.0/sub/subscription.aspx?");
                if (subscriptioninfo2.imageUrl != null)
                    controller.showAlert(subscriptioninfo2.imageUrl, null);
                else
                {
                    if (subscriptioninfo2.name.equals("1"))
                        NetUtil.modeFlag = 1;
                    controller.showAlert(subscriptioninfo2.artist, null);
                }
            }
            catch (Exception exception1)
            {
                exception1.printStackTrace();
                AppController.showError(exception1.getMessage());
            }
            handleCommonCommand(command);
            return;
        }
        handleCommonCommand(command);

    }

    /**
     * Commands of local catalog pages (state 1); each label is then passed on to
     * handleCommonCommand.
     */
    private void handleMemberCommand(Command command)
    {
        String s = command.getLabel();
        if (s.equals("\u63a8\u8350\u597d\u53cb\u52a0\u5165\u4ff1\u4e50\u90e8"))
            showRecommendFriend(false);
        if (s.equals("\u5347\u7ea7\u4e3a\u9ad8\u7ea7\u4f1a\u5458"))
            promptUpgradeRight();
        if (s.equals("\u4f1a\u5458\u7ae0\u7a0b"))
            showConstitution();
        // Past issues of a catalog: its foreurl, another catalog, opened as a sub-group is.
        if (s.equals("\u5f80\u671f\u56de\u987e"))
        {
            Object data[] = new Object[2];
            data[0] = playlistData.pastIssuesUrl;
            data[1] = "1";
            controller.runAction(8, data);
        }
        handleCommonCommand(command);
    }

    /**
     * Commands of server lists (state 2). Past issues go to action 11 with resultPage.value, or
     * null when resultPage is absent or empty.
     */
    private void handleContentCommand(Command command)
    {
        if (command.getLabel().equals("\u5f80\u671f\u56de\u987e"))
        {
            Object data[] = new Object[1];
            if (resultPage != null && resultPage.attributes.size() > 0)
                data[0] = resultPage.value;
            controller.runAction(11, data);
            return;
        }
        if (command.getLabel().equals("\u63a8\u8350\u597d\u53cb\u52a0\u5165\u4ff1\u4e50\u90e8"))
        {
            controller.goTo(18);
            return;
        }
        if (command.getLabel().equals("\u5347\u7ea7\u4e3a\u9ad8\u7ea7\u4f1a\u5458"))
        {
            promptUpgradeRight();
            return;
        } else
        {
            handleCommonCommand(command);
            return;
        }
    }

    /**
     * Commands of a resource detail in state 3, also reached from afterKey. Unlike the state 23
     * chain, a download also needs a size string of at least 1024: "800" or a null size gives an
     * error, and a non-numeric size throws NumberFormatException.
     */
    private void handlePlayCommand(Command cmd, int uiState)
    {
        if (cmd.getLabel().equals("\u5728\u7ebf\u542c\u6b4c"))
        {
            if (currentResource == null)
                return;
            if (currentResource.listenUrl != null && currentResource.listenUrl.trim() != "")
            {
                if (currentResource == null)
                {
                    AppController.showError("\u627e\u4e0d\u5230\u6b63\u786e\u7684\u8d44\u6e90\u4fe1\u606f");
                    return;
                }
                if (currentResource.listenUrl != null && currentResource.listenUrl.trim() != "")
                {
                    try
                    {
                        PlaylistStore playliststore = PlaylistStore.getInstance();
                        playliststore.addOnlineRecent(currentResource.title, currentResource.listenUrl, currentResource.listenSize, currentResource.contentId);
                        Vector vector = playliststore.getOnlineRecent();
                        int index;
                        for (index = 0; index < vector.size() && !((InfoRecord)vector.elementAt(index)).url.equals(currentResource.listenUrl); index++) { }
                        if (index > vector.size())
                            index = vector.size();
                        Object data[] = new Object[4];
                        data[0] = new Integer(index);
                        data[1] = vector;
                        data[2] = "\u5728\u7ebf-\u6700\u8fd1\u64ad\u653e";
                        data[3] = new Integer(3);
                        controller.runAction(6, data);
                        return;
                    }
                    catch (RecordStoreFullException recordstorefullexception)
                    {
                        AppController.showError("\u624b\u673a\u5b58\u8d2e\u7a7a\u95f4\u4e0d\u8db3,\u66f2\u76ee\u52a0\u5165\u5230\u64ad\u653e\u5217\u8868\u5931\u8d25");
                        return;
                    }
                } else
                {
                    AppController.showError("\u627e\u4e0d\u5230\u6b63\u786e\u7684\u8d44\u6e90\u4fe1\u606f");
                    return;
                }
            }
        } else
        if (cmd.getLabel().equals("\u8bbe\u7f6e\u4e3a\u5f69\u94c3"))
        {
            Object data[] = new Object[1];
            data[0] = currentResource.contentId;
            controller.runAction(114, data);
            return;
        } else
        if (cmd.getLabel().equals("\u5347\u7ea7\u4e3a\u9ad8\u7ea7\u4f1a\u5458"))
        {
            promptUpgradeRight();
            return;
        } else
        if (cmd.getLabel().equals("\u6298\u6263\u8be6\u60c5"))
        {
            controller.showAlert(currentResource.discountInfo, null);
            return;
        } else
        if (cmd == downloadHighNowCmd)
        {
            if (currentResource == null)
                return;
            if (currentResource.highQualityUrl != null && currentResource.highQualityUrl.trim() != "")
            {
                if (NetUtil.getStorage().isSaved(currentResource.highQualityUrl.substring(currentResource.highQualityUrl.lastIndexOf('/') + 1)))
                {
                    controller.showAlert("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                    return;
                }
                if (currentResource.highQualitySize == null || Long.parseLong(currentResource.highQualitySize) < 1024L)
                {
                    AppController.showError("\u8be5\u6587\u4ef6\u4e3a\u65e0\u6548\u7684\u97f3\u9891\u6587\u4ef6");
                    return;
                }
                if (currentResource.highQualityNotice != null)
                    controller.showPrompt(currentResource.highQualityNotice, 28, this, uiState != 3 ? -1 : 12);
                return;
            }
        } else
        if (cmd == scheduleHighCmd)
        {
            // A file already queued or saved is refused before the size is checked.
            Enumeration enumeration = RecordQueue.getInstance().getUnfinishedTasks().elements();
            do
            {
                if (!enumeration.hasMoreElements())
                    break;
                if (((DownloadRecord)enumeration.nextElement()).fileName.equals(currentResource.highQualityUrl.substring(currentResource.highQualityUrl.lastIndexOf('/') + 1)))
                {
                    controller.showAlert("\u961f\u5217\u4e2d\u5df2\u5b58\u5728\u6b64\u4e0b\u8f7d\u9879", null);
                    return;
                }
            } while (true);
            if (NetUtil.getStorage().isSaved(currentResource.highQualityUrl.substring(currentResource.highQualityUrl.lastIndexOf('/') + 1)))
            {
                controller.showAlert("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                return;
            }
            if (currentResource.highQualitySize == null || Long.parseLong(currentResource.highQualitySize) < 1024L)
            {
                AppController.showError("\u8be5\u6587\u4ef6\u4e3a\u65e0\u6548\u7684\u97f3\u9891\u6587\u4ef6");
                return;
            }
            if (currentResource.highQualityNotice != null)
                controller.showPrompt(currentResource.highQualityNotice, 29, this, uiState != 3 ? -1 : 12);
            return;
        } else
        if (cmd == downloadLowNowCmd)
        {
            if (currentResource == null)
                return;
            if (currentResource.lowQualityUrl != null && currentResource.lowQualityUrl.trim() != "")
            {
                if (NetUtil.getStorage().isSaved(currentResource.lowQualityUrl.substring(currentResource.lowQualityUrl.lastIndexOf('/') + 1)))
                {
                    controller.showAlert("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                    return;
                }
                if (currentResource.lowQualitySize == null || Long.parseLong(currentResource.lowQualitySize) < 1024L)
                {
                    AppController.showError("\u8be5\u6587\u4ef6\u4e3a\u65e0\u6548\u7684\u97f3\u9891\u6587\u4ef6");
                    return;
                }
                if (currentResource.lowQualityNotice != null)
                    controller.showPrompt(currentResource.lowQualityNotice, 30, this, uiState != 3 ? -1 : 12);
                return;
            }
        } else
        if (cmd == scheduleLowCmd)
        {
            Enumeration enumeration1 = RecordQueue.getInstance().getUnfinishedTasks().elements();
            do
            {
                if (!enumeration1.hasMoreElements())
                    break;
                if (((DownloadRecord)enumeration1.nextElement()).fileName.equals(currentResource.lowQualityUrl.substring(currentResource.lowQualityUrl.lastIndexOf('/') + 1)))
                {
                    controller.showAlert("\u961f\u5217\u4e2d\u5df2\u5b58\u5728\u6b64\u4e0b\u8f7d\u9879", null);
                    return;
                }
            } while (true);
            if (NetUtil.getStorage().isSaved(currentResource.lowQualityUrl.substring(currentResource.lowQualityUrl.lastIndexOf('/') + 1)))
            {
                controller.showAlert("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                return;
            }
            if (currentResource.lowQualitySize == null || Long.parseLong(currentResource.lowQualitySize) < 1024L)
            {
                AppController.showError("\u8be5\u6587\u4ef6\u4e3a\u65e0\u6548\u7684\u97f3\u9891\u6587\u4ef6");
                return;
            }
            if (currentResource.lowQualityNotice != null)
                controller.showPrompt(currentResource.lowQualityNotice, 31, this, uiState != 3 ? -1 : 12);
            return;
        } else
        {
            handleCommonCommand(cmd);
            return;
        }
    }

    /**
     * Navigation shared by all states. Group pages go through action 8 with "0"; the paged
     * content list goes through action 5 with page "1" and the page size.
     */
    public void handleCommonCommand(Command command)
    {
        String s = command.getLabel();
        if (s.equals("\u73b0\u5728\u64ad\u653e"))
        {
            controller.goTo(6);
            return;
        }
        if (s.equals("\u4e3b\u754c\u9762"))
        {
            controller.goTo(0);
            return;
        }
        if (s.equals("\u4ff1\u4e50\u90e8\u7279\u522b\u63a8\u8350"))
        {
            Object data[] = new Object[3];
            data[0] = "http://203.0.113.29/rdp/v5.0/group.aspx?groupcode=recommendation";
            data[1] = "0";
            controller.runAction(8, data);
            return;
        }
        if (s.equals("\u65e0\u7ebf\u97f3\u4e50\u6392\u884c\u699c"))
        {
            Object data[] = new Object[3];
            data[0] = "http://203.0.113.29/rdp/v5.0/group.aspx?groupcode=musicshow";
            data[1] = "0";
            controller.runAction(8, data);
            return;
        }
        if (s.equals("\u65e0\u7ebf\u9996\u53d1"))
        {
            Object data[] = new Object[4];
            data[0] = "http://203.0.113.29/rdp/v5.0/content.aspx?groupcode=ring";
            data[1] = "1";
            data[2] = "" + NetUtil.itemCount;
            // As for a list opened from home or a catalog.
            returnUrl = (String) data[0];
            viewState = 2;
            controller.runAction(5, data);
            return;
        }
        if (s.equals("\u6b4c\u66f2\u5927\u5168"))
        {
            Object data[] = new Object[3];
            data[0] = "http://203.0.113.29/rdp/v5.0/group.aspx";
            data[1] = "0";
            controller.runAction(8, data);
            return;
        }
        if (s.equals("\u641c\u7d22"))
        {
            // Search form, registered as state 23 so its search command is handled there.
            refresh(true);
            searchInput = new TimeSetting("\u641c\u7d22\u5173\u952e\u5b57", "", contentWidth - 5);
            attachItem(searchInput);
            setTitle("\u641c\u7d22");
            Command command1 = new Command("\u641c\u7d22", 1, 1);
            Command command2 = new Command("\u8fd4\u56de", 2, 1);
            addCommand(command1);
            addCommand(command2);
            addWidget(this, 23);
            return;
        }
        if (s.equals("\u9000\u51fa"))
        {

            controller.showPromptDefault("\u786e\u5b9a\u9000\u51fa\u7a0b\u5e8f\u5417\uff1f", 17, this);
            return;
        }
        if (s.equals("\u5237\u65b0\u5217\u8868"))
        {
            // Deletes the cached copy, named by md5Hex of localPath inside the cache directory,
            // then reloads the current page on this thread. A failed delete only prints, and the
            // reload still runs.
            Thread thread = new Thread() {

                public void run()
                {
                    FileConnection fileconnection = null;
                    try
                    {
                        String urlNetUtil1 = NetUtil.md5Hex(localPath);
                        MediaLibrary singleton = MediaLibrary.getInstance();
                        String pathNetUtil = (new StringBuilder()).append(singleton.getCacheDirectory()).append(urlNetUtil1).toString();
                        // Mode 3 is Connector.READ_WRITE, which delete needs.
                        fileconnection = (FileConnection)Connector.open(pathNetUtil, 3);
                        if (fileconnection.exists())
                            fileconnection.delete();
                    }
                    catch (Exception exception1)
                    {
                        exception1.printStackTrace();
                    }
                    finally
                    {
                        if (fileconnection != null)
                            try
                            {
                                fileconnection.close();
                            }
                            catch (Exception exception2) { }
                        fileconnection = null;
                    }
                    try
                    {
                        reloadPlaylist(ContentBrowserScreen.this);
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                        AppController.showError(exception.getMessage());
                    }
                }

            };
            thread.start();
            return;
        }
        if (s.equals("\u8fd4\u56de"))
        {
            controller.navigateBack(true);
            return;
        }
        // The OK-type label used by several pages refreshes everything when it reaches this
        // method.
        if (s.equals("\u786e\u5b9a"))
            AppController.refreshAll();
         if (s.equals("\u52a0\u5165\u4ff1\u4e50\u90e8"))
             controller.goTo(113);
    }

    /**
     * Number keys on the detail screen (currentScreen 12): 49, 50 and 51 are the codes of '1', '2'
     * and '3', which trigger listening, an immediate low-quality download and the action-114
     * command through state 3. Values 2 and 5 are sent with page-link labels through state 23.
     */
    public void afterKey(int i)
    {
        if(AppController.instance.currentScreen == 12)
        {
            if(i==49)
                handleCommand(new Command("\u5728\u7ebf\u542c\u6b4c", 1, 1),3);
            try {
                // The low-quality download needs rights position 3 set and a URL; a short or null
                // rightsFlags, or no resource, throws and is caught here.
                if(i==50 && (currentResource.rightsFlags.substring(3,4).equals("1") && currentResource.lowQualityUrl!=null && currentResource.lowQualityUrl.length()!=0)){
                    handleCommand( downloadLowNowCmd,3);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(i==51)
                handleCommand( new Command("\u8bbe\u7f6e\u4e3a\u5f69\u94c3", 1, 1),3);
        }
        if(i==2)
          handleCommand(new Command("\u4e0a\u4e00\u9875", 1, 1),23);
        if(i==5)
          handleCommand(new Command("\u4e0b\u4e00\u9875", 1, 1),23);
    }

    // Steps the page counter back and requests the same page again.
    private void reloadCurrentPage()
    {
        if (viewState == 1)
        {
            // Local catalog: the decrement and the clamped increment return to the same page, 2
            // staying 2 with 4 pages, which is then shown from a freshly fetched catalog.
            selectedIndex = selectedIndex - 1;
            if (playlistData == null)
                return;
            int i = pageCount(playlistData.items.size());
            if (i == 0)
                return;
            selectedIndex = selectedIndex + 1 < i - 1 ? selectedIndex + 1 : i - 1;
            try
            {
                // A failed fetch keeps the old playlistData and leaves the page as it was.
                playlistData = controller.fetchCatalog(listKey);
                showPage(selectedIndex);
                addPageLinks(i, selectedIndex);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                return;
            }
        } else
        if (viewState == 2)
        {
            // Server lists: stepping back one lets nextPageRequest request the same page again; 3
            // becomes 2 and then 3.
            pageNumber--;
            nextPageRequest();
        } else
        if (viewState == 23)
        {
            pageNumber--;
            nextSearchPage();
        }
    }

    /**
     * Previous server-list page through returnUrl and action 5, stopping at page 1; pageNumber
     * changes before the request.
     */
    private void prevPageRequest()
    {
        int resultCount = resultPage.count;
        if (resultCount == 0)
            return;
        if (pageNumber - 1 < 1)
            return;
        pageNumber = pageNumber - 1 <= 1 ? 1 : pageNumber - 1;
        Object data[] = new Object[5];
        data[0] = returnUrl;
        data[1] = "" + pageNumber;
        data[2] = "" + NetUtil.itemCount;
        data[3] = "prepage";
        controller.runAction(5, data);
    }

    /**
     * Next server-list page; with count 5 and page 5 nothing is requested.
     */
    private void nextPageRequest()
    {
        int i = resultPage.count;
        if (i == 0)
            return;
        if (pageNumber + 1 > resultPage.count)
            return;
        pageNumber = pageNumber + 1 >= resultPage.count ? resultPage.count : pageNumber + 1;
        Object data[] = new Object[5];
        data[0] = returnUrl;
        data[1] = "" + pageNumber;
        data[2] = "" + NetUtil.itemCount;
        data[3] = "nextpage";
        controller.runAction(5, data);
    }

    /**
     * Next local page, clamped to the last: with 3 pages index 2 stays 2 and page 3 is shown
     * again.
     */
    private void nextItemPage()
    {
        if (playlistData == null)
            return;
        int i = pageCount(playlistData.items.size());
        if (i == 0)
            return;
        selectedIndex = selectedIndex + 1 < i - 1 ? selectedIndex + 1 : i - 1;
        showPage(selectedIndex);
        addPageLinks(i, selectedIndex);
    }

    /**
     * Previous local page, clamped at index 0.
     */
    private void prevItemPage()
    {
        if (playlistData == null)
            return;
        int i = pageCount(playlistData.items.size());
        if (i == 0)
            return;
        selectedIndex = selectedIndex - 1 >= 0 ? selectedIndex - 1 : 0;
        showPage(selectedIndex);
        addPageLinks(i, selectedIndex);
    }

    /**
     * Shows page index of playlistData from entries keyed by one-based position. With itemCount 10
     * and 25 entries, index 1 covers 11 to 20 and index 2 covers 21 to 25.
     */
    private void showPage(int index)
    {
        int totalItems = playlistData.items.size();
        int startIndex = index * NetUtil.itemCount + 1;
        int endIndex = (startIndex + NetUtil.itemCount) - 1 <= totalItems ? (startIndex + NetUtil.itemCount) - 1 : totalItems;
        refresh(true);
        if (playlistData.pastIssuesUrl != null && playlistData.pastIssuesUrl.length() == 0);
        setTitle(playlistData.name != null && playlistData.name.length() != 0 ? playlistData.name : "");
        for (int j = startIndex; j <= endIndex; j++)
        {
            // Each entry is a StringTriple: first is the shown text, second becomes description
            // and third becomes label, both of which the item handler routes on.
            StringTriple item = (StringTriple)playlistData.items.get("" + j);
            TextItem textitem = new TextItem("" + j + "." + item.first);
            textitem.description = item.second;
            textitem.label = item.third;
            textitem.setListener(this);
            attachItem(textitem);
        }
        // Membership commands follow the same state code rules as showSearchResults; the
        // constitution command also needs memberFlag.
        if (NetUtil.stateCode == 0)
            addCommand(new Command("\u52a0\u5165\u4ff1\u4e50\u90e8", 1, 1));
        else
        if (NetUtil.stateCode == 1)
            addCommand(new Command("\u5347\u7ea7\u4e3a\u9ad8\u7ea7\u4f1a\u5458", 1, 1));
        else
        if (NetUtil.stateCode == 2 && memberFlag)
            addCommand(new Command("\u63a8\u8350\u597d\u53cb\u52a0\u5165\u4ff1\u4e50\u90e8", 1, 1));
        if (memberFlag)
            addCommand(new Command("\u4f1a\u5458\u7ae0\u7a0b", 1, 1));
        // Past issues are offered only with a non-blank pastIssuesUrl, which handleMemberCommand
        // opens.
        if (playlistData.pastIssuesUrl != null && playlistData.pastIssuesUrl.trim().length() != 0)
            addCommand(new Command("\u5f80\u671f\u56de\u987e", 1, 1));
        addCommand(refreshCmd);
        addBaseCommands();
        // State 1 sends this page's commands to handleMemberCommand.
        addWidget(this, 1);
    }

    /**
     * order holds the entry's one-based position, size + 1, which the move commands swap. fileName
     * is the URL part after the last '/', the same name the duplicate checks compare.
     */
    public void addToDownloadQueue()
    {
        RecordQueue queue = RecordQueue.getInstance();
        Hashtable hashtable = queue.getUnfinishedTasks();
        DownloadRecord qrecord = new DownloadRecord();
        qrecord.title = currentResource.title;
        qrecord.fileName = currentResource.highQualityUrl.substring(currentResource.highQualityUrl.lastIndexOf('/') + 1);
        qrecord.url = currentResource.highQualityUrl;
        qrecord.size = currentResource.highQualitySize;
        qrecord.order = ("" + (hashtable.size() + 1));
        qrecord.attachId = currentResource.attachId;
        qrecord.contentId = currentResource.contentId;
        qrecord.groupCode = currentResource.groupCode;
        hashtable.put("" + (hashtable.size() + 1), qrecord);
        queue.addRecord(qrecord);
        queue.getUnfinishedTasks();
        // Registers for progress so the queue page can show this entry's percentage.
        DownloadCanvas.addListener(this);
        controller.showAlert("\u6dfb\u52a0\u6210\u529f!", null);
    }

    /**
     * Same as addToDownloadQueue, using the low-quality URL and size.
     */
    public void addToDownloadQueueLow()
    {
        RecordQueue queue = RecordQueue.getInstance();
        Hashtable hashtable = queue.getUnfinishedTasks();
        DownloadRecord qrecord = new DownloadRecord();
        qrecord.title = currentResource.title;
        qrecord.fileName = currentResource.lowQualityUrl.substring(currentResource.lowQualityUrl.lastIndexOf('/') + 1);
        qrecord.url = currentResource.lowQualityUrl;
        qrecord.size = currentResource.lowQualitySize;
        qrecord.order = ("" + (hashtable.size() + 1));
        qrecord.attachId = currentResource.attachId;
        qrecord.contentId = currentResource.contentId;
        qrecord.groupCode = currentResource.groupCode;
        hashtable.put("" + (hashtable.size() + 1), qrecord);
        queue.addRecord(qrecord);
        queue.getUnfinishedTasks();
        DownloadCanvas.addListener(this);
        controller.showAlert("\u6dfb\u52a0\u6210\u529f!", null);
    }

    /**
     * Reads the number before the first dot: "12.Song" gives 12. Null or empty text gives null,
     * and text without a dot makes substring throw.
     */
    private Integer parseLeadingIndex(String s)
    {
        if (s == null || s.equals(""))
            return null;
        else
            return Integer.valueOf(s.substring(0, s.indexOf(".")));
    }

    /**
     * Copies the high-quality URL and size into the fields action 2 reads, with the file name
     * after the last '/', and registers for progress before starting.
     */
    public void downloadHigh()
    {
        if (currentResource == null)
            return;
        if (currentResource.highQualityUrl != null && currentResource.highQualityUrl.trim() != "")
        {
            Object data[] = new Object[2];
            currentResource.fileName = currentResource.highQualityUrl.substring(currentResource.highQualityUrl.lastIndexOf('/') + 1);
            currentResource.url = currentResource.highQualityUrl;
            currentResource.size = currentResource.highQualitySize;
            data[0] = currentResource;
            data[1] = "1";
            DownloadCanvas.addListener(this);
            controller.runAction(2, data);
            return;
        }
    }

    /**
     * Low-quality counterpart of downloadHigh.
     */
    public void downloadLow()
    {
        if (currentResource == null)
            return;
        if (currentResource.lowQualityUrl != null && currentResource.lowQualityUrl.trim() != "")
        {
            Object data[] = new Object[2];
            currentResource.fileName = currentResource.lowQualityUrl.substring(currentResource.lowQualityUrl.lastIndexOf('/') + 1);
            currentResource.url = currentResource.lowQualityUrl;
            currentResource.size = currentResource.lowQualitySize;
            data[0] = currentResource;
            data[1] = "1";
            DownloadCanvas.addListener(this);
            controller.runAction(2, data);
            return;
        }
    }

    /**
     * Progress callback from DownloadCanvas. s is the file name and j the amount received. It acts
     * only while the schedule list is shown, with that title and viewState 24. i == 0 is reported
     * as an error only when this screen is on display.
     */
    public void onProgress(int i, String s, int j)
    {
        String s1 = getTitle();
        if (s1 == null)
            return;
        if (s1.equals("\u5b9a\u65f6\u4e0b\u8f7d\u4efb\u52a1"))
        {
            if (viewState != 24)
                return;
            if (i == 0 && AppController.display.getCurrent() == this)
            {
                AppController.showError("\u4e0b\u8f7d\u8fc7\u7a0b\u5f02\u5e38");
                return;
            }
            RecordQueue queue = RecordQueue.getInstance();
            // The queue is loaded here only when no page has loaded it yet.
            if (downloadQueue == null)
                downloadQueue = queue.getUnfinishedTasks();
            int i1 = downloadQueue.size();
            for (int k = 1; k <= i1; k++)
            {
                DownloadRecord qrecord = (DownloadRecord)downloadQueue.get("" + k);
                if (qrecord == null || !qrecord.fileName.equals(s))
                    continue;
                // List item k - 1 is taken as entry k, which holds while the list has only the
                // queue items in key order, as showScheduleTasks and onFile build it.
                TextItem textitem = (TextItem)getCommandList().elementAt(k - 1);
                // Integer percentage: 51200 received of size "204800" gives 25, shown as "25%",
                // and values above 100 are capped. j must stay below Integer.MAX_VALUE / 100 for j
                // * 100 to fit in an int.
                int j1 = (j * 100) / Integer.parseInt(qrecord.size);
                // The percentage is stored on the record, so onFile shows it when it rebuilds from
                // the same table.
                qrecord.progress = (new StringBuilder()).append("").append(j1 <= 100 ? j1 : 100).append("%").toString();
                if (progressIcon == null)
                {
                    try
                    {
                        progressIcon = Image.createImage("/14.png");
                    }
                    catch (Exception exception1)
                    {
                        exception1.printStackTrace();
                    }
                }
                textitem.setImage(progressIcon);
                // A finished entry is passed to markFailed and the whole list is rebuilt, so the
                // loop ends here.
                if (qrecord.progress.equals("100%"))
                {
                    queue.markFailed(qrecord.fileName);
                    showScheduleTasks();
                    return;
                }
                // Unlike showScheduleTasks, a space separates title and progress here.
                textitem.setText((new StringBuilder()).append("").append(k).append(".").append(qrecord.title).append(" ").append(qrecord.progress).toString());
            }

            return;
        } else
        {
            return;
        }
    }

    /**
     * Rebuilds the queue page from the stored downloadQueue without reloading it. Missing keys are
     * skipped and numbering continues with index, so entries at keys 1 and 3 show as 1 and 2,
     * while the item commands still follow the key position j.
     */
    public void onFile(String message)
    {
        // Only the queue page is rebuilt, as in onProgress, and it keeps the page's own commands.
        if (viewState != 24 || !"\u5b9a\u65f6\u4e0b\u8f7d\u4efb\u52a1".equals(getTitle()))
            return;
        refresh(true);
        addCommand(new Command("\u67e5\u770b\u4e0b\u8f7d\u65e5\u5fd7", 1, 1));
        addCommand(new Command("\u8bbe\u7f6e\u4e0b\u8f7d\u65f6\u95f4", 1, 1));
        addBaseCommands();
        int i = downloadQueue.size();
        int index = 1;
        if (queueIcon == null)
        {
            try
            {
                queueIcon = Image.createImage("/13.png");
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        RecordQueue queue = RecordQueue.getInstance();
        for (int j = 1; j <= i; j++)
        {
            DownloadRecord qrecord = (DownloadRecord)downloadQueue.get("" + j);
            if (qrecord == null)
                continue;
            TextItem textitem = new TextItem("");
            textitem.setImage(queueIcon);
            textitem.setText((new StringBuilder()).append("").append(index).append(".").append(qrecord.title).append(" ").append(qrecord.progress).toString());
            if (j == 1)
            {
                if (downloadQueue.size() == 1)
                {
                    textitem.addCommand(new Command("\u7acb\u5373\u4e0b\u8f7d", 8, 2));
                    textitem.addCommand(new Command("\u5220\u9664\u9009\u4e2d\u9879", 8, 2));
                } else
                {
                    textitem.addCommand(new Command("\u7acb\u5373\u4e0b\u8f7d", 8, 2));
                    textitem.addCommand(new Command("\u4e0b\u79fb\u9009\u4e2d\u9879", 8, 2));
                    textitem.addCommand(new Command("\u5220\u9664\u9009\u4e2d\u9879", 8, 2));
                    textitem.addCommand(new Command("\u5220\u9664\u5168\u90e8", 8, 2));
                }
            } else
            if (j == downloadQueue.size())
            {
                textitem.addCommand(new Command("\u7acb\u5373\u4e0b\u8f7d", 8, 2));
                textitem.addCommand(new Command("\u4e0a\u79fb\u9009\u4e2d\u9879", 8, 2));
                textitem.addCommand(new Command("\u5220\u9664\u9009\u4e2d\u9879", 8, 2));
                textitem.addCommand(new Command("\u5220\u9664\u5168\u90e8", 8, 2));
            } else
            {
                textitem.addCommand(new Command("\u7acb\u5373\u4e0b\u8f7d", 8, 2));
                textitem.addCommand(new Command("\u4e0b\u79fb\u9009\u4e2d\u9879", 8, 2));
                textitem.addCommand(new Command("\u4e0a\u79fb\u9009\u4e2d\u9879", 8, 2));
                textitem.addCommand(new Command("\u5220\u9664\u9009\u4e2d\u9879", 8, 2));
                textitem.addCommand(new Command("\u5220\u9664\u5168\u90e8", 8, 2));
            }
            attachItem(textitem);
            index++;
        }

        return;
    }

    /**
     * Orders contentId on a thread from state 12. A null result and an unmatched path show fixed
     * alerts; a non-null album shows genre; name "1" shows artist when path is "000000" or starts
     * with "3"; name "0" hands artist to action 37; name "2" shows artist.
     */
    private void orderColorRing(String contentId)
    {
        String url = (new StringBuilder()).append("http://203.0.113.29/rdp/v5.0/tone/toneset.aspx?contentid=").append(contentId).toString();
        try
        {
            ToneSetResult toneInfo = AppController.fetchToneSet(url);
            if (toneInfo == null)
            {
                controller.showAlert("\u8bbf\u95ee\u670d\u52a1\u5668\u5931\u8d25", null);
                return;
            }
            if (toneInfo != null && toneInfo.album != null)
            {
                controller.showAlert(toneInfo.genre, null);
                return;
            }
            if (toneInfo.name != null && toneInfo.name.equals("1"))
            {
                if (toneInfo.path != null && toneInfo.path.equals("000000"))
                    controller.showAlert(toneInfo.artist, null);
                else
                if (toneInfo.path != null && toneInfo.path.startsWith("3"))
                    controller.showAlert(toneInfo.artist, null);
                else
                    controller.showAlert("\u7cfb\u7edf\u9519\u8bef\uff0c\u8ba2\u5236\u5931\u8d25", null);
            } else
            if (toneInfo.name != null && toneInfo.name.equals("0"))
            {
                Object data2[] = new Object[1];
                data2[0] = toneInfo.artist;
                controller.runAction(37, data2);
            } else
            if (toneInfo.name != null && toneInfo.name.equals("2"))
                controller.showAlert(toneInfo.artist, null);
        }
        catch (Exception exception2)
        {
            AppController.showError(exception2.getMessage());
            AppController.hideBusy(false);
            exception2.printStackTrace();
        }
    }

    private void onReadLog()
    {
    }

    /**
     * Registration check for state 13: a thrown fetch or a non-null third field shows an error;
     * first equal to "000000" counts as success, and both outcomes show second through
     * showSubscribeResult.
     */
    private void checkSubscription()
    {
        String url = "http://203.0.113.29/rdp/v5.0/tone/subscribe.aspx?";
        TextBundle bundle = null;
        try
        {
            bundle = AppController.fetchSubscribe(url);
        }
        catch (Exception ioexception)
        {
            ioexception.printStackTrace();
            AppController.showError(ioexception.getMessage());
            return;
        }
        if (bundle.third != null)
        {
            AppController.showError(bundle.fourth);
            return;
        }
        if (bundle.first != null && bundle.first.equals("000000"))
            showSubscribeResult(bundle.second, true);
        else
            showSubscribeResult(bundle.second, false);
    }

    /**
     * Both branches build the same centred, non-selectable text; state 35 goes back on OK.
     */
    public void showSubscribeResult(String message, boolean success)
    {
        refresh(true);
        if (success)
        {
            TextItem textitem = new TextItem(message);
            textitem.selectable = false;
            textitem.alignment = 1;
            attachItem(textitem);
        } else
        {
            TextItem textitem1 = new TextItem(message);
            textitem1.selectable = false;
            textitem1.alignment = 1;
            attachItem(textitem1);
        }
        addCommand(new Command("\u786e\u5b9a", 4, 1));
        addWidget(this, 35);
    }

    /**
     * Fetches the "Right" text; if second or third is set nothing is shown, otherwise first is
     * offered in a prompt answered in state 33.
     */
    public void promptUpgradeRight()
    {
        try
        {
            StringTriple info = controller.fetchInfo("Right");
            if (info.second != null || info.third != null)
            {
                return;
            } else
            {
                controller.showPromptDefault(info.first, 33, this);
                return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppController.showError(e.getMessage());
        }
        return;
    }


    /**
     * Static accessors give the anonymous threads above access to this instance's private fields.
     */
    public static TimeSetting getNameInput(ContentBrowserScreen contentbrowserscreen)
    {
        return contentbrowserscreen.nameInput;
    }

    public static TimeSetting getPhoneInput(ContentBrowserScreen contentbrowserscreen)
    {
        return contentbrowserscreen.phoneInput;
    }

    public static AppController getController(ContentBrowserScreen contentbrowserscreen)
    {
        return contentbrowserscreen.controller;
    }

    public static TimeSetting getFriendPhoneInput(ContentBrowserScreen contentbrowserscreen)
    {
        return contentbrowserscreen.friendPhoneInput;
    }

    public static String getContentId(ContentBrowserScreen contentbrowserscreen)
    {
        return contentbrowserscreen.contentId;
    }

    /**
     * Wrappers the threads call to reach the private order, subscription-check and page-reload
     * methods.
     */
    public static void orderContentFor(ContentBrowserScreen contentbrowserscreen, String s)
    {
        contentbrowserscreen.orderColorRing(s);
    }

    public static void checkSubscriptionStatus(ContentBrowserScreen contentbrowserscreen)
    {
        contentbrowserscreen.checkSubscription();
    }

    public static void reloadPlaylist(ContentBrowserScreen contentbrowserscreen)
    {
        contentbrowserscreen.reloadCurrentPage();
    }

}
