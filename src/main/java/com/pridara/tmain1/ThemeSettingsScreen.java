/*
 * Provides a form for editing one of eight colour-and-size themes, each stored as a 24-int slot in
 * the game's themes table. Every colour has a label, a six-digit hex ColorTextField and a
 * ColorField preview, and typing in a hex field reparses it and recolours its preview through
 * itemStateChanged. Picking a slot only changes skin; the fields are refilled from that slot when
 * the Load button is pressed. OK copies every field back into themes[skin] unless it is one of the
 * two factory slots, makes that slot the current skin and calls updateSettings to save and apply
 * it, and any command then returns through startApp; a field that does not parse shows the Error
 * screen instead.
 */
package com.pridara.tmain1;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

class ThemeSettingsScreen extends Form implements CommandListener, ItemStateListener, ItemCommandListener  {
        // size of the color preview fields
        int dx = 50;
        int dy = 20;
        
        // string values for the slots
        String[] slot_setting = { "Factory #1 (immutable)", "Factory #2 (immutable)", "3", "4", "5", "6", "7", "8" };      
        ChoiceGroup slot = new ChoiceGroup("Current slot:", ChoiceGroup.POPUP, slot_setting, null);
        
        /**
         * Pressing this button fires CMD_PRESS, which reloads every field from the currently
         * selected slot.
         */
        StringItem load = new StringItem(null, "Load", StringItem.BUTTON);        
        
