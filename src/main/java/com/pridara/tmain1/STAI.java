/*
 * Depth-limited search that tries each open column on the array given to nextX, rates the placed
 * piece by looking along four directions from it, and recurses for the opponent. Results pass
 * upward as states, not numeric scores, and movescore only breaks ties within a state. Trial
 * pieces are placed and removed directly in board, so each one is cleared before the loop goes on.
 */
package com.pridara.tmain1;

class STAI {
  static int rows = 6;
  static int cols = 7;
  static int winning = 4;
  final static int directions[][] = {{1,0},{1,1},{0,1},{-1,1}};
  static int board[][];
  static int freerows[];
  static boolean bounds(int x, int y) {
    return (x >= 0 && y >= 0 && x < cols && y < rows);
  }
  static void setupBoard(int boardx, int boardy, int win) {
    cols = boardx;
    rows = boardy;
    winning = win;
    freerows = new int[cols];
  }
  static int freerow(int board[][], int col) {
    int r = 0;
    while (r < rows && board[col][r] == 0) r++;
    return r - 1;
  }
  /**
   * Returns a state for color: 2 for a move that wins or leaves the opponent at state 0, 1 for a
   * fallback pick, and 0 when no column is open or every reply gave the opponent state 2.
   * bestmove[0] starts at the first open column, so a move is named whenever one exists.
   */
  static int searchMove(int color, int bestmove[], int depth) {
    // The search must run on an XThread; once its interrupted flag is set, the whole recursion
    // unwinds by throwing.
    if (((XThread) Thread.currentThread()).interrupted) throw new RuntimeException("x");
    int state = 0;
    int movescore[] = new int[1], removescore[] = new int[1], bestscore = -1;
    depth--;
    bestmove[0] = -1;
    for (int x = 0; x < cols; x++) {
      int freerow;
      if ((freerow = freerow(board, x)) == -1) continue;
      if (bestmove[0] == -1) bestmove[0] = x;
      board[x][freerow] = color;
      // x is set to cols to end the loop after a decisive move, so these copies are what clear the
      // trial piece at the end of the pass.
      final int temprow = freerow, thisx = x;
      int p = analyzeGame(color, x, freerow, movescore);
      if (p == 0) {
        bestmove[0] = thisx;
        x = cols;
        state = 2;
      } else if (p == 1) {
        if (state == 0) {
          bestmove[0] = thisx;
          x = cols;
          state = 1;
        }
      } else if (depth != 0) {
        // we must negamax it..
        p = searchMove(3 - color, removescore, depth);
        if (p == 0 && (state != 2 || movescore[0] > bestscore)) {
          bestmove[0] = thisx;
          state = 2;
          bestscore = movescore[0];
        } else if (p == 1 && (state == 0 || state == 1 && movescore[0] > bestscore)) {
          bestmove[0] = thisx;
          state = 1;
          bestscore = movescore[0];
        } else if (p == 2 && state == 0 && movescore[0] > bestscore) {
          bestmove[0] = thisx;
          bestscore = movescore[0];
        }
      } else if (state < 2 && movescore[0] > bestscore) {
        bestmove[0] = thisx;
        state = 1;
        bestscore = movescore[0];
      }
      board[thisx][temprow] = 0;
    }
    return state;
  }
  /*
   * Returns:
   * 0 - win, 1 - no pieces on the board, 2 - continue
   */
  static int analyzeGame(int color, int x, int y, int score[]) {
    score[0] = 0;
    for (int direction = 0; direction < directions.length; direction++) {
      int ones = 1, lim = 0;
      // walk both ways from the piece
      for (int side = 0; side < 2; side++) {
        boolean contiguous = true;
        int steps = 0, nx = x, ny = y;
        while (steps < winning - 1) {
          nx += (side == 0 ? -1 : 1) * directions[direction][0];
          ny += (side == 0 ? -1 : 1) * directions[direction][1];
          steps++;
          if (!bounds(nx, ny)) break;
          if (board[nx][ny] == color && contiguous) {
            ones++;
            continue;
          }
          if (board[nx][ny] == color && !contiguous || board[nx][ny] == 0) {
            lim++;
            contiguous = false;
            continue;
          }
          if (board[nx][ny] == 3 - color) break;
        }
      }
      // Only directions with room for a full line score: with winning 4, a run of 3 and 2 free
      // cells adds 2*2*3 + 2 = 14. A run of winning or more returns 0 at once.
      if (ones + lim > winning - 1) {
        score[0] += (ones - 1) * 2 * (winning - 1) + lim;
      }
      if (ones > winning - 1) return 0;
    }
    for (int i = 0; i < cols; i++)
      for (int j = 0; j < rows; j++) {
        if (board[i][j] != 0) return 2;
      }
    return 1;
  }

  /**
   * Points STAI.board at the caller's array, so the search places and clears its trial pieces in
   * that same array.
   */
  static int nextX(int[][] board, int color, int maxdepth) {
    STAI.board = board;
    int[] computermove = new int[1];
    searchMove(color,computermove,maxdepth);
    return computermove[0];
  }
}
