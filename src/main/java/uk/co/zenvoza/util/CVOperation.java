package uk.co.zenvoza.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.UI.UIProgress;
import uk.co.zenvoza.UI.decoderCfg.UIFooter;
import uk.co.zenvoza.hardware.DCCSystem;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.SheetCV;

/**
 * Description:
 * A CV read or write operation wrapped in a background thread to allow the user to abort if required.
 */

public class CVOperation
{
	PCTMain main;
	List<SheetCV> sheetCVs;
	UILocoRow locoRow;
	int cvCount;
	String errMsg;
	int progress;
	
	int caller;
	int overallRC;	// negative on failure or cancel, 0 for OK
	
	
	public static final int ACTION_READ = 1;
	public static final int ACTION_WRITE = 2;

	public static final int CALLER_DETS_READ_ADDR = 1;
	public static final int CALLER_DETS_RESET = 2;
	public static final int CALLER_DETS_READ_MANUFACTURER = 3;
	public static final int CALLER_CVLIST_READ_ONE = 4;
	public static final int CALLER_CVLIST_WRITE_ONE = 5;
	public static final int CALLER_FOOTER = 6;
	public static final int CALLER_DETS_READ_DECODER_MODEL = 7;
	public static final int CALLER_DETS_EXTENDED_INFO = 8;
	
	
	
	
	/**
	 * Constructor
	 * @param main
	 * @param sheetCVs
	 */
	public CVOperation(PCTMain main, List<SheetCV> sheetCVs,  UILocoRow locoRow, int action, int caller, UIFooter uiFooter)
	{
		this.sheetCVs = sheetCVs;
		this.main = main;
		this.locoRow = locoRow;
		this.caller = caller;
		main.uiFooter = uiFooter;
		
		startAction(action);
	}
	
	
	/**
	 * Start communication Thread
	 */
	protected void startAction(final int action)
	{
		// Initialise Progress Bar UI
		int progAction;
		switch(action)
		{
			case ACTION_READ:
				progAction = UIProgress.RESTART_CV_ACTION_READ;
				break;

			default:
				progAction = UIProgress.RESTART_CV_ACTION_WRITE;
		}

		// This runs before cvCount is taken, so the progress total counts merged CVs, not raw
		// sheet entries.
		consolidateCVs();		// combine CVs from sheet if there is more than one for the CV#
		
		cvCount = sheetCVs.size();
		main.uiProg = new UIProgress(main, main.topShell, progAction);

	    	// Start background processing
		  	Runnable bgRunnable = new Runnable()
			{
				public void run()
				{
					int rc = performCVAction(action);
					// A cancel or a failed CV both return a negative code and take the cancelled
					// path.
					if(rc == 0)
						main.uiProg.carryOn();
					else
						main.uiProg.cancelled();
				}
		  	}; 
			Thread bgThread = new Thread(bgRunnable);
			// As a daemon, an unfinished CV operation does not keep the application alive on exit.
			bgThread.setDaemon(true);
			bgThread.start();
	}
	



	
	
	
	
