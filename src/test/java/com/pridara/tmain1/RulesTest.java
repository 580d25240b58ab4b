/*
 * The rules the jobs rest on: OMFAI2's line tables and checkOver, both engines' choice of a win and
 * of a block, GameAI.setupAI's bounds and the hex text of a colour.
 */
package com.pridara.tmain1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Checks the engine rules by calling their static methods directly: the line tables
 * OMFAI2.setupBoard builds, both checkOver methods, each engine's choice of a winning or blocking
 * column, the bounds GameAI.setupAI accepts, and the hex text of a colour. The engine state is
 * static, so each engine test sets it up again before use.
 */
public class RulesTest {
	@Test
	public void lineTablesHoldEveryRunOfWinCells() {
		OMFAI2.setupBoard(7, 6, 4);
		// A 7 by 6 board with 4 to win has 24 runs across, 21 up and 24 diagonal, 69 in all.
		assertEquals(69, OMFAI2.linecount);
		int covered = 0;
		for (int[] column : OMFAI2.affectedCount)
			for (int lines : column)
				covered += lines;
		assertEquals(69 * 4, covered);
		assertEquals(3, OMFAI2.affectedCount[0][0]);
		// Column 3, row 2 lies in 4 runs across, 3 up and 3 along each diagonal.
		assertEquals(13, OMFAI2.affectedCount[3][2]);

		// 3 columns are too few for 4 across, so only the vertical runs remain.
		OMFAI2.setupBoard(3, 8, 4);
		// Each of the 3 columns holds 8 - 4 + 1 = 5 vertical runs.
		assertEquals(15, OMFAI2.linecount);
		for (int[] line : OMFAI2.linecoords)
			assertArrayEquals(new int[] { 0, 1 }, new int[] { line[2], line[3] });
	}

	@Test
	public void checkOverFindsAndMarksWinsInEveryDirection() {
		GameAI.setupAI(0, 7, 6, 4, 2);
		// start column, start row, column step, row step
		int[][] runs = { { 1, 5, 1, 0 }, { 6, 0, 0, 1 }, { 0, 0, 1, 1 }, { 2, 5, 1, -1 } };
		for (int[] run : runs) {
			int[][] board = new int[7][6];
			board[5][5] = 1;
			for (int k = 0; k < 4; k++)
				board[run[0] + k * run[2]][run[1] + k * run[3]] = 2;
			assertEquals(2, OMFAI2.checkOver(board));
			assertEquals(2, GameAI.checkOver(board));
			int marked = 0;
			for (int[] column : board)
				for (int cell : column)
					if (cell == (2 | 4))
						marked++;
			// Only the four run cells gain the flag 4 on top of the owner 2; the lone 1 at column
			// 5, row 5 lies on no run and stays 1.
			assertEquals(4, marked);
			assertEquals(1, board[5][5]);
		}

		GameAI.setupAI(0, 3, 3, 3, 2);
		// Each inner array is a column; this full board has no three in a line, so checkOver gives
		// 3, and one empty cell turns that into 0.
		int[][] full = { { 1, 1, 2 }, { 2, 2, 1 }, { 1, 2, 1 } };
		assertEquals(3, GameAI.checkOver(full));
		full[1][0] = 0;
		assertEquals(0, GameAI.checkOver(full));
	}

	/**
	 * Places ai pieces as player 2 and player pieces as player 1, each given as column then row,
	 * and returns the column nextX picks.
	 */
	static int answer(int engine, int[][] ai, int[][] player) throws InterruptedException {
		GameAI.setupAI(engine, 7, 6, 4, 2);
		int[][] board = new int[7][6];
		GameAI.sendBoard(board);
		GameAI.resetBoard(board);
		for (int[] cell : ai)
			GameAI.doMove(board, cell[0], cell[1], 2);
		for (int[] cell : player)
			GameAI.doMove(board, cell[0], cell[1], 1);
		int[] column = new int[1];
		// STAI searches only on the game's loop thread, an XThread.
		XThread search = new XThread(() -> column[0] = GameAI.nextX(board));
		search.start();
		search.join();
		return column[0];
	}

	@Test
	public void bothEnginesTakeAWinAndBlockALoss() throws Exception {
		for (int engine = 0; engine < 2; engine++) {
			assertEquals(0, answer(engine, new int[][] { { 0, 5 }, { 0, 4 }, { 0, 3 } },
					new int[][] { { 1, 5 }, { 2, 5 }, { 6, 5 } }));
			assertEquals(5, answer(engine, new int[][] { { 0, 5 }, { 6, 5 } },
					new int[][] { { 5, 5 }, { 5, 4 }, { 5, 3 } }));
		}
	}

	@Test
	public void setupAIRefusesBadSizesAndDepthAndKeepsItsValues() {
		assertTrue(GameAI.setupAI(1, 3, 8, 4, 3));
		int[][] refused = { { 7, 6, 2, 2 }, { 7, 6, 6, 2 }, { 2, 6, 3, 2 }, { 7, 2, 3, 2 }, { 3, 3, 4, 2 },
				{ 7, 6, 4, 1 } };
		// Each refused call returns false and leaves the values of the accepted call, listed in
		// setupAI's order: engine, columns, rows, win, depth.
		for (int[] r : refused) {
			assertFalse(GameAI.setupAI(0, r[0], r[1], r[2], r[3]));
			assertArrayEquals(new int[] { 1, 3, 8, 4, 3 }, new int[] { GameAI.currentEngine, GameAI.currentX,
					GameAI.currentY, GameAI.currentWin, GameAI.currentDepth });
		}
		assertTrue(GameAI.setupAI(0, 5, 3, 5, 2));
	}

	@Test
	public void hexTextOfAColourHasSixLowercaseDigits() {
		assertEquals("0000ff", ThemeSettingsScreen.makeHexString(0xff));
		assertEquals("123456", ThemeSettingsScreen.makeHexString(0xff123456));
	}
}
