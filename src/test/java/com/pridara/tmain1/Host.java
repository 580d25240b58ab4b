/*
 * Test helper: starts the MIDlet once per JVM the way MicroEmulator's Headless host does, then
 * drives it as the host would: menu choices and form commands through commandAction, edited
 * fields through itemStateChanged, and game keys through the display access.
 */
package com.pridara.tmain1;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

class Host {
	static TestabeApp app;

	interface Condition {
		boolean holds();
	}

	static TestabeApp start() throws InterruptedException {
		if (app == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"com.pridara.tmain1.TestabeApp" });
			app = TestabeApp.getInstance();
			await(() -> TestabeApp.display.getCurrent() == app.menuList);
		}
		return app;
	}

	static void await(Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
		}
	}

	/** Waits until the display shows a screen of the given class and returns it. */
	static <T extends Displayable> T shown(Class<T> type) throws InterruptedException {
		await(() -> type.isInstance(TestabeApp.display.getCurrent()));
		return type.cast(TestabeApp.display.getCurrent());
	}

	static void choose(String entry) throws InterruptedException {
		await(() -> TestabeApp.display.getCurrent() == app.menuList);
		for (int i = 0; i < app.menuList.size(); i++)
			if (app.menuList.getString(i).equals(entry)) {
				app.menuList.setSelectedIndex(i, true);
				app.commandAction(List.SELECT_COMMAND, app.menuList);
				return;
			}
		fail("no menu entry " + entry);
	}

	/** The game's Menu command: back to the list. */
	static void menu() throws InterruptedException {
		app.theGame.commandAction(new Command("Menu", Command.BACK, 1), app.theGame);
		await(() -> TestabeApp.display.getCurrent() == app.menuList);
	}

	static void ok(Displayable screen) {
		((CommandListener) screen).commandAction(new Command("Ok", Command.OK, 1), screen);
	}

	static void cancel(Displayable screen) {
		((CommandListener) screen).commandAction(new Command("Cancel", Command.CANCEL, 1), screen);
	}

	/** Presses and releases a game key, each held longer than one 30 ms frame. */
	static void key(int gameAction) throws InterruptedException {
		int code = app.theGame.getKeyCode(gameAction);
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(code);
		Thread.sleep(90);
		display.keyReleased(code);
		Thread.sleep(90);
	}

	static int pieces() {
		int n = 0;
		for (int[] column : app.theGame.board)
			for (int cell : column)
				if (cell != 0)
					n++;
		return n;
	}

	/** Aims at the column with RIGHT, drops with FIRE and waits for the AI's answer or the end. */
	static void drop(int column) throws InterruptedException {
		MainGame game = app.theGame;
		await(() -> game.state == 's');
		for (int presses = 0; game.ballx != column; presses++) {
			if (presses == game.board.length)
				fail("the aim never reaches column " + column);
			key(Canvas.RIGHT);
		}
		int before = pieces();
		key(Canvas.FIRE);
		await(() -> game.state == 'f' || game.state == 's' && pieces() == before + 2);
	}
}
