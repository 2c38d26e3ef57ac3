import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The Client's player: AppController opens it with a list of tracks (action 6) and stops it
 * when the MIDlet quits. Each track is an InfoRecord whose title is the text shown: an online
 * one holds the listen URL in url and its byte size in lyrics (PlaylistStore.addOnlineRecent)
 * and is fetched in ranged chunks of NetUtil.bufferSizeLarge KB; a local one holds the file path
 * in name. The tracks play one after another; an online one plays only its first chunk until the
 * user subscribes to online listening. The menu carries what the Client offers only
 * here: the phone scan and local music by artist, album and genre.
 */
public class PlayerScreen extends ScreenCanvas implements IndexedCommandHandler, CommandHandler, PlayerListener {
	private AppController controller;
	public boolean resumeRequested = false;
	private Vector tracks;
	private int playing = -1;
	private Thread loader;
	private Player player;
	private TextItem nowItem = new TextItem("");
	private TextItem timeItem = new TextItem("00:00");
	private Command scanCommand = new Command("\u626b\u63cf\u624b\u673a\u97f3\u4e50", Command.SCREEN, 1);
	private Command categoryCommand = new Command("\u672c\u673a\u97f3\u4e50\u5206\u7c7b", Command.SCREEN, 1);
	private Command artistCommand = new Command("\u827a\u672f\u5bb6", Command.SCREEN, 1);
	private Command albumCommand = new Command("\u4e13\u8f91", Command.SCREEN, 1);
	private Command genreCommand = new Command("\u6d41\u6d3e", Command.SCREEN, 1);
	private Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);

	public PlayerScreen(AppController controller) {
		this.controller = controller;
		nowItem.selectable = false;
		timeItem.selectable = false;
	}

	/**
	 * Shows the list and plays its track at index (-1: none). Without a list (now playing, the
	 * offline start) the list already open stays; the first one is all local tracks, which a
	 * resume request (the offline start's OK) plays from the top. The list mode, which tells
	 * the lists apart on the MPlayer side, is not needed here.
	 */
	public void openList(int index, Vector list, String title, int listMode, boolean resume) {
		if (list == null && tracks == null) {
			list = PlaylistStore.getInstance().loadAllFromService();
			title = "\u672c\u673a-\u5168\u90e8\u66f2\u76ee";
		}
		if ((resume || resumeRequested) && playing < 0)
			index = 0;
		resumeRequested = false;
		if (list != null) {
			tracks = list;
			refresh(true);
			setTitle(title);
			attachItem(nowItem);
			attachItem(timeItem);
			for (int i = 0; i < tracks.size(); i++) {
				TextItem item = new TextItem(((InfoRecord) tracks.elementAt(i)).title);
				item.data = tracks.elementAt(i);
				item.setListener(this);
				attachItem(item);
			}
			addCommand(scanCommand);
			addCommand(categoryCommand);
			addCommand(backCommand);
			replaceCommand(categoryCommand, artistCommand);
			replaceCommand(categoryCommand, albumCommand);
			replaceCommand(categoryCommand, genreCommand);
			addWidget(this, 6);
		}
		if (index >= 0 && index < tracks.size())
			play(index);
	}

	/** FIRE on a track plays it. */
	public void handleCommand(Command command, UiComponent item) {
		play(tracks.indexOf(item.data));
	}

	public void handleCommand(Command command, int index) {
		if (command == scanCommand)
			controller.goTo(13);
		if (command == artistCommand)
			controller.goTo(42);
		if (command == albumCommand)
			controller.goTo(44);
		if (command == genreCommand)
			controller.goTo(43);
		// Offline there is no home page to go back to: back asks to exit, as the home's 退出 does.
		if (command == backCommand) {
			if (controller.mainScreen != null)
				controller.navigateBack(true);
			else
				controller.showPromptDefault("\u786e\u5b9a\u9000\u51fa\u7a0b\u5e8f\u5417\uff1f", 17, this);
		}
		if (index == 17 && command.getLabel().equals("\u786e\u5b9a"))
			AppController.refreshAll();
	}

	private synchronized void play(final int index) {
		stopPlayback();
		final InfoRecord track = (InfoRecord) tracks.elementAt(index);
		playing = index;
		nowItem.setText(track.title);
		loader = new Thread() {
			public void run() {
				try {
					if (track.url != null && track.url.startsWith("http")) {
						int size = Integer.parseInt(track.lyrics);
						byte[] chunk = fetch(track.url, 0, size);
						long time = 0;
						for (int at = 0; chunk.length > 0 && loader == this;) {
							Player p = startPlayer(new ByteArrayInputStream(chunk));
							at += chunk.length;
							// The next chunk loads while this one plays.
							chunk = at < size ? fetch(track.url, at, size) : new byte[0];
							time = waitForEnd(p, time);
							// Without the online-listening subscription only the first part
							// plays; then the order is offered, as on the MPlayer side.
							if (NetUtil.modeFlag == 0 && loader == this) {
								stopPlayback();
								controller.mainScreen.confirmOrder();
								return;
							}
						}
					} else {
						FileConnection file = (FileConnection) Connector.open(track.name, Connector.READ);
						Player p;
						try {
							p = startPlayer(file.openInputStream());
						} finally {
							file.close();
						}
						waitForEnd(p, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loader == this && index + 1 < tracks.size())
					play(index + 1);
			}
		};
		loader.start();
	}

	private static byte[] fetch(String url, int at, int size) throws Exception {
		int end = Math.min(at + NetUtil.bufferSizeLarge * 1024, size) - 1;
		InputStream in = NetUtil.openHttpStream(url, "GET", "bytes=" + at + "-" + end, false, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		return out.toByteArray();
	}

	/** Starts a player on the stream, unless the track was stopped while it was being read. */
	private Player startPlayer(InputStream in) throws Exception {
		Player p = Manager.createPlayer(in, "audio/mpeg");
		p.addPlayerListener(this);
		synchronized (this) {
			if (loader == Thread.currentThread()) {
				player = p;
				p.start();
			} else {
				p.close();
			}
		}
		return p;
	}

	/**
	 * Shows the track's time (the chunks before plus this one's media time) until the player
	 * ends or is stopped, and returns it.
	 */
	private synchronized long waitForEnd(Player p, long before) throws InterruptedException {
		long time = 0;
		while (player == p) {
			time = Math.max(time, p.getMediaTime() / 1000);
			long s = (before + time) / 1000;
			timeItem.setText((s / 60 < 10 ? "0" : "") + s / 60 + (s % 60 < 10 ? ":0" : ":") + s % 60);
			repaint();
			wait(200);
		}
		return before + time;
	}

	public synchronized void playerUpdate(Player p, String event, Object data) {
		if (event.equals(PlayerListener.END_OF_MEDIA) && p == player) {
			player = null;
			notifyAll();
		}
	}

	public synchronized void stopPlayback() {
		loader = null;
		playing = -1;
		if (player != null)
			player.close();
		player = null;
		notifyAll();
	}
}
