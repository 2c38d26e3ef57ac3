/*
 * Shows one page of content items fetched through ServiceApi.loadContentPage for a keyword. open
 * chooses soft keys from AppConfig.memberStatus, AppConfig.statusCode and the list type, fetches
 * page pageIndex, then lets showPage add numbered rows and updateNavItems append next/previous
 * rows. Moving between pages does not fetch here: prevPage, nextPage and reloadPage dispatch
 * controller action 5 with keyword, source, mode, page number and a type value. Choosing a row
 * dispatches action 12 with the item's url, groupCode and type. Action 110 deletes a cache file
 * whose name is derived from cachePath, then reloads the page.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public class TrackListScreen extends BaseScreen implements ActionHandler {
	private UiController midlet;
	public String title;
	public String source;
	private ContentPage page;
	/**
	 * Digested by MediaFileUtil to name the cache file that action 110 deletes.
	 */
	public static String cachePath = "";

	/**
	 * 1-based page number; prevPage and nextPage change it before they dispatch.
	 */
	public int pageIndex = 1;
	public String keyword;
	public int pageSize;
	/**
	 * Appended to item urls as "from=" and passed in action 5. When it is "1", open stops on an
	 * empty page instead of showing it.
	 */
	public String mode = "0";

	/**
	 * Created in open; their action codes 27 and 28 send a row choice to prevPage or nextPage.
	 */
	private DisplayItem prevItem = null;
	private DisplayItem nextItem = null;

	public Image mmsIcon = null;
	public Image musicIcon = null;
	public Image videoIcon = null;

	/**
	 * 1 or 2; selects the soft key set and becomes the "1"/"2" value passed on in dispatched
	 * actions.
	 */
	public int type = 1;

	public TrackListScreen(UiController midlet) {
		super(false);
		this.midlet = midlet;
		setStyle(AppConfig.menuLabels);
		// If an image fails to load, it and every image after it stay null, and rows of those
		// kinds get no icon.
		try {
			mmsIcon = Image.createImage("/mms.png");
			musicIcon = Image.createImage("/1.png");
			videoIcon = Image.createImage("/video.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Soft key 97 is added only when infoText is non-empty. Type 2 also adds 99. In the first
	 * branch non-members get 89; in the second they get 98, and type 2 there also adds 100. A type
	 * other than 1 or 2 leaves the soft keys unchanged.
	 */
	public void showPage(ContentPage page, int pageNumber) {
		int theme = AppConfig.statusCode;
		int ss = AppConfig.memberStatus;
		if (theme == 0 || theme == -1 || ss == 1) {
			if (type == 1) {
				if (AppConfig.memberStatus == 1) {
					if (page.infoText != null && page.infoText.length() != 0) {
						setSoftKeys(new byte[] { 26, 27, 28, 97, 110, 18, 2 }, new byte[] { 1 });
					} else {
						setSoftKeys(new byte[] { 26, 27, 28, 110, 18, 2 }, new byte[] { 1 });
					}
				} else {
					if (page.infoText != null && page.infoText.length() != 0) {
						setSoftKeys(new byte[] { 26, 27, 28, 97, 110, 89, 18, 2 }, new byte[] { 1 });
					} else {
						setSoftKeys(new byte[] { 26, 27, 28, 110, 89, 18, 2 }, new byte[] { 1 });
					}
				}
			} else if (type == 2) {
				if (AppConfig.memberStatus == 1) {
					if (page.infoText != null && page.infoText.length() != 0) {
						setSoftKeys(new byte[] { 26, 27, 28, 97, 110, 99, 18, 2 }, new byte[] { 1 });
					} else {
						setSoftKeys(new byte[] { 26, 27, 28, 110, 99, 18, 2 }, new byte[] { 1 });
					}
				} else {
					if (page.infoText != null && page.infoText.length() != 0) {
						setSoftKeys(new byte[] { 26, 27, 28, 97, 110, 89, 99, 18, 2 }, new byte[] { 1 });
					} else {
						setSoftKeys(new byte[] { 26, 27, 28, 110, 89, 99, 18, 2 }, new byte[] { 1 });
					}
				}
			}

		} else {
			if (type == 1) {
				if (AppConfig.memberStatus == 1) {
					if (page.infoText != null && page.infoText.length() != 0) {
						setSoftKeys(new byte[] { 26, 27, 28, 97, 110, 18, 2 }, new byte[] { 1 });
					} else {
						setSoftKeys(new byte[] { 26, 27, 28, 110, 18, 2 }, new byte[] { 1 });
					}
				} else {
					if (page.infoText != null && page.infoText.length() != 0) {
						setSoftKeys(new byte[] { 26, 27, 28, 97, 110, 98, 18, 2 }, new byte[] { 1 });
					} else {
						setSoftKeys(new byte[] { 26, 27, 28, 110, 98, 18, 2 }, new byte[] { 1 });
					}
				}
			} else if (type == 2) {
				if (AppConfig.memberStatus == 1) {
					if (page.infoText != null && page.infoText.length() != 0) {
						setSoftKeys(new byte[] { 26, 27, 28, 97, 110, 100, 99, 18, 2 }, new byte[] { 1 });
					} else {
						setSoftKeys(new byte[] { 26, 27, 28, 110, 100, 99, 18, 2 }, new byte[] { 1 });
					}
				} else {
					if (page.infoText != null && page.infoText.length() != 0) {
						setSoftKeys(new byte[] { 26, 27, 28, 97, 110, 98, 100, 99, 18, 2 }, new byte[] { 1 });
					} else {
						setSoftKeys(new byte[] { 26, 27, 28, 110, 98, 100, 99, 18, 2 }, new byte[] { 1 });
					}
				}
			}
		}

		midlet.styleScreen(this);

		clearItems();
		setTitle(page.title);

		for (int i = 1; i <= page.items.size(); i++) {
			// Keys are absolute positions across pages: pageNumber 2, pageSize 10, i 1 gives "11",
			// shown as "11.title".
			String key = (((pageNumber - 1) * pageSize) + i) + "";
			TopicItem item = (TopicItem) page.items.get(key);
			DisplayItem di = new DisplayItem();
			di.visible = true;
			di.text = key + "." + item.title;
			di.action = 26;
			// Type codes "0"-"2", "3"/"5"/"8" and "4"/"6"/"7" choose the mms, music and video
			// icons; any other code gets no icon.
			if (item.type.equals("0") || item.type.equals("1") || item.type.equals("2")) {
				di.icon = mmsIcon;
			}
			if (item.type.equals("3") || item.type.equals("5") || item.type.equals("8")) {
				di.icon = musicIcon;
			}
			if (item.type.equals("4") || item.type.equals("6") || item.type.equals("7")) {
				di.icon = videoIcon;
			}
			addItem(di);
		}

	}

	/**
	 * Returns false if the fetch gives null, or if mode is "1" and the page has no items. In that
	 * case it shows the page error through showAlert, or calls orderService with an empty message
	 * when there is no error.
	 */
	public boolean open(String keyword, String source, int type) throws Exception {
		System.gc();
		this.type = type;
		// This check stands apart from the chain below. For a non-member with statusCode 0 or -1,
		// the chain's final else sets the same keys again.
		if (AppConfig.memberStatus != 1 && (AppConfig.statusCode == 0 || AppConfig.statusCode == -1)) {
			if (type == 1) {
				setSoftKeys(new byte[] { 26, 27, 28, 110, 89, 18, 2 }, new byte[] { 1 });
			} else if (type == 2) {
				setSoftKeys(new byte[] { 26, 27, 28, 110, 89, 99, 18, 2 }, new byte[] { 1 });
			}
		}
		if (AppConfig.memberStatus == 1 && (AppConfig.statusCode == 0 || AppConfig.statusCode == -1)) {
			if (type == 1) {
				setSoftKeys(new byte[] { 26, 27, 28, 110, 18, 2 }, new byte[] { 1 });
			} else if (type == 2) {
				setSoftKeys(new byte[] { 26, 27, 28, 110, 99, 18, 2 }, new byte[] { 1 });
			}
		} else if (AppConfig.memberStatus != 1 && AppConfig.statusCode == 1) {
			if (type == 1) {
				setSoftKeys(new byte[] { 26, 27, 28, 110, 98, 18, 2 }, new byte[] { 1 });
			} else if (type == 2) {
				setSoftKeys(new byte[] { 26, 27, 28, 110, 98, 100, 99, 18, 2 }, new byte[] { 1 });
			}
		} else if (AppConfig.memberStatus == 1 && AppConfig.statusCode == 1) {
			if (type == 1) {
				setSoftKeys(new byte[] { 26, 27, 28, 110, 18, 2 }, new byte[] { 1 });
			} else if (type == 2) {
				setSoftKeys(new byte[] { 26, 27, 28, 110, 100, 99, 18, 2 }, new byte[] { 1 });
			}
		} else {
			if (type == 1) {
				setSoftKeys(new byte[] { 26, 27, 28, 110, 89, 18, 2 }, new byte[] { 1 });
			} else if (type == 2) {
				setSoftKeys(new byte[] { 26, 27, 28, 110, 89, 99, 18, 2 }, new byte[] { 1 });
			}
		}
		midlet.styleScreen(this);

		this.keyword = keyword;

		this.nextItem = new DisplayItem();
		this.nextItem.text = "";
		this.nextItem.action = 28;
		this.prevItem = new DisplayItem();
		this.prevItem.text = "";
		this.prevItem.action = 27;

		// Read before fetching because fetchPage and the key arithmetic in showPage both use it.
		pageSize = AppConfig.pageSize;
		page = fetchPage(pageIndex);
		if (page == null) {
			return false;
		}

		if (mode != null && mode.equals("1") && page.items.size() == 0) {
			if (page.error != null) {
				UiController.showAlert("" + page.error.info);
				return false;
			}
			midlet.orderService("", null);
			return false;
		}

		// showPage clears the list first, so the navigation rows are appended after the item rows.
		showPage(page, pageIndex);
		updateNavItems(page.pageCount);
		refresh(false, null);

		updateSelection();
		return true;
	}

	/**
	 * Does nothing when there are no pages or when already on page 1. Otherwise it steps back,
	 * e.g. 3 to 2, and lets the controller reload through action 5.
	 */
	private void prevPage() {
		if (page.pageCount == 0) {
			return;
		}
		if ((pageIndex - 1) < 1) {
			return;
		}
		pageIndex = pageIndex - 1 <= 1 ? 1 : pageIndex - 1;
		midlet.dispatchAction(5, new Object[] { keyword, source, mode, pageIndex + "",
				this.type == 1 ? "1" : "2" });
	}

	/**
	 * Does nothing on the last page; e.g. pageIndex 2 with 3 pages becomes 3 and is dispatched.
	 */
	private void nextPage() {
		int pageCount = page.pageCount;
		if (pageCount == 0) {
			return;
		}
		if ((pageIndex + 1) > pageCount) {
			return;
		}
		pageIndex = pageIndex + 1 >= pageCount ? pageCount : pageIndex + 1;
		midlet.dispatchAction(5, new Object[] { keyword, source, mode, pageIndex + "",
				this.type == 1 ? "1" : "2" });
	}

	/**
	 * Exceptions from the service call leave this method and go up through open.
	 */
	private ContentPage fetchPage(int pageNumber) throws Exception {
		ContentPage result = null;

		result = ServiceApi.loadContentPage(keyword, pageNumber, pageSize);

		refresh(false, null);
		return result;
	}

	/**
	 * With pageIndex 2 of 5 the labels read "3/5)" and "1/5)". Only next is added on page 1, only
	 * previous on the last page, and both in between; nothing is added with 0 or 1 pages.
	 */
	private void updateNavItems(int pageCount) {
		this.nextItem.text = (pageIndex + 1) + "" + "/" + pageCount + ")";
		this.prevItem.text = (pageIndex - 1) + "" + "/" + pageCount + ")";
		if (pageCount > 1) {
			if (pageIndex == 1) {
				try {
					addItem(nextItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (pageIndex == pageCount) {
				try {
					addItem(prevItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					addItem(nextItem);
					addItem(prevItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onItemChosen(Object item) {
		if (item instanceof DisplayItem) {
			DisplayItem selected = (DisplayItem) item;
			if (selected.action == 26) {
				onItemEvent(26, item);
			} else if (selected.action == 28) {
				this.nextPage();
			} else if (selected.action == 27) {
				this.prevPage();
			}
		}

	}

	/**
	 * Direction 0 goes to the previous page and 1 to the next.
	 */
	public void onCommand(int commandId, Object target) {
		if (commandId == 0) {
			prevPage();
		} else if (commandId == 1) {
			nextPage();
		}
	}

	public void onItemEvent(int action, Object target) {
		if (target instanceof DisplayItem) {
			DisplayItem item = (DisplayItem) target;
			if (action == 26) {
				String key = item.text;
				// The row's number is the absolute key into page.items, as set up in showPage.
				key = key.substring(0, key.indexOf("."));
				Object[] params = new Object[3];
				TopicItem n = (TopicItem) page.items.get(key);
				String url = n.url;
				String fileName = n.groupCode;
				if (url != null) {
					try {
						// For example url "x?id=1" with mode "0" gives "x?id=1&from=0". A null url
						// still dispatches action 12 with three null parameters.
						params[0] = url + "&from=" + mode;
						params[1] = fileName;
						params[2] = this.type == 1 ? "1" : "2";
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				midlet.dispatchAction(12, params);
			} else if (action == 3) { // 刷新页面
				refresh(false, null);
			}
			// 上一页
			else if (action == 27) {
				prevPage();
			}
			// 下一页
			else if (action == 28) {
				nextPage();
			}
			else if (action == 89) {
				midlet.dispatchCommand(98);
			}

			else if (action == 97) {
				// Nothing happens when the page has no info text.
				if (page.infoText == null || page.infoText.length() == 0) {

				} else {
					midlet.dispatchAction(11, new Object[] { page.infoText });
				}
			} else if (action == 98) {

				midlet.dispatchAction(7, new Object[] { this });
			} else if (action == 99) {
				midlet.showMembership();
			} else if (action == 100) {
				this.midlet.dispatchCommand(18);
			} else if (action == 110) {
				// 删除缓存文件后重新加载当前页
				FileConnection file = null;
				try {
					// The file path is the cache directory plus the digest of cachePath. Failures
					// are only printed, the connection is closed in finally, and the page is
					// reloaded either way.
					String path = MediaFileUtil.digestString(cachePath);
					FileMediaStore store = FileMediaStore.getInstance();
					path = store.getCacheDir() + path;
					file = (FileConnection) Connector.open(path, Connector.READ_WRITE);
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (file != null) {
						try {
							file.close();
						} catch (Exception ex) {
							;
						}
						file = null;
					}
				}
				this.reloadPage();
			}

			else {
				midlet.handleKey(action, this);
			}
		} else {
			midlet.handleKey(action, this);
		}
	}

	/**
	 * Passes null in the type position, where prevPage and nextPage pass "1" or "2".
	 */
	private void reloadPage() {
		if (page.pageCount == 0) {
			return;
		}
		midlet.dispatchAction(5, new Object[] { keyword, source, mode, pageIndex + "", null });
	}

	/**
	 * Byte 29 sends the membership SMS, shows a notice, marks the user as a member and runs action
	 * 98. Any exception is swallowed; if sendSms throws, memberStatus stays unchanged.
	 */
	public void accept(byte n) {
		if (n == 29) {
			try {
				UiController.sendSms(AppConfig.brandCode, AppConfig.smsContent);
				midlet.orderService("您已经递交升级俱乐部高级会员申请,开通成功后我们会以短信的方式发送通知,敬请留意!\n收到会员开通短信后,请重新运行\"音乐随身听\".", null);
				AppConfig.memberStatus = 1;
				runAction(98);
			} catch (Exception e) {

			}
		}
	}

}
