public class ExitConfirmTask extends BaseScreen {
	public UiController owner;

	public ExitConfirmTask(UiController owner) {
		super(false);
		this.owner = owner;
		setTitle("退出确认");
		setStyle(AppConfig.menuLabels);
		setSoftKeys(new byte[] { 3 }, new byte[] { 5 });

		DisplayItem localDisplayItem1 = new DisplayItem();
		localDisplayItem1.visible = false;
		addItem(localDisplayItem1);
		addItem(localDisplayItem1);

		DisplayItem localDisplayItem2 = new DisplayItem();
		localDisplayItem2.visible = false;
		localDisplayItem2.text = AppConfig.exitConfirmText;
		localDisplayItem2.layout = 1;
		addItem(localDisplayItem2);
	}

	public void onItemChosen(Object paramObject) {
	}

	public void onCommand(int paramInt, Object paramObject) {
	}

	public void onItemEvent(int action, Object parameter) {
		switch (action) {
		case 3:
			ConfigStore localConfigStore = ConfigStore.getInstance();
			localConfigStore.setting5 = ("" + PlayerCanvas.volumeLevel);
			localConfigStore.setting6 = ("" + PlayerCanvas.playMode);
			localConfigStore.setting7 = ("" + PlayerCanvas.listMode);
			localConfigStore.setting8 = PlayerCanvas.searchQuery;
			localConfigStore.setting9 = ("" + PlayerCanvas.backlightMode);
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
