/*
 * Runs a two-player drop-piece board game against GameAI on a MIDP GameCanvas. A worker thread
 * calls paintFrame about every 30 ms. paintFrame is a small state machine: it reads key presses,
 * animates a ball falling into a column, lets GameAI commit moves, check for a finished game and
 * pick the opponent's column, and makes flagged cells blink once the game is over. setupBoard must
 * run before any painting, because it sizes the cells to the screen and pre-renders the static
 * board image and, for a non-zero shape, four ball images. The board array is shared with GameAI,
 * which reads and writes it in place. The Menu and New game commands stop the worker thread, and
 * New game also resets the board and starts a fresh thread.
 */
package com.pridara.tmain1;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas that is both the body of the frame loop and the handler for its own Menu and
 * New game commands.
 */
class MainGame extends GameCanvas implements Runnable, CommandListener {

    //CONFIG
    public byte skin = 0; //theme
    /**
     * Any non-zero value starts the velocity at 99999, so the ball passes its target and lands on
     * the first falling frame.
     */
    public byte anim = 0; //0-falling animation;otherwise instant drop
    /**
     * Added to velocity on every falling frame, so any positive value makes the ball speed up as
     * it drops.
     */
    public double aspeed = 2.3;
    /**
     * A non-zero value needs ballImg, which only setupBoard builds, so changing it calls for
     * setupBoard to run again.
     */
    public byte shape = 0; //0-drawn arcs;1-circle image;2-alpha-blended image
    
    /**
     * Indexed [column][row] with row 0 at the top; 0 is empty, and paintFrame passes 1 for the
     * player's piece and 2 for the AI's to GameAI.doMove. Bits 4 and 8 are flags that swapFlash
     * toggles. The array is replaced by setupBoard and shared with GameAI.
     */
    int[][] board = new int[7][6];
    /**
     * Off-screen buffer of the GameCanvas; nothing drawn through it shows until flushGraphics.
     */
    Graphics g;
    /**
     * Walls, grid, checkered cells and top strip drawn once for the current cell size, so each
     * frame only blits it.
     */
    Image boardBg = null;
    /**
     * Indexed like paintBall's who: 0 and 1 hold the my-ball and his-ball colours, 2 and 3 their
     * win variants; null until setupBoard runs with a non-zero shape.
     */
    Image[] ballImg = null;
    //MISC
    int width, height;
    /**
     * cs is the full pitch of one cell, including its grid line. bradius and bradius2 are
     * diameters in pixels, used as fillArc sizes and as the side of the ball images. box and boy
     * include the ball padding once setupBoard finishes.
     */
    int cs, //cell size
            bbcx, bbcy, //board background coordinates
            bpcx, bpcy, //board (helper) coordinates
            box, boy, //board offset coordinates (where drawing starts)
            bradius, bradius2; //ball size and inner ball size
    int sep = 0;
    int cseplen = 2;

