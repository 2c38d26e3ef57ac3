/*
 * Shows a catalog group loaded through ServiceApi.loadCatalog as numbered pages of
 * AppConfig.pageSize entries, which are keyed by one-based number strings, with previous and next
 * links. Opening a sub-catalog or the group's foreUrl pushes "url[@#$]page" onto history and loads
 * the new group, and popHistory pops an entry back. Media entries and other actions go to the
 * UiController host. loadContent always advances one page through nextPage, so callers set
 * pageIndex one below the page they want.
 */
import java.util.Stack;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

// 列表目录节点显示界面
public class ListScreen extends BaseScreen implements ActionHandler {
	public UiController host;
	public DisplayItem prevLink = null;
	public DisplayItem nextLink = null;
	public DisplayItem headerItem = null;
	public ItemGroup content;
	public static String currentFileName = "";
	/**
	 * Entries are a catalog URL, the [@#$] marker and the page index that was showing when the
	 * entry was pushed.
	 */
	public Stack history = new Stack();
	/**
	 * Zero-based current page; -1 means nothing is shown yet, so the next nextPage shows page 0.
	 */
	public int pageIndex = -1;
	private int savedPageIndex;
	public String baseUrl = null;
	/**
	 * Either 1 or 2; it chooses the option list in loadWithMode and is passed on as "1" or "2"
	 * when onItemEvent opens a media entry.
	 */
	public int mode = 1;

	public ListScreen(UiController host) {
		super(false);
		this.setTitle("");
		this.host = host;
		this.setOptions(AppConfig.menuLabels);
		this.setData(new byte[]{}, new byte[]{});
	}

	/**
	 * Picks an option byte list from memberStatus, statusCode and mode. The last two branches run
	 * only when statusCode is none of -1, 0 or 1, and a mode other than 1 or 2 sets no list. Fresh
	 * empty header and link items are created before the content loads.
	 */
	public void loadWithMode(String url, int mode) throws Exception {
		this.mode = mode;
		if (AppConfig.memberStatus != 1 && (AppConfig.statusCode == 0 || AppConfig.statusCode == -1)) {
			if (mode == 1) {
				this.setData(new byte[]{26, 27, 28, 97, 110, 89, 18, 2}, new byte[]{1});
			} else if (mode == 2) {
				this.setData(new byte[]{26, 27, 28, 97, 110, 89, 99, 18, 2}, new byte[]{1});
			}
		} else if (AppConfig.memberStatus == 1 && (AppConfig.statusCode == 0 || AppConfig.statusCode == -1)) {
			if (mode == 1) {
				this.setData(new byte[]{26, 27, 28, 97, 110, 18, 2}, new byte[]{1});
			} else if (mode == 2) {
				this.setData(new byte[]{26, 27, 28, 97, 110, 99, 18, 2}, new byte[]{1});
			}
		} else if (AppConfig.memberStatus != 1 && AppConfig.statusCode == 1) {
			if (mode == 1) {
				this.setData(new byte[]{26, 27, 28, 97, 110, 98, 18, 2}, new byte[]{1});
			} else if (mode == 2) {
				this.setData(new byte[]{26, 27, 28, 97, 110, 98, 100, 99, 18, 2}, new byte[]{1});
			}
		} else if (AppConfig.memberStatus == 1 && AppConfig.statusCode == 1) {
			if (mode == 1) {
				this.setData(new byte[]{26, 27, 28, 97, 110, 18, 2}, new byte[]{1});
			} else if (mode == 2) {
				this.setData(new byte[]{26, 27, 28, 97, 110, 100, 99, 18, 2}, new byte[]{1});
			}
		} else if (mode == 1) {
			this.setData(new byte[]{26, 27, 28, 97, 110, 18, 2}, new byte[]{1});
		} else if (mode == 2) {
			this.setData(new byte[]{26, 27, 28, 97, 110, 100, 99, 18, 2}, new byte[]{1});
		}
		this.host.styleScreen(this);
		this.headerItem = new DisplayItem();
		this.headerItem.text = "";
		this.prevLink = new DisplayItem();
		this.prevLink.text = "";
		this.nextLink = new DisplayItem();
		this.nextLink.text = "";
		this.loadContent(url);
	}

