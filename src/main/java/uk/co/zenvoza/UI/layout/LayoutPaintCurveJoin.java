/*
 * Draws a curve join directly with an SWT GC as a cubic Bézier between the joining ends of two
 * straight items. paint picks each item's joining end and its far end, then uses calculateAngle to
 * get each line's direction. It uses extendPoint to push a control point beyond each joining end
 * along that direction.
 */
package uk.co.zenvoza.UI.layout;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.objects.LayoutItemCurveJoin;

public class LayoutPaintCurveJoin
{
   public static void paint(PCTMain main, UILayout layout, LayoutItemCurveJoin liCurveJoin, GC gc)
   {
      int x1,y1,farx1,fary1 = 0,x2,y2,farx2,fary2 = 0;   // these are all the points (end,far end of both lines)

      gc.setForeground(main.clr_black);
      gc.setLineCap(SWT.CAP_ROUND);
      gc.setLineWidth(7);

      x1 = liCurveJoin.liStraightFrom.x1;
      y1 = liCurveJoin.liStraightFrom.y1;
      farx1 = liCurveJoin.liStraightFrom.x2;
      fary1 = liCurveJoin.liStraightFrom.y2;
      // A fromPoint above 1 makes (x2,y2) the joining end and (x1,y1) the far end; otherwise the
      // reverse.
      if (liCurveJoin.fromPoint > 1)
      {
         x1 = liCurveJoin.liStraightFrom.x2; y1 = liCurveJoin.liStraightFrom.y2;
         farx1 = liCurveJoin.liStraightFrom.x1; fary1 = liCurveJoin.liStraightFrom.y1;
      }
      x2 = liCurveJoin.liStraightTo.x1;
      y2 = liCurveJoin.liStraightTo.y1;
      farx2 = liCurveJoin.liStraightTo.x2;
      fary2 = liCurveJoin.liStraightTo.y2;
      // toPoint selects the target item's ends by the same rule.
      if (liCurveJoin.toPoint > 1)
      {
         x2 = liCurveJoin.liStraightTo.x2; y2 = liCurveJoin.liStraightTo.y2;
         farx2 = liCurveJoin.liStraightTo.x1; fary2 = liCurveJoin.liStraightTo.y1;
      }

      double angle1 = calculateAngle(farx1,fary1,x1,y1);
      double angle2 = calculateAngle(farx2,fary2,x2,y2);
      int shortestX = x1 - x2; if (shortestX < 0) shortestX = -shortestX;
      int shortestY = y1 - y2; if (shortestY < 0) shortestY = -shortestY;
      // The control distance is the smaller of the x and y gaps between the joining ends; if they
      // share an x or a y it is 0, the control points equal the ends, and the curve is straight.
      int shortest = shortestX; if (shortestY < shortest) shortest = shortestY;
      // The angle is truncated to whole degrees before extending.
      org.eclipse.draw2d.geometry.Point extPt1 = extendPoint(x1,y1,shortest,(int)angle1);
      org.eclipse.draw2d.geometry.Point extPt2 = extendPoint(x2,y2,shortest,(int)angle2);

      // This grey replaces the black set above before anything is drawn, so only grey is stroked;
      // width 7 and round caps still apply.
      gc.setForeground(main.clr_grey96);
      Path path = new Path(PCTMain.topDisplay);
      path.moveTo(x1,y1);
      path.cubicTo(extPt1.x,extPt1.y,extPt2.x,extPt2.y,x2,y2);
      gc.drawPath(path);
      // The Path holds a native resource and is released once drawn.
      path.dispose();
   }


   /**
    * Returns the direction from (x1,y1) to (x2,y2) in degrees within [0,360), with 0 meaning
    * straight up on screen. For example, from (0,10) to (0,0), atan2(-10,0) is -90 degrees, and
    * adding 90 gives 0.
    */
   public static double calculateAngle(double x1, double y1, double x2, double y2)
   {
      double angle = Math.atan2(y2-y1,x2-x1) * 180/Math.PI + 90;

      if (angle < 0) angle += 360;
      if (angle >= 360) angle -= 360;

      return angle;
   }


   /**
    * Undoes calculateAngle's 90-degree offset and returns the point at distance from (x,y) in that
    * direction. For example, angle 0 becomes 270, giving (x, y-distance); coordinates are
    * truncated toward zero.
    */
   public static org.eclipse.draw2d.geometry.Point extendPoint(int x, int y, int distance, double angle)
   {
      double radius = distance;

      // Convert the angle from degrees to radians
      angle -= 90;
      if (angle < 0) angle += 360; if (angle >= 360) angle -= 360;
      double radianAngle = Math.toRadians(angle);

      // Calculate the new point
      double newX = Math.cos(radianAngle) * radius;
      double newY = Math.sin(radianAngle) * radius;

      return new org.eclipse.draw2d.geometry.Point((int) (x + newX), (int) (y + newY));
   }

}
