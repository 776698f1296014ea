/*
 * Builds a scrollable panel with one editable row per sound in the row's loco sound list, and
 * writes edits back into those Sound objects. The constructor nests three composites and calls
 * createSoundList, which disposes any old rows and rebuilds the widget arrays in list iteration
 * order. refresh calls Util.autoAddAssignableSounds first and then rebuilds. Both listeners find
 * the changed widget by walking the sound list with a row counter, so the arrays must stay in step
 * with the list. Each edit stores the value on the Sound and marks locoRow dirty.
 */
package uk.co.zenvoza.UI.decoderCfg;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.Sound;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

/**
 * Panel listing the sounds of a loco, one row per sound, with editable
 * name, document name and looping flag.
 */


public class UILocoSoundFiles  {
	
 	private PCTMain main;
 	public UILocoRow locoRow;
 	
    public Composite tComp;	//top level composite to take care of tab cut off
    public ScrolledComposite sComp;
    public Composite comp;
    
    /**
     * Parallel arrays indexed by row and reallocated on each rebuild; slot i belongs to the i-th
     * sound in the list's iteration order.
     */
    Label[] labNum;
    Text [] txtName;
    Text[] txtDocName;
    Button[] butLooping; 
    int szKeep;

    public UILocoSoundFiles(final PCTMain main, Composite parent, Loco loco, UILocoRow locoRow) {
    	
    	//tComp takes care of tab cut-off 
    	this.main = main;
    	this.locoRow = locoRow;
    	tComp = CtlUtil.createTComp(parent);
    	sComp = CtlUtil.createPanelSComp(tComp, null);
    	comp = CtlUtil.createPanelComp(main, sComp);
    	
    	createSoundList();
    } 
    
    private  void createSoundList() {
        // sz stays 0 when there is no locoRow or the list is null or empty, giving an empty panel.
        // It also sets the scrolled height below with one spare row, e.g. 3 sounds give
        // 2*STANDARD_V_MARGIN + 4*(FIELD_HEIGHT + STANDARD_V_SEPARATION).
        int sz = 0;  //may be 0 at creation
        // Old rows are disposed before new ones are made, so repeated refresh calls replace the
        // rows instead of stacking them.
        final Control[] children = comp.getChildren ();
        if(children != null && children.length > 0) {
		       for (int i = 0; i < children.length; i++) {
		        children [i].dispose ();
		      }
        }
 
        if(locoRow != null && locoRow.loco.soundList != null && !locoRow.loco.soundList.isEmpty()) {
       	
        	 sz = locoRow.loco.soundList.size();  		 
        	 labNum = new Label[sz];
             txtName = new Text[sz];
             txtDocName = new Text[sz]; 
             butLooping = new Button[sz];
        	  
        	Iterator<Sound> it=locoRow.loco.soundList.iterator();

     	   FormData fd;
     	   int row = 0;
     	   while (it.hasNext()) {
     		   
     		   Sound sound = it.next();
                	   
     		   labNum[row] = new Label (comp, SWT.NONE);
     		   labNum[row].setFont(main.fontNormal);
     		   labNum[row].setText(RTStrings.get().RT_PromptSoundNum + ": " + sound.num);
     		   fd = new FormData();
     		   fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN);
     		   // Rows are stacked by offset from the top: row 2, for example, sits at
     		   // STANDARD_V_MARGIN + 2*(FIELD_HEIGHT + STANDARD_V_SEPARATION), and the other three
     		   // widgets in the row use the same top.
     		   fd.top = new FormAttachment(0, Common.STANDARD_V_MARGIN + (row * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION)));
     		   fd.width = Common.SZ175;
     		   fd.height = Common.FIELD_HEIGHT;
     		   labNum[row].setLayoutData(fd);
     		   labNum[row].setBackground(main.clr_white);
     		    
     		   txtName[row] = new Text (comp, SWT.BORDER);
     		   txtName[row].setFont(main.fontNormal);
     		   txtName[row].setText(sound.name);
     		   fd = new FormData();
     		   fd.left = new FormAttachment(labNum[row], Common.STANDARD_H_SEPARATION);
     		   fd.top = new FormAttachment(0, Common.STANDARD_V_MARGIN + (row * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION)));
     		   fd.width = Common.SZ200;
     		   fd.height = Common.FIELD_HEIGHT;
     		   txtName[row].setLayoutData(fd);
     		   txtName[row].setBackground(main.clr_white);
     		   
