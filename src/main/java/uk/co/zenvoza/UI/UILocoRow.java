/*
 * Builds and manages one roster line for a single Loco. The line is a composite with the name and
 * address on the left and, from the right edge inward, a status icon followed by delete, undo,
 * save, throttle and picture labels. Mouse presses and enter/exit events on the labels go to
 * main.uiTop.uiRoster, which handles selection, hover, saving, reloading and deleting, while the
 * row itself toggles the loco's throttle. setColour paints the row from the public isSelected and
 * isHover flags, the update methods refresh single labels after the loco changes, and dispose()
 * releases the composite and its labels.
 */
package uk.co.zenvoza.UI;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

public class UILocoRow {

	PCTMain main;
	/**
	 * The roster entry shown by this row; dispose() clears it.
	 */
	public Loco loco;
	/**
	 * Row container inside the parent composite c. Every label is its child, so disposing it
	 * disposes them all.
	 */
	public Composite comp;
	
	Label labName;
	Label labAddr;
	Label labImage;
	Label labThrottle;
	Label labDirty;
	Label labSave;
	Label labUndo;
	Label labDelete;
	
	/**
	 * This class sets these only to false in the constructor; setColour reads both flags and never
	 * changes them.
	 */
	public boolean isSelected;
	public boolean isHover;
	
	public static final int ROW_HEIGHT = 50;

	/**
	 * Creates the labels right to left because each FormAttachment needs the neighbour it anchors
	 * to: labDirty sits at the right edge, then delete, undo, save, throttle and image are each
	 * placed left of the previous one. Name and address then fill the space to the left of the
	 * image.
	 */
	public UILocoRow(PCTMain m, Composite c, Loco l) {
		// build a GUI line for a loco
		main = m;
		loco = l;
		isSelected = false;
		isHover = false;

		FormData fd;

		comp = new Composite(c, 0);
		FormLayout layout = new FormLayout();
		comp.setLayout(layout);

		labDirty = new Label(comp, 0);
		labDirty.setFont(main.fontNormal);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, -Common.STANDARD_H_SEPARATION);
		fd.height = Common.SZ16;
		labDirty.setLayoutData(fd);
		// An address below 1 marks the loco as incomplete from the start, so the error icon and
		// the address-missing tooltip show at once. Otherwise the info icon is loaded but stays
		// hidden until setDirty(true).
		if (loco.addr < 1) {
			labDirty.setImage(main.yci.get(YCImages.DEC_ERROR));	// ERROR symbol
			labDirty.setToolTipText(RTStrings.get().RT_AddrMissing);
			labDirty.setVisible(true);
		} else {
			labDirty.setImage(main.yci.get(YCImages.DEC_INFO));	// DIRTY symbol
			labDirty.setToolTipText(RTStrings.get().RT_LocoDirty);
			labDirty.setVisible(false);
		}
		
		labDelete = new Label(comp, 0);
		labDelete.setFont(main.fontNormal);
		labDelete.setImage(main.yci.get(YCImages.DELETE_20));
		labDelete.setToolTipText(RTStrings.get().RT_Remove);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(labDirty, -Common.STANDARD_H_SEPARATION);
		fd.bottom = new FormAttachment(100, 0);
		labDelete.setLayoutData(fd);

		labUndo = new Label(comp, 0);
		labUndo.setFont(main.fontNormal);
		labUndo.setImage(main.yci.get(YCImages.UNDO_20));
		labUndo.setToolTipText(RTStrings.get().RT_UndoReload);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(labDelete, -Common.STANDARD_H_SEPARATION);
		fd.bottom = new FormAttachment(100, 0);
		labUndo.setLayoutData(fd);
		// Undo starts disabled; setDirty enables it only for a loco with a non-blank file name.
		labUndo.setEnabled(false);

		labSave = new Label(comp, 0);
		labSave.setFont(main.fontNormal);
		labSave.setImage(main.yci.get(YCImages.SAVE_20));
		labSave.setToolTipText(RTStrings.get().RT_Save);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(labUndo, -Common.STANDARD_H_SEPARATION);
		fd.bottom = new FormAttachment(100, 0);
		labSave.setLayoutData(fd);
		// With an address below 1, Save is enabled straight away to match the visible error icon;
		// with an address of 1 or more, it stays off until setDirty(true).
		if (loco.addr < 1) {
			labSave.setEnabled(true);
		} else {
			labSave.setEnabled(false);
		}

