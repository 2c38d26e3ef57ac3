/**
 * Lets the user choose the start and end hour of scheduled downloads, kept in ConfigStore as hour
 * strings. buildForm parses the stored strings into indices of the hours table and shows the
 * matching labels in two TextBlocks. onCommand steps the chosen block's hour down or up, wrapping
 * between 0 and 24. onItemEvent with code 33 writes both indices back as strings and saves. The
 * startHour and endHour fields carry the picked values from the form to the save.
 */
public class DownloadTimeScreen extends BaseScreen implements ActionHandler {
	private UiController midlet;
	public ConfigStore settings;
    public TextBlock startTime;
    public TextBlock endTime;
  
    /**
     * Indices into hours, kept in step with the TextBlock labels; these numbers, not the label
     * text, are what gets saved.
     */
    public int startHour;
    public int endHour;

    /**
     * 25 labels where index i holds hour i, so valid indices run 0 to 24; onCommand wraps within
     * exactly this range.
     */
    public String[] hours = {
			"00:00",
            "01:00",
            "02:00",
            "03:00",
            "04:00",
            "05:00",
            "06:00",
            "07:00",
            "08:00",
            "09:00",
            "10:00",
            "11:00",
            "12:00",
            "13:00",
            "14:00",
            "15:00",
            "16:00",
            "17:00",
            "18:00",
            "19:00",
            "20:00",
            "21:00",
            "22:00",
            "23:00",
            "24:00"
	};

	public DownloadTimeScreen(UiController midlet) {
		super(false);
		this.settings = ConfigStore.getInstance();
		setTitle("设置下载时间");
		this.midlet = midlet;
		setStyle(AppConfig.menuLabels);
		byte okKey = 33;
		byte backKey = 1;
		setSoftKeys(new byte[] { okKey }, new byte[] { backKey });
		buildForm();
	}

	/**
	 * Rebuilds the form from stored settings in a fixed order: intro text, hidden spacer, start
	 * block, hidden spacer, end block.
	 */
	public void buildForm() {
		byte okKey = 33;
		byte backKey = 1;
		setSoftKeys(new byte[] { okKey }, new byte[] { backKey });
		clearItems();

		DisplayItem di = new DisplayItem();
		di.text = "请用导航左键和导航右键设置定时下载任务的起始时间和终止时间";
		di.visible = false;
		addItem(di);

		this.startTime = new TextBlock();
		this.startTime.maxWidth = BaseScreen.screenWidth - BaseScreen.spacing - BaseScreen.margin;
		// Integer.parseInt throws NumberFormatException on a non-numeric setting, and it leaves
		// this method. For example "7" gives index 7 and the label "07:00"; if the check fails,
		// the label stays unset and startHour keeps its previous value.
		int startValue = Integer.parseInt(this.settings.downloadStartHour);
		if (startValue >= 0 && startValue <= this.hours.length) {
			this.startTime.text = this.hours[startValue];
			this.startHour = startValue;
		}
		this.endTime = new TextBlock();
		this.endTime.maxWidth = BaseScreen.screenWidth - BaseScreen.spacing - BaseScreen.margin;
		int endValue = Integer.parseInt(this.settings.downloadEndHour);
		if (endValue >= 0 && endValue <= this.hours.length) {
			this.endTime.text = this.hours[endValue];
			this.endHour = endValue;
		}

		DisplayItem tip = new DisplayItem();
		tip.text = "";
		tip.visible = false;
		addItem(tip);
		addItem(this.startTime);

		tip = new DisplayItem();
		tip.text = "";
		tip.visible = false;
		addItem(tip);
		addItem(this.endTime);

		String message = "" + this.startTime.text + "~" + this.endTime.text + ""
				+ this.startHour + "" + this.endHour + "点将自动下载队列里的内容。";
	}

	public void onItemChosen(Object textblock) {
	}

	/**
	 * dir 0 steps the hour down and dir 1 steps it up; any other dir leaves the hour as it is but
	 * still resets the label. For example startHour 0 with dir 0 becomes 24 ("24:00"), and 24 with
	 * dir 1 becomes 0.
	 */
	public void onCommand(int dir, Object textblock) {
		if (textblock.equals(startTime)) {
			if (dir == 0) {
				this.startHour -= 1;
				if (this.startHour < 0) {
					this.startHour = 24;
				}
			} else if (dir == 1) {
				this.startHour += 1;
				if (this.startHour > 24) {
					this.startHour = 0;
				}
			}
			this.startTime.text = this.hours[this.startHour];
		} else if (textblock.equals(this.endTime)) {
			if (dir == 0) {
				this.endHour -= 1;
				if (this.endHour < 0) {
					this.endHour = 24;
				}
			} else if (dir == 1) {
				this.endHour += 1;
				if (this.endHour > 24) {
					this.endHour = 0;
				}
			}
			this.endTime.text = this.hours[this.endHour];
		}

	}

	/**
	 * Code 33 stores both indices as decimal strings, e.g. 8 becomes "8", saves, then calls
	 * orderService with an empty message; every other code goes to the controller.
	 */
	public void onItemEvent(int n, Object item) {
		if (n == 33) {

			settings.downloadStartHour = String.valueOf(this.startHour);
			settings.downloadEndHour = String.valueOf(this.endHour);
			settings.save();
			midlet.orderService("", null);
		} else {
			midlet.handleKey(n, this);
		}
	}

	/**
	 * Goes back whatever byte is passed.
	 */
	public void accept(byte n) {
		midlet.goBack();
	}

}
