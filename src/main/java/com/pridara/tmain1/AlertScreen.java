/*
 * Shows a titled message with one Ok command; choosing Ok makes the screen passed in as parent
 * current again through TestabeApp.display.setCurrent, so the caller's screen comes back unchanged.
 */
package com.pridara.tmain1;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

class AlertScreen extends Form implements CommandListener {
	Displayable parent;
	public AlertScreen(String title, String text, Displayable parent) {
		super(title);
		this.parent=parent;
		append(new StringItem(null, text));
		addCommand(new Command("Ok", Command.OK, 1));
		setCommandListener(this);
	}
	public void commandAction(Command c, Displayable s) {
		TestabeApp.display.setCurrent(parent);
	}
}