		labThrottle = new Label(comp, 0);
		labThrottle.setImage(main.yci.get(YCImages.THROTTLE));
		labThrottle.setToolTipText(RTStrings.get().RT_OpenThrottle);
		fd = new FormData();
		fd.width = Common.SZ44;
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(labSave, -Common.STANDARD_H_SEPARATION);
		fd.bottom = new FormAttachment(100, 0);
		labThrottle.setLayoutData(fd);

		labImage = new Label(comp, 0);
		// The picture is requested at size 75. When none is returned, the label stays blank but
		// keeps its width.
		Image img = main.yci.getByNameAndSize(PCTMain.topDisplay, main, loco.imgFile, 75);
		if (img != null) {
			labImage.setImage(img);
		}
		fd = new FormData();
		fd.width = Common.SZ75;
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(labThrottle, -Common.STANDARD_H_SEPARATION);
		fd.bottom = new FormAttachment(100, 0);
		labImage.setLayoutData(fd);

		labName = new Label(comp, 0);
		labName.setFont(main.fontNormal);
		labName.setText(RTStrings.get().RT_RosterLabelName+": " + loco.name);
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(labImage, -Common.STANDARD_H_SEPARATION);
		labName.setLayoutData(fd);
		
		labAddr = new Label(comp, 0);
		labAddr.setFont(main.fontNormal);
		labAddr.setText(RTStrings.get().RT_RosterLabelAddr+": " + loco.addr);
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(labName, 0);
		fd.right = new FormAttachment(labImage, -Common.STANDARD_H_SEPARATION);
		labAddr.setLayoutData(fd);

		// Enter/exit tracking goes only on the name, address, picture and throttle labels, the
		// same four that setColour paints.
		labAddr.addMouseTrackListener(mtListener);
		labName.addMouseTrackListener(mtListener);
		labImage.addMouseTrackListener(mtListener);
		labThrottle.addMouseTrackListener(mtListener);
		
