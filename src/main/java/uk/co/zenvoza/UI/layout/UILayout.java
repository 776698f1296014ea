/*
 * Builds an SWT panel with a vertical palette of toggle buttons on the left and a bordered canvas
 * filling the rest, and draws the current track plan onto that canvas. Every palette button
 * reports to one shared selection listener, which records the chosen editing mode in the mode
 * field and then calls updateMode to make the eight toggles behave like a radio group. The canvas
 * paint listener reads main.trackPlan on every repaint and hands each item to its painter class
 * along with this panel and the event's graphics context. Both createItems and painting return at
 * once while no track plan is loaded.
 */
package uk.co.zenvoza.UI.layout;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.objects.LayoutItemCurveJoin;
import uk.co.zenvoza.objects.LayoutItemLabel;
import uk.co.zenvoza.objects.LayoutItemStraight;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.YCImages;

/**
 * Defines the layout painting area.
 */
public class UILayout
{
	/**
	 * Outer panel pinned to all four edges of the parent by FormData; those attachments only take
	 * effect if the parent uses a FormLayout.
	 */
	public Composite comp;
	PCTMain main;
	
	// Toolbar
	Composite compPalette;
	
	Button butPalCursor;
	Button butPalStraight;
	Button butPalCurveJoin;
	Button butPalTurnoutStraight;
	Button butPalTurnoutCurved;
	Button butPalTurnout3Way;
	Button butPalTurnoutDoubleCross;
	Button butPalLabel;
	Button butPalDelete;
	
	// Diagram
	Canvas canvDiag;
	
	/**
	 * Written only at construction and by selListener, and read by updateMode to decide which
	 * toggle shows as pressed.
	 */
	int mode; // Current editing mode - one of the the MODE_* constants
	
	/**
	 * Values 0 to 7, each tested against exactly one toggle button in updateMode, so any valid
	 * mode leaves exactly one toggle selected.
	 */
	private final static int MODE_CURSOR = 0;
	private final static int MODE_STRAIGHT = 1;
	private final static int MODE_CURVE_JOIN = 2;
	private final static int MODE_TURNOUT_STRAIGHT = 3;
	private final static int MODE_TURNOUT_CURVED = 4;
	private final static int MODE_TURNOUT_3WAY = 5;
	private final static int MODE_TURNOUT_DOUBLE_CROSS = 6;
	private final static int MODE_LABEL = 7;
	
