/*
 * Builds a footer bar with four push buttons and a label giving the sheet's CV count, and turns a
 * button press into a CV read or write job for one loco. The caller's sheet CV list and loco row
 * are held by reference, so refresh() and startAction() see entries the caller adds after
 * construction. A press goes through butSelListener to startAction(), which picks the CVs to act
 * on, records the action and passes a CVOperation, with this footer as caller, to
 * main.startCVOperation. continueOperation() takes that job's result code, reports a failure
 * according to the recorded action and refreshes the loco detail view.
 */
package uk.co.zenvoza.UI.decoderCfg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.UI.UIProgress;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.SheetCV;
import uk.co.zenvoza.util.CVOperation;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

public class UIFooter
{
	PCTMain main;

	public Composite comp;
	/**
	 * The list object handed in by the owning panel, not a copy; UILocoAddr fills it after this
	 * footer is created.
	 */
	List<SheetCV> sheetCVs;
	UILocoRow locoRow;
	
	// for CVOperation:
	public int cvCount;  //number of CVs in the operation
	String errMsg;
	int progress;

	/**
	 * Set only when a job really starts, so a press that finds nothing to do leaves the previous
	 * value for continueOperation.
	 */
	int currentAction; //last started CV operation
	
	Button butReadAllOnSheet;
	Button butReadUnknownOnSheet;
	Button butWriteAllOnSheet;
	Button butWriteChangesOnSheet;
	Label labCVCount;

