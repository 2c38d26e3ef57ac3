/*
 * Shows the detail of one online track and turns its rights into commands. open fetches the detail
 * record, reads the four-character rights flags and builds a compacted key legend through
 * buildButtons. handleCommand then routes each key, checking local storage and the download queue
 * before it opens a purchase dialog. The dialog result comes back through accept, which uses
 * pendingAction, set just before the dialog, to choose the download or queue method, while the
 * static skipDialog blocks it after a plain notice. Both quality variants follow the same flow and
 * differ only in the URL, size and notice they read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreFullException;

public class ContentListScreen extends AlertScreen implements ActionHandler {
    public UiController host;
    /**
     * Detail of the shown track. Each open replaces it; it stays null if the fetch returns nothing
     * or throws.
     */
    public MediaInfo currentSong = null;
    /**
     * Holds 1 or 2 and decides the button layout and the mode string sent with clips; any value
     * other than 1 sends "2".
     */
    public int viewMode = 1;
    /**
     * Key code (32, 37, 47 or 48) saved when a purchase dialog opens and read by accept when that
     * dialog is confirmed.
     */
    private byte pendingAction;
    /**
     * Set from the rights flags by open and reused by onDigitKey, which checks these flags rather
     * than the derived playable and downloadable values.
     */
    public boolean offerPlay = false;
    public boolean offerDownload = false;
    public boolean offerExtra = false;
    public boolean offerBuy = false;
    public boolean offerVideo = false;
    /**
     * True when the last command showed a notice instead of a purchase dialog, so a confirm
     * arriving through accept does nothing.
     */
    public static boolean skipDialog = false;
    public static byte LINEAR_MODE = 1;
    public static byte GRID_MODE = 2;
    public final byte FLAG_EMPTY = 0;
    public final byte FLAG_BUSY = 1;
    public final byte FLAG_READY = 2;
    public static boolean fetchFlag;
    public String[] artistFields = new String[]{"", "", "", ""};

    public ContentListScreen(UiController host) {
        super(host);
        this.host = host;
        toolbar.setLists(new byte[]{}, new byte[]{});
        // Each download command carries a pair of choices that are exactly its handleCommand keys:
        // 32 downloads now and 37 queues the high-quality file, while 47 and 48 do the same for
        // the low-quality one.
        this.addSelection((byte)44, new byte[]{32, 37});
        this.addSelection((byte)45, new byte[]{47, 48});
        this.addSelection((byte)18, new byte[]{71, 0, 103, 55, 56, 20, 22});
    }

    public void addSelection(byte command, byte[] choices) {
        toolbar.addSelection(command, choices);
    }

    public void open(String songId, int mode) throws Exception {
        System.gc();
        this.viewMode = mode;

        byte[] labels = {};
        byte[] option = new byte[]{1};
        fetchFlag = true;
        this.currentSong = null;
        // When the detail is null the method returns before load, so the page is not rebuilt.
        this.currentSong = loadItem(songId);
        if (this.currentSong == null) {
            return;
        }
        DisplayItem head = null;
        if (this.currentSong.fileName != null && this.currentSong.fileName.length() != 0) {
            head = new DisplayItem();
            head.visible = false;
            head.text = "" + this.currentSong.fileName;
        }

        DisplayItem cover = null;
        // A cover image is fetched only for content types 1, 2, 4, 6 and 7 that have a listen URL;
        // a failed fetch leaves the icon null.
        if ((this.currentSong.contentType.equals("1") || this.currentSong.contentType.equals("2")
                || this.currentSong.contentType.equals("4") || this.currentSong.contentType.equals("6")
                || this.currentSong.contentType.equals("7")) && this.currentSong.listenUrl != null
                    && this.currentSong.listenUrl.length() != 0) {
            Image coverImage = loadImage(this.currentSong.listenUrl);
            cover = new DisplayItem();
            cover.visible = false;
            cover.icon = coverImage;
        }

        DisplayItem detail = null;
        if (this.currentSong.introduction != null && this.currentSong.introduction.length() != 0) {
            detail = new DisplayItem();
            detail.visible = false;
            detail.text = "" + this.currentSong.introduction;
        }

        // The flags are reset first so that a record without valid rights flags offers nothing.
        this.offerPlay = false;
        this.offerDownload = false;
        this.offerExtra = false;
        this.offerBuy = false;
        this.offerVideo = false;
        // four flag characters: play, buy, download, extra download
        if (this.currentSong.rightsFlags != null && this.currentSong.rightsFlags.length() == 4) {
            if (this.currentSong.rightsFlags.substring(0, 1).equals("1")) {
                this.offerPlay = true;
            }
            if (this.currentSong.rightsFlags.substring(1, 2).equals("1")) {
                this.offerBuy = true;
            }
            if (this.currentSong.rightsFlags.substring(2, 3).equals("1")) {
                this.offerDownload = true;
            }
            if (this.currentSong.rightsFlags.substring(3, 4).equals("1")) {
                this.offerExtra = true;
            }
            if (this.currentSong.discountInfo != null && this.currentSong.discountInfo.length() != 0) {
                this.offerVideo = true;
            }
        }

        // Play is offered only for types outside 1, 2, 4, 6 and 7, which are the same types that
        // get a cover, and only when a listen URL and the play right are present.
        boolean playable = true;
        if (this.currentSong.contentType.equals("1") || this.currentSong.contentType.equals("2")
                || this.currentSong.contentType.equals("4") || this.currentSong.contentType.equals("6")
                || this.currentSong.contentType.equals("7") || this.currentSong.listenUrl == null
                || this.currentSong.listenUrl.length() == 0 || !this.offerPlay) {
            playable = false;
        }

        boolean downloadable = true;
        // Each download button also needs its own URL to be present, besides the matching right.
        if (this.currentSong.highQualityUrl == null || this.currentSong.highQualityUrl.length() == 0 || !this.offerDownload) {
            downloadable = false;
        }

        boolean extrable = true;
        if (this.currentSong.lowQualityUrl == null || this.currentSong.lowQualityUrl.length() == 0 || !this.offerExtra) {
            extrable = false;
        }

        // Hides any loading overlay left by an earlier command before the page is loaded.
        this.showOverlay(false, null);
        super.load(this.currentSong.title, this.currentSong.introduction, (byte)1, option, labels, null, this, 0);

        this.addSelection((byte)18, new byte[]{});
        this.buildButtons(playable, downloadable, extrable, this.offerBuy, this.offerVideo);
    }

    private MediaInfo loadItem(String songId) throws Exception {
        return ServiceApi.getDetailInfo(songId);
    }

    private void playVideo() {
        if (this.currentSong.nextInfo == null || this.currentSong.nextInfo.length() == 0) {
            return;
        }
        // Sends the clip info, the content id and the mode string to host action 12; empty clip
        // info does nothing.
        host.dispatchAction(12, new Object[]{this.currentSong.nextInfo, this.currentSong.contentId, this.viewMode == 1 ? "1" : "2"});
    }

    private void playTrailer() {
        if (this.currentSong.preInfo == null || this.currentSong.preInfo.length() == 0) {
            return;
        }
        // Works like playVideo but sends the preview info instead.
        host.dispatchAction(12, new Object[]{this.currentSong.preInfo, this.currentSong.contentId, this.viewMode == 1 ? "1" : "2"});
    }

    /**
     * Builds the key legend from eleven fixed slots so buttons keep a stable order: 1 play, 2
     * high-quality download, 3 low-quality download, 4 buy, 5 clip, 6 membership, and 7 to 10 for
     * mode-dependent navigation. Slot 0 is never filled.
     */
    private void buildButtons(boolean playable, boolean downloadable, boolean extrable,
            boolean buyable, boolean mediaClip) {
        // -1 marks an unused slot
        byte[] key = new byte[]{
                -1, -1, -1, -1,
                -1, -1, -1, -1,
                -1, -1, -1
        };
        if (playable) {
            key[1] = 36;
        }
        if (downloadable) {
            key[2] = 44;
        }
        if (extrable) {
            key[3] = 45;
        }
        if (buyable) {
            key[4] = 16;
        }
        if (mediaClip) {
            key[5] = 101;
        }
        // Slot 6 is filled only for non-members: 89 when statusCode is 0 or -1, 98 when it is 1,
        // and nothing for any other code.
        if (AppConfig.memberStatus != 1 && (AppConfig.statusCode == 0
                || AppConfig.statusCode == -1)) {
            key[6] = 89;
        } else if (AppConfig.memberStatus != 1 && AppConfig.statusCode == 1) {
            key[6] = 98;
        }
        // Mode 1 always ends with 18 and 2. Mode 2 adds 99, and also 100 unless statusCode is 0 or
        // -1. Any other viewMode leaves slots 7 to 10 empty.
        if (AppConfig.statusCode == 0 || AppConfig.statusCode == -1) {
            if (this.viewMode == 1) {
                key[9] = 18;
                key[10] = 2;
            } else if (this.viewMode == 2) {
                key[8] = 99;
                key[9] = 18;
                key[10] = 2;
            }
        } else if (AppConfig.statusCode == 1) {
            if (this.viewMode == 1) {
                key[9] = 18;
                key[10] = 2;
            } else if (this.viewMode == 2) {
                key[7] = 100;
                key[8] = 99;
                key[9] = 18;
                key[10] = 2;
            }
        } else if (this.viewMode == 1) {
            key[9] = 18;
            key[10] = 2;
        } else if (this.viewMode == 2) {
            key[7] = 100;
            key[8] = 99;
            key[9] = 18;
            key[10] = 2;
        }

        try {
            // Works in two passes: count the filled slots, then copy them in slot order. Example:
            // play and the high-quality download allowed, memberStatus 0, statusCode 0 and
            // viewMode 1 fill slots 1=36, 2=44, 6=89, 9=18 and 10=2, so the legend becomes {36,
            // 44, 89, 18, 2}.
            int count = 0;
            for (int i = 0; i < key.length; ++i) {
                if (key[i] == -1) {
                    continue;
                }
                ++count;
            }
            byte[] legend = new byte[count];
            // The same array becomes both the accepted key set and the toolbar legend, so the two
            // always hold the same keys.
            acceptedKeys = legend;
            int index = 0;
            for (int i = 0; i < key.length; ++i) {
                if (key[i] == -1) {
                    continue;
                }
                legend[index] = key[i];
                ++index;
            }
            toolbar.setLists(legend, new byte[]{1});
            // Download and command-18 entries found in the legend are registered again with an
            // empty choice list.
            for (int i = 0; i < legend.length; ++i) {
                if (legend[i] == 44) {
                    this.addSelection((byte)44, new byte[]{});
                    continue;
                }
                if (legend[i] == 45) {
                    this.addSelection((byte)45, new byte[]{});
                    continue;
                }
                if (legend[i] != 18) {
                    continue;
                }
                this.addSelection((byte)18, new byte[]{});
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Reads the whole response into memory and decodes it as an image. Any failure, including a
     * failed decode, returns null, and the finally block closes the stream.
     */
    private Image loadImage(String url) {
        Image icon = null;
        InputStream is = null;
        try {
            int outsize;
            is = MediaFileUtil.openMediaStream(url, "GET", null);
            // The buffer is sized from available(), and reading stops at end of stream or once
            // that many bytes have arrived; with available() at 4096, the loop ends as soon as the
            // running total reaches 4096.
            int size = is.available();
            byte[] tmpData = new byte[size];
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            int size2 = 0;
            while ((outsize = is.read(tmpData)) != -1) {
                bao.write(tmpData, 0, outsize);
                if ((size2 += outsize) >= size) break;
            }
            bao.flush();
            byte[] data = bao.toByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            return Image.createImage(bis);
        }
        catch (Exception e) {
            e.printStackTrace();
            return icon;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Raw key bytes take the same route as toolbar commands, with no sender.
     */
    public void onByteReceived(byte keyCode) {
        this.handleCommand(keyCode, null);
    }

    /**
     * Routes each key. 36 plays, 32/37 and 47/48 download or queue the high- and low-quality
     * files, and 16 orders through host action 36. The remaining known keys map to host commands
     * or dialogs, and unknown keys go to host.handleKey.
     */
    public void handleCommand(int keyCode, Object sender) {
        if (keyCode == 36) {
            if (this.currentSong == null) {
                return;
            }
            if (this.currentSong.listenUrl == null || this.currentSong.listenUrl.trim().length() == 0) {
                return;
            }
            if (this.currentSong == null) {
                return;
            }
            if (this.currentSong.listenUrl == null || this.currentSong.listenUrl.trim().length() == 0) {
                return;
            }
            try {
                // The track is added to the online recent list first, so the search below normally
                // finds it; the index found is where host action 6 starts the list.
                HistoryStore store = HistoryStore.getInstance();
                store.addOnlineRecent(this.currentSong.title, this.currentSong.listenUrl,
                        this.currentSong.listenSize, this.currentSong.contentId);
                Vector history = store.getOnlineRecent();
                // position of the current track in the recent list
                int cursor;
                // Linear search by path; with no match the cursor ends equal to the list size.
                for (cursor = 0; cursor < history.size()
                        && !((ProfileData)history.elementAt(cursor)).path.equals(this.currentSong.listenUrl); ++cursor) {
                }
                if (cursor > history.size()) {
                    cursor = history.size();
                }
                this.host.dispatchAction(6, new Object[]{new Integer(cursor), history, "在线-最近播放", new Integer(3)});
            }
            catch (RecordStoreFullException e) {
                UiController.showAlert("\u624b\u673a\u5b58\u8d2e\u7a7a\u95f4\u4e0d\u8db3,\u66f2\u76ee\u52a0\u5165\u5230\u64ad\u653e\u5217\u8868\u5931\u8d25");
            }
        } else if (keyCode == 32) {
            if (this.currentSong == null) {
                return;
            }
            if (this.currentSong.highQualityUrl == null || this.currentSong.highQualityUrl.trim().length() == 0) {
                return;
            }
            // Character 47 is '/', so the local name is the URL's last path segment. If that file
            // already exists, the code shows a notice and sets skipDialog instead of opening the
            // purchase dialog.
            if (MediaFileUtil.getStorage().fileExists(this.currentSong.highQualityUrl.substring(this.currentSong.highQualityUrl.lastIndexOf(47) + 1))) {
                skipDialog = true;
                this.host.orderService("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                return;
            }
            // pendingAction must be set before startPurchase, because accept reads it when the
            // dialog is confirmed.
            this.pendingAction = 32;
            skipDialog = false;
            UiController.startPurchase(this.currentSong.highQualityNotice, this.currentSong.title, this);
        } else if (keyCode == 37) {
            // Queueing also refuses a file name already among the unfinished download tasks, and
            // that check runs before the storage check.
            Enumeration tasks = RecordQueue.getInstance().getUnfinishedTasks().elements();
            while (tasks.hasMoreElements()) {
                if (!((DownloadRecord)tasks.nextElement()).fileName.equals(this.currentSong.highQualityUrl.substring(this.currentSong.highQualityUrl.lastIndexOf(47) + 1))) continue;
                skipDialog = true;
                this.host.orderService("\u961f\u5217\u4e2d\u5df2\u5b58\u5728\u6b64\u4e0b\u8f7d\u9879", null);
                return;
            }
            if (MediaFileUtil.getStorage().fileExists(this.currentSong.highQualityUrl.substring(this.currentSong.highQualityUrl.lastIndexOf(47) + 1))) {
                skipDialog = true;
                this.host.orderService("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                return;
            }
            this.pendingAction = 37;
            skipDialog = false;
            UiController.startPurchase(this.currentSong.highQualityNotice, this.currentSong.title, this);
        } else if (keyCode == 16) {
            // Ordering needs the phone number in AppConfig.mdn; without it only a notice is shown.
            if (AppConfig.mdn.length() == 0) {
                this.host.orderService("\u6ca1\u6709\u53d6\u5230\u60a8\u7684\u624b\u673a\u53f7\uff0c\u60a8\u6682\u65f6\u4e0d\u80fd\u8ba2\u8d2d\u5f69\u94c3\u3002", null);
                return;
            }
            // The loading overlay is shown before host action 36; key 3 or a later open hides it.
            this.showOverlay(true, AppConfig.loadingText);
            this.host.dispatchAction(36, new Object[]{null, this.currentSong.contentId});
        } else if (keyCode == 47) {
            if (this.currentSong == null) {
                return;
            }
            if (this.currentSong.lowQualityUrl == null || this.currentSong.lowQualityUrl.trim().length() == 0) {
                return;
            }
            if (MediaFileUtil.getStorage().fileExists(this.currentSong.lowQualityUrl.substring(this.currentSong.lowQualityUrl.lastIndexOf(47) + 1))) {
                skipDialog = true;
                this.host.orderService("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                return;
            }
            this.pendingAction = 47;
            skipDialog = false;
            UiController.startPurchase(this.currentSong.lowQualityNotice, this.currentSong.title, this);
        } else if (keyCode == 48) {
            Enumeration tasks = RecordQueue.getInstance().getUnfinishedTasks().elements();
            while (tasks.hasMoreElements()) {
                if (!((DownloadRecord)tasks.nextElement()).fileName.equals(this.currentSong.lowQualityUrl.substring(this.currentSong.lowQualityUrl.lastIndexOf(47) + 1))) continue;
                skipDialog = true;
                this.host.orderService("\u961f\u5217\u4e2d\u5df2\u5b58\u5728\u6b64\u4e0b\u8f7d\u9879", null);
                return;
            }
            if (MediaFileUtil.getStorage().fileExists(this.currentSong.lowQualityUrl.substring(this.currentSong.lowQualityUrl.lastIndexOf(47) + 1))) {
                skipDialog = true;
                this.host.orderService("\u6b64\u6587\u4ef6\u5df2\u5b58\u5728", null);
                return;
            }
            this.pendingAction = 48;
            skipDialog = false;
            UiController.startPurchase(this.currentSong.lowQualityNotice, this.currentSong.title, this);
        } else if (keyCode == 35) {
            if (sender instanceof DisplayItem) {
                if (((DisplayItem)sender).text.startsWith("")) {
                    this.playVideo();
                } else if (((DisplayItem)sender).text.startsWith("")) {
                    this.playTrailer();
                }
            }
        } else if (keyCode == 3) {
            this.showOverlay(false, null);
        } else if (keyCode == 89) {
            // Key 89 is forwarded to the host as command 98, while key 98 passes this screen to
            // host action 7.
            this.host.dispatchCommand(98);
        } else if (keyCode == 98) {
            this.host.dispatchAction(7, new Object[]{this});
        } else if (keyCode == 99) {
            this.host.showMembership();
        } else if (keyCode == 100) {
            this.host.dispatchCommand(18);
        } else if (keyCode == 101) {
            // Key 101, the clip button, places an order with the discount info as its second
            // argument.
            this.host.orderWithPrice("", this.currentSong.discountInfo, 0, null);
        } else {
            this.host.handleKey(keyCode, this);
        }
    }

    /**
     * Queues the high-quality file as a new download record. Its order and table key are both the
     * current unfinished count plus one, and size is read before the put, so with 2 unfinished
     * tasks both become "3". Host command 14 is dispatched after the record is added.
     */
    public void addToPlaylist() {
        RecordQueue active = RecordQueue.getInstance();
        Hashtable tasks = active.getUnfinishedTasks();
        DownloadRecord record = new DownloadRecord();
        record.title = this.currentSong.title;
        record.fileName = this.currentSong.highQualityUrl.substring(this.currentSong.highQualityUrl.lastIndexOf(47) + 1);
        record.url = this.currentSong.highQualityUrl;
        record.size = this.currentSong.highQualitySize;
        record.order = "" + (tasks.size() + 1);
        record.attachId = this.currentSong.attachId;
        record.groupCode = this.currentSong.groupCode;
        record.contentId = this.currentSong.contentId;
        tasks.put("" + (tasks.size() + 1), record);
        active.addRecord(record);
        active.getUnfinishedTasks();
        this.host.dispatchCommand(14);
    }

    /**
     * Low-quality counterpart of addToPlaylist, using the low-quality URL and size.
     */
    public void addOtherToPlaylist() {
        RecordQueue active = RecordQueue.getInstance();
        Hashtable tasks = active.getUnfinishedTasks();
        DownloadRecord record = new DownloadRecord();
        record.title = this.currentSong.title;
        record.fileName = this.currentSong.lowQualityUrl.substring(this.currentSong.lowQualityUrl.lastIndexOf(47) + 1);
        record.url = this.currentSong.lowQualityUrl;
        record.size = this.currentSong.lowQualitySize;
        record.order = "" + (tasks.size() + 1);
        record.attachId = this.currentSong.attachId;
        record.groupCode = this.currentSong.groupCode;
        record.contentId = this.currentSong.contentId;
        tasks.put("" + (tasks.size() + 1), record);
        active.addRecord(record);
        active.getUnfinishedTasks();
        this.host.dispatchCommand(14);
    }

    /**
     * Points currentSong's fileName, url and size at the high-quality variant and hands the song
     * to host action 2. Because the song object itself is changed, these fields keep whichever
     * variant was chosen last.
     */
    public void prepareDownload() {
        if (this.currentSong == null) {
            return;
        }
        if (this.currentSong.highQualityUrl == null || this.currentSong.highQualityUrl.trim().length() == 0) {
            return;
        }
        this.currentSong.fileName = this.currentSong.highQualityUrl.substring(this.currentSong.highQualityUrl.lastIndexOf(47) + 1);
        this.currentSong.url = this.currentSong.highQualityUrl;
        this.currentSong.size = this.currentSong.highQualitySize;
        this.host.dispatchAction(2, new Object[]{this.currentSong, "1"});
    }

    /**
     * Low-quality counterpart of prepareDownload.
     */
    public void prepareOtherDownload() {
        if (this.currentSong == null) {
            return;
        }
        if (this.currentSong.lowQualityUrl == null || this.currentSong.lowQualityUrl.trim().length() == 0) {
            return;
        }
        this.currentSong.fileName = this.currentSong.lowQualityUrl.substring(this.currentSong.lowQualityUrl.lastIndexOf(47) + 1);
        this.currentSong.url = this.currentSong.lowQualityUrl;
        this.currentSong.size = this.currentSong.lowQualitySize;
        this.host.dispatchAction(2, new Object[]{this.currentSong, "1"});
    }

    /**
     * Receives the result of a dialog. Action 3 runs the method that matches pendingAction unless
     * skipDialog is set, '@' (64) sends the content id to host action 41, and 29 sends the
     * membership SMS.
     */
    public void accept(byte action) {
        if (action == 3 && !skipDialog) {
            if (this.pendingAction == 32) {
                this.prepareDownload();
            } else if (this.pendingAction == 37) {
                this.addToPlaylist();
            } else if (this.pendingAction == 47) {
                this.prepareOtherDownload();
            } else if (this.pendingAction == 48) {
                this.addOtherToPlaylist();
            }
        } else if (action == '@') {
            this.host.dispatchAction(41, new Object[]{this.currentSong.contentId});
        } else if (action == 29) {
            try {
                UiController.sendSms(AppConfig.brandCode, AppConfig.smsContent);
                this.host.orderService("\u60a8\u5df2\u7ecf\u9012\u4ea4\u5347\u7ea7\u4ff1\u4e50\u90e8\u9ad8\u7ea7\u4f1a\u5458\u7533\u8bf7,\u5f00\u901a\u6210\u529f\u540e\u6211\u4eec\u4f1a\u4ee5\u77ed\u4fe1\u7684\u65b9\u5f0f\u53d1\u9001\u901a\u77e5,\u656c\u8bf7\u7559\u610f!\n\u6536\u5230\u4f1a\u5458\u5f00\u901a\u77ed\u4fe1\u540e,\u8bf7\u91cd\u65b0\u8fd0\u884c\"\u97f3\u4e50\u968f\u8eab\u542c\".", null);
                // Membership is marked only after the SMS and the notice succeed; an exception
                // skips this line and is swallowed.
                AppConfig.memberStatus = 1;
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Digit shortcuts 1, 2 and 3 map to play, high-quality download and buy, gated by the raw
     * rights flags; handleCommand still checks the URLs.
     */
    public void onDigitKey(int slot) {
        if (slot == 1 && this.offerPlay) {
            this.handleCommand(36, null);
        } else if (slot == 2 && this.offerDownload) {
            this.handleCommand(32, null);
        } else if (slot == 3 && this.offerBuy) {
            this.handleCommand(16, null);
        }
    }
}
