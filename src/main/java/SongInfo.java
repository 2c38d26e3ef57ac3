/**
 * 歌曲信息
 *
 */
public class SongInfo {

    public String title;
    public String artist;
    //url
    public String url;
    //回调
    public Callback owner;
}
