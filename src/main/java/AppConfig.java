/**
 * Holds settings and session state as public static fields that every class reads and writes
 * directly, with no instance needed. Identity values such as userId, token, sessionId, imei and
 * deviceId start empty and are filled in while the program runs; pendingUpdate starts null and
 * lastError starts at -1. menuLabels is read by position, and screens pass it to setOptions, as
 * SearchScreen does, so reordering it changes what each index shows. Several labels occur twice,
 * for example "搜索", "停止" and "立即下载", so a label's text does not pick out a single index. The
 * message strings near the end are shown as fixed user prompts.
 */
public class AppConfig {
	public static String osName = "os";
	public static String deviceModel = "SonyEricssonW350";
	public static String clientVersion = "1.1";
	public static byte platformType = 0;
	public static String userId = "";
	public static String userName = "";
	public static String password = "";
	public static String imei = "";
	public static String macAddress = "";
	public static String ipAddress = "";
	public static String address = "";
	public static String cookie = "";
	public static int networkType = 0;
	public static int logLevel = 2;
	public static boolean debugEnabled = true;
	public static String sessionId = "";
	public static String deviceId = "";
	public static String simId = "";
	public static String operatorCode = "";
	public static String channelId = "";
	public static String appKey = "";
	public static byte loginState = 0;
	public static String token = "";
	public static byte lastError = -1;

	public static String nickname = "";
	public static String avatarUrl = "";
	public static String region = "";
	public static String language = "";
	public static String theme = "";
	public static String locale = "";

	public static String brandCode = "GJ";
	public static String channelCode = "PT";

	public static String pendingUpdate = null;

	public static byte keyMode = 0;
	public static int leftSoftKey = -6;
	public static int rightSoftKey = -7;

	public static int retryCount = 9;
	public static int pageSize = 100;
	public static int bufferSize = 64;

	public static String[] menuLabels = { "主界面", "返回", "退出", "确定", "简介", "取消",
			"播放列表", "信息互动", "推荐好友", "在线升级", "设置下载时间", "帮助", "加载播放列表", "新建播放列表",
			"编辑播放列表", "播放", "设置彩铃", "退订", "导航", "最新更新", "歌曲大全", "本机音乐", "搜索",
			"下载设置", "定时下载任务", "热门推荐", "打开", "上一页", "下一页", "升级", "发送", "停止",
			"立即下载", "保存", "继续下载", "删除选中项", "在线听歌", "定时下载", "操作", "下一条",
			"上一条", "添加", "搜索", "操作", "下载振铃(高清)", "下载振铃(精简)", "设置为彩铃",
			"立即下载", "定时下载", "输入", "上移选中项", "下移选中项", "开始", "暂停", "删除播放列表",
			"无线音乐排行榜", "无线首发", "订制", "注册", "拨号", "是", "否", "资费说明", "退订在线听歌",
			"订购", "停止", "订购在线听歌", "播放模式", "顺序播放", "随机播放", "重复单首", "本机音乐播放",
			"无线音乐俱乐部", "添加到我的最爱", "在线播放列表", "本机播放列表", "最近播放", "我的最爱", "全部曲目",
			"艺术家", "专辑", "流派", "移除收藏项", "删除物理文件", "最近播放", "我的最爱", "扫描手机音乐",
			"音乐随身听", "进入", "加入俱乐部", "删除全部", "查看下载日志", "定时下载任务", "曲目明细",
			"本机音乐分类", "最新下载", "清空日志", "往期回顾", "升级为高级会员", "会员章程", "推荐好友加入俱乐部",
			"折扣详情", "立即下载选中项", "俱乐部特别推荐", "背景灯开关", "开", "关", "文件属性", "标题",
			"存储路径", "刷新列表", "清空缓存", "关于", "全曲下载" };

	public static String loadingText = "正在获取数据";
	public static String latestVersionText = "您的已经是最新版本，无需升级。";
	public static String exitConfirmText = "确定退出程序吗？";

	public static String[] mediaTypeNames = { "图片", "MP3", "影视" };
	public static String promptTitle = "提示";

	// Filled from serviceinfo at start-up (MPlayer.fetchServiceInfo).
	public static String mdn = "";
	public static String smsContent = "";
	public static String wapUrl = null;
	public static int chunkSize = 32;
	public static String upgradeUrl = "";
	public static String upgradeInfo = "";
	public static String upgradeFlag = "";
	public static String upgradeVersion = "";
	public static String hints = "";
	public static String constitution = "";
	public static byte subscribeState = -1;
	public static byte statusCode = -1;
	public static String productInfo = "";
	public static String subscriptionInfo = "";
	public static String marqueeText = "";
	public static String tipText = "";
	// Start-up and session state: the network-failure notice, the cached help text, 1 after a
	// join or upgrade SMS was sent, and whether home offers the download queue.
	public static String noticeMessage = null;
	public static String startupError = null;
	public static String helpText = null;
	public static byte memberStatus = 0;
	public static boolean showPurchased = true;
}
