/*
 * Fills a PlayerCanvas's two player buffers with consecutive byte ranges of its current URL, one
 * buffer-sized chunk per HTTP range request. run polls getFinishedBuffer, sleeping three seconds
 * while it returns 0, and otherwise downloads into buffer 1 or 2. Each chunk reports percentages
 * to the listener, marks that player state active, and calls onLoadResult with END_PACK, or
 * END_FILE once the total is reached. The static idle and cancelled flags are common to all
 * instances.
 */
import java.io.InputStream;

public class DownloadThread extends Thread {

	private int downloadedBytes;
	public int totalBytes;
	private boolean finished;
	public static boolean idle = true;
	public static boolean cancelled;
	public PlayerCanvas session;
	public StringCallback listener;

	public DownloadThread(PlayerCanvas session, String fileName, int totalBytes, StringCallback listener) {
		this.downloadedBytes = 0;
		this.finished = false;
		this.session = session;
		this.listener = listener;
		this.totalBytes = totalBytes;
	}

	public void run() {
		try {
			this.downloadedBytes = 0;

			int active;

			// Loops until the static cancelled flag is set or a chunk reaching the end of the file
			// sets finished.
			while(!cancelled && !this.finished) {
				active = PlayerCanvas.getFinishedBuffer();
				if(active == 0) {
					Thread.sleep(3000L);
				} else {
					this.downloadChunk(active, this.session.currentUrl);
				}
			}

			idle = true;
			PlayerCanvas.autoAdvance = true;
		} catch (Exception e) {
			this.finished = true;
			idle = true;
			e.printStackTrace();
		}

	}

	private synchronized void downloadChunk(int bufferIndex, String url) {
		idle = false;

		int dataLen = 0;
		byte[] buffer = null;
		byte[] buf = null;

		InputStream is = null;

		// A chunk is bufferSize KB unless less remains: with a 64 KB buffer, 100000 total bytes
		// and 65536 already done, remainNum is 34464.
		int remainNum = downloadedBytes + AppConfig.bufferSize * 1024 > this.totalBytes ? this.totalBytes - this.downloadedBytes: AppConfig.bufferSize * 1024;

		try {
			if(bufferIndex==1) {
				try {
					// A short final chunk gets a new array of exactly remainNum bytes, after the
					// old one is released. Any index other than 1 or 2 leaves buffer null, so the
					// first copy fails into the error path.
					if(remainNum < AppConfig.bufferSize * 1024){
						session.player1Buffer = null;
						System.gc();
						session.player1Buffer = new byte[remainNum];
					}
					buffer = session.player1Buffer;
				} catch (Exception e1) {
					throw new Exception("");
				}
			}else if(bufferIndex==2) {
				try {
					if(remainNum < AppConfig.bufferSize * 1024){
						session.player2Buffer = null;
						System.gc();
						session.player2Buffer = new byte[remainNum];
					}
					buffer = session.player2Buffer;
				} catch (Exception e2) {
					throw new Exception("");
				}
			}
			String rangeHeader = "";
			// Ranges are inclusive, so the example above requests bytes=65536-99999 and marks the
			// download finished.
			if(downloadedBytes + remainNum >= this.totalBytes) {
				rangeHeader = "bytes=" + downloadedBytes + "-" + (this.totalBytes - 1);
				this.finished=true;
			}
			else rangeHeader = "bytes=" + downloadedBytes + "-" + (downloadedBytes + remainNum - 1);

			is = MediaFileUtil.openMediaStream(url,"GET",rangeHeader);
			int readedBytes = 0;
			int index = 0;
			buf = new byte[2048];

			while((dataLen = is.read(buf)) > 0 && !cancelled) {
				// The read that reaches remainNum copies only up to the buffer's end and counts
				// only those bytes as downloaded, while readedBytes counts the whole read.
				if(index + dataLen >= remainNum) {
					System.arraycopy(buf, 0, buffer, index, remainNum - index);
					readedBytes += dataLen;
					this.downloadedBytes += remainNum - index;
					break;
				}
				System.arraycopy(buf, 0, buffer, index, dataLen);
				index += dataLen;
				readedBytes += dataLen;
				this.downloadedBytes += dataLen;
				// Progress is relative to the full buffer size, so 32768 bytes of a 64 KB buffer
				// shows "50%"; the final read of a chunk reports nothing.
				int percent = index * 100 / (AppConfig.bufferSize * 1024);
				listener.onResult("" + percent + "%");
			}
			// A stream that ends short without cancellation is an error; the later short-read
			// check is therefore reached only after cancellation.
			if(readedBytes<remainNum&&!cancelled) {
				System.out.println("downthread err1");
				throw new Exception("");
			}
			if(this.downloadedBytes > this.totalBytes) {
				throw new Exception("");
			}
			if(readedBytes < remainNum) {
				this.finished = true;
				return;
			}
		} catch (Exception e2) {
			System.out.println("downthread-down err2");
			e2.printStackTrace();
			cancelled = true;
			this.session.onLoadResult((byte)2, 0, e2.getMessage(), url);
			PlayerCanvas.audioPlaying=false;
			return;
		} finally {
			buf = null;
			buffer = null;
			if(is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				is = null;
			}
		}
		if(this.session != null && this.downloadedBytes < this.totalBytes) {
			if(bufferIndex == 1) {
				PlayerCanvas.player1State = PlayerCanvas.stateActive;
			} else if(bufferIndex == 2) {
				PlayerCanvas.player2State = PlayerCanvas.stateActive;
			}
			session.onLoadResult((byte)1, bufferIndex, "END_PACK", url);
		}

		if(this.session != null && this.downloadedBytes >= this.totalBytes) {
			if(bufferIndex == 1) {
				PlayerCanvas.player1State = PlayerCanvas.stateActive;
			} else if(bufferIndex == 2) {
				PlayerCanvas.player2State = PlayerCanvas.stateActive;
			}
			session.onLoadResult((byte)0, bufferIndex, "END_FILE", url);
		}
	}
}
