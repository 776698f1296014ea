/*
 * Builds a Draw2D figure for a straight item: a black 7-pixel line between its two points, with a
 * point image at each end. The constructor computes a bounding box padded by 7 on each side,
 * places the end images relative to that box, and sets the box as the figure's XY constraint in
 * the layout's contents. toString reports the points and the unpadded span.
 */
package uk.co.zenvoza.UI.layout;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.objects.LayoutItemStraight;
import uk.co.zenvoza.util.YCImages;

public class LayoutFigStraight
   extends Figure
{
   LayoutItemStraight liStraight;
   private Label end1, end2;
   private Polyline line;
   Rectangle rAll;
   int x;
   int y;
   int w;
   int h;
   Point pt1;
   Point pt2;


///////////////////
// ** CONSTRUCTOR
///////////////////
   public LayoutFigStraight(PCTMain main, UILayoutD2D layout, LayoutItemStraight liStraight)
   {
      super();

      this.liStraight = liStraight;
      pt1 = new Point(liStraight.x1,liStraight.y1);
      pt2 = new Point(liStraight.x2,liStraight.y2);

      // Absolute differences and minimum coordinates make the box independent of point order, e.g.
      // (50,40) and (20,60) give x=20, y=40, w=30, h=20, and rAll becomes (13,33,44,34).
      w = pt2.x - pt1.x; if (w < 0) w = -w;
      h = pt2.y - pt1.y; if (h < 0) h = -h;
      x = pt1.x; if (pt2.x < pt1.x) x = pt2.x;
      y = pt1.y; if (pt2.y < pt1.y) y = pt2.y;
      rAll = new Rectangle(x-7,y-7,w+14,h+14);

      setLayoutManager(new XYLayout());

      end1 = new Label(main.yci.get(YCImages.LAYOUT_POINT));
      add(end1);
      // The 14x14 image is placed relative to rAll's origin, shifted by 6 left and 7 up so it
      // surrounds the point; with pt1=(20,60) and the box above, the bounds are (1,20,14,14).
      end1.setBounds(new Rectangle(pt1.x-rAll.x-6,pt1.y-rAll.y-7,14,14));
      end2 = new Label(main.yci.get(YCImages.LAYOUT_POINT));
      add(end2);
      end2.setBounds(new Rectangle(pt2.x-rAll.x-6,pt2.y-rAll.y-7,14,14));

      line = new Polyline() {
         // Anti-aliasing and round caps are set on the Graphics each time the outline is drawn.
         protected void outlineShape(Graphics g) { g.setAntialias(SWT.ON); g.setLineCap(SWT.CAP_ROUND); super.outlineShape(g); }
      };
      PointList points = new PointList();
      points.addPoint(pt1.x,pt1.y);
      points.addPoint(pt2.x,pt2.y);
      line.setPoints(points);
      line.setLineWidth(7);
      line.setForegroundColor(main.clr_black);
      // The line is added after both end images, so it paints over them.
      add(line);

      layout.contents.add(this);
      layout.contents.setConstraint(this,new Rectangle(rAll.x,rAll.y,rAll.width,rAll.height));
   }


///////////////////
// ** toString
///////////////////
   @Override
   public String toString()
   {
      return "LayoutFigStraight{" + pt1 + ", " + pt2 + " (w/h=" + w + "/" + h + ")}";
   }

}