	/**
	 * Where a sheet has more than one entry for the same CV number, combine them into a single entry
	 * that records every bit required (or the whole byte if any entry wants it).
	 */
	void consolidateCVs()
	{
		// The first entry seen for each CV number is kept and later duplicates only add their bits
		// to it, so list order follows first occurrence. For example, CV 29 bit 1 then CV 29 bit 5
		// give one entry with reqBit1 and reqBit5 set. A later whole-byte entry for CV 29 would
		// set all eight.
		List<SheetCV> sheetCVsCopy = new ArrayList<SheetCV>();
		// Add Copy of new sheetCVs
		Iterator itOrig = sheetCVs.iterator();
		while(itOrig.hasNext())
		{
			SheetCV origS = (SheetCV)itOrig.next(); 
			
			// See if we already have this CV in copy
			boolean found = false;
			Iterator itCopy = sheetCVsCopy.iterator();
			while(itCopy.hasNext())
			{
				SheetCV copyS = (SheetCV)itCopy.next();
				if(copyS.cvNum == origS.cvNum)
				{
					found = true;
					// Once an entry covers the whole byte, further entries for the same CV have
					// nothing to add.
					if(copyS.specificBit != SheetCV.ALL_BITS)			// If this copy has a bit value already
					{													// Make sure we treat all bits
						if(origS.specificBit == SheetCV.ALL_BITS)			// If this one wants the whole byte
						{
							copyS.specificBit = SheetCV.ALL_BITS;	// indicate whole byte
							copyS.reqBit0 = true;
							copyS.reqBit1 = true;
							copyS.reqBit2 = true;
							copyS.reqBit3 = true;
							copyS.reqBit4 = true;
							copyS.reqBit5 = true;
							copyS.reqBit6 = true;
							copyS.reqBit7 = true;
						}
						else if(origS.specificBit == 0)
							copyS.reqBit0 = true;
						else if(origS.specificBit == 1)
							copyS.reqBit1 = true;
						else if(origS.specificBit == 2)
							copyS.reqBit2 = true;
						else if(origS.specificBit == 3)
							copyS.reqBit3 = true;
						else if(origS.specificBit == 4)
							copyS.reqBit4 = true;
						else if(origS.specificBit == 5)
							copyS.reqBit5 = true;
						else if(origS.specificBit == 6)
							copyS.reqBit6 = true;
						else if(origS.specificBit == 7)
							copyS.reqBit7 = true;
					}
					break;
				}
			}
			if(!found)
			{	// Wasn't in copy - add to copy
				if(origS.specificBit == SheetCV.ALL_BITS)			// If this one wants the whole byte
				{
					origS.reqBit0 = true;
					origS.reqBit1 = true;
					origS.reqBit2 = true;
					origS.reqBit3 = true;
					origS.reqBit4 = true;
					origS.reqBit5 = true;
					origS.reqBit6 = true;
					origS.reqBit7 = true;
				}
				else if(origS.specificBit == 0)
					origS.reqBit0 = true;
				else if(origS.specificBit == 1)
					origS.reqBit1 = true;
				else if(origS.specificBit == 2)
					origS.reqBit2 = true;
				else if(origS.specificBit == 3)
					origS.reqBit3 = true;
				else if(origS.specificBit == 4)
					origS.reqBit4 = true;
				else if(origS.specificBit == 5)
					origS.reqBit5 = true;
				else if(origS.specificBit == 6)
					origS.reqBit6 = true;
				else if(origS.specificBit == 7)
					origS.reqBit7 = true;
				
				// The sheet's own SheetCV object is kept, so its reqBit flags are changed in
				// place. A specificBit that is neither ALL_BITS nor 0 to 7 sets no bit.
				sheetCVsCopy.add(origS);
			}
		}
		
		// Use the new list
		sheetCVs = sheetCVsCopy;
	}
	
	