    /**
     * One row per skin, selected by skin or by setupBoard's t, laid out as the first row's
     * comments say. paintBall reads colour 5, plus 4 for his ball, plus 2 for the win variant,
     * plus 1 for the inner disc. Rows 2 to 7 repeat row 1, except row 5's separator colour.
     */
    int[][] themes = new int[][]{
        {
            0x000000,//board background color
            0xaaaaaa,//wall color
            0xaaaaaa,//line color
            0x222222,//alternate cell fill color
            0x444444,//top strip color
            0x00FFFF,//myball color1
            0x007777,//myball color2
            0x00FFFF,//myball win color1
            0x00DDDD,//myball win color2
            0xFFFF00,//hisball color1
            0x777700,//hisball color2
            0xFFFF00,//hisball win color1
            0xDDDD00,//hisball win color2
            0x000000,//screen background color
            2, 1, 2, 14, //wall size, line size, top strip padding, max cell size
            2, 1, 2, 3, //separator height, ball padding, ball ring size, horizontal margin
            8, //vertical margin
            0xaaaaaa, //separator color
        },
        {
            0xDDDDFF,//board background color
            0xaaaaaa,//wall color
            0xaaaaaa,//line color
            0x3DDDFF,//alternate cell fill color
            0xffffff,//top strip color
            0x6666AA,//myball color1
            0x8888FF,//myball color2
            0x8888FF,//myball win color1
            0xDDDDFF,//myball win color2
            0xAA6666,//hisball color1
            0xFF8888,//hisball color2
            0xFF8888,//hisball win color1
            0xFFDDDD,//hisball win color2
            0xEEEEFF,//screen background color
            2, 1, 2, 14, //wall size, line size, top strip padding, max cell size
            2, 1, 1, 3, //separator height, ball padding, ball ring size, horizontal margin
            8, //vertical margin
            0xaaaaaa, //separator color
        },
        {0xDDDDFF, 0xaaaaaa, 0xaaaaaa, 0x3DDDFF, 0xffffff, 0x6666AA, 0x8888FF, 0x8888FF, 0xDDDDFF, 0xAA6666, 0xFF8888,
            0xFF8888, 0xFFDDDD, 0xEEEEFF, 2, 1, 2, 14, 2, 1, 1, 3, 8, 0xaaaaaa},
        {0xDDDDFF, 0xaaaaaa, 0xaaaaaa, 0x3DDDFF, 0xffffff, 0x6666AA, 0x8888FF, 0x8888FF, 0xDDDDFF, 0xAA6666, 0xFF8888,
            0xFF8888, 0xFFDDDD, 0xEEEEFF, 2, 1, 2, 14, 2, 1, 1, 3, 8, 0xaaaaaa},
        {0xDDDDFF, 0xaaaaaa, 0xaaaaaa, 0x3DDDFF, 0xffffff, 0x6666AA, 0x8888FF, 0x8888FF, 0xDDDDFF, 0xAA6666, 0xFF8888,
            0xFF8888, 0xFFDDDD, 0xEEEEFF, 2, 1, 2, 14, 2, 1, 1, 3, 8, 0xaaaaaa},
        {0xDDDDFF, 0xaaaaaa, 0xaaaaaa, 0x3DDDFF, 0xffffff, 0x6666AA, 0x8888FF, 0x8888FF, 0xDDDDFF, 0xAA6666, 0xFF8888,
            0xFF8888, 0xFFDDDD, 0xEEEEFF, 2, 1, 2, 14, 2, 1, 1, 3, 8, 0x444444},
        {0xDDDDFF, 0xaaaaaa, 0xaaaaaa, 0x3DDDFF, 0xffffff, 0x6666AA, 0x8888FF, 0x8888FF, 0xDDDDFF, 0xAA6666, 0xFF8888,
            0xFF8888, 0xFFDDDD, 0xEEEEFF, 2, 1, 2, 14, 2, 1, 1, 3, 8, 0xaaaaaa},
        {0xDDDDFF, 0xaaaaaa, 0xaaaaaa, 0x3DDDFF, 0xffffff, 0x6666AA, 0x8888FF, 0x8888FF, 0xDDDDFF, 0xAA6666, 0xFF8888,
            0xFF8888, 0xFFDDDD, 0xEEEEFF, 2, 1, 2, 14, 2, 1, 1, 3, 8, 0xaaaaaa}
    };
    /*
     alpha map, one row per ball size:
     a negative entry -N stands for N pixels of alpha 255,
     a non-negative entry is the alpha of a single pixel
     */
    int[][] alphamap = new int[][]{{0}, {192}, {208, 207, 208, 208}, {128, -1, 128, -3, 128, -1, 128},
            {64, 239, 239, 64, 240, -2, 239, 240, -2, 240, 64, 240, 240, 64},
            {16, 191, -1, 191, 16, 192, -3, 191, -5, 192, -3, 192, 16, 192, -1, 192, 16},
            {16, 143, 239, 239, 143, 0, 144, -4, 144, 240, -4, 239, 240, -4, 240, 144, -4, 128, 0, 144, 240, 240, 128,
            0},
            {0, 80, 207, -1, 207, 80, 0, 80, -5, 80, 208, -5, 207, -7, 208, -5, 208, 80, -5, 80, 0, 80, 208, -1, 208,
            80, 0},
            {0, 32, 175, 239, 239, 175, 32, 0, 32, 239, -4, 239, 32, 176, -6, 176, 240, -6, 239, 240, -6, 240, 176, -6,
            176, 32, 240, -4, 240, 32, 0, 32, 176, 240, 240, 176, 32, 0},
            {0, 0, 128, 207, -1, 207, 127, 0, 0, 0, 208, -5, 207, 0, 128, -7, 128, 208, -7, 207, -9, 208, -7, 208, 128,
            -7, 128, 0, 208, -5, 208, 0, 0, 0, 128, 208, -1, 208, 128, 0, 0},
            {0, 0, 64, 191, 239, 239, 191, 64, 0, 0, 0, 128, -6, 128, 0, 64, -8, 64, 192, -8, 192, 240, -8, 239, 240,
            -8, 240, 192, -8, 192, 64, -8, 64, 0, 128, -6, 128, 0, 0, 0, 64, 192, 240, 240, 192, 64, 0, 0},
            {0, 0, 16, 159, 207, -1, 207, 159, 16, 0, 0, 0, 64, 239, -5, 239, 64, 0, 16, 239, -7, 239, 16, 160, -9, 160,
            208, -9, 207, -11, 208, -9, 208, 160, -9, 160, 16, 240, -7, 240, 16, 0, 64, 240, -5, 240, 64, 0, 0, 0, 16,
            160, 208, -1, 208, 160, 16, 0, 0},
            {0, 0, 0, 96, 191, 239, 239, 191, 95, 0, 0, 0, 0, 16, 191, -6, 191, 16, 0, 0, 192, -8, 191, 0, 96, -10, 96,
            192, -10, 192, 240, -10, 239, 240, -10, 240, 192, -10, 192, 96, -10, 96, 0, 192, -8, 192, 0, 0, 16, 192, -6,
            192, 16, 0, 0, 0, 0, 96, 192, 240, 240, 192, 96, 0, 0, 0},
            {0, 0, 0, 48, 159, 207, -1, 207, 159, 48, 0, 0, 0, 0, 0, 128, -7, 127, 0, 0, 0, 128, -9, 128, 0, 48, -11,
            48, 160, -11, 160, 208, -11, 207, -13, 208, -11, 208, 160, -11, 160, 48, -11, 48, 0, 128, -9, 128, 0, 0, 0,
            128, -7, 128, 0, 0, 0, 0, 0, 48, 160, 208, -1, 208, 160, 48, 0, 0, 0},
            {0, 0, 0, 16, 111, 191, 239, 239, 191, 111, 16, 0, 0, 0, 0, 0, 64, 223, -6, 223, 64, 0, 0, 0, 64, -10, 64,
            0, 16, 223, -10, 223, 16, 112, -12, 112, 192, -12, 192, 240, -12, 239, 240, -12, 240, 192, -12, 192, 112,
            -12, 112, 16, 224, -10, 224, 16, 0, 64, -10, 64, 0, 0, 0, 64, 224, -6, 224, 64, 0, 0, 0, 0, 0, 16, 112, 192,
            240, 240, 192, 112, 16, 0, 0, 0},
            {0, 0, 0, 0, 80, 159, 207, -1, 207, 159, 80, 0, 0, 0, 0, 0, 0, 16, 175, -7, 175, 16, 0, 0, 0, 16, 239, -9,
            239, 16, 0, 0, 176, -11, 175, 0, 80, -13, 80, 160, -13, 160, 208, -13, 207, -15, 208, -13, 208, 160, -13,
            160, 80, -13, 80, 0, 176, -11, 176, 0, 0, 16, 240, -9, 240, 16, 0, 0, 0, 16, 176, -7, 176, 16, 0, 0, 0, 0,
            0, 0, 80, 160, 208, -1, 208, 160, 80, 0, 0, 0, 0},
            {0, 0, 0, 0, 48, 127, 191, 239, 239, 191, 127, 48, 0, 0, 0, 0, 0, 0, 0, 112, -7, 239, 111, 0, 0, 0, 0, 0,
            176, -10, 175, 0, 0, 0, 112, -12, 112, 0, 48, -13, 239, 48, 128, -14, 128, 192, -14, 192, 240, -14, 239,
            240, -14, 240, 192, -14, 192, 128, -14, 128, 48, 240, -12, 240, 48, 0, 112, -12, 112, 0, 0, 0, 176, -10,
            176, 0, 0, 0, 0, 0, 112, 240, -6, 240, 112, 0, 0, 0, 0, 0, 0, 0, 48, 128, 192, 240, 240, 192, 128, 48, 0, 0,
            0, 0},
            {0, 0, 0, 0, 16, 111, 159, 207, -1, 207, 159, 111, 16, 0, 0, 0, 0, 0, 0, 0, 48, 223, -7, 207, 48, 0, 0, 0,
            0, 0, 96, -11, 96, 0, 0, 0, 48, -13, 48, 0, 16, 223, -13, 207, 16, 112, -15, 112, 160, -15, 160, 208, -15,
            207, -17, 208, -15, 208, 160, -15, 160, 112, -15, 112, 16, 208, -13, 208, 16, 0, 48, -13, 48, 0, 0, 0, 96,
            -11, 96, 0, 0, 0, 0, 0, 48, 208, -7, 208, 48, 0, 0, 0, 0, 0, 0, 0, 16, 112, 160, 208, -1, 208, 160, 112, 16,
            0, 0, 0, 0},
            {0, 0, 0, 0, 0, 64, 127, 191, 239, 239, 191, 127, 64, 0, 0, 0, 0, 0, 0, 0, 0, 16, 175, -8, 175, 16, 0, 0, 0,
            0, 0, 48, 223, -10, 223, 48, 0, 0, 0, 16, 223, -12, 223, 16, 0, 0, 176, -14, 175, 0, 64, -16, 64, 128, -16,
            128, 192, -16, 192, 240, -16, 239, 240, -16, 240, 192, -16, 192, 128, -16, 128, 64, -16, 64, 0, 176, -14,
            160, 0, 0, 16, 224, -12, 224, 16, 0, 0, 0, 48, 224, -10, 224, 48, 0, 0, 0, 0, 0, 16, 176, -8, 160, 16, 0, 0,
            0, 0, 0, 0, 0, 0, 64, 128, 192, 240, 240, 192, 128, 64, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 32, 111, 159, 207, -1, 207, 159, 111, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 112, 239, -7, 239, 111,
            0, 0, 0, 0, 0, 0, 16, 175, -11, 175, 16, 0, 0, 0, 0, 176, -13, 175, 0, 0, 0, 112, -15, 112, 0, 32, 239, -15,
            239, 32, 112, -17, 112, 160, -17, 160, 208, -17, 207, -19, 208, -17, 208, 160, -17, 160, 112, -17, 112, 32,
            240, -15, 240, 32, 0, 112, -15, 96, 0, 0, 0, 176, -13, 176, 0, 0, 0, 0, 16, 176, -11, 176, 16, 0, 0, 0, 0,
            0, 0, 112, 240, -7, 240, 96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 112, 160, 208, -1, 208, 160, 112, 32, 0, 0, 0,
            0, 0},
            {0, 0, 0, 0, 0, 0, 80, 127, 191, 239, 239, 191, 127, 79, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 48, 207, -8, 207, 48,
            0, 0, 0, 0, 0, 0, 0, 128, -12, 127, 0, 0, 0, 0, 0, 128, -14, 112, 0, 0, 0, 48, -16, 48, 0, 0, 208, -16, 207,
            0, 80, -18, 80, 128, -18, 128, 192, -18, 192, 240, -18, 239, 240, -18, 240, 192, -18, 192, 128, -18, 128,
            80, -18, 80, 0, 208, -16, 208, 0, 0, 48, -16, 48, 0, 0, 0, 128, -14, 112, 0, 0, 0, 0, 0, 128, -12, 112, 0,
            0, 0, 0, 0, 0, 0, 48, 208, -8, 208, 48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 80, 128, 192, 240, 240, 192, 128, 80,
            0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 48, 111, 159, 207, -1, 207, 159, 111, 48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 143, -9, 143,
            16, 0, 0, 0, 0, 0, 0, 0, 64, 223, -11, 223, 64, 0, 0, 0, 0, 0, 64, -15, 48, 0, 0, 0, 16, 223, -15, 223, 16,
            0, 0, 144, -17, 144, 0, 48, -19, 48, 112, -19, 112, 160, -19, 160, 208, -19, 207, -21, 208, -19, 208, 160,
            -19, 160, 112, -19, 112, 48, -19, 48, 0, 144, -17, 144, 0, 0, 16, 224, -15, 224, 16, 0, 0, 0, 64, -15, 48,
            0, 0, 0, 0, 0, 64, 224, -11, 224, 48, 0, 0, 0, 0, 0, 0, 0, 16, 144, -9, 144, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 48, 112, 160, 208, -1, 208, 160, 112, 48, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 16, 111, 175, 223, -2, 223, 175, 95, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 127, 239, -8,
            239, 127, 16, 0, 0, 0, 0, 0, 0, 0, 16, 207, -12, 207, 16, 0, 0, 0, 0, 0, 16, 239, -14, 239, 16, 0, 0, 0, 16,
            207, -16, 207, 16, 0, 0, 128, -18, 128, 0, 16, 239, -18, 239, 16, 112, -20, 96, 176, -20, 176, 224, -20,
            207, -44, 224, -20, 208, 176, -20, 176, 96, -20, 96, 16, 240, -18, 240, 16, 0, 128, -18, 128, 0, 0, 16, 208,
            -16, 208, 16, 0, 0, 0, 16, 240, -14, 240, 16, 0, 0, 0, 0, 0, 16, 208, -12, 208, 16, 0, 0, 0, 0, 0, 0, 0, 16,
            128, 240, -8, 240, 128, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 96, 176, 208, -2, 208, 176, 96, 16, 0, 0, 0,
            0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 80, 143, 191, -3, 191, 143, 79, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 64, 223, -9, 223,
            64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 160, -13, 159, 0, 0, 0, 0, 0, 0, 0, 176, -15, 175, 0, 0, 0, 0, 0, 160, -17,
            159, 0, 0, 0, 64, -19, 64, 0, 0, 224, -19, 223, 0, 80, -21, 80, 144, -21, 144, 192, -21, 192, -22, 239, -45,
            240, 192, -21, 192, 144, -21, 144, 80, -21, 80, 0, 224, -19, 224, 0, 0, 64, -19, 64, 0, 0, 0, 160, -17, 144,
            0, 0, 0, 0, 0, 176, -15, 176, 0, 0, 0, 0, 0, 0, 0, 160, -13, 160, 0, 0, 0, 0, 0, 0, 0, 0, 0, 64, 224, -9,
            224, 64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 80, 144, 192, 240, -1, 240, 192, 144, 80, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 32, 111, 191, 207, -2, 207, 191, 111, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 159,
            -10, 159, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 80, 239, -12, 239, 80, 0, 0, 0, 0, 0, 0, 0, 96, -16, 96, 0, 0, 0,
            0, 0, 96, -18, 80, 0, 0, 0, 32, 239, -18, 239, 32, 0, 0, 160, -20, 160, 0, 32, -22, 32, 112, -22, 112, 192,
            -22, 192, 224, -22, 207, -48, 224, -22, 208, 192, -22, 192, 112, -22, 112, 32, -22, 32, 0, 160, -20, 160, 0,
            0, 32, 240, -18, 240, 32, 0, 0, 0, 80, -18, 80, 0, 0, 0, 0, 0, 96, -16, 96, 0, 0, 0, 0, 0, 0, 0, 80, 240,
            -12, 240, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 160, -10, 160, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 112,
            192, 208, -2, 208, 192, 112, 32, 0, 0, 0, 0, 0, 0, 0}};
    /**
     * Read once at construction, so TestabeApp.globalInstance must already be set. It supplies
     * whoStarts, myPiece and inGame, and receives startApp when Menu is chosen.
     */
    TestabeApp inst = TestabeApp.globalInstance;
    boolean loaded = false;
    /**
     * Start time of the current frame; run uses it to sleep only for what remains of the 30 ms
     * budget.
     */
    long lasttime;
    /**
     * Flipped by every newGame; with whoStarts 0 this makes the player and the AI take turns going
     * first.
     */
    boolean playerStartsNext = true; //alternates who starts
    //INFRASTRUCTURE
    public XThread runner = null;
    /**
     * Non-null only while the New game command is shown, from the end of a game until the next
     * newGame.
     */
    Command cnewGame = null;
    /**
     * 's' the player aims, 'v' a ball is falling, 'f' the game is over and cells flash, 'r' a
     * one-frame wait before the AI's first move, 'h' the AI is to move.
     */
    char state = 's';
    /**
     * Key states from the previous frame. A key acts only when it is set now and clear here, so
     * holding it moves one column, not one column per frame.
     */
    int ks = 0;
    int ballx = 0;
    /**
     * new_y is found by scanning down the column to the first occupied row and stepping back one,
     * so it is -1 when the column is full.
     */
    int myballx, new_x, new_y; //player's column kept during AI move; target cell of the falling ball
    double velocity; //speed of falling ball
    /**
     * Top of the falling ball in pixels, relative to boy; negative values lie in the top strip
     * above row 0.
     */
    int pos_y;
    /**
     * True while the falling ball is the AI's; it decides the colours, the piece value given to
     * doMove (2 or 1) and whose turn follows the landing.
     */
    boolean hisball;
    boolean nosleep = false;
    int flash_ticker = 0; //loop count when flashing winner balls

