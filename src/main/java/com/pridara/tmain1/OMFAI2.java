/*
 * Connect-style engine that precomputes every straight run of winning cells, then keeps per-line
 * piece counts up to date so moves, undos and win checks touch only the lines through one cell.
 * setupBoard must run first to build the tables, and board must point at the game's array before
 * resetBoard, doMove or nextX. nextX runs alpha-beta negamax over columns, making trial moves with
 * doMove and undoMove on the shared board and restoring whowins and boardscore after each one.
 */
package com.pridara.tmain1;

class OMFAI2 {
  static int rows = 6;
  static int cols = 7;
  static int winning = 4;
  final static int directions[][] = {{1,0},{1,1},{0,1},{-1,1}};
  final static int p2[]={1,2,4,8,16,32,64,128,256,512,1024,2048,4096,8192,16384,32678,65536,131072};
  /**
   * doMove keeps each open line's value at p4[n] for n own pieces, so two pieces are worth 16.
   */
  final static int p4[]={1,4,16,64,256,1024,4096,16384,65536,262144,1048576,4194304,16777216};
  /**
   * Each line is stored as start x, start y, x step, y step; linecount is the number of rows.
   */
  static int linecoords[][]=null;
  static int linecount = 0;
  /*
   * This contains the number of lines through each position.
   */
  static int affectedCount[][];
  /**
   * affected[x][y] lists the indexes of all lines that pass through that cell; its length is
   * affectedCount[x][y].
   */
  static int affected[][][];
  static int count[][] = new int[2][];
  static int boardscore[] = new int[2];
  static int whowins;
  static int board[][];

  /**
   * Counts lines of win cells: horizontal and vertical runs, then both diagonals. For 7 by 6 with
   * win 4, ws = 4*6 + 3*7 = 45; m = 6 and m2 = 1, so ws2 = 2*2*3 = 12 and ws3 = 2*2*3 = 12, giving
   * 69 lines.
   */
  static int winPositions(int nfirst, int nsecond, int win) {
    int ws = 0, ws2 = 0, ws3 = 0, m = Math.min(nfirst, nsecond), m2 = Math.abs(nfirst - nsecond);
    if (nfirst - win >= 0) {
      ws += (nfirst - win + 1) * nsecond;
    }
    if (nsecond - win >= 0) {
      ws += (nsecond - win + 1) * nfirst;
    }
    if (m - win >= 0) {
      ws2 = 2 * (m - win) * (m - win + 1);
      ws3 = 2 * (m2 + 1) * (m - win + 1);
    }
    return ws + ws2 + ws3;
  }
  /*
   * sets up board.
   */
  static void setupBoard(int boardx, int boardy, int win) {
    cols = boardx;
    rows = boardy;
    winning = win;
    linecount = winPositions(cols, rows, winning);
    linecoords = new int[linecount][4];
    int ll = 0;
    affectedCount = new int[cols][rows];
    affected = new int[cols][rows][];
    count[0] = new int[linecount];
    count[1] = new int[linecount];
    boardscore[0] = 0;
    boardscore[1] = 0;
    whowins = 0;
    for (int y = 0; y < rows; y++)
      for (int x = 0; x < cols; x++) {
        affectedCount[x][y] = 0;
      }
    for (int y = 0; y < rows; y++)
      for (int x = 0; x < cols; x++) {
        for (int d = 0; d < directions.length; d++) {
          int dx = directions[d][0];
          int dy = directions[d][1];
          int i = 1;
          // A line starting at (x, y) is kept only if all winning-1 further cells are on the
          // board; i equals winning only when no step broke out. The y step comes from dx and the
          // x step from dy.
          for (; i < winning; i++) {
            int ny = y + i * dx, nx = x + i * dy;
            if (ny < 0 || nx < 0 || ny >= rows || nx >= cols) break;
          }
          if (i == winning) {
            linecoords[ll][0] = x;
            linecoords[ll][1] = y;
            linecoords[ll][2] = dy;
            linecoords[ll][3] = dx;
// count[0] is P1s, count[1] is P2s
            count[1][ll] = count[0][ll] = 0;
            for (int k = 0; k < winning; k++) {
              int nx = x + k * dy, ny = y + k * dx;
              // This first pass uses affectedCount to count how many lines cover each cell, so
              // affected can be sized exactly.
              affectedCount[nx][ny]++;
            }
            ll++;
          }
        }
      }
    // After allocation affectedCount is zeroed and reused as a write cursor; once the loop below
    // ends, affectedCount[x][y] again equals the number of lines through the cell, which doMove and
    // undoMove use as their loop bound.
    for (int y = 0; y < rows; y++)
      for (int x = 0; x < cols; x++) {
        affected[x][y] = new int[affectedCount[x][y]];
        affectedCount[x][y] = 0;
      }
    for (int z = 0; z < linecount; z++) {
      for (int k = 0; k < winning; k++) {
        int nx = linecoords[z][0] + k * linecoords[z][2],
            ny = linecoords[z][1] + k * linecoords[z][3];
        affected[nx][ny][affectedCount[nx][ny]++] = z;
      }
    }
  }
  
 
  static void resetBoard() {
    whowins = 0;
    for (int y = 0; y < rows; y++)
      for (int x = 0; x < cols; x++)
        board[x][y] = 0;
    for (int i = 0; i < linecount; i++)
      count[0][i] = count[1][i] = 0;
    boardscore[0] = 0;
    boardscore[1] = 0;
  }
  
  
  /*
   * Return values:
   * 0 - continue, 1 - first player wins, 2 - second wins, 3 - draw
   */
  static int checkOver(int board[][]) {
    return checkOver(board,false);
  }
  /**
   * Scans every line for winning equal, non-empty cells; with havetomark set, bit 4 is ORed into
   * those cells after the start cell's value is read, so the winner is returned without the mark.
   * With no finished line, any empty cell means play continues and a full board is a draw.
   */
  static int checkOver(int board[][], boolean havetomark) {
  // check all possible lines, if they are finished
    int i, j, k;
    for (i = 0; i < linecount; i++) {
      int lc[] = linecoords[i];
      for (k = 1; k < winning; k++)
        if (board[lc[0] + k * lc[2]][lc[1] + k * lc[3]] != board[lc[0]][lc[1]]) break;
      if (k == winning && board[lc[0]][lc[1]] != 0) {
        int winner = board[lc[0]][lc[1]];
        if (havetomark)
          for (k = 0; k < winning; k++)
            board[lc[0] + k * lc[2]][lc[1] + k * lc[3]] |= 4;
        return winner;
      }
    }
    // check if it's draw
    for (i = 0; i < cols; i++)
      for (j = 0; j < rows; j++)
        if (board[i][j] == 0) return 0;
    return 3;
  }
  /**
   * Rows fill from the highest index upward: returns the last empty row above the first occupied
   * one, rows-1 for an empty column and -1 for a full one.
   */
  static int freerow(int board[][], int col) {
    int r = 0;
    while (r < rows && board[col][r] == 0) r++;
    return r - 1;
  }
 