	/**
	 * Return a new layout UI panel.
	 * @param main
	 * @param parent
	 */
	public UILayout(PCTMain main, Composite parent)
	{
		this.main = main;
		
		// Overall composite
		comp = new Composite(parent, SWT.NONE);
		// Attachments at 0% and 100% with zero offsets make the panel stretch with its parent on
		// every side.
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		comp.setLayoutData(fd);
		FormLayout layout = new FormLayout();
		comp.setLayout(layout);
		
		// Palette
        compPalette = new Composite(comp, SWT.BORDER);
		// Full height but a fixed width of Common.PALETTE_BUTTON_SIZE, so the canvas beside it
		// takes all remaining width.
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.width = Common.PALETTE_BUTTON_SIZE;
		fd.bottom = new FormAttachment(100, 0);
		compPalette.setLayoutData(fd);
		layout = new FormLayout();
		compPalette.setLayout(layout);
		
		// Initial mode agrees with the setSelection(true) on the cursor button just below.
		mode = MODE_CURSOR;
	
		// Each following button is given the previously created button as an attachment, so the
		// buttons must be created in this order.
		butPalCursor = CtlUtil.createButton(main, compPalette, SWT.TOGGLE, "", main.yci.get(YCImages.LAYOUT_PALETTE_CURSOR), RTStrings.get().RT_LayoutPaletteCursor, new FormAttachment(0, 0), new FormAttachment(0, 25), new FormAttachment(100,0), null, -1, Common.PALETTE_BUTTON_SIZE);
		butPalCursor.setSelection(true);

		butPalStraight = CtlUtil.createButton(main, compPalette, SWT.TOGGLE, "", main.yci.get(YCImages.LAYOUT_PALETTE_STRAIGHT), RTStrings.get().RT_LayoutPaletteStraight, new FormAttachment(0, 0), new FormAttachment(butPalCursor, 0), new FormAttachment(100,0), null, -1, Common.PALETTE_BUTTON_SIZE);
		butPalCurveJoin = CtlUtil.createButton(main, compPalette, SWT.TOGGLE, "", main.yci.get(YCImages.LAYOUT_PALETTE_CURVE_JOIN), RTStrings.get().RT_LayoutPaletteCurveJoin, new FormAttachment(0, 0), new FormAttachment(butPalStraight, 0), new FormAttachment(100,0), null, -1, Common.PALETTE_BUTTON_SIZE);
		butPalTurnoutStraight = CtlUtil.createButton(main, compPalette, SWT.TOGGLE, "", main.yci.get(YCImages.LAYOUT_PALETTE_TURNOUT_STRAIGHT), RTStrings.get().RT_LayoutPaletteTurnoutStraight, new FormAttachment(0, 0), new FormAttachment(butPalCurveJoin, 0), new FormAttachment(100,0), null, -1, Common.PALETTE_BUTTON_SIZE);
		butPalTurnoutCurved = CtlUtil.createButton(main, compPalette, SWT.TOGGLE, "", main.yci.get(YCImages.LAYOUT_PALETTE_TURNOUT_CURVED), RTStrings.get().RT_LayoutPaletteTurnoutCurved, new FormAttachment(0, 0), new FormAttachment(butPalTurnoutStraight, 0), new FormAttachment(100,0), null, -1, Common.PALETTE_BUTTON_SIZE);
		butPalTurnout3Way = CtlUtil.createButton(main, compPalette, SWT.TOGGLE, "", main.yci.get(YCImages.LAYOUT_PALETTE_TURNOUT_3WAY), RTStrings.get().RT_LayoutPaletteTurnout3Way, new FormAttachment(0, 0), new FormAttachment(butPalTurnoutCurved, 0), new FormAttachment(100,0), null, -1, Common.PALETTE_BUTTON_SIZE);
		butPalTurnoutDoubleCross = CtlUtil.createButton(main, compPalette, SWT.TOGGLE, "", main.yci.get(YCImages.LAYOUT_PALETTE_TURNOUT_DOUBLE_CROSS), RTStrings.get().RT_LayoutPaletteTurnoutDoubleCross, new FormAttachment(0, 0), new FormAttachment(butPalTurnout3Way, 0), new FormAttachment(100,0), null, -1, Common.PALETTE_BUTTON_SIZE);
		butPalLabel = CtlUtil.createButton(main, compPalette, SWT.TOGGLE, "", main.yci.get(YCImages.LAYOUT_PALETTE_LABEL), RTStrings.get().RT_LayoutPaletteLabel, new FormAttachment(0, 0), new FormAttachment(butPalTurnoutDoubleCross, 0), new FormAttachment(100,0), null, -1, Common.PALETTE_BUTTON_SIZE);
		// Unlike the toggles, this is a push button; it receives no preceding button and is never
		// touched by updateMode.
		butPalDelete = CtlUtil.createButton(main, compPalette, SWT.PUSH, "", main.yci.get(YCImages.DELETE), RTStrings.get().RT_Delete, new FormAttachment(0, 0), null, new FormAttachment(100,0), new FormAttachment(100,0), -1, Common.PALETTE_BUTTON_SIZE);
		butPalDelete.setEnabled(false);
		
		// Diagram
		canvDiag = new Canvas(comp, SWT.BORDER);
		// The left edge is attached to the palette, so the canvas begins where the palette ends
		// and resizes with comp.
		fd = new FormData();
		fd.left = new FormAttachment(compPalette, 0);
		fd.top = new FormAttachment(0, 25);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		canvDiag.setLayoutData(fd);
		layout = new FormLayout();
		canvDiag.setLayout(layout);
		
		// Runs before any listener is added, so nothing it does can trigger palette or paint
		// handling.
		createItems();
		
		// Force the layout to refresh on UI thread
		PCTMain.topDisplay.asyncExec(new Runnable()
		{
			// Queued with asyncExec, so it runs on the display thread after the constructor and
			// any caller code already on the event queue have finished.
			public void run()
			{
				canvDiag.layout();
			}
		});
		
		// Listeners are attached only after every widget exists, because selListener and the
		// painters read the button fields and canvDiag.
		canvDiag.addPaintListener(paintCanvListener);
		butPalCursor.addSelectionListener(selListener);
		butPalStraight.addSelectionListener(selListener);
		butPalCurveJoin.addSelectionListener(selListener);
		butPalTurnoutStraight.addSelectionListener(selListener);
		butPalTurnoutCurved.addSelectionListener(selListener);
		butPalTurnout3Way.addSelectionListener(selListener);
		butPalTurnoutDoubleCross.addSelectionListener(selListener);
		butPalLabel.addSelectionListener(selListener);
		butPalDelete.addSelectionListener(selListener);
	}
	
	/**
	 * Create and place layout items onto the diagram canvas
	 */
	private void createItems()
	{
		// Returns early when no track plan is loaded.
		if (main.trackPlan == null)
			return;		
	}
	
