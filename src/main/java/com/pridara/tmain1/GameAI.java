/*
 * Calls are routed on currentEngine. With engine 0, OMFAI2 works on the array given to sendBoard
 * and updates its line counts on each move; with engine 1, moves go straight into the caller's
 * array and STAI sees that array only inside nextX. The expected order is setupAI, sendBoard,
 * resetBoard, then doMove and nextX each turn. checkOver always uses OMFAI2's line tables, so
 * setupAI builds them for either engine.
 */
package com.pridara.tmain1;

/*
 * This class will handle different game AI engines.
 * This will hide differences between these engines,
 * so that they may be used interchangeably.
 */
class GameAI {
  static int currentEngine=0,currentDepth=2,currentX=7,currentY=6,currentWin=4;
  /*
   * This must be called before engine use.
   * Parameters:
   * newEngine - 0 for OMFAI2, 1 for STAI
   * x - board X size
   * y - board Y size
   * w - pieces to win
   * d - AI search depth
   * Return values:
   * true on success,
   * false on error, leaving every setting as it was
   */
  public static boolean setupAI(int newEngine,int x,int y,int w,int d) {
    // Rejects win lengths outside 3 to 5, sides below 3, a longer side shorter than the win
    // length, and depth below 2; for example 3 by 8 with 4 to win passes.
    if (w<3 || x<3 || y<3 ||
        Math.max(x,y)<w || w>5
        || d<2) return false;
    currentEngine=newEngine;
    currentDepth=d;
    currentX=x;
    currentY=y;
    currentWin=w;
    if (currentEngine==1) STAI.setupBoard(x,y,currentWin);
    OMFAI2.setupBoard(x,y,currentWin);
    return true;
  }
  /*
   * This synchronizes the AI with the board.
   * This must be called before using the AI.
   */
  public static void sendBoard(int board[][]) {
    if (currentEngine==0) OMFAI2.board = board;
  }
  /*
   * This will check if game is over.
   * Parameters:
   * board - board to check with
   * Return values:
   * 0 - game continues
   * 1 - first player wins
   * 2 - second player wins
   * 3 - draw
   * Note: this marks winning pieces
   */
  public static int checkOver(int board[][]) {
    return OMFAI2.checkOver(board,true);
  }
  /*
   * This resets the board (for piece adding)
   * Parameters:
   * board - must be synced with the AI
   */
  public static void resetBoard(int board[][]) {
    if (currentEngine==0) OMFAI2.resetBoard();
    else
      for (int y=0;y<currentY;y++)
        for (int x=0;x<currentX;x++)
          board[x][y]=0;
  }
  /*
   * This does a move on the board.
   * Parameters:
   * board - must be synced with the AI
   */
  public static void doMove(int board[][], int x, int y, int val) {
    if (currentEngine==0) OMFAI2.doMove(x,y,val);
    else board[x][y]=val;
  }
  /*
   * Advances the AI, giving it the board.
   * Parameters:
   * board - must be synced with the AI
   * Return values:
   * -1 if the AI must quit from here
   * 0...cols-1 for moves
   */
  public static int nextX(int board[][]) {
    // The AI always searches for colour 2.
    if (currentEngine==0) return OMFAI2.nextX(2,currentDepth);
    else return STAI.nextX(board,2,currentDepth);
  }
}
