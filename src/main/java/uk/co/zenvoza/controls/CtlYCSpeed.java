/*
 * Speed bar painted by hand on a canvas, holding an integer value between min and max. It shares
 * its value, range, drag and click logic with CtlYCScale, but it uses the full client width with
 * no inset. It draws the bar as dashed vertical lines, coloured from green to red up to the
 * selected position and grey beyond it. Each paint also updates the tooltip to show the current
 * value. Dragging with the left button fires SWT.Modify and repaints.
 */
package uk.co.zenvoza.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import uk.co.zenvoza.PCTMain;

public class CtlYCSpeed extends Canvas {
	public PCTMain main;
	
	private Integer min;
	private Integer max;
	private Integer page;
	private Integer inc;
	private Integer value;
	
	private Color bgClr = null;

	Display display;
	
	/**
	 * Set by a left-button press and cleared on release, so dragging keeps updating the value.
	 */
	Boolean mouseLeft = false;
	/**
	 * Pixels per unit from the last paint, used by ProcessClick to map the pointer back to a
	 * value.
	 */
	Double ratio = 1.0;
	
	Integer left = 0;
	Integer top = 0;
	Integer w = 1;
	Integer h = 1;
	
	
	public CtlYCSpeed(Composite parent, int style) {
		super(parent, 16);
		display = this.getDisplay();
		min = 0;
		max = 100;
		page = 10;
		inc = 5;
		value = 0;

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				main = null;
				bgClr = null;
			}
		});

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				CtlYCSpeed.this.paintControl(e);
			}
		});

		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
			}
		});
		
		addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) { }
			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					mouseLeft = true;
					ProcessClick(e);
				}
			}
			@Override
			public void mouseUp(MouseEvent e) {
				if (e.button == 1) {
					mouseLeft = false;
				}
			}
		});

		addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				if (mouseLeft)
					ProcessClick(e);
			}
		});

	}
	
	@Override
	public void setBackground(Color clr) {
		bgClr = clr;
		redraw();
	}

	private void paintControl(PaintEvent e) {
		GC gc = e.gc;
		CtlYCSpeed thisScale = ((CtlYCSpeed)e.widget);

		Rectangle rect = thisScale.getClientArea();

		if (main != null) {
			if (bgClr != null) {
				gc.setBackground(bgClr);
				gc.setForeground(bgClr);
			} else {
				gc.setBackground(main.clr_white);
				gc.setForeground(main.clr_white);
			}
			gc.fillRectangle(rect);
		}

		// No inset here, so value min sits at x 0 and max at the right edge.
		left = rect.x;
		top = rect.y;
		w = rect.width;
		h = rect.height;
						
		ratio = (double)w / ((double)max - min);
		// For example, a width of 200 with a range of 0 to 100 gives ratio 2.0, and value 60 puts
		// selX at 120.
		int selX = (int)((value - min) * ratio);
		
		// Draw the bar as segments of lines with gaps between them
		int cycle = 0;
		// The cycle counter draws columns while it is 1 to 9 and skips it at 10 and 11 before
		// resetting, giving 9 px of bar then a 2 px gap, repeating every 11 px.
		for (int x = 0; x < w; x++) {
			cycle++;
			if (cycle < 10) {
				if (main != null) {
					if (selX >= x) {
						// Columns at or left of selX are coloured by their share of the width; at
						// width 200 that means above 180 red, above 150 orange, above 100 yellow,
						// above 50 lime, else green.
						if (x > w * 0.9) gc.setForeground(main.clr_thr_red);
						else if (x > w * 0.75) gc.setForeground(main.clr_thr_orange);
						else if (x > w * 0.5) gc.setForeground(main.clr_thr_yellow);
						else if (x > w * 0.25) gc.setForeground(main.clr_thr_lime);
						else gc.setForeground(main.clr_thr_green);
					} else
						gc.setForeground(main.clr_grey192);
				} 
				int curveOff = 0;
				gc.drawLine(x + left, top + curveOff, x + left, h - curveOff * 2);
			}
			if (cycle == 11) cycle = 0;
		}

		if (main != null) gc.setBackground(main.clr_grey96);
		// The thumb starts 4 px left of selX, so at value min part of it falls outside the left
		// edge.
		gc.fillRoundRectangle(selX - 4, top + 3, 6, h - 6, 4, 2);
		gc.drawRoundRectangle(selX - 4, top + 3, 6, h - 6, 4, 2);
		
		if (main != null) gc.setForeground(main.clr_grey192);
		gc.drawRoundRectangle(selX - 3, top + 4, 4, h - 8, 4, 2);

		// The tooltip text is rewritten on every paint, so it always shows the value last drawn.
		super.setToolTipText(value + ""); 
	}
	
	private void ProcessClick(MouseEvent e) {
		// Same mapping as the scale but with no inset; at ratio 2.0 and min 0, x 121 gives (121 +
		// 1) / 2 = 61, clamped to the min to max range.
		Integer newValue = (int)((e.x + (ratio / 2)) / ratio) + min;
		if (newValue < min) newValue = min;
		if (newValue >= max) newValue = max;
		
		value = newValue;
		
		// SWT.Modify fires only for mouse changes, not for setSelection.
		this.notifyListeners(SWT.Modify, new Event());
		redraw();
	}
	
	public void setMinimum(Integer minimum) {
		min = minimum;
		redraw();
	}

	public void setMaximum(Integer maximum) {
		max = maximum;
		redraw();
	}

	public void setPageIncrement(Integer pageinc) {
		page = pageinc;
		if (page < 1) page = 1;
		redraw();
	}

	public void setIncrement(Integer scrollinc) {
		inc = scrollinc;
		if (inc < 1) inc = 1;
		redraw();
	}

	public void setSelection(Integer newvalue) {
		value = newvalue;
		redraw();
	}
	
	public Integer getSelection() {
		return value;
	}
	
}
