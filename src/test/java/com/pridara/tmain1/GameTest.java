/*
 * Jobs 2 and 3, a game against each engine; job 4, leave and continue; job 5, pause and resume;
 * and the aim's rules. The methods run in name order on one MIDlet, so who starts alternates
 * from game to game as the settings say.
 */
package com.pridara.tmain1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	static MainGame game;

	static int flagged() {
		int n = 0;
		for (int[] column : game.board)
			for (int cell : column)
				if ((cell & 12) != 0)
					n++;
		return n;
	}

	/** Plays the columns until the game ends, then checks the end and starts the next game. */
	static void playToTheEnd(int pieces, int... columns) throws InterruptedException {
		for (int column : columns)
			Host.drop(column);
		assertEquals('f', game.state);
		assertEquals(pieces, Host.pieces());
		assertEquals(4, flagged());
		assertNotNull(game.cnewGame);
		game.commandAction(game.cnewGame, game);
		assertNull(game.cnewGame);
	}

	@Test
	public void aimWrapsAtBothEdgesAndAFullColumnIgnoresTheDrop() throws Exception {
		Host.start();
		Host.choose("New Game");
		game = Host.shown(MainGame.class);
		Host.await(() -> game.state == 's');
		assertEquals(0, Host.pieces());
		assertEquals(3, game.ballx);
		for (int i = 0; i < 4; i++)
			Host.key(Canvas.LEFT);
		assertEquals(6, game.ballx);
		Host.key(Canvas.RIGHT);
		assertEquals(0, game.ballx);

		for (int i = 0; i < 3; i++)
			Host.drop(3);
		assertTrue(game.board[3][0] != 0);
		Host.key(Canvas.FIRE);
		Thread.sleep(200);
		assertEquals('s', game.state);
		assertEquals(6, Host.pieces());
	}

	@Test
	public void job2PlayAgainstOmf2() throws Exception {
		Host.menu();
		Host.choose("New Game");
		// The player started the last game, so the AI starts this one.
		Host.await(() -> game.state == 's' && Host.pieces() == 1);
		playToTheEnd(11, 3, 2, 4, 1, 5);
		Host.await(() -> game.state == 's');
		assertEquals(0, Host.pieces());
	}

	@Test
	public void job2bInstantDropLandsOneBallAPress() throws Exception {
		Host.menu();
		Host.choose("Settings");
		SettingsScreen form = Host.shown(SettingsScreen.class);
		form.anim.setSelectedIndex(1, true);
		Host.ok(form);
		Host.choose("New Game");
		Host.await(() -> game.state == 's' && Host.pieces() == 1);
		// FIRE is still held while the ball lands at once and the AI answers.
		Host.drop(3);
		assertEquals('s', game.state);
		assertEquals(3, Host.pieces());
	}

	@Test
	public void job3PlayAgainstStWithTheCpuStarting() throws Exception {
		Host.menu();
		Host.choose("Settings");
		SettingsScreen form = Host.shown(SettingsScreen.class);
		form.engine.setSelectedIndex(1, true);
		form.first.setSelectedIndex(2, true);
		Host.ok(form);
		Host.choose("New Game");
		Host.shown(MainGame.class);
		Host.await(() -> game.state == 's' && Host.pieces() == 1);
		playToTheEnd(9, 3, 2, 4, 1);
		Host.await(() -> game.state == 's' && Host.pieces() == 1);
	}

	@Test
	public void job4MenuThenContinueResumesTheSameBoard() throws Exception {
		TestabeApp app = Host.app;
		Host.drop(0);
		int[][] board = game.board;
		String before = Arrays.deepToString(board);
		Host.menu();
		assertEquals(5, app.menuList.size());
		assertEquals("Continue", app.menuList.getString(0));
		// With "Continue" at 0, index 2 is Settings.
		app.menuList.setSelectedIndex(2, true);
		app.commandAction(List.SELECT_COMMAND, app.menuList);
		Host.cancel(Host.shown(SettingsScreen.class));

		Host.choose("Continue");
		Host.shown(MainGame.class);
		assertSame(board, game.board);
		assertEquals(before, Arrays.deepToString(game.board));
		Host.drop(1);
		assertEquals(5, Host.pieces());
	}

	@Test
	public void job5PauseStopsTheLoopAndStartResumesTheGame() throws Exception {
		XThread loop = game.runner;
		MIDletBridge.getMIDletAccess().pauseApp();
		loop.join(2000);
		assertFalse(loop.isAlive());
		MIDletBridge.getMIDletAccess().startApp();
		Host.shown(MainGame.class);
		assertTrue(game.runner.isAlive());
		int aim = game.ballx;
		Host.key(Canvas.RIGHT);
		assertEquals((aim + 1) % 7, game.ballx);
	}
}