    public MainGame() {
        // Passing true suppresses key events for the game keys, so input comes only from polling
        // getKeyStates in paintFrame.
        super(true);
        g = this.getGraphics();
        // The screen size is captured once here; setupBoard and every full-screen clear use these
        // values.
        width = this.getWidth();
        height = this.getHeight();
        System.out.println("sztarte");
        // commandAction treats this BACK-type command as leaving the game.
        addCommand(new Command("Menu", Command.BACK, 1));
        setCommandListener(this);
    }
    //ALPHA DRAWING FUNCS

    int retrieveAlpha(int am, int d) {
        // Walks one alphamap row, with i counting the pixels covered so far, and returns the alpha
        // of pixel number d. For a row {16, -3, 16}: d 0 gives 16, d 1 to 3 fall inside the run
        // and give 255, d 4 gives 16, and any d from 5 on gives 0. am must be a valid row index.
        int i = 0;
        int sz = alphamap[am].length;
        for (int r = 0; r < sz; r++) {
            // A run adds its whole length at once; d lies inside the run when it is below the new
            // count.
            if (alphamap[am][r] < 0) {
                i += -alphamap[am][r];
                if (d < i) {
                    return 255;
                }
            } else {
                if (i == d) {
                    return alphamap[am][r];
                }
                i++;
            }
        }
        // Pixels beyond the end of the encoded row are fully transparent.
        return 0;
    }

