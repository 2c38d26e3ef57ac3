/*
 * Shows the media-library entries of one category, or a scan-progress page, on a ScreenCanvas, and
 * turns a chosen entry into a call to controller.runAction(6, params). showCategory fills the list
 * with one playable TextItem per distinct value and stores the category type that handleCommand
 * later uses for its lookup. showScanPage must run before onScanProgress or the scan commands,
 * because it creates the progress items they update and attach. The scan reports through
 * onScanProgress, where a null driver marks the end of the scan.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class MusicCategoryScreen extends ScreenCanvas implements CommandHandler, IndexedCommandHandler, ProgressListener {  
	private AppController controller;
	private Command playCommand = new Command("播放",8, 1);
	private Command backCommand = new Command("返回", Command.BACK,1);
	private Command okCommand = new Command("确定",Command.OK,1);
	private Command cancelCommand = new Command("取消", Command.CANCEL,1);
	private Command scanCommand = new Command("扫描手机音乐", Command.CANCEL,1);	            
	private int categoryType=-1;
    private TextItem scanPathItem;
    private TextItem dirCountItem;
    private TextItem fileCountItem;
    private TextItem musicCountItem;
    private TextItem scanDoneItem;
	private Image artistImage;
	private Image genreImage;
	private Image albumImage;
	private Image currentImage=null;
	
    
	public MusicCategoryScreen(AppController controller) {
		this.controller = controller;		            
	}

	/**
	 * The images are loaded again on each call. Only types 8, 9 and 11 get their own title and
	 * icon. Any other type keeps the generic title, stores -1 and shows items without an icon, but
	 * its values are still fetched with the original type.
	 */
	public void showCategory(int type) {
		refresh(true);
		setTitle("音乐分类");   
		try{
			artistImage=Image.createImage("/y.png");
			genreImage=Image.createImage("/z.png");
			albumImage=Image.createImage("/l.png");
		}catch(Exception e){
			e.printStackTrace();
		}
		this.categoryType = type;
		addCommand(backCommand);  
		addWidget(this, -1);
		
		switch (type) {
		case 8:
			setTitle("艺术家");

			currentImage=artistImage;
			break;						
		case 9:                
			setTitle("专辑"); 

			currentImage=albumImage;
			break;
		case 11:
			setTitle("流派");  

			currentImage=genreImage;
			break;

		default:	            
			this.categoryType=-1;
			currentImage=null;	            
		}		   

		MediaLibrary ml=MediaLibrary.getInstance();		
		Vector names = null;

		try {	

			// If this returns null, names.size() throws and the catch block runs, so the screen
			// keeps only the back command and no items.
			names =ml.getDistinctValues(type);		            
			for (int i = 0; i < names.size(); ++i) {		                   
				String value = (String) names.elementAt(i);
				TextItem distinctItem = new TextItem(value);				                               
				distinctItem.addCommand(playCommand);//播放
				distinctItem.setImage(currentImage);
				attachItem(distinctItem);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally{	
			names =null;	
		} 
	}
	                                    
	/**
	 * The back test is a separate if, so after switching to listScreen the else-if chain is still
	 * checked; none of its commands match backCommand.
	 */
	public void handleCommand(Command command, int selectedIndex) {	
		if (command == backCommand) {            
			AppController.display.setCurrent(controller.listScreen);            
		}                      
		if (command == playCommand) {	            
			TextItem focusedItem = (TextItem)getFocusedItem();
			
			if(focusedItem==null)
			{
				return ;
			}			 			
			
			// categoryType is only ever 8, 9, 11 or -1. So when it is not -1, exactly one branch
			// below sets params[3]. A screen opened with an unknown type ignores play.
			if(categoryType!=-1){
				MediaLibrary ml=MediaLibrary.getInstance();
				Vector fileInfos = null;
				try {
					fileInfos =ml.findRecords(focusedItem.getText(), categoryType);
					if(fileInfos!=null){	
						
						Vector tracks	=new Vector();
						
						for (int i=0;i<fileInfos.size();i++) {
							InfoRecord tm=new InfoRecord();											

							QueueEntry fileInfo=(QueueEntry)fileInfos.elementAt(i);
							
							// Each QueueEntry is copied field by field into an InfoRecord:
							// savePath goes to lyrics, filePath to name, and the title gets the
							// "本机-" prefix, so "Song" becomes "本机-Song".
							tm.lyrics =fileInfo.savePath;
							tm.name=fileInfo.filePath;
							tm.title ="本机" + "-" +fileInfo.title;								
							
							tracks.addElement(tm);									              
						}
						
						// params holds 0, the track Vector, the chosen value as a label, and a
						// code picked from the category: 8 gives 6, 9 gives 7, 11 gives 8.
						Object[] params = new Object[4];
						params[0] = new Integer(0);	
						
						
						params[1] = tracks;						
						params[2] =focusedItem.getText();
						
						if(categoryType==8){	
							
							params[3] = new Integer(6);
						}else if(categoryType==9){									
							
							params[3] = new Integer(7);
						}else if(categoryType==11){										
							
							params[3] = new Integer(8);
						}									
						controller.runAction(6, params);						 						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{		
					fileInfos =null;
				}				
			}				            
		}	
		else if (command == scanCommand) {				                       
			// These items are created in showScanPage; until it runs they are null.
			refresh(true);				            
			addCommand(cancelCommand);
			attachItem(scanPathItem);
			attachItem(dirCountItem);
			attachItem(fileCountItem);
			attachItem(musicCountItem);
		}else if (command == cancelCommand) {
			// This only raises the static flag on MediaLibrary. This screen is not changed here.
			MediaLibrary.cancelScan=true;			
		}else if(command == okCommand){
			Vector tracks = PlaylistStore.getInstance().loadAllFromService();
			
			// Same layout as the play case, but with every track from PlaylistStore, a fixed label
			// and code 5.
			Object[] params = new Object[4];
			params[0] = new Integer(0);
			params[1] = tracks;	
			params[2] = "本机-全部曲目";
			params[3] = new Integer(5);
			controller.runAction(6, params);			
		}

		            
		            
	}                        

	public void handleCommand(Command command, UiComponent component) {}

	public void showScanPage() {
		refresh(true);				            
		setTitle("扫描手机音乐");        
		addWidget(this, -1);
		scanPathItem=new TextItem("正在扫描磁盘:");
		scanPathItem.selectable=false;
		attachItem(scanPathItem);
		dirCountItem=new TextItem("扫描目录数:");
		dirCountItem.selectable=false;
		attachItem(dirCountItem);
		fileCountItem=new TextItem("扫描文件数:");
		fileCountItem.selectable=false;
		attachItem(fileCountItem);
		musicCountItem=new TextItem("扫描音乐文件数:");
		musicCountItem.selectable=false;
		attachItem(musicCountItem);
		// scanDoneItem is created here but attached only by onScanProgress once the scan ends.
		scanDoneItem=new TextItem("扫描完毕");
		scanDoneItem.selectable=false;
		addCommand(cancelCommand);		            	                
	}
	
	public void onScanProgress(String driver, int dirCount, int fileCount,
			int musicCount) {
		// A null driver signals the end. The page is rebuilt without the path line, the done line
		// is added, and okCommand lets the user play all tracks.
		if(driver==null){
			refresh(false);	
			attachItem(dirCountItem);
			attachItem(fileCountItem);
			attachItem(musicCountItem);	
			attachItem(scanDoneItem);	
			addCommand(okCommand);
			repaint();
			return ;
		}
		scanPathItem.setText("正在扫描磁盘:"+driver);
		dirCountItem.setText("扫描目录数:"+dirCount);
		fileCountItem.setText("扫描文件数:"+fileCount);
		musicCountItem.setText("扫描音乐文件数:"+musicCount);
		repaint();
	}

}
