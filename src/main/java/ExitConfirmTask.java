/**
 * Asks the user to confirm exiting. Soft-key action 3 copies PlayerCanvas's volume, play mode,
 * list mode, search query and backlight mode into the ConfigStore singleton, saves it, then sets
 * UiController.exitRequested; action 5 returns through the owner's goBack.
 */
public class ExitConfirmTask extends BaseScreen {
	public UiController owner;

	public ExitConfirmTask(UiController owner) {
		super(false);
		this.owner = owner;
		setTitle("退出确认");
		setStyle(AppConfig.menuLabels);
		setSoftKeys(new byte[] { 3 }, new byte[] { 5 });

		DisplayItem blank = new DisplayItem();
		blank.visible = false;
		addItem(blank);
		addItem(blank);

		DisplayItem message = new DisplayItem();
		message.visible = false;
		message.text = AppConfig.exitConfirmText;
		message.layout = 1;
		addItem(message);
	}

	public void onItemChosen(Object item) {
	}

	public void onCommand(int command, Object item) {
	}

	public void onItemEvent(int action, Object parameter) {
		switch (action) {
		case 3:
			ConfigStore localConfigStore = ConfigStore.getInstance();
			// Numeric player settings become strings by concatenation with an empty string; the
			// search query is stored as is.
			localConfigStore.volumeLevel = ("" + PlayerCanvas.volumeLevel);
			localConfigStore.playMode = ("" + PlayerCanvas.playMode);
			localConfigStore.listMode = ("" + PlayerCanvas.listMode);
			localConfigStore.searchQuery = PlayerCanvas.searchQuery;
			localConfigStore.backlightMode = ("" + PlayerCanvas.backlightMode);
			localConfigStore.save();

			UiController.exitRequested = true;
			break; 
		case 5: {
			this.owner.goBack();
			break;
		}
		}
	}
}