     		   butLooping[row] = new Button(comp, SWT.CHECK);
     		   butLooping[row].setText(RTStrings.get().RT_PromptLooping);
     		   butLooping[row].setSelection(sound.looping);
     		   fd = new FormData();
     		   // The checkbox is pinned to the right margin, and txtDocName attaches to it on the
     		   // right and to txtName on the left, so the doc name field stretches to fill the gap
     		   // as the panel widens.
     		   fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN); 
     		   fd.top = new FormAttachment(0, Common.STANDARD_V_MARGIN + (row * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION)));
     		   fd.height = Common.FIELD_HEIGHT;
     		   butLooping[row].setLayoutData(fd);
     		   butLooping[row].setBackground(main.clr_white);
     		   
     		   
     		   txtDocName[row] = new Text (comp, SWT.BORDER);
     		   txtDocName[row].setFont(main.fontNormal);
     		   txtDocName[row].setText(sound.docName);
     		   fd = new FormData();
     		   fd.left = new FormAttachment(txtName[row], Common.STANDARD_H_SEPARATION);
     		   fd.top = new FormAttachment(0, Common.STANDARD_V_MARGIN + (row * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION)));
     		   fd.right = new FormAttachment(butLooping[row], - Common.STANDARD_H_SEPARATION);
     		   fd.height = Common.FIELD_HEIGHT;
     		   txtDocName[row].setLayoutData(fd);
     		   txtDocName[row].setBackground(main.clr_white);
     		   
     		   // Listeners are added only after the initial values are set, so filling the rows
     		   // does not fire them or mark the loco dirty. Each listener instance is shared by
     		   // every row.
     		   txtName[row].addModifyListener(modListener);
     		   txtDocName[row].addModifyListener(modListener);
     		   butLooping[row].addSelectionListener(butSelListener);
     		  
     		  row++;
      	 }    	 
      }
   
      //the parent gets its size from us, so set the scrolled size from the row count
       CtlUtil.setSCompSize(sComp, comp, -1, 
    		    Common.STANDARD_V_MARGIN * 2 + ((sz + 1) * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION)));
       
        // asyncExec queues the layout to run later on the display thread, after the new widgets
        // and their layout data are all in place.
        PCTMain.topDisplay.asyncExec (new Runnable () {
            public void run(){
                    comp.layout();
              }
           });

    }
    	
    /**
     * With no locoRow the sound helper is skipped and the rebuild gives an empty panel.
     */
    public void refresh() {
       	 if(locoRow != null) {
	   		   Util.autoAddAssignableSounds(locoRow.loco);
   		   }
   		   createSoundList();
     }

// =============================================================
 // LISTENERS
 //-------------------------------------------------------------
 ModifyListener modListener = new ModifyListener() {
     // Compares the event widget with each row's two text fields while stepping through the sound
     // list. On a match the text is copied into that sound's name or docName and the loco row is
     // flagged dirty.
     public void modifyText(ModifyEvent e) {
    	 
    	 Iterator<Sound> it=locoRow.loco.soundList.iterator();
    	 int row = 0;
    	 
    	 while (it.hasNext()) {
    		 Sound sound = it.next();
    		 
   			if (e.widget.equals(txtName[row])) {
				sound.name = txtName[row].getText();
				locoRow.setDirty(true);
			} else if (e.widget.equals(txtDocName[row])) {
				sound.docName = txtDocName[row].getText();
				locoRow.setDirty(true);
			} 
  		row++;
    	 }
   
  }};
  
  SelectionListener butSelListener = new SelectionListener() {
       @Override
      public void widgetSelected(SelectionEvent e) {
    	   
    	  Iterator<Sound> it=locoRow.loco.soundList.iterator();
     	  int row = 0;

    	  while (it.hasNext()) {
    		  Sound sound = it.next();
    		  
    		 if (e.widget.equals(butLooping[row])) {
    			 	sound.looping = butLooping[row].getSelection();
    			 	locoRow.setDirty(true);
    		 } 
    		 row++;
    	  }
      }

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
   };
   
   /**
    * SWT disposes children with their parent, so disposing sComp also disposes comp and every row
    * widget in it.
    */
   public void dispose () {
	   locoRow = null;
	   if (sComp != null && !sComp.isDisposed()) sComp.dispose ();
	   sComp = null;
    }

}