	/**
	 * Fetching comes first, so a failed load throws before pageIndex, the items or the display
	 * change.
	 */
	private void loadContent(String url) throws Exception {
		this.content = this.fetchContent(url);
		this.nextPage();
		this.refresh(false, null);
	}

	private void nextPage() {
		int pageCount = this.getPageCount();
		if(pageCount == 0) {
			return;
		} else {
			// Advances one page but clamps to the last: with 3 pages, -1 becomes 0 and 2 stays 2.
			this.pageIndex = this.pageIndex + 1 < pageCount - 1?this.pageIndex + 1:pageCount - 1;
			this.showPage(this.pageIndex);
			this.updatePageLinks(pageCount);
		}
	}

	private void prevPage() {
		int pageCount = this.getPageCount();
		if(pageCount == 0) {
			return;
		} else {
			this.pageIndex = this.pageIndex - 1 >= 0?this.pageIndex - 1:0;
			this.showPage(this.pageIndex);
			this.updatePageLinks(pageCount);
		}
	}

	private void updatePageLinks(int totalPage) {
		// A single page gets no links; the first page gets only next, the last only previous, and
		// middle pages get both.
		if(totalPage > 1) {
			if(this.pageIndex == 0) {
				try {
					this.nextLink.action = 28;
					this.addItem(this.nextLink);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(this.pageIndex == totalPage - 1) {
				try {
					this.prevLink.action = 27;
					this.addItem(this.prevLink);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					this.nextLink.action = 28;
					this.addItem(this.nextLink);
					this.prevLink.action = 27;
					this.addItem(this.prevLink);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// pageIndex is zero-based, so +2 gives the next page's one-based number and pageIndex
			// itself gives the previous one's: on index 1 of 3 the texts are "3/3)" and "1/3)".
			this.nextLink.text = "" + (this.pageIndex+2) + "/" + totalPage + ")";
			this.prevLink.text = "" + (this.pageIndex) + "/" + totalPage + ")";
		}
	}

	private int getPageCount() {
		if(this.content == null) {
			return 0;
		} else {
			// Ceiling division: 23 entries with a page size of 10 give 2, then 23 > 20 adds a
			// third page.
			int count = this.content.entries.size() / AppConfig.pageSize;
			if(this.content.entries.size() > count * AppConfig.pageSize) {
				++count;
			}
			return count;
		}
	}

	private void showPage(int pageIndex) {
		int total = this.content.entries.size();
		// Entry numbers are one-based and clamped to the total, so page index 2 of 23 entries
		// covers 21 to 23.
		int first = pageIndex * AppConfig.pageSize + 1;
		int last = first + AppConfig.pageSize - 1 > total ? total : first + AppConfig.pageSize - 1;
		this.clearItems();
		if(this.content.foreUrl == null || this.content.foreUrl.length() == 0) {
			this.runAction(97);
		}
		this.setTitle(this.content.name == null || this.content.name.length() == 0 ?"":this.content.name);
		for(int number = first; number <= last; ++number) {
			// Each item's text starts with its number and a dot; onItemEvent and onItemChosen cut
			// the text at that dot to find the entry again.
			CatalogItem entry = (CatalogItem)this.content.entries.get("" + number);
			DisplayItem item = new DisplayItem();
			item.text = "" + number + "." + entry.name;
			item.action = 26;
			this.addItem(item);
		}

	}

	// 获取内容
	private ItemGroup fetchContent(String url) throws Exception{
		// baseUrl is set before loading, so it holds the new URL even when loading throws.
		this.baseUrl = url;
		try {
			return ServiceApi.loadCatalog(url);
		}catch (Exception e) {
			throw e;
		}
	}

	private void popHistory() {
		// With no history the host goes home; a "***" target resets the page and goes back through
		// the host.
		if (history.isEmpty()) {
			this.host.goHome();
			return;
		}
		String key = (String) this.history.pop();
		String[] parts = MediaFileUtil.splitString(key, "[@#$]");
		String target = parts[0];
		if(target.equals("***")) {
			this.pageIndex = -1;
			this.host.goBack();
		} else {
			// Stores one below the saved page so that a following nextPage, which adds one, lands
			// on the saved page; a saved 0 becomes -1.
			this.pageIndex =  Integer.parseInt(parts[1]);
			this.pageIndex = (this.pageIndex - 1 <= -1) ? -1: this.pageIndex - 1;
			Object[] args = new Object[]{target, this.content.name};
			this.host.dispatchAction(33, args);
		}
	}

	public void onCommand(int value, Object extra) {
		if(value == 0) {
			this.prevPage();
		} else if(value == 1) {
			this.nextPage();
		}
	}

	public void onItemEvent(int value, Object data) {
		if(value == 26) {
			String key = ((DisplayItem)data).text;
			// indexOf finds the dot that showPage placed right after the number, so dots inside
			// entry names do not change the key.
			key = key.substring(0, key.indexOf("."));
			CatalogItem entry = (CatalogItem)this.content.entries.get(key);
			if(entry == null) {
				return;
			}
			// Type "0" entries go to the host as action 5; type "1" entries with a URL are loaded
			// here after the current URL and page are pushed.
			if(entry.catalogType.equals("0")) {
				Object[] args = new Object[]{entry.url, entry.name, "0", null, this.mode == 1?"1":"2"};
				this.host.dispatchAction(5, args);
			} else if(entry.catalogType.equals("1")) {
				if(entry.url != null && !entry.url.equals("")) {
					this.savedPageIndex = this.pageIndex;
					this.pageIndex = -1;
					// Without a baseUrl, or when the target is the fixed group address, that fixed
					// address is pushed instead of baseUrl.
					if(this.baseUrl == null || entry.url.equals("http://203.0.113.10/rdp/v5.0/Group.aspx")) {
						this.history.push("http://203.0.113.10/rdp/v5.0/Group.aspx[@#$]" + this.savedPageIndex);
					} else {
						this.setTitle(entry.name);
						this.history.push(this.baseUrl + "[@#$]" + this.savedPageIndex);
					}
					try {
						this.loadContent(entry.url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The screen refreshes even when the entry had no URL or loading failed.
				this.refresh(false, null);
			}
		} else if(value == 27) {
			this.prevPage();
		} else if(value == 28) {
			this.nextPage();
		} else if(value == 89) {
			this.host.dispatchCommand(98);
		} else if(value == 98) {
			Object[] args = new Object[] { this };
			this.host.dispatchAction(7, args);
		} else if(value == 99) {
			this.host.showMembership();
		} else if(value == 100) {
			this.host.dispatchCommand(18);
		} else if(value == 110) {
			// Deletes the cached copy of currentFileName on a separate thread and then reloads it;
			// the reload runs even if the delete failed.
			Thread deleteThread = new Thread() {
				private final ListScreen screen;

				{
					this.screen = ListScreen.this;
				}

				public void run() {
					FileConnection connection = null;
					try {
						String	fileName = MediaFileUtil.digestString(ListScreen.currentFileName);
						FileMediaStore store = FileMediaStore.getInstance();
						// The path is the cache directory plus the digest of currentFileName,
						// opened in mode 3, which is Connector.READ_WRITE.
						connection = (FileConnection)Connector.open(store.getCacheDir() + fileName, 3);
						if(connection.exists()){
							connection.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(connection != null) {
							try {
								connection.close();
							} catch (Exception e) {
								;
							}
							connection = null;
						}

					}

					ListScreen owner;
					owner = this.screen;
					// Decrementing first lets loadContent's nextPage bring back the same page.
					owner.pageIndex = owner.pageIndex - 1;
					try {
						ListScreen.reloadContent(this.screen, ListScreen.currentFileName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			deleteThread.start();
		} else if(value == 97) {
			// Follows the group's foreUrl the way a sub-catalog entry is opened, pushing the
			// current URL and page first.
			if(this.content.foreUrl != null && !this.content.foreUrl.equals("")) {
				this.savedPageIndex = this.pageIndex;
				this.pageIndex = -1;
				if(this.baseUrl == null || this.content.foreUrl.equals("http://203.0.113.10/rdp/v5.0/Group.aspx")) {
					this.setTitle("");
					this.history.push("http://203.0.113.10/rdp/v5.0/Group.aspx[@#$]" + this.savedPageIndex);
				} else {
					this.history.push(this.baseUrl + "[@#$]" + this.savedPageIndex);
				}
				try {
					this.loadContent(this.content.foreUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.refresh(false, null);
		} else if(value == 1) {
			this.popHistory();
		} else {
			this.host.handleKey(value, this);
		}
	}

	/**
	 * Works like onItemEvent for action 26, but a sub-catalog is opened by dispatching action 33
	 * with its URL and name instead of loading it here, and media entries carry no mode.
	 */
	public void onItemChosen(Object data) {
		if(data instanceof DisplayItem) {
			DisplayItem item = (DisplayItem)data;
			if(item.action == 26) {
				String key = ((DisplayItem)data).text;
				key = key.substring(0, key.indexOf("."));
				CatalogItem entry = (CatalogItem)this.content.entries.get(key);
				if(entry == null) {
					return;
				}
				if(entry.catalogType.equals("0")) {
					Object[] args = new Object[]{entry.url, entry.name, "0", null, null};
					this.host.dispatchAction(5, args);
				} else {
					if(entry.catalogType.equals("1") && entry.url != null && !entry.url.equals("")) {
						this.savedPageIndex = this.pageIndex;
						this.pageIndex = -1;
						if(this.baseUrl == null || entry.url.equals("http://203.0.113.10/rdp/v5.0/Group.aspx")) {
							this.setTitle("");
							this.history.push("http://203.0.113.10/rdp/v5.0/Group.aspx[@#$]" + this.savedPageIndex);
						} else {
							this.setTitle(entry.name);
							this.history.push(this.baseUrl + "[@#$]" + this.savedPageIndex);
						}
                        Object[] args = new Object[]{entry.url, entry.name};
                        this.host.dispatchAction(33, args);
					}
				}
			} else if(item.action == 28) {
				this.nextPage();
			} else if(item.action == 27) {
				this.prevPage();
			}
		}
	}

	public void hideNotify() {
		super.hideNotify();
		this.refresh(false, null);
	}

	/**
	 * Acts on value 29 only: sends the SMS from AppConfig, shows a fixed notice, then sets
	 * memberStatus to 1 and runs action 98. Exceptions are swallowed, so memberStatus changes only
	 * if both earlier calls succeed.
	 */
	public void accept(byte value) {
		if(value == 29) {
			try {
				UiController.sendSms(AppConfig.brandCode, AppConfig.smsContent);
				this.host.orderService(
						"\u60a8\u5df2\u7ecf\u9012\u4ea4\u5347\u7ea7\u4ff1\u4e50\u90e8\u9ad8\u7ea7\u4f1a\u5458\u7533\u8bf7,\u5f00\u901a\u6210\u529f\u540e\u6211\u4eec\u4f1a\u4ee5\u77ed\u4fe1\u7684\u65b9\u5f0f\u53d1\u9001\u901a\u77e5,\u656c\u8bf7\u7559\u610f!\n\u6536\u5230\u4f1a\u5458\u5f00\u901a\u77ed\u4fe1\u540e,\u8bf7\u91cd\u65b0\u8fd0\u884c"
								+ '\"' + "\u97f3\u4e50\u968f\u8eab\u542c" + '\"' + "."
								, null);
				AppConfig.memberStatus = 1;
				this.runAction(98);
			} catch (Exception err) {
			}
		}
	}

	public static void reloadContent(ListScreen screen, String fileName) throws Exception {
		screen.loadContent(fileName);
	}
}
