import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public class FileMediaStore extends BaseMediaStore {

	private static FileMediaStore instance = null;

	/**
	 * Checked by the scan loops between entries: setting it true stops the scan after the current
	 * entry. scanMusic clears it before each new scan.
	 */
	public static boolean cancelScan = false;

	private String rootPath = "file:///";

	private FileMediaStore() {
		super();
		try {
			rootPath = getMusicPath();
			if (rootPath.indexOf("file:///") < 0) {
				rootPath = "file:///" + rootPath;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the first call and reused afterwards; there is no locking around the null check.
	 */
	public static FileMediaStore getInstance() {
		if (instance == null) {
			instance = new FileMediaStore();
		}
		return instance;
	}

	/**
	 * Collects every name from FileSystemRegistry.listRoots in listing order. If the listing
	 * fails, an empty array is returned instead of an exception.
	 */
	public String[] getRootDirectories() {
		Vector roots = new Vector();
		// 得到文件系统的对象
		try {
			Enumeration fsEnum = FileSystemRegistry.listRoots();
			while (fsEnum.hasMoreElements()) {
				String fileSystemName = (String) fsEnum.nextElement();
				if (fileSystemName.indexOf("file:///") >= 0) {
				}
				roots.addElement(fileSystemName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] fileSystemNames = new String[roots.size()];
		roots.copyInto(fileSystemNames);
		return fileSystemNames;
	}

	public DownloadTask loadRecord(String path) throws Exception {
		String fullPath = path;
		if (path.indexOf("file:///") < 0) {
			fullPath = rootPath + path;
		}
		DownloadTask task = super.loadRecord(fullPath);
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(fullPath,
					Connector.READ);
			// A directory or a missing file gives null even when a metadata record exists.
			if (fc.isDirectory() || !fc.exists()) {
				fc.close();
				task = null;
				return null;
			}
			// If no record matched, task is null and this line throws a NullPointerException; the
			// catch absorbs it and null is returned.
			task.stream = fc.openInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fc != null) {
				fc.close();
				fc = null;
			}
		}
		return task;
	}

	public boolean fileExists(String uri) {
		FileConnection fc = null;
		try {
			boolean fileExist = true;
			String tempUri = uri;
			if (uri.indexOf("file:///") < 0) {
				// Relative names are joined to getMusicPath() here, not to rootPath, so each call
				// repeats that method's directory checks.
				tempUri = getMusicPath() + uri;
			}
			fc = (FileConnection) Connector.open(tempUri, Connector.READ);
			fileExist = fc.exists();
			return fileExist;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fc != null) {
				try {
					fc.close();
					fc = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public long fileSize(String path) {
		String fullPath = path;
		if (path.indexOf("file:///") < 0) {
			fullPath = rootPath + path;
		}
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(fullPath,
					Connector.READ);
			// A size that is zero or negative, or any exception, gives 0.
			return fc.fileSize() > 0 ? fc.fileSize() : 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fc != null) {
				try {
					fc.close();
					fc = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	public void deleteFile(String path) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(rootPath + path,
					Connector.READ_WRITE);
			if (fc.exists()) {
				fc.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fc != null) {
				try {
					fc.close();
					fc = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 将同名的 .tmp 文件重命名为原文件名
		try {
			// Everything from the first dot is replaced, so "song.mp3" gives "song.tmp" and
			// "a.b.mp3" gives "a.tmp". A name without a dot makes substring throw, which is
			// printed and ends the method.
			String tmpPath = path.substring(0, path.indexOf('.')) + ".tmp";
			fc = (FileConnection) Connector.open(rootPath + tmpPath,
					Connector.READ_WRITE);
			fc.rename(path);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fc != null) {
				try {
					fc.close();
					fc = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true when the size query fails, so saveFile goes ahead instead of refusing on an
	 * unreadable volume.
	 */
	public boolean hasFreeSpace(long estimate) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(getMusicPath(),
					Connector.READ);
			if (fc.availableSize() >= estimate) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			if (fc != null) {
				try {
					fc.close();
				} catch (Exception e) {
				}
				fc = null;
			}
		}
	}

	public void saveFile(byte[] contents, String uri) throws Exception {
		FileConnection fc = null;
		OutputStream os = null;
		// The space check runs before the uri is resolved and throws its own message.
		if (!hasFreeSpace(contents.length)) {
			throw new Exception("手机存储空间不足");
		}
		try {
			if (uri.indexOf("file:///") < 0) {
				uri = rootPath + uri;
			}
			fc = (FileConnection) Connector.open(uri);
			if (!fc.exists()) {
				fc.create();
			}
			// The stream opens at the current file size, so each call appends. Repeated calls with
			// successive chunks build one file in order, and a newly created file starts at offset
			// 0.
			os = fc.openOutputStream(fc.fileSize());
			os.write(contents, 0, contents.length);
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure is replaced by a new Exception with a fixed message; the original
			// cause appears only in the printed trace.
			throw new Exception("保存数据失败");
		} finally {
			if (fc != null) {
				fc.close();
				fc = null;
			}
			if (os != null) {
				os.close();
				os = null;
			}
			os = null;
			contents = null;
		}
	}

	public void deleteMedia(String uri) {
		FileConnection fc = null;
		try {
			String tempUri = uri;
			if (tempUri.indexOf("file:///") < 0) {
				tempUri = rootPath + uri;
			}
			fc = (FileConnection) Connector.open(tempUri);
			// A directory or missing file only loses its record; history entries are removed only
			// after a real delete.
			if (fc.isDirectory() || !fc.exists()) {
				removeRecordFor(uri);
				return;
			}
			fc.delete();
			removeRecordFor(uri);
			HistoryStore store = HistoryStore.getInstance();
			store.removeLocalFavorite(tempUri);
			store.removeLatestDownload(tempUri);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fc != null) {
				try {
					fc.close();
					fc = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Resolves a relative uri against rootPath because records are matched on full URLs. Lookup
	 * and delete failures are ignored.
	 */
	private void removeRecordFor(String uri) {
		if (uri.indexOf("file:///") < 0) {
			uri = rootPath + uri;
		}
		try {
			int id = super.findRecordId(uri);
			if (id > 0) {
				super.deleteRecord(id);
			}
		} catch (Exception ex) {
		}
	}

	public String getMusicPath() {
		String[] roots = getRootDirectories();
		// The last root from getRootDirectories is used; an empty list throws here.
		String root = roots[roots.length - 1];
		String musicDir = "";
		String tempModel = AppConfig.deviceModel;
		String musicPath = System.getProperty("fileconn.dir.music");
		String relativePath = "music/";
		if (musicPath != null) {
			relativePath = musicPath.substring(musicPath.lastIndexOf(':') + 2);
		}
		musicDir = "file:///" + root + relativePath + "12530" + "/";

		String fileDir = "file:///" + root + relativePath;
		// 索爱 W810/W200 在存储卡上使用 MSSEMC 目录
		if (tempModel.toLowerCase().indexOf("sonyericssonw810") >= 0
				|| tempModel.toLowerCase().indexOf("sonyericssonw200") >= 0) {
			if (!root.startsWith("c:")) {
				musicDir = "file:///" + root + "MSSEMC/Media files/audio/"
						+ "12530" + "/";
			}
		}
		// The parent is created first, since mkdir makes only one level. If creating it fails, the
		// parent switches to "sounds/" under the same root, and musicDir moves with it.
		if (!fileExists(fileDir)) {
			FileConnection fc = null;
			try {
				fc = (FileConnection) Connector.open(fileDir);
				fc.mkdir();
			} catch (Exception e) {
				try {
					// 创建失败时改用 sounds 目录
					fileDir = "file:///" + root + "sounds/";
					musicDir = fileDir + "12530" + "/";
					fc = (FileConnection) Connector.open(fileDir);
					fc.mkdir();
				} catch (Exception ex) {
					ex.printStackTrace();
					e.printStackTrace();
				}
			} finally {
				if (fc != null) {
					try {
						fc.close();
						fc = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					fc = null;
				}
			}
		}
		// Failures here are only printed, and musicDir is returned whether or not the directory
		// now exists.
		if (!fileExists(musicDir)) {
			FileConnection fc = null;
			try {
				fc = (FileConnection) Connector.open(musicDir);
				fc.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fc != null) {
					try {
						fc.close();
						fc = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					fc = null;
				}
			}
		}
		return musicDir;
	}

	public String getCacheDir() {
		// Every call repeats getMusicPath's directory checks before the cache folder is checked.
		String cacheDir = this.getMusicPath() + "cache" + "/";
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(cacheDir, Connector.READ_WRITE);
			if (!fc.exists()) {
				fc.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fc != null) {
				try {
					fc.close();
					fc = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return cacheDir;
	}

	/**
	 * 清理无效的记录
	 * 
	 * @throws Exception
	 */
	public static void cleanStaleRecords() throws Exception {
		// Walks all records and deletes each whose filePath cannot be opened or no longer exists.
		// The enumeration is not kept updated, so deleting ids it has already returned does not
		// disturb it. Any failure becomes a MediaStoreException.
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			rs = RecordStore.openRecordStore("MediaInfo1", true);
			re = rs.enumerateRecords(null, null, false);
			int counter = 0;
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] b = rs.getRecord(id);
				DownloadTask task = new DownloadTask(b);
				b = null;
				FileConnection file = null;
				try {
					file = (FileConnection) Connector.open(task.filePath,
							Connector.READ);
				} catch (Exception e) {
				}
				// A URL that Connector.open rejects leaves file null, which is treated the same as
				// a missing file.
				if (file == null || !file.exists()) {
					rs.deleteRecord(id);
				}
				if (file != null) {
					file.close();
				}
				file = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new MediaStoreException("存储本地同步信息发生异常");
		} finally {
			if (rs != null) {
				rs.closeRecordStore();
				rs = null;
			}
		}
	}

	/**
	 * Running totals shared by all recursive scanDirectory calls of one scan and reported to the
	 * listener; scanMusic zeroes them.
	 */
	private int folderCount = 0;

	private int fileCount = 0;

	private int musicCount = 0;

	public void scanMusic(final ProgressListener listener) {
		folderCount = 0;
		fileCount = 0;
		musicCount = 0;
		cancelScan = false;
		// Called only so the music directories exist before scanning; its result is discarded.
		getMusicPath();

		// The scan runs on a new thread, so scanMusic returns at once and progress arrives only
		// through the listener.
		new Thread() {
			public void run() {
				// 得到手机存储器硬盘
				String[] roots = getRootDirectories();

				FileConnection fc = null;
				for (int i = 0; i < roots.length && !cancelScan; i++) {
					if (listener != null) {
						try {
							// Each root begins with a (root, 0, 0, 0) report; exceptions thrown by
							// the listener here are ignored.
							listener.onScanProgress(roots[i], 0, 0, 0);
						} catch (Exception e) {
						}
					}
					try {
						fc = (FileConnection) Connector.open("file:///"
								+ roots[i], Connector.READ);
						scanDirectory(roots[i], fc, listener);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fc != null) {
							try {
								fc.close();
								fc = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						fc = null;
					}
				}// for
				if (listener != null) {
					// The (null, -1, -1, -1) report marks the end and is sent even after
					// cancellation.
					listener.onScanProgress(null, -1, -1, -1);
				}
			}
		}.start();
	}

	public void scanDirectory(String startPath, FileConnection fc,
			ProgressListener listener) throws Exception {
		Enumeration e = null;
		try {
			e = fc.list();
			while (e.hasMoreElements() && !cancelScan) {
				String currentElementName = (String) e.nextElement();
				String tempUrl = "file://" + fc.getPath() + fc.getName();
				FileConnection SubDirFC = (FileConnection) Connector.open(
						tempUrl + currentElementName, Connector.READ);
				if (SubDirFC.isDirectory()) {
					folderCount++;
					if (listener != null) {
						listener.onScanProgress(startPath, folderCount, fileCount,
								musicCount);
					}
					// The recursion runs before SubDirFC is closed, so one connection stays open
					// for each level of depth.
					scanDirectory(startPath, SubDirFC, listener);
				} else {
					fileCount++;
					if (MediaFileUtil.isMp3File(currentElementName)) {
						musicCount++;
						// Column 4 is compared case-insensitively, so an MP3 already recorded
						// under any letter case is skipped.
						Vector records = findRecords(tempUrl
								+ currentElementName, 4);
						if (records.size() == 0) {
							DownloadTask task = new DownloadTask();
							int index = currentElementName.indexOf("/");
							if (index > 0) {
								currentElementName = currentElementName
										.substring(0, index);
							}
							task.localPath = currentElementName;

							task.filePath = tempUrl + currentElementName;
							task.name = currentElementName;
							task.size = SubDirFC.fileSize() + "";
							try {
								// Non-empty ID3 values are copied as follows: title to name,
								// artist to mimeType, album to thumbnail, genre to description,
								// lyrics to note and length to tag. Empty values leave name as the
								// file name.
								Id3Tag id3Tag = MediaFileUtil
										.readId3TagFromFile(task.filePath);
								if (id3Tag != null) {
									if (id3Tag.title != null
											&& id3Tag.title.length() != 0) {
										task.name = id3Tag.title;
									}
									if (id3Tag.artist != null
											&& id3Tag.artist.length() != 0) {
										task.mimeType = id3Tag.artist;
									}
									if (id3Tag.album != null
											&& id3Tag.album.length() != 0) {
										task.thumbnail = id3Tag.album;
									}
									if (id3Tag.genre != null
											&& id3Tag.genre.length() != 0) {
										task.description = id3Tag.genre;
									}
									if (id3Tag.lyrics != null
											&& id3Tag.lyrics.length() != 0) {
										task.note = id3Tag.lyrics;
									}
									if (id3Tag.length != null
											&& id3Tag.length.length() != 0) {
										task.tag = id3Tag.length;
									}
								}
								// source 字段设置为入库的日期
								Calendar cal = Calendar.getInstance();
								// Calendar months are 0-based, hence the +1, and the parts are not
								// zero-padded, so the third month is written as 3.
								task.source = cal.get(Calendar.YEAR) + "-"
										+ (cal.get(Calendar.MONTH) + 1) + "-"
										+ cal.get(Calendar.DAY_OF_MONTH);
								// A failure while reading tags or adding the record skips only
								// this file; the scan continues.
								addRecord(task.toBytes());
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
					if (listener != null) {
						listener.onScanProgress(startPath, folderCount, fileCount,
								musicCount);
					}
				}
				SubDirFC.close();
				SubDirFC = null;
			}
		} catch (Exception ex) {
			// Any other exception ends this directory's listing and clears cancelScan, so a
			// pending cancel is undone and the parent levels keep scanning.
			cancelScan = false;
			ex.printStackTrace();
		} finally {
			e = null;
		}
	}

	/**
	 * A null target returns every record. Otherwise the value at columnIndex is compared
	 * case-insensitively after trimming, and rows too short for that column are left out. Failures
	 * surface as a MediaStoreException.
	 */
	public Vector findRecords(final String target, final int columnIndex)
			throws Exception {
		RecordStore rs = null;
		RecordEnumeration re = null;
		Vector result = null;
		try {
			rs = RecordStore.openRecordStore("MediaInfo1", true);

			RecordFilter filter = null;
			if (target != null) {
				filter = new RecordFilter() {
					public boolean matches(byte[] rawData) {
						try {
							String row = new String(rawData, "UTF-8").trim();
							String[] cols = MediaFileUtil.splitString(row,
									"[@#$]");
							if (cols[columnIndex].toLowerCase().equals(
									target.toLowerCase())) {
								return true;
							} else {
								return false;
							}
						} catch (Exception e) {
						}
						return false;
					}
				};
			}
			re = rs.enumerateRecords(filter, null, false);
			result = new Vector(re.numRecords());
			while (re.hasNextElement()) {
				byte[] b = re.nextRecord();
				DownloadTask task = new DownloadTask(b);
				b = null;
				result.addElement(task);
				task = null;
				b = null;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MediaStoreException("查询信息时发生异常");
		} finally {
			if (rs != null) {
				rs.closeRecordStore();
				rs = null;
			}
		}
	}

	/**
	 * Returns each non-empty value of column columnIndex once, in enumeration order. contains uses
	 * equals, so values that differ only in case are kept separately. A row with too few columns
	 * throws here and fails the whole call.
	 */
	public Vector listDistinctFields(final int columnIndex) throws Exception {
		RecordStore rs = null;
		RecordEnumeration re = null;
		Vector result = null;
		try {
			rs = RecordStore.openRecordStore("MediaInfo1", true);
			re = rs.enumerateRecords(null, null, false);
			result = new Vector();
			while (re.hasNextElement()) {
				byte[] b = re.nextRecord();
				String row = new String(b, "UTF-8");
				String[] cols = MediaFileUtil.splitString(row, "[@#$]");
				String category = cols[columnIndex];
				if (category == null || category.length() == 0) {
					continue;
				}
				if (!result.contains(cols[columnIndex])) {
					result.addElement(category);
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MediaStoreException("查询音乐分类时出现异常");
		} finally {
			if (rs != null) {
				rs.closeRecordStore();
				rs = null;
			}
		}
	}

	public void addRecord(byte[] data) throws Exception {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("MediaInfo1", true);
			rs.addRecord(data, 0, data.length);
		} catch (RecordStoreFullException re) {
			throw new MediaStoreException("手机存贮空间不足,保存信息失败");
		} catch (Exception e) {
			e.printStackTrace();
			throw new MediaStoreException("存储本地同步信息发生异常");
		} finally {
			if (rs != null) {
				rs.closeRecordStore();
				rs = null;
			}
		}
	}

}
