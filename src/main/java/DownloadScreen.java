/*
 * Lists the unfinished download records from RecordQueue as numbered menu items and lets the user
 * start, reorder, delete or clear them, while progress events update the labels. refresh rebuilds
 * everything from the store and runs after every change. onItemEvent routes soft-key and item
 * commands, and accept carries out the delete chosen earlier through the mode field. The tasks
 * table keys records by their 1-based position as a string, and each item's text starts with that
 * number and a dot, which is how handlers map a selected item back to its record. refresh also
 * registers the screen as a listener with DownloadCanvas.
 */
import java.util.Hashtable;

public class DownloadScreen extends BaseScreen implements DownloadListener, ActionHandler {
    private UiController app;
    
    /**
     * Records keyed "1", "2", ... by display position; replaced on each refresh and read by every
     * handler, so handlers see the list as of the last refresh.
     */
    public Hashtable tasks;
    
    private RecordQueue taskStore;
    private DisplayItem selectedItem;
    private String[] labels;
    /**
     * Zero-based list position to select after a move, set just before refresh rebuilds the items.
     */
    private int targetIndex;
    
    /**
     * Chooses what accept does on key 3: 0 deletes the selected task and 1 clears every unfinished
     * task; set by commands 35 and 90.
     */
    public byte mode;
    
    public DownloadScreen(UiController app) {
        super( false);
        
        
        this.labels = null;
        this.mode = 0;
        
        this.setTitle("定时下载任务");
        this.app = app;
        
        this.taskStore = RecordQueue.getInstance();
    }
    
    public void refresh() {
        this.setTitle("定时下载任务");
        this.setStyle(AppConfig.menuLabels);
        
        this.app.pushScreen(this);
        this.labels = null;
        
        // Registers for download events on every refresh.
        DownloadCanvas.addListener(this);
        
        this.tasks = null;
        this.tasks = this.taskStore.getUnfinishedTasks();
        
        // Items are cleared before rebuilding so each item's list index equals its key minus one,
        // which onProgress relies on through itemAt(i - 1).
        this.clearItems();
        
        // With no tasks the soft keys leave out 90, the command that leads to clearing all tasks.
        if (this.tasks.size() == 0) {
            this.setSoftKeys(new byte[] { 91, 10 }, new byte[] { 1 });
        } else {
            this.setSoftKeys(new byte[] { 90, 91, 10 }, new byte[] { 1 });
        }
        
        if (this.tasks != null) {
            this.labels = new String[this.tasks.size()];
        }
        
        // Walks keys "1" to size; each key is expected to be present, as task fields are read
        // without a null check.
        for (int i = 1; i <= this.tasks.size(); i++) {
            DownloadRecord task = (DownloadRecord)this.tasks.get(new StringBuffer().append("").append(i).toString());
            DisplayItem item = new DisplayItem();
            
            item.icon = MenuCanvas.icons[13];
            // Label format is "<n>.<title> <progress>", e.g. "2.Song 40%"; the handlers parse n
            // back out from the text before the first dot.
            item.text = new StringBuffer().append("").append(i).append(".").append(task.title).append(" ").append(task.progress).toString();
            
            if (this.labels != null) {
                this.labels[i - 1] = item.text;
            }
            
            // Every item gets 102 (start download) and 35 (delete prompt); 51 (move down) is added
            // unless the item is last, and 50 (move up) unless it is first, so a single task
            // carries only 102 and 35.
            if (i == 1) {
                if (this.tasks.size() == 1) {
                    item.data = new byte[][] { { 102, 35 }, null };
                } else {
                    item.data = new byte[][] { { 102, 51, 35 }, null };
                }
            } else if (i == this.tasks.size()) {
                item.data = new byte[][] { { 102, 50, 35 }, null };
            } else {
                item.data = new byte[][] { { 102, 51, 50, 35 }, null };
            }
            
            this.addItem(item);
        }
    }
    
    public void onCommand(int eventType, Object eventData) {
    }
    
