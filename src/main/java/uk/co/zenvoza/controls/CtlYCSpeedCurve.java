/*
 * Draws an editable curve of byte values (0 to 255) on an SWT canvas, one evenly spaced column per
 * value, and lets the user drag points with the left mouse button. finishInit must run first,
 * because painting and the resize handler both do nothing until it supplies main. populate
 * installs the values and clears the manual-edit flags. Each paint recomputes the plot geometry
 * into shared fields, which ProcessClick then uses to turn a mouse position back into a column and
 * a value. An edit marks that point and linearly refills the unmarked points on each side of it.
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;

public class CtlYCSpeedCurve extends Canvas {

	PCTMain main;

	/**
	 * Holds the gradient image most recently set as background, so it can be disposed when
	 * replaced or when the widget is disposed.
	 */
	Image oldImage;
	Color bgColour;
	/**
	 * After populate this is the caller's own array (unless it was shorter than two), so edits
	 * made here change that array directly.
	 */
	int[] curveValues;
	int pointCount = 0;
	/**
	 * Screen position of each point, rewritten on every paint.
	 */
	Point[] curvePoints;
	/**
	 * True for points the user has set; the interpolation in ProcessClick treats these as fixed
	 * anchors and never overwrites them.
	 */
	boolean[] manuallyAdjusted;
	/**
	 * Set while the left button is held, which turns mouse moves into drag edits.
	 */
	boolean mouseLeft = false;
	/**
	 * Pixels per column (xratio) and per value unit (yratio), set by paint; before the first paint
	 * they stay 1.0.
	 */
	Double xratio = 1.0;
	Double yratio = 1.0;
	/**
	 * Plot rectangle from the last paint, read by ProcessClick to map mouse positions.
	 */
	int left = 0;
	int top = 0;
	int w = 1;
	int h = 1;
	/**
	 * Set when populate received a single value; only point 0 can then be edited and point 1 stays
	 * at 255.
	 */
	boolean twoPoint = false;

	public CtlYCSpeedCurve( Composite parent, int style ) {

		super( parent, style );

		bgColour = null;
		oldImage = null;
		curveValues = null;
		curvePoints = null;
		manuallyAdjusted = null;

		this.addDisposeListener( new DisposeListener() {

			public void widgetDisposed( DisposeEvent e ) {
				if( oldImage != null ) oldImage.dispose();
				bgColour = null;
			}

		} );

		this.addPaintListener( new PaintListener() {

			public void paintControl( PaintEvent e ) {
				CtlYCSpeedCurve.this.paintControl( e );
			}
		} );

		this.addListener( SWT.Resize, new Listener() {

			public void handleEvent( Event event ) {

				// Resizes that arrive before finishInit are ignored, since the colours come from
				// main.
				if( main == null ) return;
				CtlYCSpeedCurve thisSC = ( CtlYCSpeedCurve ) event.widget;
				Rectangle rect = thisSC.getClientArea();
				// A one-pixel-wide strip that SWT tiles across the canvas; the height is kept at
				// least 1 because an Image cannot have zero size.
				Image newImage = new Image( PCTMain.topDisplay, 1, Math.max( 1, rect.height ) );
				GC gc = new GC( newImage );
				gc.setForeground( main.clr_white );
				gc.setBackground( bgColour );
				gc.fillGradientRectangle( rect.x, rect.y, 1, rect.height, true );
				gc.dispose();
				CtlYCSpeedCurve.this.setBackgroundImage( newImage );

				// Dispose of the old image after the new one is set
				if( oldImage != null ) oldImage.dispose();
				oldImage = newImage;
			}
		} );

		this.addMouseListener( new MouseListener() {

			public void mouseDoubleClick( MouseEvent e ) {

			}

			// Only the left button edits, and only once populate has supplied points.
			public void mouseDown( MouseEvent e ) {
				if( e.button == 1 ) {
					mouseLeft = true;
					if( pointCount > 0 ) ProcessClick( e );
				}
			}

			public void mouseUp( MouseEvent e ) {
				if( e.button == 1 ) {
					mouseLeft = false;
				}
			}
		} );

		// Dragging with the left button held keeps applying edits at each mouse position.
		this.addMouseMoveListener( new MouseMoveListener() {

			public void mouseMove( MouseEvent e ) {
				if( mouseLeft && pointCount > 0 ) {
					ProcessClick( e );
				}

			}
		} );

	}

	/**
	 * Must be called before the control can paint or react to resizing.
	 */
	public void finishInit( PCTMain main ) {
		this.main = main;
		bgColour = main.clr_white;
		setBackground( bgColour );
	}

	private void paintControl( PaintEvent e ) {
		if( main == null ) return;

		GC gc = e.gc;
		gc.setForeground( main.clr_black );
		gc.setAntialias( SWT.ON );
		gc.setFont( main.fontTiny );

		RTStrings.get();
		gc.drawText( RTStrings.RT_SpeedAxis, 50, 1, true );
		RTStrings.get();
		gc.drawText( RTStrings.RT_VoltageAxis, 2, 2, true );

		gc.setForeground( main.clr_grey64 );

		CtlYCSpeedCurve thisSC = ( CtlYCSpeedCurve ) e.widget;

		Rectangle rect = thisSC.getClientArea();
		// Leaves a 10-pixel margin on the left, top and bottom and 25 pixels on the right for
		// value labels.
		w = rect.width - 35;
		h = rect.height - 20;
		top = rect.y + 10;
		left = rect.x + 10;

		if( pointCount == 0 ) return;

		// Columns span the full width, e.g. w = 365 with 28 points gives 365 / 27 ≈ 13.52 pixels
		// per column.
		xratio = ( double ) w / ( pointCount - 1 );
		yratio = ( double ) h / 256;

		for( int i = 0; i < pointCount; i++ ) {
			int thisX = left + ( int ) ( i * xratio );
			gc.setForeground( main.clr_white );
			gc.drawLine( thisX, top, thisX, top + h );
			gc.setForeground( main.clr_black );
			gc.drawLine( thisX, top + h, thisX, top + h + 5 );
			String cvLabel;
			// Two- and three-point curves get fixed labels; longer curves are numbered upward from
			// 67 by column.
			if( pointCount == 2 ) {
				if( i == 0 ) cvLabel = "CV 2";
				else
					cvLabel = "CV 5";
			}
			else if( pointCount == 3 ) {
				if( i == 0 ) cvLabel = "CV 2";
				else if( i == 1 )
					cvLabel = "CV 6";
				else
					cvLabel = "CV 5";
			}
			else
				cvLabel = "CV " + ( 67 + i );
			gc.drawText( cvLabel, thisX + 2, top + h + 2, true );
		}

		// Horizontal grid lines every 16 units, from 0 up to 240.
		for( int i = 0; i < 256; i += 16 ) {
			int thisY = top + h - ( int ) ( i * yratio );
			gc.setForeground( main.clr_white );
			gc.drawLine( left, thisY, left + w, thisY );
			gc.setForeground( main.clr_black );
			gc.drawLine( left - 5, thisY, left, thisY );
		}

		// draw axes
		gc.drawLine( left, top, left, top + h );
		gc.drawLine( left, top + h, left + w, top + h );

		Rectangle pointRect = new Rectangle( 1, 1, 6, 6 );
		int prevX = -1;
		int prevY = -1;

		for( int i = 0; i < pointCount; i++ ) {
			int newX = left + ( int ) ( i * xratio );
			// Y is flipped so that value 0 sits on the bottom axis and 255 near the top.
			final int newY = top + h - ( int ) ( curveValues[i] * yratio );
			pointRect.x = newX - 3;
			pointRect.y = newY - 3;
			// User-set points are outlined in dark red and untouched ones in blue.
			if( manuallyAdjusted[i] == false ) {
				gc.setForeground( main.clr_blue );
			}
			else {
				gc.setForeground( main.clr_red_dark );
			}
			gc.drawRectangle( pointRect );
			curvePoints[i].x = newX;
			curvePoints[i].y = newY;
			if( prevX != -1 && prevY != -1 ) {
				gc.setForeground( main.clr_blue_light );
				gc.drawLine( prevX, prevY, newX, newY );
			}
			gc.setForeground( main.clr_blue_mid );
			gc.drawText( curveValues[i] + "", newX + 7, newY, true );
			prevX = newX;
			prevY = newY;
		}
	}

	public void populate( int[] values ) {
		twoPoint = false;
		// A one-element input is padded to two points with 255 as the end value; an empty array
		// throws on values[0].
		if( values.length < 2 ) {
			curveValues = new int[2];
			curveValues[0] = values[0];
			curveValues[1] = 255;
			twoPoint = true;
		}
		else
			curveValues = values;
		pointCount = curveValues.length;
		curvePoints = new Point[pointCount];
		manuallyAdjusted = new boolean[pointCount];
		for( int i = 0; i < pointCount; i++ ) {
			curvePoints[i] = new Point( -1, -1 );
			manuallyAdjusted[i] = false;
		}
		redraw();
	}

	/**
	 * Returns the live array, including any edits, not a copy.
	 */
	public int[] GetValues() {
		return curveValues;
	}

	/**
	 * Maps a mouse position to the nearest column and a value, stores it, then re-interpolates the
	 * neighbours.
	 */
	private void ProcessClick( MouseEvent e ) {

		// Rounds to the nearest column, assuming the plot starts 10 pixels in; e.g. xratio 13.52
		// and x = 40 gives (30 + 6.76) / 13.52 = 2.72, so index 2.
		int index = ( int ) ( ( e.x - 10 + xratio / 2.0 ) / xratio );
		if( index < 0 ) {
			index = 0;
		}
		if( index >= pointCount ) {
			index = pointCount - 1;
		}
		// In two-point mode every click edits point 0.
		if( index > 0 && twoPoint ) {
			index = 0;
		}
		// Inverts the screen y; e.g. h = 236 (yratio 0.921875) and y = 128 gives (236 − 118) /
		// 0.921875 = 128.
		int value = ( int ) ( ( h - ( e.y - 10 ) ) / yratio );
		if( value < 0 ) {
			value = 0;
		}
		if( value > 255 ) {
			value = 255;
		}

		curveValues[index] = value;
		manuallyAdjusted[index] = true;

		// adjust any following points not manually adjusted
		int nextIndex;
		// Scans forward to the next user-set point, or to the last point, which is always an
		// anchor.
		for( nextIndex = index; nextIndex < pointCount; nextIndex++ ) {
			if( nextIndex == pointCount - 1 ) {
				break;
			}
			if( manuallyAdjusted[nextIndex] && ( nextIndex != index ) ) {
				// point has been manually adjusted so break
				break;
			}

		}
		// Linear fill, truncated to int; e.g. index 2 set to 100 with anchor 4 at 200 gives step
		// 50, so point 3 becomes 150.
		if( nextIndex > index + 1 ) {
			// interpolate between index and nextIndex
			Double diffRatio = ( double ) ( curveValues[nextIndex] - curveValues[index] )
					/ ( nextIndex - index );
			for( int i = index + 1; i < nextIndex; i++ ) {
				curveValues[i] = curveValues[index] + ( int ) ( diffRatio * ( i - index ) );
			}
		}

		// adjust preceding points not manually adjusted
		int prevIndex;
		// Scans backward to the previous user-set point, or to point 0, which is always an anchor.
		for( prevIndex = index; prevIndex >= 0; prevIndex-- ) {
			if( prevIndex == 0 ) {
				break;
			}
			if( manuallyAdjusted[prevIndex] && prevIndex != index ) {
				// point has been manually adjusted so break
				break;
			}

		}
		// Only fills when at least one point lies between the anchor and the edited point.
		if( prevIndex < index - 1 ) {
			// interpolate between previous manually adjusted point and
			// index
			Double diffRatio = ( double ) ( curveValues[index] - curveValues[prevIndex] )
					/ ( index - prevIndex );
			for( int i = prevIndex + 1; i < index; i++ ) {
				curveValues[i] = curveValues[prevIndex] + ( int ) ( diffRatio * ( i - prevIndex ) );
			}
		}

		redraw();

	}

}
