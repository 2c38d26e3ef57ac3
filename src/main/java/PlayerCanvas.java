/*
 * Runs the music player screen: a scrolling song list, volume and progress bars, a play-mode icon
 * and time-synced lyrics. Local files play through one Player, and streamed songs play through
 * player1 and player2, which take turns over two byte buffers. showNotify starts a Timer that
 * calls onTick every 300 ms; onTick applies queued key and touch actions and lyric changes, moves
 * the lyric cursor from the playback position and repaints. playCurrent releases the current
 * players, then on a new thread calls openAndPlay for a stored file or startLoading for a stream.
 * onLoadResult builds the player for each loaded buffer, and playerUpdate hands over to the other
 * buffer when one ends.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStoreFullException;

public class PlayerCanvas extends GameCanvas implements PlayerListener, ActionHandler, MenuCommandListener, StringCallback {
  /**
   * LRC text waiting to be parsed. setLyric stores it with pendingLyricOp 0, and the next onTick
   * parses it and sets it back to empty.
   */
  private String pendingLyric = "";
  /**
   * Static screen mode read by accept, playSongs, updateTitle and updateSoftKeys. In mode 1 a list
   * load shows a notice dialog and does not autoplay. accept turns mode 1 into 2 and plays. In
   * modes 1 and 2 menu items 74, 46, 18 and 0 are removed.
   */
  public static byte mode = 0;
  /**
   * Touch targets as {x, y, width, height}, built only for TYPE_LARGE. pointerPressed maps index 0
   * to volume down, 1 to volume up, 2 to list up and 3 to list down.
   */
  private int[][] hitRects = null;
  private int slot = 0;
  private String debugLog = "";
  /**
   * Game action that applyAction runs: 1 up, 2 volume down, 5 volume up, 6 down, 8 select or play.
   * keyPressed stores getGameAction results here, and pointerPressed stores the same codes for its
   * touch targets.
   */
  private int pendingAction = 0;
  private int lastKey = 0;
  /**
   * Timer ticks since the last discrete action, wrapping to 0 after 1,000,000. A held key repeats
   * only once this exceeds 2, so with 300 ms ticks the first repeat comes about 900 ms after the
   * press.
   */
  private int tick = 0;
  /**
   * Sets the reaction when a local file fails to open: 0 shows an error dialog, 1 quietly moves to
   * the next song if there is one. Automatic track changes set 1, and picks made by the user set
   * 0.
   */
  private int refreshMode = 0;
  /**
   * Microsecond offset added to media time for position and the time display. openAndPlay takes it
   * from the record's tag, which holds milliseconds.
   */
  private long startTime = 0L;
  /**
   * Set from any thread so that the next onTick drops the parsed lyrics and both displayed lyric
   * lines.
   */
  private boolean needsReload = false;
  private boolean actionPending = false;
  private boolean keyHeld = false;
  /**
   * True when the current track has no lyrics and defaultLyric is shown instead. beginSwitch reads
   * it to keep that text up when a stream buffer starts.
   */
  private boolean lyricFallback = false;
  /**
   * Status text drawn in the lyric area in place of the lyrics whenever it is non-empty.
   */
  private String message = "";
  private String defaultLyric = "";
  private String idleText = "";
  private String messagePrefix = "";
  /**
   * Lyric request for onTick: -1 none, 0 parse pendingLyric, 1 clear lyrics, song title and
   * duration.
   */
  private byte pendingLyricOp = -1;
  public long pendingDuration = -1L;
  private HistoryStore library = null;
  /**
   * Buffer states kept in player1State, player2State, activePlayer1 and activePlayer2. stateActive
   * marks a loaded buffer that is waiting or playing; stateDone marks one that has ended or been
   * reset.
   */
  public static byte stateActive = 1;
  public static byte stateDone = 2;
  /**
   * Which stream player is sounding: 1 or 2, or 0 after a load failure or an end status.
   * playerUpdate and currentPosition pick the player by this value.
   */
  private int activePlayerId = 0;
  /**
   * Microseconds of stream buffers already played in this track. playerUpdate adds each ended
   * buffer's duration, so currentPosition gives a running total across buffers.
   */
  private long playedBefore = 0L;
  private Player player1;
  private Player player2;
  private DownloadThread downloader;
  /**
   * getFinishedBuffer reads player1State and player2State. playerUpdate reads activePlayer1 and
   * activePlayer2 to learn whether the other buffer is ready to take over.
   */
  public static byte player1State;
  public static byte player2State;
  private static int activePlayer1;
  private static int activePlayer2;
  /**
   * Stream buffers of AppConfig.bufferSize kilobytes each. startLoading allocates them when null
   * and stopAll drops them; loadPlayer wraps one in a stream for a new Player.
   */
  public byte[] player1Buffer;
  public byte[] player2Buffer;
  public static boolean audioPlaying;
  /**
   * True while a stream player has been started and has not yet ended. While it is true,
   * onLoadResult does not start a newly loaded buffer and onResult shows no status text.
   */
  public boolean switchingTracks;
  /**
   * True when a list's paths start with http. setSongs sets it row by row, so the last row it
   * processes decides the value for the whole list. Nearly every playback method branches on it.
   */
  public boolean isStream = false;
  /**
   * Set by stopAll, and by onLoadResult when a result arrives while playback is off or belongs to
   * another url. While it is true, no loaded buffer is started automatically and endSwitch and
   * onResult leave the message alone.
   */
  private boolean playbackError;
  /**
   * When true, playerUpdate calls advanceTrack after the last loaded buffer ends; startLoading
   * clears it.
   */
  public static boolean autoAdvance;
  public int retries;
  public int bitrate;
  public int bufferedCount;
  private int headerRead;
  public final byte modeSequential = 0;
  public final byte modeSingle = 1;
  public final byte repeatAllAndRandom = 2;
  public final byte punishMode = 3;
  /**
   * Last level returned by the volume control when playback starts or the volume keys change it.
   */
  public static int maxVolume = 100;
  /**
   * Play mode: 0 repeats the current song, 1 moves to the next and wraps, 2 picks a random song.
   * Menu marks 70, 68 and 69 and icons 18, 16 and 17 show the three modes.
   */
  public static byte playMode = 1;
  /**
   * When 1, every onTick sets the backlight to full through DeviceControl. Menu marks 105 and 106
   * show values 1 and 0.
   */
  public static byte backlightMode = 1;
  /**
   * Absolute index of the highlighted row in songs. The scroll code moves it together with
   * visibleIndex, so it equals firstVisible + visibleIndex.
   */
  public static int selectedIndex = 0;
  /**
   * Eighteen pixel values set in the constructor. 0 is the control bar's y and 1 to 4 the list
   * clip x, y, width and height. 5 is the row icon x, 6 the side margin and 7 the scroll track
   * top. 8 and 9 are the volume knob start and range, and 10 the knob y. 11 and 12 are the
   * progress knob x start and y. 13 and 14 place the play-mode icon and the time text. 15 is the
   * lyric top, 16 the title y, and paint computes 17, the highlight y.
   */
  private int[] layout = null;
  /**
   * Which library list is shown: 0 local recent, 1 local favourites, 2 latest downloads, 3 online
   * recent, 4 online favourites, 5 all downloads. Modes 6 to 8 are records by type and 9 items,
   * both for searchQuery.
   */
  public static int listMode = 0;
  public String currentUrl = "";
  /**
   * Rows of four strings taken from ProfileData title, path, lyrics and artist. Column 2 is parsed
   * as an integer for streams, and a non-empty column 3 enables menu item 46.
   */
  private String[][] songs = null;
  private String listTitle = "";
  /**
   * Keyword for list modes 6 to 9 and their title; updateTitle replaces it only with a non-empty
   * keyword.
   */
  public static String searchQuery = "";
  /**
   * Title of the playing song, cut to its first wrapped line when wider than the panel less 20
   * pixels, and drawn centred above the lyrics.
   */
  private String songTitle = "";
  /**
   * Player for a local file; it is static and null while no local file is open.
   */
  private static Player activePlayer = null;
  /**
   * Wrapped lines of the lyric now playing, drawn in pink, and of the lyric after it, drawn in
   * white below.
   */
  private String[] currentLyric = null;
  private String[] nextLyric = null;
  private byte lyricLines = 3;
  private int lyricY = 0;
  /**
   * Playback position in microseconds including startTime; the elapsed time shown is position -
   * startTime.
   */
  private long position = 0L;
  /**
   * Time in microseconds of the next lyric. onTick moves the lyric cursor only once position
   * passes it.
   */
  private long nextLyricTime = 0L;
  private int progressX = 0;
  private int scrollWidth = 5;
  /**
   * Height of the scrollbar track between the up and down arrow images, along which the thumb
   * moves.
   */
  private int listHeight = 80;
  /**
   * Scroll thumb height, listHeight divided by the song count; resetPlaylist sets it to the whole
   * track.
   */
  private int rowHeight = 0;
  /**
   * Row of the highlight within the visible window, from 0 to visibleRowCount - 1.
   */
  private int visibleIndex = 0;
  private int songIndex = 0;
  private int visibleRowCount = 5;
  /**
   * Indices in songs of the first and last rows drawn.
   */
  private int firstVisible = 0;
  private int lastVisible = 0;
  private int volume = 0;
  /**
   * Lyric entries {time in microseconds, index into lyricTexts} used while onTick walks
   * lyricTimes.
   */
  private long[] currentLyricEntry;
  private long[] nextLyricEntry;
  private int lyricIndex = 0;
  private Timer timer = null;
  /**
   * lyricTexts holds one String[] of wrapped lines per lyric text. lyricTimes holds {time, text
   * index} entries sorted by time, and several times may share one text.
   */
  private Vector lyricTexts;
  private Vector lyricTimes;
  private boolean paused = false;
  /**
   * Track length in microseconds. When it is 0 or unknown, the progress knob stays at the start.
   */
  private long duration;
  private VolumeControl volumeControl;
  private int panelWidth;
  private int panelHeight;
  /**
   * Pixel length of the progress track for this platform type; progressToPixel scales into it.
   */
  private int progressMax;
  private UiController navigator;
  private OptionMenu menu;
  /**
   * Counter shared by the constructor and the loops in paint. The next-lyric check in paint reads
   * the count left by the current-lyric loop, so the order of those loops matters.
   */
  private int loopIndex = 0;
  private int tempProgress = 0;
  /**
   * Volume from 0 to 100, changed in steps of 10 by the volume actions and used to place the
   * volume knob.
   */
  public static int volumeLevel = 0;

  /**
   * Needs MenuCanvas icons and sizes already loaded, because the whole layout is computed here
   * from their dimensions and the screen size.
   */
  public PlayerCanvas(UiController nav) {
    super(false);
    setFullScreenMode(true);
    navigator = nav;
    panelWidth = MenuCanvas.screenWidth;
    panelHeight = MenuCanvas.screenHeight;
    library = HistoryStore.getInstance();

    // 初始化菜单
    menu = new OptionMenu(panelWidth, panelHeight, AppConfig.menuLabels.length, MenuCanvas.menuRows);

    for (loopIndex = 0; loopIndex < AppConfig.menuLabels.length; ++loopIndex) {
      menu.setLabel(loopIndex, AppConfig.menuLabels[loopIndex]);
    }

    // Each call pairs a menu item code with a group of item codes. onByteReceived handles the
    // play-mode group 68 to 70 under 67 and the backlight group 105 and 106 under 104.
    menu.addSelection((byte) 74, new byte[]{76, 77});
    menu.addSelection((byte) 75, new byte[]{84, 85, 95, 78});
    menu.addSelection((byte) 94, new byte[]{79, 80, 81});
    menu.addSelection((byte) 67, new byte[]{68, 69, 70});
    menu.addSelection((byte) 18, new byte[]{0, 103, 55, 56, 20, 22});
    menu.addSelection((byte) 104, new byte[]{105, 106});

    menu.setListener(this);

    // Two lyric lines are reserved below the controls. The row count and the lyric area position
    // both depend on this value.
    lyricLines = 2;

    // Rows that fit after the title, control bar, lyric lines and menu bar. For example, a 320
    // pixel panel with topY 20, a 60 pixel bar, lineHeight 20 and a 30 pixel menu bar gives
    // (320-20-60-40-30)/20 = 8 rows.
    visibleRowCount = (panelHeight - BaseScreen.topY - MenuCanvas.icons[0].getHeight()
        - lyricLines * BaseScreen.lineHeight - menu.getBarHeight()) / BaseScreen.lineHeight;

    scrollWidth = MenuCanvas.icons[21].getWidth();

    layout = new int[18];

    // Sets pixel positions per platform type. TYPE_SMALL and TYPE_TALL take the outer else branch.
    // TYPE_NARROW matches none of the inner branches, so the block after this one fills it with
    // the same values as the small screens.
    if (AppConfig.platformType != MenuCanvas.TYPE_SMALL && AppConfig.platformType != MenuCanvas.TYPE_TALL) {
      if (AppConfig.platformType == MenuCanvas.TYPE_MEDIUM) {
        progressMax = 111;
        layout[0] = BaseScreen.topY + visibleRowCount * BaseScreen.lineHeight;
        layout[1] = 0;
        layout[2] = BaseScreen.topY;
        layout[3] = panelWidth;
        layout[4] = visibleRowCount * BaseScreen.lineHeight;
        // The thumb track is the list height less the up and down arrow images.
        listHeight = layout[4] - MenuCanvas.icons[34].getHeight() - MenuCanvas.icons[35].getHeight();
        layout[5] = 1;
        layout[6] = 0;
        layout[7] = layout[2] + MenuCanvas.icons[34].getHeight();
        // layout[8] and layout[9] are the volume knob's start x and travel, so a level of 100 puts
        // the knob at their sum.
        layout[8] = 20;
        layout[9] = 12;
        layout[10] = layout[2] + layout[4] + 7;
        layout[11] = 4;
        layout[12] = layout[2] + layout[4] + 21;
        layout[13] = 45;
        layout[14] = layout[2] + layout[4] + 4;
        layout[16] = layout[2] + layout[4] + MenuCanvas.icons[0].getHeight() - BaseScreen.lineHeight - 2;
        layout[17] = 0;
      } else if (AppConfig.platformType == MenuCanvas.TYPE_LARGE) {
        progressMax = 223;
        layout[0] = BaseScreen.topY + visibleRowCount * BaseScreen.lineHeight;
        layout[1] = 0;
        layout[2] = BaseScreen.topY;
        layout[3] = panelWidth;
        layout[4] = visibleRowCount * BaseScreen.lineHeight;
        listHeight = layout[4] - MenuCanvas.icons[34].getHeight() - MenuCanvas.icons[35].getHeight();
        layout[5] = 2;
        layout[6] = 0;
        layout[7] = layout[2] + MenuCanvas.icons[34].getHeight();
        layout[8] = 32;
        layout[9] = 46;
        layout[10] = layout[2] + layout[4] + 11;
        layout[11] = 5;
        layout[12] = layout[2] + layout[4] + 27;
        layout[13] = 105;
        layout[14] = layout[2] + layout[4] + 7;
        if (AppConfig.deviceModel.equals("")) {
          layout[16] = layout[2] + layout[4] + MenuCanvas.icons[0].getHeight() - BaseScreen.lineHeight - 2;
        } else {
          layout[16] = layout[2] + layout[4] + MenuCanvas.icons[0].getHeight() - BaseScreen.lineHeight - 3;
        }
        layout[17] = 0;
        // The touch targets are 12 by 12 boxes just left of the volume bar start and just right of
        // its end, plus the up arrow at the top and the down arrow at the bottom of the list's
        // right edge.
        hitRects = new int[4][4];
        hitRects[0][0] = layout[8] - 12;
        hitRects[0][1] = layout[10];
        hitRects[0][2] = 12;
        hitRects[0][3] = 12;

        hitRects[1][0] = layout[8] + layout[9];
        hitRects[1][1] = layout[10];
        hitRects[1][2] = 12;
        hitRects[1][3] = 12;

        hitRects[2][0] = panelWidth - MenuCanvas.icons[34].getWidth();
        hitRects[2][1] = layout[2];
        hitRects[2][2] = MenuCanvas.icons[34].getWidth();
        hitRects[2][3] = MenuCanvas.icons[34].getHeight();

        hitRects[3][0] = panelWidth - MenuCanvas.icons[35].getWidth();
        hitRects[3][1] = layout[2] + layout[4] - MenuCanvas.icons[35].getHeight();
        hitRects[3][2] = MenuCanvas.icons[35].getWidth();
        hitRects[3][3] = MenuCanvas.icons[35].getHeight();
      } else if (AppConfig.platformType == MenuCanvas.TYPE_WIDE) {
        progressMax = 302;
        layout[0] = BaseScreen.topY + visibleRowCount * BaseScreen.lineHeight;
        layout[1] = 0;
        layout[2] = BaseScreen.topY;
        layout[3] = panelWidth;
        layout[4] = visibleRowCount * BaseScreen.lineHeight;
        listHeight = layout[4] - MenuCanvas.icons[34].getHeight() - MenuCanvas.icons[35].getHeight();
        layout[5] = 1;
        layout[6] = 0;
        layout[7] = layout[2] + MenuCanvas.icons[34].getHeight();
        layout[8] = 41;
        layout[9] = 40;
        layout[10] = layout[2] + layout[4] + 10;
        layout[11] = 5;
        layout[12] = layout[2] + layout[4] + 28;
        layout[13] = 110;
        layout[14] = layout[2] + layout[4] + 7;
        layout[16] = layout[2] + layout[4] + MenuCanvas.icons[0].getHeight() - BaseScreen.lineHeight - 2;
        layout[17] = 0;
      }
    } else {
      progressMax = 160;
      layout[0] = BaseScreen.topY + visibleRowCount * BaseScreen.lineHeight;
      layout[1] = 0;
      layout[2] = BaseScreen.topY;
      layout[3] = panelWidth;
      layout[4] = visibleRowCount * BaseScreen.lineHeight;
      listHeight = layout[4] - MenuCanvas.icons[34].getHeight() - MenuCanvas.icons[35].getHeight();
      layout[5] = 2;
      layout[6] = 0;
      layout[7] = layout[2] + MenuCanvas.icons[34].getHeight();
      layout[8] = 28;
      layout[9] = 26;
      layout[10] = layout[2] + layout[4] + 10;
      layout[11] = 3;
      layout[12] = layout[2] + layout[4] + 27;
      layout[13] = 71;
      layout[14] = layout[2] + layout[4] + 7;
      layout[16] = layout[2] + layout[4] + MenuCanvas.icons[0].getHeight() - BaseScreen.lineHeight - 1;
      layout[17] = 0;
    }
    if (AppConfig.platformType == MenuCanvas.TYPE_NARROW) {
      progressMax = 160;
      layout[0] = BaseScreen.topY + visibleRowCount * BaseScreen.lineHeight;
      layout[1] = 0;
      layout[2] = BaseScreen.topY;
      layout[3] = panelWidth;
      layout[4] = visibleRowCount * BaseScreen.lineHeight;
      listHeight = layout[4] - MenuCanvas.icons[34].getHeight() - MenuCanvas.icons[35].getHeight();
      layout[5] = 2;
      layout[6] = 0;
      layout[7] = layout[2] + MenuCanvas.icons[34].getHeight();
      layout[8] = 28;
      layout[9] = 26;
      layout[10] = layout[2] + layout[4] + 10;
      layout[11] = 3;
      layout[12] = layout[2] + layout[4] + 27;
      layout[13] = 71;
      layout[14] = layout[2] + layout[4] + 7;
      layout[16] = layout[2] + layout[4] + MenuCanvas.icons[0].getHeight() - BaseScreen.lineHeight - 1;
      layout[17] = 0;
    }

    // Centres the lyric block in the space between the control bar and the menu bar. For example,
    // with the list ending at 180, a 60 pixel bar, a 320 panel, a 30 pixel menu and 40 pixels of
    // lyrics, this gives 240 + (320-240-30-40)/2 = 245.
    layout[15] = layout[2] + layout[4] + MenuCanvas.icons[0].getHeight() +
        (panelHeight - layout[2] - layout[4] -
            MenuCanvas.icons[0].getHeight() - menu.getBarHeight() -
            lyricLines * BaseScreen.lineHeight) / 2;
  }

  /**
   * Dialog callback. Event 3 confirms either the notice shown by playSongs in mode 1, which
   * switches to mode 2 and plays, or the delete prompt from menu item 83. Event 64 passes column 3
   * of the playing song to navigator action 41 on a new thread.
   */
  public void accept(byte event) {
    if (event == 3) {
      if (mode == 1) {
        mode = 2;
        playCurrent();
      } else {
        // Deletion runs on a new thread. It removes the selected file and reloads the list for the
        // current listMode. If the deleted song was playing, unpaused and not the last row,
        // whatever song moves into its index plays next; deleting B while playing it in A, B, C
        // plays C.
        new Thread() {
          public void run() {
            try {
              FileMediaStore.getInstance().deleteMedia(getSongs(PlayerCanvas.this)[selectedIndex][1]);
              boolean needsPlay = false;
              if (selectedIndex == getSongIndex(PlayerCanvas.this)) {
                if (!isPaused(PlayerCanvas.this)
                    && getSongIndex(PlayerCanvas.this) + 1 < getSongs(PlayerCanvas.this).length) {
                  needsPlay = true;
                }
                setLyricText(PlayerCanvas.this, null);
                pausePlayback();
                releaseAll(PlayerCanvas.this);
              } else if (selectedIndex < getSongIndex(PlayerCanvas.this)) {
                // A deleted row above the playing one shifts the playing index down one, so it
                // still points at the same song; index 3 becomes 2.
                setSongIndex(PlayerCanvas.this,
                    getSongIndex(PlayerCanvas.this) - 1 < 0 ? 0 : prevSongIndex(PlayerCanvas.this));
              }

              Vector songList = null;

              switch (listMode) {
                case 2:
                  // For the latest-downloads list, the entry is also removed from that list before
                  // the list is read again.
                  getLibrary(PlayerCanvas.this).removeLatestDownload(getSongs(PlayerCanvas.this)[selectedIndex][1]);
                  songList = getLibrary(PlayerCanvas.this).getLatestDownloads();
                  break;
                case 5:
                  songList = getLibrary(PlayerCanvas.this).getAllDownloads();
                  break;
                case 6:
                case 7:
                case 8:
                  songList = getLibrary(PlayerCanvas.this).getRecordsByType(searchQuery, listMode);
                  break;
                case 9:
                  songList = getLibrary(PlayerCanvas.this).getItems(searchQuery);
                  break;
                default:
                  break;
              }

              setSongList(PlayerCanvas.this, songList, false);
              refreshTitle(PlayerCanvas.this, songList.size(), searchQuery);

              if (needsPlay) {
                setRefreshMode(PlayerCanvas.this, 1);
                startPlayback(PlayerCanvas.this);
              }
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }
        }.start();
      }
    } else if (event == 64) {
      new Thread() {
        public void run() {
          try {
            Object[] args = new Object[1];
            args[0] = getSongs(PlayerCanvas.this)[getSongIndex(PlayerCanvas.this)][3];
            getNavigator(PlayerCanvas.this).dispatchAction(41, args);
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
      }.start();
    }
  }

  /**
   * Menu item handler. Items that leave this screen first pause and release every player, then
   * hand a command code to the navigator. Other items change play mode, backlight, list or
   * favourites in place. Any exception is printed and ends the action.
   */
  public void onByteReceived(byte command) {
    try {
      switch (command) {
        case 0:
          pausePlayback();
          releasePlayers();
          navigator.dispatchCommand(4);
          return;
        case 1:
          pausePlayback();
          releasePlayers();
          navigator.goBack();
          return;
        case 2:
          pausePlayback();
          releasePlayers();
          navigator.dispatchCommand(99);
          return;
        case 6:
          pausePlayback();
          releasePlayers();
          navigator.dispatchCommand(16);
          return;
        case 20:
          pausePlayback();
          releasePlayers();
          navigator.dispatchCommand(8);
          return;
        case 22:
          pausePlayback();
          releasePlayers();
          navigator.dispatchCommand(9);
          return;
        case 46: {
          // Item 46 needs a non-empty column 3 on the selected row; without it, a one-button
          // dialog is shown.
          if (songs[selectedIndex][3] != null && !songs[selectedIndex][3].equals("")) {
            pausePlayback();
            releasePlayers();
            // With an empty AppConfig.mdn, the order is refused through orderService instead of
            // dispatching action 36.
            if (AppConfig.mdn.length() == 0) {
              navigator.orderService("\u6ca1\u6709\u53d6\u5230\u60a8\u7684\u624b\u673a\u53f7\uff0c\u60a8\u6682\u65f6\u4e0d\u80fd\u8ba2\u8d2d\u5f69\u94c3\u3002",
                  null);
              return;
            }
            Object[] args = new Object[2];
            args[1] = songs[selectedIndex][3];
            navigator.dispatchAction(36, args);
            return;
          }
          // Dialog arguments for action 68, as used throughout: 0 title, 1 text, 2 "1", 3 button
          // codes, 4 optional extra codes, 6 the callback or null, 7 an optional "0".
          Object[] args = new Object[7];
          args[0] = AppConfig.promptTitle;
          args[1] = "\u6b64\u6b4c\u66f2\u4e0d\u80fd\u8ba2\u8d2d\u5f69\u94c3\u3002";
          args[2] = "1";
          args[3] = new byte[]{3};
          args[6] = null;
          navigator.dispatchAction(68, args);
          return;
        }
        case 55:
          pausePlayback();
          releasePlayers();
          navigator.dispatchCommand(29);
          return;
        case 56:
          pausePlayback();
          releasePlayers();
          navigator.dispatchCommand(38);
          return;
        // Play-mode items set playMode and move the mark in menu group 0; the icon in paint
        // follows playMode.
        case 68:
          playMode = 1;
          menu.setMark(0, 68);
          return;
        case 69:
          playMode = 2;
          menu.setMark(0, 69);
          return;
        case 70:
          playMode = 0;
          menu.setMark(0, 70);
          return;
        case 73:
          // In the local and search lists the selected row is added to local favourites, and in
          // online recent (3) to online favourites. The favourites lists themselves, 1 and 4, fall
          // to default and do nothing.
          switch (listMode) {
            case 0:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
              library.addLocalFavorite(songs[selectedIndex][0], songs[selectedIndex][1], songs[selectedIndex][3]);
              return;
            case 3:
              library.addOnlineFavorite(songs[selectedIndex][0], songs[selectedIndex][1],
                  songs[selectedIndex][2], songs[selectedIndex][3]);
              return;
            default:
              return;
          }
        case 76:
          // List items set listMode and call playSongs, which stops playback, loads the list and,
          // in mode 0 or 2, plays its first song.
          listMode = 3;
          playSongs(-1, library.getOnlineRecent(), "", listMode);
          return;
        case 77:
          listMode = 4;
          playSongs(-1, library.getOnlineFavorite(), "", listMode);
          return;
        case 78:
          listMode = 5;
          playSongs(-1, library.getAllDownloads(), "", listMode);
          return;
        case 79:
          navigator.dispatchCommand(42);
          return;
        case 80:
          navigator.dispatchCommand(44);
          return;
        case 81:
          navigator.dispatchCommand(43);
          return;
        // Removing a favourite follows the deletion rules in accept. The playing song is stopped
        // and, if it was playing and not last, the song that moves into its index plays with
        // refreshMode 1. A removed row above it shifts songIndex down one.
        case 82: {
          Vector songList = null;
          boolean needsPlay = false;
          switch (listMode) {
            case 1:
              library.removeLocalFavorite(songs[selectedIndex][1]);
              songList = library.getLocalFavorite();
              if (selectedIndex == songIndex) {
                if (!paused && songIndex + 1 < songs.length) {
                  needsPlay = true;
                }
                setLyric((String) null);
                pausePlayback();
                releasePlayers();
                break;
              }
              if (selectedIndex < songIndex) {
                songIndex = (songIndex - 1 < 0) ? 0 : (songIndex - 1);
              }
              break;
            case 4:
              library.removeOnlineFavorite(songs[selectedIndex][1]);
              songList = library.getOnlineFavorite();
              if (selectedIndex == songIndex) {
                if (!paused && songIndex + 1 < songs.length) {
                  needsPlay = true;
                }
                setLyric((String) null);
                pausePlayback();
                releasePlayers();
                break;
              }
              if (selectedIndex < songIndex) {
                songIndex = (songIndex - 1 < 0) ? 0 : (songIndex - 1);
              }
              break;
            default:
              break;
          }
          setSongs(songList, false);
          updateTitle(songList.size(), listTitle);
          if (needsPlay) {
            refreshMode = 1;
            playCurrent();
          }
          return;
        }
        // Button code 3 matches the delete branch in accept, which this dialog reaches through its
        // callback argument.
        case 83: {
          Object[] args = new Object[7];
          args[0] = AppConfig.promptTitle;
          args[1] = "\u60a8\u786e\u5b9a\u8981\u5220\u9664\u8be5\u6587\u4ef6\u5417\uff1f";
          args[2] = "1";
          args[3] = new byte[]{3};
          args[4] = new byte[]{1};
          args[6] = this;
          navigator.dispatchAction(68, args);
          return;
        }
        case 84:
          listMode = 0;
          playSongs(-1, library.getLocalRecent(), "", listMode);
          return;
        case 85:
          listMode = 1;
          playSongs(-1, library.getLocalFavorite(), "", listMode);
          return;
        case 86:
          pausePlayback();
          navigator.dispatchCommand(13);
          return;
        case 95:
          listMode = 2;
          playSongs(-1, library.getLatestDownloads(), "", listMode);
          return;
        case 103:
          pausePlayback();
          releasePlayers();
          navigator.dispatchCommand(46);
          return;
        case 105:
          backlightMode = 1;
          menu.setMark(1, 105);
          return;
        case 106:
          backlightMode = 0;
          menu.setMark(1, 106);
          return;
        case 107: {
          // Shows details of the selected file from its stored record, or a not-found dialog when
          // loadRecord returns null.
          DownloadTask file = MediaFileUtil.getStorage().loadRecord(songs[selectedIndex][1]);
          String path;
          if (songs[selectedIndex][1].startsWith("file:///")) {
            path = songs[selectedIndex][1].substring(8);
          } else {
            path = songs[selectedIndex][1];
          }
          Object[] args;
          if (file == null) {
            args = new Object[7];
            args[0] = AppConfig.promptTitle;
            args[1] = songs[songIndex][0] + "\u4e0d\u5b58\u5728\u6216\u8005\u65e0\u6cd5\u8bfb\u53d6";
            args[2] = "1";
            args[3] = new byte[]{3};
            args[6] = null;
          } else {
            args = new Object[8];
            args[0] = AppConfig.menuLabels[107];
            args[1] = AppConfig.menuLabels[108] + ": " + songs[selectedIndex][0]
                + "\n" + AppConfig.menuLabels[79] + ": " + file.mimeType + "\n"
                + AppConfig.menuLabels[80] + ": " + file.thumbnail + "\n" + AppConfig.menuLabels[81]
                + ": " + file.size + "\n" + AppConfig.menuLabels[109] + ": " + path;
            args[2] = "1";
            args[3] = new byte[]{3};
            args[6] = null;
            args[7] = "0";
          }
          navigator.dispatchAction(68, args);
          return;
        }
        default:
          return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Draws from back to front. First the background and list title, then the clipped list with
   * highlight and state icons, then the scrollbar. Next come the control bar with time, volume
   * knob, progress knob and play-mode icon, then the title and lyrics or message. The menu is
   * drawn last so it covers the rest. Exceptions are printed.
   */
  public void paint(Graphics g) {
    try {
      g.drawImage(MenuCanvas.icons[7], 0, 0, Graphics.TOP | Graphics.LEFT);
      BaseScreen.drawTitle(g, listTitle,
          (panelWidth - MenuCanvas.normalFont.stringWidth(listTitle)) / 2,
          0);

      // Clipping to the list area keeps long titles and the highlight inside it.
      g.setClip(layout[1], layout[2], layout[3], layout[4]);
      if (songs != null && songs.length != 0) {
        layout[17] = layout[2] + 1 + visibleIndex * BaseScreen.lineHeight;
        g.setColor(165, 163, 164);
        g.fillRect(0, layout[17], panelWidth, BaseScreen.lineHeight - 1);
      }

      if (songs != null) {
        for (loopIndex = 0; loopIndex <= lastVisible - firstVisible; ++loopIndex) {
          // The playing row shows its state. Streams use icon 1 when paused and 4 otherwise. Local
          // files use 3 when paused, 4 when playing and 1 when no player is open. Other rows use
          // icon 1.
          if (songIndex == loopIndex + firstVisible) {
            if (isStream) {
              if (paused) {
                g.drawImage(MenuCanvas.icons[1], layout[5],
                    layout[2] + loopIndex * BaseScreen.lineHeight + (BaseScreen.lineHeight - MenuCanvas.icons[1].getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
              } else {
                g.drawImage(MenuCanvas.icons[4], layout[5],
                    layout[2] + loopIndex * BaseScreen.lineHeight + (BaseScreen.lineHeight - MenuCanvas.icons[1].getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
              }
            } else {
              if (activePlayer != null) {
                if (paused) {
                  g.drawImage(MenuCanvas.icons[3], layout[5],
                      layout[2] + loopIndex * BaseScreen.lineHeight + (BaseScreen.lineHeight - MenuCanvas.icons[1].getHeight()) / 2,
                      Graphics.TOP | Graphics.LEFT);
                } else {
                  g.drawImage(MenuCanvas.icons[4], layout[5],
                      layout[2] + loopIndex * BaseScreen.lineHeight + (BaseScreen.lineHeight - MenuCanvas.icons[1].getHeight()) / 2,
                      Graphics.TOP | Graphics.LEFT);
                }
              } else {
                g.drawImage(MenuCanvas.icons[1], layout[5],
                    layout[2] + loopIndex * BaseScreen.lineHeight + (BaseScreen.lineHeight - MenuCanvas.icons[1].getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
              }
            }
          } else {
            g.drawImage(MenuCanvas.icons[1], layout[5],
                layout[2] + loopIndex * BaseScreen.lineHeight + (BaseScreen.lineHeight - MenuCanvas.icons[1].getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT);
          }

          g.setColor(0xff, 0xff, 0xff);
          g.drawString(songs[firstVisible + loopIndex][0],
              layout[5] + MenuCanvas.icons[1].getWidth(),
              layout[2] + loopIndex * BaseScreen.lineHeight,
              Graphics.TOP | Graphics.LEFT);
        }
      }
      g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
      loopIndex = 0;

      // Tiles the track image down the right edge; the do-while draws at least one tile even for a
      // zero-height list.
      do {
        g.drawImage(MenuCanvas.icons[21], panelWidth, layout[2] + loopIndex,
            Graphics.RIGHT | Graphics.TOP);
        loopIndex += MenuCanvas.icons[21].getHeight();
      } while (loopIndex < layout[4]);

      g.drawImage(MenuCanvas.icons[34], panelWidth, layout[2],
          Graphics.TOP | Graphics.RIGHT);
      g.drawImage(MenuCanvas.icons[35], panelWidth,
          layout[2] + layout[4], Graphics.BOTTOM | Graphics.RIGHT);
      g.setColor(252, 177, 89);
      if (songs != null) {
        // Publishes the list grid origin, width and row height in MediaFileUtil statics, which
        // resetPlaylist later zeroes.
        MediaFileUtil.originX = layout[6];
        MediaFileUtil.originY = layout[2];
        MediaFileUtil.gridWidth = panelWidth - 2 * layout[6] - scrollWidth;
        MediaFileUtil.rowHeight = BaseScreen.lineHeight;
        // The clip limits the thumb tiles below to one slot of rowHeight + 5 pixels. It sits at
        // selectedIndex * rowHeight, or at the bottom of the track on the last row. With
        // listHeight 100 and 4 songs, rowHeight is 25 and selection 2 puts the thumb 50 pixels
        // down.
        if (selectedIndex == songs.length - 1) {
          g.setClip(panelWidth - layout[6] - scrollWidth - 1,
              layout[7] + ((listHeight - rowHeight - 5)), scrollWidth + 1,
              rowHeight + 5);
        } else {
          g.setClip(panelWidth - layout[6] - scrollWidth - 1,
              layout[7] + selectedIndex * rowHeight, scrollWidth + 1,
              rowHeight + 5);
        }
        loopIndex = 0;

        do {
          g.drawImage(MenuCanvas.icons[36], panelWidth,
              layout[7] + loopIndex, Graphics.TOP | Graphics.RIGHT);
          loopIndex += MenuCanvas.icons[36].getHeight();
        } while (loopIndex <
            layout[4] + MenuCanvas.icons[36].getHeight());
      }

      g.setClip(0, 0, panelWidth, panelHeight);
      g.drawImage(MenuCanvas.icons[0], 0, layout[0],
          Graphics.TOP | Graphics.LEFT);
      g.setFont(BaseScreen.font);
      g.setColor(0xff, 0xff, 0xff);
      // Elapsed time stays 00:00 until more than one second has played, and it is capped at
      // duration. TYPE_MEDIUM drops the first digit of each value, so 02:25 shows as 2:25.
      if ((position - startTime) < 1000000L) {
        if (AppConfig.platformType == MenuCanvas.TYPE_MEDIUM) {
          g.drawString("0:00/" + formatTime(duration).substring(1),
              panelWidth - layout[6] - scrollWidth, layout[14],
              Graphics.TOP | Graphics.RIGHT);
        } else {
          g.drawString("00:00/" + formatTime(duration), panelWidth - layout[6] - scrollWidth,
              layout[14], Graphics.TOP | Graphics.RIGHT);
        }
      } else {
        if (AppConfig.platformType == MenuCanvas.TYPE_MEDIUM) {
          g.drawString(formatTime((position - startTime) > duration ? duration : (position - startTime)).substring(
                  1) +
              "/" + formatTime(duration).substring(1),
              panelWidth - layout[6] - scrollWidth, layout[14],
              Graphics.TOP | Graphics.RIGHT);
        } else {
          g.drawString(
              formatTime((position - startTime) > duration ? duration : (position - startTime)) + "/" +
                  formatTime(duration),
              panelWidth - layout[6] - scrollWidth, layout[14],
              Graphics.TOP | Graphics.RIGHT);
        }
      }

      // Knob x is start + level * range / 100; on TYPE_LARGE a level of 70 gives 32 + 3220/100 =
      // 64.
      g.drawImage(MenuCanvas.icons[2],
          layout[8] + volumeLevel * layout[9] / 100, layout[10],
          Graphics.TOP | Graphics.LEFT);
      // Progress is drawn only for tracks longer than two seconds. A negative or too large result,
      // including -1 for a zero duration, puts the knob at the start.
      if (duration > 2000000L) {
        progressX = progressToPixel(position - startTime);
      } else {
        progressX = 0;
      }

      if (progressX < 0 || progressX > progressMax) {
        progressX = 0;
      }

      g.drawImage(MenuCanvas.icons[19], layout[11] + progressX,
          layout[12], Graphics.TOP | Graphics.LEFT);
      if (playMode == 0) {
        g.drawImage(MenuCanvas.icons[18], layout[13], layout[14],
            Graphics.TOP | Graphics.LEFT);
      } else if (playMode == 1) {
        g.drawImage(MenuCanvas.icons[16], layout[13], layout[14],
            Graphics.TOP | Graphics.LEFT);
      } else if (playMode == 2) {
        g.drawImage(MenuCanvas.icons[17], layout[13], layout[14],
            Graphics.TOP | Graphics.LEFT);
      }

      // The clip reaches 50 pixels above the lyric area so the song title at layout[16] stays
      // visible.
      lyricY = layout[15];
      g.setClip(5, lyricY - 50, panelWidth - 10,
          lyricLines * BaseScreen.lineHeight + 50);
      if (songTitle != null && !songTitle.equals("")) {
        BaseScreen.drawCenteredText(g, songTitle, layout[16]);
      }

      g.setFont(BaseScreen.font);
      g.setColor(0xff, 0xff, 0xff);
      if (message != null && !message.equals("")) {
        g.drawString(message,
            (panelWidth - BaseScreen.font.stringWidth(message)) / 2, layout[15],
            Graphics.TOP | Graphics.LEFT);
      } else {
        // After this loop, loopIndex is the number of lines the current lyric wrapped to. The next
        // lyric is drawn only while that number is below lyricLines. With two lyric lines, a
        // one-line current lyric leaves room and the next lyric goes one line below it.
        if (currentLyric != null) {
          g.setColor(249, 69, 202);
          for (loopIndex = 0; loopIndex < currentLyric.length; loopIndex++) {
            g.drawString(currentLyric[loopIndex],
                (panelWidth - BaseScreen.font.stringWidth(currentLyric[loopIndex])) / 2,
                layout[15] + loopIndex * BaseScreen.lineHeight,
                Graphics.TOP | Graphics.LEFT);
            lyricY = layout[15] + loopIndex * BaseScreen.lineHeight;
          }
        }
        if (loopIndex <= lyricLines - 1 && nextLyric != null) {
          g.setColor(0xffffff);
          for (loopIndex = 0; loopIndex < nextLyric.length; loopIndex++) {
            g.drawString(nextLyric[loopIndex],
                (panelWidth - BaseScreen.font.stringWidth(nextLyric[loopIndex])) / 2,
                lyricY + (loopIndex + 1) * BaseScreen.lineHeight, Graphics.TOP | Graphics.LEFT);
          }
        }
      }
      menu.paint(g);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Maps a time to a knob offset. With progressMax 160 and a 200 s track, 50 s gives
   * 50e6*160/200e6 = 40. The result is capped at progressMax - 2, and -1 comes back when duration
   * is not positive.
   */
  private int progressToPixel(long ticks) {
    if (duration <= 0) return -1;
    tempProgress = (int) (ticks * progressMax / duration);
    if (tempProgress < progressMax - 2) return tempProgress;
    return progressMax - 2;
  }

  // Formats microseconds as mm:ss
  private String formatTime(long ticks) {
    long seconds = ticks / 1000000L;

    long digit = seconds % 10L;
    String s = "" + digit;
    seconds = seconds / 10L;

    digit = seconds % 6L;
    s = digit + s;
    seconds = seconds / 6L;

    digit = seconds % 10L;
    s = digit + ":" + s;
    seconds = seconds / 10L;

    digit = seconds % 6L;
    s = digit + s;
    seconds = seconds / 6L;

    return s;
  }

  /**
   * Runs on the Timer thread. It shares this object's lock with openAndPlay and loadPlayer, so one
   * of them runs at a time.
   */
  private synchronized void onTick() {
    try {
      // Resets the backlight on every tick, so the light stays on while backlightMode is 1.
      if (backlightMode == 1) {
        DeviceControl.setLights(0, 100);
      }

      tick = tick + 1 > 1000000 ? 0 : (tick + 1);

      // A queued key or touch action runs once here; resetting tick makes a held key wait before
      // it repeats.
      if (actionPending) {
        tick = 0;
        applyAction();
        actionPending = false;
      }

      // Held keys repeat every tick after the delay, except select (8), and only while the menu is
      // closed.
      if (pendingAction != 8 && keyHeld && tick > 2 && menu.getMode() == 0) {
        applyAction();
      }

      // Lyric changes asked for from other threads through needsReload and pendingLyricOp are
      // applied here, on the timer thread.
      if (needsReload) {
        lyricTexts = null;
        lyricTimes = null;
        currentLyric = null;
        nextLyric = null;
        needsReload = false;
      }

      if (pendingLyricOp == 0) {
        pendingLyricOp = -1;
        parseLrc(pendingLyric);
        pendingLyric = "";
      } else if (pendingLyricOp == 1) {
        songTitle = "";
        lyricTexts = null;
        lyricTimes = null;
        currentLyric = null;
        nextLyric = null;
        duration = 0;
        pendingLyricOp = -1;
      }

      // Position and lyrics are tracked only while at least one player is open.
      if ((activePlayer != null &&
          activePlayer.getState() != Player.CLOSED) ||
          (player1 != null &&
              player1.getState() != Player.CLOSED) ||
          (player2 != null &&
              player2.getState() != Player.CLOSED)) {

        // Stream position is the running total across buffers. A local position is read only while
        // STARTED, so pausing freezes it.
        if (isStream) {
          position = startTime + currentPosition();
        } else if (activePlayer != null) {
          if (activePlayer.getState() == Player.STARTED) {
            position = (startTime + activePlayer.getMediaTime());
          }
        }
        // In the first half second the lyric cursor restarts, so a replayed track shows its lyrics
        // from the start.
        if ((position - startTime) < 500000L) {
          lyricIndex = 0;
          nextLyricTime = 0;
        }

        if (lyricTexts != null) {
          if (lyricTimes != null) {
            if (AppConfig.deviceModel.startsWith("")) {
              nextLyricTime = 0;
              lyricIndex = 0;
            }
            if (position <= nextLyricTime || lyricIndex > lyricTimes.size()) {

            } else {
              // Walks entries until the following entry's time is beyond position. With times 0, 5
              // s and 9 s at a 6 s position, the loop stops with entry 5 s current and 9 s next.
              // currentLyric and nextLyric then take their texts, and nextLyricTime becomes 9 s.
              do {
                if (lyricIndex < lyricTimes.size()) {
                  currentLyricEntry = (long[]) lyricTimes.elementAt(lyricIndex);
                }

                if (lyricIndex + 1 < lyricTimes.size()) {
                  nextLyricEntry = (long[]) lyricTimes.elementAt(lyricIndex + 1);
                } else {
                  nextLyricEntry = null;
                }

                lyricIndex++;
              }
              while (nextLyricEntry != null && position > nextLyricEntry[0] &&
                  lyricIndex < lyricTimes.size());
              if (currentLyricEntry != null && currentLyricEntry.length > 1) {
                currentLyric = (String[]) lyricTexts.elementAt((int) currentLyricEntry[1]);
              }

              if (nextLyricEntry != null && nextLyricEntry.length > 1) {
                nextLyric = (String[]) lyricTexts.elementAt((int) nextLyricEntry[1]);
              } else {
                nextLyric = null;
              }
              if (nextLyricEntry != null) {
                nextLyricTime = nextLyricEntry[0];
              }

              currentLyricEntry = null;
              nextLyricEntry = null;
            }
          }
        }
      }

      repaint();
      // An exit request is handled here: playback stops, players are released and the timer is
      // cancelled before UiController.exit.
      if (UiController.exitRequested) {
        pausePlayback();
        releasePlayers();
        if (timer != null) {
          timer.cancel();
          Runtime.getRuntime().gc();
        }
        UiController.exit();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Clears the list, selection, scroll window and lyrics, and leaves paused true. rowHeight covers
   * the whole track. The grid statics in MediaFileUtil are zeroed.
   */
  private void resetPlaylist() {
    try {
      lyricTexts = null;
      lyricTimes = null;
      refreshMode = 1;
      duration = 0;
      listTitle = "";
      songTitle = "";
      currentLyric = null;
      nextLyric = null;
      message = "";
      songs = null;
      songIndex = 0;
      selectedIndex = 0;
      visibleIndex = 0;
      firstVisible = 0;
      lastVisible = 0;
      lyricIndex = 0;
      rowHeight = listHeight;
      paused = true;
      MediaFileUtil.rowCount = 0;
      MediaFileUtil.originX = 0;
      MediaFileUtil.originY = 0;
      MediaFileUtil.gridWidth = 0;
      MediaFileUtil.rowHeight = 0;

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only queues the change; the next onTick parses the text, or clears lyrics, title and duration
   * for null or an empty string.
   */
  private void setLyric(String c) {
    if (c == null || c.equals("")) {
      pendingLyricOp = 1;
    } else {
      pendingLyric = c;
      pendingLyricOp = 0;
    }
  }

  private void setMessage(String msg) {
    message = msg;
  }

  /**
   * Returns microseconds played so far in a stream: playedBefore plus the sounding player's media
   * time. A zero or negative media time, such as an unknown one, counts as nothing.
   */
  private long currentPosition() {
    if (activePlayerId == 1) {
      if (player1 != null && player1.getState() != Player.CLOSED) {
        long played = player1.getMediaTime();
        System.out.println("getmediatime()=" + played);
        return (played > 0) ? (playedBefore + played) : playedBefore;
      }
    } else if (activePlayerId == 2) {
      if (player2 != null && player2.getState() != Player.CLOSED) {
        long played = player2.getMediaTime();
        return (played > 0) ? (playedBefore + played) : playedBefore;
      }
    }

    return playedBefore;
  }

  /**
   * Called after the last stream buffer ends. Mode 0 replays, mode 1 moves on and wraps, so index
   * 4 of 5 goes to 0. Mode 2 takes abs(nextInt) % length. A single song replays in every mode.
   */
  private void advanceTrack() {
    playedBefore = 0;
    switch (playMode) {
      case 0:
        playCurrent();
        break;
      case 1:
        if (songs.length > 1) {
          songIndex = (songIndex + 1 < songs.length) ? (songIndex + 1) : 0;
          playCurrent();
        } else {
          playCurrent();
        }
        break;

      case 2:
        if (songs.length > 1) {
          songIndex = Math.abs(MenuCanvas.random.nextInt()) % songs.length;
          playCurrent();
        } else {
          playCurrent();
        }
        break;

      default:
        break;
    }
  }

  /**
   * Item 46 is shown only when the selected row has a non-empty column 3, inserted where item 67
   * sits in group 0. Modes 1 and 2 skip this, since updateTitle removes 46 there.
   */
  private void updateSoftKeys() {
    if ((songs == null) || (songs.length == 0) || (mode == 1) || (mode == 2)) {
      return;
    }
    if ((songs[selectedIndex][3] != null) && (!songs[selectedIndex][3].equals(""))) {
      int pos = menu.indexOf(0, 67);
      if (pos != -1) {
        menu.insertItem(0, pos, 46);
      }
    } else {
      menu.removeItem(46);
    }
  }

  /**
   * Sets the list title and menu items for listMode, then marks the current play mode and
   * backlight choice. An empty or negative size leaves only items that need no selected row.
   */
  private void updateTitle(int size, String keyword) {
    byte[] menuActions = null;
    switch (listMode) {
      case 0:
        listTitle = "\u672c\u673a-\u6700\u8fd1\u64ad\u653e";
        menuActions = new byte[]{73, 107, 74, 75, 94, 86, 6, 67, 104, 18, 0};
        break;
      case 1:
        listTitle = "\u672c\u673a-\u6211\u7684\u6700\u7231";
        menuActions = new byte[]{82, 107, 74, 75, 94, 86, 6, 67, 104, 18, 0};
        break;
      case 2:
        listTitle = "\u672c\u673a-\u6700\u65b0\u4e0b\u8f7d";
        menuActions = new byte[]{73, 83, 107, 74, 75, 94, 86, 6, 67, 104, 18, 0};
        break;
      case 3:
        listTitle = "\u5728\u7ebf-\u6700\u8fd1\u64ad\u653e";
        menuActions = new byte[]{73, 74, 75, 94, 86, 6, 67, 104, 18, 0};
        break;
      case 4:
        listTitle = "\u5728\u7ebf-\u6211\u7684\u6700\u7231";
        menuActions = new byte[]{82, 74, 75, 94, 86, 6, 67, 104, 18, 0};
        break;
      case 5:
        listTitle = "\u672c\u673a-\u5168\u90e8\u66f2\u76ee";
        menuActions = new byte[]{73, 83, 107, 74, 75, 94, 86, 6, 67, 104, 18, 0};
        break;
      case 6:
      case 7:
      case 8:
      case 9:
        // Search modes keep the previous searchQuery when no keyword is given.
        if (keyword != null && !keyword.equals("")) {
          searchQuery = keyword;
        }

        listTitle = "" + searchQuery;
        menuActions = new byte[]{73, 83, 107, 74, 75, 94, 86, 6, 67, 104, 18, 0};
        break;
      default:
        break;
    }
    if (size <= 0) {
      menuActions = new byte[]{74, 75, 94, 86, 6, 67, 104, 18, 0};
    }
    if (mode == 0) {
      menu.setLists(menuActions, new byte[]{2});
    } else if (mode == 1 || mode == 2) {
      menu.setLists(menuActions, new byte[]{2});
      menu.removeItem(74);
      menu.removeItem(46);
      menu.removeItem(18);
      menu.removeItem(0);
    }
    if (backlightMode == 0) {
      if (playMode == 0) {
        menu.setMarks(new byte[]{70, 106});
      } else if (playMode == 1) {
        menu.setMarks(new byte[]{68, 106});
      } else if (playMode == 2) {
        menu.setMarks(new byte[]{69, 106});
      }
    } else if (playMode == 0) {
      menu.setMarks(new byte[]{70, 105});
    } else if (playMode == 1) {
      menu.setMarks(new byte[]{68, 105});
    } else if (playMode == 2) {
      menu.setMarks(new byte[]{69, 105});
    }

    updateSoftKeys();
  }

  /**
   * Converts the ProfileData vector into rows. With preserveSelection and a valid songIndex, that
   * item moves to row 0 and the rest keep their order; A, B, C, D with songIndex 2 become C, A, B,
   * D. Selection and scroll go back to the top, and songIndex is left unchanged.
   */
  private void setSongs(Vector songList, boolean preserveSelection) {
    if (songList != null) {
      // An empty list queues a lyric clear and sets the reduced menu.
      if (songList.size() == 0) {
        setLyric((String) null);
        updateTitle(0, searchQuery);
      }

      String[][] rows = new String[songList.size()][4];
      int i = 1;
      ProfileData item = null;
      int j = 0;
      if (!preserveSelection || songList.size() <= 0 || songIndex < 0 || songIndex >= songList.size()) {
        for (j = 0; j < songList.size(); ++j) {
          item = (ProfileData) songList.elementAt(j);
          rows[j][0] = item.title;
          rows[j][1] = item.path;
          rows[j][2] = item.lyrics;
          rows[j][3] = item.artist;
          if (item.path.startsWith("http")) {
            isStream = true;
          } else {
            isStream = false;
          }
        }
      } else {
        item = (ProfileData) songList.elementAt(songIndex);
        rows[0][0] = item.title;
        rows[0][1] = item.path;
        rows[0][2] = item.lyrics;
        rows[0][3] = item.artist;
        if (item.path.startsWith("http")) {
          isStream = true;
        } else {
          isStream = false;
        }

        for (j = 0; j < songList.size(); ++j) {
          if (j != songIndex) {
            item = (ProfileData) songList.elementAt(j);
            rows[i][0] = item.title;
            rows[i][1] = item.path;
            rows[i][2] = item.lyrics;
            rows[i][3] = item.artist;
            ++i;
            if (item.path.startsWith("http")) {
              isStream = true;
            } else {
              isStream = false;
            }
          }
        }
      }

      if (rows != null) {
        songs = rows;
        // The visible window covers at most visibleRowCount rows, and rowCount in MediaFileUtil
        // records how many rows are shown.
        if (songs.length > visibleRowCount) {
          MediaFileUtil.rowCount = visibleRowCount;
          lastVisible = firstVisible + visibleRowCount - 1;
          if (lastVisible >= songs.length) {
            lastVisible = songs.length - 1;
          }
        } else {
          MediaFileUtil.rowCount = songs.length;
          lastVisible = songs.length - 1;
        }
        if (songs.length > 0) {
          // Thumb height shrinks with list length; a 120 pixel track and 8 songs give 15 pixels.
          rowHeight = listHeight / songs.length;
        }
      }
    }

    visibleIndex = 0;
    selectedIndex = 0;
    firstVisible = 0;
  }

  /**
   * Stops playback and, with a list mode, loads songList into the screen. With newListMode -1 it
   * instead reloads the current listMode from the library on a new thread. The reload calls back
   * here with that mode, or 5 in screen mode 1.
   */
  public void playSongs(int index, Vector songList, String keyword, int newListMode) {
    try {
      System.out.println("playsongs-state" + Integer.toString(newListMode));
      pausePlayback();
      releasePlayers();
      if (newListMode != -1) {
        resetPlaylist();
        // songIndex is usually -1 here, so setSongs keeps the list's natural order before
        // songIndex is set to 0.
        songIndex = index;
        setSongs(songList, true);
        // In mode 1 a notice dialog with this as callback is shown; its confirmation in accept
        // switches to mode 2 and plays.
        if (mode == 1) {
          Object[] args = new Object[7];
          args[0] = AppConfig.promptTitle;
          args[1] = AppConfig.noticeMessage;
          args[2] = "1";
          args[3] = new byte[]{3};
          args[6] = this;
          navigator.dispatchAction(68, args);
        }
        if (songList != null && songList.size() > 0) {
          songIndex = 0;
          if (mode == 0 || mode == 2) {
            playCurrent();
          }
        }
        listMode = newListMode;
        updateTitle(songList.size(), keyword);
      } else {
        new Thread() {
          public void run() {
            System.out.println("audio-playsongs");
            try {
              if (mode == 1) {
                listMode = 5;
              }
              switch (listMode) {
                case 0:
                  playSongs(-1, getLibrary(PlayerCanvas.this).getLocalRecent(), "", listMode);
                  break;
                case 1:
                  playSongs(-1, getLibrary(PlayerCanvas.this).getLocalFavorite(), "", listMode);
                  break;
                case 2:
                  playSongs(-1, getLibrary(PlayerCanvas.this).getLatestDownloads(), "", listMode);
                  break;
                case 3:
                  playSongs(-1, getLibrary(PlayerCanvas.this).getOnlineRecent(), "", listMode);
                  break;
                case 4:
                  playSongs(-1, getLibrary(PlayerCanvas.this).getOnlineFavorite(), "", listMode);
                  break;
                case 5:
                  playSongs(-1, getLibrary(PlayerCanvas.this).getAllDownloads(), "", listMode);
                  break;
                case 6:
                case 7:
                case 8:
                  playSongs(-1, getLibrary(PlayerCanvas.this).getRecordsByType(searchQuery, listMode), searchQuery, listMode);
                  break;
                case 9:
                  playSongs(-1, getLibrary(PlayerCanvas.this).getItems(searchQuery), searchQuery, listMode);
                  break;
                default:
                  break;
              }
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }
        }.start();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens a stored file and starts it. It records the song in local recent, except when local
   * recent is the list shown. It then loads lyrics and the start offset from the record and
   * creates, realizes and prefetches a Player. A record that isMp3 accepts is skipped, and a
   * failure is reported through refreshMode.
   */
  private synchronized void openAndPlay(String urlKey) {
    System.out.println("audio-open called");
    message = "";

    lyricIndex = 0;
    nextLyricTime = 0;
    paused = false;

    if (songs != null && listMode != 0) {
      try {
        // A full record store leaves the recent list unchanged and playback goes on.
        library.addLocalRecent(songs[songIndex][0], urlKey, songs[songIndex][3]);
      } catch (RecordStoreFullException e) {
      }
    }
    DownloadTask rec = null;
    boolean created = false;
    try {
      synchronized (this) {
        if (activePlayer == null) {
          rec = MediaFileUtil.getStorage().loadRecord(urlKey);

          String lyric = rec.note;

          debugLog = "111111111";
          // A record that isMp3 accepts is not played: its stream is closed, an alert names the
          // song and the next song plays if there is one.
          if (isMp3(urlKey)) {
            if (rec != null && rec.stream != null) {
              rec.stream.close();
              rec.stream = null;
            }
            UiController.showAlert("" +
                songs[songIndex][0] + "");

            releasePlayers();
            if (songs.length > 1 && songIndex + 1 < songs.length) {
              songIndex++;
              playCurrent();
            }
            return;
          }

          if (lyric != null && !lyric.equals("")) {
            setMessage("");
            setLyric(lyric);
            lyricFallback = false;
          } else {
            setMessage(defaultLyric);
            lyricFallback = true;
          }

          // The tag holds milliseconds, so "1500" gives a 1,500,000 microsecond offset.
          if (rec.tag != null && !rec.tag.equals("")) {
            startTime = Long.parseLong(rec.tag) * 1000L;
          }
          String mimeType = MediaFileUtil.mimeInfoForFile(urlKey)[0];

          System.out.println("11111111");
          if (!AppConfig.deviceModel.startsWith("")) {
            try {
              skipId3Tag(rec.stream);
              System.out.println("22222");
              activePlayer = Manager.createPlayer(rec.stream, mimeType);
              System.out.println("333333");
            } catch (Exception ex4) {
            }
          } else {
            if (rec != null && rec.stream != null) {
              rec.stream.close();
              rec.stream = null;
              rec = null;
            }
            try {
              activePlayer = Manager.createPlayer(MediaFileUtil.getStorage().loadRecord(urlKey).stream, mimeType);
            } catch (Exception ex4) {
            }
          }

          System.out.println("444444");
          activePlayer.addPlayerListener(this);
        }
      }
      created = true;
      activePlayer.realize();
      System.out.println("55555");
      // When not muted, the level ends at maxVolume and the value the control returns becomes
      // volumeLevel; when muted, the level is set to 0.
      volumeControl = (VolumeControl) activePlayer.getControl("VolumeControl");
      if (!volumeControl.isMuted()) {
        if (maxVolume != volumeLevel) {
          volumeControl.setLevel(volumeLevel);
        }
        volumeLevel = volumeControl.setLevel(maxVolume);
      } else {
        volumeControl.setLevel(0);
      }
      activePlayer.setLoopCount(-1);
      activePlayer.prefetch();
      System.out.println("666666");
      // With an unknown duration the player starts at once; otherwise it starts only if not paused
      // meanwhile.
      duration = activePlayer.getDuration();
      if (rec != null && rec.stream != null) {
        rec.stream.close();
        rec.stream = null;
        rec = null;
      }

      if (duration != Player.TIME_UNKNOWN) {
        if (!paused) {
          activePlayer.start();
          debugLog = "99999999";
        }
        System.out.println("777777");
      } else {
        activePlayer.start();
      }
    } catch (Throwable e) {
      e.printStackTrace();
      if (created && activePlayer == null) {
        return; // a new choice released the player meanwhile, and plays on
      }
      // A prefetched player is freed before the full release so no Player stays allocated.
      if (activePlayer != null && activePlayer.getState() == Player.PREFETCHED) {
        activePlayer.deallocate();
        activePlayer.close();
        activePlayer = null;
      }
      pausePlayback();
      releasePlayers();
      UiController.showAlert("" +
          songs[songIndex][0] + "\u65e0\u6cd5\u6b63\u5e38\u64ad\u653e");
      // With refreshMode 0 the user sees an error dialog. With 1 the next song, if any, is tried,
      // so a run of unreadable files is skipped one after another.
      new Thread() {
        public void run() {
          if (getRefreshMode(PlayerCanvas.this) == 0) {
            Object[] args = new Object[7];
            args[0] = AppConfig.promptTitle;
            args[1] = getSongs(PlayerCanvas.this)[getSongIndex(PlayerCanvas.this)][0]
                + "\u4e0d\u5b58\u5728\u6216\u8005\u65e0\u6cd5\u64ad\u653e";
            args[2] = "1";
            args[3] = new byte[]{3};
            args[6] = null;
            getNavigator(PlayerCanvas.this).dispatchAction(68, args);
          } else if (getSongs(PlayerCanvas.this).length > 1 &&
              getSongIndex(PlayerCanvas.this) + 1 < getSongs(PlayerCanvas.this).length) {
            nextSongIndex(PlayerCanvas.this);
            startPlayback(PlayerCanvas.this);
          }
        }
      }.start();
      return;
    } finally {
      // Drops the record's stream reference whatever path was taken.
      if (rec != null && rec.stream != null) {
        rec.stream = null;
      }
    }
  }

  /**
   * Returns true only when the stored data, after its first 3 bytes, starts with the text
   * audio/mp3; any read error gives false.
   */
  private boolean isMp3(String mimeUrl) {
    byte[] header;
    String logMsg;
    boolean result = false;
    DownloadTask task = null;
    try {
      task = MediaFileUtil.getStorage().loadRecord(mimeUrl);

      task.stream.skip(3);

      header = new byte[9];

      task.stream.read(header);
      logMsg = new String(header);
      task.stream.close();
      if (logMsg.startsWith("audio/mp3")) {
        result = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return result;
    }
    return result;
  }

  private void skipId3Tag(InputStream stream) {
    try {
      int skipSize = 3;
      int s = 0;
      byte b[] = new byte[3];
      stream.read(b, 0, 3);
      String id3Header = new String(b, "UTF-8");
      byte d[] = new byte[1];
      stream.read(d, 0, 1);
      byte version = d[0];
      String id3h = id3Header + "" + version;
      skipSize += 1;
      if (!id3h.toLowerCase().equals("")) {
        return;
      }
      if (id3Header.toUpperCase().trim().equals("")) {
        stream.skip(2);
        skipSize += 2;
        byte dd[] = new byte[4];
        stream.read(dd, 0, 4);
        skipSize += 4;
        // tag size is stored as four 7-bit bytes
        s = ((dd[0] + 256) % 256) * 128 * 128 * 128 + ((dd[1] + 256) % 256) *
            128 * 128 + ((dd[2] + 256) % 256) * 128 + ((dd[3] + 256) % 256);
        // (b + 256) % 256 turns each signed byte into 0 to 255. Size bytes 0, 0, 2, 1 give 2 × 128
        // + 1 = 257, and the read consumes that size less the bytes counted in skipSize.
        byte bb[] = new byte[s];
        stream.read(bb, 0, s - skipSize);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Restarts the local player only when not paused; a failure stops and releases everything.
   */
  private void resumePlayback() {
    if (activePlayer == null) {
      return;
    }
    try {
      debugLog = "88888888";
      if (!paused) {
        activePlayer.start();
        debugLog = "99999999";
      }
    } catch (Exception e) {
      debugLog = "bbb" + e.getMessage();
      pausePlayback();
      releasePlayers();
    }
  }

  /**
   * For streams, pausing calls stopAll, which ends the whole stream session including the
   * download. A local player is only stopped, so resumePlayback can continue it.
   */
  public void pausePlayback() {
    try {
      if (isStream) {
        paused = true;
        this.stopAll();
      } else {
        if (activePlayer != null) {
          activePlayer.stop();
          paused = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.err.println(e);
    }
  }

  /**
   * Closes all three players and zeroes the time values. needsReload has the next tick clear the
   * lyrics. paused is left as it was.
   */
  private void releasePlayers() {
    try {
      message = "";
      needsReload = true;
      position = 0;
      startTime = 0;
      duration = 0;
      songTitle = "";
      volumeControl = null;
      if (activePlayer != null) {
        activePlayer.deallocate();
        activePlayer.close();
        activePlayer = null;
      }
      if (player1 != null) {
        player1.deallocate();
        player1.close();
        player1 = null;
      }
      if (player2 != null) {
        player2.deallocate();
        player2.close();
        player2 = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Closes a player according to its state. Assigning null only changes the parameter, so callers
   * clear their own field, as playerUpdate does.
   */
  public void closePlayer(Player player) throws MediaException {
    pendingDuration = -1;
    volumeControl = null;
    if (player != null) {
      if (player.getState() == Player.STARTED) {
        player.stop();
        player.deallocate();
        player.close();
      } else if (player.getState() == Player.PREFETCHED) {
        player.deallocate();
        player.close();
      } else if (player.getState() == Player.REALIZED ||
          player.getState() == Player.UNREALIZED) {
        player.close();
      }
    }
    player = null;
  }

  /**
   * Player events. For local files, END_OF_MEDIA moves on by playMode. For streams, it closes the
   * ended buffer's player and starts the other buffer if that is loaded. Otherwise it advances
   * when autoAdvance is set. Other stream events keep the volume in step.
   */
  public void playerUpdate(Player player, String event, Object data) {
    if (!isStream) {
      if (event == PlayerListener.END_OF_MEDIA) {
        debugLog = "player.getMediaTime():" +
            activePlayer.getMediaTime();
        if (activePlayer.getMediaTime() >= 500000 ||
            AppConfig.deviceModel.indexOf("") < 0) {

          // Mode 0 replays with refreshMode 0. Modes 1 and 2 choose the next or a random song with
          // refreshMode 1, so a failing file is skipped quietly. A single song replays.
          switch (playMode) {
            case 0:
              if (songs.length >= 1) {
                refreshMode = 0;
                pausePlayback();
                releasePlayers();
                playCurrent();
              }
              break;

            case 1:
              if (songs.length > 1) {
                songIndex = (songIndex + 1 < songs.length) ? (songIndex + 1) : 0;
                refreshMode = 1;
                pausePlayback();
                releasePlayers();
                playCurrent();
              } else if (songs.length == 1) {
                refreshMode = 0;
                pausePlayback();
                releasePlayers();
                playCurrent();
              }
              break;

            case 2:
              if (songs.length > 1) {
                songIndex = Math.abs(MenuCanvas.random.nextInt()) % songs.length;
                refreshMode = 1;
                pausePlayback();
                releasePlayers();
                playCurrent();
              } else if (songs.length == 1) {
                refreshMode = 0;
                pausePlayback();
                releasePlayers();
                playCurrent();
              }
              break;

            default:
              break;
          }
        }
      }
      return;
    }

    if (event == PlayerListener.END_OF_MEDIA) {
      try {
        // The ended buffer's length is added before closing, so position keeps counting in the
        // next buffer.
        if (player.getState() != Player.CLOSED && player.getDuration() != -1L) {
          playedBefore += player.getDuration();
        }

        closePlayer(player);
      } catch (Exception e) {
        stopAll();
      }

      switchingTracks = false;
      endSwitch();
      if (activePlayerId == 1) {
        try {
          closePlayer(player1);
        } catch (Exception e) {
        }
        player1 = null;
        // When AppConfig.subscribeState is 0, playback stops after this buffer and an order prompt
        // is shown instead of continuing.
        if (AppConfig.subscribeState == 0) {
          stopAll();
          UiController.startServiceOrder(AppConfig.productInfo
              + "\n\u60a8\u786e\u8ba4\u8981\u8ba2\u8d2d\u5417\uff1f", this);
          return;
        }
        player1State = stateDone;
        activePlayer1 = stateDone;
      } else if (activePlayerId == 2) {
        try {
          closePlayer(player2);
        } catch (Exception e) {
        }
        player2 = null;
        if (AppConfig.subscribeState == 0) {
          stopAll();
          UiController.startServiceOrder(AppConfig.productInfo
              + "\n\u60a8\u786e\u8ba4\u8981\u8ba2\u8d2d\u5417\uff1f", this);
          return;
        }
        player2State = stateDone;
        activePlayer2 = stateDone;
      }
      // Hands playback to the other player if its buffer is marked active, carrying the volume
      // across; otherwise autoAdvance decides whether the next track starts.
      if (activePlayerId == 1 && activePlayer2 == stateActive) {
        try {
          switchingTracks = true;
          beginSwitch();
          volumeControl = (VolumeControl) player2.getControl("VolumeControl");
          volumeControl.setLevel(volumeLevel);
          activePlayerId = 2;
          player2.start();
        } catch (Exception e) {
          e.printStackTrace();
          stopAll();
        }
      } else if (activePlayerId == 2 && activePlayer1 == stateActive) {
        try {
          switchingTracks = true;
          beginSwitch();
          volumeControl = (VolumeControl) player1.getControl("VolumeControl");
          volumeControl.setLevel(volumeLevel);
          player1.start();
          activePlayerId = 1;
        } catch (Exception e) {
          e.printStackTrace();
          stopAll();
        }
      } else if (autoAdvance) {
        stopAll();
        advanceTrack();
      }
    } else if (event == PlayerListener.STOPPED) {

    } else if (event != PlayerListener.CLOSED
        && (event != PlayerListener.DEVICE_UNAVAILABLE || playbackError)
        && (event != PlayerListener.DEVICE_AVAILABLE || playbackError)) {
      if (event == PlayerListener.VOLUME_CHANGED) {
        if (volumeControl.isMuted()) {
          volumeLevel = volumeControl.setLevel(0);
        }
      } else if (event == PlayerListener.STARTED && volumeControl != null) {
        volumeLevel = volumeControl.setLevel(volumeLevel);
        maxVolume = volumeLevel;
      }
    }
  }

  public void pointerDragged(int x, int y) {
  }

  /**
   * Touch handling with the menu closed. A tap on a list row selects it and queues select. The
   * play-mode icon cycles the mode, and touch targets or the scroll track queue moves. With the
   * menu open, the tap goes to the menu.
   */
  public void pointerPressed(int x, int y) {
    if (menu == null) return;
    if (menu.getMode() == 0 && y < panelHeight - menu.getBarHeight()) {

      byte row = MediaFileUtil.hitTestRow(x, y);
      int offset = 0;
      if (row != -1) {
        if (songs != null) {
          if (songs.length < visibleRowCount) {
            if (row >= songs.length) return;
          } else {
            if (row >= visibleRowCount) return;
          }

          paused = true;
          // The selection moves by the row difference: with visibleIndex 1, a tap on row 3 gives
          // offset -2 and selectedIndex grows by 2.
          offset = visibleIndex - row;
          visibleIndex = row;
          selectedIndex -= offset;
          // For local files, tapping a different row releases the current player, so select then
          // plays the tapped song.
          if (!isStream) {
            if (offset != 0 && songIndex != selectedIndex) {
              releasePlayers();
            }
          }

          pendingAction = 8;
          actionPending = true;
        }
        return;
      }
      if (MediaFileUtil.isPointInRect(x, y, layout[13], layout[14],
          MenuCanvas.icons[18].getWidth(),
          MenuCanvas.icons[18].getHeight())) {
        // Cycles 0, 1, 2, 0 and moves the matching menu mark.
        ++playMode;
        playMode = (playMode > 2) ? 0 : playMode;
        if (playMode == 0) {
          menu.setMark(0, 70);
        } else if (playMode == 1) {
          menu.setMark(0, 68);
        } else if (playMode == 2) {
          menu.setMark(0, 69);
        }
        return;
      }
      if (hitRects != null) {
        for (int i = 0; i < hitRects.length; ++i) {
          if (MediaFileUtil.isPointInRect(x, y, hitRects[i][0], hitRects[i][1],
              hitRects[i][2], hitRects[i][3])) {
            if (i == 0) {
              pendingAction = 2;
            } else if (i == 1) {
              pendingAction = 5;
            } else if (i == 2) {
              pendingAction = 1;
            } else if (i == 3) {
              pendingAction = 6;
            }
            actionPending = true;
            return;
          }
        }
      }
      if (songs == null || songs.length == 0) {
        return;
      }

      // A tap on the track above the thumb scrolls up, and one below scrolls down. A tap on the
      // thumb itself queues nothing.
      if (MediaFileUtil.isPointInRect(x, y, panelWidth - MenuCanvas.icons[34].getWidth(), layout[7], MenuCanvas.icons[34].getWidth(), listHeight)) {
        if (!MediaFileUtil.isPointInRect(x, y, panelWidth - MenuCanvas.icons[34].getWidth(), layout[7] + selectedIndex * rowHeight, MenuCanvas.icons[34].getWidth(), rowHeight + 5)) {
          if (y < layout[7] + selectedIndex * rowHeight) {
            pendingAction = 1;
          } else if (y > layout[7] + selectedIndex * rowHeight + rowHeight + 5) {
            pendingAction = 6;
          }
          actionPending = true;
        }
      }
    } else {
      menu.handlePointer(x, y);
    }
  }

  /**
   * Maps the key to a game action: 1 up, 2 left, 5 right, 6 down, 8 fire. With the menu open, the
   * action becomes a menu command. Otherwise it is queued for onTick and repeats while held. Soft
   * keys go to the menu in both cases.
   */
  public void keyPressed(int keyCode) {
    lastKey = keyCode;
    pendingAction = 0;

    try {
      pendingAction = getGameAction(keyCode);
    } catch (Exception e) {
      pendingAction = 0;
    }

    if (menu.getMode() != 0) {
      switch (pendingAction) {
        case 1:
          menu.performCommand(2);
          break;
        case 2:
          menu.performCommand(4);
          break;
        case 5:
          menu.performCommand(5);
          break;
        case 6:
          menu.performCommand(3);
          break;
        case 8:
          menu.performCommand(0);
          break;
        default:
          break;
      }
    } else {
      // On one device model key -5 queues nothing here.
      if (AppConfig.deviceModel.equals("SonyEricssonK858") && keyCode == -5) return;

      keyHeld = true;
      actionPending = true;
    }

    if (keyCode == AppConfig.leftSoftKey) {
      menu.performCommand(0);
    } else if (keyCode == AppConfig.rightSoftKey ||
        keyCode == -11) {
      // After the right soft key, if the menu is still open, local playback is resumed.
      menu.performCommand(1);
      if (menu.getMode() != 0) {
        resumePlayback();
      }
    }
  }

  /**
   * Releasing any key stops the hold repeat in onTick.
   */
  public void keyReleased(int keyCode) {
    keyHeld = false;
    menu.enableRepaint();
  }

  /**
   * Runs one queued action on the timer thread. Up and down move the selection with wraparound and
   * scroll the window. Left and right change volume by 10. Select plays, pauses or resumes.
   */
  private void applyAction() {
    switch (pendingAction) {
      case 1:
        if (songs == null || songs.length == 0) {
          return;
        }

        // Up from the top row wraps to the last row and scrolls so it sits at the bottom. With 12
        // songs and 5 rows: selectedIndex 11, visibleIndex 4, lastVisible 11, firstVisible 7.
        selectedIndex = (selectedIndex - 1 < 0) ? songs.length - 1 : (selectedIndex - 1);
        if (selectedIndex == songs.length - 1) {
          visibleIndex = visibleRowCount - 1;
          visibleIndex = (songs.length < visibleRowCount) ? (songs.length - 1) : (visibleRowCount - 1);
          lastVisible = songs.length - 1;
          firstVisible = lastVisible - visibleIndex;
        } else if (visibleIndex == 0) {
          firstVisible = (firstVisible - 1 < 0) ? 0 : (firstVisible - 1);
          lastVisible = firstVisible + visibleRowCount - 1;
          if (lastVisible >= songs.length) {
            lastVisible = songs.length - 1;
          }
        } else {
          --visibleIndex;
        }
        updateSoftKeys();
        break;
      case 2:
        // The stored level is clamped to 0 to 100. A live control is stepped from its own current
        // level, and the level it returns is stored.
        volumeLevel = volumeLevel - 10 < 0 ? 0 : volumeLevel - 10;
        if (!(volumeControl == null || this.volumeControl.isMuted())) {
          if (this.volumeControl != null) {
            this.volume = this.volumeControl.getLevel();
            this.volume = this.volume - 10;
            this.volume = this.volumeControl.setLevel(volume);
            volumeLevel = volume;
            maxVolume = volume;
          }
        }
        break;

      case 5:
        volumeLevel = volumeLevel + 10 > 100 ? 100 : volumeLevel + 10;
        if (!(volumeControl == null || this.volumeControl.isMuted())) {
          if (this.volumeControl != null) {
            this.volume = this.volumeControl.getLevel();
            this.volume = this.volume + 10;
            this.volume = this.volumeControl.setLevel(this.volume);
            volumeLevel = this.volume;
            maxVolume = this.volume;
          }
        }
        break;

      case 6: {
        if (songs == null || songs.length == 0) {
          return;
        }

        // Down from the last row wraps to the top. At the bottom visible row, the window scrolls
        // one row, but firstVisible stays no larger than length - visibleRowCount; with 12 songs
        // and 5 rows it stops at 7.
        selectedIndex = (selectedIndex + 1 < songs.length) ? (selectedIndex + 1) : 0;
        int lastRow;
        if (songs.length < visibleRowCount) {
          lastRow = songs.length - 1;
        } else {
          lastRow = visibleRowCount - 1;
        }

        if (selectedIndex == 0) {
          visibleIndex = 0;
          firstVisible = 0;
          lastVisible = firstVisible + lastRow;
        } else if (visibleIndex >= lastRow) {
          if (songs.length > visibleRowCount) {
            firstVisible = (firstVisible + 1 > songs.length - visibleRowCount) ?
                (songs.length - visibleRowCount) : (firstVisible + 1);
            lastVisible = firstVisible + visibleRowCount - 1;
            if (lastVisible >= songs.length) {
              lastVisible = songs.length - 1;
            }
          }
        } else {
          ++visibleIndex;
        }
        updateSoftKeys();
        break;
      }
      case 8:
        if (songs == null || songs.length == 0) {
          return;
        }
        // On one device model key -5 does not trigger select.
        if (AppConfig.deviceModel.equals("SonyEricssonK858") && lastKey == -5) return;
        try {
          // For streams, selecting another row plays it. The same row plays again only when no
          // stream player exists and the message is neither idleText nor starts with
          // messagePrefix; otherwise the stream stops.
          if (isStream) {
            if (songIndex != selectedIndex) {
              songIndex = selectedIndex;
              playCurrent();
            } else if (player1 == null && player2 == null &&
                !message.equals(idleText) &&
                !message.startsWith(messagePrefix)) {
              songIndex = selectedIndex;
              playCurrent();
            } else {
              this.stopAll();
            }
          } else {
            // For local files, the playing row toggles: no player plays it, a started player
            // pauses and a stopped one resumes.
            if (songIndex == selectedIndex) {
              if (activePlayer == null) {
                songIndex = selectedIndex;
                refreshMode = 0;
                playCurrent();
              } else if (activePlayer.getState() == Player.STARTED) {
                pausePlayback();
              } else {
                paused = false;
                resumePlayback();
              }
            } else {
              songIndex = selectedIndex;
              refreshMode = 0;
              playCurrent();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Strips trailing newlines, carriage returns and spaces, then trims. A string of only those
   * characters, such as two spaces and a newline, becomes empty.
   */
  private String trimText(String s) {
    if (s == null || s.equals("")) return "";
    int i = 0;
    while (s.substring(s.length() - i - 1, s.length() - i).equals("\n")
        || s.substring(s.length() - i - 1, s.length() - i).equals("\r")
        || s.substring(s.length() - i - 1, s.length() - i).equals(" ")) {
      i++;
      if (i >= s.length()) break;
    }
    return s.substring(0, s.length() - i).trim();
  }

  // Parses LRC text; timestamps are stored in microseconds
  private void parseLrc(String str) {
    try {
      int currentIndex = 0;

      int txtIndex = 0;

      long totalTime = 0;

      int currentpt = 0;
      int lineCount = 0;

      lyricTimes = new Vector();
      lyricTexts = new Vector();
      int len = str.length();
      // Text before the first "[0" is skipped, so header tags before the first timestamp give no
      // entries.
      for (txtIndex = 0; txtIndex < len; ++txtIndex) {
        if (str.substring(txtIndex, txtIndex + 2).equals("[0")) {
          break;
        }
      }
      for (; txtIndex < len; ++txtIndex) {
        if (str.substring(txtIndex, txtIndex + 1).equals("[")) {
          // Text between tags is stored as wrapped lines only when the "[" does not follow a "]".
          // Stacked tags such as [00:01.00][00:05.00]text therefore give two entries sharing one
          // text index.
          if (txtIndex != 0 && !str.substring(txtIndex - 1, txtIndex).equals("]")) {
            lyricTexts.addElement(MediaFileUtil.wrapLine(trimText(str.substring(currentIndex, txtIndex)), panelWidth - 30, BaseScreen.font));
            lineCount++;
          }
          currentIndex = txtIndex + 1;
          continue;
        }
        if (str.substring(txtIndex, txtIndex + 1).equals(":")) {
          try {
            // ":" ends the minutes, "." the seconds and "]" the hundredths. [01:02.50] gives
            // 60,000,000 + 2,000,000 + 500,000 = 62,500,000 microseconds.
            totalTime = Long.parseLong(str.substring(currentIndex, txtIndex)) * 60 * 1000 * 1000;
          } catch (Exception e) {
            e.printStackTrace();
          }

          currentIndex = txtIndex + 1;
          continue;
        }
        if (str.substring(txtIndex, txtIndex + 1).equals(".")) {
          try {
            totalTime = totalTime + Long.parseLong(str.substring(currentIndex, txtIndex)) * 1000 * 1000;
          } catch (Exception e) {
            e.printStackTrace();
          }

          currentIndex = txtIndex + 1;
          continue;
        }
        if (str.substring(txtIndex, txtIndex + 1).equals("]")) {
          try {
            totalTime = totalTime + Long.parseLong(str.substring(currentIndex, txtIndex)) * 10 * 1000;
          } catch (Exception e) {
            e.printStackTrace();
          }

          currentIndex = txtIndex + 1;
          lyricTimes.addElement(new long[]{
              totalTime, (long) lineCount});
          if (txtIndex < str.length() - 3) {
          } else {
            break;
          }
          // Skips ahead to just before the next "[", so the text after a tag is cut out when that
          // "[" is reached.
          while (!str.substring(txtIndex + 1, txtIndex + 2).equals("[") && txtIndex < str.length() - 4) {
            ++txtIndex;
          }

          if (txtIndex >= str.length() - 3) {
            break;
          }
        }
      }
      // The trailing text after the last tag becomes the final lyric, wrapped to the panel width
      // less 20 pixels.
      if (currentIndex != str.length()) {
        lyricTexts.addElement(MediaFileUtil.wrapLine(trimText(str.substring(currentIndex)), panelWidth - 20, BaseScreen.font));
      }
      // Bubble sort by time. Out-of-order stacked tags are played in time order, and each entry
      // keeps its text index.
      for (txtIndex = 0; txtIndex < lyricTimes.size(); ++txtIndex) {
        for (currentpt = 0; currentpt < lyricTimes.size() - txtIndex - 1;
             ++currentpt) {
          long[] a = (long[]) lyricTimes.elementAt(currentpt);
          long[] b = (long[]) lyricTimes.elementAt(currentpt + 1);
          if (a[0] > b[0]) {
            lyricTimes.setElementAt(b, currentpt);
            lyricTimes.setElementAt(a, currentpt + 1);
          }
        }
      }

      return;
    } catch (Throwable e) {
      if (lyricTexts.size() < 0) {
        setMessage(defaultLyric);
        lyricFallback = true;
        needsReload = true;
      }
      e.printStackTrace();
    }
  }

  /**
   * Shows callback text as messagePrefix + text only while no stream player is sounding and no
   * error is set.
   */
  public void onResult(String text) {
    if (!switchingTracks && !playbackError) {
      setMessage(messagePrefix + text);
    }
  }

  /**
   * Marks a stream player as sounding. It shows defaultLyric for tracks without lyrics, and
   * otherwise clears the message so lyrics appear.
   */
  public void beginSwitch() {
    switchingTracks = true;

    if (lyricFallback) {
      setMessage(defaultLyric);
    } else {
      setMessage("");
    }
  }

  /**
   * Marks that no stream player is sounding and shows idleText unless an error is set.
   */
  public void endSwitch() {
    switchingTracks = false;
    if (!playbackError) {
      setMessage(idleText);
    }
  }

  /**
   * Returns 1 or 2 for the first buffer marked done while audio is playing, player1 first, or 0
   * when neither is done.
   */
  public static synchronized int getFinishedBuffer() {
    if (audioPlaying && player1State == stateDone) {
      return 1;
    }

    if (audioPlaying && player2State == stateDone) {
      return 2;
    }

    return 0;
  }

  /**
   * Builds a prefetched Player over buffer 1 or 2 as audio/mpeg. Errors are rethrown to
   * onLoadResult, which stops playback.
   */
  public synchronized void loadPlayer(int which) throws Exception {
    ByteArrayInputStream stream = null;
    try {
      if (which == 1) {
        stream = new ByteArrayInputStream(player1Buffer);
        // The first buffer of a track is read once for an ID3 tag. Its lyrics are queued, or
        // defaultLyric is shown, and its length in milliseconds becomes duration in microseconds.
        if (headerRead == 0) {
          this.headerRead++;
          try {
            Id3Tag header = MediaFileUtil.readId3Tag(stream);

            if (header == null || header.lyrics == null ||
                header.lyrics.equals("")) {
              setMessage(defaultLyric);
              lyricFallback = true;
            } else {
              setMessage("");
              setLyric(header.lyrics);
              lyricFallback = false;
            }

            if (header != null && header.length != null) {
              duration = 1000 * Long.parseLong(header.length);
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        player1 = Manager.createPlayer(stream, "audio/mpeg");
        player1.addPlayerListener(this);
        try {
          player1.realize();
        } catch (Exception ex) {
        }
        player1.prefetch();
      } else if (which == 2) {
        stream = new ByteArrayInputStream(player2Buffer);
        player2 = Manager.createPlayer(stream, "audio/mpeg");
        player2.addPlayerListener(this);
        player2.realize();
        player2.prefetch();
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (stream != null) {
        stream.close();
        stream = null;
      }
    }
  }

  /**
   * Result for a loaded stream buffer. A result that arrives while playback is off, or whose title
   * differs from currentUrl, frees that buffer and sets playbackError. Status 0 or 1 loads the
   * buffer and marks it active, and status 2 stops playback.
   */
  public void onLoadResult(byte status, int id, String info, String title) {
    if (audioPlaying == false) {
      if (id == 1) {
        player1Buffer = null;
      } else if (id == 2) {
        player2Buffer = null;
      }
      playbackError = true;

      headerRead = 0;
      return;
    } else if (!title.equals(currentUrl)) {
      if (id == 1) {
        player1Buffer = null;
      } else if (id == 2) {
        player2Buffer = null;
      }
      playbackError = true;

      headerRead = 0;
      return;
    }

    switch (status) {
      case 1:
      case 0:
        if (id == 1 && audioPlaying) {
          try {
            this.loadPlayer(1);
            activePlayer1 = stateActive;
            player1State = stateActive;
            // The loaded buffer starts at once only when nothing is sounding. Otherwise it waits
            // until playerUpdate hands over at the end of the current buffer.
            if (!this.switchingTracks && !this.playbackError) {
              this.switchingTracks = true;
              this.volumeControl = (VolumeControl) this.player1.getControl("VolumeControl");
              this.volumeControl.setLevel(volumeLevel);
              this.beginSwitch();

              this.player1.start();

              this.activePlayerId = 1;
            }

          } catch (Exception e) {
            e.printStackTrace();

            activePlayerId = 0;
            audioPlaying = false;
            this.stopAll();
            UiController.showAlert("\u64ad\u653e\u8fc7\u7a0b\u53d1\u751f\u5f02\u5e38\uff0c\u64ad\u653e\u5c06\u4e2d\u6b62\u3002");
          }

        } else if (id == 2 && audioPlaying) {
          try {
            this.loadPlayer(2);
            activePlayer2 = stateActive;
            player2State = stateActive;
            if (!this.switchingTracks && !this.playbackError) {
              this.switchingTracks = true;
              this.volumeControl =
                  (VolumeControl) this.player2.getControl("VolumeControl");
              this.volumeControl.setLevel(volumeLevel);
              this.beginSwitch();

              this.player2.start();

              this.activePlayerId = 2;
            }
          } catch (Exception e) {
            e.printStackTrace();

            activePlayerId = 0;
            audioPlaying = false;
            this.stopAll();
            UiController.showAlert("\u64ad\u653e\u8fc7\u7a0b\u53d1\u751f\u5f02\u5e38\uff0c\u64ad\u653e\u5c06\u4e2d\u6b62\u3002");
          }
        }
        break;
      case 2:
        activePlayerId = 0;
        audioPlaying = false;
        this.stopAll();
        break;
      default:
        break;
    }
  }

  /**
   * Ends the stream session. It cancels the download through DownloadThread.cancelled, resets time
   * and buffer states and sets paused and playbackError. The players are closed by state. Both
   * players and buffers are then cleared whatever happened, so startLoading allocates fresh
   * buffers.
   */
  public void stopAll() {
    message = "";
    needsReload = true;
    position = 0;
    startTime = 0;
    duration = 0;

    DownloadThread.cancelled = true;

    audioPlaying = false;
    paused = true;
    switchingTracks = false;
    playbackError = true;
    playedBefore = 0;
    headerRead = 0;
    UiController.canShowDialog = true;
    player1State = stateDone;
    player2State = stateDone;
    activePlayer1 = stateDone;
    activePlayer2 = stateDone;
    DownloadFlags.busy = false;

    try {
      if (activePlayerId == 1) {
        if (player1 != null) {
          if (player1 != null && player1.getState() == Player.STARTED) {
            player1.stop();
            player1.deallocate();
            player1.close();
            player1 = null;
          }
          if (player2 != null && player2.getState() == Player.PREFETCHED) {
            player2.stop();
            player2.deallocate();
            player2.close();
            player2 = null;
          }
        }
      } else if (activePlayerId == 2) {
        if (player2 != null) {
          if (player2 != null && player2.getState() == Player.STARTED) {
            player2.stop();
            player2.deallocate();
            player2.close();
            player2 = null;
          }
          if (player1 != null && player1.getState() == Player.PREFETCHED) {
            player1.stop();
            player1.deallocate();
            player1.close();
            player1 = null;
          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      player1 = null;
      player2 = null;
      player1Buffer = null;
      player2Buffer = null;
    }
  }

  /**
   * Prepares and starts a stream download for the current song. It must run off the UI thread, as
   * playCurrent's worker does, because it waits here.
   */
  public void startLoading() {
    startTime = 0;
    lyricIndex = 0;
    nextLyricTime = 0;
    paused = false;
    playedBefore = 0;
    headerRead = 0;
    setMessage(idleText);

    // Waits in one-second steps until the previous download thread reports idle.
    while (!DownloadThread.idle) {
      try {
        Thread.sleep(1000);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // The song is recorded in online recent except when that list is shown; a full store is
    // ignored.
    if (songs != null && listMode != 3) {
      try {
        library.addOnlineRecent(songs[songIndex][0], songs[songIndex][1], songs[songIndex][2], songs[songIndex][3]);
      } catch (RecordStoreFullException e) {
      }
    }
    UiController.canShowDialog = false;
    DownloadFlags.busy = true;

    System.gc();

    // Each buffer is bufferSize kilobytes, so a setting of 64 gives 65,536 bytes.
    if (player1Buffer == null) {
      player1Buffer = new byte[AppConfig.bufferSize * 1024];
    }
    if (player2Buffer == null) {
      player2Buffer = new byte[AppConfig.bufferSize * 1024];
    }
    player1State = stateDone;
    player2State = stateDone;
    activePlayer1 = stateDone;
    activePlayer2 = stateDone;
    autoAdvance = false;
    playbackError = false;
    retries = 0;
    bufferedCount = 0;
    duration = 0;
    // Column 2 must hold an integer for streams; a non-numeric value throws NumberFormatException
    // here.
    bitrate = Integer.parseInt(songs[songIndex][2]);

    audioPlaying = true;

    DownloadThread.cancelled = false;
    downloader = new DownloadThread(this, songs[songIndex][1],
        Integer.parseInt(songs[songIndex][2]), this);
    currentUrl = songs[songIndex][1];
    downloader.start();
  }

  /**
   * Resets time, pauses and releases on the caller's thread, then validates songIndex on a new
   * thread. There it sets the title and opens a stream or a stored file. An index outside the list
   * or a null title does nothing.
   */
  private void playCurrent() {
    needsReload = true;
    position = 0;
    startTime = 0;
    duration = 0;
    pausePlayback();
    releasePlayers();

    (new Thread() {
      public void run() {
        System.out.println("audio-play called");

        if (getSongs(PlayerCanvas.this) != null) {
          if (getSongIndex(PlayerCanvas.this) < 0 || getSongIndex(PlayerCanvas.this) >= getSongs(PlayerCanvas.this).length) {
            return;
          }

          if (getSongs(PlayerCanvas.this)[getSongIndex(PlayerCanvas.this)][0] == null) {
            return;
          }

          // A title wider than the panel less 20 pixels is shortened to its first wrapped line.
          if (BaseScreen.font.stringWidth(getSongs(PlayerCanvas.this)[getSongIndex(PlayerCanvas.this)]
              [0]) > getPanelWidth(PlayerCanvas.this) - 20) {
            String[] s = MediaFileUtil.wrapLine(getSongs(PlayerCanvas.this)[getSongIndex(PlayerCanvas.this)][0],
                getPanelWidth(PlayerCanvas.this) - 20, BaseScreen.font);
            if (s != null) {
              setSongTitle(PlayerCanvas.this, s[0]);
            }
          } else {
            setSongTitle(PlayerCanvas.this, getSongs(PlayerCanvas.this)[getSongIndex(PlayerCanvas.this)][0]);
          }

          if (isStream) {
            startLoading();
          } else {
            try {
              openSong(PlayerCanvas.this, getSongs(PlayerCanvas.this)[getSongIndex(PlayerCanvas.this)][1]);
            } catch (Exception e) {
            }
          }
        }
      }
    }).start();
  }

  /**
   * Called when the screen is shown. It cancels any earlier timer and starts a new one that first
   * fires after 50 ms and then every 300 ms.
   */
  public void showNotify() {
    MenuCanvas.releaseIcons();
    keyHeld = false;
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    timer = new Timer();
    timer.schedule(new TimerTask() {
      public final void run() {
        tickPlayer(PlayerCanvas.this);
      }
    }, 50L, 300L);
  }

  /**
   * Closes the menu and stops the timer, so ticks, lyric updates and exit checks pause while the
   * screen is hidden.
   */
  public void hideNotify() {
    this.menu.resetMode();
    timer.cancel();
  }

  /**
   * Static accessors let the anonymous threads read and change private state through the canvas
   * they are given.
   */
  public static String[][] getSongs(PlayerCanvas canvas)
  {
      return canvas.songs;
  }

  public static int getSongIndex(PlayerCanvas canvas)
  {
      return canvas.songIndex;
  }

  public static boolean isPaused(PlayerCanvas canvas)
  {
      return canvas.paused;
  }

  public static void setLyricText(PlayerCanvas canvas, String text)
  {
      canvas.setLyric(text);
  }

  public static void releaseAll(PlayerCanvas canvas)
  {
      canvas.releasePlayers();
  }

  public static int setSongIndex(PlayerCanvas canvas, int index)
  {
      canvas.songIndex = index;
      return index;
  }

  /**
   * prevSongIndex and nextSongIndex change songIndex first and return the new value.
   */
  public static int prevSongIndex(PlayerCanvas canvas)
  {
      return --canvas.songIndex;
  }

  public static HistoryStore getLibrary(PlayerCanvas canvas)
  {
      return canvas.library;
  }

  public static void setSongList(PlayerCanvas canvas, Vector list,
                                        boolean preserveSelection)
  {
      canvas.setSongs(list, preserveSelection);
  }

  public static void refreshTitle(PlayerCanvas canvas, int count, String keyword)
  {
      canvas.updateTitle(count, keyword);
  }

  public static int setRefreshMode(PlayerCanvas canvas, int mode)
  {
      canvas.refreshMode = mode;
      return mode;
  }

  public static void startPlayback(PlayerCanvas canvas)
  {
      canvas.playCurrent();
  }

  public static UiController getNavigator(PlayerCanvas canvas)
  {
      return canvas.navigator;
  }

  public static int getRefreshMode(PlayerCanvas canvas)
  {
      return canvas.refreshMode;
  }

  public static int nextSongIndex(PlayerCanvas canvas)
  {
      return ++canvas.songIndex;
  }

  public static int getPanelWidth(PlayerCanvas canvas)
  {
      return canvas.panelWidth;
  }

  public static String setSongTitle(PlayerCanvas canvas, String title)
  {
      canvas.songTitle = title;
      return title;
  }

  public static void openSong(PlayerCanvas canvas, String urlKey)
  {
      canvas.openAndPlay(urlKey);
  }

  public static void tickPlayer(PlayerCanvas canvas)
  {
      canvas.onTick();
  }
}