        StringItem sglobalBG = new StringItem("Global background: ", "");
        ColorField cglobalBG = new ColorField(dx,dy,0);
        /**
         * Each hex field gets its preview so itemStateChanged can reach it through colorfield; 6
         * characters hold one RGB hex value.
         */
        ColorTextField      globalBG = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, cglobalBG);
        
        StringItem scell1BG = new StringItem("Cell background #1: ", "");
        ColorField ccell1BG = new ColorField(dx,dy,0);
        ColorTextField      cell1BG = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, ccell1BG);
        
        StringItem scell2BG = new StringItem("Cell background #2: ", "");
        ColorField ccell2BG = new ColorField(dx,dy,0);
        ColorTextField      cell2BG = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, ccell2BG);
        
        StringItem smborder = new StringItem("Main border color: ", "");
        ColorField cmborder = new ColorField(dx,dy,0);
        ColorTextField      mborder = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, cmborder);
        
        StringItem scborder = new StringItem("Cell border color: ", "");
        ColorField ccborder = new ColorField(dx,dy,0);
        ColorTextField      cborder = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, ccborder);
        
        StringItem sselBG = new StringItem("Cell select background: ", "");
        ColorField cselBG = new ColorField(dx,dy,0);
        ColorTextField      selBG = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, cselBG);
        
        StringItem scselbcolor = new StringItem("Cell select border color: ", "");
        ColorField ccselbcolor = new ColorField(dx,dy,0);
        ColorTextField      cselbcolor = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, ccselbcolor);
        
        StringItem sb1BG = new StringItem("Ball1 background: ", "");
        ColorField cb1BG = new ColorField(dx,dy,0);
        ColorTextField      b1BG = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, cb1BG);
        
        StringItem sb1o = new StringItem("Ball1 outline: ", "");
        ColorField cb1o = new ColorField(dx,dy,0);
        ColorTextField      b1o = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, cb1o);
        
        StringItem swb1BG = new StringItem("Ball1 flash background: ", "");
        ColorField cwb1BG = new ColorField(dx,dy,0);
        ColorTextField      wb1BG = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, cwb1BG);
        
        StringItem swb1o = new StringItem("Ball1 flash outline: ", "");
        ColorField cwb1o = new ColorField(dx,dy,0);
        ColorTextField      wb1o = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, cwb1o);
        
        StringItem sb2BG = new StringItem("Ball2 background: ", "");
        ColorField cb2BG = new ColorField(dx,dy,0);
        ColorTextField      b2BG = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, cb2BG);
        
        StringItem sb2o = new StringItem("Ball2 outline: ", "");
        ColorField cb2o = new ColorField(dx,dy,0);
        ColorTextField      b2o = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, cb2o);
        
        StringItem swb2BG = new StringItem("Ball2 flash background: ", "");
        ColorField cwb2BG = new ColorField(dx,dy,0);
        ColorTextField      wb2BG = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, cwb2BG);
        
        StringItem swb2o = new StringItem("Ball2 flash outline: ", "");
        ColorField cwb2o = new ColorField(dx,dy,0);
        ColorTextField      wb2o = new ColorTextField(null, "", 6, TextField.NON_PREDICTIVE, cwb2o);
        
        /**
         * The max sizes limit the digits: 1 fits a single digit, 2 fits two and 3 fits three, and
         * MIDP's setString throws IllegalArgumentException for longer text.
         */
        TextField blen = new TextField("Board border length:", "", 1, TextField.NUMERIC);
        TextField sep = new TextField("Cell separator length:", "", 1, TextField.NUMERIC);
        TextField pad = new TextField("Cell selector padding:", "", 1, TextField.NUMERIC);
        TextField cseplen = new TextField("Cell separator border length:", "", 1, TextField.NUMERIC);
        TextField max_cellsize = new TextField("Max cell size:", "", 3, TextField.NUMERIC);
        TextField cellborder = new TextField("Cell padding:", "", 2, TextField.NUMERIC);
        TextField ballborder = new TextField("Ball outline thickness:", "", 2, TextField.NUMERIC);
        TextField min_border_x = new TextField("Min BG border x:", "", 3, TextField.NUMERIC);
        TextField min_border_y = new TextField("Min BG border y:", "", 3, TextField.NUMERIC);
        
        /**
         * Must be declared before skin, because field initializers run in order and skin reads
         * inst.theGame; it is null unless the MIDlet already exists.
         */
        TestabeApp inst = TestabeApp.getInstance(); // cache the instance
        
        //commands
        Command CMD_PRESS = new Command("Press", Command.ITEM, 1);
        
        /**
         * Starts at the game's current skin; itemStateChanged changes it when another slot is
         * picked, and commandAction writes into this slot.
         */
        int skin = inst.theGame.skin;
        
        /**
         * Points at the most recently constructed screen.
         */
        public static ThemeSettingsScreen current = null;
        
        // left-pads s with the padding char (or keeps the last chars) to the given length
        static String pad( String s, int length, char padding )
        {
            // Keeps the last length characters of s and fills the front with padding when s is
            // shorter.
            int j     = s.length();

           char[] c = new char[length];

           // For s "ff" and length 6, j is 2 and i runs from -4 to 1, so c[0..3] get '0' and
           // c[4..5] get "ff", giving "0000ff"; for an 8-char s, i runs 2..7 and the first two
           // characters are dropped.
           for ( int i=j-length; i<j;i++ )
              c[i-(j-length)] = i>=0 ? s.charAt(i)  : padding;

           return new String(c);
        }
        
        public static String makeHexString(int ui)
        {
            // Integer.toHexString gives lowercase digits with no sign, so a negative int yields 8
            // characters, of which pad keeps the low 6.
            String s = Integer.toHexString(ui);
            return pad(s, 6, '0');
        }
        
        public static int colorFromHex(String s)
        {
            // Reads the string as a base-16 int; text that is not hex, including an empty string,
            // raises NumberFormatException to the caller.
            return Integer.parseInt(s, 16);
        }
        
        void loadValues()
        {    
            // The index map is shared with commandAction: 13 global background, 0 and 3 cell
            // backgrounds, 1 main border, 2 cell border, 4 select background, 23 select border,
            // 6/5/8/7 ball 1 fill, outline, flash fill and flash outline, 10/9/12/11 the same for
            // ball 2, and 14..22 the numeric sizes.
            globalBG.setString(makeHexString(inst.theGame.themes[skin][13]));
            // Lowercase input matches the lowercase output of makeHexString, so a typed value
            // usually needs no rewrite in itemStateChanged.
            globalBG.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            cglobalBG.setColor(inst.theGame.themes[skin][13]);
            
            cell1BG.setString(makeHexString(inst.theGame.themes[skin][0]));
            cell1BG.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            ccell1BG.setColor(inst.theGame.themes[skin][0]);
            
            cell2BG.setString(makeHexString(inst.theGame.themes[skin][3]));
            cell2BG.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            ccell2BG.setColor(inst.theGame.themes[skin][3]);
            
            mborder.setString(makeHexString(inst.theGame.themes[skin][1]));
            mborder.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            cmborder.setColor(inst.theGame.themes[skin][1]);
            
            cborder.setString(makeHexString(inst.theGame.themes[skin][2]));
            cborder.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            ccborder.setColor(inst.theGame.themes[skin][2]);
            
            selBG.setString(makeHexString(inst.theGame.themes[skin][4]));
            selBG.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            cselBG.setColor(inst.theGame.themes[skin][4]);
            
            cselbcolor.setString(makeHexString(inst.theGame.themes[skin][23]));
            cselbcolor.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            ccselbcolor.setColor(inst.theGame.themes[skin][23]);
            
            b1BG.setString(makeHexString(inst.theGame.themes[skin][6]));
            b1BG.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            cb1BG.setColor(inst.theGame.themes[skin][6]);
            
            b1o.setString(makeHexString(inst.theGame.themes[skin][5]));
            b1o.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            cb1o.setColor(inst.theGame.themes[skin][5]);
            
            wb1BG.setString(makeHexString(inst.theGame.themes[skin][8]));
            wb1BG.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            cwb1BG.setColor(inst.theGame.themes[skin][8]);
            
            wb1o.setString(makeHexString(inst.theGame.themes[skin][7]));
            wb1o.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            cwb1o.setColor(inst.theGame.themes[skin][7]);
            
            b2BG.setString(makeHexString(inst.theGame.themes[skin][10]));
            b2BG.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            cb2BG.setColor(inst.theGame.themes[skin][10]);
            
            b2o.setString(makeHexString(inst.theGame.themes[skin][9]));
            b2o.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            cb2o.setColor(inst.theGame.themes[skin][9]);
            
            wb2BG.setString(makeHexString(inst.theGame.themes[skin][12]));
            wb2BG.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            cwb2BG.setColor(inst.theGame.themes[skin][12]);
            
            wb2o.setString(makeHexString(inst.theGame.themes[skin][11]));
            wb2o.setInitialInputMode("MIDP_LOWERCASE_LATIN");
            cwb2o.setColor(inst.theGame.themes[skin][11]);
                
            // Numeric values go in as decimal text and must fit each field's digit limit.
            blen.setString(Integer.toString(inst.theGame.themes[skin][14]));
            sep.setString(Integer.toString(inst.theGame.themes[skin][15]));
            pad.setString(Integer.toString(inst.theGame.themes[skin][16]));
            max_cellsize.setString(Integer.toString(inst.theGame.themes[skin][17]));
            cseplen.setString(Integer.toString(inst.theGame.themes[skin][18]));
            cellborder.setString(Integer.toString(inst.theGame.themes[skin][19]));
            ballborder.setString(Integer.toString(inst.theGame.themes[skin][20]));   
            min_border_x.setString(Integer.toString(inst.theGame.themes[skin][21]));
            min_border_y.setString(Integer.toString(inst.theGame.themes[skin][22]));               
        }

	public ThemeSettingsScreen() {
		super("Theme settings");   
                
                 current = this;                 
                
                // LAYOUT_2 gives the other bits their MIDP 2 meaning; NEWLINE_BEFORE starts each
                // hex field on a new row, and SHRINK and VSHRINK keep it at its minimum size.
                globalBG.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                cell1BG.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                cell2BG.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                mborder.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                cborder.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                selBG.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                cselbcolor.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                b1BG.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                b1o.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                wb1BG.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                wb1o.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                b2BG.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                b2o.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                wb2BG.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                wb2o.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_BEFORE);
                
                // Append order sets the on-screen order: slot, Load, then label, hex field and
                // preview for each colour, then the numeric fields.
                append(slot);
                
                // The default command lets the button fire on the select key, and the item
                // listener routes it to commandAction(Command, Item).
                load.setDefaultCommand(CMD_PRESS);
                load.setItemCommandListener(this);
                append(load);
                
                append(sglobalBG);
                append(globalBG);
                append(cglobalBG);
                
                append(scell1BG);
                append(cell1BG);
                append(ccell1BG);
                
                append(scell2BG);
                append(cell2BG);
                append(ccell2BG);
                
                append(smborder);
                append(mborder);
                append(cmborder);
                
                append(scborder);
                append(cborder);
                append(ccborder);
                
                append(sselBG);
                append(selBG);
                append(cselBG);
                
                append(scselbcolor);
                append(cselbcolor);
                append(ccselbcolor);
                
                append(sb1BG);
                append(b1BG);
                append(cb1BG);
                
                append(sb1o);
                append(b1o);
                append(cb1o);
                
                append(swb1BG);
                append(wb1BG);
                append(cwb1BG);
                
                append(swb1o);
                append(wb1o);
                append(cwb1o);
                
                append(sb2BG);
                append(b2BG);
                append(cb2BG);
                
                append(sb2o);
                append(b2o);
                append(cb2o);
                
                append(swb2BG);
                append(wb2BG);
                append(cwb2BG);
                
                append(swb2o);
                append(wb2o);
                append(cwb2o);
                
                append(blen);
                append(sep);
                append(pad);
                append(max_cellsize);
                append(cseplen);
                append(cellborder);
                append(ballborder);                    
                append(min_border_x);
                append(min_border_y);
                
                // Registered before the slot is set; MIDP does not report programmatic changes to
                // this listener, so the selection below leaves skin as it is.
                setItemStateListener(this);
                
                // choose the slot
                slot.setSelectedIndex(skin, true);                
                
                // Fills every field from the current skin before the screen is shown.
                loadValues();
                
                addCommand(new Command("Ok", Command.OK, 1));   
                addCommand(new Command("Cancel", Command.CANCEL, 1));                               
                setCommandListener(this);
	}
        
        /**
         * Hex fields are reparsed and their preview recoloured at once; a change of slot only
         * records the new index, and the fields keep the old slot's values until Load is pressed.
         */
        public void itemStateChanged(Item item)
        {
            if (item instanceof ColorTextField)
            {
                String v = ((TextField)item).getString();
                int    a;
                // Text that is not hex yet, such as a cleared field, is left as typed.
                try {
                    a = colorFromHex(v);
                } catch (NumberFormatException e) {
                    return;
                }
                
                // Reformatting gives the canonical text: "FF" parses to 255, becomes "0000ff" and
                // then replaces what was typed.
                String canonical = makeHexString(a);
                
                ((ColorTextField)item).colorfield.setColor(a);
                // Rewrites only when the canonical form differs, so an already padded lowercase
                // value is left untouched.
                if (!v.equals(canonical))
                    ((TextField)item).setString(canonical);
            } else
                if (item == slot)
                {
                    System.out.println("Slot changed");
                    
                    skin = slot.getSelectedIndex();
                }
        }
        
        public void commandAction(Command c, Displayable s) {
        // Only slots above the two factory slots are written; for a factory slot Ok only makes it
        // the skin, and for Cancel nothing is stored and the screen just returns.
        if (c.getCommandType() == Command.OK) {
            // Writes to the same indices that loadValues reads, into a new row; colorFromHex and
            // parseInt throw on a field that is not a valid number, and then the slot gets its old
            // row back and the Error screen returns to this form.
            int[] kept = inst.theGame.themes[skin];
            if (skin > 1) try {
                inst.theGame.themes[skin] = new int[24];
                inst.theGame.themes[skin][13] = colorFromHex(globalBG.getString());
                inst.theGame.themes[skin][0] = colorFromHex(cell1BG.getString());
                inst.theGame.themes[skin][3] = colorFromHex(cell2BG.getString());
                inst.theGame.themes[skin][1] = colorFromHex(mborder.getString());
                inst.theGame.themes[skin][2] = colorFromHex(cborder.getString());
                inst.theGame.themes[skin][4] = colorFromHex(selBG.getString());
                
                inst.theGame.themes[skin][6] = colorFromHex(b1BG.getString());
                inst.theGame.themes[skin][5] = colorFromHex(b1o.getString());
                inst.theGame.themes[skin][8] = colorFromHex(wb1BG.getString());
                inst.theGame.themes[skin][7] = colorFromHex(wb1o.getString());
                
                inst.theGame.themes[skin][10] = colorFromHex(b2BG.getString());
                inst.theGame.themes[skin][9] = colorFromHex(b2o.getString());
                inst.theGame.themes[skin][12] = colorFromHex(wb2BG.getString());
                inst.theGame.themes[skin][11] = colorFromHex(wb2o.getString());
                
                inst.theGame.themes[skin][14] = Integer.parseInt(blen.getString());
                inst.theGame.themes[skin][15] = Integer.parseInt(sep.getString());
                inst.theGame.themes[skin][16] = Integer.parseInt(pad.getString());
                inst.theGame.themes[skin][17] = Integer.parseInt(max_cellsize.getString());
                inst.theGame.themes[skin][18] = Integer.parseInt(cseplen.getString());
                inst.theGame.themes[skin][19] = Integer.parseInt(cellborder.getString());
                inst.theGame.themes[skin][20] = Integer.parseInt(ballborder.getString());
                inst.theGame.themes[skin][21] = Integer.parseInt(min_border_x.getString());
                inst.theGame.themes[skin][22] = Integer.parseInt(min_border_y.getString());
                
                inst.theGame.themes[skin][23] = colorFromHex(cselbcolor.getString());
            } catch (NumberFormatException e) {
                inst.theGame.themes[skin] = kept;
                inst.display.setCurrent(new AlertScreen("Error", "Colours or sizes are incorrect.", this));
                return;
            }
            // The chosen slot becomes the active skin, which updateSettings saves in byte 10 and
            // passes to setupBoard.
            inst.theGame.skin = (byte)skin;
            
            // Saves both records and reapplies AI and board settings; it also drops any
            // resumable game from the main menu.
            inst.updateSettings();                
            }
            // Returns to the game or to the menu, depending on the MIDlet's inGame flag.
            inst.startApp();
        }
        
        public void commandAction(Command c, Item s) 
        {
            // Only the Load button's command is handled; it refills the fields from the chosen
            // slot and discards unsaved edits.
            if (c == CMD_PRESS)
            {
                loadValues();
            }
        }
}
