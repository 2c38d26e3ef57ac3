/*
 * Static helpers for a MIDP media client: one fetches a URL over HttpConnection with signed
 * headers and retries, another parses ID3v2.4 frames into an Id3Tag, and others map file
 * extensions to MIME types, wrap text by font width, split strings, clear record stores and pick a
 * storage backend from configuration. The network path runs parseUrlHost, then appends query
 * parameters, then signs the request with digestString and copies the response body into memory.
 * The five public static layout fields are shared state read by hitTestRow, so a caller must set
 * them before hit testing. hitTestRowAt and isPointInRect take their geometry as arguments
 * instead.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public class MediaFileUtil {
	/**
	 * Number of rows hitTestRow checks; with 0 the loop never runs and every point gets -1.
	 */
	public static int rowCount = 0;
	/**
	 * Top-left corner of the row grid in screen coordinates, read statically by hitTestRow.
	 */
	public static int originX = 0;
	public static int originY = 0;
	/**
	 * Horizontal extent of the grid; x equal to originX + gridWidth still counts as inside because
	 * the test uses a strict greater-than.
	 */
	public static int gridWidth = 0;
	/**
	 * Height of each row; the grid's total height is rowHeight * rowCount.
	 */
	public static int rowHeight = 0;

	/**
	 * Passes useCache as false and returns whatever the four-argument form returns.
	 */
	public synchronized static InputStream openMediaStream(String url,
			String operation, String range) throws Exception {
		return openMediaStream(url, operation, range, false);

	}

	/**
	 * Returns the response body as an in-memory stream, tries at most AppConfig.retryCount
	 * connections, and throws "param error" when sURL or method is null or blank.
	 */
	public synchronized static InputStream openMediaStream(String sURL,
			String method, String range, boolean useCache) throws Exception {
		HttpConnection httpConnection = null;
		InputStream inStream = null;
		FileConnection fconn = null;
		String sFile = null;
		// Captured once, so every retry sends the same TimeStep and therefore the same Randkey.
		Calendar c = Calendar.getInstance();
		// 缓存已关闭，useCache 不起作用
		boolean flag = false;
		String cacheDir = null;
		if (flag) {
			try {
				// The cache file name is the hex MD5 of the full URL, so equal URLs share one
				// file.
				sFile = MediaFileUtil.digestString(sURL);
				cacheDir = FileMediaStore.getInstance().getCacheDir();
				
				if (cacheDir == null){
					return inStream;
				}
				fconn = (FileConnection) Connector.open(cacheDir + sFile, Connector.READ_WRITE);
				if (fconn.exists()) {
					// 24小时之内缓存数据有效
					long lastTime = System.currentTimeMillis();
					inStream = MediaFileUtil.readCacheFile(cacheDir + sFile);
					byte[] cacheContentInfo = new byte[20];// 前20个字节代表：最后更新时间
					inStream.read(cacheContentInfo);
					// parseLong can read the header because the writer below left-pads the
					// millisecond value with '0' to exactly 20 digits.
					long thenTime = Long.parseLong(new String(cacheContentInfo));
					// Math.abs expires the entry when the stored time differs from now by
					// 86,400,000 ms or more in either direction.
					if (Math.abs(lastTime - thenTime) >= 24 * 60 * 60 * 1000) {
						// 过期了

						inStream.close();
						inStream = null;
						// 删除文件
						fconn.delete();
					} else {
						// 没过期
						return inStream;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (fconn != null)
					fconn.close();
				fconn = null;

			}
		}

		// contentid 参数值
		String reqmsgStr = "";
		// check params and url first

		if (sURL != null && method != null && sURL.trim().length() != 0
				&& method.trim().length() != 0) {
			String reqStr = sURL;
			// For "...?contentid=42&x=1" the +10 skips the ten characters of "contentid=" and the
			// '&' search gives "42"; without a later '&' the rest of the URL is taken, and a match
			// at position 0 is ignored because index must be above 0.
			int index = reqStr.indexOf("contentid=");
			if (index > 0) {
				int lastIndex = reqStr.indexOf("&", index + 10);
				if (lastIndex > 0) {
					reqmsgStr = reqStr.substring(index + 10, lastIndex);
				} else {
					reqmsgStr = reqStr.substring(index + 10);
				}
			}
			// The UI controller is notified only for requests without a range that do not target
			// the operation-record endpoint.
			if (range == null
					&& sURL
							.indexOf("http://203.0.113.10/rdp/v5.0/OperateRecord.aspx?") < 0) {
				UiController.notifyCurrent();
			}

			if (sURL == null || sURL.length() == 0) {
				throw new Exception("url error");
			}

			String[] tmpParams;
			String reqmsg = null;
			// Slot 0 of parseUrlHost's result is the unchanged URL, so reqmsg starts as sURL.
			tmpParams = parseUrlHost(sURL);
			reqmsg = tmpParams[0];
			// The check is case-insensitive and rejects any URL already holding "serviceid" or
			// "&ua", so the appended parameters appear once.
			if (reqmsg.toLowerCase().indexOf("serviceid") >= 0
					|| reqmsg.toLowerCase().indexOf("&ua") >= 0) {
				throw new Exception("url already exist ua or serviceid");
			}

			if (reqmsg.indexOf("?") > 0) {
				reqmsg += "&serviceid=" + "85" + "&ua=" + AppConfig.deviceModel;
			} else {
				reqmsg += "?serviceid=" + "85" + "&ua=" + AppConfig.deviceModel;
			}

			try {
				for (int i = 0; i < AppConfig.retryCount; i++) {
					httpConnection = (HttpConnection) Connector.open(reqmsg);
					httpConnection.setRequestMethod(method);
					httpConnection.setRequestProperty("mdn", AppConfig.mdn);
					// Fields are concatenated without zero padding and month is made 1-based, so
					// the string length varies with the clock.
					String timeStep = "" + c.get(c.YEAR) + (c.get(c.MONTH) + 1)
							+ c.get(c.DATE) + c.get(c.HOUR_OF_DAY)
							+ c.get(c.MINUTE) + c.get(c.SECOND);
					httpConnection.setRequestProperty("TimeStep", timeStep);
					httpConnection.setRequestProperty("mode", "kjava");
					// Randkey is the hex MD5 of mdn, TimeStep, the contentid value and a constant
					// suffix, concatenated in that order.
					httpConnection.setRequestProperty("Randkey",
							digestString(AppConfig.mdn + timeStep + reqmsgStr
									+ "YOUR_RANDKEY_SECRET"));
					// The method is compared by reference to the HttpConnection constants, and the
					// range header is added only for those two methods and a non-null range.
					if (method == HttpConnection.GET
							|| method == HttpConnection.POST) {
						if (range != null)
							httpConnection.setRequestProperty("range",
									range + "");
					}

					try {
						// 200 and 206 both yield a stream; any other code leaves inStream null so
						// the loop tries again.
						if ((httpConnection.getResponseCode() == httpConnection.HTTP_OK)
								|| (httpConnection.getResponseCode() == httpConnection.HTTP_PARTIAL)) {
							inStream = httpConnection.openInputStream();
						}
					} catch (Exception e) {

						// Connection errors are printed and swallowed here so the remaining
						// attempts still run.
						e.printStackTrace();
						System.out.println("error on net1:" + e.getMessage());
					}

					if (inStream != null) {
						// 存入记录载体
						if (flag) {
							// 写缓存
							OutputStream outStream = null; 
							try {
								{
									
									// Writes a 20-byte timestamp followed by the body, then
									// reopens the file and skips those 20 bytes so the caller sees
									// only the body.
									fconn = (FileConnection) Connector
											.open(cacheDir+ sFile);
									fconn.create();
									outStream = fconn.openOutputStream();
									byte[] content = new byte[3 * 1024];
									int count = -1;
									String startTime = String.valueOf(System.currentTimeMillis());// 毫秒时间
									int intLength = startTime.length();
									// A 13-digit millisecond value receives 7 leading zeros to
									// fill the 20-byte header.
									for (int i1 = 0; i1 < 20 - intLength; i1++) {
										startTime = "0" + startTime;
									}
									outStream.write(startTime.getBytes());
									int ii = 0;
									while ((count = inStream.read(content)) > 0) {
										outStream.write(content, 0, count);
									}
									outStream.flush();
									outStream.close();
									outStream = null;
									// 读取刚写入的缓存文件
									InputStream inStream1 = MediaFileUtil
											.readCacheFile(cacheDir+ sFile);
									// 跳过20字节的时间戳
									byte[] buf = new byte[20];
									inStream1.read(buf);
									buf = null;
									return inStream1;
								}
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("error on net2:");
							}finally{
								if(outStream != null)outStream.close();
								outStream = null;
								
								if(inStream != null)inStream.close();
								inStream = null;
							}
						}

						// the body is read here, before the connection closes
						java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
						// The whole response is held in one byte array, so memory use grows with
						// response size.
						byte[] chunk = new byte[1024];
						for (int n; (n = inStream.read(chunk)) != -1;) body.write(chunk, 0, n);
						inStream.close(); // a phone keeps the connection open while its stream is open
						return new ByteArrayInputStream(body.toByteArray());
					}
					// On the last attempt with no stream the exception is caught below and
					// rethrown with the same message.
					if (i == AppConfig.retryCount - 1) {
						throw new Exception("网络连接异常");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Every failure surfaces as this one generic exception; the original cause is only
				// printed.
				throw new Exception("网络连接异常");
			} finally {

				// The finally closes only the most recently opened connection.
				if (httpConnection != null)
					httpConnection.close();
				if (fconn != null)
					fconn.close();
				fconn = null;
			}
			// Reached only when retryCount is 0 or less, in which case inStream is still null.
			return inStream;
		}
		throw new Exception("param error");

	}

	/**
	 * Reads the whole file in a single read call sized by fileSize and returns null if any step
	 * throws.
	 */
	private static ByteArrayInputStream readCacheFile(String fileName)
			throws IOException {
		FileConnection fconn = null;
		InputStream inStream = null;
		ByteArrayInputStream bais = null;

		try {
			fconn = (FileConnection) Connector.open(fileName,
					Connector.READ);
			long len = fconn.fileSize();
			inStream = fconn.openDataInputStream();
			byte[] buf = new byte[(int) len];
			int byteLen = inStream.read(buf);
			bais = new ByteArrayInputStream(buf, 0, byteLen);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (fconn != null)
				fconn.close();
			fconn = null;
			if (inStream != null)
				inStream.close();
			inStream = null;
		}
		return bais;
	}

	public static String[] parseUrlHost(String url) {
		// results[0]=url ,results[1]=host
		String[] results = new String[2];
		results[0] = null;
		results[1] = null;
		if (url != null) {
			String str1 = url.substring(url.indexOf("http://")
					+ ("http://").length());
			results[1] = str1;
			String urlData = null;

			if (str1.indexOf("/") >= 0) {
				urlData = str1.substring(str1.indexOf("/") + 1);
				results[1] = str1.substring(0, str1.indexOf("/"));
			}
			results[0] = url;
		}

		return results;
	}

	/**
	 * The extension is taken after the last dot and compared case-insensitively. A name without a
	 * dot is treated as all extension, because -1 + 1 is 0. Unknown extensions return a two-slot
	 * array with both slots null, and image types get the bare "image" in both slots.
	 */
	public static String[] mimeInfoForFile(String fileName) {

		if (fileName == null)
			return null;

		String[] info = new String[2];
		String postfix = fileName.substring(fileName.lastIndexOf('.') + 1);

		if (postfix != null) {
			if (postfix.toLowerCase().equals("mp3")) {
				info[0] = "audio/mpeg";
				info[1] = "audio";
			} else if (postfix.toLowerCase().equals("wav")) {
				info[0] = "audio/x-wav";
				info[1] = "audio";
			} else if (postfix.toLowerCase().equals("mid")) {
				info[0] = "audio/midi";
				info[1] = "audio";
			} else if (postfix.toLowerCase().equals("tone")) {
				info[0] = "audio/x-tone-seq";
				info[1] = "audio";
			} else if (postfix.toLowerCase().equals("mpeg")
					|| postfix.toLowerCase().equals("mpg")
					|| postfix.toLowerCase().equals("mpe")) {
				info[0] = "video/mpeg";
				info[1] = "video";
			} else if (postfix.toLowerCase().equals("3gp")) {
				info[0] = "video/3gpp";
				info[1] = "video";
			} else if (postfix.toLowerCase().equals("wmv")) {
				info[0] = "video/wmv";
				info[1] = "video";
			} else if (postfix.toLowerCase().equals("mp4")) {
				info[0] = "video/mp4";
				info[1] = "video";
			} else if (postfix.toLowerCase().equals("rm")
					|| postfix.toLowerCase().equals("ram")) {
				info[0] = "audio/x-pn-realaudio";
				info[1] = "audio";
			} else if (postfix.toLowerCase().equals("mmf")) {
				info[0] = "application/vnd.smaf";
				info[1] = "audio";
			} else if (postfix.toLowerCase().equals("amr")) {
				info[0] = "audio/amr";
				info[1] = "audio";
			} else if (postfix.toLowerCase().equals("avi")) {
				info[0] = "video/x-msvideo";
				info[1] = "video";
			} else if (postfix.toLowerCase().equals("qt")
					|| postfix.toLowerCase().equals("mov")) {
				info[0] = "video/quicktime";
				info[1] = "video";
			} else if (postfix.toLowerCase().equals("png")
					|| postfix.toLowerCase().equals("jpg")
					|| postfix.toLowerCase().equals("jpeg")) {
				info[0] = "image";
				info[1] = "image";
			}
		}
		postfix = null;
		return info;
	}

	/**
	 * Reads the window hours from configuration and returns false when either is missing; a
	 * non-numeric value makes parseLong throw.
	 */
	public static boolean isWithinTimeWindow() {

		ConfigStore configStore = ConfigStore.getInstance();
		configStore.load();

		long windowStart = 0l;
		long windowEnd = 0l;

		if (configStore != null && configStore.downloadStartHour != null
				&& configStore.downloadEndHour != null) {
			windowStart = Long.parseLong(configStore.downloadStartHour);
			windowEnd = Long.parseLong(configStore.downloadEndHour);
			long hour = (long) Calendar.getInstance().get(Calendar.HOUR_OF_DAY); // 24小时
			// 区间在同一天内
			if (windowStart < windowEnd && hour >= windowStart && hour < windowEnd) {
				return true;
			}

			// 区间跨越午夜
			if (windowStart > windowEnd) {
				if (windowStart <= hour && hour <= 24l
						|| (hour < windowEnd && hour >= 0l)) {
					return true;
				}

			}
			// Equal start and end hours mean the window covers the whole day.
			if (windowStart == windowEnd) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Sizes of 1 MB or more get one fraction digit, taken as the leftover kilobytes divided by
	 * 100. For example, 1,572,864 bytes is 1 MB plus 512 KB, which prints "1.5M". Below 1 MB the
	 * kilobytes are truncated, so 2,047 bytes prints "1K". Negative sizes print "未知".
	 */
	public static String formatSize(long size) throws NumberFormatException {

		String strReturn;

		if (size >= 0l) {
			if ((size / 1024L / 1024L) > 0l) {
				long ia = (int) (size / 1024l / 1024l);
				long ib = (size - ia * 1024l * 1024l) / 1024l / 100l;
				strReturn = "" + ia + "." + ib + "M";
			} else if ((size / 1024L) > 0l)
				strReturn = "" + size / 1024L + "K";
			else {
				strReturn = "" + size + "B";
			}

			if ((size / 8192l / 60l) > 0l) {
			}

		} else {
			strReturn = "未知";
		}

		return strReturn;
	}

	/**
	 * Hashes the UTF-8 bytes with Md5Digest and returns lowercase-or-uppercase hex as
	 * Md5Digest.toHex produces it. Any exception, including a null argument, is printed and the
	 * initial empty value is returned.
	 */
	public static String digestString(String param1) {
		String returnString = "";

		Md5Digest digstHelper;
		try {
			digstHelper = new Md5Digest(null);
			digstHelper.update(param1.getBytes("UTF-8"));
			returnString = Md5Digest.toHex(digstHelper.digest());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			digstHelper = null;
		}

		return returnString;
	}

	/**
	 * The check is case-insensitive on the ".mp3" suffix; a null name throws.
	 */
	public static boolean isMp3File(String fileName) {
		if (fileName.toLowerCase().endsWith(".mp3"))
			return true;
		return false;
	}

	/**
	 * Returns null for a null or blank path, a directory, or a file that is missing or unreadable.
	 * Other failures are printed and rethrown, and readId3Tag closes the stream itself before the
	 * finally closes it again.
	 */
	public static Id3Tag readId3TagFromFile(String sNode) throws Exception {
		if (sNode == null || sNode.trim().length() == 0) {
			return null;
		}

		FileConnection fconn = null;
		InputStream inStream = null;
		try {
			fconn = (FileConnection) Connector.open(sNode,
					Connector.READ);
			if (fconn.isDirectory() || !fconn.exists() || !fconn.canRead()) {
				fconn.close();
				return null;
			}
			inStream = fconn.openInputStream();
			return readId3Tag(inStream);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (fconn != null)
				fconn.close();
			fconn = null;

			if (inStream != null)
				inStream.close();
			inStream = null;
		}
	}

	/**
	 * 解析 ID3v2.4 标签帧；版本不符时返回 null，未知帧跳过，遇到填充即结束
	 */
	public static Id3Tag readId3Tag(InputStream inputStream) throws Exception {
		// total counts bytes consumed from the start of the tag, header included: 3 for "ID3", 1
		// for the version, 2 skipped for revision and flags, and 4 for the size.
		Id3Tag newId3Tag = new Id3Tag();
		try {
			int total = 0;
			byte[] tag = new byte[3];

			inputStream.read(tag, 0, 3);
			total += 3;
			String tagHead = new String(tag, "ISO8859_1");

			byte[] versionBytes = new byte[1];
			inputStream.read(versionBytes, 0, 1);
			byte version = versionBytes[0];
			{

				newId3Tag.version = tagHead + "v2." + version;
				total += 1;
				// The version is checked before the "ID3" marker, so a major version byte of 3
				// yields "ID3v2.3" and null is returned.
				if (!newId3Tag.version.toLowerCase().equals("id3v2.4"))
					return null;
			}

			if (tagHead.toUpperCase().trim().equals("ID3")) {

				inputStream.skip(2);
				total += 2;
				byte[] bb = new byte[4];
				inputStream.read(bb, 0, 4);
				total += 4;
				// 标签大小为同步安全整数，每字节7位
				int maxLength = (bb[0] + 256) % 256 * 128 * 128 * 128
						+ (bb[1] + 256) % 256 * 128 * 128 + (bb[2] + 256) % 256
						* 128 + (bb[3] + 256) % 256;
				while (total < maxLength) {
					String tagName = "";

					{
						long memoryBytes = Runtime.getRuntime().freeMemory();
						System.out.println(memoryBytes);

						byte[] idData = new byte[4];
						inputStream.read(idData, 0, 4);
						total += 4;
						tagName = new String(idData, "ISO8859_1");
						int dataLength = 0;
						{
							byte[] tagData = new byte[4];
							inputStream.read(tagData);
							total += 4;
							// 帧大小也是同步安全整数，每字节7位
							dataLength = (tagData[0] + 256) % 256 * 128 * 128
									* 128 + (tagData[1] + 256) % 256 * 128
									* 128 + (tagData[2] + 256) % 256 * 128
									+ (tagData[3] + 256) % 256;
							tagData = null;
						}

						if (tagName.equals("TIT2")) {

							// skip(5) covers the 2 frame flag bytes plus 3 leading content bytes;
							// only 3 leave dataLength because the flags lie outside the frame
							// size.
							inputStream.skip(5);
							total += 5;
							dataLength -= 3;

						} else if (tagName.equals("TPE1")) {

							inputStream.skip(5);
							total += 5;
							dataLength -= 3;

						} else if (tagName.equals("TALB")) {

							inputStream.skip(5);
							total += 5;
							dataLength -= 3;

						} else if (tagName.equals("COMM")) {

							inputStream.skip(5);

							total += 5;
							dataLength -= 3;

						} else if (tagName.equals("TDRC")) {

							inputStream.skip(5);
							total += 5;
							dataLength -= 3;

						} else if (tagName.equals("TCON")) {

							inputStream.skip(5);
							total += 5;
							dataLength -= 3;

						} else if (tagName.equals("TRCK")) {

							inputStream.skip(5);
							total += 5;
							dataLength -= 3;

						} else if (tagName.equals("UFID")) {

							// For UFID, PRIV and MCDI only the flags are skipped, so the whole
							// content is decoded as text.
							inputStream.skip(2);
							total += 2;
						} else if (tagName.equals("TLEN")) {

							inputStream.skip(5);
							total += 5;
							dataLength -= 3;
						} else if (tagName.equals("USLT")) {

							// USLT skips 2 flag bytes plus 6 content bytes, so 6 come off
							// dataLength.
							inputStream.skip(8);
							total += 8;
							dataLength -= 6;
						} else if (tagName.equals("PRIV")) {

							inputStream.skip(2);
							total += 2;
						} else if (tagName.equals("TDTG")) {

							inputStream.skip(5);
							total += 5;
							dataLength -= 3;
						} else if (tagName.equals("POSS")) {

							// POSS skips the flags plus one content byte before the 4-byte
							// position.
							inputStream.skip(3);
							total += 3;
							dataLength--;
						} else if (tagName.equals("TCOM")) {

							inputStream.skip(5);
							total += 5;
							dataLength -= 3;
						} else if (tagName.equals("TXXX")) {

							inputStream.skip(5);
							total += 5;
							dataLength -= 3;
						} else if (tagName.equals("MCDI")) {

							inputStream.skip(2);
							total += 2;
						} else if (tagName.equals("TIT3")) {

							inputStream.skip(5);
							total += 5;
							dataLength -= 3;
						} else if (idData[0] == 0) {
							// 填充:其后不再有帧
							break;
						} else {
							// 未知帧:跳过标志和内容
							inputStream.skip(2 + dataLength);
							// Unknown frames bypass the bounds check and text decoding through
							// continue.
							total += 2 + dataLength;
							continue;
						}

						// Aborts the whole parse with null when the adjusted size is negative or
						// runs past the tag. maxLength + 10 - total is the bytes left, since total
						// includes the 10 header bytes. With maxLength 1000 and total 990, a frame
						// may hold at most 20 bytes.
						if (dataLength < 0
								|| dataLength > maxLength + 10 - total
								|| (tagName.equals("POSS") && dataLength < 4)) {
							return null;
						}

						int STR_LENGTH = dataLength;
						byte[] b = new byte[STR_LENGTH];
						int currentUnicodeChar = 0;
						// With an odd length the last byte is read but never stored, because only
						// odd indexes write a char.
						char[] charArray = new char[STR_LENGTH / 2];
						int i = 0;

						// 文本帧按 UTF-16 小端读取
						if (!tagName.equals("POSS")) {
							// Pairs are little-endian: the even byte is the low half and the odd
							// byte the high half, so 41 00 becomes 'A'.
							for (i = 0; i < STR_LENGTH; i++) {
								if (i % 2 == 0) {
									currentUnicodeChar = (char) inputStream
											.read();
								} else {
									char cTemp = (char) inputStream.read();
									currentUnicodeChar = 256 * cTemp
											+ currentUnicodeChar;
									charArray[i / 2] = (char) currentUnicodeChar;
								}
							}
						} else {
							for (i = 0; i < STR_LENGTH; i++) {
								b[i] = (byte) inputStream.read();
							}
						}

						total += STR_LENGTH;
						String vv = "";
						if (tagName.equals("POSS")) {
							// The first 4 bytes are combined big-endian, so 00 00 01 00 gives
							// position 256.
							int intPosition = (b[0] + 256) % 256 * 256 * 256
									* 256 + (b[1] + 256) % 256 * 256 * 256
									+ (b[2] + 256) % 256 * 256
									+ (b[3] + 256) % 256;
							vv = "" + intPosition;
							b = null;
						} else {
							vv = new String(charArray);
							if (tagName.equals("USLT"))
								vv = vv.substring(vv.indexOf(0) + 2);
						}
						// 去掉字节序标记
						String strip = new String(new char[] { 65279 });
						if (vv.indexOf(strip) >= 0) {
							// Text before the first mark is dropped together with the mark.
							vv = vv.substring(vv.indexOf(strip) + 1);
						}
						strip = null;
						if (tagName.equals("TIT2")) {
							newId3Tag.title = vv;
							vv = null;
						} else if (tagName.equals("TPE1")) {
							newId3Tag.artist = vv;
							vv = null;
						} else if (tagName.equals("TALB")) {
							newId3Tag.album = vv;
							vv = null;
						} else if (tagName.equals("COMM")) {
							newId3Tag.comment = vv;
							vv = null;
						} else if (tagName.equals("TDRC")) {
							newId3Tag.recordingTime = vv;
							vv = null;
						} else if (tagName.equals("TCON")) {
							newId3Tag.genre = vv;
							vv = null;
						} else if (tagName.equals("TRCK")) {
							newId3Tag.trackNumber = vv;
							vv = null;
						} else if (tagName.equals("UFID")) {
							newId3Tag.uniqueFileId = vv;
							vv = null;
						} else if (tagName.equals("TLEN")) {
							newId3Tag.length = vv;
							vv = null;
						} else if (tagName.equals("USLT")) {
							newId3Tag.lyrics = vv;
							vv = null;
						} else if (tagName.equals("PRIV")) {
							newId3Tag.privateData = vv;
							vv = null;
						} else if (tagName.equals("TDTG")) {
							newId3Tag.taggingTime = vv;
							vv = null;
						} else if (tagName.equals("POSS")) {
							newId3Tag.position = vv;
							vv = null;
						} else if (tagName.equals("TCOM")) {
							newId3Tag.composer = vv;
							vv = null;
						} else if (tagName.equals("TXXX")) {
							newId3Tag.userText = vv;
							vv = null;
						} else if (tagName.equals("MCDI")) {
							newId3Tag.cdIdentifier = vv;
							vv = null;
						} else if (tagName.equals("TIT3")) {
							newId3Tag.subtitle = vv;
							vv = null;
						}

					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The caller's stream is closed on every path, so it cannot be reused after this call.
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			inputStream = null;
		}
		// Tag fields with no matching frame keep whatever Id3Tag starts them with.
		return newId3Tag;
	}

	/**
	 * Returns the position of the point in the row.
	 * 
	 * @param x
	 *            int - The X-coordinate of the point to be hit tested.
	 * @param y
	 *            int - The Y-coordinate of the point to be hit tested.
	 * @return byte - The position of the point in the row. If the given point
	 *         doesn't locate in the current row, -1 is returned.
	 */
	public static byte hitTestRow(int x, int y) {
		byte position = 0;
		if ((x < originX) || (x > originX + gridWidth)
				|| (y < originY) || (y > originY + rowHeight * rowCount)) {
			return -1;
		}
		// Row edges are inclusive, so a y on the border matches the upper row first. With originY
		// 0, rowHeight 20 and rowCount 3, y 20 gives 0, y 25 gives 1, and y 61 gives -1.
		for (position = 0; position < rowCount; position++) {
			if ((y < (originY + position * rowHeight))
					|| (y > (originY + (position + 1) * rowHeight))) {
				continue;
			} else {
				return position;
			}
		}
		return -1;
	}

	/**
	 * Returns the position of the point in the row, using the given row
	 * layout.
	 * 
	 * @param x
	 *            int - The X-coordinate of the point to be hit tested.
	 * @param y
	 *            int - The Y-coordinate of the point to be hit tested.
	 * @return byte - The position of the point in the row. If the given point
	 *         doesn't locate in the current row, -1 is returned.
	 */
	public static byte hitTestRowAt(int x, int y, int rows_Count,
			int start_x, int start_y, int row_Width, int row_Height) {
		// Uses the same inclusive-edge search as hitTestRow, but takes the geometry from its
		// arguments and leaves the static fields untouched.
		byte position = 0;
		if ((x < start_x) || (x > start_x + row_Width) || (y < start_y)
				|| (y > start_y + row_Height * rows_Count)) {
			return -1;
		}
		for (position = 0; position < rows_Count; position++) {
			if ((y < (start_y + position * row_Height))
					|| (y > (start_y + (position + 1) * row_Height))) {
				continue;
			} else {
				return position;
			}
		}
		return -1;
	}

	/**
	 * Tests whether the pointer lies inside the rectangle, edges included.
	 */
	public static boolean isPointInRect(int pointerX, int pointerY, int x,
			int y, int width, int height) {
		// All four edges count as inside, so a zero-width rectangle still hits when pointerX
		// equals x.
		if ((x > pointerX) || (pointerX > x + width) || (y > pointerY)
				|| (pointerY > y + height)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 折行 换行符是 \n
	 */
	public static String[] wrapText(String strContext, int rowLineLength,
			Font itemFont) {

		if (strContext == null || strContext.equals("")) {
			return null;
		}
		String[] rowString = null;
		int totalRows = 0;
		int index = 0;
		Vector funcRows = new Vector();
		Vector funcRow = new Vector();
		int startIndex = 0;
		// Splits on "\n" and trims each paragraph. Blank paragraphs become "", wrapLine returns
		// null for them, and they are dropped, so "a\n\nb" yields two rows.
		for (int i = 0; i < strContext.length(); i++) {
			if (strContext.substring(i, i + 1).equals("\n")) {
				funcRows.addElement(strContext.substring(startIndex, i).trim());
				startIndex = i + 1;
			}
		}
		funcRows.addElement(strContext.substring(startIndex).trim());
		if (funcRows != null) {
			for (int i = 0; i < funcRows.size(); i++) {
				rowString = MediaFileUtil.wrapLine(
						(String) funcRows.elementAt(i), rowLineLength, itemFont);
				if (rowString != null) {
					totalRows = totalRows + rowString.length;
					funcRow.addElement(rowString);
				}
			}

		} else {
			return null;
		}
		if (funcRow == null || funcRow.size() == 0) {
			return null;
		}
		// Flattens the per-paragraph arrays in order into one array sized by the row count summed
		// above.
		rowString = new String[totalRows];
		for (int i = 0; i < funcRow.size(); i++) {
			String[] sItems = (String[]) funcRow.elementAt(i);
			for (int j = 0; j < sItems.length; j++) {
				rowString[index] = sItems[j];
				index++;
			}
		}
		return rowString;
	}

	/**
	 * 折行
	 */
	public static String[] wrapLine(String strContext, int rowLineLength,
			Font itemFont) {

		if (strContext == null || strContext.equals("")) {
			return null;
		}

		int startLength = 0;
		int endLength = 0;

		Vector funcRow = new Vector();
		// Greedy wrap: when the trimmed text up to i is wider than rowLineLength, the line ends
		// before character i-1, which starts the next line. If three characters fit, "abcdefg"
		// gives "abc", "def", "g". The i - 1 > startLength test keeps at least one character per
		// line, even one wider than the limit.
		for (int i = 1; i <= strContext.length(); i++) {
			// 超宽的字符留到下一行
			if (i - 1 > startLength && itemFont.stringWidth(strContext.substring(startLength, i)
					.trim()) > rowLineLength) {
				funcRow.addElement(strContext.substring(startLength, i - 1).trim());
				startLength = i - 1;
			}
		}

		// startLength never reaches the length, so the remaining text always becomes the last row.
		if (!(startLength == strContext.length())) {
			funcRow.addElement(strContext.substring(startLength).trim());
		}

		if (funcRow.size() == 0) {
			return null;
		}

		String[] returnString = new String[funcRow.size()];

		for (int i = 0; i < returnString.length; i++) {
			returnString[i] = (String) funcRow.elementAt(i);
		}
		return returnString;
	}

	/**
	 * Splitting "a,b,,c" on "," gives "a", "b", "", "c", and a string without the separator comes
	 * back as a single element.
	 */
	public static String[] splitString(String args_strings, String srch_string) {
		int idx = 0;
		Vector vstr = new Vector();
		String aDest = null;
		String tmp = args_strings;
		String[] strs = null;
		int preIdx = 0;
		idx = tmp.indexOf(srch_string);

		if (idx < 0) {
			strs = new String[] { tmp };
			tmp = null;
			srch_string = null;
			args_strings = null;
			return strs;
		}
		idx = tmp.indexOf(srch_string);
		while ((idx < tmp.length()) && (idx != -1)) {
			aDest = tmp.substring(preIdx, idx);
			vstr.addElement(aDest);
			preIdx = idx + srch_string.length();
			idx = tmp.indexOf(srch_string, idx + srch_string.length());
		}
		// Adds the tail only when the string does not end with the separator, so "a,b," gives "a",
		// "b" with no trailing empty element.
		if ((tmp.indexOf(srch_string, tmp.length() - srch_string.length())) < 0) {
			aDest = tmp.substring(preIdx);
			vstr.addElement(aDest);

		}

		strs = new String[vstr.size()];
		for (int i2 = 0; i2 < vstr.size(); i2++) {
			strs[i2] = (String) vstr.elementAt(i2);
		}

		tmp = null;
		srch_string = null;
		args_strings = null;
		aDest = null;
		vstr.removeAllElements();
		vstr = null;
		return strs;
	}

	public static void clearRecordStores() {
		String recordStoreStr[] = null;
		recordStoreStr = RecordStore.listRecordStores();
		if (recordStoreStr == null) {
			return;
		}
		// Deletes every record store except the six named ones; a failed deletion is printed and
		// the loop continues with the next store.
		for (int i = 0; i < recordStoreStr.length; i++) {
			if (!recordStoreStr[i].equals("MediaStore1") && !recordStoreStr[i].equals("MediaInfo1")
					&& !recordStoreStr[i].equals("ConfigStore1") && !recordStoreStr[i].equals("QueueStore1") && !recordStoreStr[i].equals("PlayList1") && !recordStoreStr[i].equals("PlylstItm1")) {
				try {
					RecordStore.deleteRecordStore(recordStoreStr[i]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public static BaseMediaStore getStorage() {
		String useMode = null;
		// Compares case-insensitively: "rms" selects RmsStorage, "os" selects FileMediaStore, any
		// other value returns null, and a null osName throws.
		useMode = AppConfig.osName;
		if (useMode.toLowerCase().equals("rms"))
			return RmsStorage.getInstance();
		else if (useMode.toLowerCase().equals("os"))
			return FileMediaStore.getInstance();
		else
			return null;
	}
}
