/*
 * Draws and drives a main menu screen on a MIDP GameCanvas: a splash state (screenState 0) and a
 * main state (4) with five picture items, a search field, a scrolling marquee, a tip panel with a
 * sliding progress bar, and an OptionMenu bar. The constructor fixes screen size and fonts from
 * AppConfig.platformType. initScreen(0) must have run before the main state is painted, because it
 * loads the icon table, the layout rectangles and the menu that later methods index without null
 * checks. showNotify starts a 200 ms Timer whose updateFrame repaints and repeats held-key
 * navigation, and hideNotify cancels it. Key, pointer and menu input end in moveSelection,
 * activateItem or handleKeyCode, which pass numbered commands to the UiController, while a TextBox
 * edits the shared searchText and returns through commandAction.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

public class MenuCanvas extends GameCanvas implements MenuCommandListener, CommandListener, ActionHandler {

	/**
	 * Layout kinds compared against AppConfig.platformType; the values 0 to 5 match the cases of
	 * the constructor's size switch.
	 */
	public static byte TYPE_LARGE = 0;
	public static byte TYPE_SMALL = 1;
	public static byte TYPE_WIDE = 2;
	public static byte TYPE_MEDIUM = 3;
	public static byte TYPE_TALL = 4;
	public static byte TYPE_NARROW = 5;

	/**
	 * Row count handed to the OptionMenu; initScreen(0) sets it to 8 on the large layout and 6 on
	 * every other.
	 */
	public static byte menuRows = 6;
	private String scrollText = "";
	/**
	 * Left x of the marquee text; paint moves it 2 px left per frame and showNotify restarts it at
	 * mid-screen.
	 */
	private int scrollX = 0;
	/**
	 * Time of the last activateItem call, used for its 500 ms debounce.
	 */
	private long lastClickTime = 0;
	/**
	 * Canvas game action of the last pressed key; moveSelection reads it, so a held key repeats
	 * the same move.
	 */
	private int gameAction = 0;
	/**
	 * Ticks since the last navigation step; updateFrame uses it to delay key repeat.
	 */
	private int frameCount = 0;
	/**
	 * Set by commandAction so that the next showNotify keeps the text typed in the search box
	 * instead of drawing a random hint over it.
	 */
	private boolean commandPending = false;
	/**
	 * Set by keyPressed on the main screen so that the next timer tick makes exactly one immediate
	 * move.
	 */
	private boolean navPending = false;
	private boolean keyDown = false;
	/**
	 * Confirmation being asked: keyPressed paths set 1 for the subscribe prompt and 0 for the
	 * unsubscribe prompt, accept clears it back to -1, and only a value of 2 makes accept request
	 * exit.
	 */
	public static byte pendingAction = -1;
	public static Random random = null;
	/**
	 * True when the search field, not an item, holds the focus; selectedIndex keeps its value
	 * meanwhile, so the focus can return to the same item.
	 */
	private boolean searchSelected = false;
	/**
	 * Search text shared across the screen; drawn inside buttonRect and sent with the search
	 * request.
	 */
	public static String searchText = "";
	private javax.microedition.lcdui.TextBox searchBox = null;
	public static int visibleLines = 10;
	public static int scrollBarX = 0;
	public static int scrollBarY = 0;
	public static int scrollBarWidth = 0;
	public static int scrollBarHeight = 0;
	public static int marginX = 0;

	/**
	 * Search field rectangle as {x, y, width, height}, set per layout in initScreen(0).
	 */
	private int[] buttonRect = null;
	/**
	 * Baseline y of the marquee line, set per layout and adjusted for some device models.
	 */
	public static int textBaseline = 0;
	private boolean showProgress = false;
	private boolean firstPaint = true;
	public static String[] hintPool = null;
	private String tipText = null;
	public boolean tipVisible = false;
	public int tipY = 0;
	/**
	 * Horizontal shift of the three progress icons inside the progress box.
	 */
	private int progressOffset = 0;
	public int tipHeight = 0;
	private byte progressX = 15;
	private int progressWidth = 100;
	private int progressHeight = 12;
	private Timer timer = null;
	public static Image[] icons = null;
	private UiController controller;
	public static Font defaultFont;
	public static Font normalFont;
	public static Font boldFont;
	public static byte screenState = 0;
	public static boolean assetsLoaded = false;
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public static int lineHeight = 0;

	/**
	 * Loop counter shared by initScreen, paint and the icon loops, so these loops must not run at
	 * the same time.
	 */
	private int loopIndex = 0;
	/**
	 * Set by showTip so that paint re-wraps the tip text and recomputes tipHeight only once per
	 * new text.
	 */
	private boolean needsLayout = true;
	private OptionMenu menu;
	private javax.microedition.lcdui.Image splashImage;
	private String[] tipLines = null;

	/**
	 * Top-left corners of the five main items; each item's size comes from icons[index + 8].
	 */
	private int[][] itemRects = null;
	private int selectedIndex = 0;

	public MenuCanvas(UiController controller) {
		super(false);
		setFullScreenMode(true);
		// Screen size comes from the layout kind, not from the canvas; an unmatched value leaves
		// both statics unchanged.
		switch (AppConfig.platformType) {
		case 0:
			screenWidth = 240;
			screenHeight = 320;
			break;
		case 1:
			screenWidth = 176;
			screenHeight = 220;
			break;
		case 2:
			screenWidth = 320;
			screenHeight = 240;
			break;
		case 3:
			screenWidth = 128;
			screenHeight = 160;
			break;
		case 4:
			screenWidth = 176;
			screenHeight = 208;
			break;
		case 5:
			screenWidth = 176;
			screenHeight = 204;
		}
		this.controller = controller;
		random = new Random();
		// MIDP font arguments are face, style and size: 0,0,8 is a small plain system font, 0,0,0
		// medium plain and 0,1,0 medium bold.
		defaultFont = Font.getFont(0, 0, 8);
		lineHeight = defaultFont.getHeight();
		normalFont = Font.getFont(0, 0, 0);
		boldFont = Font.getFont(0, 1, 0);
		// Only the large layout, minus two listed models, uses medium fonts; everywhere else the
		// normal font is the small one and bold is small bold, so lineHeight always matches
		// defaultFont.
		if ((AppConfig.platformType == TYPE_LARGE) && (!AppConfig.deviceModel.equals("NokiaN71")) && (!AppConfig.deviceModel.equals("NokiaN73"))) {
			defaultFont = normalFont;
			lineHeight = defaultFont.getHeight();
		} else {
			normalFont = defaultFont;
			boldFont = Font.getFont(0, 1, 8);
		}
	}

	/**
	 * Loads state 0 (splash, all 37 icons, layout tables, menu, scroll bar geometry, stored player
	 * settings) or state 4 (marquee text, drops the splash image). Any exception is printed and
	 * the steps after it are skipped.
	 */
	public synchronized void initScreen(int screen) {
		try {
			switch (screen) {
			case 0:
				this.splashImage = Image.createImage("/slashfront1.png");
				icons = new Image[37];
				for (this.loopIndex = 0; this.loopIndex < icons.length; this.loopIndex += 1) {
					// Icons are named by index, so icons[i] is loaded from "/i.png"; later code
					// refers to them by these fixed indexes.
					icons[this.loopIndex] = Image.createImage("/" + this.loopIndex + ".png");
				}

				this.buttonRect = new int[4];
				if (AppConfig.platformType == TYPE_LARGE) {
					// The five item rows sit 35 px apart on this layout, and the search field
					// starts two pixels above the last row's y.
					this.itemRects = new int[][] { { 0, 109 }, { 0, 144 }, { 0, 179 }, { 0, 214 }, { 0, 249 } };

					this.buttonRect[0] = 7;
					this.buttonRect[1] = 251;
					this.buttonRect[2] = 110;
					this.buttonRect[3] = 22;
					textBaseline = 66;
					if (AppConfig.deviceModel.equals("MOT-Z6")) {
						this.buttonRect[1] = 248;
						this.buttonRect[3] = 22;
					}
					if (AppConfig.deviceModel.startsWith("MOT")) {
						textBaseline = 65;
					}
				} else if (AppConfig.platformType == TYPE_MEDIUM) {
					this.itemRects = new int[][] { { 0, 53 }, { 0, 71 }, { 0, 89 }, { 0, 107 }, { 0, 125 } };

					this.buttonRect[0] = 3;
					this.buttonRect[1] = 126;
					this.buttonRect[2] = 95;
					this.buttonRect[3] = 14;
					textBaseline = 37;
				} else if ((AppConfig.platformType == TYPE_SMALL) || (AppConfig.platformType == TYPE_TALL)) {
					this.itemRects = new int[][] { { 0, 72 }, { 0, 98 }, { 0, 124 }, { 0, 150 }, { 0, 176 } };

					this.buttonRect[0] = 5;
					this.buttonRect[1] = 178;
					this.buttonRect[2] = 112;
					this.buttonRect[3] = 16;
					textBaseline = 49;
					if (AppConfig.deviceModel.equals("SonyEricssonW610")) {
						textBaseline = 50;
					}
				} else if (AppConfig.platformType == TYPE_WIDE) {
					this.itemRects = new int[][] { { 0, 70 }, { 0, 99 }, { 0, 128 }, { 0, 156 }, { 0, 186 } };

					this.buttonRect[0] = 10;
					this.buttonRect[1] = 188;
					this.buttonRect[2] = 182;
					this.buttonRect[3] = 21;
					textBaseline = 42;
				} else if (AppConfig.platformType == TYPE_NARROW) {
					this.itemRects = new int[][] { { 0, 56 }, { 0, 82 }, { 0, 108 }, { 0, 134 }, { 0, 160 } };

					this.buttonRect[0] = 5;
					this.buttonRect[1] = 162;
					this.buttonRect[2] = 112;
					this.buttonRect[3] = 16;
					textBaseline = 35;
				}
				if (AppConfig.platformType == TYPE_LARGE) {
					menuRows = 8;
				} else {
					menuRows = 6;
				}
				// The menu must exist before setLists and the geometry below, which reads its bar
				// height.
				this.menu = new OptionMenu(screenWidth, screenHeight, AppConfig.menuLabels.length, menuRows);
				this.menu.setListener(this);
				for (this.loopIndex = 0; this.loopIndex < AppConfig.menuLabels.length; this.loopIndex += 1) {
					this.menu.setLabel(this.loopIndex, AppConfig.menuLabels[this.loopIndex]);
				}

				// Placeholder lists until buildMenu replaces them when the main state is first
				// painted.
				this.menu.setLists(null, new byte[] { 5 });
				marginX = 0;
				// The scroll bar fills the space between the top banner (icons[22]) and the menu
				// bar, minus its two end caps (icons[34] and icons[35]).
				BaseScreen.topY = icons[22].getHeight();
				scrollBarWidth = icons[36].getWidth();
				scrollBarHeight = screenHeight - BaseScreen.topY - this.menu.getBarHeight() - icons[34].getHeight()
						- icons[35].getHeight();
				scrollBarX = screenWidth - scrollBarWidth - marginX;
				scrollBarY = BaseScreen.topY + icons[34].getHeight();
				// For instance, 320 px high with a 30 px banner, a 24 px bar and 14 px lines gives
				// (320 - 30 - 24) / 14 = 19 visible lines.
				visibleLines = (screenHeight - BaseScreen.topY - this.menu.getBarHeight()) / lineHeight;
				ConfigStore config = ConfigStore.getInstance();
				// Stored settings are strings; a value that fails to parse throws, and the outer
				// catch then leaves the later PlayerCanvas fields unset.
				PlayerCanvas.playMode = Byte.parseByte(config.playMode);
				PlayerCanvas.volumeLevel = Integer.parseInt(config.volumeLevel);
				PlayerCanvas.listMode = Integer.parseInt(config.listMode);
				PlayerCanvas.searchQuery = config.searchQuery;
				PlayerCanvas.backlightMode = Byte.parseByte(config.backlightMode);
				// The maximum volume starts equal to the stored volume level.
				PlayerCanvas.maxVolume = PlayerCanvas.volumeLevel;
				break;
			case 4:
				this.splashImage = null;
				this.scrollText = AppConfig.marqueeText;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles answers from the confirmation prompts: 17 and 64 are the bytes placed in the
	 * unsubscribe and subscribe prompts built in handleKeyCode, and 3 clears pendingAction, first
	 * requesting exit if it was 2.
	 */
	public void accept(byte action) {
		if (action == 3) {
			if (pendingAction == 2) {
				UiController.exitRequested = true;
			}
			pendingAction = -1;
		} else if (action == 17) {
			this.controller.dispatchCommand(40);
		} else if (action == 64) {
			this.controller.dispatchCommand(41);
		}
	}

	/**
	 * Runs an action code, either from onByteReceived or as a menu entry; every code that
	 * buildMenu puts into the menu lists has a case here. Codes with no case on the main screen go
	 * to controller.handleKey.
	 */
	public void handleKeyCode(int keyCode) {
		try {
			if (keyCode == -1) {
				return;
			}
			switch (screenState) {
			case 0:
				// On the splash screen only code 5 acts, and only on models whose name starts with
				// the checked prefix.
				if ((keyCode != 5) || (!AppConfig.deviceModel.startsWith("MOT"))) {
					return;
				}
				this.controller.dispatchCommand(99);
				break;
			case 4:
				switch (keyCode) {
				case 2:
					this.controller.dispatchCommand(99);
					break;
				case 6:
					// The loading tip goes up before the command is dispatched, so it is visible
					// while the work runs; showNotify or hideNotify clears it.
					showTip(true, AppConfig.loadingText);
					this.controller.dispatchCommand(16);
					break;
				case 8:
					this.controller.dispatchCommand(19);
					break;
				case 56:
					showTip(true, AppConfig.loadingText);
					this.controller.dispatchCommand(38);
					break;
				case 55:
					showTip(true, AppConfig.loadingText);
					this.controller.dispatchCommand(29);
					break;
				case 22:
					this.controller.dispatchCommand(9);
					break;
				case 24:
					this.controller.dispatchCommand(14);
					break;
				case 21:
					this.controller.dispatchCommand(15);
					break;
				case 71:
					this.controller.dispatchAction((byte) 6, null);
					break;
				case 113:
					openUrl(AppConfig.wapUrl);
					break;
				case 9:
					// The loading tip appears only when an upgrade flag is set, but the command is
					// sent in both cases.
					if (!AppConfig.upgradeFlag.equals(""))
						showTip(true, AppConfig.loadingText);
					this.controller.dispatchCommand(24);
					break;
				case 89:
					this.controller.dispatchCommand(98);
					break;
				case 10:
					this.controller.dispatchCommand(10);
					break;
				case 20:
					showTip(true, AppConfig.loadingText);
					this.controller.dispatchCommand(8);
					break;
				case 66:
					// Builds a seven-slot prompt: title, product text with a subscribe question,
					// then byte arrays, with this canvas as the answer target, so the positive
					// answer reaches accept as 64.
					pendingAction = 1;
					Object[] os2 = new Object[7];
					os2[0] = AppConfig.promptTitle;
					os2[1] = (AppConfig.productInfo + "\n您确认要订购吗？");
					os2[2] = "1";
					os2[3] = new byte[] { 64 };
					os2[4] = new byte[] { 5 };
					os2[5] = new byte[] { 64 };
					os2[6] = this;
					this.controller.dispatchAction((byte) 68, os2);
					break;
				case 63:
					// Same prompt for unsubscribing; its byte 17 leads accept to dispatch command
					// 40.
					pendingAction = 0;
					Object[] os3 = new Object[7];
					os3[0] = AppConfig.promptTitle;
					os3[1] = (AppConfig.productInfo + "\n您确认要退订吗？");
					os3[2] = "1";
					os3[3] = new byte[] { 17 };
					os3[4] = new byte[] { 5 };
					os3[5] = new byte[] { 17 };
					os3[6] = this;
					this.controller.dispatchAction((byte) 68, os3);
					break;
				case 11:
					// Help text is fetched only once: when it is empty, a background thread asks
					// ServiceApi and stores the returned label, then opens the same dialog the
					// else branch opens at once.
					if ((AppConfig.helpText == null) || (AppConfig.helpText.equals(""))) {
						showTip(true, AppConfig.loadingText);
						new Thread() {
							public void run() {
								try {
									LabeledBlob url = ServiceApi.getInfo("help");
									if (url.label != null) {
										AppConfig.helpText = url.label;
									}
									Object[] os = new Object[8];
									// Dialog slots: title from menu label 11, body text, "1", the
									// answer byte 3, and "0" in the last slot; slots 4 and 5 are
									// left null.
									os[0] = AppConfig.menuLabels[11];
									os[1] = AppConfig.helpText;
									os[2] = "1";
									os[3] = new byte[] { 3 };
									os[6] = null;
									os[7] = "0";
									MenuCanvas.this.controller.dispatchAction((byte) 68, os);
								} catch (Exception ex) {
									ex.printStackTrace();
									// A failed fetch shows the exception message in an alert and
									// opens no dialog.
									UiController.showAlert(ex.getMessage());
								}
							}
						}
						//  获取帮助信息的网络异步进程
						.start();
					} else {
						Object[] os = new Object[8];
						os[0] = AppConfig.menuLabels[11];
						os[1] = AppConfig.helpText;
						os[2] = "1";
						os[3] = new byte[] { 3 };
						os[6] = null;
						os[7] = "0";
						this.controller.dispatchAction((byte) 68, os);
					}
					break;// help
				case 111:
					new Thread() {
						public void run() {
							// Runs on its own thread so that key handling returns at once.
							MenuCanvas.this.controller.clearCache();
						}
				}
				
				//   缓存清理的异步线程
				.start();
					break;// clearCache
				case 112:
					this.controller.dispatchCommand(69);
					break;
				default:
					// Any other code goes to the controller together with this canvas.
					this.controller.handleKey(keyCode, this);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// WAP跳转
	private void openUrl(String url) {
		// A null URL is ignored; platformRequest errors are printed and shown to the user as an
		// alert.
		if (url != null) {
			try {
				UiController.midlet.platformRequest(url);
			} catch (Exception e) {
				System.out.println("call brower faild");
				e.printStackTrace();
				UiController.showAlert("无法打开WAP页面，不能连接到下载业务");
			}
		}
	}

	/**
	 * Forwards a menu byte to the same handler used for direct action codes.
	 */
	public void onByteReceived(byte keyCode) {
		handleKeyCode(keyCode);
	}

	/**
	 * 根据订制状态动态构建主菜单
	 */
	private void buildMenu() {
		// extraActions is never filled, and both locals are set to null at the end.
		byte[] menuActions = null;
		byte[] extraActions = null;
		byte[] baseActions;
		
		// Picks the menu entries: showPurchased adds 24, subscribeState 1 adds unsubscribe (63),
		// -1 adds neither, any other state puts subscribe (66) first, and a WAP URL adds 113 after
		// 71.
		if (AppConfig.showPurchased) {
			if (AppConfig.subscribeState == 1) {
				if (AppConfig.wapUrl != null) {
					baseActions = new byte[] { 71, 113, 24, 8, 9, 111, 11, 63, 112, 2 };
				} else {
					baseActions = new byte[] { 71, 24, 8, 9, 111, 11, 63, 112, 2 };
				}
			} else if (AppConfig.subscribeState == -1) {
				if (AppConfig.wapUrl != null) {
					baseActions = new byte[] { 71, 113, 24, 8, 9, 111, 11, 112, 2 };
				} else {
					baseActions = new byte[] { 71, 24, 8, 9, 111, 11, 112, 2 };
				}
			} else {
				if (AppConfig.wapUrl != null) {
					baseActions = new byte[] { 66, 71, 113, 24, 8, 9, 111, 11, 112, 2 };
				} else {
					baseActions = new byte[] { 66, 71, 24, 8, 9, 111, 11, 112, 2 };
				}
			}
		} else {
			if (AppConfig.subscribeState == 1) {

				if (AppConfig.wapUrl != null) {
					baseActions = new byte[] { 71, 113, 8, 9, 111, 11, 63, 112, 2 };
				} else {
					baseActions = new byte[] { 71, 8, 9, 111, 11, 63, 112, 2 };
				}
			} else if (AppConfig.subscribeState == -1) {
				if (AppConfig.wapUrl != null) {
					baseActions = new byte[] { 71, 113, 8, 9, 111, 11, 112, 2 };
				} else {
					baseActions = new byte[] { 71, 8, 9, 111, 11, 112, 2 };
				}
			} else {
				if (AppConfig.wapUrl != null) {
					baseActions = new byte[] { 66, 71, 113, 8, 9, 111, 11, 112, 2 };
				} else {
					baseActions = new byte[] { 66, 71, 8, 9, 111, 11, 112, 2 };
				}
			}
		}
		// Members in status 0 on channel status -1 or 0 get 89 as the first entry. For instance,
		// showPurchased false, state 0, no WAP URL and statusCode 0 yield {89, 66, 71, 8, 9, 111,
		// 11, 112, 2}.
		if (AppConfig.memberStatus == 0) {
			boolean is_common_channel = (AppConfig.statusCode == -1) || (AppConfig.statusCode == 0);
			if (is_common_channel) {
				menuActions = new byte[baseActions.length + 1];
				menuActions[0] = 89;
				System.arraycopy(baseActions, 0, menuActions, 1, baseActions.length);
			}
		}
			
		if (menuActions != null) {
			this.menu.setLists(menuActions, new byte[] { 2 });
		} else {
			this.menu.setLists(baseActions, new byte[] { 2 });
		}
		
		
		menuActions = extraActions = null;
	}

	/**
	 * Shows a tip panel, optionally with a moving progress bar, or hides it when text is null;
	 * keyPressed ignores keys while a tip is visible.
	 */
	public void showTip(boolean withProgress, String text) {
		if (text != null) {
			this.needsLayout = true;
			this.showProgress = withProgress;
			this.tipText = text;

			this.tipVisible = true;
		} else {
			this.tipText = null;
			this.tipLines = null;
			this.tipVisible = false;
		}
	}

	/**
	 * Any command of the search box returns here; only the OK type (4) copies its text into
	 * searchText, and Cancel keeps the old text.
	 */
	public void commandAction(Command command, Displayable screen) {
		this.commandPending = true;
		if (command.getCommandType() == 4) {
			searchText = this.searchBox.getString();
		}
		UiController.display.setCurrent(this);
		this.searchBox = null;
	}

	/**
	 * With the menu closed, a tap above the bar opens the search box when it hits buttonRect or
	 * activates the item whose icon bounds it hits; with the menu open, or on the bar, the menu
	 * handles the tap.
	 */
	public synchronized void pointerPressed(int x, int y) {
		if (this.menu == null) {
			return;
		}

		if ((this.menu.getMode() == 0)
				&& (y < screenHeight - this.menu.getBarHeight())) {
			// The splash screen ignores taps above the bar.
			if (screenState == 0)
				return;
			if (MediaFileUtil.isPointInRect(x, y, this.buttonRect[0],
					this.buttonRect[1], this.buttonRect[2], this.buttonRect[3])) {

				this.searchBox = new javax.microedition.lcdui.TextBox("请输入搜索内容：", "",
						40, 0);
				this.searchBox.addCommand(
						new Command("确定", 4, 1));
				this.searchBox.addCommand(
						new Command("取消", 3, 2));
				this.searchBox.setString(searchText);
				this.searchBox.setCommandListener(this);
				UiController.display.setCurrent(this.searchBox);

				this.searchSelected = true;
				return;
			}
			this.searchSelected = false;
			// Items are hit-tested in order 0 to 4 using icons 8 to 12 for their sizes, and a tap
			// outside all of them does nothing.
			for (int index = 0; index < this.itemRects.length; index += 1) {
				if (!MediaFileUtil.isPointInRect(x, y, this.itemRects[index][0],
						this.itemRects[index][1],
						icons[(index + 8)].getWidth(),
						icons[(index + 8)].getHeight())) {
					continue;
				}
				this.selectedIndex = index;
				activateItem();
				return;
			}
			return;
		}

		this.menu.handlePointer(x, y);
	}

	public void pointerReleased(int paramInt1, int paramInt2) {
	}

	/**
	 * Moves focus through the five items plus the search field, which sits between items 3 and 4
	 * when moving down: 0, 1, 2, 3, search, 4, then back to 0. Game actions are 1 up, 6 down, 2
	 * left, 5 right and 8 fire.
	 */
	private void moveSelection() {
		switch (this.gameAction) {

		case 1:
			// Moving up from item 4 first focuses the search field, and a second up goes to item
			// 3.
			if ((this.selectedIndex == this.itemRects.length - 1)
					&& (!this.searchSelected)) {
				this.searchSelected = true;
			} else if ((this.selectedIndex == this.itemRects.length - 1)
					&& (this.searchSelected)) {
				this.searchSelected = false;
				if (this.selectedIndex - 1 < 0)
					this.selectedIndex = (this.itemRects.length - 1);
				else
					this.selectedIndex -= 1;
			} else if ((this.selectedIndex == this.itemRects.length - 2)
					&& (this.searchSelected)) {
				this.searchSelected = false;
			} else if (this.selectedIndex - 1 < 0)
				this.selectedIndex = (this.itemRects.length - 1);
			else
				this.selectedIndex -= 1;
			break;
		// Moving down from item 3 first focuses the search field; the next down moves to item 4
		// with the search focus cleared.
		case 6:
			if ((this.selectedIndex == this.itemRects.length - 2)
					&& (!this.searchSelected)) {
				this.searchSelected = true;
			} else if ((this.selectedIndex == this.itemRects.length - 2)
					&& (this.searchSelected)) {
				this.searchSelected = false;
				if (this.selectedIndex + 1 == this.itemRects.length)
					this.selectedIndex = 0;
				else
					this.selectedIndex += 1;
			} else if ((this.selectedIndex == this.itemRects.length - 1)
					&& (this.searchSelected)) {
				this.searchSelected = false;
			} else if (this.selectedIndex + 1 == this.itemRects.length)
				this.selectedIndex = 0;
			else
				this.selectedIndex += 1;
			break;
		// Left moves focus from item 4 to the search field, and right moves it back; from any
		// other item with the search focused, right moves to item 4.
		case 2:
			if ((this.selectedIndex == this.itemRects.length - 1)
					&& (!this.searchSelected)) {
				this.searchSelected = true;
			}
			break;
		case 5:
			if ((this.selectedIndex == this.itemRects.length - 1)
					&& (this.searchSelected)) {
				this.searchSelected = false;
			}
			if (this.searchSelected) {
				this.searchSelected = false;
				this.selectedIndex = (this.itemRects.length - 1);
			}
			break;
		case 8:
			// Fire activates the focused entry and then leaves through the empty cases.
			activateItem();
		case 3:
		case 4:
		case 7:
		default:
			break;
		}
	}

	/**
	 * While a tip is shown, keys are ignored. On the main screen with the menu closed, the key
	 * only marks navPending for the next timer tick; with the menu open, directions and fire
	 * become menu commands. Soft keys are checked last on every state except the splash early
	 * return.
	 */
	public void keyPressed(int keyCode) {
		if (this.tipVisible) {
			return;
		}
		this.keyDown = true;

		this.gameAction = 0;
		try {
			// getGameAction may throw for keys with no game mapping, so 0 is kept as "no
			// direction".
			this.gameAction = getGameAction(keyCode);
		} catch (Exception e) {
			this.gameAction = 0;
		}
		try {
			switch (screenState) {
			case 0:
				if (keyCode == AppConfig.rightSoftKey) {
					this.menu.performCommand(1);
					return; // not again in the soft-key block below
				}
				break;
			case 4:
				if (this.menu.getMode() != 0) {
					// 菜单展开时方向键操作菜单
					switch (this.gameAction) {
					case 1:
						this.menu.performCommand(2);
						break;
					case 2:
						this.menu.performCommand(4);
						break;
					case 5:
						this.menu.performCommand(5);
						break;
					case 6:
						this.menu.performCommand(3);
						break;
					case 8:
						this.menu.performCommand(0);
						break;
					}
					break;
				}
				// Falls through the empty cases to the soft-key check below.
				this.navPending = true;
			case 1:
			case 2:
			case 3:
			}
			if (keyCode == AppConfig.leftSoftKey) {
				this.menu.performCommand(0);
			} else if ((keyCode == AppConfig.rightSoftKey) || (keyCode == -11)) {
				this.menu.performCommand(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends held-key repeat in updateFrame and lets the menu repaint again.
	 */
	public void keyReleased(int paramInt) {
		this.keyDown = false;
		this.menu.enableRepaint();
	}

	/**
	 * Timer tick every 200 ms: repaints, makes one pending move, then repeats the held direction.
	 * After a press the first move resets frameCount to 0, and repeats start when it passes 2, so
	 * about three ticks (600 ms) later and then one per tick.
	 */
	private void updateFrame() {
		try {
			repaint();
			// The counter wraps to 0 past 1,000,000 so that it cannot overflow.
			this.frameCount = (this.frameCount + 1 > 1000000 ? 0 : this.frameCount + 1);
			if (this.navPending) {
				this.frameCount = 0;
				moveSelection();
				this.navPending = false;
			}
			// Fire is not repeated, and no repeat happens while the menu is open.
			if ((this.gameAction != 8) && (this.keyDown) && (this.frameCount > 2)
					&& (this.menu.getMode() == 0))
				moveSelection();
			// Exit stops the timer first, so that no further ticks run against a closing screen.
			if (UiController.exitRequested) {
				if (this.timer != null) {
					this.timer.cancel();
					Runtime.getRuntime().gc();
				}
				UiController.exit();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Reloads the icons that releaseIcons frees (8 to 12, 20 and 23 to 33); paint calls it when
	 * icons[29] is null.
	 */
	public static void loadIcons() {
		try {
			int index;
			for (index = 8; index <= 12; index++) {
				icons[index] = Image.createImage("/" + index + ".png");
			}
			icons[20] = Image.createImage("/20.png");
			for (index = 23; index <= 33; index++) {
				icons[index] = Image.createImage("/" + index + ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frees the same index sets that loadIcons loads, leaving the rest of the table in place, and
	 * requests garbage collection.
	 */
	public static void releaseIcons() {
		int index;
		for (index = 8; index <= 12; index++) {
			icons[index] = null;
		}
		icons[20] = null;
		for (index = 23; index <= 33; index++) {
			icons[index] = null;
		}
		System.gc();
	}

	/**
	 * Paints the splash or main state, then the tip panel over it, then the menu bar on top.
	 * Anchor 20 is top-left and 40 bottom-right; exceptions are printed so that one bad frame does
	 * not stop the timer.
	 */
	public void paint(Graphics graphics) {
		try {
			switch (screenState) {
			case 0:
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, screenWidth, screenHeight);

				graphics.drawImage(this.splashImage,
						(screenWidth - this.splashImage.getWidth()) / 2,
						(screenHeight - this.splashImage.getHeight()) / 2, 20);

				if (!AppConfig.deviceModel.startsWith("MOT")) {
					graphics.setColor(0);
					graphics.drawString("版本：v" + AppConfig.clientVersion, screenWidth,
							screenHeight, 40);
				}
				break;
			case 4:
				// The first main-state paint loads the marquee text and builds the menu; when
				// statusCode is 0 it also switches the display to a ChoiceCanvas.
				if (this.firstPaint) {
					initScreen(4);

					this.firstPaint = false;
					buildMenu();
					if (AppConfig.statusCode == 0) {
						UiController.display.setCurrent(new ChoiceCanvas(
								this.controller));
					}

				}
				if (icons[29] == null) {
					loadIcons();
				}
				// The wide layout draws a single background image, and the other layouts stack
				// background layers and draw the five item pictures (icons 29 to 33) at itemRects.
				if (AppConfig.platformType == TYPE_WIDE) {
					graphics.drawImage(icons[29], 0, 0, 20);
				} else {
					graphics.drawImage(icons[7], 0, 0, 20);

					graphics.drawImage(icons[23], 0, 0, 20);
					graphics.drawImage(icons[20], 0, icons[23]
							.getHeight(), 20);

					Image image;
					for (this.loopIndex = 0; this.loopIndex < 5; this.loopIndex += 1) {
						image = icons[(this.loopIndex + 29)];
						graphics.drawImage(image, this.itemRects[this.loopIndex][0],
								this.itemRects[this.loopIndex][1], 20);
					}
				}

				graphics.setColor(0);
				graphics.setFont(defaultFont);

				if ((this.scrollText != null) && (!this.scrollText.equals(""))) {
					// The clip keeps the marquee inside marginX on both sides.
					graphics.setClip(marginX, 0, screenWidth - 2 * marginX, screenHeight);

					graphics.drawString(this.scrollText, this.scrollX,
							textBaseline, 20);

					graphics.setClip(0, 0, screenWidth, screenHeight);

					// When the text has fully left the screen it restarts at the right edge. For
					// instance, with a 100 px text, scrollX -100 gives -100 + 100 = 0, which is
					// not above 0, so scrollX becomes screenWidth.
					this.scrollX = ((this.scrollX + defaultFont.stringWidth(this.scrollText) > 0) ? this.scrollX - 2
							: screenWidth);
				}

				// A focused search field gets an outline, and a focused item is drawn again with
				// its highlighted picture icons[selectedIndex + 8].
				if (this.searchSelected) {
					graphics.setColor(BaseScreen.highlightColor[0], BaseScreen.highlightColor[1],
							BaseScreen.highlightColor[2]);

					graphics.drawRect(this.buttonRect[0], this.buttonRect[1],
							this.buttonRect[2], this.buttonRect[3]);
				} else {
					graphics.drawImage(icons[(this.selectedIndex + 8)],
							this.itemRects[this.selectedIndex][0],
							this.itemRects[this.selectedIndex][1], 20);

					graphics.setColor(BaseScreen.selectColor[0], BaseScreen.selectColor[1], BaseScreen.selectColor[2]);
				}

				graphics.setColor(0);

				// The clip starts 2 px above the field, and the text is centred in it vertically
				// except on a few models with fixed offsets.
				graphics.setClip(this.buttonRect[0], this.buttonRect[1] - 2,
						this.buttonRect[2], this.buttonRect[3] + 2);
				if (AppConfig.platformType == TYPE_LARGE) {
					if ((AppConfig.deviceModel.equals("SonyEricssonK790")) || (AppConfig.deviceModel.equals("SonyEricssonW830"))) {
						graphics.drawString(searchText, this.buttonRect[0] + 3, this.buttonRect[1] + 2, 20);
					} else if (AppConfig.deviceModel.equals("SonyEricssonW580"))
						graphics.drawString(searchText, this.buttonRect[0] + 3, this.buttonRect[1], 20);
					else {
						graphics.drawString(searchText, this.buttonRect[0] + 3, this.buttonRect[1]
								+ (this.buttonRect[3] - defaultFont.getHeight()) / 2, 20);
					}
				} else if (AppConfig.deviceModel.equals("SonyEricssonW610"))
					graphics.drawString(searchText, this.buttonRect[0] + 3, this.buttonRect[1] + 1, 20);
				else {
					graphics.drawString(searchText, this.buttonRect[0] + 3, this.buttonRect[1]
							+ (this.buttonRect[3] - defaultFont.getHeight()) / 2, 20);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);

				break;
			}
			if ((this.tipVisible) && (this.tipText != null) && (!this.tipText.equals(""))) {
				// Wraps to the screen width minus margins and 5 px. For instance, 2 lines at 14 px
				// give 2 * 14 + 8 = 36 px, or 52 px with the progress bar.
				if (this.needsLayout) {
					this.tipLines = MediaFileUtil.wrapText(this.tipText, screenWidth - 2
							* BaseScreen.margin - 5, defaultFont);

					this.tipHeight = (this.tipLines.length * lineHeight + 8);
					if (this.showProgress) {
						this.tipHeight += 16;
					}
					this.progressOffset = 0;
					this.needsLayout = false;
				}
				// The panel sits just above the menu bar, and its content starts 5 px below the
				// panel top.
				this.tipY = (screenHeight - this.tipHeight - this.menu.getBarHeight() + 5);

				graphics.setColor(OptionMenu.backRgb[0], OptionMenu.backRgb[1],
						OptionMenu.backRgb[2]);

				graphics.fillRect(0, screenHeight - this.tipHeight - this.menu.getBarHeight(),
						screenWidth, this.tipHeight);

				graphics.setColor(OptionMenu.frameRgb[0],
						OptionMenu.frameRgb[1], OptionMenu.frameRgb[2]);

				graphics.drawRect(2, screenHeight - this.tipHeight
						- this.menu.getBarHeight() + 2, screenWidth - 4,
						this.tipHeight - 4);
				Image icon;
				if (this.showProgress) {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(this.progressX, this.tipY, this.progressWidth,
							this.progressHeight);

					graphics.setClip(this.progressX, this.tipY, this.progressWidth,
							this.progressHeight);

					// Three progress icons slide right 1 px per frame; past the box width they
					// restart left of it. For instance, with 8 px icons the shift resets to -6 -
					// 24 = -30.
					this.progressOffset = ((this.progressOffset + 1 > this.progressWidth) ? -6 - 3
							* icons[6].getWidth()
							: this.progressOffset + 1);

					for (this.loopIndex = 0; this.loopIndex < 3; this.loopIndex += 1) {
						icon = icons[6];
						graphics.drawImage(icon, this.progressX + 1 + this.progressOffset
								+ (2 + icon.getWidth()) * this.loopIndex,
								this.tipY + 1, 20);
					}

					graphics.setClip(0, 0, screenWidth, screenHeight);

					graphics.setColor(OptionMenu.frameRgb[0],
							OptionMenu.frameRgb[1], OptionMenu.frameRgb[2]);

					graphics.drawRect(this.progressX, this.tipY, this.progressWidth,
							this.progressHeight);

					// The text lines start 16 px lower when the progress bar occupies the top of
					// the panel.
					this.tipY += 16;
				}

				graphics.setFont(defaultFont);
				graphics.setColor(OptionMenu.blackRgb[0],
						OptionMenu.blackRgb[1], OptionMenu.blackRgb[2]);

				for (this.loopIndex = 0; this.loopIndex < this.tipLines.length; this.loopIndex += 1) {
					graphics.drawString(this.tipLines[this.loopIndex], BaseScreen.scrollBoxX, this.tipY
							+ this.loopIndex * lineHeight, 20);
				}
			}
			// The menu bar is hidden on the splash screen except on models whose name starts with
			// the checked prefix.
			if ((this.menu != null)
					&& ((screenState != 0) || (AppConfig.deviceModel
							.startsWith("MOT")))) {
				this.menu.paint(graphics);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls less than 500 ms after the previous one are dropped, and each drop still moves the
	 * timestamp. For instance, calls at 0, 300 and 700 ms run only the first, since each later gap
	 * from the stored time is under 500 ms.
	 */
	private void activateItem() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - this.lastClickTime < 500L) {
			this.lastClickTime = currentTime;
		} else {
			this.lastClickTime = currentTime;
			if (this.searchSelected) {
				this.searchBox = new javax.microedition.lcdui.TextBox("请输入搜索内容：", "",
						40, 0);
				// One model gets the Cancel command first and OK second; the others get OK first.
				if (AppConfig.deviceModel.toUpperCase().equals("MOT-U9")) {
					this.searchBox.addCommand(
							new Command("取消", 3, 1));
					this.searchBox.addCommand(
							new Command("确定", 4, 2));
				} else {
					this.searchBox.addCommand(
							new Command("确定", 4, 1));
					this.searchBox.addCommand(
							new Command("取消", 3, 2));
				}
				this.searchBox.setString(searchText);
				this.searchBox.setCommandListener(this);
				UiController.display.setCurrent(this.searchBox);
				return;
			}
			switch (this.selectedIndex) {
			case 0:
				showTip(true, AppConfig.loadingText);
				this.controller.dispatchCommand(46); break;
				
			case 1:
				showTip(true, AppConfig.loadingText);
				this.controller.dispatchCommand(38); break;
				
			case 2:
				showTip(true, AppConfig.loadingText);
				this.controller.dispatchCommand(29); break;
				
			case 3:
				showTip(true, AppConfig.loadingText);
				this.controller.dispatchCommand(8); break;
				
			case 4:
				// The search item opens the text box while no search text exists, and otherwise
				// starts a search right away.
				if (searchText.equals("")) {
					this.searchBox = new javax.microedition.lcdui.TextBox("请输入搜索内容：", "",
							40, 0);
					this.searchBox.addCommand(
							new Command("确定", 4, 1));
					this.searchBox.addCommand(
							new Command("取消", 3, 2));
					this.searchBox.setString(searchText);
					this.searchBox.setCommandListener(this);
					UiController.display.setCurrent(this.searchBox);
					return;
				}
				try {
					showTip(true, AppConfig.loadingText);
					String searchScope = "0";
					String searchType = "1";
					// The query is sent as UTF-8 bytes encoded by Base64.encodeQuery, with search
					// type 1 and scope 0; action 5 receives the URL, a result title and "1".
					String sendKey = Base64.encodeQuery((searchText).getBytes("UTF-8"));
					Hashtable paramTable = new Hashtable();
					paramTable.put("Title", searchText);
					String str = "http://203.0.113.29/rdp/v5.0/searchcontent.aspx?title=" + sendKey
							+ "&searchtype=" + searchType + "&searchscope=" + searchScope;
					Object[] params = new Object[4];
					params[0] = str;
					params[1] = "搜索结果";
					params[2] = "1";
					this.controller.dispatchAction((byte) 5, params);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Puts a random hint from hintPool into the search field; nothing happens when no pool is set.
	 */
	public static void pickRandomHint() {
		if (hintPool != null) {
			searchText = hintPool[Math.abs(random.nextInt())
					% hintPool.length];
		}
	}

	/**
	 * Restarts the marquee, clears a held key, rebuilds the menu on the main screen and replaces
	 * any running timer with a new 200 ms one. A random hint is chosen only when no search-box
	 * command just returned.
	 */
	public void showNotify() {
		this.scrollX = (screenWidth / 2);
		this.keyDown = false;

		if (screenState == 4)
			buildMenu();
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		if (!this.commandPending) {
			pickRandomHint();
		}
		this.commandPending = false;
		showTip(false, null);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			public final void run()  {
				updateFrame();
			}
		}
		, 0L, 200L);
	}

	/**
	 * Clears the tip, closes the menu and stops the frame timer; showNotify creates a new timer
	 * when the canvas is shown again.
	 */
	public void hideNotify() {
		showTip(false, null);
		if (this.menu != null) {
			this.menu.resetMode();
		}
		this.timer.cancel();
	}
}