    /**
     * Paints a disc into the square tlx..brx by tly..bry of an ARGB buffer whose rows are bradius
     * wide. The square must sit on the diagonal (tlx equal to tly, brx equal to bry), because
     * centery is copied from centerx.
     */
    void fillCircle(int[] tab, int tlx, int tly, int brx, int bry, int color) {
        int rs = brx + 1 - tlx;
        double centerx = ((double) brx + tlx) / 2;
        double centery = centerx;
        double radius = (double) rs / 2;
        // The disc's diameter, which also selects the alphamap row for that size; an 11-pixel ball
        // reads row 11.
        int amind = brx - tlx + 1;

        for (int rx = tlx; rx <= brx; rx++) {
            for (int ry = tly; ry <= bry; ry++) {
                // Shape 2 uses the alpha row only when one exists for this diameter. Larger discs,
                // and every disc in shape 1, take the hard-edged test below.
                if (shape == 2 && amind < alphamap.length) {
                    // The alpha index is the pixel's row-major position within the disc's own
                    // square, so an inner disc reads its map from its own top-left corner, not
                    // from the buffer's.
                    double uls = (double)retrieveAlpha(amind, (ry-tly)*amind+rx-tlx)/255;
                    double ols = (double)((tab[ry*bradius+rx]>>24)&255)/255;
                    // Composites the new colour over what is already in the buffer: the result
                    // alpha is src + dst * (1 - src). An inner disc pixel at alpha 255 fully
                    // replaces the ring colour beneath it, and a partial alpha blends the two.
                    double ra = uls+(ols*(1-uls));
                    // When both pixels are transparent, the pixel stays clear instead of dividing
                    // by zero.
                    if(ra==0) tab[ry * bradius + rx] = 0;
                    else {
                        // Each channel is the alpha-weighted mix divided by the result alpha; the
                        // clamp keeps rounding from going past 255.
                        int r = (int) (( (((color >> 16) & 255) * uls) + (((tab[ry * bradius + rx] >> 16) & 255) * ols * (1-uls)) )/ra);
                        if(r>255) r=255;
                        int g = (int) (( (((color >> 8) & 255) * uls) + (((tab[ry * bradius + rx] >> 8) & 255) * ols * (1-uls)) )/ra);
                        if(g>255) g=255;
                        int b = (int) (( ((color & 255) * uls) + ((tab[ry * bradius + rx] & 255) * ols* (1-uls)) )/ra);
                        if(b>255) b=255;
                        tab[ry * bradius + rx] = (((int)(ra*255)) << 24) | (r << 16) | (g << 8) | b;
                    }
                } else {
                    // Distance from the centre, rounded to the nearest pixel. For an 11-pixel ball
                    // the centre is (5, 5) and the radius 5.5: pixel (0, 5) is 5 away and gets
                    // filled, while (1, 1) rounds 5.66 to 6 and stays clear.
                    int len = (int) (Math.sqrt((rx - centerx) * (rx - centerx) + (ry - centery) * (ry - centery)) + 0.5);
                    if (len <= radius) {
                        // Opaque, overwriting whatever was already in the buffer.
                        tab[ry * bradius + rx] = 0xff000000 | color;
                    }
                }
            }
        }
    }

