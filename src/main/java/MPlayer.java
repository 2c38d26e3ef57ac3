import javax.microedition.midlet.MIDlet;

public class MPlayer extends MIDlet {

    private UiController manager;

    public boolean initialized = false;
    public boolean verified = false;

    public void startApp() {
        if (manager == null) {
            manager = new UiController(this);
            manager.initScreens();
            if (AppConfig.startupError == null || AppConfig.startupError.length() == 0) {
                fetchServiceInfo();
            }
            manager.resumeFlow();
            manager
                    .setColorScheme((byte) 4);
        }
    }

    public void pauseApp() {
        System.out.println("enter pause");
        manager.resultScreen.pause();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void exitApp() {
        try {
            System.gc();
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception e) {
        }
    }

    public void fetchServiceInfo() {
        try {
            ServiceInfo serviceInfo = ServiceApi.getServiceInfo(
                    "http://203.0.113.29/rdp/v5.0/serviceinfo.aspx?flat=1&version="
                            + AppConfig.version);
            if (serviceInfo.error != null) {
                UiController.needsRefresh = true;
                AppConfig.noticeMessage = serviceInfo.error.message;
            } else if (serviceInfo.status == null || serviceInfo.status.equals("")) {
                UiController.needsRefresh = true;
                AppConfig.noticeMessage = "目前检测到您的手机网络异常，只能使用离线播放功能。";
            } else {
                AppConfig.smsContent = serviceInfo.smsContent;
                AppConfig.smsNumbers = serviceInfo.smsNumbers;
                String codes[] = MediaFileUtil.splitString(AppConfig.smsNumbers, "|");
                AppConfig.freeSmsNumber = codes[0];
                AppConfig.premiumSmsNumber = codes[1];
                AppConfig.extraInfo = serviceInfo.extraInfo;
                if (AppConfig.extraInfo == "") {
                    AppConfig.extraInfo = null;
                }
                AppConfig.serviceLevel = Integer.parseInt(serviceInfo.serviceLevel);
                AppConfig.serviceCode = Integer.parseInt(serviceInfo.serviceCode);
                AppConfig.upgradeUrl = serviceInfo.upgradeUrl;
                AppConfig.upgradeInfo = serviceInfo.upgradeInfo;
                AppConfig.upgradeFlag = serviceInfo.upgradeFlag;
                AppConfig.notice = serviceInfo.notice;
                AppConfig.hints = serviceInfo.hints;
                LabeledBlob info = ServiceApi.getInfo("Constitution");
                if (info.text != null) {
                    AppConfig.constitution = info.text;
                }

                String verFlag = serviceInfo.flags.substring(2, 3);
                if (!verFlag.equals("0")) {
                    String verType = serviceInfo.flags.substring(3);
                    if (verType.equals("0")) {

                    }
                }
                try {
                    AppConfig.chargeType = Byte.parseByte(serviceInfo.chargeType);
                    AppConfig.chargeFee = Integer.parseInt(serviceInfo.chargeFee);
                    AppConfig.statusCode = Byte.parseByte(serviceInfo.status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (serviceInfo.helpText != null) {
                    AppConfig.helpText = serviceInfo.helpText;
                }
                if (serviceInfo.subscriptionInfo != null) {
                    AppConfig.subscriptionInfo = serviceInfo.subscriptionInfo;
                }
                if (serviceInfo.marquee != null) {
                    AppConfig.marqueeText = serviceInfo.marquee;
                }
                if (serviceInfo.tipText != null) {
                    AppConfig.tipText = serviceInfo.tipText;
                }
                if (AppConfig.hints != null && !AppConfig.hints.equals("")) {
                    // 解析hint
                    MenuCanvas.hintPool = MediaFileUtil.splitString(
                            AppConfig.hints, "|");
                    MenuCanvas.pickRandomHint();
                }

                if (serviceInfo.upgradeFlag.equals("0")) {
                    AppConfig.upgradeVersion = serviceInfo.upgradeVersion;
                    AppConfig.upgradeUrl = serviceInfo.upgradeUrl;
                    manager.hasUpdate = true;
                    UiController.needsRefresh = true;
                }
                if (serviceInfo.notice != null && serviceInfo.notice.length() == 0) {

                }
            }
        } catch (Exception e) {
            UiController.needsRefresh = true;
            AppConfig.noticeMessage = "目前检测到您的手机网络异常，请关闭此程序后重新运行。";
            AppConfig.startupError = "目前检测到您的手机网络异常，请关闭此程序后重新运行。";
            e.printStackTrace();
        }
    }
}
