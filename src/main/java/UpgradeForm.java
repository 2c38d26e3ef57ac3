/**
 * 改版升级画面类
 * 
 */
public class UpgradeForm extends BaseScreen {

    private UiController manager;

    /**
     * 构造方法
     */
    public UpgradeForm(UiController manager) {
        super(false);
        this.manager = manager;
    }

    /**
     * 菜单点击事件处理
     */
    public void onItemEvent(int messageId, Object highlightedItem) {
        // Commands 0 and 1 both leave via command 4.
        switch (messageId) {
        case 0:
        case 1:
            manager.dispatchCommand(4);
            break;
        case 29:
            // For command 29 the highlighted item is the choice built in showUpgradeOptions: row 0
            // is online upgrade and row 1 is SMS upgrade.
            LayoutConfig upgrades = (LayoutConfig)highlightedItem;
            if (upgrades.chosenRow == 0) {
                try {
                    // Opens the upgrade URL through the platform, then flags the app to exit,
                    // since MIDP devices may act on such a request only after the MIDlet quits;
                    // failures are only logged.
                    UiController.midlet.platformRequest(AppConfig.upgradeUrl);
                    UiController.exitRequested = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (upgrades.chosenRow == 1) {
                // SMS upgrade hands over to a new PhoneUpgradeScreen, set directly on the display.
                PhoneUpgradeScreen phoneUpgrade = new PhoneUpgradeScreen(manager);
                phoneUpgrade.initForm();
                UiController.display.setCurrent(phoneUpgrade);
            }
            break;
        default:
        }
    }

    /**
     * 菜单选择事件处理
     * 
     * @param menuId
     * @param data
     */
    public void onCommand(int menuId, Object data) {
    }

    /**
     * 普通按键消息派发
     * 
     * @param key
     */
    public void onItemChosen(Object key) {
    }

    /**
     * 显示升级选项画面
     * 
     * @param message
     */
    public void showUpgradeOptions(String message) {
        // Rebuilds the form each time with the upgrade info, the two-row choice, a note that
        // online upgrade may fail on some phones, and an empty trailing item.
        clearItems();
        setTitle(AppConfig.menuLabels[29]);
        setOptions(AppConfig.menuLabels);
        setSoftKeys(new byte[] { 29 }, // select actions
                new byte[] { 1 }); // right command
        DisplayItem[] toc = new DisplayItem[2];
        toc[0] = new DisplayItem();
        toc[0].text = AppConfig.upgradeInfo;
        toc[0].visible = false;
        addItem(toc[0]);

        LayoutConfig upgrade = new LayoutConfig();
        upgrade.alignment = 0;
        // The choice is as wide as the screen less spacing and margin.
        upgrade.maxWidth = BaseScreen.screenWidth - BaseScreen.spacing - BaseScreen.margin;
        upgrade.lines = new String[] { "直接在线升级",
                "短信方式升级" };
        addChoiceItem(upgrade);

        toc[1] = new DisplayItem();
        toc[1].visible = false;
        toc[1].text = "部分手机可能不支持直接在线升级方式,直接在线升级失败时请选择短信方式升级。";
        addItem(toc[1]);

        addItem(new DisplayItem());
    }
}
