/*
 * Shows a single "not yet implemented" label for a loco inside a scrollable panel. refresh does
 * nothing, and dispose clears locoRow and disposes sComp.
 */
package uk.co.zenvoza.UI.decoderCfg;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.util.Common;

/**
 * Placeholder panel for loco templates; shows a "not yet implemented" label.
 */


public class UILocoTemplateTab {
	
 	private PCTMain main;
 	public UILocoRow locoRow;
 	
    public ScrolledComposite sComp;
    public Composite comp;
    
    Label labNotImpl; 
    
    public UILocoTemplateTab(final PCTMain main, Composite parent, Loco loco, UILocoRow locoRow) {

    	this.main = main;
    	this.locoRow = locoRow;
    	// Here sComp is created directly in the parent, with no extra top composite as in the
    	// sound panel.
    	sComp = CtlUtil.createPanelSComp(parent, null);
    	comp = CtlUtil.createPanelComp(main, sComp);
    	
	   FormData fd;
	   // sz is fixed at 1, so the same height formula as the sound panel gives 2*STANDARD_V_MARGIN
	   // + 2*(FIELD_HEIGHT + STANDARD_V_SEPARATION): the label plus one spare row.
	   int sz = 1;

    	   labNotImpl = new Label (comp, SWT.NONE);
    	   labNotImpl.setText(RTStrings.get().RT_NotYetImplemented);
    	   fd = new FormData();
    	   fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN);
    	   fd.top = new FormAttachment(0, Common.STANDARD_V_MARGIN);
    	   fd.width = 175;
    	   fd.height = Common.FIELD_HEIGHT;
    	   labNotImpl.setLayoutData(fd);
    	   labNotImpl.setBackground(main.clr_white);

    	   CtlUtil.setSCompSize(sComp, comp, -1, 
    			    Common.STANDARD_V_MARGIN * 2 + ((sz + 1) * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION)));
   } 
    
   public void refresh() {
   }

   /**
    * Disposing sComp also disposes comp and the label inside it.
    */
   public void dispose () {
	   locoRow = null;
	   if (sComp != null && !sComp.isDisposed()) sComp.dispose ();
	   sComp = null;
    }

}