    void clearRGB(int[] tab) {
        // Zero means alpha 0, so pixels outside the disc stay transparent in the image; the buffer
        // must hold bradius * bradius entries.
        for (int i = 0; i < bradius * bradius; i++) {
            tab[i] = 0;
        }
    }
    //DRAWING FUNCS

    void setupBoard(byte t, int w, int h) {
        // GameAI receives the new array, so from here on both sides work on the same object.
        board = new int[w][h];
        GameAI.sendBoard(board);
        // Picks the largest cell pitch that fits both ways, capped by the theme maximum at index
        // 17. Height is divided by h + 1 because the top strip holds one more cell for the aimed
        // ball. Theme 0 on a 240 by 320 screen with a 7 by 6 board gives 33 across and 43 down,
        // both capped to 14.
        cs = Math.min(Math.min((width - themes[t][21] - 2 * themes[t][14] + themes[t][15]) / w,
                themes[t][17]), Math.min((height - themes[t][22] - 2 * themes[t][14] - 2 * themes[t][16] + 2 * themes[t][15] - themes[t][18]) / (h + 1),
                themes[t][17]));
        // w pitches plus two walls, minus one line, since the last cell's line lies under the
        // right wall: 14 * 7 + 4 - 1 = 101. The height adds the strip, separator and walls: 84 + 4
        // + 4 + 14 - 2 + 2 = 106.
        int real_w = cs * w + 2 * themes[t][14] - themes[t][15];
        int real_h = cs * h + 2 * themes[t][14] + 2 * themes[t][16] + cs - 2 * themes[t][15] + themes[t][18];
        //regular drawing:
        bbcx = width / 2 - real_w / 2;
        bbcy = height / 2 - real_h / 2;
        box = bbcx + themes[t][14];//offset from border
        // Row 0 starts below the top wall, the strip with its padding, and the separator.
        boy = bbcy + themes[t][14] + themes[t][18] + cs - themes[t][15] + 2 * themes[t][16];
        boardBg = Image.createImage(real_w, real_h);
        Graphics l = boardBg.getGraphics();
        //background
        l.setColor(themes[t][0]);
        l.fillRect(0, 0, real_w, real_h);
        //borders
        l.setColor(themes[t][1]);
        l.fillRect(0, 0, themes[t][14], real_h);//left
        l.fillRect(real_w - themes[t][14], 0, themes[t][14], real_h);//right
        l.fillRect(0, 0, real_w, themes[t][14]);//top
        l.fillRect(0, real_h - themes[t][14] , real_w, themes[t][14]);//bottom
        //separator below the top strip
        if (themes[t][18] != 0) { 
            l.setColor(themes[t][2]);
            l.fillRect(themes[t][14], themes[t][14] + 2 * themes[t][16] + cs - themes[t][15], real_w - 2 * themes[t][14], themes[t][18]);
        }
        //vertical lines
        if (themes[t][15] != 0) {
            l.setColor(themes[t][2]);
            for (int i = 0; i < w; i++) {
                //last one in wall color
                if (i == w - 1) {
                    l.setColor(themes[t][1]);
                }
                // The last vertical line lands on the right wall's first pixels (wall + cs * w -
                // line equals real_w - wall), which is why it takes the wall colour.
                l.fillRect(themes[t][14] + cs * i + cs - themes[t][15],
                        themes[t][14] + 2 * themes[t][16] + cs - themes[t][15] + themes[t][18],
                        themes[t][15], real_h - (themes[t][14] + 2 * themes[t][16] + cs - themes[t][15] + themes[t][18]) - themes[t][14]);
            }
            //separator in its own color
            l.setColor(themes[t][23]);
            // Repaints the separator from the step above in the theme's own separator colour,
            // index 23.
            l.fillRect(themes[t][14], themes[t][14] + 2*themes[t][16] + cs - themes[t][15],
                real_w - 2 * themes[t][14] , themes[t][18]);
            //horizontal lines
            l.setColor(themes[t][2]);
            for (int i = 0; i < h; i++) {
                //last one in wall color
                if (i == h - 1) {
                    l.setColor(themes[t][1]);
                }
                // Horizontal lines are always 1 pixel high, on the bottom pixel of each cell; with
                // line size 1 the last one coincides with the bottom wall's first row.
                l.fillRect(themes[t][14],
                        themes[t][14] + 2 * themes[t][16] + cs - themes[t][15] + themes[t][18] + cs * i + cs - 1,
                        real_w - 2 * themes[t][14], 1);
            }
        }
        //cells
        l.setColor(themes[t][3]);
        for (int i1 = 0; i1 < w; i1++) {
            for (int j1 = 0; j1 < h; j1++) {
                // Checkerboard: only cells whose column plus row is odd get the alternate fill,
                // leaving the line-width strip at their right and bottom.
                if((i1 + j1) % 2 == 1) l.fillRect(themes[t][14] + cs * i1,
                        themes[t][14] + 2 * themes[t][16] + cs - themes[t][15] + themes[t][18] + cs * j1,
                        cs - themes[t][15], cs - themes[t][15]);
            }
        }
        
        l.setColor(themes[t][4]);
        // The top strip is where the aimed ball sits; it is one cell tall plus twice the padding,
        // minus the line.
        l.fillRect(themes[t][14], themes[t][14], real_w - 2 * themes[t][14], 2 * themes[t][16] + cs - themes[t][15]);
        // Ball diameter is the cell minus its line and the padding on both sides: theme 0 with cs
        // 14 gives 14 - 1 - 2 = 11, and an inner disc of 11 - 4 = 7.
        bradius = cs - themes[t][15] - 2 * themes[t][19];
        bradius2 = bradius - 2 * themes[t][20];
        
        //ASSETS
        box += themes[t][19];
        boy += themes[t][19];

        // Only the image shapes are pre-rendered; shape 0 draws arcs on every frame.
        if (shape != 0) {
            ballImg = new Image[4];
            // One scratch buffer serves all four images and is cleared between them, because
            // fillCircle blends with pixels already present.
            int[] tab = new int[bradius * bradius];
            clearRGB(tab);
            
            //myballs 0
            fillCircle(tab, 0, 0, bradius - 1, bradius - 1, themes[t][5]);
            fillCircle(tab, themes[t][20], themes[t][20], bradius - themes[t][20] - 1, bradius - themes[t][20] - 1, themes[t][6]);
            ballImg[0] = Image.createRGBImage(tab, bradius, bradius, true);
            clearRGB(tab);
            
            //hisball 1
            fillCircle(tab, 0, 0, bradius - 1, bradius - 1, themes[t][9]);
            fillCircle(tab, themes[t][20], themes[t][20], bradius - themes[t][20] - 1, bradius - themes[t][20] - 1, themes[t][10]);
            ballImg[1] = Image.createRGBImage(tab, bradius, bradius, true);
            clearRGB(tab);
            
            //myballs WIN 2
            fillCircle(tab, 0, 0, bradius - 1, bradius - 1, themes[t][7]);
            fillCircle(tab, themes[t][20], themes[t][20], bradius - themes[t][20] - 1, bradius - themes[t][20] - 1, themes[t][8]);
            ballImg[2] = Image.createRGBImage(tab, bradius, bradius, true);
            clearRGB(tab);
            
            //hisball WIN 3
            fillCircle(tab, 0, 0, bradius - 1, bradius - 1, themes[t][11]);
            fillCircle(tab, themes[t][20], themes[t][20], bradius - themes[t][20] - 1, bradius - themes[t][20] - 1, themes[t][12]);
            ballImg[3] = Image.createRGBImage(tab, bradius, bradius, true);
        }
    }

