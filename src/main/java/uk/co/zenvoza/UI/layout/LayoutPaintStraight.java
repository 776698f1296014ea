/*
 * Paints a straight item with an SWT GC as a black 7-pixel round-capped line over 13x13 blue rings
 * centred near each endpoint. The rings are drawn first, so the line covers their middles.
 */
package uk.co.zenvoza.UI.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.objects.LayoutItemStraight;

public class LayoutPaintStraight
{
   public static void paint(PCTMain main, UILayout layout, LayoutItemStraight liStraight, GC gc)
   {
      gc.setBackground(main.clr_blue_light); gc.setForeground(main.clr_blue_mid); gc.setLineWidth(3);
      gc.drawOval(liStraight.x1-6,liStraight.y1-7,13,13);
      gc.drawOval(liStraight.x2-6,liStraight.y2-7,13,13);

      gc.setForeground(main.clr_black); gc.setLineCap(SWT.CAP_ROUND); gc.setLineWidth(7);
      gc.drawLine(liStraight.x1,liStraight.y1,liStraight.x2,liStraight.y2);
   }

}