    public void onItemEvent(int command, Object data) {
        // Kept so accept can find which task to delete after the prompt.
        this.selectedItem = (DisplayItem)data;
        
        // 35 arms the single delete: mode 0 makes a later accept(3) remove this item's task.
        if (command == 35) {
            this.mode = 0;
            
            this.app.orderByType("", this);
            
            return;
        }
        
        // 102 starts the download: the task is copied into a MediaInfo and handed to the
        // controller as action 2 with the string "1"; tasks missing a url or file name are
        // ignored.
        if (command == 102) {
            String text = ((DisplayItem)data).text;
            
            String idText = text.substring(0, text.indexOf("."));
            DownloadRecord task = (DownloadRecord)this.tasks.get(idText);
            
            if ((task.url == null) || (task.url.length() == 0) || (task.fileName == null) || (task.fileName.length() == 0)) {
                return;
            }
            
            
            MediaInfo download = new MediaInfo();
            
            download.url = task.url;
            download.size = task.size;
            download.fileName = task.fileName;
            download.title = task.title;
            
            this.app.dispatchAction(2, new Object[] { download, "1" });
            
            return;
        }
        
        // 50 moves the entry up by swapping its order value with the record numbered one lower and
        // saving both. Example: item "3.x" swaps with "2" and targetIndex becomes 1, the
        // zero-based slot of position 2. Only non-first items carry 50, so id - 1 is at least 1.
        if (command == 50) {
            if (data == null) {
                return;
            }
            
            String text = ((DisplayItem)data).text;
            
            String idText = text.substring(0, text.indexOf("."));
            
            int id = Integer.parseInt(idText);
            DownloadRecord task = (DownloadRecord)this.tasks.get(idText);
            
            DownloadRecord prev = (DownloadRecord)this.tasks.get(new StringBuffer().append("").append(id - 1).toString());
            
            String tempOrder = task.order;
            
            task.order = prev.order;
            prev.order = tempOrder;
            
            RecordQueue store = RecordQueue.getInstance();
            
            store.updateRecord(prev);
            store.updateRecord(task);
            
            this.targetIndex = (id - 2);
            
            this.refresh();
            // Selection has to follow refresh, which clears and rebuilds the items.
            this.selectIndex(this.targetIndex);
            
            return;
        }
        
        // 51 mirrors 50 downward: item "2.x" swaps with "3" and targetIndex becomes 2, the
        // zero-based slot of position 3.
        if (command == 51) {
            if (data == null) {
                return;
            }
            
            String text = ((DisplayItem)data).text;
            
            String idText = text.substring(0, text.indexOf("."));
            
            int id = Integer.parseInt(idText);
            
            RecordQueue store = RecordQueue.getInstance();
            
            DownloadRecord task = (DownloadRecord)this.tasks.get(idText);
            DownloadRecord next = (DownloadRecord)this.tasks.get(new StringBuffer().append("").append(id + 1).toString());
            
            String tempOrder = task.order;
            
            task.order = next.order;
            next.order = tempOrder;
            
            store.updateRecord(next);
            store.updateRecord(task);
            
            this.targetIndex = id;
            
            this.refresh();
            this.selectIndex(this.targetIndex);
            
            return;
        }
        
        // 90 arms clear-all for accept.
        if (command == 90) {
            this.mode = 1;
            
            this.app.orderByType("", this);
            
            return;
        }
        
        // Commands 91 and 10 go to the controller; any other command falls through to handleKey.
        if (command == 91) {
            this.app.dispatchCommand(45);
            
            return;
        }
        
        if (command == 10) {
            this.app.dispatchCommand(10);
            return;
        }
        
        this.app.handleKey(command, this);
    }
    
    public void onItemChosen(Object target) {
    }
    
    public void showNotify() {
        super.showNotify();
        
        // Clears the busy flag that accept sets before deleting files.
        DownloadFlags.busy = false;
    }
    