		// Seven labels report presses; labDirty has no mouse listener.
		labAddr.addMouseListener(mListener);
		labName.addMouseListener(mListener);
		labImage.addMouseListener(mListener);
		labThrottle.addMouseListener(mListener);
		labSave.addMouseListener(mListener);
		labUndo.addMouseListener(mListener);
		labDelete.addMouseListener(mListener);
	}

	MouseTrackListener mtListener = new MouseTrackListener()
	{
		@Override
		public void mouseEnter(MouseEvent e) {
			main.uiTop.uiRoster.mouseIsOverLoco(UILocoRow.this);
		}

		@Override
		public void mouseExit(MouseEvent e) {
			main.uiTop.uiRoster.mouseIsOut(UILocoRow.this);
		}

		@Override
		public void mouseHover(MouseEvent e) {
		}
	};

	MouseListener mListener = new MouseListener()
	{
		@Override
		public void mouseDoubleClick(MouseEvent e) {
		}
		@Override
		public void mouseDown(MouseEvent e) {
			// Every press first has the roster treat this row as clicked, before the action for
			// the specific label below.
			main.uiTop.uiRoster.mouseClickLoco(UILocoRow.this, false);
			// The throttle label toggles: an existing loco.throttle is closed, and otherwise
			// Util.openThrottle opens one for this row.
			if (e.widget.equals(labThrottle)) {
				// toggle the throttle for this loco
				if (loco.throttle != null) {
					loco.throttle.closeThrottle();
				} else {
					Util.openThrottle(main, UILocoRow.this, loco);
				}
			}
			else if (e.widget.equals(labSave)) {
				main.uiTop.uiRoster.saveLoco(UILocoRow.this);
			}
			else if (e.widget.equals(labUndo)) {
				main.uiTop.uiRoster.reloadLoco(UILocoRow.this, true);
			}
			else if (e.widget.equals(labDelete)) {
				main.uiTop.uiRoster.deleteLoco(UILocoRow.this);
			}
		}
		@Override
		public void mouseUp(MouseEvent e) {
		}
	};

	MouseMoveListener mmListener = new MouseMoveListener()
	{
		@Override
		public void mouseMove(MouseEvent e) {
			main.uiTop.uiRoster.mouseIsOverLoco(UILocoRow.this);
		}
	};
	

	/**
	 * Only four labels are coloured. Hover picks between the two hover colours and selection picks
	 * the variant. For example, isHover true with isSelected false gives clr_hover, while both
	 * false give null, which restores the default background.
	 */
	public void setColour() {
		if (isHover) {
			if (isSelected) {
				labAddr.setBackground(main.clr_hover_selected);
				labName.setBackground(main.clr_hover_selected);
				labThrottle.setBackground(main.clr_hover_selected);
				labImage.setBackground(main.clr_hover_selected);
			} else {
				labAddr.setBackground(main.clr_hover);
				labName.setBackground(main.clr_hover);
				labThrottle.setBackground(main.clr_hover);
				labImage.setBackground(main.clr_hover);
			}
		} else {
			if (isSelected) {
				labAddr.setBackground(main.clr_selected);
				labName.setBackground(main.clr_selected);
				labThrottle.setBackground(main.clr_selected);
				labImage.setBackground(main.clr_selected);
			} else {
				labAddr.setBackground(null);
				labName.setBackground(null);
				labThrottle.setBackground(null);
				labImage.setBackground(null);
			}
		}
	}

	/**
	 * Keeps loco.isDirty, the status icon's visibility and the Save label's enabled state in step
	 * with the flag.
	 */
	public void setDirty(boolean isDirty) {
		loco.isDirty = isDirty;
		labDirty.setVisible(isDirty);
		
		labSave.setEnabled(isDirty);
		// A blank fileName means the loco was never loaded from a file, so Undo stays off even
		// when the loco is dirty.
		if ((loco == null) || ((loco != null) && (loco.fileName.trim().length() == 0))) {
			labUndo.setEnabled(false);	// this is a new loco, cannot be reloaded!
		} else {
			labUndo.setEnabled(isDirty);
		}
		
		// The icon is chosen again only when the loco is dirty; when it is clean, the icon is just
		// hidden. The address is checked before the name, so address 0 with an empty name shows
		// the address-missing tooltip.
		if (isDirty == true) {
			if (loco.addr < 1) {
				labDirty.setImage(main.yci.get(YCImages.DEC_ERROR));
				labDirty.setToolTipText(RTStrings.get().RT_AddrMissing);
			} else if (loco.name.length() == 0) {
				labDirty.setImage(main.yci.get(YCImages.DEC_ERROR));	// ERROR symbol
				labDirty.setToolTipText(RTStrings.get().RT_NameMissing);
			} else {
				labDirty.setImage(main.yci.get(YCImages.DEC_INFO));	// DIRTY symbol
				labDirty.setToolTipText(RTStrings.get().RT_LocoDirty);
			}
		}
	}
	
    /**
     * main and loco are cleared, so no other method of this row can be called afterwards. The
     * composite is disposed only if it is still live, so a second call does nothing more.
     */
    public void dispose() {
    	main = null;
    	loco = null;
    	if (comp != null && comp.isDisposed() == false) {
    		comp.dispose();
    	}
    	comp = null;
    }
	
	public void updateAddr() {
		// refresh the address label and any open throttle
		labAddr.setText(RTStrings.get().RT_RosterLabelAddr+": " + loco.addr);
		// throttleIsActive guards the call, so a loco without an open throttle gets only its label
		// changed.
		if (loco.throttleIsActive()) {
			loco.throttle.updateAddr(loco.addr);
		}
	}

	public void updateName() {
		// refresh the name label
		labName.setText(RTStrings.get().RT_RosterLabelName+": " + loco.name);
	}

	public void updateOwner() {
	}
	
	public void updateDecType() {
	}
	
	public void updateImage() {
		// reload the row image for the loco
		Image img = main.yci.getByNameAndSize(PCTMain.topDisplay, main, loco.imgFile, 75);
		if (img != null) {
			labImage.setImage(img);
		} else {
			labImage.setImage(null); //clear old image for a loco without any image
		}
		// keep an open throttle's image in step
		if (loco.throttleIsActive()) {
			loco.throttle.updateImage();
		}
	}

	/**
	 * Passes the new id to the loco, then refreshes the roster's detail panel only when that panel
	 * is showing this row.
	 */
	public void updateECOSObjId(int objId) {
		loco.updateECOSObjId(objId);
		if (main.uiTop.uiRoster.locoDetail != null && main.uiTop.uiRoster.locoDetail.locoRow.equals(this)) {
				main.uiTop.uiRoster.locoDetail.refresh();
		}
	}
	
}