    /**
     * who uses bit 0 for the his-ball colours and bit 1 for the win variant; who 3 takes theme
     * entries 11 and 12. Here x and y are pixel offsets from box and boy.
     */
    void paintBall(int who, int x, int y) {
        if (shape == 0) {
            g.setColor(themes[skin][5 + (((who & 1) == 1) ? 4 : 0) + (((who & 2) == 2) ? 2 : 0)]);
            g.fillArc(box + x, boy + y, bradius, bradius, 0, 360);
            g.setColor(themes[skin][5 + (((who & 1) == 1) ? 4 : 0) + (((who & 2) == 2) ? 2 : 0) + 1]);
            // The inner disc is shifted by the ring size and drawn bradius2 wide.
            g.fillArc(box + x + themes[skin][20], boy + y + themes[skin][20], bradius2, bradius2, 0, 360);
        } else {
            // Image mode draws the picture built by setupBoard for this shape and skin.
            g.drawImage(ballImg[who], box + x, boy + y, 0);
        }
    }

    public void start() {
        // Each call creates and starts a new XThread running run(); commandAction calls stop
        // first.
        runner = new XThread(this);
        runner.start();
    }

    public void newGame() {
        loaded = true;
        // Removes the New game command left over from a finished game.
        if(cnewGame != null) {
            removeCommand(cnewGame);
            cnewGame = null;
        }
        // GameAI clears the shared board in place.
        GameAI.resetBoard(board);
        // The aim starts in the middle column, for example 3 of 0 to 6 on a 7-column board.
        myballx = ballx = GameAI.currentX / 2;
        // whoStarts 1 makes the player always start, 0 alternates through playerStartsNext, and any
        // other value makes the AI start through 'r'.
        if (inst.whoStarts == 0 && playerStartsNext || inst.whoStarts == 1) {
            state = 's';
        } else {
            state = 'r';
        }
        playerStartsNext = !playerStartsNext;
        // Draws the first frame at once with keys treated as released. ks then becomes 0, so a key
        // still held counts as newly pressed on the next polled frame.
        paintFrame(true);
    }

