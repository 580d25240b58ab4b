/*
 * Form for game and AI options, filled from TestabeApp.globalInstance, its theGame and the static
 * fields of GameAI. On Ok, the board size, win length, engine and depth go to GameAI.setupAI
 * first, after the animation speed is read and checked; if either is refused, an AlertScreen is
 * shown whose Ok returns to this form, and no other setting is stored. Once they are accepted,
 * the remaining choices are copied back and updateSettings is called.
 */
package com.pridara.tmain1;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class SettingsScreen extends Form implements CommandListener {
  String first_setting[]={
    "Alternating",
    "Player",
    "CPU"
  };
  String piece_setting[]={
  "Ball1",
  "Ball2"
  };
  String engine_setting[]={
    "OMF2",
    "ST"
  };
  String anim_setting[]={
    "Yes",
    "No"
  };
  String win_setting[]={
    "3",
    "4",
    "5"
  };
  String shape_setting[]={
    "Rect-arc",
    "Better arc",
    "AA arc"
  };
  /**
   * Choice indexes are the stored values: first, piece, shape and anim map straight to byte
   * fields, engine index 0 or 1 is the GameAI engine number, and win index i means i+3 pieces.
   */
  ChoiceGroup
  first=new ChoiceGroup("Who starts:",Choice.EXCLUSIVE,first_setting,null),
  piece=new ChoiceGroup("Player's piece:",Choice.EXCLUSIVE,piece_setting,null),
  engine=new ChoiceGroup("AI engine:",Choice.EXCLUSIVE,engine_setting,null),
  anim=new ChoiceGroup("Animate pieces?",Choice.EXCLUSIVE,anim_setting,null),
  win=new ChoiceGroup("Pieces to win:",Choice.EXCLUSIVE,win_setting,null),
  shape=new ChoiceGroup("Piece shape:",Choice.EXCLUSIVE,shape_setting,null);
  TextField aspeed=new TextField("Animation speed:","",4,TextField.DECIMAL),
  xcoord=new TextField("Board columns:","",15,TextField.NUMERIC),
  ycoord=new TextField("Board rows:","",15,TextField.NUMERIC),
  aidepth=new TextField("AI depth:","",15,TextField.NUMERIC);
  TestabeApp inst;
  public SettingsScreen () {
    super ("Game settings");
    inst=TestabeApp.globalInstance;
    append(first);
    append(piece);append(shape);
    append(anim);append(aspeed);
    append(xcoord);
    append(ycoord);
    append(win);
    append(engine);append(aidepth);
    first.setSelectedIndex(inst.whoStarts, true);
    piece.setSelectedIndex(inst.myPiece, true);
    shape.setSelectedIndex(inst.theGame.shape, true);
    anim.setSelectedIndex(inst.theGame.anim, true);
    aspeed.setString(Double.toString(inst.theGame.aspeed));
    xcoord.setString(Integer.toString(GameAI.currentX));
    ycoord.setString(Integer.toString(GameAI.currentY));
    // currentWin 3 to 5 selects index 0 to 2, the range setupAI accepts.
    win.setSelectedIndex(GameAI.currentWin-3, true);
    engine.setSelectedIndex(GameAI.currentEngine, true);
    aidepth.setString(Integer.toString(GameAI.currentDepth));
    addCommand(new Command("Ok",Command.OK,1));
    addCommand(new Command("Cancel",Command.CANCEL,1));
    setCommandListener(this);
  }
  public void commandAction(Command c, Displayable s) {
    if (c.getCommandType()==Command.OK) {
      int x=0,y=0,d=0;
      int w=win.getSelectedIndex()+3;
      // aspeed is a DECIMAL field and is parsed as a double, matching the Double.toString text set
      // in the constructor. Every field is read before setupAI, so a refused one changes nothing:
      // an empty or unreadable field, or a speed below 0, which never lands the ball, or over 12.7,
      // which does not fit the tenths byte it is saved in.
      double speed;
      try {
        x=Integer.parseInt(xcoord.getString());
        y=Integer.parseInt(ycoord.getString());
        d=Integer.parseInt(aidepth.getString());
        speed=Double.parseDouble(aspeed.getString());
      } catch (NumberFormatException e) {
        speed=-1;
      }
      if (speed<0 || speed>12.7 || !GameAI.setupAI(engine.getSelectedIndex(),x,y,w,d)) {
        inst.display.setCurrent(new AlertScreen("Error","Board sizes, AI depth or animation speed are incorrect.",this));
        return;
      }
      inst.whoStarts=(byte)first.getSelectedIndex();
      inst.myPiece=(byte)piece.getSelectedIndex();
      inst.theGame.shape=(byte)shape.getSelectedIndex();
      inst.theGame.aspeed=speed;
      inst.theGame.anim=(byte)anim.getSelectedIndex();
      inst.updateSettings();
    }
    // Runs for every command except a refused Ok, so Cancel also leaves through startApp without
    // storing anything.
    inst.startApp();
  }
}
