package uk.co.zenvoza.UI.decoderCfg;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.util.Util;

public class UILocoZimoSoundEngine {

	//shared vars
	private PCTMain main;
	public UILocoRow locoRow;

    //User sound options, one button per function key
    Button[] butUserSoundLooping;
    Button[] butUserSoundShort;
    
	
	Button but4XChuffRate;
	Button butCrossFadeChuffs;
	Button butChuffRateIncLessAtHighSpeed;
	Button butDieselLoopTermination;
	Button butDontWaitForIdleSoundToFinish;
	Button butDelayDepartureUntilSpinUp;
	Button butWaitForSETOFFToFinish;
	
	
	Button butMUTEInvert;
	
	
	//SOLO		
	Button butSoloDieselStepsUnlimited;
	Button butSoloMomentumRedcution;
	Button butSoloLowSpeedIdle;
	Button butSoloDisable2ndSmoke;
	Button butSoloSuppressBrakeSqueal;
	
	
	//OTHER Options
	Button butThyristorLouderOnBraking;
	Button butThyristorOffBeforeMoving;
	
	
	SelectionListener butSelListener=new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {

			//USER SOUNDS mode
			for (int fLoop = 0; fLoop <29; fLoop++) {
				
				//LOOPING
				if (e.widget.equals(butUserSoundLooping[fLoop])) {
		    		int assignmentCV=calcAssignmentCV(fLoop);
		    		
		    		if (updateCVBit(assignmentCV+2, 3, butUserSoundLooping[fLoop].getSelection())) {
            			Util.setSyncColour(main, butUserSoundLooping[fLoop], 'U');
            			locoRow.setDirty(true);
            		}

					return;
				}	
				
				//SHORTNING
				if (e.widget.equals(butUserSoundShort[fLoop])) {
		    		int assignmentCV=calcAssignmentCV(fLoop);

		    		if (updateCVBit(assignmentCV+2, 6, butUserSoundShort[fLoop].getSelection())) {
            			Util.setSyncColour(main, butUserSoundShort[fLoop], 'U');
            			locoRow.setDirty(true);
            		}
			    	
					return;
				}			
				
			}
						
				
			//CROSS FADE
			if (e.widget.equals(butCrossFadeChuffs)) {
	    		if (updateCVBit(394, 5, butCrossFadeChuffs.getSelection())) {
        			Util.setSyncColour(main, butCrossFadeChuffs, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}			
			
			//4X Chuff
			if (e.widget.equals(but4XChuffRate)) {
	    		if (updateCVBit(393, 6, but4XChuffRate.getSelection())) {
            			Util.setSyncColour(main, but4XChuffRate, 'U');
            			locoRow.setDirty(true);
            		}
				return;
			}
			
			
			//SOLO diesel step
			if (e.widget.equals(butSoloDieselStepsUnlimited)) {
	    		if (updateCVBit(348, 0, butSoloDieselStepsUnlimited.getSelection())) {
            			Util.setSyncColour(main, butSoloDieselStepsUnlimited, 'U');
            			locoRow.setDirty(true);
            		}
				return;
			}
			
			//SOLO Momentum reduction
			if (e.widget.equals(butSoloMomentumRedcution)) {
	    		if (updateCVBit(348, 1, butSoloMomentumRedcution.getSelection())) {
            			Util.setSyncColour(main, butSoloMomentumRedcution, 'U');
            			locoRow.setDirty(true);
            		}
				return;
			}
			
			//SOLO Lowspeed idle mod
			if (e.widget.equals(butSoloLowSpeedIdle)) {
	    		if (updateCVBit(348, 2, butSoloLowSpeedIdle.getSelection())) {
        			Util.setSyncColour(main, butSoloLowSpeedIdle, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}
			
			//SOLO disable second smoke chamber
			if (e.widget.equals(butSoloDisable2ndSmoke)) {
	    		if (updateCVBit(348, 3, butSoloDisable2ndSmoke.getSelection())) {
        			Util.setSyncColour(main, butSoloDisable2ndSmoke, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}
			
			//SOLO suppress brake squeal
			if (e.widget.equals(butSoloSuppressBrakeSqueal)) {
	    		if (updateCVBit(348, 4, butSoloSuppressBrakeSqueal.getSelection())) {
        			Util.setSyncColour(main, butSoloSuppressBrakeSqueal, 'U');
        			locoRow.setDirty(true);
        			
        		}
				return;
			}
			

			//Chuff Rate Increase
			if (e.widget.equals(butChuffRateIncLessAtHighSpeed)) {
	    		if (updateCVBit(158, 4, butChuffRateIncLessAtHighSpeed.getSelection())) {
        			Util.setSyncColour(main, butChuffRateIncLessAtHighSpeed, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}
			
			// diesel loop termination
			if (e.widget.equals(butDieselLoopTermination)) {
	    		if (updateCVBit(158, 3, butDieselLoopTermination.getSelection())) {
        			Util.setSyncColour(main, butDieselLoopTermination, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}
			

			//DON'T Wait for idle cycle to end
			if (e.widget.equals(butDontWaitForIdleSoundToFinish)) {
	    		if (updateCVBit(154, 1, butDontWaitForIdleSoundToFinish.getSelection())) {
        			Util.setSyncColour(main, butDontWaitForIdleSoundToFinish, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}
			
			//Delay departure until spin up is completed
			if (e.widget.equals(butDelayDepartureUntilSpinUp)) {
	    		if (updateCVBit(154, 2, butDelayDepartureUntilSpinUp.getSelection())) {
        			Util.setSyncColour(main, butDelayDepartureUntilSpinUp, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}
			
			//Wait for setOFF to finish
			if (e.widget.equals(butWaitForSETOFFToFinish)) {
	    		if (updateCVBit(154, 7, butWaitForSETOFFToFinish.getSelection())) {
        			Util.setSyncColour(main, butWaitForSETOFFToFinish, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}
			
			
			
			//MUTE INVERT
			if (e.widget.equals(butMUTEInvert)) {
	    		LocoCV locCV;
	    		int oldVal=locoRow.loco.getLocoCVValue(313);   //(cv 313)
	    		int newVal=oldVal; 
	    		
	    		//Inverted mute logic is held as CV313 plus 100
	    		
	    		if (butMUTEInvert.getSelection()) {
	    			if (oldVal>=100) 
	    				return;
	    			 newVal+=100;	    			 
	    		}
	    		else {
	    			if (oldVal<100) 
	    				return;
	    			 newVal-=100;		    			
	    		}
	    		
	    		
	    		locCV=locoRow.loco.setLocoCV(313,newVal,-2,-2);
				if (locCV!=null)
					locCV.syncState='U';
				
				Util.setSyncColour(main, butMUTEInvert,'U');
				locoRow.setDirty(true);

			
			return;
			
			}
			
			//Thristor sounds
			if (e.widget.equals(butThyristorLouderOnBraking)) {
	    		if (updateCVBit(158, 6, butThyristorLouderOnBraking.getSelection())) {
        			Util.setSyncColour(main, butThyristorLouderOnBraking, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}
			
			if (e.widget.equals(butThyristorOffBeforeMoving)) {
	    		if (updateCVBit(394, 7, butThyristorOffBeforeMoving.getSelection())) {
        			Util.setSyncColour(main, butThyristorOffBeforeMoving, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}

			
			
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		
		
	};
	
	

	
}
