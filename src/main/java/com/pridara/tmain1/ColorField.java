/*
 * Fixed-size item that draws a colour swatch inside a one-pixel black frame and hands focus to its
 * neighbours in ThemeSettingsScreen.current rather than keeping traversal itself.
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
  protected int getPrefContentHeight(int width) {return dy;}
  protected int getPrefContentWidth(int height) {return dx;}
  public void setColor(int c) {
    color=c;
        repaint(0,0,dx,dy);
  }
  /**
   * w and h are the content width and height; the four lines frame the edges and the fill
   * covers the inside, so at 50 by 20 the coloured area is 48 by 18 pixels.
   */
  protected void paint(Graphics g, int w, int h) {
    g.setColor(0x000000);
    g.drawLine(0,0,0,h);
    g.drawLine(0,0,w,0);
    g.drawLine(w-1,0,w-1,h);
    g.drawLine(0,h-1,w,h-1);
    g.setColor(color);
    g.fillRect(1,1,w-2,h-2);
  }
  
  /**
   * Finds this item by identity, then focuses the entry before it on UP and the one after it for
   * any other direction; returning false leaves no traversal inside the item.
   */
  protected boolean traverse(int dir, int viewportWidth,
      int viewportHeight, int[] visRect_inout) {
    int n=ThemeSettingsScreen.current.size();
    for (int i=0; i<n; i++)
      if (ThemeSettingsScreen.current.get(i)==this) {
        TestabeApp.display.setCurrentItem(ThemeSettingsScreen.current.get(i+(dir==Canvas.UP ? -1:1)));
        break;
      }
    return false;
  }
}