  /**
   * Adds color (1 or 2) to each line through (c, fr). When a line reaches winning pieces it
   * records whowins and returns at once, leaving the rest of the lines unchanged.
   */
  public static void doMove(int c, int fr, int color) {
    board[c][fr] = color;
    for (int k = 0; k < affectedCount[c][fr]; k++) {
      int line = affected[c][fr][k];
      if ((++count[color - 1][line]) == winning) {
        whowins = color;
        return;
      }
      // Non-vertical lines the opponent has not entered are worth 4^n for n own pieces; adding
      // p4[n] - p4[n-1] keeps that true, so a second piece adds 16 - 4 = 12. Lines with x step 0
      // never score.
      if (count[2 - color][line] == 0 && linecoords[line][2] != 0)
        boardscore[color - 1] +=
            p4[count[color - 1][line]] -
            (count[color - 1][line] == 1 ?
              0 :
              p4[count[color - 1][line] - 1]);
      // This colour's first piece on a line the opponent already holds blocks that line, so the
      // opponent loses the p4 value it carried.
      if (count[color - 1][line] == 1 && count[2 - color][line] != 0 && linecoords[line][2] != 0)
        boardscore[2 - color] -=
            p4[count[2 - color][line]];
    }
  }
  /**
   * Only clears the cell and lowers the counts; boardscore and whowins are restored by negamax
   * from its own snapshot.
   */
  static void undoMove(int c, int fr, int color) {
    board[c][fr] = 0;
    for (int k = 0; k < affectedCount[c][fr]; k++) {
      int line = affected[c][fr][k];
      count[color - 1][line]--;
      // doMove stopped at the winning line, so stop here as well
      if (count[color - 1][line] == winning - 1) return;
    }
  }
  /**
   * Scores are from color's side: the boardscore difference at depth 0 or when no column is open,
   * and plus or minus (1000000 + maxdepth) once someone has won, so wins found with more depth
   * left rank higher. With usescore false, as at the root, it returns the best column instead,
   * though with no open column it returns the plain score.
   */
  static int negamax(int color, int maxdepth, int alpha, int beta, boolean usescore) {
    int bestscore = -Integer.MAX_VALUE, be = -1;
    int score = boardscore[color - 1] - boardscore[2 - color];
    if (whowins != 0)
      return (whowins == color ? 1000000 + maxdepth : -1000000 - maxdepth);
    if (maxdepth <= 0) return score;
    boolean fm = false;
    for (int x = 0; x < cols; x++) {
      int tb = 0;
      if ((tb = freerow(board, x)) >= 0) {
        fm = true;
      } else continue;
      // boardscore is saved because undoMove does not reverse doMove's score changes; whowins is
      // cleared afterwards for the same reason.
      int s0 = boardscore[0], s1 = boardscore[1];
      doMove(x, tb, color);
      int q = -negamax(3 - color, maxdepth - 1, -beta, -alpha, true);
      undoMove(x, tb, color);
      whowins = 0;
      boardscore[0] = s0;
      boardscore[1] = s1;
      // A child result of 1000000 + maxdepth - 1 means this move wins at once, which no other
      // column can beat, so the search stops here.
      if (q == 1000000 + maxdepth - 1) return (usescore ? q : x);
      if (q > bestscore) {
        be = x;
        bestscore = q;
      }
      if (q > alpha) alpha = q;
      if (alpha >= beta) break;
    }
    if (!fm) return score;
    return (usescore ? bestscore : be);
  }
  static int nextX(int color, int maxdepth) {
    return negamax(color, maxdepth, -Integer.MAX_VALUE, Integer.MAX_VALUE, false);
  }
}
