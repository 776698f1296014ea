/*
 * Builds an editing view for a track plan as an SWT panel with a narrow column of palette buttons
 * on the left and a scrollable Draw2D canvas to its right. The palette's toggle buttons select an
 * editing mode kept in the mode field, and updateMode keeps exactly the button for that mode
 * pressed. The canvas holds a ZoomContainer whose single child, contents, is a focusable figure
 * with an XYLayout; createItems fills it with one figure per straight, label and curve-join item
 * of main.trackPlan. Key and mouse events reaching contents are taken by keyListener and by a
 * DraggerLayoutDiag, which mark them consumed.
 */
package uk.co.zenvoza.UI.layout;

import java.util.Iterator;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.KeyEvent;
import org.eclipse.draw2d.KeyListener;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.controls.ZoomContainer;
import uk.co.zenvoza.objects.LayoutItemCurveJoin;
import uk.co.zenvoza.objects.LayoutItemLabel;
import uk.co.zenvoza.objects.LayoutItemStraight;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.YCImages;

/**
 * The owner places comp through its public field; everything else is built inside it by the
 * constructor.
 */
public class UILayoutD2D {
  public Composite comp;
  PCTMain main;
  
  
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
  
  Composite compDiag;
  FigureCanvas fc;
  Figure contents;
  ZoomContainer panel;
  int zoomLevel;
  