    void paintBg() {
        g.drawImage(boardBg, bbcx, bbcy, 0);
    }

    void paintBoard() {
        for (int i = 0; i < GameAI.currentX; i++) {
            for (int i1 = 0; i1 < GameAI.currentY; i1++) {
                if (board[i][i1] != 0) {
                    // Chooses the his-ball colours for value 1 when myPiece is 1, or for value 2
                    // when myPiece is 0, and the win variant while bit 4 is set; this matches the
                    // colour of the aimed ball in paintFrame.
                    paintBall((((board[i][i1] & 1) == 1 && inst.myPiece == 1) || ((board[i][i1] & 2) == 2 && inst.myPiece == 0) ? 1 : 0) | (((board[i][i1] & 4) == 4) ? 2 : 0), i * cs, i1 * cs);
                }
            }
        }
    }

    void playAI() {
        // Saves the player's aim, which is restored once the AI's ball lands.
        myballx = ballx;
        ballx = GameAI.nextX(board);
        new_y = 0;
        // Same drop-row scan as the player's: the first occupied row minus one.
        while (new_y < GameAI.currentY && board[ballx][new_y] == 0) {
            new_y++;
        }
        new_y--;
        state = 'v';
        new_x = ballx;
        hisball = true;
        velocity = (anim == 0 ? 1 : 99999);
        // The AI's ball starts 4 pixels above row 0 instead of in the top strip, so its fall is
        // short.
        pos_y = -4;
    }

    void swapFlash() {
        for (int i = 0; i < GameAI.currentX; i++) {
            for (int i1 = 0; i1 < GameAI.currentY; i1++) {
                // Only flagged cells are touched. XOR with 12 swaps bits 4 and 8, so a cell
                // holding 4 ends up holding 8 and the next call gives 4 back; paintBoard uses the
                // win colours only while bit 4 is set, which makes these cells blink.
                if ((board[i][i1] & (4 + 8)) != 0) {
                    board[i][i1] ^= (4 + 8);
                }
            }
        }
    }

