package uk.co.zenvoza.UI.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.draw2d.ExclusionSearch;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Polyline;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.TestApp;

public class LayoutDesignerTest {

	/**
	 * Validates the root figure before hit-testing so bounds reflect the latest layout and zoom;
	 * otherwise findFigureAt could search stale bounds.
	 */
	static IFigure figureAt(UILayoutD2D ui, int x, int y) {
		ui.fc.getLightweightSystem().getRootFigure().validate();
		// look through the curve joins drawn over the straights
		List<Object> joins = new ArrayList<Object>();
		for (Object o : ui.contents.getChildren()) {
			if (o instanceof LayoutFigCurveJoin) joins.add(o);
		}
		return ui.fc.getLightweightSystem().getRootFigure().findFigureAt(x, y, new ExclusionSearch(joins));
	}

	/**
	 * A hit usually lands on a child such as the Polyline, so this walks up to the owning
	 * LayoutFigStraight, or returns null if none encloses the point.
	 */
	static IFigure trackAt(UILayoutD2D ui, int x, int y) {
		IFigure f = figureAt(ui, x, y);
		while (f != null && !(f instanceof LayoutFigStraight)) f = f.getParent();
		return f;
	}

	@Test
	public void layoutTabShowsTrackPlanAndZoomScalesHitTesting() {
		final PCTMain main = TestApp.start();
		final Shell shell = TestApp.ui(new Callable<Shell>() {
			public Shell call() {
				// the Layout tab is licensed: build the designer as UITop does for it
				Shell dlg = new Shell(main.topShell);
				dlg.setLayout(new FormLayout());
				dlg.setSize(900, 700);
				UILayoutD2D ui = new UILayoutD2D(main, dlg);
				dlg.open();
				dlg.layout(true, true);
				int straights = 0, labels = 0, joins = 0;
				for (Object o : ui.contents.getChildren()) {
					if (o instanceof LayoutFigStraight) straights++;
					if (o instanceof LayoutFigLabel) labels++;
					if (o instanceof LayoutFigCurveJoin) joins++;
				}
				assertEquals(main.trackPlan.liStraights.size(), straights);
				assertEquals(main.trackPlan.liLabels.size(), labels);
				assertEquals(main.trackPlan.liCurveJoins.size(), joins);
				// the straight from (150,50) to (300,50) is hit at its middle, and at twice that when zoomed to 200%
				assertTrue(trackAt(ui, 225, 50) != null);
				// its line is drawn between its two ends, not moved on by the figure's own position
				assertTrue(figureAt(ui, 225, 50) instanceof Polyline);
				// At 200% the middle (225,50) maps to (450,100).
				ui.panel.setZoom(200);
				assertTrue(trackAt(ui, 450, 100) != null);
				// The unzoomed point must now miss, which shows zoom moved the hit area rather
				// than only enlarging the drawing.
				assertTrue(trackAt(ui, 225, 50) == null);
				return dlg;
			}
		});
		// dispose after the designer's own deferred layout has run
		TestApp.ui(new Callable<Object>() {
			public Object call() {
				shell.dispose();
				return null;
			}
		});
	}
}
