/*
 * Shows a search form with one keyword input and sends the query to the parent controller.
 * Choosing the input opens a native TextBox, and its OK command copies the typed text back into
 * txtSearch. Action 42 takes the keyword, Base64-encodes its UTF-8 bytes and builds a query URL
 * with the scope value, then passes it on through dispatchAction(5, ...). An empty keyword gets a
 * message through orderService instead. Other codes go to parent.handleKey. buildForm must run before
 * any event, because it creates txtSearch and both layout configs.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class SearchScreen extends BaseScreen implements CommandListener {
	public UiController parent;
	public TextBlock txtSearch;
	public LayoutConfig layoutcategory;
	public LayoutConfig layoutdomain;
	public TextBox tb = null;

	public SearchScreen(UiController parent) {
		// Sets the actions here and again in buildForm, so the soft keys exist before the form is built.
		super(false);
		this.setCaption("搜索");
		this.parent = parent;
		this.setOptions(AppConfig.menuLabels);
		this.setActions(new byte[] { 42 }, new byte[] { 1 });
	}

	/**
	 * Rebuilds the form from scratch: reset clears it and a new txtSearch replaces the old one, so
	 * any keyword typed before this call is lost.
	 */
	public void buildForm() {
		this.setActions(new byte[] { 42 }, new byte[] { 1 });
		this.reset();

		DisplayItem scopeLabel = new DisplayItem();
		scopeLabel.text = "搜索范围";
		scopeLabel.visible = false;

		scopeLabel.visible = false;
		// cursorRow serves as the chosen scope, and this sets it to 0, so a search from a fresh
		// form sends scope "0".
		layoutdomain = new LayoutConfig();
		layoutdomain.lines = new String[] { "内部搜索", "互联网搜索" };
		layoutdomain.cursorRow = 0;

		DisplayItem typeLabel = new DisplayItem();
		typeLabel.text = "搜索类型";
		typeLabel.visible = false;

		layoutcategory = new LayoutConfig();
		layoutcategory.lines = new String[] { "所有类型", "MP3", "图片", "视频" };

		DisplayItem keywordLabel = new DisplayItem();
		keywordLabel.visible = false;
		keywordLabel.text = "搜索关键字";
		addTextItem(keywordLabel);

		txtSearch = new TextBlock();
		// The width leaves out the spacing and margin so the input block stays within the screen.
		txtSearch.maxWidth = this.getWidth() - BaseScreen.spacing - BaseScreen.margin;
		this.addInputItem(txtSearch);
	}

	public void onItemChosen(Object input) {
		if (input instanceof TextBlock) {
			// Only a TextBlock choice opens the editor, which takes at most 40 characters;
			// constraint 0 puts no limit on what kind of input is allowed.
			tb = new TextBox("请输入搜索内容：", "", 40, 0);
			tb.addCommand(new Command("确定", Command.OK, 1));
			tb.addCommand(new Command("取消", Command.CANCEL, 2));
			// This screen listens for the editor's commands, so commandAction is what brings the
			// form back.
			tb.setCommandListener(this);
			parent.display.setCurrent(tb);
		}
	}

	public void onCommand(int cmd, Object param) {
	}

	public void onItemEvent(int cmd, Object param) {
		// Code 3 hides the popup and, because it is not 42, still reaches the handleKey branch
		// below.
		if (cmd == 3) {
			this.showPopup(false, null);
		}
		if (cmd == 42) {
			try {
				String searchkey = txtSearch.text;
				// Null text counts as empty, so the equals check cannot throw and the
				// empty-keyword message appears.
				if (searchkey == null) {
					searchkey = "";
				}

				if (!searchkey.equals("")) {
					String searchdomain = layoutdomain.cursorRow + "";
					// cursorRow is used as the index into lines; for example, index 2 reads
					// "图片", which maps to "2".
					String searchtype = layoutcategory.lines[layoutcategory.cursorRow];
					String searchtypevalue = "0";
					if (searchtype.equals("所有类型")) {
						searchtypevalue = "0";
					} else if (searchtype.equals("MP3")) {
						searchtypevalue = "1";
					} else if (searchtype.equals("图片")) {
						searchtypevalue = "2";
					} else if (searchtype.equals("视频")) {
						searchtypevalue = "3";
					}

					// Base64 of the UTF-8 bytes turns Chinese keywords into ASCII characters for
					// the query string, its '+', '/' and '=' escaped.
					String base64String = Base64.encodeQuery(searchkey.getBytes("UTF-8"));

					Hashtable paramMap = new Hashtable();
					paramMap.put("Title", searchkey);

					StringBuffer sb = new StringBuffer();
					sb.append("http://203.0.113.29/rdp/v5.0/searchcontent.aspx?title=");
					sb.append(base64String);
					sb.append("&searchtype=");
					// the selected type is not sent; the request always uses type 1
					sb.append("1");
					sb.append("&searchscope=");
					sb.append(searchdomain);

					// Only the first three slots are filled: the URL, the result screen caption
					// and "1"; the last two stay null.
					Object[] objs = new Object[5];
					objs[0] = sb.toString();
					objs[1] = "搜索结果";
					objs[2] = "1";
					parent.dispatchAction(5, objs);
				} else {
					parent.orderService("搜索内容不能为空", null);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			parent.handleKey(cmd, this);
		}
	}

	/**
	 * Cancel keeps the earlier keyword; either command returns the display to this form.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			txtSearch.text = tb.getString();
		}

		parent.display.setCurrent(this);
	}
}
