/*
 * TextField that keeps a public reference to the ColorField given at construction.
 */
package com.pridara.tmain1;

import javax.microedition.lcdui.TextField;

class ColorTextField extends TextField {
  public ColorField colorfield;

  public ColorTextField(String label, String text, int maxSize, int constraints, ColorField cf) {
    super(label, text, maxSize, constraints);
    colorfield=cf;
  }
}
