/*
 * Lists playlists loaded from HistoryStore as rows "number.name", where the number is the record's
 * key in the playlists table. Each handler that touches a row cuts that number off the row text to
 * find its SongRecord again. Action 13 opens a TextBox for a new name, and commandAction saves the
 * new record and reloads. Actions 12 and 14 pass the record on to controller actions 20 and 17.
 * Delete is split in two steps: action 54 remembers the row and asks for confirmation, and
 * accept(3) removes it. Only reload fills playlists, so the handlers that read it rely on reload
 * having run first.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class PlaylistScreen extends BaseScreen implements CommandListener,
		ActionHandler {
	private UiController midlet;
	/**
	 * Keyed by the strings "1" to "n" as reload reads it, so the number shown in a row is also its
	 * lookup key.
	 */
	private Hashtable playlists;
	public TextBox nameBox = null;
	/**
	 * Set to 1 by the delete action; accept removes a record only while it is 1.
	 */
	public byte deleteFlag = 0;
	/**
	 * Row waiting for delete confirmation; cleared after the record is removed.
	 */
	public DisplayItem pendingItem = null;

	/**
	 * Does not load any playlists; reload has to be called to fill the list.
	 */
	public PlaylistScreen(UiController midlet) {
		super(false);
		autoSelect = true;
		setTitle("");
		this.midlet = midlet;
		setStyle(AppConfig.menuLabels);
		setSoftKeys(new byte[] { 13 }, new byte[] { 1 });
		midlet.pushScreen(this);
	}

	public void reload() {
		setSoftKeys(new byte[] { 13 }, new byte[] { 1 });
		midlet.pushScreen(this);
		clearItems();
		playlists = HistoryStore.getInstance().loadAllSongs();
		// Reads the keys "1" to size in turn; with 3 records the rows become "1.a", "2.b", "3.c".
		for (int i = 1; i <= playlists.size(); i++) {
			SongRecord s = (SongRecord) playlists.get("" + i);
			DisplayItem di = new DisplayItem();
			di.text = i + "." + s.name;

			// item menu: play, edit, delete
			di.data = new byte[][] { { 12, 14, 54 }, null };
			addItem(di);
		}
	}

	public void onCommand(int code, Object item) {

	}

	public void onItemEvent(int action, Object target) {
        if (action == 13) {// 添加列表
            nameBox = new TextBox("", null, 20, TextField.ANY);
            nameBox.addCommand(new Command("", Command.OK, 1));
            nameBox.addCommand(new Command("", Command.CANCEL, 2));
            // Pre-fills the next number as a default name; with 2 playlists the box shows "3".
            nameBox.setString((playlists.size() + 1) + "");
            nameBox.setCommandListener(this);
            UiController.display.setCurrent(nameBox);
        }
        /*********** 播放整个列表 *******************************/
        else if (action == 12) {
            String key = ((DisplayItem) target).text;
            // Takes the text before the first '.', e.g. "2.My.List" gives "2", so dots inside the
            // name do not matter.
            key = key.substring(0, key.indexOf("."));

            SongRecord sr = (SongRecord) playlists.get(key);

            // Refuses to play when HistoryStore has no items under this playlist's name, and shows
            // a message instead.
            if (HistoryStore.getInstance().getItems(sr.name).size() == 0) {
                midlet.orderService("播放列表为空", null);
                return;
            }
            midlet.dispatchAction(20,
                    new Object[] { sr });
        }
        else if (action == 14) {
            String key = ((DisplayItem) target).text;
            key = key.substring(0, key.indexOf("."));

            SongRecord sr = (SongRecord) playlists.get(key);
            midlet.dispatchAction(17,
                    new Object[] { sr });
        } else if (action == 54) {
            // The record is not removed here; the row is kept until the confirmation comes back
            // through accept.
            pendingItem = (DisplayItem) target;
            deleteFlag = 1;
            midlet.orderByType("是否删除此项?", this);
        } else if (action == 3) {
            refresh(false, null);
        } else {
            midlet.handleKey(action, this);
        }
	}

	/**
	 * Same as action 12: choosing a row plays that playlist unless it is empty.
	 */
	public void onItemChosen(Object target) {
		String key = ((DisplayItem) target).text;
		key = key.substring(0, key.indexOf("."));

		SongRecord sr = (SongRecord) playlists.get(key);

		if (HistoryStore.getInstance().getItems(sr.name).size() == 0) {
			this.midlet.orderService("播放列表为空", null);
			return;
		}
		midlet.dispatchAction(20, new Object[] { sr });
	}

	/**
	 * The display returns to this list for both OK and CANCEL. On an empty name the method returns
	 * before nameBox is reset.
	 */
	public void commandAction(Command c, Displayable d) {
		UiController.display.setCurrent(this);
		if (c.getCommandType() == Command.OK) {
			String n = nameBox.getString();
			if (n == null || n.length() == 0) {
				this.midlet.orderService("播放列表名称不能为空", null);
				return;
			}
			HistoryStore store = HistoryStore.getInstance();
			SongRecord sr = new SongRecord();
			sr.name = n;
			// Id is one more than the current count, e.g. "3" when 2 playlists exist.
			sr.playlistId = String.valueOf(playlists.size() + 1);
			store.saveSong(sr);

			store = null;
			this.reload();
		}
		nameBox = null;
	}

	/**
	 * Acts only on confirmation byte 3 while a delete is pending. reload then renumbers the rows
	 * from HistoryStore, so keys shift after a removal.
	 */
	public void accept(byte index) {
		if (index == 3) {
			if (this.deleteFlag == 1) {

				if (pendingItem == null) {
					return;
				}
				String key = pendingItem.text;
				key = key.substring(0, key.indexOf("."));
				SongRecord sr = (SongRecord) playlists.get(key);
				HistoryStore.getInstance().removeSong(sr);
				this.reload();
				sr = null;
				pendingItem = null;
			}
		}
	}
}
