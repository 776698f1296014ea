/*
 * Builds a Draw2D figure for a text label item and adds it to the layout's contents at the item's
 * box. It stacks a yellow-filled, lime-outlined rectangle and a Label with the item's text, both
 * filling the figure. Width and height are x2-x1 and y2-y1, so the item is expected to hold x1<=x2
 * and y1<=y2.
 */
package uk.co.zenvoza.UI.layout;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.objects.LayoutItemLabel;

public class LayoutFigLabel
   extends Figure
{
   LayoutItemLabel liLabel;
   RectangleFigure rectFig;
   Label caption;
   int x;
   int y;
   int w;
   int h;


///////////////////
// ** CONSTRUCTOR
///////////////////
   public LayoutFigLabel(PCTMain main, UILayoutD2D layout, LayoutItemLabel liLabel)
   {
      super();

      this.liLabel = liLabel;
      x = liLabel.x1;
      y = liLabel.y1;
      w = liLabel.x2-liLabel.x1;
      h = liLabel.y2-liLabel.y1;

      setLayoutManager(new XYLayout());

      rectFig = new RectangleFigure();
      rectFig.setBackgroundColor(main.clr_thr_yellow);
      rectFig.setForegroundColor(main.clr_thr_lime);
      add(rectFig);
      // Child bounds start at (0,0) because the figure itself is moved to (x,y) by its constraint.
      rectFig.setBounds(new Rectangle(0,0,w,h));

      caption = new Label(liLabel.txt);
      // Adding the caption after the rectangle makes it paint on top.
      add(caption);
      caption.setBounds(new Rectangle(0,0,w,h));

      layout.contents.add(this);
      layout.contents.setConstraint(this,new Rectangle(x,y,w,h));
   }


///////////////////
// ** toString
///////////////////
   @Override
   public String toString()
   {
      return "LayoutFigLabel{" + x + ", " + y + " (w/h=" + w + "/" + h + ") '" + liLabel.txt + "'}";
   }

}
