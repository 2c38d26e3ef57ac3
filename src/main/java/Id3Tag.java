/**
 * The text frames of a file's ID3v2.4 tag, one field per frame (null when the frame is absent).
 */
public class Id3Tag {
	public String version;      // "ID3v2.4"
	public String title;        // TIT2
	public String artist;       // TPE1
	public String album;        // TALB
	public String comment;      // COMM
	public String recordingTime; // TDRC
	public String genre;        // TCON
	public String trackNumber;  // TRCK
	public String uniqueFileId; // UFID
	public String length;       // TLEN
	public String lyrics;       // USLT
	public String privateData;  // PRIV
	public String taggingTime;  // TDTG
	public String position;     // POSS
	public String composer;     // TCOM
	public String userText;     // TXXX
	public String cdIdentifier; // MCDI
	public String subtitle;     // TIT3
}