	/**
	 * Matches the event's widget against each button field in turn; for a toggle it sets the
	 * matching mode and calls updateMode. For example, in cursor mode a click on the straight
	 * button sets mode to 1, and updateMode then clears the cursor button.
	 */
	SelectionListener selListener = new SelectionListener()
	{

		public void widgetSelected(SelectionEvent e)
		{
			// Palette
			if (e.widget.equals(butPalCursor))
			{
				mode = MODE_CURSOR;
				updateMode();
			}
			else if (e.widget.equals(butPalStraight))
			{
				mode = MODE_STRAIGHT;
				updateMode();
			}
			else if (e.widget.equals(butPalCurveJoin))
			{
				mode = MODE_CURVE_JOIN;
				updateMode();
			}
			else if (e.widget.equals(butPalTurnoutStraight))
			{
				mode = MODE_TURNOUT_STRAIGHT;
				updateMode();
			}
			else if (e.widget.equals(butPalTurnoutCurved))
			{
				mode = MODE_TURNOUT_CURVED;
				updateMode();
			}
			else if (e.widget.equals(butPalTurnout3Way))
			{
				mode = MODE_TURNOUT_3WAY;
				updateMode();
			}
			else if (e.widget.equals(butPalTurnoutDoubleCross))
			{
				mode = MODE_TURNOUT_DOUBLE_CROSS;
				updateMode();
			}
			else if (e.widget.equals(butPalLabel))
			{
				mode = MODE_LABEL;
				updateMode();
			}			
			else if (e.widget.equals(butPalDelete))
			{
				
			}
		}

		// Default selection, such as Enter on a focused button, is ignored.
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	};
	
	/**
	 * SWT toggle buttons flip independently, so this re-applies every selection from mode.
	 * Clicking an already pressed toggle unpresses it, but its handler sets the same mode again
	 * and this method presses it back.
	 */
	protected void updateMode()
	{	
		if (mode == MODE_CURSOR)
			butPalCursor.setSelection(true);
		else
			butPalCursor.setSelection(false);
		
		if (mode == MODE_STRAIGHT)
			butPalStraight.setSelection(true);
		else
			butPalStraight.setSelection(false);
		
		if (mode == MODE_CURVE_JOIN)
			butPalCurveJoin.setSelection(true);
		else
			butPalCurveJoin.setSelection(false);
		
		if (mode == MODE_TURNOUT_STRAIGHT)
			butPalTurnoutStraight.setSelection(true);
		else
			butPalTurnoutStraight.setSelection(false);
		
		if (mode == MODE_TURNOUT_CURVED)
			butPalTurnoutCurved.setSelection(true);
		else
			butPalTurnoutCurved.setSelection(false);
		
		if (mode == MODE_TURNOUT_3WAY)
			butPalTurnout3Way.setSelection(true);
		else
			butPalTurnout3Way.setSelection(false);
		
		if (mode == MODE_TURNOUT_DOUBLE_CROSS)
			butPalTurnoutDoubleCross.setSelection(true);
		else
			butPalTurnoutDoubleCross.setSelection(false);
		
		if (mode == MODE_LABEL)
			butPalLabel.setSelection(true);
		else
			butPalLabel.setSelection(false);
	}
	
	/**
	 * Paints straights first, then labels, then curve joins, so items later in this order are
	 * drawn over earlier ones where they overlap.
	 */
	PaintListener paintCanvListener = new PaintListener()
	{

		public void paintControl(PaintEvent e)
		{
			// Nothing is drawn while no track plan is loaded, so the canvas shows only its
			// background.
			if (main.trackPlan == null)
				return;
			
			// Straight lines
			Iterator itStraight = main.trackPlan.liStraights.iterator();
			while (itStraight.hasNext())
			{
				// The raw iterator needs this cast; any element of another type in liStraights
				// would throw ClassCastException during painting.
				LayoutItemStraight liStraight = (LayoutItemStraight) itStraight.next();
				// UILayout.this passes the enclosing panel rather than the anonymous listener
				// instance.
				LayoutPaintStraight.paint(main, UILayout.this, liStraight, e.gc);
			}
			
			Iterator itLabel = main.trackPlan.liLabels.iterator();
			while (itLabel.hasNext())
			{
				LayoutItemLabel liLabel = (LayoutItemLabel) itLabel.next();
				LayoutPaintLabel.paint(main, UILayout.this, liLabel, e.gc);
			}
			
			Iterator itCurve = main.trackPlan.liCurveJoins.iterator();
			while (itCurve.hasNext())
			{
				// Curve joins are painted last of the three item kinds.
				LayoutItemCurveJoin liCurveJoin = (LayoutItemCurveJoin) itCurve.next();
				LayoutPaintCurveJoin.paint(main, UILayout.this, liCurveJoin, e.gc);
			}
		}
	};
}
