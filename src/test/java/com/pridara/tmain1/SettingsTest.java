/*
 * Job 6, game settings (a refused Ok, a valid Ok, Cancel); job 7, theme settings; job 8, what
 * those screens stored is what a restart restores. The methods run in name order, each on the
 * state the one before it left.
 */
package com.pridara.tmain1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Drives the Settings and Theme settings screens through Host and checks what reaches GameAI, the
 * game and the c4settings store. The tests share one MIDlet and build on each other: 6a leaves a
 * game under way, 6b stores the values that 8 reads back, and 7 leaves skin 1 and a changed slot 3
 * that 8 expects.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
	// The store stays open: MicroEmulator's close would close the MIDlet's handle too.
	static byte[] record(int id) throws Exception {
		return RecordStore.openRecordStore("c4settings", false).getRecord(id);
	}

	/**
	 * Record 2 holds the themes as ints, 24 per slot; slot 3, index 13 is read after skipping 4 ×
	 * (72 + 13) = 340 bytes.
	 */
	static int storedTheme(int slot, int index) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record(2)));
		in.skipBytes(4 * (24 * slot + index));
		return in.readInt();
	}

	/**
	 * The order here differs from setupAI's arguments: engine, depth, columns, rows, win.
	 */
	static int[] ai() {
		return new int[] { GameAI.currentEngine, GameAI.currentDepth, GameAI.currentX, GameAI.currentY,
				GameAI.currentWin };
	}

	@Test
	public void job6aRefusedSizesChangeNothing() throws Exception {
		TestabeApp app = Host.start();
		int[] before = ai();
		int[][] board = app.theGame.board;
		Host.choose("Settings");
		SettingsScreen form = Host.shown(SettingsScreen.class);
		// Too few columns, an empty field, and a speed whose tenths do not fit the stored byte.
		TextField[] fields = { form.xcoord, form.aidepth, form.aspeed, form.aspeed };
		String[] refused = { "2", "", "", "13" };
		// Each case sets one bad value, expects the Error alert, returns to the same form and
		// restores the old text, so the next case fails only on its own field.
		for (int i = 0; i < fields.length; i++) {
			String kept = fields[i].getString();
			fields[i].setString(refused[i]);
			Host.ok(form);
			AlertScreen alert = Host.shown(AlertScreen.class);
			assertEquals("Error", alert.getTitle());
			Host.ok(alert);
			assertSame(form, Host.shown(SettingsScreen.class));
			fields[i].setString(kept);
		}
		Host.cancel(form);

		assertArrayEquals(before, ai());
		assertEquals(2.3, app.theGame.aspeed, 0);
		assertSame(board, app.theGame.board);
		assertEquals(7, OMFAI2.cols);
		Host.choose("New Game");
		Host.shown(MainGame.class);
		// The ball dropped into column 6 lands in row 5, the bottom of a still 6-row board; the
		// Menu command after it leaves the game under way for 6b.
		Host.drop(6);
		assertEquals(1, app.theGame.board[6][5]);
		Host.menu();
	}

	@Test
	public void job6bValidOkStoresAndAppliesAndCancelChangesNothing() throws Exception {
		TestabeApp app = Host.start();
		// The game 6a left makes Continue the first entry.
		Host.await(() -> app.menuList.getString(0).equals("Continue"));
		Host.choose("Settings");
		SettingsScreen form = Host.shown(SettingsScreen.class);
		form.first.setSelectedIndex(2, true);
		form.piece.setSelectedIndex(1, true);
		form.shape.setSelectedIndex(2, true);
		form.anim.setSelectedIndex(1, true);
		form.aspeed.setString("1.5");
		form.xcoord.setString("8");
		form.ycoord.setString("7");
		form.win.setSelectedIndex(2, true);
		form.engine.setSelectedIndex(1, true);
		form.aidepth.setString("3");
		Host.ok(form);
		Host.await(() -> TestabeApp.display.getCurrent() == app.menuList);

		// Continue is gone after a valid Ok, and win index 2 gives 5 to win on an 8 by 7 board.
		assertEquals(4, app.menuList.size());
		assertArrayEquals(new int[] { 1, 3, 8, 7, 5 }, ai());
		assertEquals(8, app.theGame.board.length);
		assertEquals(7, app.theGame.board[0].length);
		assertNotNull(app.theGame.ballImg);
		// Bytes 3 to 5 keep 8, 7 and 5, byte 9 keeps the speed 1.5 as 15 tenths, and byte 10 keeps
		// the skin, still 0.
		byte[] stored = { 2, 1, 1, 8, 7, 5, 1, 3, 2, 15, 0 };
		assertArrayEquals(stored, record(1));

		Host.choose("Settings");
		form = Host.shown(SettingsScreen.class);
		// The reopened form shows the stored values; Cancel drops the changes made next, both in
		// memory and in the record.
		assertEquals("8", form.xcoord.getString());
		assertEquals("1.5", form.aspeed.getString());
		form.xcoord.setString("9");
		form.first.setSelectedIndex(0, true);
		Host.cancel(form);
		Host.await(() -> TestabeApp.display.getCurrent() == app.menuList);
		assertArrayEquals(new int[] { 1, 3, 8, 7, 5 }, ai());
		assertEquals(2, app.whoStarts);
		assertArrayEquals(stored, record(1));
	}

	@Test
	public void job7ThemeOkWritesTheSlotAndMakesItTheSkin() throws Exception {
		TestabeApp app = Host.start();
		Host.choose("Theme settings");
		ThemeSettingsScreen form = Host.shown(ThemeSettingsScreen.class);
		assertEquals("000000", form.globalBG.getString());
		form.slot.setSelectedIndex(3, true);
		// setSelectedIndex does not notify the form, so itemStateChanged is called by hand here
		// and for each edited field.
		form.itemStateChanged(form.slot);
		form.commandAction(form.CMD_PRESS, form.load);
		assertEquals("eeeeff", form.globalBG.getString());

		// A cleared field is left as it is while it is typed in.
		form.globalBG.setString("");
		form.itemStateChanged(form.globalBG);
		assertEquals("", form.globalBG.getString());
		form.globalBG.setString("FF");
		form.itemStateChanged(form.globalBG);
		// Upper-case digits are padded and lower-cased, and the swatch paints that colour; the
		// pixel's alpha byte is masked off.
		assertEquals("0000ff", form.globalBG.getString());
		Image swatch = Image.createImage(50, 20);
		form.cglobalBG.paint(swatch.getGraphics(), 50, 20);
		int[] pixel = new int[1];
		swatch.getRGB(pixel, 0, 1, 25, 10, 1, 1);
		assertEquals(0x0000ff, pixel[0] & 0xffffff);

		// A size that is not a number shows the Error screen and changes nothing.
		form.blen.setString("");
		Host.ok(form);
		Host.ok(Host.shown(AlertScreen.class));
		assertSame(form, Host.shown(ThemeSettingsScreen.class));
		// Index 13 is the slot entry the global background field writes, so it and the skin must
		// still be unchanged.
		assertEquals(0xeeeeff, app.theGame.themes[3][13]);
		assertEquals(0, app.theGame.skin);
		form.blen.setString("2");

		Image board = app.theGame.boardBg;
		Host.ok(form);
		Host.await(() -> TestabeApp.display.getCurrent() == app.menuList);
		// A valid Ok builds a new board background, makes slot 3 the skin, and writes the colour
		// to memory and to record 2, with the skin at byte 10 of record 1.
		assertNotSame(board, app.theGame.boardBg);
		assertEquals(3, app.theGame.skin);
		assertEquals(0xff, app.theGame.themes[3][13]);
		assertEquals(0xff, storedTheme(3, 13));
		assertEquals(3, record(1)[10]);

		// The two factory slots are never written; Ok makes the chosen one the skin.
		for (int factory = 0; factory < 2; factory++) {
			Host.choose("Theme settings");
			form = Host.shown(ThemeSettingsScreen.class);
			form.slot.setSelectedIndex(factory, true);
			form.itemStateChanged(form.slot);
			int kept = app.theGame.themes[factory][13];
			form.globalBG.setString("123456");
			form.itemStateChanged(form.globalBG);
			Host.ok(form);
			Host.await(() -> TestabeApp.display.getCurrent() == app.menuList);
			assertEquals(factory, app.theGame.skin);
			assertEquals(kept, app.theGame.themes[factory][13]);
			assertEquals(kept, storedTheme(factory, 13));
			assertEquals(factory, record(1)[10]);
		}
	}

	@Test
	public void job8RestartRestoresWhatWasStored() throws Exception {
		Host.start();
		// A new JVM would start from GameAI's defaults.
		GameAI.setupAI(0, 7, 6, 4, 2);
		// A second TestabeApp becomes the instance and reads every value back from the store: the
		// Settings values from 6b, skin 1 from job 7's last factory pass, and slot 3's colour.
		TestabeApp restarted = new TestabeApp();
		assertSame(restarted, TestabeApp.getInstance());
		assertEquals(2, restarted.whoStarts);
		assertEquals(1, restarted.myPiece);
		assertEquals(1, restarted.theGame.anim);
		assertEquals(2, restarted.theGame.shape);
		assertEquals(1.5, restarted.theGame.aspeed, 0);
		assertArrayEquals(new int[] { 1, 3, 8, 7, 5 }, ai());
		assertEquals(8, restarted.theGame.board.length);
		assertEquals(1, restarted.theGame.skin);
		assertEquals(0xff, restarted.theGame.themes[3][13]);
	}
}