    /**
     * Draws one frame and advances the state machine by one step. Order: clear the screen, blit
     * the board image, draw the aimed or falling ball, then draw every piece and flush once.
     */
    public void paintFrame(boolean ignoreKeys) {
        int keys = (ignoreKeys) ? 0 : getKeyStates();
        g.setColor(themes[skin][13]);
        g.fillRect(0, 0, width, height);
        paintBg();
        if (state == 's') {
            if ((keys & LEFT_PRESSED) != 0 && (ks & LEFT_PRESSED) == 0) {
                ballx--;
            } else if ((keys & RIGHT_PRESSED) != 0 && (ks & RIGHT_PRESSED) == 0) {
                ballx++;
            }
            // Columns wrap: left from 0 goes to the last column, right from the last goes to 0.
            if (ballx == -1) {
                ballx = GameAI.currentX - 1;
            }
            if (ballx == GameAI.currentX) {
                ballx = 0;
            }
            // The y offset reaches back over the separator, the padding and one cell, placing the
            // aimed ball one padding below the strip's upper edge.
            paintBall(inst.myPiece == 1 ? 1 : 0, ballx * cs, -themes[skin][18] - themes[skin][16] - cs + themes[skin][15]);
            // FIRE or DOWN drops the ball, again only on the frame the key goes down.
            if (((keys & FIRE_PRESSED) != 0 && (ks & FIRE_PRESSED) == 0) || ((keys & DOWN_PRESSED) != 0 && (ks & DOWN_PRESSED) == 0)) {
                new_y = 0;
                while (new_y < GameAI.currentY && board[ballx][new_y] == 0) {
                    new_y++;
                }
                new_y--;
                // A full column leaves new_y at -1, so the press is ignored and the state stays
                // 's'.
                if (new_y >= 0) {
                    state = 'v';
                    new_x = ballx;
                    hisball = false;
                    velocity = (anim == 0 ? 1 : 99999);
                    // The fall starts from where the aimed ball was drawn, so it does not jump.
                    pos_y = -themes[skin][18] - themes[skin][16] - cs + themes[skin][15];
                    // Recursing draws the first falling frame now. ks takes the keys first, so a
                    // key still held is no new press when an instant drop and the AI's answer come
                    // back to 's' in the inner calls; the return skips this call's board paint,
                    // which the inner call has already done.
                    ks = keys;
                    paintFrame(false);
                    return;
                }
            }
        } else if (state == 'v') {
            // Velocity is truncated when added: with 1 and aspeed 2.3 the ball moves 1, 3, 5, then
            // 7 pixels (velocity 1, 3.3, 5.6, 7.9).
            pos_y += (int) velocity;
            velocity += aspeed;
            // The ball lands only once it is strictly past its target row, and pos_y is clamped so
            // it sits exactly in the cell.
            if (pos_y > cs * new_y) {
                pos_y = cs * new_y;
                // Commits the piece to the shared board: 2 for the AI's ball, 1 for the player's.
                GameAI.doMove(board, ballx, new_y, hisball ? 2 : 1);
                // A non-zero result ends the game: flashing starts and the OK-type New game
                // command appears.
                if (GameAI.checkOver(board)!=0) {
                    state = 'f';
                    flash_ticker = 0;
                    addCommand(cnewGame = new Command("New game", Command.OK, 1));
                } else if(hisball) {state = 's'; ballx=myballx;}
                else {
                    // After the player's move, the landed piece and board are flushed before
                    // playAI asks GameAI for a column, so the screen is current while that call
                    // runs.
                    paintBall(hisball ? (inst.myPiece == 1 ? 0 : 1) : (inst.myPiece == 1 ? 1 : 0),
                            ballx * cs, pos_y);
                    paintBoard();
                    flushGraphics(0, 0, width, height);
                    playAI();
                }
                // Redraws at once in the new state; returning skips the rest, as in the drop
                // above.
                paintFrame(false);
                return;
            }
            // Still falling: the ball is drawn at its current height.
            paintBall(hisball ? (inst.myPiece == 1 ? 0 : 1) : (inst.myPiece == 1 ? 1 : 0),
                            ballx * cs, pos_y);
        } else if (state == 'f') {
            // The ticker runs from 0 to 7 and the flags toggle when it reaches 7, once every 8
            // frames, about 240 ms at the loop's 30 ms pace.
            if (flash_ticker == 7) {
                swapFlash();
                flash_ticker = 0;
            } else {
                flash_ticker++;
            }
        }
        else if (state == 'r') state = 'h';
        else if (state == 'h') {
                // 'r' spends one frame only drawing the board, and the AI moves on the frame
                // after; playAI switches the state to 'v'.
                playAI();
        }
        // Pieces are drawn after the moving ball, so a piece already on the board covers it.
        paintBoard();
        flushGraphics(0, 0, width, height);
        // Kept for press detection on the next frame.
        ks = keys;
    }

    //EVENT PROCESSING FUNCS
    public void stop() {
        if (runner != null) {
            // Interrupting wakes the thread from its sleep in run; the flag set next is what ends
            // the loop.
            runner.interrupt();
            runner.interrupted = true;
            // Cleared so the next start creates a new thread; the old thread keeps checking its
            // own flag.
            runner = null;
        }
    }

    //WORKER FUNCTIONS
    public void run() {
        try {
            Thread thisThread = Thread.currentThread();
            long sleep = 0;
            // The flag is read from the thread executing this method, so run must execute on an
            // XThread, as start arranges.
            while (!((XThread) thisThread).interrupted) {
                // An exception in one frame, including an interrupted sleep, is swallowed, and the
                // loop goes on to the next check of the flag.
                try {
                    lasttime = System.currentTimeMillis();
                    paintFrame(false);
                    // Sleeps for what is left of a 30 ms frame: a 12 ms frame sleeps 18 ms, and a
                    // frame over 30 ms does not sleep.
                    sleep = lasttime - System.currentTimeMillis() + 30;
                    if (sleep >0) {
                        Thread.sleep(sleep);
                    }
                } catch (Exception e1) {

                }
            }
            System.out.println("yeah Im interrupted");
        } catch (Exception e) {
            System.out.println("Why didn't this error pop up before?");
        }
    }

    public void commandAction(Command c, Displayable d) {
        // BACK is the Menu command added in the constructor.
        if (c.getCommandType() == Command.BACK) {
            // Marks the app as out of the game and stops the loop before handing control back
            // through startApp.
            inst.inGame = false;
            stop();
            inst.startApp();
        } else if(c.getCommandType() == Command.OK) {
            // The old loop is stopped before the reset, and start then runs a new thread.
            stop();
            newGame();
            start();
        }
    }
}
