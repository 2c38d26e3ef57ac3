/*
 * Invitation form: the user enters a friend's phone number and their own name, then command 30
 * validates both and sends the invite, by SMS when inviteMode is 2 and otherwise by an HTTP HEAD
 * request on a background thread. Fields are edited through a native TextBox that onItemChosen
 * opens and commandAction closes, with inputMode telling commandAction which field receives the
 * text. The entered values are kept in static fields so the sending thread can read them.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class InviteScreen extends BaseScreen implements CommandListener {
    private UiController app = null;
    private TextBlock phoneField = null;
    private TextBlock nameField = null;
    /**
     * 1 while the TextBox edits the phone field, 2 for the name field.
     */
    private byte inputMode;
    private TextBox textBox = null;
    /**
     * Last submitted values, written on each send attempt and read by the request thread.
     */
    public static String friendPhone = null;
    public static String userName = null;
    /**
     * 2 sends by SMS; any other value uses the HTTP request.
     */
    private int inviteMode = 1;
    
    public InviteScreen(UiController app) {
        super(false);
        
        this.setTitle("");
        this.app = app;
        
        this.setStyle(AppConfig.menuLabels);
        this.setSoftKeys(new byte[] { 30 }, new byte[] { 1 });
    }
    
    /**
     * Rebuilds the form as label, phone field, label, name field; the fields are created fresh, so
     * earlier input is discarded.
     */
    public void showInviteForm(int invite_mode) {
        this.clearItems();
        
        this.setSoftKeys(new byte[] { 30 }, new byte[] { 1 });
        
        inviteMode = invite_mode;
        
        if (invite_mode == 1) {
            this.setTitle("");
        } else if (invite_mode == 2) {
            this.setTitle("");
        }
        
        DisplayItem phoneLabel = new DisplayItem();
        phoneLabel.text = "对方手机号码:";
        phoneLabel.visible = false;
        this.addItem(phoneLabel);
        
        this.phoneField = new TextBlock();
        // Field width is the screen width less spacing and margin.
        this.phoneField.maxWidth = (BaseScreen.screenWidth - BaseScreen.spacing - BaseScreen.margin);
        
        this.addItem(this.phoneField);
        
        DisplayItem nameLabel = new DisplayItem();
        nameLabel.text = ("");
        nameLabel.visible = false;
        this.addItem(nameLabel);
        
        this.nameField = new TextBlock();
        this.nameField.maxWidth = (BaseScreen.screenWidth - BaseScreen.spacing - BaseScreen.margin);
        
        this.addItem(this.nameField);
    }
    
    public void onItemChosen(Object target) {
        
        if (target == this.nameField) {
            // Name input: at most 10 characters, constraint 0 (TextField.ANY); command types 4 and
            // 3 are OK and CANCEL.
            this.textBox = new TextBox(null, "", 10, 0);
            this.textBox.addCommand(new Command("", 4, 1));
            this.textBox.addCommand(new Command("", 3, 2));
            this.textBox.setCommandListener(this);
            inputMode = 2;
            UiController.display.setCurrent(this.textBox);
        } else if (target == this.phoneField) {
            // Phone input: at most 11 characters, constraint 3 (TextField.PHONENUMBER), matching
            // the length check on send.
            this.textBox = new TextBox(null, "", 11, 3);
            this.textBox.addCommand(new Command("", 4, 1));
            this.textBox.addCommand(new Command("", 3, 2));
            this.textBox.setCommandListener(this);
            inputMode = 1;
            UiController.display.setCurrent(this.textBox);
        }
    }
    
    public void onCommand(int key, Object data) {
    }
    
    public void onNumberKey(int key) {
        
        // Keys 2, 5 and 8 are left alone; any other number key is replayed on the base screen as a
        // press and release of key code -5.
        if (key != 2 && key != 8 && key != 5) {
            super.keyPressed(-5);
            super.keyReleased(-5);
            return;
        }
    }
    
    public void onItemEvent(int command, Object data) {
        
        // Checks run in order: empty phone, phone not exactly 11 characters, empty name; the first
        // failure is reported through orderService and stops the send.
        if (command == 30) {
            friendPhone = this.phoneField.text;
            userName = this.nameField.text;
            
            if ((friendPhone == null) || (friendPhone.length() == 0)) {
                this.app.orderService("好友手机号码不能为空", null);
                return;
            }
            
            
            if (friendPhone.length() != 11) {
                this.app.orderService("好友手机号码格式错误", null);
                return;
            }
            
            if ((userName == null) || (userName.length() == 0)) {
                this.app.orderService("您的名称不能为空", null);
                return;
            }
            
            if ((friendPhone == null) || (friendPhone.length() != 11) || (userName == null) || (userName.length() == 0)) {
                return;
            }
            
            // The SMS text combines the user's name with channel, brand and content codes from
            // AppConfig; a send exception shows an alert instead.
            if (inviteMode == 2) {
                try {
                    UiController.sendSms(new StringBuffer().append("").append(userName).append("推荐您加入无线音乐俱乐部，发送").append(AppConfig.channelCode).append("").append(AppConfig.smsContent).append("加入普通会员(免费)，发送").append(AppConfig.brandCode).append("").append(AppConfig.smsContent).append("加入高级会员(5元/月)").toString(), friendPhone);
                    
                    this.app.orderService("", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    UiController.showAlert("发送短信失败");
                }
                
                return;
            }
            
            // The network request runs off the UI thread; the name is UTF-8 encoded and then
            // Base64 query-encoded, while the phone goes into the query as typed.
            Thread thread = new Thread() {
                private final InviteScreen owner;
                
                { this.owner = InviteScreen.this; }
                
                public void run() {
                    try {
                        String name = Base64.encodeQuery(InviteScreen.userName.getBytes("UTF-8"));
                        
                        MediaFileUtil.openMediaStream(new StringBuffer().append("http://203.0.113.10/rdp/v5.0/send.aspx?send=").append(InviteScreen.friendPhone).append("&name=").append(name).toString(), "HEAD", null);
                        
                        InviteScreen.getApp(this.owner).orderService("", null);
                    } catch (Exception e) {
                        // On failure the popup is hidden and the exception message is shown as an
                        // alert.
                        this.owner.showPopup(false, null);
                        
                        InviteScreen.getApp(this.owner);
                        UiController.showAlert(e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            
            thread.start();
            
            return;
        }
        // 3 hides the popup; 1 returns to the previous screen.
        if (command == 3) {
            this.showPopup(false, null);
            return;
        }
        if (command == 1) {
            this.app.goBack();
            return;
        }
    }
    public void commandAction(Command command, Displayable displayable) {
        // Only an OK command copies the TextBox text into the field chosen by inputMode; CANCEL
        // just returns to the form, and the TextBox is dropped either way.
        if (command.getCommandType() == 4) {
            if (this.inputMode == 1) {
                this.phoneField.text = this.textBox.getString();
            } else if (this.inputMode == 2) {
                this.nameField.text = this.textBox.getString();
            }
        }
        UiController.display.setCurrent(this);
        
        this.textBox = null;
    }
    
    /**
     * Lets the anonymous request thread reach the private controller.
     */
    public static UiController getApp(InviteScreen screen) {
        return screen.app;
    }

}
