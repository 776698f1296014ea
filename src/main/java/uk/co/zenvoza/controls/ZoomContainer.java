package uk.co.zenvoza.controls;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ScaledGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;

/**
 * Description:
 * A draw2d figure that shows its children zoomed (setZoom in per cent).
 * The children work in unzoomed co-ordinates: painting and hit-testing are scaled here.
 */

public class ZoomContainer extends Figure
{
	/**
	 * Set only through setZoom; 1.0 shows the children at their own size.
	 */
	private double zoom = 1.0;

	public ZoomContainer(boolean opaque) {
		setOpaque(opaque);
	}

	public void setZoom(int percent) {
		// A percent of 0 makes zoom 0, and the divisions by zoom below then give infinite sizes.
		zoom = percent / 100.0;
		revalidate();
		repaint();
	}

	protected boolean useLocalCoordinates() {
		return true;
	}

	// Children are laid out in the unzoomed area
	public Rectangle getClientArea(Rectangle rect) {
		// E.g. at 200% a client area 400 wide gives the children 200 to lay out in.
		return super.getClientArea(rect).scale(1 / zoom);
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		int insetW = getInsets().getWidth(), insetH = getInsets().getHeight();
		// The insets stay unzoomed. E.g. 100x50 with 5-pixel insets at 150% gives (90x40)*1.5 + 10
		// = 145x70.
		return super.getPreferredSize(wHint, hHint).getCopy().shrink(insetW, insetH).scale(zoom).expand(insetW, insetH);
	}

	protected void paintClientArea(Graphics graphics) {
		ScaledGraphics g = new ScaledGraphics(graphics);
		// The offset is applied before scaling, so it stays in parent pixels.
		g.translate(getBounds().x + getInsets().left, getBounds().y + getInsets().top);
		g.scale(zoom);
		g.pushState();
		paintChildren(g);
		g.popState();
		g.dispose();
		graphics.restoreState();
	}

	public void translateToParent(Translatable t) {
		// This is the inverse of translateFromParent: scale, then offset. The two must change
		// together.
		t.performScale(zoom);
		t.performTranslate(getBounds().x + getInsets().left, getBounds().y + getInsets().top);
	}

	public void translateFromParent(Translatable t) {
		t.performTranslate(-getBounds().x - getInsets().left, -getBounds().y - getInsets().top);
		t.performScale(1 / zoom);
	}
}
