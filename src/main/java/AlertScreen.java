/*
 * Full-screen message canvas. load wraps a text into lines; paint draws a window of those lines
 * with a scrollbar, an optional moving marquee strip, a shared overlay box, the title and an
 * OptionMenu toolbar. showNotify starts a 200 ms timer whose tick repaints, and it also drives
 * held-key scrolling through keyDown, scrollRequested and idleTicks, which keyPressed and
 * keyReleased set. firstLine is the one scroll position; keys, scrollbar taps and thumb drags all
 * move it, and paint records scrollStep, thumbY and thumbHeight for the pointer handlers. While
 * the static overlay has wrapped lines, key, byte and pointer-press input is ignored.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class AlertScreen extends GameCanvas implements MenuCommandListener  {
    private UiController controller = null;
    private ActionHandler callback = null;
    public OptionMenu toolbar;
    private Timer repaintTimer = null;
    /**
     * Game action of the last pressed key. It is 0 when getGameAction fails, and scrollLines reads
     * it to pick a direction.
     */
    private int gameAction = 0;
    /**
     * paint uses the margin as x for 0 and centres for Graphics.HCENTER. Any other value
     * right-aligns the text.
     */
    public int alignMode = 1;
    /**
     * Counts timer ticks since the last key-started scroll. tick wraps it to 0 after 1000000.
     */
    private int idleTicks = 0;
    private boolean scrollRequested = false;
    private boolean keyDown = false;
    public String title = "";
    public String[] lines = null;
    /**
     * The overlay fields are static, so every AlertScreen instance shares one overlay.
     * overlayLines is filled lazily by paint and is non-null only after the first paint that
     * follows showOverlay with a text.
     */
    private static String[] overlayLines = null;
    private static String overlayText = null;
    private static boolean overlayHasHeader = false;
    private static boolean overlayDirty = true;
    public int overlayHeight = 0;
    public int overlayY = 0;
    private boolean dragging = false;
    /**
     * When 0, paint draws the bottom marquee strip above the toolbar.
     */
    public byte barMode = 0;
    public byte[] acceptedKeys = null;
    private int scrollStep = 0;
    private int dragIndex = 0;
    public int firstLine = 0;
    /**
     * thumbY and thumbHeight are written by paint and used by pointerPressed for hit testing, so
     * they lag one frame behind firstLine.
     */
    private int thumbY = 0;
    private int thumbHeight = 0;
    private int textX = 0;
    private int marqueeOffset = 0;
    private int marqueeWidth = 100; 
    private int marqueeHeight = 12;
    /**
     * One shared loop counter that several loops in paint reuse in turn.
     */
    private int loopIndex = 0;
        
    public AlertScreen(UiController controller) {
        // GameCanvas(false) keeps key events delivered to keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);

        this.controller = controller;
        // The toolbar has one entry per AppConfig.menuLabels label and reports its commands back
        // to this screen as listener.
        this.toolbar = new OptionMenu(MenuCanvas.screenWidth, MenuCanvas.screenHeight, AppConfig.menuLabels.length, MenuCanvas.menuRows);

        this.toolbar.setListener(this);
        for (int i = 0; i < AppConfig.menuLabels.length; i++) {
        	this.toolbar.setLabel(i, AppConfig.menuLabels[i]);
        }
    }

    public void load(String title, String content, byte mode, byte[] labels, byte[] actions, byte[] keys, ActionHandler callback, int alignMode) {
        try {
        	this.callback = callback;
        	this.acceptedKeys = keys;
        	this.title = title;
	        if ((content != null) && (!content.equals(""))) {
	            // First wrap at the full text width. If the result needs more than visibleLines
	            // rows, the text is wrapped again one scrollBarWidth narrower to leave room for the
	            // scrollbar. For example, screenWidth 240, margin 4 and scrollBarWidth 10 give 218
	            // pixels, then 208.
	            this.lines = MediaFileUtil.wrapText(content, BaseScreen.screenWidth-3*BaseScreen.margin-MenuCanvas.scrollBarWidth, BaseScreen.font);   
	            if (lines != null && (lines.length-MenuCanvas.visibleLines) > 0) {
	            	this.lines = null;
		            this.lines = MediaFileUtil.wrapText(content, BaseScreen.screenWidth-3*BaseScreen.margin-2*MenuCanvas.scrollBarWidth, BaseScreen.font);
	            }
	        } else {
	            this.lines = null;
	        }
			this.barMode = mode;
			this.toolbar.setLists(labels, actions);
			// Every load starts scrolled to the top. A null or empty content leaves lines null, so
			// paint shows its fixed placeholder string instead.
			this.firstLine = 0;
	        this.alignMode = alignMode;
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	public void onDigitKey(int key) {
		
	}

    public void paint(Graphics g) {
    	try {
	        g.drawImage(MenuCanvas.icons[7], 0, 0, Graphics.LEFT|Graphics.TOP);
	        g.setFont(BaseScreen.font);
	        g.setColor(0xffffff);
	        if (lines != null) {
	        	if (this.alignMode == 0) {
	        		textX = BaseScreen.margin;
	        	} else if (this.alignMode == Graphics.HCENTER) {
	        		// The x position comes from the width of lines[0] alone, and all rows share
	        		// it.
	        		textX = (BaseScreen.screenWidth - BaseScreen.font.stringWidth(lines[0]))/2;
	        	} else {
	        		textX = BaseScreen.screenWidth - BaseScreen.font.stringWidth(lines[0]) - BaseScreen.margin - (MenuCanvas.screenWidth - MenuCanvas.scrollBarX);
	        	}
		        // Draws at most visibleLines rows starting at firstLine, each lineHeight lower
		        // than the previous one.
		        for (int i = firstLine; i <= Math.min(lines.length-1, firstLine+MenuCanvas.visibleLines-1); i++) {
		            g.drawString(lines[i], textX, BaseScreen.topY+2+(i-firstLine)*BaseScreen.lineHeight, Graphics.LEFT|Graphics.TOP);	            	
		        }
		        
		        // The scrollbar is drawn only when the text has more rows than fit.
		        if ((lines.length-MenuCanvas.visibleLines) > 0) {
		            loopIndex = 0;
		            do {
	                	g.drawImage(MenuCanvas.icons[21], MenuCanvas.screenWidth, BaseScreen.topY+loopIndex, Graphics.RIGHT | Graphics.TOP);	   
	                	loopIndex += MenuCanvas.icons[21].getHeight();	                	
		            } while (loopIndex < MenuCanvas.screenHeight - BaseScreen.topY - toolbar.getBarHeight());  
		            g.drawImage(MenuCanvas.icons[34], MenuCanvas.screenWidth, BaseScreen.topY, Graphics.RIGHT | Graphics.TOP);	
			        g.drawImage(MenuCanvas.icons[35], MenuCanvas.screenWidth, MenuCanvas.screenHeight - toolbar.getBarHeight(), Graphics.RIGHT | Graphics.BOTTOM);	
		            
	                // There are lines.length-(visibleLines-1) scroll positions, and each gets
	                // scrollStep pixels of the scrollBarHeight track, at least 1. For example, scrollBarHeight
	                // 100, 14 lines and 5 visible give 10 positions, 10 pixels each.
	                scrollStep = Math.max(1, MenuCanvas.scrollBarHeight/(lines.length-(MenuCanvas.visibleLines-1)));	
		        	// At the last position (firstLine equal to lines.length-visibleLines) the clip
		        	// stretches to the end of the track. Otherwise it is one step plus 2 pixels.
		        	if (this.firstLine == (lines.length-MenuCanvas.visibleLines)) {
			        	g.setClip(MenuCanvas.scrollBarX, MenuCanvas.scrollBarY+this.firstLine*scrollStep, MenuCanvas.scrollBarWidth, MenuCanvas.scrollBarHeight - this.firstLine*scrollStep);
		        	} else {
			        	g.setClip(MenuCanvas.scrollBarX, MenuCanvas.scrollBarY+this.firstLine*scrollStep, MenuCanvas.scrollBarWidth, scrollStep+2);
		        	}
		            loopIndex = 0;
		            // The thumb image is tiled down the whole bar, but the clip set just above
		            // limits it to the thumb rectangle.
		            do {
	                	g.drawImage(MenuCanvas.icons[36], MenuCanvas.screenWidth, BaseScreen.topY+MenuCanvas.icons[34].getHeight()+loopIndex, Graphics.RIGHT | Graphics.TOP);	   
	                	loopIndex += MenuCanvas.icons[36].getHeight();	                	
		            } while (loopIndex < MenuCanvas.screenHeight - BaseScreen.topY);  
		            // Restores the full clip for the strip, overlay, title and toolbar below.
		            g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
		            this.thumbY = MenuCanvas.scrollBarY + this.firstLine*scrollStep;
		            this.thumbHeight = scrollStep;
		        }
	        } else {
	            g.setColor(0xffffff);
	            g.setFont(BaseScreen.font);
	            g.drawString("\u65e0\u5185\u5bb9", (BaseScreen.screenWidth-BaseScreen.font.stringWidth("\u65e0\u5185\u5bb9")) / 2, 50, Graphics.LEFT|Graphics.TOP);
	        }
	        
	        if (this.barMode == 0) {	
		        g.setColor(0xffffff);
		        g.fillRect((BaseScreen.screenWidth - marqueeWidth) / 2, BaseScreen.screenHeight - toolbar.getBarHeight() - marqueeHeight - 1, marqueeWidth, marqueeHeight);
		        g.setClip((BaseScreen.screenWidth - marqueeWidth) / 2, BaseScreen.screenHeight - toolbar.getBarHeight() - marqueeHeight - 1, marqueeWidth, marqueeHeight);
		        // Moves the strip one pixel per paint. Past marqueeWidth it restarts at
		        // -6-3*iconWidth, so the three icons, spaced iconWidth+2 apart, begin fully left
		        // of the box. With width 8 the offset is -30 and the icons start at -29, -19 and
		        // -9.
		        if ((marqueeOffset + 1) > marqueeWidth) {
		        	marqueeOffset = -6-3*MenuCanvas.icons[6].getWidth();
		        } else {
		        	marqueeOffset += 1;
		        }
		        
		        for (loopIndex = 0; loopIndex < 3; loopIndex++) { 
		        	g.drawImage(MenuCanvas.icons[6], (BaseScreen.screenWidth - marqueeWidth) / 2 + 1 + marqueeOffset + (2+MenuCanvas.icons[6].getWidth())*loopIndex, BaseScreen.screenHeight - toolbar.getBarHeight() - marqueeHeight, Graphics.LEFT|Graphics.TOP);
		        }	  
	
		        // Restores the full clip so the frame and later drawing are not cut off.
		        g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
		        g.setColor(OptionMenu.frameRgb[0], OptionMenu.frameRgb[1], OptionMenu.frameRgb[2]);
		        g.drawRect((BaseScreen.screenWidth - marqueeWidth) / 2, BaseScreen.screenHeight - toolbar.getBarHeight() - marqueeHeight - 1, marqueeWidth, marqueeHeight);
	        }
	        
	        if ((overlayText != null) && (!overlayText.equals(""))) {
	        	g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
	            // Rewrapping happens once per showOverlay call. The height is rows times
	            // lineHeight plus 8, plus 16 when there is a header. For example, 3 rows of 14
	            // give 50, or 66 with a header.
	            if (overlayDirty) {
	            	overlayLines = MediaFileUtil.wrapLine(overlayText, MenuCanvas.screenWidth - 2*BaseScreen.margin - 5, MenuCanvas.defaultFont);   
	            	overlayHeight = overlayLines.length * MenuCanvas.lineHeight + 8;
	            	if (overlayHasHeader) {
	            		overlayHeight += 16;	    	            		
	            	}
	            	// Shares marqueeOffset with the bottom strip, so a new overlay restarts the
	            	// animation.
	            	marqueeOffset = 0;
	            	overlayDirty = false;
	            }
	            overlayY = MenuCanvas.screenHeight - overlayHeight - toolbar.getBarHeight() + 5;
	            
	            g.setColor(OptionMenu.backRgb[0], OptionMenu.backRgb[1], OptionMenu.backRgb[2]);
	            g.fillRect(0, MenuCanvas.screenHeight - overlayHeight - toolbar.getBarHeight(), MenuCanvas.screenWidth, overlayHeight);
	            g.setColor(OptionMenu.frameRgb[0], OptionMenu.frameRgb[1], OptionMenu.frameRgb[2]);
	            g.drawRect(2, MenuCanvas.screenHeight - overlayHeight - toolbar.getBarHeight() + 2, MenuCanvas.screenWidth - 4, overlayHeight - 4);	            
	            if (overlayHasHeader) { 	            		
		            g.setColor(0xffffff);
		            g.fillRect(BaseScreen.scrollBoxX, overlayY, marqueeWidth, marqueeHeight);
		            g.setClip(BaseScreen.scrollBoxX, overlayY, marqueeWidth, marqueeHeight);
		            if ((marqueeOffset + 1) > marqueeWidth) {
		            	marqueeOffset = -6-3*MenuCanvas.icons[6].getWidth();
		            } else {
		            	marqueeOffset += 1;
		            }
		            
		            for (loopIndex = 0; loopIndex < 3; loopIndex++) { 
		            	g.drawImage(MenuCanvas.icons[6], BaseScreen.scrollBoxX + 1 + marqueeOffset + (2+MenuCanvas.icons[6].getWidth())*loopIndex, overlayY+1, Graphics.LEFT|Graphics.TOP);
		            }	  
		
		            g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
		            g.setColor(OptionMenu.frameRgb[0], OptionMenu.frameRgb[1], OptionMenu.frameRgb[2]);
		            g.drawRect(BaseScreen.scrollBoxX, overlayY, marqueeWidth, marqueeHeight);
		            
		            // Text starts 16 pixels lower, below the header strip.
		            overlayY += 16; 
	            }
	            g.setFont(MenuCanvas.defaultFont);
	            g.setColor(OptionMenu.blackRgb[0], OptionMenu.blackRgb[1], OptionMenu.blackRgb[2]);
	            for (loopIndex = 0; loopIndex < overlayLines.length; loopIndex++) {
	            	g.drawString(overlayLines[loopIndex], BaseScreen.scrollBoxX, overlayY+loopIndex*MenuCanvas.lineHeight, Graphics.LEFT|Graphics.TOP);
	            }
	        }
	        
	        // The title and toolbar are painted last, so they stay on top of the text and overlay.
	        if ((this.title != null) && (!this.title.equals("")))
	            BaseScreen.drawTitle(g, this.title, (BaseScreen.screenWidth-BaseScreen.titleFont.stringWidth(this.title)) / 2, 0);

	        if (this.toolbar != null)
	            toolbar.paint(g);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public void onByteReceived(byte key) {
    	  	
    	// Blocks input while the overlay is shown; showOverlay(false, null) lifts the block.
    	if (AlertScreen.overlayLines != null) {
    		return;
    	}
    	
        // a key outside acceptedKeys closes the screen
        if (acceptedKeys != null) {
        	int loopIndex = 0;
        	// Linear search; loopIndex ends equal to acceptedKeys.length only when the byte is
        	// absent.
        	for (; loopIndex < acceptedKeys.length; loopIndex++) {
        		if (acceptedKeys[loopIndex] == key) {
        			break;
        		}
        	}
        	if (loopIndex >= acceptedKeys.length) {
        		controller.goBack();
        	}        	
        } else {
        	// With no accepted keys set, any byte closes the screen.
        	controller.goBack();
        }	

        // The callback receives the byte even when the screen closed. Clearing the callback and
        // acceptedKeys makes it a one-shot, so later bytes just close the screen.
        if (callback != null) {
            callback.accept(key);
            callback = null;
            acceptedKeys = null;
        }
    }

    private void tick() {
    	try {
			// Runs every 200 ms from the showNotify timer, and each repaint also advances the
			// marquee.
			this.repaint();
			if ((this.idleTicks + 1) > 1000000)
			    this.idleTicks = 0;
			else
			    this.idleTicks += 1;
		
			// A fresh key press scrolls once at once and restarts the idle count.
			if (this.scrollRequested) {
				this.idleTicks = 0;
			    scrollLines();
			    this.scrollRequested = false;
			}
			
			// Auto-repeat: while a non-FIRE key stays down, scrolling repeats every tick once
			// idleTicks exceeds 2, that is from the third tick after the press.
			if ((this.gameAction != Canvas.FIRE) && this.keyDown && (this.idleTicks > 2)) {
			    this.scrollLines();
			}    
	
		    if (UiController.exitRequested) {
		        // Once UiController.exitRequested is set, the timer is cancelled and the application
		        // exit is called from this tick.
		        if (this.repaintTimer != null) {
		        	this.repaintTimer.cancel();
		            Runtime.getRuntime().gc();
		        }
		        UiController.exit();
		    }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    private void scrollLines() {
        if (lines == null) {
            return;
        }
        if (this.gameAction == Canvas.DOWN) {
            // Bounds firstLine to at most lines.length-visibleLines. For example, 14 lines with 5
            // visible stop at 9, so the last page stays full.
            if ((this.firstLine + 1) < (lines.length - (MenuCanvas.visibleLines - 1))) {
                this.firstLine++;
            }
        } else if ((this.gameAction == Canvas.UP) && (lines != null)) {
            if ((this.firstLine - 1) >= 0) {
                this.firstLine--;
            }
        }
    }

    public void keyPressed(int keyCode) {    	
    	if (AlertScreen.overlayLines != null) {
    		return;
    	}
 
        // The two soft keys, and also code -11, go straight to toolbar commands 0 and 1.
        if (keyCode == AppConfig.leftSoftKey) {
        	toolbar.performCommand(0);
        } else if ((keyCode == AppConfig.rightSoftKey) || (keyCode == -11)) {
	        toolbar.performCommand(1);
        }
        
       switch (keyCode) {
	    case Canvas.KEY_NUM0: {
	    	// The digit keys reach onDigitKey (the song detail: shortcuts 1 to 3).
	    	onDigitKey(0);
	    	break;
	    }
	    case Canvas.KEY_NUM1: {
	    	onDigitKey(1);
	    	break;
	    }
	    case Canvas.KEY_NUM2: {
	    	onDigitKey(2);
	    	break;
	    }
	    case Canvas.KEY_NUM3: {
	    	onDigitKey(3);
	    	break;
	    }
	    case Canvas.KEY_NUM4: {
	    	onDigitKey(4);
	    	break;
	    }
	    case Canvas.KEY_NUM5: {
	    	onDigitKey(5);
	    	break;
	    }
	    case Canvas.KEY_NUM6: {
	    	onDigitKey(6);
	    	break;
	    }
	    case Canvas.KEY_NUM7: {
	    	onDigitKey(7);
	    	break;
	    }
	    case Canvas.KEY_NUM8:{
	    	onDigitKey(8);
	    	break;
	    }
	    case Canvas.KEY_NUM9: {
	    	onDigitKey(9);
	    	break;
	    }
       }
       
        this.gameAction = 0;
        try {
        	// getGameAction throws IllegalArgumentException for an invalid key code, and 0 then
        	// means no action.
        	this.gameAction = getGameAction(keyCode);
        } catch (Exception e) {	 
        	this.gameAction = 0;
        }

        // With the toolbar menu open (mode not 0), the arrow keys navigate it as commands 2 to 5
        // and FIRE runs command 0. Otherwise the key requests a scroll that tick carries out.
        if (toolbar.getMode() != 0) {
        	switch(this.gameAction) {
        	case Canvas.UP: {
        		if (toolbar.getMode() != 0) {
        			toolbar.performCommand(2);
        		}
        		break;
    		}
        	case Canvas.LEFT: {
        		if (toolbar.getMode() != 0) {
        			toolbar.performCommand(4);
        		}
        		break;
    		}
        	case Canvas.RIGHT: {
        		if (toolbar.getMode() != 0) {
        			toolbar.performCommand(5);
        		}
        		break;
    		}
        	case Canvas.DOWN: {
        		if (toolbar.getMode() != 0) {
        			toolbar.performCommand(3);
        		}
        		break;
    		}
        	case Canvas.FIRE:{
        		toolbar.performCommand(0);
        		break;
        	}
        	}
        } else {
	        this.keyDown = true;
	    	this.scrollRequested = true;
        }
    }

    public void keyReleased(int keyCode) {
    	// Clearing keyDown stops tick's auto-repeat.
    	toolbar.enableRepaint();
        this.keyDown = false;
    }
    
    public static void showOverlay(boolean withHeader, String overlay) {
    	// A non-null text marks the overlay for rewrapping on the next paint, and the boolean
    	// argument chooses the header strip. A null text clears both the text and the wrapped
    	// lines, which re-enables input.
    	if (overlay != null) {
        	AlertScreen.overlayDirty = true;
        	AlertScreen.overlayHasHeader = withHeader;
    		AlertScreen.overlayText = overlay;
    	} else {
    		AlertScreen.overlayText = overlay;
    		AlertScreen.overlayLines = null;
    	}
    }
    
    public void pointerPressed(int x, int y) {
    	if (AlertScreen.overlayLines != null) {
    		return;
    	}
    	
    	// Taps go to the toolbar while its menu is open or when they land inside its bar.
    	if ((toolbar.getMode() != 0) || (y >= (BaseScreen.screenHeight - toolbar.getBarHeight()))) {
    		toolbar.handlePointer(x, y);
    		return;
    	} 
 
    	// Scroll handling only applies when there are more rows than visibleLines.
    	if ((lines == null) || (lines.length-MenuCanvas.visibleLines) <= 0) {
			return;
    	} else if (MediaFileUtil.isPointInRect(x, y, MenuCanvas.scrollBarX, MenuCanvas.scrollBarY, MenuCanvas.scrollBarWidth, MenuCanvas.scrollBarHeight)) {
			if (MediaFileUtil.isPointInRect(x, y, MenuCanvas.scrollBarX, thumbY, MenuCanvas.scrollBarWidth, thumbHeight))
				dragging = true;
			else {
				if (y < thumbY) {
	            	if ((lines != null) && (this.firstLine - 1) >= 0) {
		                this.firstLine--;
	            	}	
				} else if (y > (thumbY+thumbHeight)) {
	            	if (lines == null) {
	                    return;
	            	}	            	
	            	if ((this.firstLine + 1) < (lines.length - (MenuCanvas.visibleLines - 1))) {
	                    this.firstLine++;
	            	}
				}
			}
		} else if (MediaFileUtil.isPointInRect(x, y, MenuCanvas.screenWidth - MenuCanvas.icons[34].getWidth(), BaseScreen.topY, MenuCanvas.icons[34].getWidth(), MenuCanvas.icons[34].getHeight())) {
        	if ((lines != null) && (this.firstLine - 1) >= 0) {
                this.firstLine--;
        	}	
		} else if (MediaFileUtil.isPointInRect(x, y, MenuCanvas.screenWidth - MenuCanvas.icons[35].getWidth(), BaseScreen.topY + MenuCanvas.icons[34].getHeight() + MenuCanvas.scrollBarHeight, MenuCanvas.icons[35].getWidth(), MenuCanvas.icons[35].getHeight())) {
            if (lines == null) {
                return;
        	}            	            	
        	if ((this.firstLine + 1) < (lines.length - (MenuCanvas.visibleLines - 1))) {
                this.firstLine++;
        	}	
		}
    }

    public void pointerReleased(int x, int y) {
        // Ends any thumb drag whatever the release point.
        dragging = false;
    }

    public void pointerDragged(int x, int y) {    	
		if (dragging) {
    		if (y <= MenuCanvas.scrollBarY)
        		dragIndex = 0;
    		else if (y >= (MenuCanvas.scrollBarY+(lines.length-(MenuCanvas.visibleLines-1))*scrollStep)) {
        		dragIndex = lines.length-(MenuCanvas.visibleLines-1)-1;
    		}
    		else {
        		dragIndex = (y-scrollStep/2-MenuCanvas.scrollBarY)/((lines.length-(MenuCanvas.visibleLines-1))*scrollStep/(lines.length-(MenuCanvas.visibleLines-1)));
    		}
    		if (dragIndex != firstLine) {
        		firstLine = dragIndex;	        		
    		}   		
		}
    }
    

    public void showNotify() {
    	this.marqueeOffset = 0;
        this.keyDown = false;
        // Replaces any earlier timer so only one tick loop runs at a time.
        if (this.repaintTimer != null) {
        	this.repaintTimer.cancel();
        	this.repaintTimer = null;
        }
        this.repaintTimer = new Timer();
        // Starts at once and fires every 200 ms. The anonymous task calls runTick because tick is
        // private to the outer class.
        this.repaintTimer.schedule(new TimerTask() {
            public final void run() {
                AlertScreen.runTick(AlertScreen.this);
            }
        }, 0, 200);
    }

    
    public void hideNotify() {
    	// Resets the toolbar mode and clears the shared overlay, so the next showing starts with
    	// the menu closed and input not blocked.
    	toolbar.resetMode();
    	if (this.repaintTimer != null) {
    		this.repaintTimer.cancel();
		}
		AlertScreen.showOverlay(false, null);
    	this.keyDown = false;
    	System.gc();
    }
  
    public static void runTick(AlertScreen screen) {
        screen.tick();
    }
}
