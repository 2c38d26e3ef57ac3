/*
 * Shows finished download records as a numbered text alert with a toolbar menu, and routes the
 * menu's key codes. showDownloadLog reads the finished tasks from the RecordQueue singleton and
 * builds one line per record. It wraps the text to the screen width and hands it to
 * AlertScreen.load with this screen as handler. handleCommand handles codes 96, 92 and 71 itself
 * and passes any other code to the UiController. Code 96 asks for confirmation through the
 * controller, and accept with choice 3 calls removeAllFinished and then showDownloadLog again to
 * redraw.
 */
import java.util.Hashtable;
import java.util.Vector;

public class DownloadLogScreen extends AlertScreen implements ActionHandler {

    private UiController navigator;

    public DownloadLogScreen(UiController listener) {
        super(listener);
        this.title = "下载日志"; //标题
        navigator = listener;
    }

    public void showDownloadLog() {
        RecordQueue rq = RecordQueue.getInstance();
        Hashtable finishedTasks = rq.getFinishedTasks();
        byte[] menu = null;
        // With no finished records the menu leaves out code 96, so the clear-log prompt can't be
        // reached on an empty log.
        if (finishedTasks.size() == 0) {
            menu = new byte[] {71, 92, 18, 2};
        } else {
            menu = new byte[] {71, 96, 92, 18, 2};
        }
       StringBuffer sb = new StringBuffer();
       // getFinishedTasks keys its entries "1" to "n" without gaps, so counting up to size reaches
       // each one; two records give "1.title progress" and "2.title progress" on separate lines.
       for(int i=1;i<=finishedTasks.size();i++){
           DownloadRecord record = (DownloadRecord)finishedTasks.get("" + i);
           sb.append(i).append(".").append(record.title).append(" ").append(record.progress).append("\n");
       }
       // Wrapping leaves three margins of width, and the result goes into the inherited lines
       // field.
       lines = MediaFileUtil.wrapText(sb.toString(),
                                    BaseScreen.screenWidth - 3 * BaseScreen.margin,
                                    BaseScreen.font);
       super.load("下载日志", sb.toString(), (byte) 1,
             menu,
             new byte[]{1}, null,
             this, 0);

        // Attaches a list of action codes to toolbar entry 18 once load has set up the menu.
        this.setActionFor((byte) 18, new byte[] {0, 55, 56, 20, 22, 71});
    }

    public void setActionFor(byte index,byte[] actions){
        this.toolbar.addSelection(index,actions);
    }

    public void onByteReceived(byte key) {
        handleCommand((int) key, null);
    }

    public void handleCommand(int key,Object data){
        if(key==96){
            navigator.orderByType("确定要清空下载日志吗？",this);
        }else if(key==92){
            navigator.dispatchCommand(14);

        }else if(key==71){
            HistoryStore store = HistoryStore.getInstance();
            Vector history = null;
            try {
                history = store.getLatestDownloads();
                // A null history dispatches nothing; exceptions are printed and the screen stays
                // as it is.
                if (history != null) {
                    navigator.dispatchAction(
                            6,
                            new Object[] {new Integer(0), history, "最新下载",
                            new Integer(2)});
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                history = null;
            }

        }else{
            this.navigator.handleKey(key, this);
        }
    }

    /**
     * Only choice 3 acts; any other choice leaves the log unchanged.
     */
    public void accept(byte choice) {
        if(choice==3){
            RecordQueue queue=RecordQueue.getInstance();
            queue.removeAllFinished();

            //重新渲染下载日志页面
            showDownloadLog();
        }
    }
}
