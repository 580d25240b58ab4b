/*
 * Fixed-size item that draws a colour swatch inside a one-pixel black frame and hands focus to its
 * neighbours in ThemeSettingsScreen.cd rather than keeping traversal itself.
 */
package com.pridara.tmain1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

class ColorField extends CustomItem {
  private int dx=50, dy=20;
  private int color=0x000000;
  
  public ColorField(int x, int y, int color) {
    super("");
    dx=x; dy=y; this.color=color;
  }
  protected int getMinContentHeight() {return dy;}
  protected int getMinContentWidth() {return dx;}
  protected int getPrefContentHeight(int arg0) {return dy;}
  protected int getPrefContentWidth(int arg0) {return dx;}
  public void setColor(int c) {
    color=c;
        repaint(0,0,dx,dy);
  }
  /**
   * arg1 and arg2 are the content width and height; the four lines frame the edges and the fill
   * covers the inside, so at 50 by 20 the coloured area is 48 by 18 pixels.
   */
  protected void paint(Graphics arg0, int arg1, int arg2) {
    arg0.setColor(0x000000);
    arg0.drawLine(0,0,0,arg2);
    arg0.drawLine(0,0,arg1,0);
    arg0.drawLine(arg1-1,0,arg1-1,arg2);
    arg0.drawLine(0,arg2-1,arg1,arg2-1);
    arg0.setColor(color);
    arg0.fillRect(1,1,arg1-2,arg2-2);
  }
  
  /**
   * Finds this item by identity, then focuses the entry before it on UP and the one after it for
   * any other direction; returning false leaves no traversal inside the item.
   */
  protected boolean traverse(int dir, int viewportWidth,
      int viewportHeight, int[] visRect_inout) {
    int n=ThemeSettingsScreen.cd.size();
    for (int i=0; i<n; i++)
      if (ThemeSettingsScreen.cd.get(i)==this) {
        TestabeApp.me.setCurrentItem(ThemeSettingsScreen.cd.get(i+(dir==Canvas.UP ? -1:1)));
        break;
      }
    return false;
  }
}