  /**
   * Holds one of the MODE_ constants below; it starts as MODE_CURSOR and changes only in
   * selListener.
   */
  int mode;
  private static final int MODE_CURSOR = 0;
  private static final int MODE_STRAIGHT = 1;
  private static final int MODE_CURVE_JOIN = 2;
  private static final int MODE_TURNOUT_STRAIGHT = 3;
  private static final int MODE_TURNOUT_CURVED = 4;
  private static final int MODE_TURNOUT_3WAY = 5;
  private static final int MODE_TURNOUT_DOUBLE_CROSS = 6;
  private static final int MODE_LABEL = 7;
  
  
  public UILayoutD2D(PCTMain main, Composite parent) {
    FormData fd;
    FormLayout layout;
    
    this.main = main;
    
    comp = new Composite(parent, SWT.NULL);
    // FormData only takes effect when the parent uses a FormLayout; these attachments stretch comp
    // over the whole parent.
    fd = new FormData();
    fd.left = new FormAttachment(0,0);
    fd.top = new FormAttachment(0,0);
    fd.right = new FormAttachment(100,0);
    fd.bottom = new FormAttachment(100,0);
    comp.setLayoutData(fd);
    
    layout = new FormLayout();
    comp.setLayout(layout);
    
    //=================================================
    
    compPalette = new Composite(comp, SWT.BORDER);
    fd = new FormData();
    fd.left = new FormAttachment(0,0);
    fd.top = new FormAttachment(0,0);
    // The palette is exactly one button wide and runs the full height, so the buttons inside can
    // span it edge to edge.
    fd.width = Common.PALETTE_BUTTON_SIZE;
    fd.bottom = new FormAttachment(100,0);
    compPalette.setLayoutData(fd);
    
    layout = new FormLayout();
    compPalette.setLayout(layout);

    
    // Set before the buttons exist so that the Cursor button, selected at creation, matches the
    // starting mode.
    mode = MODE_CURSOR;
    
    
    
    butPalCursor = CtlUtil.createButton(main, compPalette, SWT.TOGGLE,
        "", main.yci.get(YCImages.LAYOUT_PALETTE_CURSOR), 
        RTStrings.get().RT_LayoutPaletteCursor,
        new FormAttachment(0,0), new FormAttachment(0,25), new FormAttachment(100,0), null,
        -1, Common.PALETTE_BUTTON_SIZE);
    butPalCursor.setSelection(true);
    
    
    // Each later palette button passes the button above it as an attachment, so they stack in
    // creation order; inserting a new button means re-pointing the next button's attachment to it.
    butPalStraight = CtlUtil.createButton(main, compPalette, SWT.TOGGLE,
        "", main.yci.get(YCImages.LAYOUT_PALETTE_STRAIGHT), 
        RTStrings.get().RT_LayoutPaletteStraight,
        new FormAttachment(0,0), new FormAttachment(butPalCursor,0), new FormAttachment(100,0), null,
        -1, Common.PALETTE_BUTTON_SIZE);
    
    
    butPalCurveJoin = CtlUtil.createButton(main, compPalette, SWT.TOGGLE,
        "", main.yci.get(YCImages.LAYOUT_PALETTE_CURVE_JOIN), 
        RTStrings.get().RT_LayoutPaletteCurveJoin,
        new FormAttachment(0,0), new FormAttachment(butPalStraight,0), new FormAttachment(100,0), null,
        -1, Common.PALETTE_BUTTON_SIZE);
    
    
    butPalTurnoutStraight = CtlUtil.createButton(main, compPalette, SWT.TOGGLE,
        "", main.yci.get(YCImages.LAYOUT_PALETTE_TURNOUT_STRAIGHT), 
        RTStrings.get().RT_LayoutPaletteTurnoutStraight,
        new FormAttachment(0,0), new FormAttachment(butPalCurveJoin,0), new FormAttachment(100,0), null,
        -1, Common.PALETTE_BUTTON_SIZE);

    
    butPalTurnoutCurved = CtlUtil.createButton(main, compPalette, SWT.TOGGLE,
        "", main.yci.get(YCImages.LAYOUT_PALETTE_TURNOUT_CURVED), 
        RTStrings.get().RT_LayoutPaletteTurnoutCurved,
        new FormAttachment(0,0), new FormAttachment(butPalTurnoutStraight,0), new FormAttachment(100,0), null,
        -1, Common.PALETTE_BUTTON_SIZE);
    
    
    butPalTurnout3Way = CtlUtil.createButton(main, compPalette, SWT.TOGGLE,
        "", main.yci.get(YCImages.LAYOUT_PALETTE_TURNOUT_3WAY), 
        RTStrings.get().RT_LayoutPaletteTurnout3Way,
        new FormAttachment(0,0), new FormAttachment(butPalTurnoutCurved,0), new FormAttachment(100,0), null,
        -1, Common.PALETTE_BUTTON_SIZE);
    
    
    butPalTurnoutDoubleCross = CtlUtil.createButton(main, compPalette, SWT.TOGGLE,
        "", main.yci.get(YCImages.LAYOUT_PALETTE_TURNOUT_DOUBLE_CROSS), 
        RTStrings.get().RT_LayoutPaletteTurnoutDoubleCross,
        new FormAttachment(0,0), new FormAttachment(butPalTurnout3Way,0), new FormAttachment(100,0), null,
        -1, Common.PALETTE_BUTTON_SIZE);
    
    
    butPalLabel = CtlUtil.createButton(main, compPalette, SWT.TOGGLE,
        "", main.yci.get(YCImages.LAYOUT_PALETTE_LABEL), 
        RTStrings.get().RT_LayoutPaletteLabel,
        new FormAttachment(0,0), new FormAttachment(butPalTurnoutDoubleCross,0), new FormAttachment(100,0), null,
        -1, Common.PALETTE_BUTTON_SIZE);
    
    
    // A push button rather than a toggle, so it takes no part in the mode group, and its
    // attachments pin it apart from the stacked toggles.
    butPalDelete = CtlUtil.createButton(main, compPalette, SWT.PUSH,
        "", main.yci.get(YCImages.DELETE), 
        RTStrings.get().RT_Delete,
        new FormAttachment(0,0), null, new FormAttachment(100,0), new FormAttachment(100,0),
        -1, Common.PALETTE_BUTTON_SIZE);
    butPalDelete.setEnabled(false);
    
 
    
    //=================================================
    
    compDiag = new Composite(comp, SWT.BORDER);
    fd = new FormData();
    // Attaching to compPalette puts the canvas's left edge at the palette's right edge; its
    // 25-pixel top offset matches the offset passed for the first palette button.
    fd.left = new FormAttachment(compPalette,0);
    fd.top = new FormAttachment(0,25);
    fd.right = new FormAttachment(100,0);
    fd.bottom = new FormAttachment(100,0);
    compDiag.setLayoutData(fd);
    
    layout = new FormLayout();
    compDiag.setLayout(layout);
    
    fc = new FigureCanvas(compDiag, SWT.DOUBLE_BUFFERED);
    fc.setBackground(main.clr_white);
    fd = new FormData();
    fd.left = new FormAttachment(0,0);
    fd.top = new FormAttachment(0,0);
    fd.bottom = new FormAttachment(100,0);
    fd.right = new FormAttachment(100,0);
    fc.setLayoutData(fd);
    
    zoomLevel = 100;
    
    panel = new ZoomContainer(true);
    // The fixed minimum size gives the container a drawing area larger than a typical window,
    // which the FigureCanvas can scroll.
    panel.setMinimumSize(new Dimension(2000, 2000));
    panel.setLayoutManager(new ToolbarLayout());
    fc.setContents(panel);
    
    contents = new Figure();
    contents.setFocusTraversable(true); // for keyboard events
    // keyListener and selListener are instance field initializers, which Java runs before this
    // constructor body, so they are already set when registered here and below.
    contents.addKeyListener(keyListener);
    contents.setLayoutManager(new XYLayout());
    panel.add(contents);
    
    // The listener object is not stored; it stays alive through the listener lists of contents,
    // where its constructor registers it.
    new DraggerLayoutDiag(contents);
    
    panel.setZoom(zoomLevel);
    
    // Runs after contents exists and has its layout manager, since the item figures are built with
    // a reference to this object.
    createItems();
    
    // asyncExec queues the layout to run on the UI thread after this constructor and the caller's
    // setup have returned, when sizes are known.
    PCTMain.topDisplay.asyncExec(new Runnable() {
      public void run() {
        compDiag.layout();
      }
    });
    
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
   * Rebuilds the diagram from main.trackPlan: removeAll first, so calling it again replaces the
   * figures instead of duplicating them, and a null track plan leaves the canvas empty.
   */
  private void createItems() {

    contents.removeAll();
    if (main.trackPlan == null) return;
    
    Iterator it, itL, itC;
    LayoutItemStraight liStraight;
    LayoutItemLabel liLabel;
    LayoutItemCurveJoin liCurveJoin;
    
    // the figures add themselves to the diagram
    it = main.trackPlan.liStraights.iterator();
    while(it.hasNext()) {
      // The iterators are raw, so each element is cast; an element of another type in these lists
      // throws ClassCastException.
      liStraight = (LayoutItemStraight)it.next();
      new LayoutFigStraight(main, this, liStraight);
    }
    
    itL = main.trackPlan.liLabels.iterator();
    while(itL.hasNext()) {
      liLabel = (LayoutItemLabel)itL.next();
      new LayoutFigLabel(main, this, liLabel);
    }
    
    itC = main.trackPlan.liCurveJoins.iterator();
    while(itC.hasNext()) {
      liCurveJoin = (LayoutItemCurveJoin)itC.next();
      new LayoutFigCurveJoin(main, this, liCurveJoin);
    }
    
  }
  
  
  
  
  /**
   * Matches the event's widget against each palette button in turn and, for a mode button, records
   * the mode and re-syncs every toggle.
   */
  SelectionListener selListener = new SelectionListener() {
    public void widgetDefaultSelected(SelectionEvent e) {
    }
    // SWT flips a toggle button's own state on each click, so clicking the already pressed
    // Straight button unpresses it; mode is then set to MODE_STRAIGHT again and updateMode presses
    // it back, keeping one mode always shown.
    public void widgetSelected(SelectionEvent e) {
      if(e.widget.equals(butPalCursor)) {
        mode = MODE_CURSOR;
        updateMode();
      } else if(e.widget.equals(butPalStraight)) {
        mode = MODE_STRAIGHT;
        updateMode();
      } else if(e.widget.equals(butPalTurnoutStraight) && false) {
      } else if(e.widget.equals(butPalCurveJoin)) {
        mode = MODE_CURVE_JOIN;
        updateMode();
      } else if(e.widget.equals(butPalTurnoutStraight)) {
        mode = MODE_TURNOUT_STRAIGHT;
        updateMode();
      } else if(e.widget.equals(butPalTurnoutCurved)) {
        mode = MODE_TURNOUT_CURVED;
        updateMode();
      } else if(e.widget.equals(butPalTurnout3Way)) {
        mode = MODE_TURNOUT_3WAY;
        updateMode();
      } else if(e.widget.equals(butPalTurnoutDoubleCross)) {
        mode = MODE_TURNOUT_DOUBLE_CROSS;
        updateMode();
      } else if(e.widget.equals(butPalLabel)) {
        mode = MODE_LABEL;
        updateMode();
      } else  if(e.widget.equals(butPalDelete)) {
        
      }
    }
  };
  
  
  /**
   * Each toggle is pressed exactly when mode equals its constant; with mode MODE_LABEL only
   * butPalLabel ends up selected, and butPalDelete is never touched.
   */
  protected void updateMode() {
    if(mode == MODE_CURSOR) {
      // setSelection called from code does not fire selection events in SWT, so these calls do not
      // re-enter selListener.
      butPalCursor.setSelection(true);
    } else {
      butPalCursor.setSelection(false);
    }
    
    if(mode == MODE_STRAIGHT) {
      butPalStraight.setSelection(true);
    } else {
      butPalStraight.setSelection(false);
    }
    
    if(mode == MODE_CURVE_JOIN) {
      butPalCurveJoin.setSelection(true);
    } else {
      butPalCurveJoin.setSelection(false);
    }
    
    if(mode == MODE_TURNOUT_STRAIGHT) {
      butPalTurnoutStraight.setSelection(true);
    } else {
      butPalTurnoutStraight.setSelection(false);
    }
    
    if(mode == MODE_TURNOUT_CURVED) {
      butPalTurnoutCurved.setSelection(true);
    } else {
      butPalTurnoutCurved.setSelection(false);
    }
    
    if(mode == MODE_TURNOUT_3WAY) {
      butPalTurnout3Way.setSelection(true);
    } else {
      butPalTurnout3Way.setSelection(false);
    }
    
    if(mode == MODE_TURNOUT_DOUBLE_CROSS) {
      butPalTurnoutDoubleCross.setSelection(true);
    } else {
      butPalTurnoutDoubleCross.setSelection(false);
    }
    
    if(mode == MODE_LABEL) {
      butPalLabel.setSelection(true);
    } else {
      butPalLabel.setSelection(false);
    }
  }
   
  
  KeyListener keyListener = new KeyListener() {

    @Override
    public void keyPressed(KeyEvent e) {
      boolean shift = false;
      // Each flag is set when its modifier bit is present in the event's state mask; for example,
      // holding Shift and Ctrl sets shift and ctrl but leaves alt false.
      if((e.getState() & SWT.SHIFT) > 0) shift = true;
      boolean ctrl = false;
      if((e.getState() & SWT.CTRL) > 0) ctrl = true;
      boolean alt = false;
      if((e.getState() & SWT.ALT) > 0) alt = true;

      
      // Consuming the key event marks it handled for Draw2D's event dispatch.
      e.consume();
    }

    @Override
    public void keyReleased(KeyEvent e) {
  
      
      e.consume();
    }
  }; 
  
  
  
  /**
   * The Stub base supplies empty bodies for the motion callbacks not overridden here, and the
   * constructor hooks the one instance onto the given figure for both motion and button events.
   */
  class DraggerLayoutDiag extends MouseMotionListener.Stub implements MouseListener {
    public DraggerLayoutDiag(IFigure figure) {
      figure.addMouseMotionListener(this);
      figure.addMouseListener(this);
    }
    
    @Override
    public void mouseMoved(MouseEvent e) {
      e.consume();
    }
  
    public void mouseClicked(MouseEvent e) {
      e.consume();
    }

    @Override
    public void mouseDoubleClicked(MouseEvent e) {
      e.consume();
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // Every handler consumes its event, so mouse events on contents are marked handled here
      // whatever the current mode.
      e.consume();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      e.consume();
    }
    
    
    public void mouseDragged(MouseEvent e) {
      e.consume();
    }
  }


}
