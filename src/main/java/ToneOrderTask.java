/**
 * Orders a ring tone for the content in contentId. submitOrder shows the tone's name. Soft-key
 * action 3 checks that AppConfig.mdn and contentId are non-empty, reporting through the owner's
 * orderService otherwise, then starts a thread that runs requestToneSet via runRequest. Other
 * actions go to the owner's handleKey.
 */
public class ToneOrderTask extends BaseScreen {
	private UiController owner;
	/**
	 * Empty by default, so action 3 refuses to order until a caller assigns it.
	 */
	public String contentId = "";

	public ToneOrderTask(UiController owner) {
		super(false);
		this.owner = owner;
		setTitle("设置彩铃");
		setStyle(AppConfig.menuLabels);
		setSoftKeys(new byte[] { 3 }, new byte[] { 1 });
	}

	public void onItemChosen(Object item) {
	}

	public void onCommand(int command, Object item) {
	}

	public void submitOrder(SubscribeInfo toneInfo) {
		setSoftKeys(new byte[]{3}, new byte[]{1});
		clearItems();
		DisplayItem item = new DisplayItem();
		item.visible = false;
		item.text = toneInfo.name;
		addItem(item);
	}

	public void onItemEvent(int paramInt, Object paramObject) {
		if (paramInt == 3) {
			if ((AppConfig.mdn == null) || (AppConfig.mdn.length() == 0)) {
				this.owner
						.orderService("没有取到您的手机号，您暂时不能订购彩铃.", null);
				return;
			}
			if ((this.contentId == null) || (this.contentId.length() == 0)) {
				this.owner.orderService("内容ID为空,不能订制.", null);
				return;
			}
			// the request runs off the UI thread
			Thread localThread = new Thread() {
				public void run() {
					ToneOrderTask.runRequest(ToneOrderTask.this,
							ToneOrderTask.this.contentId);
				}
			};
			localThread.start();
		} else {
			this.owner.handleKey(paramInt, this);
		}

	}

	private void requestToneSet(String paramString) {
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append("http://203.0.113.29/rdp/v5.0/tone/toneset.aspx?");
		localStringBuffer.append("contentid=").append(paramString);
		String url = localStringBuffer.toString();
		try {
			SongInfo songInfo = ServiceApi.getToneSet(url);
			// The popup is closed on both the result path and the exception path before anything
			// is reported.
			showPopup(false, null);
			if (songInfo == null) {
				this.owner.orderService("访问服务器失败", null);
				return;
			}

			// A non-null owner carries a message that is shown instead of any status handling.
			if (songInfo != null && songInfo.owner != null) {
				this.owner.orderService(songInfo.owner.info, null);
				return;
			}
 
			// title is a status code: "1" reports url when artist is "000000" or starts with "3",
			// else a generic failure; "0" hands url to the owner as action 37; "2" reports url;
			// any other title reports nothing.
			if (songInfo.title != null && songInfo.title.equals("1")) {
				if (songInfo.artist != null && songInfo.artist.equals("000000")) {
					this.owner.orderService(songInfo.url, null);
				} else if (songInfo.artist != null
						&& songInfo.artist.startsWith("3")) {
					this.owner.orderService(songInfo.url, null);
				} else {
					this.owner.orderService("系统错误，订制失败", null);
				}
			} else if (songInfo.title != null && songInfo.title.equals("0")) {
				this.owner.dispatchAction(37, new Object[] { songInfo.url });
			} else if (songInfo.title != null && songInfo.title.equals("2")) {
				this.owner.orderService(songInfo.url, null);
			}

		} catch (Exception e) {
			showPopup(false, null);
			UiController.showAlert(e.getMessage());
			e.printStackTrace();
		}
	}

	public static void runRequest(ToneOrderTask task,String contentId) {
		task.requestToneSet(contentId);
	}
}
