/*
 * Form that sends a phone number to a server to request an upgrade by SMS. initForm lays out a
 * prompt, an editable number prefilled from AppConfig.mdn and a hint. Key 49 opens a native
 * TextBox, and commandAction copies the edited number back. Key 30 checks that the number has 11
 * characters, then sends it as a query parameter in a HEAD request on a new thread and reports
 * success through orderService. The state field links the two paths: accept goes home when state
 * is 0 and reopens the editor for any other state.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * 短信方式升级
 */
public class PhoneUpgradeScreen extends BaseScreen implements CommandListener,
        ActionHandler {

    private String successMessage="发送成功!";

    /**
     * -1 before any send, 1 after the length check fails, 0 after a send succeeded.
     */
    private byte state=-1;

    /**
     * Only set while the native editor is on screen; commandAction clears it again.
     */
    private TextBox phoneInput=null;
    private TextBlock phoneForm=null;

    private UiController navigator = null;

    public PhoneUpgradeScreen(UiController navigator) {
        super(false);
        this.navigator = navigator;
    }

    public void initForm() {
        clearItems();
        setTitle("短信方式升级");
        setOptions(AppConfig.menuLabels);
        setSoftKeys(new byte[]{30}, new byte[]{1});

        DisplayItem label = new DisplayItem();
        label.text = "请输入您的手机号：";
        label.visible = false;
        addItem(label);

        phoneForm = new TextBlock();
        phoneForm.maxWidth = BaseScreen.screenWidth - BaseScreen.margin - BaseScreen.spacing;
        phoneForm.text = AppConfig.mdn;
        addItem(phoneForm);

        label = new DisplayItem();
        label.text =
                "提示：发送短信后，您会收到一条短信，请链接收到的短信里提供的地址进行升级。";
        label.visible = false;
        addItem(label);

    }

    public void onItemEvent(int key, Object data) {
        switch (key) {
        case 1:
        case 3:
            navigator.dispatchCommand(4);
            break;
        case 2:
            navigator.dispatchCommand(99);
            break;
        case 30: //短信方式升级
            String phone = phoneForm.text;
            // A null or empty number, or one of 10 or 12 characters, is rejected and no request is
            // made.
            if (phone == null || phone.length() != 11) {
                state=1;
                navigator.orderService("手机号不能为空，而且长度为11，请您重新输入。",null);
            } else { //提交到服务器
                // The request runs on its own thread so onItemEvent returns at once; the number is
                // read through the static accessor when the thread runs.
                Thread t = new Thread() {
                    public void run() {
                        String url =
                                "http://203.0.113.10/rdp/v5.0/send.aspx?send=" +
                                getPhoneForm(PhoneUpgradeScreen.this).text + "&flat=" + 1;
                        try {
                            // Only a thrown exception counts as failure, and the response itself
                            // is not read here; on failure the message goes to an alert and state
                            // keeps its value.
                            MediaFileUtil.openMediaStream(url, "HEAD",null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiController.showAlert(e.getMessage());
                            return;
                        }

                        // State is set to 0 before the message is shown, so the accept that
                        // follows takes the go-home branch.
                        setState(PhoneUpgradeScreen.this,(byte)0);
                        getNavigator(PhoneUpgradeScreen.this).orderService(getSuccessMessage(PhoneUpgradeScreen.this), null);
                    }
                };
                t.start();
            }
            break;
        case 49:
            //修改号码
            onItemChosen("");
            break;
        default:
            break;
        }
    }

    public void accept(byte choice){
        if(state==0){
            navigator.goHome();
        }else{
            onItemChosen("");
        }
    }

    public void onCommand(int notifyType, Object param) {

    }

    public void onItemChosen(Object data) {
        // The native box limits input to 11 characters with the phone-number constraint and starts
        // with the current number.
        phoneInput = new TextBox("请输入您的手机号：", "", 11,
                                 TextField.PHONENUMBER);
        Command okCommand = new Command("确定", Command.OK, 1);
        Command cancelCommand = new Command("取消", Command.CANCEL, 2);
        phoneInput.addCommand(okCommand);
        phoneInput.addCommand(cancelCommand);
        phoneInput.setString(phoneForm.text);
        phoneInput.setCommandListener(this);
        UiController.display.setCurrent(phoneInput);
    }

    public void commandAction(Command c, Displayable d) {
        // Only OK copies the text back; cancel keeps the old number, and both return to this
        // screen.
        if (c.getCommandType() == Command.OK) {
            if (phoneInput.getString().length() > 11) { //长度大于11
                phoneForm.text = phoneInput.
                                   getString().substring(0, 12);
            } else {
                phoneForm.text = phoneInput.getString();
            }

        }
        UiController.display.setCurrent(this);

        phoneInput = null;

    }

    /**
     * These static accessors give the anonymous Thread in onItemEvent access to the screen's
     * private fields.
     */
    public static TextBlock getPhoneForm(PhoneUpgradeScreen screen){
        return screen.phoneForm;
    }

    public static byte setState(PhoneUpgradeScreen screen,byte s){
        screen.state=s;
        return screen.state;
    }
    public static String getSuccessMessage(PhoneUpgradeScreen screen){
        return screen.successMessage;
    }

    public static UiController getNavigator(PhoneUpgradeScreen screen){
        return screen.navigator;
    }
}
