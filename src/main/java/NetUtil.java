import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public class NetUtil {
    public static String storageMode = "os";
    public static byte screenType = 0;
    public static int itemCount = 12;
    public static String updateVersion = "";
    public static String errorMessage = "";
    public static String updateUrl = "";
    public static String needUpdate = "";
    public static String updateInfo = "";
    public static int maxRetries = 2;
    public static String randkeySeed = "";
    public static String hostName = "";
    public static String searchInfo = "";
    public static String contentId = "";
    public static byte modeFlag = 0;
    public static String tokenA = "";
    public static byte stateCode = -1;
    public static String scrollInfo = "";
    public static String bodyInfo = "";
    public static String helpText = null;
    public static String welcomeInfo = "";
    public static String tokenF = "";
    public static byte flagD = 0;
    public static int bufferSizeSmall = 32;
    public static int bufferSizeLarge = 64;
    public static String tokenG = "";
    public static String tokenH = "";
    public static String tokenI = "";
    public static String channelCodeA = "GJ";
    public static String channelCodeB = "PT";
    public static int counterA = 0;
    public static int counterB = 0;
    public static int counterC = 0;
    public static int counterD = 0;
    public static int counterE = 0;

    public static synchronized InputStream openStream(String url, String method,
            String range) throws Exception {
        return openHttpStream(url, method, range, false, false);
    }

    public static synchronized InputStream openStreamCached(String url,
            String method, String range, boolean useCache) throws Exception {
        return openHttpStream(url, method, range, useCache, false);
    }

    public static synchronized InputStream openHttpStream(String url,
            String method, String range, boolean useCache, boolean showWaitScreen)
            throws Exception {
        InputStream result = null;
        FileConnection cacheFile = null;
        String cacheFileName = null;
        String cacheDir = null;
        HttpConnection httpConnection = null;
        Calendar now = Calendar.getInstance();
        if (useCache) {
            try {
                cacheFileName = md5Hex(url);
                cacheDir = MediaLibrary.getInstance().getCacheDirectory();
                if (cacheDir != null) {
                    cacheFile = (FileConnection) Connector.open(
                            new StringBuffer()
                                    .append(cacheDir)
                                    .append(cacheFileName).toString(),
                            Connector.READ_WRITE);
                    if (cacheFile.exists()) {
                        long currentTime = System.currentTimeMillis();
                        InputStream cached = readFileBytes(new StringBuffer()
                                .append(cacheDir)
                                .append(cacheFileName).toString());
                        byte[] header = new byte[20];
                        cached.read(header);
                        long cachedTime = Long.parseLong(new String(header));
                        if (Math.abs(currentTime - cachedTime) < 86400000L) {
                            return cached;
                        }
                        cached.close();
                        header = null;
                        cacheFile.delete();
                    }
                } else {
                    return null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cacheFile != null) {
                    cacheFile.close();
                    cacheFile = null;
                }
            }
        }
        String contentIdValue = "";
        if (url != null && method != null && url.trim().length() != 0
                && method.trim().length() != 0) {
            int idx = url.indexOf("contentid=");
            if (idx > 0) {
                int endIdx = url.indexOf("&", idx + 10);
                if (endIdx > 0) {
                    contentIdValue = url.substring(idx + 10, endIdx);
                } else {
                    contentIdValue = url.substring(idx + 10);
                }
            }
            httpConnection = null;
            if (showWaitScreen) {
                AppController.instance.showBusy(showWaitScreen);
            }
            if (url == null || url.length() == 0) {
                throw new Exception("url error");
            }
            String[] parsed = splitUrl(url);
            String cleanUrl = parsed[0];
            String host = parsed[1];
            if (cleanUrl.toLowerCase().indexOf("serviceid") >= 0
                    || cleanUrl.toLowerCase().indexOf("&ua") >= 0) {
                throw new Exception("url already exist ua or serviceid");
            }
            if (cleanUrl.indexOf("?") > 0) {
                cleanUrl = new StringBuffer().append(cleanUrl).append("&serviceid=").append("85").append("&ua=").append("SonyEricssonW595").toString();
            } else {
                cleanUrl = new StringBuffer().append(cleanUrl).append("?serviceid=").append("85").append("&ua=").append("SonyEricssonW595").toString();
            }
            try {
                boolean success = false;
                int retryCount = 0;
                while (!success && retryCount < 2) {
                    httpConnection = (HttpConnection) Connector.open(cleanUrl);
                    httpConnection.setRequestMethod(method);
                    httpConnection.setRequestProperty("X-Online-Host", host);
                    String timeStep = new StringBuffer().append("").append(now.get(Calendar.YEAR)).append(now.get(Calendar.MONTH) + 1).append(now.get(Calendar.DATE)).append(now.get(Calendar.HOUR_OF_DAY)).append(now.get(Calendar.MINUTE)).append(now.get(Calendar.SECOND)).toString();
                    httpConnection.setRequestProperty("TimeStep", timeStep);
                    httpConnection.setRequestProperty("mode", "kjava");
                    String randkeyInput = new StringBuffer().append(randkeySeed).append(timeStep).append(contentIdValue).append("RANDKEY_SALT_PLACEHOLDER").toString();
                    httpConnection.setRequestProperty("Randkey", md5Hex(randkeyInput));
                    if (method == "GET" || method == "POST") {
                        if (range != null) {
                            httpConnection.setRequestProperty("range", new StringBuffer().append(range).append("").toString());
                        }
                    }
                    try {
                        if (httpConnection.getResponseCode() == HttpConnection.HTTP_OK || httpConnection.getResponseCode() == HttpConnection.HTTP_PARTIAL) {
                            // read the body now: the connection is closed below, before the caller reads
                            InputStream body = httpConnection.openInputStream();
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] chunk = new byte[3072];
                            for (int n; (n = body.read(chunk)) > 0;) {
                                bytes.write(chunk, 0, n);
                            }
                            result = new ByteArrayInputStream(bytes.toByteArray());
                            success = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        success = false;
                    }
                    if (result != null) {
                        break;
                    }
                    if (retryCount == 1) {
                        success = false;
                        throw new Exception("网络连接异常");
                    }
                    retryCount++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new Exception("网络连接异常");
            } finally {
                if (httpConnection != null) {
                    httpConnection.close();
                    httpConnection = null;
                }
            }
            if (useCache) {
                OutputStream out = null;
                InputStream cached = null;
                try {
                    cacheFile = (FileConnection) Connector.open(
                            new StringBuffer()
                                    .append(cacheDir)
                                    .append(cacheFileName).toString());
                    cacheFile.create();
                    out = cacheFile.openOutputStream();
                    int bytesRead = 0;
                    byte[] buffer = new byte[3072];
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    int timestampLen = timestamp.length();
                    for (int i = 0; i < 20 - timestampLen; i++) {
                        timestamp = new StringBuffer().append("0")
                                .append(timestamp).toString();
                    }
                    out.write(timestamp.getBytes());
                    for (; (bytesRead = result.read(buffer)) > 0; bytesRead = 0) {
                        out.write(buffer, 0, bytesRead);
                    }
                    out.flush();
                    out.close();
                    out = null;
                    cached = readFileBytes(new StringBuffer()
                            .append(cacheDir)
                            .append(cacheFileName).toString());
                    byte[] header = new byte[20];
                    cached.read(header);
                    header = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    cached = null;
                } finally {
                    if (out != null) {
                        out.close();
                        out = null;
                    }
                    if (result != null) {
                        result.close();
                        result = null;
                    }
                    if (cacheFile != null) {
                        cacheFile.close();
                        cacheFile = null;
                    }
                }
                result = cached;
            }
            return result;
        }
        throw new Exception("param error");
    }

    private static ByteArrayInputStream readFileBytes(String filePath)
            throws IOException {
        ByteArrayInputStream result = null;
        FileConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (FileConnection) Connector.open(filePath, Connector.READ);
            long fileSize = connection.fileSize();
            inputStream = connection.openDataInputStream();
            byte[] data = new byte[(int) fileSize];
            int bytesRead = inputStream.read(data);
            result = new ByteArrayInputStream(data, 0, bytesRead);
            data = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (connection != null) {
                connection.close();
                connection = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        }
        return result;
    }

    public static String md5Hex(String str) {
        String result = "";
        Md5Digest digest = null;
        try {
            digest = new Md5Digest(null);
            digest.update(str.getBytes("UTF-8"));
            result = Md5Digest.toHex(digest.digest());
            digest = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            digest = null;
        }
        return result;
    }

    public static String[] splitString(String str, String delimiter) {
        int pos = 0;
        Vector tokens = new Vector();
        String[] result = null;
        int idx = str.indexOf(delimiter);
        if (idx < 0) {
            return new String[] { str };
        }
        while (idx < str.length() && idx != -1) {
            tokens.addElement(str.substring(pos, idx));
            pos = idx + delimiter.length();
            idx = str.indexOf(delimiter, idx + delimiter.length());
        }
        if (str.indexOf(delimiter, str.length() - delimiter.length()) < 0) {
            tokens.addElement(str.substring(pos));
        }
        result = new String[tokens.size()];
        for (int i = 0; i < tokens.size(); i++) {
            result[i] = (String) tokens.elementAt(i);
        }
        return result;
    }

    public static String formatTimestamp(int field) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(cal.get(Calendar.MINUTE));
        String second = String.valueOf(cal.get(Calendar.SECOND));
        if (cal.get(Calendar.MONTH) + 1 < 10) {
            month = new StringBuffer().append("0")
                    .append(cal.get(Calendar.MONTH) + 1).toString();
        }
        if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
            day = new StringBuffer().append("0")
                    .append(cal.get(Calendar.DAY_OF_MONTH)).toString();
        }
        if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
            hour = new StringBuffer().append("0")
                    .append(cal.get(Calendar.HOUR_OF_DAY)).toString();
        }
        if (cal.get(Calendar.MINUTE) < 10) {
            minute = new StringBuffer().append("0")
                    .append(cal.get(Calendar.MINUTE)).toString();
        }
        if (cal.get(Calendar.SECOND) < 10) {
            second = new StringBuffer().append("0")
                    .append(cal.get(Calendar.SECOND)).toString();
        }
        if (field == 1) {
            return hour;
        }
        return new StringBuffer().append(year).append(month).append(day)
                .append(hour).append(minute).append(second).toString();
    }

    public static boolean isInTimeWindow() {
        ConfigStore config = ConfigStore.getInstance();
        config.load();
        long windowStart = 0L;
        long windowEnd = 0L;
        if (config == null) {
            return false;
        }
        if (config.downloadStartHour != null && config.downloadEndHour != null) {
            windowStart = Long.parseLong(config.downloadStartHour);
            windowEnd = Long.parseLong(config.downloadEndHour);
            long currentHour = Long.parseLong(formatTimestamp(1));
            if (windowStart < windowEnd && (currentHour < windowStart || currentHour >= windowEnd)) {
                return false;
            }
            if (windowStart > windowEnd && (!(windowStart <= currentHour && currentHour <= 24L) && (!(currentHour < windowEnd) || !(currentHour >= 0L)))) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static String formatSize(long sizeBytes)
            throws NumberFormatException {
        String result = "未知";
        if (sizeBytes >= 0L) {
            if (sizeBytes / 1024L / 1024L > 0L) {
                int megaPart = (int) (sizeBytes / 1024L / 1024L);
                int remainder = (int) ((sizeBytes - megaPart * 1024L * 1024L)
                        / 1024L / 100L);
                result = new StringBuffer().append("").append(megaPart)
                        .append(".").append(remainder).append("M").toString();
            } else if (sizeBytes / 1024L > 0L) {
                result = new StringBuffer().append(sizeBytes / 1024L)
                        .append("K").toString();
            } else {
                result = new StringBuffer().append(sizeBytes).append("B").toString();
            }
            if (sizeBytes / 1024L / 8L / 60L > 0L) {
            }
        }
        return result;
    }

    public static boolean isMp3(String filename) {
        return filename.toLowerCase().endsWith(".mp3");
    }

    public static int randomInt(int max) {
        Random rand = new Random();
        return Math.abs(rand.nextInt() % max);
    }

    public static Id3Tag readId3Tag(String filePath) throws Exception {
        if (filePath == null || filePath.trim().length() == 0) {
            return null;
        }
        FileConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (FileConnection) Connector.open(filePath, Connector.READ);
            if (!connection.isDirectory() && connection.exists()
                    && connection.canRead()) {
                inputStream = connection.openInputStream();
                Id3Tag info = parseId3(inputStream);
                if (info == null) {
                    info = new Id3Tag();
                }
                if (info.title == null || info.title.trim().equals("")) {
                    info.title = filePath
                            .substring(filePath.lastIndexOf('/') + 1);
                }
                return info;
            }
            connection.close();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (connection != null) {
                connection.close();
                connection = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        }
    }

    public static Id3Tag parseId3(InputStream inputStream) throws Exception {
        Id3Tag info = new Id3Tag();
        String tagIdentifier = "ID3";
        byte majorVersion = 0;
        int tagSize = 0;
        int bytesRead = 0;
        try {
            byte[] buf = new byte[3];
            inputStream.read(buf, 0, 3);
            tagIdentifier = new String(buf, "ISO8859_1");
            bytesRead += 3;
            buf = new byte[1];
            inputStream.read(buf, 0, 1);
            majorVersion = buf[0];
            info.version = new StringBuffer().append(tagIdentifier).append("v2.")
                    .append(majorVersion).toString();
            bytesRead += 1;
            // only ID3v2.4 tags are parsed
            if (!info.version.toLowerCase().equals("id3v2.4")) {
                return null;
            }
            if (tagIdentifier.toUpperCase().trim().equals("ID3")) {
                inputStream.skip(2L);
                bytesRead += 2;
                buf = new byte[4];
                inputStream.read(buf, 0, 4);
                tagSize = (buf[0] + 256) % 256 * 128 * 128 * 128
                        + (buf[1] + 256) % 256 * 128 * 128
                        + (buf[2] + 256) % 256 * 128
                        + (buf[3] + 256) % 256;
                bytesRead += 4;
                String currentTag = "";
                byte[] tagData = null;
                String tagValue = "";
                while (bytesRead < tagSize) {
                    Runtime.getRuntime().freeMemory();
                    buf = new byte[4];
                    inputStream.read(buf, 0, 4);
                    bytesRead += 4;
                    currentTag = new String(buf, "ISO8859_1");
                    buf = new byte[4];
                    inputStream.read(buf);
                    bytesRead += 4;
                    // the frame size is synchsafe too: 7 bits a byte
                    int frameSize = (buf[0] + 256) % 256 * 128 * 128 * 128
                            + (buf[1] + 256) % 256 * 128 * 128
                            + (buf[2] + 256) % 256 * 128
                            + (buf[3] + 256) % 256;
                    buf = null;
                    if (currentTag.equals("TIT2")) {
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    } else if (currentTag.equals("TPE1")) {
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    } else if (currentTag.equals("TALB")) {
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    } else if (currentTag.equals("COMM")) {
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    } else if (currentTag.equals("TDRC")) {
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    } else if (currentTag.equals("TCON")) {
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    } else if (currentTag.equals("TRCK")) {
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    } else if (currentTag.equals("UFID")) {
                        inputStream.skip(2L);
                        bytesRead += 2;
                    } else if (currentTag.equals("TLEN")) {
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    } else if (currentTag.equals("USLT")) {
                        inputStream.skip(8L);
                        bytesRead += 8;
                        frameSize -= 6;
                    } else if (currentTag.equals("PRIV")) {
                        inputStream.skip(2L);
                        bytesRead += 2;
                    } else if (currentTag.equals("TDTG")) {
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    } else if (currentTag.equals("POSS")) {
                        inputStream.skip(3L);
                        bytesRead += 3;
                        frameSize -= 1;
                    } else if (currentTag.equals("TCOM")) {
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    } else if (currentTag.equals("TXXX")) {
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    } else if (currentTag.equals("MCDI")) {
                        inputStream.skip(2L);
                        bytesRead += 2;
                    } else {
                        if (currentTag.charAt(0) == '\u0000') {
                            break; // padding: no more frames
                        }
                        if (!currentTag.equals("TIT3")) {
                            // a frame not read here: skip its flags and data
                            inputStream.skip(2L + frameSize);
                            bytesRead += 2 + frameSize;
                            continue;
                        }
                        inputStream.skip(5L);
                        bytesRead += 5;
                        frameSize -= 3;
                    }
                    if (frameSize < 0 || frameSize > tagSize + 10 - bytesRead
                            || (currentTag.equals("POSS") && frameSize < 4)) {
                        return null;
                    }
                    byte[] rawData = new byte[frameSize];
                    char charLow = '\u0000';
                    char[] charBuf = null;
                    int offset = 0;
                    char charHigh = '\u0000';
                    charBuf = new char[frameSize / 2];
                    if (!currentTag.equals("POSS")) {
                        for (offset = 0; offset < rawData.length; offset++) {
                            if (offset % 2 == 0) {
                                charLow = (char) inputStream.read();
                            } else {
                                charHigh = (char) inputStream.read();
                                charBuf[offset / 2] = (char) (charHigh * 256 + charLow);
                            }
                        }
                    } else {
                        for (offset = 0; offset < rawData.length; offset++) {
                            rawData[offset] = (byte) inputStream.read();
                        }
                    }
                    bytesRead += frameSize;
                    if (currentTag.equals("POSS")) {
                        int playCount = (rawData[0] + 256) % 256 * 256 * 256 * 256
                                + (rawData[1] + 256) % 256 * 256 * 256
                                + (rawData[2] + 256) % 256 * 256
                                + (rawData[3] + 256) % 256;
                        tagValue = new StringBuffer().append("").append(playCount).toString();
                    } else {
                        tagValue = new String(charBuf);
                        if (currentTag.equals("USLT")) {
                            tagValue = tagValue.substring(tagValue.indexOf('\u0000') + 2);
                        }
                    }
                    String bomChar = new String(new char[] { '\uFEFF' });
                    if (tagValue.indexOf(bomChar) >= 0) {
                        tagValue = tagValue.substring(tagValue.indexOf(bomChar) + 1);
                    }
                    if (currentTag.equals("TIT2")) {
                        info.title = tagValue;
                    } else if (currentTag.equals("TPE1")) {
                        info.artist = tagValue;
                    } else if (currentTag.equals("TALB")) {
                        info.album = tagValue;
                    } else if (currentTag.equals("COMM")) {
                        info.comment = tagValue;
                    } else if (currentTag.equals("TDRC")) {
                        info.recordingTime = tagValue;
                    } else if (currentTag.equals("TCON")) {
                        info.genre = tagValue;
                    } else if (currentTag.equals("TRCK")) {
                        info.trackNumber = tagValue;
                    } else if (currentTag.equals("UFID")) {
                        info.uniqueFileId = tagValue;
                    } else if (currentTag.equals("TLEN")) {
                        info.length = tagValue;
                    } else if (currentTag.equals("USLT")) {
                        info.lyrics = tagValue;
                    } else if (currentTag.equals("PRIV")) {
                        info.privateData = tagValue;
                    } else if (currentTag.equals("TDTG")) {
                        info.taggingTime = tagValue;
                    } else if (currentTag.equals("POSS")) {
                        info.position = tagValue;
                    } else if (currentTag.equals("TCOM")) {
                        info.composer = tagValue;
                    } else if (currentTag.equals("TXXX")) {
                        info.userText = tagValue;
                    } else if (currentTag.equals("MCDI")) {
                        info.cdIdentifier = tagValue;
                    } else if (currentTag.equals("TIT3")) {
                        info.subtitle = tagValue;
                    }
                }
            }
            return info;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                inputStream = null;
            }
        }
    }

    public static MediaInfoStore getStorage() {
        String mode = storageMode;
        if (mode.toLowerCase().equals("rms")) {
            return RecordStoreStorage.getInstance();
        }
        if (mode.toLowerCase().equals("os")) {
            return MediaLibrary.getInstance();
        }
        return null;
    }

    /** Returns the full url at index 0 and its host (without "http://" and path) at index 1. */
    public static String[] splitUrl(String url) {
        String[] parts = new String[2];
        parts[0] = null;
        parts[1] = null;
        if (url != null) {
            String host = url.substring(url.indexOf("http://") + 7);
            if (host.indexOf("/") >= 0) {
                host.substring(host.indexOf("/") + 1);
                host = host.substring(0, host.indexOf("/"));
            }
            parts[1] = host;
            parts[0] = url;
        }
        return parts;
    }
}
