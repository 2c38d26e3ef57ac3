/*
 * Shows a full-screen download screen and drives a chunked HTTP download of one media file into a
 * local ".tmp" file, resuming from whatever length that file already has. A caller sets
 * activeDownload, then calls prepare() to fill currentTrack and the path lines, then
 * startDownloadThread(), which runs download() on its own thread. download() updates the progress
 * strings while a 200 ms timer repaints them. When the download ends it records the file in the
 * history and playlist stores and switches the screen to a message with buttons. Button labels
 * double as action keys: soft keys and taps in the footer pass the label to onButtonAction. The
 * static resumeTask continues a queued download in the background and yields to the foreground
 * through the shared DownloadFlags.busy flag; progress goes to the static listeners list.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Has two paint modes: state 1 draws the path lines, percentage, bar and speed/time text, and
 * state 2 draws only wrappedLines.
 */
public class DownloadCanvas extends Canvas implements ActionHandler{
	/**
	 * Must be set before prepare() and download(); supplies the url, fileName, size, title and ids
	 * they read.
	 */
	public MediaInfo activeDownload;
	/**
	 * Filled by prepare(); its filePath is what "打开" looks for in the recent-download lists.
	 */
	public DownloadTask currentTrack;
	
	public String fileName;
	public long startTime;
	/**
	 * Set by prepare() and read without a null check by paint() in state 1, so prepare() must run
	 * before the first repaint in that state.
	 */
	public String[] pageLines;//文件信息
	public String title;
	public int percent;//已完成百分比: 0~100
	public String progressText;//完成/总数
	public String speedText;//平均下载速度
	public String elapsedText;//已用下载时间
	/**
	 * Output of wrapText(), drawn only in state 2.
	 */
	public String[] wrappedLines;
	public int canvasWidth;
	public int canvasHeight;
	public int textWidth;//文本宽度
	/**
	 * Overwritten with BaseScreen.topY at the start of every paint().
	 */
	public int textTop;//文本起始高度
	
	public Image footerImage;
	/**
	 * When non-null, navigation goes through it; otherwise goBack() and "打开" use controller.
	 */
	public UiController navigator;
	public AppController controller;
	
	/**
	 * Checked only at the top of each chunk iteration in download(), so a pause takes effect after
	 * the current chunk has been fetched and saved.
	 */
	public boolean paused;
	
	/**
	 * resumeTask sets this to true and writes a fetched chunk only while it is true.
	 */
	public static boolean writeEnabled = true;//文件写状态
	
	/**
	 * An empty label hides the button, and keyPressed then ignores its soft key.
	 */
	private String leftButtonText;
	private String rightButtonText;
	
	private Timer repaintTimer;//重绘定时器
	/**
	 * 1 means downloading (progress layout) and 2 means stopped or finished (message layout).
	 */
	private int state;//当前下载状态
	