	/**
	 * Communicate with the locomotive, sending read & write requests
	 * @param action is Read or Write
	 */
	protected int performCVAction(int action)
	{
	    // Widgets may only be touched on the display thread, so updates from this background
	    // thread are queued there.
	    PCTMain.topDisplay.asyncExec(new Runnable()
		{
			public void run()
			{
				main.uiProg.progBar.setMinimum(0);
				main.uiProg.progBar.setMaximum(cvCount);
				main.uiProg.progBar.setSelection(0);
				main.uiProg.progBar.setVisible(true);
				main.uiProg.setTitle(RTStrings.get().RT_Communicating);
				main.uiProg.setMessage("0 " + RTStrings.get().RT_Of + " " + cvCount + " " + RTStrings.get().RT_CVsProcessed);
			}
		});

	    
	    // If the system doesn't use POM for this action, the track power must be explicitly
	    // turned on for programming (and turned off again afterwards).
	    boolean allPOM = true;
	    if(action == ACTION_READ  &&  !main.dccSystem.usePomRead())
	    	allPOM = false;
	    if(action == ACTION_WRITE  &&  !main.dccSystem.usePomWrite())
	    	allPOM = false;
	    
	    // If not all pom, note previous state of power (for subsequent restore) if user wishes it, and set power on
	    if( ! allPOM)
	    {
			// The earlier power state is recorded only when the user wants it restored.
			// finishAction uses it.
			if(main.restorePower)
				main.restorePowerTo = (main.dccSystem.trackPowerState == DCCSystem.POWER_STATE_ON);

			main.dccSystem.forcePowerOn();
	    }


	    
		// Loop through the CV List.
		// For read CV's: update the LocoCV value from the locomotive.
		// For write CV's: write the current value to the locomotive.
		Iterator it = sheetCVs.iterator();
		overallRC = 0;
		errMsg = null;
		progress = 0;
		int rc = 0;
		boolean isFirstItem = true;
		boolean isLastItem = false;
		LocoCV locoCV;
		DCCSystem.latestCommMsg = null;
			
		// Cancel is checked only between CVs, so a CV already being sent finishes first.
		while(it.hasNext())
		{
			// See if user has cancelled
			if(main.uiProg.cancelRequested)
			{
				main.uiProg.cancelActioned = true;
				overallRC = -1;
				main.uiProg.cancelled();
				break;
			}

			SheetCV sheetCV = (SheetCV)it.next();
			locoCV = locoRow.loco.getLocoCV(sheetCV.cvNum);

			// If no locoCV, create one which we can display:
			if( ! it.hasNext())
				isLastItem = true;
			if(locoCV == null)
				locoCV = locoRow.loco.setLocoCV(sheetCV.cvNum, 0, LocoCV.UNKNOWN, LocoCV.UNKNOWN);
			if(locoCV != null)
			{
				// Do the command (retry on fail)
				int rcTry = 0;
				boolean thisFailed = false;
				String tryErrMsg = null;
				// The first attempt that succeeds ends the loop. After the last failed attempt,
				// thisFailed stays true.
				while(rcTry < Common.OPERATION_RETRIES)
				{
					rcTry++;
					thisFailed = false;
					tryErrMsg = null;
					switch(action)
					{
						case ACTION_READ:
							rc = main.dccSystem.readCVValue(locoRow.loco.addr, locoRow.loco.ecosObjId, sheetCV.cvNum,
									isFirstItem, isLastItem, main.dccSystem.pomRead, locoRow.loco.getAddr());
							if(rc < 0)
							{
								tryErrMsg = RTStrings.get().RT_SomeCVReadsFailed;
								if(DCCSystem.latestCommMsg != null)
									tryErrMsg += "\n" + DCCSystem.latestCommMsg;
								thisFailed = true;
							}
							else if(rc >= 0  &&  rc <= 255  &&  locoRow.loco != null)
							{
								locoCV = locoRow.loco.setLocoCV(sheetCV.cvNum, rc, LocoCV.NOCHANGE, rc);
								if(locoCV != null)
									locoCV.syncState = 'W';
							}
							System.out.println("*********READ: CV#" + sheetCV.cvNum + " rc=" + rc + " errMsg=" + tryErrMsg);
							break;
							
						case ACTION_WRITE:
							if(locoCV != null)
							{
								// Use an override value if the sheet specifies one
								int useVal = locoCV.val;
								// A negative overrideValue means there is no override, so the
								// loco's stored value is written.
								if(sheetCV.overrideValue >= 0)
									useVal = sheetCV.overrideValue;
								
								rc = main.dccSystem.writeCVValue(locoRow.loco.addr, locoRow.loco.ecosObjId, sheetCV.cvNum, useVal,false, isFirstItem, isLastItem,
														main.dccSystem.pomWrite, locoRow.loco.getAddr());
								if (rc < 0)
								{
									tryErrMsg = RTStrings.get().RT_SomeCVWritesFailed;
									if(DCCSystem.latestCommMsg != null)
										tryErrMsg += "\n" + DCCSystem.latestCommMsg;
									thisFailed = true;
								}
								else if(rc >= 0  && locoRow.loco != null)
								{
									locoCV = locoRow.loco.setLocoCV(sheetCV.cvNum, useVal, LocoCV.NOCHANGE, useVal);
									if(locoCV != null)
										locoCV.syncState = 'W';
								}
							}
							break;
					}
					
					if( ! thisFailed)
					{
						System.out.println("*********OPERATION OK after attempt " + rcTry);
						break;
					}
					System.out.println("*********OPERATION FAILED - attempt " + rcTry);
				}
				// The operation failed if it didn't come ok after the retry(s)
				if(thisFailed)
				{
					// Record the failure and abort the whole operation
					if(rc < 0)
						overallRC = rc;
					errMsg = tryErrMsg;
					break;		// Give up on further CVs
				}
			}
			isFirstItem = false;
			
			// Update progress bar
			progress++;
			PCTMain.topDisplay.asyncExec(new Runnable()
			{
				public void run()
				{
					main.uiProg.progBar.setSelection(progress);
					main.uiProg.setMessage(progress + " " + RTStrings.get().RT_Of + " " + cvCount + " " + RTStrings.get().RT_CVsProcessed);
					locoRow.setDirty(true);		// flag that not yet saved
				}
			});
		}

		// Turn the power back off (if we turned it on)
		if( ! allPOM)
		{
			// This system type requires the power to stay on
		    if(main.dccSystem.systemType == DCCSystem.SYSTEM_TYPE_Z21)
		    	main.dccSystem.setPower(true);
		    else
		    	main.dccSystem.forcePowerOff();
		}

		
		return overallRC;
	}
	
	
	
	
	
