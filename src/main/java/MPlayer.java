/*
 * MIDlet entry point. On first start it builds the UiController and its screens, then, on a
 * background thread, fetches service settings from a remote endpoint into AppConfig fields. After
 * that it resumes the controller's flow at screen state 4. fetchServiceInfo reports failures only
 * by setting AppConfig.noticeMessage and UiController.needsRefresh, so the app still starts when
 * the service is unreachable.
 */
import javax.microedition.midlet.MIDlet;

public class MPlayer extends MIDlet {

    private UiController manager;

    public boolean initialized = false;
    public boolean verified = false;

    public void startApp() {
        // The MIDlet lifecycle can call startApp again after pauseApp; the null check limits setup
        // to the first start.
        if (manager == null) {
            manager = new UiController(this);
            manager.initScreens();
            // The service check runs on a thread of its own: a phone that asks leave for the
            // network asks it through the event thread, which startApp would be holding.
            new Thread() {
                public void run() {
                    // The fetch is skipped when a startup error is already recorded, but the flow
                    // resumes in either case.
                    if (AppConfig.startupError == null || AppConfig.startupError.length() == 0) {
                        fetchServiceInfo();
                    }
                    manager.resumeFlow();
                    manager
                            .setScreenState((byte) 4);
                }
            }.start();
        }
    }

    public void pauseApp() {
        System.out.println("enter pause");
        // Pausing the app pauses playback on the controller's player screen.
        manager.playerScreen.pausePlayback();
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Any exception during shutdown is swallowed.
     */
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
                            + AppConfig.clientVersion);
            // There are three outcomes: a service error shows its info text, an empty member field
            // shows an offline-only notice, and anything else is applied to AppConfig.
            if (serviceInfo.error != null) {
                UiController.needsRefresh = true;
                AppConfig.noticeMessage = serviceInfo.error.info;
            } else if (serviceInfo.member == null || serviceInfo.member.equals("")) {
                UiController.needsRefresh = true;
                AppConfig.noticeMessage = "目前检测到您的手机网络异常，只能使用离线播放功能。";
            } else {
                AppConfig.smsContent = serviceInfo.port;
                // sendInfo must hold at least two "|"-separated codes; the first becomes
                // channelCode and the second brandCode.
                String codes[] = MediaFileUtil.splitString(serviceInfo.sendInfo, "|");
                AppConfig.channelCode = codes[0];
                AppConfig.brandCode = codes[1];
                AppConfig.wapUrl = serviceInfo.drm;
                // An empty value is stored as null.
                if ("".equals(AppConfig.wapUrl)) {
                    AppConfig.wapUrl = null;
                }
                // These two parses sit outside the inner try, so a non-numeric count or package
                // size falls to the outer catch and shows the network error.
                AppConfig.pageSize = Integer.parseInt(serviceInfo.itemCount);
                AppConfig.chunkSize = Integer.parseInt(serviceInfo.packageSize);
                AppConfig.upgradeUrl = serviceInfo.updateUrl;
                AppConfig.upgradeInfo = serviceInfo.updateInfo;
                AppConfig.upgradeFlag = serviceInfo.needUpdate;
                AppConfig.mdn = serviceInfo.mdn;
                AppConfig.hints = serviceInfo.searchInfo;
                LabeledBlob info = ServiceApi.getInfo("Constitution");
                if (info.label != null) {
                    AppConfig.constitution = info.label;
                }

                // deviceControl needs at least three characters; otherwise substring throws into
                // the outer catch.
                String verFlag = serviceInfo.deviceControl.substring(2, 3);
                if (!verFlag.equals("0")) {
                    String verType = serviceInfo.deviceControl.substring(3);
                    if (verType.equals("0")) {

                    }
                }
                // These run in order, so a failed parse skips the remaining assignments of the
                // three; the error is only logged.
                try {
                    AppConfig.subscribeState = Byte.parseByte(serviceInfo.order);
                    AppConfig.bufferSize = Integer.parseInt(serviceInfo.bufferSize);
                    AppConfig.statusCode = Byte.parseByte(serviceInfo.member);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Optional texts replace their AppConfig defaults only when present.
                if (serviceInfo.orderInfo != null) {
                    AppConfig.productInfo = serviceInfo.orderInfo;
                }
                if (serviceInfo.bodyInfo != null) {
                    AppConfig.subscriptionInfo = serviceInfo.bodyInfo;
                }
                if (serviceInfo.scrollInfo != null) {
                    AppConfig.marqueeText = serviceInfo.scrollInfo;
                }
                if (serviceInfo.welcomeInfo != null) {
                    AppConfig.tipText = serviceInfo.welcomeInfo;
                }
                // Hints are split on "|" into MenuCanvas.hintPool, and one is picked straight
                // away.
                if (AppConfig.hints != null && !AppConfig.hints.equals("")) {
                    // 解析hint
                    MenuCanvas.hintPool = MediaFileUtil.splitString(
                            AppConfig.hints, "|");
                    MenuCanvas.pickRandomHint();
                }

                // Here a needUpdate of "0" marks an available upgrade: the version and URL are
                // stored and manager.hasUpdate is set.
                if (serviceInfo.needUpdate.equals("0")) {
                    AppConfig.upgradeVersion = serviceInfo.updateVersion;
                    AppConfig.upgradeUrl = serviceInfo.updateUrl;
                    manager.hasUpdate = true;
                    UiController.needsRefresh = true;
                }
                if (serviceInfo.mdn != null && serviceInfo.mdn.length() == 0) {

                }
            }
        } catch (Exception e) {
            // Any failure records the same message as both the notice and startupError.
            UiController.needsRefresh = true;
            AppConfig.noticeMessage = "目前检测到您的手机网络异常，请关闭此程序后重新运行。";
            AppConfig.startupError = "目前检测到您的手机网络异常，请关闭此程序后重新运行。";
            e.printStackTrace();
        }
    }
}