	/**
	 * Delegates with a null navigator, so every back action goes through controller. If the shared
	 * icon table is not built yet, it copies this canvas's size and ScreenCanvas.font into the
	 * shared BaseScreen/MenuCanvas statics. It then loads only the background (slot 7) and header
	 * (slot 22) images that paint() uses.
	 */
	public DownloadCanvas(AppController controller) {
		this((UiController) null);
		this.controller = controller;
		//Client不建MenuCanvas:以Client的字体和页头、背景图绘制
		if(MenuCanvas.icons == null) {
			// canvasWidth and canvasHeight are already valid here because the delegated
			// constructor read them.
			MenuCanvas.screenWidth = BaseScreen.screenWidth = canvasWidth;
			BaseScreen.screenHeight = canvasHeight;
			MenuCanvas.defaultFont = BaseScreen.font = BaseScreen.titleFont = ScreenCanvas.font;
			BaseScreen.lineHeight = ScreenCanvas.font.getHeight();
			MenuCanvas.icons = new Image[37];
			try {
				MenuCanvas.icons[7] = Image.createImage("/7.png");
				MenuCanvas.icons[22] = Image.createImage("/22.png");
				// The header image height becomes the top offset for all text rows; if loading
				// fails, topY keeps its previous value.
				BaseScreen.topY = MenuCanvas.icons[22].getHeight();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Full-screen mode is set before reading getWidth/getHeight so the stored size covers the
	 * whole display.
	 */
	public DownloadCanvas(UiController navigator) {
		activeDownload = null;
		currentTrack =  new DownloadTask();
		
		pageLines = null;
		title = "文件下载";
		percent = 0;
		progressText = "完成/总共:未知";
		speedText = "平均下载速度:未知";
		elapsedText = "已用下载时间:未知";
		wrappedLines = null;
		textTop = 20;
		footerImage = null;
		leftButtonText = "";
		rightButtonText = "";
		repaintTimer = null;
		state = 1;//状态默认为下载中
		
		this.navigator = navigator;
		setFullScreenMode(true);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		// Available text width is the canvas width minus the shared spacing and margin.
		textWidth = canvasWidth - BaseScreen.spacing - BaseScreen.margin;
		try {
			footerImage = Image.createImage("/15.png");
		} catch(Exception e) {
			e.printStackTrace();
		}
		//默认显示“返回”按钮
		rightButtonText = "返回";
	}
	
	//根据宽度折行
	public void wrapText(String str) {
		Vector v = new Vector();
		int begPos = 0;
		// Measures chars begPos..i-1 at each step. On an exact fit the line ends before char i; on
		// overflow it backs off one char. Example with textWidth 50 and 12 px chars: at i=5 the
		// five chars measure 60, so chars 0..3 (48 px) become a line and begPos becomes 4.
		for(int i = 0; i < str.length(); i++) {
			if(BaseScreen.font.stringWidth(str.substring(begPos, i)) == textWidth) {
				v.addElement(str.substring(begPos, i));
				begPos = i;
			} else {
				if(BaseScreen.font.stringWidth(str.substring(begPos, i)) > textWidth) {
					v.addElement(str.substring(begPos, (i-1)));
					begPos = (i - 1);
				}
			}
		}
		// The remainder is always appended, so an empty string yields one empty line.
		v.addElement(str.substring(begPos));
		wrappedLines = new String[v.size()];
		v.copyInto(wrappedLines);
		repaint();
	}
	
	//重绘
	public void paint(Graphics g) {
		//备份颜色
		int iOldColor = g.getColor();
		
		//绘制背景
		if(MenuCanvas.icons != null && MenuCanvas.icons[7] != null) {
			g.drawImage(MenuCanvas.icons[7], 0, 0, Graphics.TOP|Graphics.LEFT);
		}
		//设置偏移
		textTop = BaseScreen.topY;
		//绘制头部图标
		if(MenuCanvas.icons != null && MenuCanvas.icons[22] != null) {
			g.drawImage(MenuCanvas.icons[22], 0, 0, Graphics.TOP|Graphics.LEFT);
		}
		
		//绘制标题
		BaseScreen.drawTitle(g, title, (canvasWidth-BaseScreen.titleFont.stringWidth(title))/2, 0);
		//设置文本格式
		g.setColor(0xffffff);
		g.setFont(BaseScreen.font);
		
		if(state == 1) {//下载中
			// The bar takes four fifths of the width; on a 240 px canvas it is 192 px.
			int progressBarWidth = canvasWidth - canvasWidth/5;
			//显示存储路径
			for(int i = 0; i< pageLines.length; i++) {
				g.drawString(pageLines[i], 5, textTop+i*BaseScreen.lineHeight, Graphics.TOP|Graphics.LEFT);
			}
			//显示完成百分比
			g.drawString("已完百分比:"+percent+"%", 5, (textTop+pageLines.length*BaseScreen.lineHeight), Graphics.TOP|Graphics.LEFT);
			//绘制边框
			g.drawRect(5, textTop+(pageLines.length + 1)*BaseScreen.lineHeight+BaseScreen.lineHeight/6 - 1, progressBarWidth, 10);
			//设置背景
			g.setColor(195<<16|195<<8|195);
			g.fillRect(5+1, textTop+(pageLines.length + 1)*BaseScreen.lineHeight+BaseScreen.lineHeight/6, progressBarWidth-1, 9);
			//设置红色进度条
			g.setColor(200<<16|0<<8|0);
			// Fill width scales the inner 188 px of a 192 px bar; at 50% that is 94 px. The next
			// line clamps it so a percent above 100 cannot overrun the border.
			int progressWidth = (progressBarWidth - 4) * percent/100;
			g.fillRect(5+3, textTop+(pageLines.length + 1)*BaseScreen.lineHeight+BaseScreen.lineHeight/6+1, progressWidth <= progressBarWidth - 4?progressWidth:progressBarWidth - 4, 7);
			g.setColor(0xffffff);
			//绘制完成字节数
			g.drawString(progressText, 5, textTop+(pageLines.length + 1)*BaseScreen.lineHeight+BaseScreen.lineHeight/6+11, Graphics.TOP|Graphics.LEFT);
			g.drawString(speedText, 5, textTop+(pageLines.length+2)*BaseScreen.lineHeight+BaseScreen.lineHeight/6+11, Graphics.TOP|Graphics.LEFT);
			g.drawString(elapsedText, 5, textTop+(pageLines.length+3)*BaseScreen.lineHeight+BaseScreen.lineHeight/6+11, Graphics.TOP|Graphics.LEFT);
		} else if(state == 2) {//下载停止
			for(int i = 0; i < wrappedLines.length; i++) {
				g.drawString(wrappedLines[i], 5, textTop+i*BaseScreen.lineHeight, Graphics.TOP|Graphics.LEFT);
			}
		}
		
		//绘制footer
		if(footerImage != null) {
			// Anchored at its bottom-left so the footer hugs the bottom edge whatever its height.
			g.drawImage(footerImage, 0, canvasHeight, Graphics.BOTTOM|Graphics.LEFT);
		}
		//设置按钮字体
		g.setFont(BaseScreen.titleFont);
		g.setColor(0xffffff);
		//显示左边按钮
		if(leftButtonText != null && leftButtonText.length() != 0) {
			// Vertically centres the label inside the footer: with a 30 px footer and a 16 px
			// font, the baseline sits 7 px above the bottom.
			g.drawString(leftButtonText, 10, canvasHeight - (footerImage.getHeight() - BaseScreen.titleFont.getHeight())/2, Graphics.BOTTOM|Graphics.LEFT);
		}
		//显示右边按钮
		if(rightButtonText != null && rightButtonText.length() != 0) {
			g.drawString(rightButtonText, (getWidth() - 10), (canvasHeight - (footerImage.getHeight() - BaseScreen.titleFont.getHeight())/2), Graphics.BOTTOM|Graphics.RIGHT);
		}
		//恢复颜色
		g.setColor(iOldColor);
	}
	
	//触点事件
	public void pointerPressed(int x, int y) {
		// The footer strip is split at half the footer image width. A tap exactly on that x hits
		// neither side, and a tap on a hidden button passes an empty label that matches no action.
		if(isOnLeftButton(x, y)) {
			onButtonAction(leftButtonText);
		} else if(isOnRightButton(x, y)) {
			onButtonAction(rightButtonText);
		}
	}
	
	//触点是否在左Item之上
	private boolean isOnLeftButton(int x, int y) {
		if((y > (canvasHeight-footerImage.getHeight())) && (x < (footerImage.getWidth()/2))) {
			return true;
		}
		return false;
	}
	
	//触点是否在右Item之上
	private boolean isOnRightButton(int x, int y) {
		if((y > (canvasHeight-footerImage.getHeight())) && (x > (footerImage.getWidth()/2))) {
			return true;
		}
		return false;
	}
	
	//事件键
	public void keyPressed(int code) {
		// Soft keys are compared with the codes held in AppConfig; a key whose button has no label
		// is ignored.
		if(code == AppConfig.leftSoftKey) {
			if(leftButtonText != null && leftButtonText.length() != 0) {
				onButtonAction(leftButtonText);
			}
		} else if(code == AppConfig.rightSoftKey) {
			if(rightButtonText != null && rightButtonText.length() != 0) {
				onButtonAction(rightButtonText);
			}
		}
	}
	
	/**
	 * Dispatches on the exact label strings set elsewhere in this class, so a new label needs a
	 * matching branch here.
	 */
	public void onButtonAction(String item) {
		if(item.equals("停止")) {
			// Only raises the pause flag before leaving; the download thread keeps going until its
			// current chunk is saved.
			pause();
			goBack();
		} else if(item.equals("返回")) {
			goBack();
		} else if(item.equals("打开")) {//在最近播放列表中查找已下载的文件
			// The payload for action 6 is {selected index, list, list title, menu flag 2}.
			Object obj[] = new Object[4];
			
			Vector v = HistoryStore.getInstance().getLatestDownloads();
			int i = 0;
			// Finds the current file by full path; when it is absent, i ends equal to v.size().
			for(i = 0; i < v.size(); i++) {
				if(((ProfileData)v.elementAt(i)).path.equals(currentTrack.filePath)) {
					break;
				}
			}
			if(i > v.size()) {
				i = v.size();
			}
			obj[0] = new Integer(i);
			obj[1] = v;
			obj[2] = "本地-最近播放";//标题
			obj[3] = new Integer(2);//menuFlag
			if(navigator != null) {
				navigator.dispatchAction(6, obj);
			} else {//Client的最新下载在PlaylistStore
				// The client reads its list from PlaylistStore instead and matches on the record's
				// name field; the index again equals the size when nothing matches.
				obj[1] = v = PlaylistStore.getInstance().getLatestDownloads();
				for(i = 0; i < v.size() && !((InfoRecord)v.elementAt(i)).name.equals(currentTrack.filePath); i++) {
				}
				obj[0] = new Integer(i);
				controller.runAction(6, obj);
			}
		} else if(item.equals("继续下载")) {//重新开启下载线程
			// Runs download() again on a new thread; it resumes at the current length of the .tmp
			// file.
			startDownloadThread();
		} else if(item.equals("确定")) {
			goBack();
		}
	}

	//返回上一屏：MPlayer由UiController，Client由AppController
	private void goBack() {
		if(navigator != null) {
			navigator.goBack();
		} else {
			controller.goBack();
		}
	}
	
	//下载服务器上的文件
	synchronized public void download() throws Exception{
		registerTask();
		
		state = 1;//设置下载状态
		BaseMediaStore msm = MediaFileUtil.getStorage();
		// Returns before DownloadFlags.busy is raised, so a background resume is not blocked by
		// this attempt.
		if(msm == null) {
			rightButtonText = "";
			leftButtonText = "确定";
			wrapText("不能访问存储系统,下载过程停止");
			return;
		}
		String sRoot = msm.getMusicPath();//取得根目录
		//判断是否含有下载文件大小
		if(activeDownload.size == null) {
			rightButtonText = "";
			leftButtonText = "确定";
			wrapText("下载文件大小未知,下载过程停止");
			return;
		}
		
		rightButtonText = "";
		leftButtonText = "停止";
		
		// AppConfig.chunkSize is in kilobytes; it is multiplied by 1024 below.
		int iRequestSize = AppConfig.chunkSize;//每次请求文件的大小
		long lStartPos = 0;//每次请求文件的起始位置
		long lBytesToLoad = -1;//应下载文件大小
		long now = 0;//当前读取文件大小
		long loadedBytes = 0;//本次已下载的字节数
		
		// Cuts at the first dot: "song.mp3" gives "song.tmp" and "a.b.mp3" gives "a.tmp". A name
		// without a dot throws, which startDownloadThread turns into the stopped screen.
		String tmpName = activeDownload.fileName.substring(0, activeDownload.fileName.indexOf('.')) + ".tmp";
		// The size string is parsed as an int, so a non-numeric or larger value throws
		// NumberFormatException.
		lBytesToLoad = Integer.parseInt(activeDownload.size);
		long lFileLength = msm.fileSize(sRoot+tmpName);
		// Only the bytes still missing must fit; the store is cast to FileMediaStore for this
		// check.
		if(!((FileMediaStore)msm).hasFreeSpace(lBytesToLoad-lFileLength)) {
			leftButtonText = "确定";
			rightButtonText = "";
			wrapText("磁盘空间不足,无法下载");
			return;
		}
		
		//建立与服务器连接
		HttpConnection hc = null;
		InputStream is = null;
		//计算下载速度
		startTime = System.currentTimeMillis();
		// Raising the flag makes resumeTask return at once, and makes a running resumeTask leave
		// its loop.
		DownloadFlags.busy = true;

		// Resumes where the .tmp file ends: with 300,000 of 1,000,000 bytes present, percent
		// starts at 30 and the first range starts at byte 300000.
		lStartPos = lFileLength;
		now = lFileLength;
		
		if(lBytesToLoad != 0) {
			percent = (int)((lFileLength * 100) / lBytesToLoad);
		}
		
		progressText = "完成/总共:"+MediaFileUtil.formatSize(lFileLength)+"/"+MediaFileUtil.formatSize(lBytesToLoad);
		speedText = "平均下载速度:未知";
		elapsedText = "已用下载时间:未知";
		repaint();
		// Forces the initial figures onto the screen before the timer takes over repainting.
		serviceRepaints();
		//开启定时器重绘屏幕
		startRepaintTimer();
		
		//按照分块将远程文件下载到本地
		while(!paused) {
			now = lFileLength;
			if(lFileLength < lBytesToLoad) {
				int readOnce = 0;//当前读取多少数据
				ByteArrayOutputStream baos = null;
				int toLoad;
				String sRange;
				try {
					// A chunk is the smaller of chunkSize KB and the bytes left. With chunkSize 50
					// and 30,000 bytes left, toLoad is 30,000 and the range is
					// "bytes=300000-329999"; the end byte is inclusive, hence the -1.
					toLoad = (int)((lBytesToLoad - lFileLength) >= (1024*iRequestSize)?(1024*iRequestSize):(lBytesToLoad - lFileLength));
					sRange = "bytes="+lStartPos+"-"+(lStartPos + toLoad - 1);
				} catch(Exception e) {
					e.printStackTrace();
					leftButtonText = "确定";
					wrapText("连接服务器失败,下载过程停止");
					closeConnection(hc);
					break;
				}
				try {
					byte buffer[] = new byte[5*1024];
					is = MediaFileUtil.openMediaStream(activeDownload.url, "GET", sRange);
					int finished = 0;
					baos = new ByteArrayOutputStream();
					//在while循环里下载一块数据
					while((finished = is.read(buffer)) != -1) {//将读取的数据存入数组, 直到文件结束
						baos.write(buffer, 0, finished);
						readOnce += finished;
						now += finished;
						loadedBytes += finished;
						//计算已下载占总文件大小的百分比
						if(lBytesToLoad != 0) {
							percent = (int)(now*100/lBytesToLoad);
						}
						//计算平均下载速度(平均每秒下载的文件大小)
						long everyByte = (loadedBytes*1000)/(System.currentTimeMillis() - startTime);
						// A zero rate is replaced so that updateProgress never divides by zero.
						if(everyByte == 0) {
							everyByte = 4000;
						}
						//更新下载时间及进度,速度
						updateProgress(lBytesToLoad, now, everyByte);
						// Ends the chunk once toLoad bytes have arrived. If the stream ends
						// sooner, the shorter chunk is still saved and the next range starts at
						// the new length.
						if(readOnce >= toLoad) {//readOnce最终会超于toLoad, 然后跳出循环
							break;
						}
					}
					// Advances the offsets before saving, but a later run restarts from the .tmp
					// file's real size anyway.
					lFileLength = now;
					lStartPos = lFileLength;
					closeStream(is);
					closeConnection(hc);
					hc = null;
					//将下载的数据保存到本地文件中
					try {
						byte downloadData[] = baos.toByteArray();
						//下载一部分,写一部分到文件上
						msm.saveFile(downloadData, sRoot+tmpName);
						//通知监听者下载进度
						for(int i = 0; i < listeners.size(); i++) {
							if(listeners.elementAt(i) != null)
								((DownloadListener)listeners.elementAt(i)).onProgress(3, activeDownload.fileName, (int)now);
						}
					} catch(Exception e) {
						e.printStackTrace();
						for(int i = 0; i < listeners.size(); i++) {
							if(listeners.elementAt(i) != null)
								((DownloadListener)listeners.elementAt(i)).onFile(activeDownload.fileName);
						}
						leftButtonText = "确定";
						wrapText(e.getMessage());
						break;
					} finally {
						if(baos != null) {
							closeBuffer(baos);
						}
						baos = null;
						// Releases the chunk's bytes before the next, possibly large, allocation.
						System.gc();
					}
				} catch(Exception e) {
					e.printStackTrace();
					for(int i = 0; i < listeners.size(); i++) {
						if(listeners.elementAt(i) != null)
							((DownloadListener)listeners.elementAt(i)).onFile(activeDownload.fileName);
					}
					leftButtonText = "确定";
					wrapText("下载过程发生异常,下载过程停止");
					break;
				} catch(Throwable e) {
					e.printStackTrace();
					for(int i = 0; i < listeners.size(); i++) {
						if(listeners.elementAt(i) != null)
							((DownloadListener)listeners.elementAt(i)).onFile(activeDownload.fileName);
					}
					leftButtonText = "确定";
					wrapText("内存不足,下载过程停止");
					break;
				} finally {
					//关闭流
					closeStream(is);
					//关闭连接
					closeConnection(hc);
					hc = null;
				}
				try {
					// Pauses 100 ms between chunk requests.
					Thread.sleep(100);
				} catch(Exception e) {
					e.printStackTrace();
				}
				continue;
			}
			
			//文件下载完毕
			msm.deleteFile(activeDownload.fileName);
			//DownloadTask插入到数据库浏览表
			if(msm instanceof FileMediaStore) {
				DownloadTask task = new DownloadTask();
				task.url = activeDownload.contentId;
				task.filePath = sRoot + activeDownload.fileName;
				try {
					Id3Tag t = MediaFileUtil.readId3TagFromFile(sRoot+activeDownload.fileName);
					//歌曲名称
					if(t.title != null && t.title.length() != 0) {
						task.name = t.title;
					} else {
						task.name = activeDownload.title;
					}
					if(t.artist != null && t.artist.length() != 0) {
						task.mimeType = t.artist;
					}
					if(t.genre != null && t.genre.length() != 0) {
						task.description = t.genre;
					}
					if(t.album != null && t.album.length() != 0) {
						task.thumbnail = t.album;
					}
					if(t.lyrics != null && t.lyrics.length() != 0) {
						task.note = t.lyrics;
					}
					if(t.length != null && t.length.length() != 0) {
						task.tag = t.length;
					}
					if(t.recordingTime != null && t.recordingTime.length() != 0) {
						task.iconUrl = t.recordingTime;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				msm.saveRecord(task);
			}
			//加入最近列表
			HistoryStore store = HistoryStore.getInstance();
			try {
				store.addLatestDownload(activeDownload.title, sRoot+activeDownload.fileName, activeDownload.contentId);
				if(controller != null) {
					// Only the client (controller set) also adds the file to PlaylistStore.
					PlaylistStore.getInstance().addLatestDownload(activeDownload.title, sRoot+activeDownload.fileName, activeDownload.contentId);
				}
			} catch(RecordStoreFullException e) {
				showStopped("曲目下载完成,但由于手机存贮空间不足,曲目加入到最近下载列表失败");
				return;
			}
			//运营统计
			String updateUrl = "http://203.0.113.10/rdp/v5.0/OperateRecord.aspx?contentid="+activeDownload.contentId+"&attachid="+activeDownload.attachId+"&groupcode="+activeDownload.groupCode+"&size="+activeDownload.size+"&flat="+1;
			try {
				MediaFileUtil.openMediaStream(updateUrl, "GET", null);
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
		}//while
		
		// Stops periodic repainting before the final layout change, which the repaint at the end
		// draws once.
		stopRepaintTimer();
		for(int i = 0; i < listeners.size(); i++) {
			if(listeners.elementAt(i) != null)
				((DownloadListener)listeners.elementAt(i)).onFile(activeDownload.fileName);
		}
		//下载完毕或者停止
		state = 2;
		//显示已下载完毕的文件
		if(lFileLength >= lBytesToLoad) {//已全部下载完毕
			leftButtonText = "打开";
			rightButtonText = "返回";
			wrapText("文件已全部下载完毕,如果想播放已下载文件,请点击[打开];如果想回到下载之前界面,请点击[返回].");
			RecordQueue.getInstance().markFailed(currentTrack.localPath);
		} else {
			//显示被停止后的界面
			leftButtonText = "继续下载";
			rightButtonText = "返回";
			wrapText("文件尚未全部下载完毕,下载过程已中止.");
		}
		
		DownloadFlags.busy = false;
		repaint();
	}
	
	//关闭连接
	private static void closeConnection(HttpConnection hc) {
		try {
			if(hc != null) {
				hc.close();
				hc = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	//关闭流
	private static void closeStream(InputStream is) {
		try {
			if(is != null) {
				is.close();
				is = null;
				System.gc();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	//关闭读文件缓存流
	private static void closeBuffer(ByteArrayOutputStream baos) {
		try {
			if(baos != null) {
				baos.close();
				baos = null;
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//更新下载时间
	private void updateProgress(long full, long progress, long speed) {
		String elapsedTimeString = null;
		
		long elapsedTime = System.currentTimeMillis() - startTime;//已用下载时间
		// Remaining ms = bytes left × 1000 / speed: 600,000 bytes left at 5,000 B/s gives 120,000
		// ms.
		long remainTime = (1000*(full - progress))/speed;//剩余下载时间
		
		// Elapsed time is shown as minutes and seconds from one minute up (75,000 ms gives
		// "1分15秒") and as seconds below that (45,000 ms gives "45秒").
		if((elapsedTime/1000/60) > 0) {
			long minute = (elapsedTime/1000/60);
			long second = (elapsedTime/1000 - (minute*60));
			elapsedTimeString = minute+"分"+second+"秒";
		} else {
			elapsedTimeString = (elapsedTime/1000)+"秒";
		}
		String remainTimeAsString = null;
		if((remainTime/1000/60) > 0) {
			long minute = (remainTime/1000/60);
			long second = (remainTime/1000 - (minute*60));
			remainTimeAsString = minute+"分"+second+"秒";
		} else {
			remainTimeAsString = (remainTime/1000)+"秒";
		}
		
		//在状态栏显示下载速度
		long speedKb = speed/1000;
		long speedFraction = (speed - speedKb*1000)/100;
		
		progressText = "完成/总共:"+MediaFileUtil.formatSize(progress)+"/"+MediaFileUtil.formatSize(full);
		speedText = "平均下载速度:"+speedKb+"."+speedFraction+"K/秒";
		elapsedText = "已用下载时间:"+elapsedTimeString;
	}
	
	//恢复下载未下载完毕的文件
	public static synchronized void resumeTask(DownloadRecord dr) throws Exception{
		//前台正在下载时不续传,也不清除它的标志
		if(dr == null || DownloadFlags.busy) {
			return;
		}
		
		MediaInfo at = new MediaInfo();
		
		at.url = dr.url;//获取每一个文件的路径
		at.fileName = dr.fileName;
		at.title = dr.title;
		at.size = dr.size;
		at.contentId = dr.contentId;
		
		BaseMediaStore msm = MediaFileUtil.getStorage();
		
		String sUrl = at.url;//得到此文件在服务器上的目录
		
		// Sets the busy flag before returning, so later calls return at the first check until
		// something clears it.
		if(msm == null) {
			DownloadFlags.busy = true;
			return;
		}
		String sRoot = msm.getMusicPath();//取得根目录
		String localPath = sRoot + at.fileName;//待写入文件的磁盘地址
		//判断大小是否为空
		if(at.size == null) {//应下载的文件的大小
			return;
		}
		int iRequestSize = AppConfig.chunkSize;//每次请求的块大小
		long lStartPos = 0;//文件起始地址
		long lBytesToLoad = -1;//待下载的文件大小
		long now = 0;//已下载文件大小
		long lFileLength = 0;//本地已下载文件长度
		String tmpName = null;
		//建立HttpConnection连接
		HttpConnection hc = null;
		InputStream is = null;
		
		// Same first-dot rule as download(), so the background path writes to the same .tmp file.
		tmpName = at.fileName.substring(0, at.fileName.indexOf('.'))+".tmp";
		lBytesToLoad = Integer.parseInt(at.size);
		//本地文件大小
		lFileLength = msm.fileSize(sRoot+tmpName);
		//文件起始位置
		lStartPos = lFileLength;
		//当前文件大小
		now = lFileLength;
		writeEnabled = true;
		
		while(!DownloadFlags.busy) {//每次检测前台是否正在下载
			now = lFileLength;
			if(lFileLength < lBytesToLoad) {
				int readOnce = 0;//读取数据
				int toLoad;//待读取的数据大小
				String sRange;
				ByteArrayOutputStream baos = null;
				try {
					//按照固定块大小读取数据
					toLoad = (int)((lBytesToLoad - lFileLength) >= (1024*iRequestSize)?(1024*iRequestSize):(lBytesToLoad - lFileLength));
					//分块下载
					sRange = "bytes="+lStartPos+"-"+(lStartPos + toLoad - 1);
				} catch(Exception e) {
					e.printStackTrace();
					closeConnection(hc);
					break;
				}
				try {
					// The buffer holds a whole chunk, so a single read can return all of it.
					byte buffer[] = new byte[toLoad];
					//开启读取数据流
					is = MediaFileUtil.openMediaStream(sUrl, "GET", sRange);
					//读取数据
					int readed = 0;
					baos = new ByteArrayOutputStream();
					// Rechecks the flag on every read, so a foreground start interrupts this chunk
					// between reads. The bytes already read still go through the save step below.
					while((readed = is.read(buffer)) != -1 && !DownloadFlags.busy) {
						baos.write(buffer, 0, readed);
						readOnce += readed;
						now += readed;
						//通知监听者下载歌曲进度
						for(int i = 0; i < listeners.size(); i++) {
							if(listeners.elementAt(i) != null)
								((DownloadListener)listeners.elementAt(i)).onProgress(3, at.fileName, (int)now);
						}
						//防止读多了
						if(readOnce >= toLoad) {
							break;
						}
					}
					//当前文件大小
					lFileLength = now;
					//下次读取数据的起始位置
					lStartPos = lFileLength;
					//关闭流
					closeStream(is);
					//关闭HttpConnection
					closeConnection(hc);
					hc = null;
					//允许写文件时
					if(writeEnabled) {
						try {
							byte downloadData[] = baos.toByteArray();
							//每下载一块数据,就写入一次文件
							msm.saveFile(downloadData, sRoot+tmpName);
						} catch(Exception e) {
							// Any write failure ends the loop without user feedback; only the
							// stack trace is printed.
							e.printStackTrace();
							//下载出错
							break;
						} catch(Throwable e) {
							e.printStackTrace();
							//下载出错
							break;
						} finally {
							if(baos != null)
								closeBuffer(baos);
							baos = null;
							System.gc();
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					break;
				} catch(Throwable e) {
					e.printStackTrace();
					break;
				} finally {
					//关闭流
					closeStream(is);
					//关闭HttpConnection连接
					closeConnection(hc);
					hc = null;
				}
				continue;
			}
			
			//文件下载完毕
			msm.deleteFile(at.fileName);
			//DownloadTask插入到数据库浏览表
			if(msm instanceof FileMediaStore) {
				DownloadTask task = new DownloadTask();
				task.url = at.contentId;
				task.filePath = sRoot + at.fileName;
				try {
					Id3Tag t = MediaFileUtil.readId3TagFromFile(sRoot+at.fileName);
					//歌曲名称
					if(t.title != null && t.title.length() != 0) {
						task.name = t.title;
					} else {
						task.name = at.title;
					}
					if(t.artist != null && t.artist.length() != 0) {
						task.mimeType = t.artist;
					}
					if(t.genre != null && t.genre.length() != 0) {
						task.description = t.genre;
					}
					if(t.album != null && t.album.length() != 0) {
						task.thumbnail = t.album;
					}
					if(t.lyrics != null && t.lyrics.length() != 0) {
						task.note = t.lyrics;
					}
					if(t.length != null && t.length.length() != 0) {
						task.tag = t.length;
					}
					if(t.recordingTime != null && t.recordingTime.length() != 0) {
						task.iconUrl = t.recordingTime;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				msm.saveRecord(task);
			}
			msm.onDeleted(localPath);
			//加入最近列表
			HistoryStore store = HistoryStore.getInstance();
			// Unlike the foreground path, a full record store is only logged and the statistics
			// request still goes out.
			try {
				store.addLatestDownload(at.title, sRoot+at.fileName, at.contentId);
			} catch(RecordStoreFullException e) {
				e.printStackTrace();
			}
			//运营统计
			String updateUrl = "http://203.0.113.10/rdp/v5.0/OperateRecord.aspx?contentid="+dr.contentId+"&attachid="+dr.attachId+"&groupcode="+dr.groupCode+"&size="+at.size+"&flat="+1;
			try {
				MediaFileUtil.openMediaStream(updateUrl, "GET", null);
			} catch(Exception e) {
				e.printStackTrace();
			}
			RecordQueue.getInstance().markFailed(at.fileName);//移出队列,记入下载日志
			break;
		}
		DownloadFlags.busy = false;
	}

	/**
	 * Requires activeDownload to be set. It resets progress to 0, shows the "停止" button and fills
	 * currentTrack, whose date field carries the server url and localPath the bare file name.
	 */
	public void prepare() {
		percent = 0;
		state = 1;
		
		leftButtonText = "停止";
		rightButtonText = "";
		if(currentTrack == null) {
			return;
		}
		BaseMediaStore msm = MediaFileUtil.getStorage();
		//设置标题
		title = activeDownload.title;
		//初始化当前下载文件
		currentTrack.localPath = activeDownload.fileName;
		currentTrack.filePath = msm.getMusicPath() + activeDownload.fileName;//存放文件的路径
		currentTrack.name = activeDownload.title;
		currentTrack.size = activeDownload.size;//歌曲大小
		currentTrack.date = activeDownload.url;//文件服务器上的地址
		currentTrack.note = activeDownload.introduction;
		
		String localPath = msm.getMusicPath() + activeDownload.fileName;//注意:加了根目录
		// Drops the first 8 characters of the full path before wrapping it to the screen width
		// minus 30.
		pageLines = MediaFileUtil.wrapLine("存储路径:"+localPath.substring(8), MenuCanvas.screenWidth - 30, BaseScreen.font);
		// Clearing the flag lets the chunk loop in download() run.
		paused = false;
		repaint();
	}
	
	/**
	 * Only sets the flag and labels. The download thread notices at its next loop check and then
	 * sets the same labels itself after the loop.
	 */
	public void pause() {
		paused = true;
		leftButtonText = "继续下载";
		rightButtonText = "返回";
	}
	
	//将当前下载登记到未完成任务列表
	private void registerTask() {
		RecordQueue queue = RecordQueue.getInstance();
		Hashtable tasks = queue.getUnfinishedTasks();
		Enumeration enumeration = tasks.elements();
		boolean found = false;
		do {
			if(!enumeration.hasMoreElements()) {
				break;
			}
			DownloadRecord existing = (DownloadRecord)enumeration.nextElement();
			if(existing.fileName.equals(activeDownload.fileName)) {
				found = true;
			}
		} while(!found);
		if(found) {
			return;
		}
		DownloadRecord record = new DownloadRecord();
		record.title = activeDownload.title;
		// The stored file name is the last path segment of the url rather than
		// activeDownload.fileName.
		record.fileName = activeDownload.url.substring(activeDownload.url.lastIndexOf('/') + 1);
		record.url = activeDownload.url;
		record.size = activeDownload.size;
		// Order key is one past the current count: with three tasks, both the order and the table
		// key become "4".
		record.order = "" + (tasks.size() + 1);
		record.attachId = activeDownload.attachId;
		record.contentId = activeDownload.contentId;
		record.groupCode = activeDownload.groupCode;
		tasks.put("" + (tasks.size() + 1), record);
		queue.addRecord(record);
		tasks = queue.getUnfinishedTasks();
	}
	
	//注册下载进度监听者
	public static void addListener(DownloadListener listener) {
		if(!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}
	
	//取消暂停
	public void accept(byte mode) {
		leftButtonText = "继续下载";
		rightButtonText = "返回";
	}
	
	//下载进度
	private static Vector listeners = new Vector();
	//开启定时器重绘
	public void startRepaintTimer() {
		if(repaintTimer != null) {
			repaintTimer.cancel();
			repaintTimer = null;
		}
		repaintTimer = new Timer();
		repaintTimer.schedule(new TimerTask() {
			public final void run() {
				DownloadCanvas.this.repaint();
				DownloadCanvas.this.serviceRepaints();
			}
		}, 0L, 200L);
	}
		
	//停止定时器
	public void stopRepaintTimer() {
		if(repaintTimer != null) {
			repaintTimer.cancel();
			repaintTimer = null;
		}
	}
	
	//下载中途停止:停止定时器,显示提示和[确定],清除忙标志
	private void showStopped(String text) {
		stopRepaintTimer();
		state = 2;
		leftButtonText = "确定";
		rightButtonText = "";
		wrapText(text);
		DownloadFlags.busy = false;
	}
	
	//开启下载线程
	public void startDownloadThread() {
		(new Thread() {
				public void run() {
					state = 1;//下载中状态
					try {
						download();
						state = 2;//停止状态
					} catch(Exception e) {
						e.printStackTrace();
						showStopped("下载过程发生异常,下载过程停止");
					}
				}//run
		}).start();
	}
}
