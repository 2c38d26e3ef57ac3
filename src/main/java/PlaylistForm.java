/*
 * Lists the songs of one playlist, read from HistoryStore by the playlist's name. A song is
 * deleted when its item is chosen or raises command 35, and the list is then reloaded. Command 41
 * passes the playlist to UiController action 39; every other command goes to the controller's key
 * handler.
 */
import java.util.Vector;

/**
 * 播放列表歌曲管理画面类
 * 
 */
public class PlaylistForm extends BaseScreen {

    private UiController manager;
    private Vector playlistEntries;
    private SongRecord currentPlaylist;

    /**
     * 构造方法
     * 
     * @param manager
     */
    public PlaylistForm(UiController manager) {
        super(false);
        this.manager = manager;
        setOptions(AppConfig.menuLabels);

        setSoftKeys(new byte[] { 41 },
                new byte[] { 1 });

    }

    /**
     * 载入播放列表数据
     * 
     * @param playlist
     */
    public void load(SongRecord playlist) {
        // Soft keys are set again on each load, and the list is rebuilt from scratch.
        setSoftKeys(new byte[] { 41 },
                new byte[] { 1 });
        clearItems();
        currentPlaylist = playlist;
        setTitle(playlist.name);
        HistoryStore playlistStore = HistoryStore.getInstance();
        playlistEntries = playlistStore.getItems(playlist.name);
        for (int i = 0; i < playlistEntries.size(); i++) {
            ProfileData playlistSong = (ProfileData) playlistEntries
                    .elementAt(i);
            DisplayItem menuItem = new DisplayItem();
            // Items are numbered from 1 as "n.title"; that number is the only link from an item
            // back to its entry.
            menuItem.text = (i + 1) + "." + playlistSong.title;
            // Each item carries command 35, the delete command handled in onItemEvent.
            menuItem.data = new byte[][] { { 35 },
                    new byte[0] };
            addItem(menuItem);
        }
    }

    /**
     * 菜单选择事件处理
     * 
     * @param menuId
     * @param data
     */
    public void onCommand(int menuId, Object data) {
    }

    /**
     * 菜单点击事件处理
     */
    public void onItemEvent(int messageId, Object highlightedItem) {
        if (messageId == 41) {
            try {
                Object[] arrData = { currentPlaylist };

                manager.dispatchAction(39,
                        arrData);
            } catch (Exception e) {
            }
        } else if (messageId == 35) {
            // The text before the first "." is the 1-based position; for example, "3.Song" removes
            // element 2 of playlistEntries.
            String songText = ((DisplayItem) highlightedItem).text;
            String index = songText
                    .substring(0, songText.indexOf("."));
            ProfileData playlistSong = (ProfileData) playlistEntries
                    .elementAt(Integer.parseInt(index) - 1);
            HistoryStore.getInstance().removeItem(playlistSong);
            // Reloading renumbers the remaining songs.
            load(currentPlaylist);
        } else {
            manager.handleKey(messageId, this);
        }
    }

    /**
     * 删除当前歌曲
     */
    public void onItemChosen(Object highlightedItem) {
        // Same deletion as command 35.
        String songText = ((DisplayItem) highlightedItem).text;
        String index = songText
                .substring(0, songText.indexOf("."));
        ProfileData playlistSong = (ProfileData) playlistEntries
                .elementAt(Integer.parseInt(index) - 1);
        HistoryStore.getInstance().removeItem(playlistSong);
        load(currentPlaylist);
    }
}
