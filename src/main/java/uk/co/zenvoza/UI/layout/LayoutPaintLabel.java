/*
 * Paints a label item with an SWT GC: a yellow-filled rectangle with a one-pixel black border over
 * the item's box, then its text at the top-left corner. The final true argument draws the text
 * with a transparent background.
 */
package uk.co.zenvoza.UI.layout;

import org.eclipse.swt.graphics.GC;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.objects.LayoutItemLabel;

public class LayoutPaintLabel
{
   public static void paint(PCTMain main, UILayout layout, LayoutItemLabel liLabel, GC gc)
   {
      gc.setBackground(main.clr_thr_yellow);
      gc.setForeground(main.clr_black);
      gc.setLineWidth(1);
      gc.fillRectangle(liLabel.x1,liLabel.y1,liLabel.x2-liLabel.x1,liLabel.y2-liLabel.y1);
      gc.drawRectangle(liLabel.x1,liLabel.y1,liLabel.x2-liLabel.x1,liLabel.y2-liLabel.y1);
      gc.drawText(liLabel.txt,liLabel.x1,liLabel.y1,true);
   }

}