    public void onProgress(int code, String fileName, int size) {
        // Code 0 shows an error alert only while this screen is on display; otherwise the event is
        // processed like any other.
        if ((code == 0) && (UiController.display.getCurrent() == this)) {
            UiController.showAlert("下载过程异常");
            return;
        }
        
        // Loads the records if no refresh has run yet.
        if (this.tasks == null) {
            this.tasks = this.taskStore.getUnfinishedTasks();
        }
        
        int count = this.tasks.size();
        
        for (int i = 1; i <= count; i++) {
            DownloadRecord task = (DownloadRecord)this.tasks.get(new StringBuffer().append("").append(i).toString());
            
            if ((task == null) || (!task.fileName.equals(fileName))) {
                continue;
            }
            
            DisplayItem item = (DisplayItem)this.itemAt(i - 1);
            
            // task.size is a decimal string; e.g. 150000 bytes of a "300000" task gives 50, stored
            // as "50%". Values over 100 are capped.
            int percent = size * 100 / Integer.parseInt(task.size);
            
            task.progress = new StringBuffer().append("").append(percent > 100 ? 100 : percent).append("%").toString();
            
            item.icon = MenuCanvas.icons[14];
            
            // A finished task is passed to markFailed and the list is rebuilt from the store,
            // ending the scan. Otherwise the loop keeps going, so every record with this file name
            // is updated.
            if (task.progress.equals("100%")) {
                this.taskStore.markFailed(task.fileName);
                
                this.refresh();
                return;
            }
            
            item.text = new StringBuffer().append("").append(i).append(".").append(task.title).append(" ").append(task.progress).toString();
        }
    }
    
    /**
     * Runs the action armed by onItemEvent; only key code 3 acts, and nothing happens before an
     * item has been selected.
     */
    public void accept(byte keyCode) {
        if (this.selectedItem == null) {
            return;
        }

        
        if ((this.mode == 0) && (keyCode == 3)) {
            // Download writing is disabled and busy set before the record and files are removed;
            // showNotify clears busy again.
            DownloadCanvas.writeEnabled = false;
            DownloadFlags.busy = true;
            
            String text = this.selectedItem.text;
            String idText = text.substring(0, text.indexOf("."));
            DownloadRecord task = (DownloadRecord)this.tasks.get(idText);
            
            RecordQueue.getInstance().removeTask(task);
            
            BaseMediaStore media = MediaFileUtil.getStorage();
            
            // The temp name replaces everything from the first dot, e.g. "song.mp3" gives
            // "song.tmp"; a name without a dot throws here, outside the try.
            String tmpName = new StringBuffer().append(task.fileName.substring(0, task.fileName.indexOf('.'))).append(".tmp").toString();
            
            // If either delete throws, the exception is dropped and refresh is skipped, so the
            // list keeps showing the removed task until the next refresh.
            try {
                media.deleteMedia(tmpName);
                media.deleteMedia(task.fileName);
                
                this.refresh();
            } catch (Exception e) {
            }
        } else if ((this.mode == 1) && (keyCode == 3)) {
            this.taskStore.removeAllUnfinished();
            
            this.refresh();
            
            return;
        }
    }
    
    /**
     * Rebuilds the items from the current tasks without reloading them, numbering labels by index
     * so keys with no record leave no gap. The first record at 100% stops the rebuild: soft keys
     * switch to the empty-list pair, the screen is pushed, the task goes to markFailed, and the
     * items added so far remain.
     */
    public void onFile(String fileName) {
        this.clearItems();
        
        int count = this.tasks.size();
        int index = 1;
        
        for (int i = 1; i <= count; i++) {
            DownloadRecord task = (DownloadRecord)this.tasks.get(new StringBuffer().append("").append(i).toString());
            
            if (task != null) {
                DisplayItem item = new DisplayItem();
                
                item.icon = MenuCanvas.icons[13];
                
                if (task.progress.equals("100%")) {
                    this.setSoftKeys(new byte[] { 91, 10 }, new byte[] { 1 });
                    
                    this.app.pushScreen(this);
                    
                    item = null;
                    
                    this.taskStore.markFailed(task.fileName);
                    
                    return;
                }
                
                item.text = new StringBuffer().append("").append(index).append(".").append(task.title).append(" ").append(task.progress).toString();
                
                // Move commands follow the key i, not the label number, as in refresh.
                if (i == 1) {
                    if (this.tasks.size() == 1) {
                        item.data = new byte[][] { { 102, 35 }, null };
                    } else {
                        item.data = new byte[][] { { 102, 51, 35 }, null };
                    }
                } else if (i == this.tasks.size()) {
                    item.data = new byte[][] { { 102, 50, 35 }, null };
                } else {
                    item.data = new byte[][] { { 102, 51, 50, 35 }, null };
                }
                
                this.addItem(item);
                
                index++;
            }
        }
    }
}
