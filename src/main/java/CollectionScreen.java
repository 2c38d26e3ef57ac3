/*
 * Shows a music scan while it runs. initLabels builds hidden status items and starts the scan at
 * once through onItemEvent, which passes this screen to FileMediaStore as the progress listener.
 * While the scan runs, only soft key 5 is offered, and it raises the static cancel flag.
 * onScanProgress rewrites the item texts and, on its null-name call, restores key 3, which hands
 * every stored download to the host as a list and closes the screen.
 */
import java.util.Vector;

public class CollectionScreen extends BaseScreen implements ProgressListener {
    private UiController host;
    private DisplayItem diskItem;
    private DisplayItem dirCountItem;
    private DisplayItem fileCountItem;
    private DisplayItem musicCountItem;
    private DisplayItem emptyItem;

    public CollectionScreen(UiController host) {
        super(false);
        this.host = host;
        setTitle("扫描手机音乐");
        setOptions(AppConfig.menuLabels);
        setSoftKeys(new byte[]{3}, null);
    }

    public void initLabels() {
        setSoftKeys(new byte[]{3}, null);
        clearItems();
        diskItem = new DisplayItem();
        diskItem.visible = false;
        diskItem.text = "正在扫描磁盘:";
        dirCountItem = new DisplayItem();
        dirCountItem.visible = false;
        dirCountItem.text = "";
        fileCountItem = new DisplayItem();
        fileCountItem.visible = false;
        fileCountItem.text = "";
        musicCountItem = new DisplayItem();
        musicCountItem.visible = false;
        musicCountItem.text = "扫描音乐文件数:";
        emptyItem = new DisplayItem();
        emptyItem.visible = false;
        emptyItem.text = "";
        // This starts the scan right away, so all five items must already exist before key 86 is
        // handled.
        this.onItemEvent(86, null);
    }

    public void onItemEvent(int keyCode, Object context) {
        if (keyCode == 86) {
            clearItems();
            // The screen swaps to the single cancel key while the scan runs; both the error path
            // and the end-of-scan call put key 3 back.
            setSoftKeys(null, new byte[]{5});
            // emptyItem is left out here and appended only when the scan reports its end.
            addItem(diskItem);
            addItem(dirCountItem);
            addItem(fileCountItem);
            addItem(musicCountItem);
            FileMediaStore fileStore = FileMediaStore.getInstance();
            try {
                // Stale records are cleaned before scanning, and a failure in either call replaces
                // the disk line with the exception message.
                FileMediaStore.cleanStaleRecords();
                fileStore.scanMusic(this);
            } catch (Exception e) {
                e.printStackTrace();
                diskItem.text = e.getMessage();
                setSoftKeys(new byte[]{3}, null);
            }
        } else if (keyCode == 5) {
            // This only raises the static flag on FileMediaStore; the screen keeps its keys and
            // does not wait here.
            FileMediaStore.cancelScan = true;
        } else if (keyCode == 3) {
            Vector dat = HistoryStore.getInstance().getAllDownloads();
            // Index 0, the full download list, a label and 5 go to host action 6, and then this
            // screen is popped.
            host.dispatchAction(6, new Object[]{new Integer(0), dat, "本机-全部曲目", new Integer(5)});
            host.popScreen();
        }
    }

    public void onItemChosen(Object context) {
    }

    public void onCommand(int eventType, Object context) {
    }

    public void onScanProgress(String diskName, int dirCount, int fileCount,
            int musicCount) {
        // a null disk name marks the end of the scan
        if (diskName == null) {
            this.addItem(emptyItem);
            setSoftKeys(new byte[]{3}, null);
        } else {
            // Each progress call overwrites all four lines, so only the latest counts stay
            // visible.
            diskItem.text = "正在扫描磁盘:" + diskName;
            dirCountItem.text = "" + dirCount;
            fileCountItem.text = "" + fileCount;
            musicCountItem.text = "扫描音乐文件数:" + musicCount;
        }
    }
}