	/**
	 * Action codes passed from the button listener to startAction and kept in currentAction.
	 */
	protected static final int ACTION_SHEET_READ_ALL = 1;
    protected static final int ACTION_SHEET_READ_UNKNOWN = 2;
    protected static final int ACTION_SHEET_WRITE_ALL = 3;
    protected static final int ACTION_SHEET_WRITE_CHANGES = 4;
    		
    
	public UIFooter(PCTMain aMain, Composite parent, List<SheetCV> someSheetCVs, UILocoRow aLocoRow)
	{
		sheetCVs = someSheetCVs;
		main = aMain;
		locoRow = aLocoRow;
		
		comp = new Composite(parent, SWT.BORDER);
		comp.setBackground(main.clr_blue_mid);  //internal colour is mid-blue
		comp.setForeground(main.clr_black);
		
        //area allocations for Footer: four buttons, then the CV count
        FormLayout layout = new FormLayout();
    	comp.setLayout(layout);
		// Pins the footer to the bottom edge of the parent across its full width, at a fixed
		// height of SZ35.
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.height = Common.SZ35;
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		comp.setLayoutData(fd);
		comp.setBackground(aMain.clr_YCGreen);
	
        butReadAllOnSheet = CtlUtil.createButton(aMain, comp, SWT.PUSH, RTStrings.get().RT_FooterReadAllOnSheet, null, null,
        		new FormAttachment(0, 5), new FormAttachment(0, 5), null, new FormAttachment(100, -5), Common.SZ150, -1); 

        // Each later button is attached to the one before it with an offset of 5, so the buttons
        // run in a row in creation order.
        butReadUnknownOnSheet = CtlUtil.createButton(aMain, comp, SWT.PUSH, RTStrings.get().RT_FooterReadUnknownOnSheet, null, null,
        		new FormAttachment(butReadAllOnSheet, 5), new FormAttachment(0, 5), null, new FormAttachment(100, -5), Common.SZ150, -1); 

        butWriteAllOnSheet = CtlUtil.createButton(aMain, comp, SWT.PUSH, RTStrings.get().RT_FooterWriteAllOnSheet, null, null,
        		new FormAttachment(butReadUnknownOnSheet, 5), new FormAttachment(0, 5), null, new FormAttachment(100, -5), Common.SZ125, -1); 

        butWriteChangesOnSheet = CtlUtil.createButton(aMain, comp, SWT.PUSH, RTStrings.get().RT_FooterWriteChangesOnSheet, null, null,
        		new FormAttachment(butWriteAllOnSheet, 5), new FormAttachment(0, 5), null, new FormAttachment(100, -5), Common.SZ150, -1); 

        // The "?" shows until refresh() puts in the real count.
        labCVCount = CtlUtil.createPrompt(aMain, comp, SWT.NONE, RTStrings.get().RT_FooterUpTo + " ? CVs",
        		new FormAttachment(butWriteChangesOnSheet, 25), new FormAttachment(0, 10), new FormAttachment(100, -5),
        		new FormAttachment(100, -5), -1, -1);
        labCVCount.setBackground(aMain.clr_YCGreen);
        labCVCount.setForeground(aMain.clr_white);
        
        // One listener serves all four buttons and tells them apart by the event's widget.
        butReadAllOnSheet.addSelectionListener(butSelListener);
        butReadUnknownOnSheet.addSelectionListener(butSelListener);
        butWriteAllOnSheet.addSelectionListener(butSelListener);
        butWriteChangesOnSheet.addSelectionListener(butSelListener);
	}

	
	/**
	 * Counts list entries, not distinct CVs: the address panel registers CV1, CV17, CV18, CV29 bit
	 * 5 and CV29 bit 0, so the label reads five even though CV29 appears twice.
	 */
	public void refresh() { 
		labCVCount.setText(RTStrings.get().RT_FooterUpTo + " " + sheetCVs.size()+" CVs");
	}

	
	SelectionListener butSelListener = new SelectionListener()
	{
		public void widgetSelected(SelectionEvent e)
		{  
			if (e.widget.equals(butReadAllOnSheet))
            {
                startAction(ACTION_SHEET_READ_ALL);
            }
            else 
            if (e.widget.equals(butReadUnknownOnSheet))
            {
                startAction(ACTION_SHEET_READ_UNKNOWN);
            }
            else
            if (e.widget.equals(butWriteAllOnSheet))
            {
                startAction(ACTION_SHEET_WRITE_ALL);
            }
            else 
            if (e.widget.equals(butWriteChangesOnSheet))
            {
                startAction(ACTION_SHEET_WRITE_CHANGES);
            }
		}
	
		public void widgetDefaultSelected(SelectionEvent e)
		{ 
		}
	};
	
	
	/**
	 * Copies each chosen entry into a fresh SheetCV in a new list, so the job gets its own list.
	 * Read-all and write-all take every entry; read-unknown and write-changes take only entries
	 * whose loco CV is absent or whose sync state is neither 'W' nor 'C'. Example: with CV1 at 'C'
	 * and CV17 at 'U', read-unknown queues just CV17.
	 */
	protected void startAction(int action)
	{
		List<SheetCV> useSheetCVs = new ArrayList<SheetCV>();
		Iterator<SheetCV> iterator = sheetCVs.iterator();
		cvCount = 0;
		
		int progAction = -1, cvOpAction = -1;
        LocoCV locoCV;    	
		while (iterator.hasNext())
		{
			SheetCV sheetCV = iterator.next();
			// The lookup uses only the CV number, so bit entries such as CV29.5 and CV29.0 are
			// judged by the same CV29 state.
			locoCV = locoRow.loco.getLocoCV(sheetCV.cvNum);  //do work on cv, not bit
			System.out.println("*************action on "+sheetCV.cvNum);
			switch (action)
			{
                case ACTION_SHEET_READ_ALL:
                    progAction = UIProgress.RESTART_CV_ACTION_READ_ALL;
    				useSheetCVs.add(new SheetCV(sheetCV.cvNum, sheetCV.specificBit));
    				cvCount++;
    				cvOpAction = CVOperation.ACTION_READ;  //read
    				System.out.println("*************READALL added "+sheetCV.cvNum+" (bit"+sheetCV.specificBit+")");
                    break;
                case ACTION_SHEET_READ_UNKNOWN:
                	progAction = UIProgress.RESTART_CV_ACTION_READ_UNKNOWN;
                	if (locoCV == null || (locoCV.syncState != 'W' && locoCV.syncState != 'C'))
    				{  
    					useSheetCVs.add(new SheetCV(sheetCV.cvNum, sheetCV.specificBit));
    					cvCount++;
    					cvOpAction = CVOperation.ACTION_READ;  //read
    				}    				
                    break;
                case ACTION_SHEET_WRITE_ALL:
                	progAction = UIProgress.RESTART_CV_ACTION_WRITE_ALL;
                	useSheetCVs.add(new SheetCV(sheetCV.cvNum, sheetCV.specificBit));
                	cvCount++;
                	cvOpAction = CVOperation.ACTION_WRITE;  //write
                    break;
                case ACTION_SHEET_WRITE_CHANGES:
                	progAction = UIProgress.RESTART_CV_ACTION_WRITE_CHANGES;
                	if (locoCV == null || (locoCV.syncState != 'W' && locoCV.syncState != 'C'))
                	{                			
                		useSheetCVs.add(new SheetCV(sheetCV.cvNum, sheetCV.specificBit));
                		cvCount++;
                		cvOpAction = CVOperation.ACTION_WRITE;  //write
                	}    				
                    break;
			}
		}
		
		// progAction is set for every known action even when nothing qualifies, so in practice
		// cvCount decides this; an unknown action code also ends here with the information alert.
		if (cvCount == 0 || (progAction == -1 || cvOpAction == -1)) 
		{
			Util.alert(main.topShell, SWT.ICON_INFORMATION, RTStrings.get().RT_Nothing, RTStrings.get().RT_NothingMsg);
			return;
		}				
		// Recorded before the job starts so continueOperation can choose the read or the write
		// error text.
		currentAction = action; 
		main.startCVOperation(new CVOperation(main, useSheetCVs,
				locoRow, cvOpAction, CVOperation.CALLER_FOOTER, this));
	}
	
	
	/**
	 * Complete CV read/write started by startAction()
	 */
	public void continueOperation(int cvOperationRC)  //negative = failure
	{
		// Only a negative code is treated as failure; the alert appends the code, and zero or
		// positive codes show nothing.
		if (cvOperationRC < 0)
		{
            switch (currentAction)
            {
                case ACTION_SHEET_READ_ALL:
                case ACTION_SHEET_READ_UNKNOWN:
                	Util.alert(main.topShell, SWT.ICON_ERROR, RTStrings.get().RT_Error, RTStrings.get().RT_SomeCVReadsFailed+" rc="+cvOperationRC);
                    break;
                case ACTION_SHEET_WRITE_ALL:
                case ACTION_SHEET_WRITE_CHANGES:
                	Util.alert(main.topShell, SWT.ICON_ERROR, RTStrings.get().RT_Error, RTStrings.get().RT_FailedWrite+" rc="+cvOperationRC);
                    break;
            }
		}
		// The detail view is refreshed after every outcome, failure included, so it shows whatever
		// values and sync states the job left.
		main.uiTop.uiRoster.locoDetail.refresh();
	}
}
