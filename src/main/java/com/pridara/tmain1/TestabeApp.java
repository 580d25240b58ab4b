/*
 * Runs the game's MIDlet. It opens the "c4settings" record store and restores the player, AI and
 * board settings, plus eight 24-int colour themes, into GameAI and MainGame. It then shows a menu
 * that leads to the game, SettingsScreen or ThemeSettingsScreen. updateSettings both writes
 * everything back and reapplies it through GameAI.setupAI and theGame.setupBoard, so other screens
 * change the shared fields and then call it. While a loaded game exists, the menu gains a
 * "Continue" entry at index 0, and every menu index decision shifts by one according to
 * menuListLoaded.
 */
package com.pridara.tmain1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class TestabeApp extends MIDlet implements CommandListener {
	private static String [] main_menu = { "New Game", "Settings", "Theme settings", "Exit" };
	
	List menuList;
	/**
	 * True while "Continue" sits at index 0 of menuList, so the four fixed entries occupy 1..4
	 * instead of 0..3.
	 */
	boolean menuListLoaded = false;
            
	public static Display display = null;
        protected static TestabeApp globalInstance = null;
        
        public byte whoStarts = 0;
        public byte myPiece   = 0;
        /**
         * Record 1 holds 11 setting bytes and record 2 the theme ints; this stays null when the
         * store could not be opened.
         */
        RecordStore      settings = null;
        
        public MainGame theGame = null;
        
        /**
         * Returns the instance stored by the constructor, or null before the MIDlet has been
         * constructed.
         */
        public static TestabeApp getInstance()
        {
            return globalInstance;
        }
        
	public TestabeApp() {
		super();
		display = Display.getDisplay(this);
                globalInstance = this;
            
		menuList = new List("C4 Game", List.IMPLICIT, main_menu, null);		
		menuList.addCommand(new Command("Exit", Command.BACK, 2));		
              
                theGame = new MainGame();
                
                // Any exception ends the load quietly; fields assigned before it keep the loaded
                // values and the rest keep their defaults.
                try
                {
                    // Creates the store on first run; RMS hands out record IDs from 1 upward, so
                    // the first two addRecord calls in updateSettings yield the IDs 1 and 2 read
                    // here.
                    settings = RecordStore.openRecordStore("c4settings", true);
                    
                    if (settings.getNumRecords() > 0)
                    {
                        // Byte layout mirrors updateSettings: 0 whoStarts, 1 myPiece, 2 anim, 3 to
                        // 7 the GameAI current X, Y, Win, Engine and Depth values, 8 shape, 9
                        // speed in tenths, 10 skin.
                        byte[] buff = settings.getRecord(1);
                        
                        whoStarts   = buff[0];
                        myPiece     = buff[1];
                        theGame.anim = buff[2];
                        
                        GameAI.currentX = buff[3];
                        GameAI.currentY = buff[4];
                        GameAI.currentWin = buff[5];
                        GameAI.currentEngine = buff[6];
                        GameAI.currentDepth = buff[7];
                        
                        theGame.shape = buff[8];
                        // Speed is kept as tenths in one byte, so a stored 15 becomes 1.5.
                        theGame.aspeed = buff[9]/10.0;
                        theGame.skin = buff[10];
                    }
                    
                    if (settings.getNumRecords() > 1)
                    {
                        // Record 2 holds 8 slots of 24 ints written by DataOutputStream at 4 bytes
                        // each, 768 bytes in all, read back in the same slot-then-index order.
                        DataInputStream stream = new DataInputStream(new ByteArrayInputStream( settings.getRecord(2) ) );
                        
                        for (int s = 0; s < 8; s++)
                        {
                            // Each slot gets a fresh array, replacing whatever MainGame held for
                            // it.
                            theGame.themes[s] = new int[24];
                            for (int i = 0; i < 24; i++)
                            {
                               theGame.themes[s][i] = stream.readInt();
                            }
                        }
                        
                    }
                }
                catch (Exception e1)
                {
                }
                
                // Writes the values straight back, creating both records on first run, and applies
                // them to the AI and the board.
                updateSettings();
	}
        
        // save settings 
        public void updateSettings()
        {
            // Without a store nothing below runs, including the AI and board setup.
            if (settings == null)
                return;
            
            try
            {
                byte[] buff = new byte[11];
                buff[0] = whoStarts;
                buff[1] = myPiece;
                buff[2] = theGame.anim;
                buff[3] = (byte)GameAI.currentX;
                buff[4] = (byte)GameAI.currentY;
                buff[5] = (byte)GameAI.currentWin;
                buff[6] = (byte)GameAI.currentEngine;
                buff[7] = (byte)GameAI.currentDepth;
                
                buff[8] = theGame.shape;
                // 10*aspeed is truncated to whole tenths, so 1.25 gives 12 and reloads as 1.2; one
                // byte only holds speeds up to 12.7.
                buff[9] = (byte) (10*theGame.aspeed);
                buff[10] = theGame.skin;
                
                
                // Record 1 is overwritten when present and created otherwise; record 2 gets ID 2
                // only because record 1 was added first.
                if (settings.getNumRecords() > 0)
                    settings.setRecord(1, buff, 0, buff.length);
                else
                    settings.addRecord(buff, 0, buff.length);
                
                // save themes
                ByteArrayOutputStream bstream = new ByteArrayOutputStream();
                DataOutputStream dstream = new DataOutputStream(bstream);
                
                // Writes slot by slot, matching the read order in the constructor.
                for (int s = 0; s < 8; s++)
                for (int i = 0; i < 24; i++)
                {    
                    try
                    {
                        dstream.writeInt(theGame.themes[s][i]);
                    }
                    catch (Exception e)
                    {
                        continue;
                    }
                }
                
                byte[] buff2 = bstream.toByteArray();
                
                if (settings.getNumRecords() > 1)
                    settings.setRecord(2, buff2, 0, buff2.length);
                else
                    settings.addRecord(buff2, 0, buff2.length);
                
                // Applies the saved values to the AI and board after every save, so callers only
                // set the fields and call this method.
                GameAI.setupAI( GameAI.currentEngine, GameAI.currentX, GameAI.currentY, 
                                  GameAI.currentWin, GameAI.currentDepth );
                
                theGame.setupBoard(theGame.skin, GameAI.currentX, GameAI.currentY);
                
                // A settings change discards the resumable game: the loaded flag drops and
                // "Continue" is removed, so menu indices return to 0..3.
                if (menuListLoaded)
                {
                    theGame.loaded = false;
                    menuList.delete(0);
                    menuListLoaded = false;
                }
                
            }
            catch (RecordStoreException e)
            {
                System.out.println(e);
            }
        }

	/**
	 * Called by the platform and by other screens to come back here; it resumes the game when
	 * inGame is set and otherwise shows the menu, adding "Continue" only once while the game
	 * reports a loaded state.
	 */
	public void startApp() {            
		if (inGame)
                {
                   theGame.start();    
                   display.setCurrent(theGame);                    
                }
                else
                {
                   if (theGame.loaded && !menuListLoaded)
                   {
                        menuList.insert(0, "Continue", null);
                        menuListLoaded = true;
                   }                    
                
                   display.setCurrent(menuList);
                   menuList.setCommandListener(this);
                }
            	}

	public void pauseApp() {
                theGame.stop();
	}

        /**
         * Set when the game is entered from the menu; it decides whether startApp resumes the game
         * or shows the menu.
         */
        boolean inGame = false;
        
	public void destroyApp(boolean unconditional) {
             if (inGame)
                theGame.stop();
             notifyDestroyed();
	}

	public void commandAction(Command cmd, Displayable s) {
		int cmdIndex = menuList.getSelectedIndex();

		if(cmd.getCommandType() == Command.BACK) {
                    // BACK is treated as choosing the last entry, Exit: index 4 with "Continue"
                    // present, 3 without.
                    cmdIndex = (menuListLoaded) ? 4 : 3;
                }
                
                // Each branch maps the selection onto the fixed entries by adding one when
                // "Continue" is present; index 2 opens SettingsScreen with "Continue" and
                // ThemeSettingsScreen without it.
                if ((menuListLoaded) && (cmdIndex == 0))
		{
                    inGame = true;
                    theGame.start();                         
                    display.setCurrent(theGame);
		}
                else
                if (cmdIndex == (menuListLoaded ? 1 : 0))
		{
                    inGame = true;
                    theGame.newGame();
                    theGame.start();                    
                    display.setCurrent(theGame);
		}
		else if(cmdIndex == (menuListLoaded ? 2 : 1)) {
			display.setCurrent(new SettingsScreen());
		}
		else if(cmdIndex == (menuListLoaded ? 3 : 2)) {
			display.setCurrent(new ThemeSettingsScreen());
		}
		else {
			// Any index past the theme entry, including the BACK mapping, exits.
			destroyApp(true);
		}
	}
}
