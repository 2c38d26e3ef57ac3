/*
 * Lists the distinct values of one media field from FileMediaStore as icon items, for category
 * codes 8, 11 or 9, and acts on the chosen item. Action 15 turns the matching records into
 * ProfileData entries and dispatches controller action 6 with a four-element array. Action 35
 * deletes every matching record and rebuilds the list through loadCategory. The constructor only
 * sets caption, options and icons, so loadCategory must run before any items exist.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class PackScreen extends BaseScreen {
	private UiController controller; 
	private int category; 
    private Image artistIcon;
    private Image genreIcon;
    private Image albumIcon;
	private Image currentIcon;
    
	public PackScreen(UiController controller) {
		super(false);
		// -1 means no known category, and then action 15 does nothing.
		this.category = -1;
		this.currentIcon = null;
	    this.controller = controller;
	    this.setCaption("\u97f3\u4e50\u5206\u7c7b");
        this.setOptions(AppConfig.menuLabels);
        this.setActions(null, new byte[]{1});
        
        // The screen registers itself with the controller while it is being constructed.
        this.controller.pushScreen(this);
       
	    try {
	    	// If one image fails to load, the images after it stay null and their items show no
	    	// icon.
	    	this.artistIcon = Image.createImage("/y.png");
			this.genreIcon = Image.createImage("/z.png");	        
	    	this.albumIcon = Image.createImage("/l.png");		    	
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	public void loadCategory(int category) {
	    this.category = category;
	    switch (category) {
	    case 8: {
		    this.setCaption("\u827a\u672f\u5bb6");
		    this.currentIcon = this.artistIcon;
		    break;
	    }
	    case 11: {
		    this.setCaption("\u6d41\u6d3e");
		    this.currentIcon = this.genreIcon;
		    break;
	    }
	    case 9: {
		    this.setCaption("\u4e13\u8f91");
		    this.currentIcon = this.albumIcon;
		    break;
	    }
	    default: {
		    this.category = -1;
		    this.currentIcon = null;
		    break;
	    }
	    }
	    
	    reset();
		    
	    FileMediaStore lp = FileMediaStore.getInstance();
	    Vector temp = null;
	    try {
			temp = lp.listDistinctFields(category);
	        for (int i = 0; i < temp.size(); i++) {
	        	String name = (String) temp.elementAt(i);
	            DisplayItem option = new DisplayItem();
	           
	            option.visible = true;
	            // Every item carries action 15, so onItemChosen sends it to the record-listing
	            // branch of onItemEvent.
	            option.data = new byte[][] {{15, 35}, null};
	            option.action = 15;
	            option.icon = this.currentIcon;
	            option.text = name;
	            addTextItem(option);
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally {
	    	temp = null;
	    }		    
	}
	
    public void onItemEvent(int action, Object item) {
        DisplayItem option = (DisplayItem) item;
        FileMediaStore lp = null;
		Vector result = null;
		if (action == 15) {
	    	if (this.category != -1) {
	    		lp = FileMediaStore.getInstance();
	    		try {
					result = lp.findRecords(option.text, this.category);
					if (result != null) {
						Vector list = new Vector();
						for (int i = 0; i < result.size(); i++) {
							ProfileData substantial = new ProfileData();
							DownloadTask task = (DownloadTask)(result.elementAt(i));
							// Copies url, filePath and name into artist, path and title
							// of each entry.
							substantial.artist = task.url;
							substantial.path = task.filePath;
							substantial.title = task.name;	
							list.addElement(substantial);
						}
						 
						// The array holds 0, the entry list, the chosen text and a code chosen by
						// category: 8 gives 6, 9 gives 7 and 11 gives 8. A category of -1 never
						// reaches this point.
						Object[] arr = new Object[4]; 
					    arr[0] = new Integer(0);
					    arr[1] = list;
					    arr[2] = option.text;
					    if (this.category == 8) {
					    	arr[3] = new Integer(6);
					    } else if (this.category == 9) {
					    	arr[3] = new Integer(7);
					    } else if (this.category == 11) {
					    	arr[3] = new Integer(8);
					    }
					    this.controller.dispatchAction(6, arr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					lp = null;
					result = null;
				}
	    	}
	    } else if (action == 35) {
    		lp = FileMediaStore.getInstance();
    		try {
				result = lp.findRecords(option.text, this.category);
				for (int i = 0; i < result.size(); i++) {
					DownloadTask task = (DownloadTask)(result.elementAt(i));
					// Each record's filePath is the value passed to deleteMedia, the same field
					// stored as path above.
					lp.deleteMedia(task.filePath);
				} 
				this.loadCategory(this.category);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				lp = null;
				result = null;
			}
	    } else if (action == 2) {
	    	controller.dispatchCommand(99);
	    } else if (action == 1) {
	    	UiController.display.setCurrent(controller.playerScreen);
	    } else {
	        // Any other action goes to the controller's handleKey together with this screen.
	        this.controller.handleKey(action, this);
	    }
    }

    public void onCommand(int action, Object item) {
    	
    }

    public void onItemChosen(Object item) {
        DisplayItem option = (DisplayItem) item;
        // Items whose action is -1 do nothing when chosen.
        if (option.action != -1)
            onItemEvent(option.action, item);
    }
}