	/**
	 * Action has completed so return to caller
	 * @param main
	 */
	public void finishAction(PCTMain main)
	{
		// After a failure only the error is shown and the caller is not continued. A cancel leaves
		// errMsg null, so the caller is continued and receives -1.
		if(errMsg != null)
		{
			Util.alert(main.topShell, SWT.ICON_ERROR, RTStrings.get().RT_Error, errMsg);
		}
		else
		{
			// A caller code not listed here gets no continuation, but the refresh and power
			// restore below still run.
			switch(caller)
			{
			case CALLER_DETS_READ_ADDR:
				main.uiTop.uiRoster.locoDetail.uiLocoDets.continueOperationReadAddr(overallRC);
				break;
				
			case CALLER_DETS_RESET:
				main.uiTop.uiRoster.locoDetail.uiLocoDets.continueOperationReset(overallRC);
				break;

			case CALLER_DETS_READ_MANUFACTURER:
				main.uiTop.uiRoster.locoDetail.uiLocoDets.continueOperationReadManufacturer(overallRC);
				break;
				
			case CALLER_CVLIST_READ_ONE:
				main.uiTop.uiRoster.locoDetail.uiLocoCVs.continueOperationReadOne(overallRC);
				break;
				
			case CALLER_CVLIST_WRITE_ONE:
				main.uiTop.uiRoster.locoDetail.uiLocoCVs.continueOperationWriteOne(overallRC);
				break;
				
			case CALLER_FOOTER:
				main.uiFooter.continueOperation(overallRC);
				break;
				
			case CALLER_DETS_READ_DECODER_MODEL:
				main.uiTop.uiRoster.locoDetail.uiLocoDets.continueOperationReadDecoderModel(overallRC);
				break;
				
			case CALLER_DETS_EXTENDED_INFO:
				main.uiTop.uiRoster.locoDetail.uiLocoDets.continueOperationExtendedInfo(overallRC);
				break;
			}
		}
		
		// Ensure correct CV List is displayed
		main.uiTop.uiRoster.locoDetail.refresh();
		
		// If power was on before, turn it back on
	    if(main.restorePower  &&  main.restorePowerTo)
			main.dccSystem.forcePowerOn();
	}
	

	
	
	
	/**
	 * Free up memory
	 */
	public void dispose()
	{
		// Fields are cleared to release the references. The object must not be used after this.
		main = null;
		sheetCVs = null;
		locoRow = null;
	}
}
