/**
 * The service's answer to serviceinfo.aspx: one field per child of <service>.
 * error (MPlayer side) or errorCode/errorInfo (Client side) hold an <error> answer.
 */
public class ServiceInfo {
    public Callback error;
    public String errorCode;
    public String errorInfo;
    public String mdn;
    public String packageSize;
    public String itemCount;
    public String needUpdate;
    public String updateInfo;
    public String updateUrl;
    public String updateVersion;
    public String searchInfo;
    public String order;
    public String orderInfo;
    // Play buffer in KB; an empty <buffersize> keeps this default.
    public String bufferSize = "64";
    public String scrollInfo;
    public String bodyInfo;
    public String welcomeInfo;
    public String deviceControl;
    public String member;
    public String port;
    public String sendInfo;
    public String drm;
}
