package uk.co.zenvoza.UI.decoderCfg;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandItem;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.util.Common;

public class UILocoZimoSoundEngine {
	public ScrolledComposite sComp = null;
	public Composite comp = null;

	ExpandItem eItemAssignment = null;
	ExpandItem eItemSteam = null;
	ExpandItem eItemDiesel = null;
	ExpandItem eItemSchedule = null;
	ExpandItem eItemVolume = null;
	ExpandItem eItemBrake = null;
	ExpandItem eItemFKeys = null;
	ExpandItem eItemThyristor = null;
	ExpandItem eItemEMotor = null;
	ExpandItem eItemSwitchGear = null;
	

	/***********************************************************************************************
	 * List camera styles
	 * 
	 * @return - 				- Array of Camera Names
	 */
	private String[] listCamStyles(){
		String[] camStyles = new String[6];

		camStyles[0] = RTStrings.get().RT_Cam_Virtual + ") - CV#268=0";
		camStyles[1] = RTStrings.get().RT_Cam_Real1 + ") - CV#268=1";
		camStyles[2] = RTStrings.get().RT_Cam_Real2 + ") - CV#268=2";
		camStyles[3] = RTStrings.get().RT_Cam_Real3 + ") - CV#268=3";
		camStyles[4] = RTStrings.get().RT_Cam_Real4 + ") - CV#268=4";
		camStyles[5] = RTStrings.get().RT_Cam_Artic + ") - CV#268=192";

		return camStyles;

	}		// listCamStyles

	/***********************************************************************************************
	 * Calculate the CV for a given function key
	 * 
	 * @return the cv
	 */
	private int calcAssignmentCV( int fKey ){
		int assignmentCV;

		if( fKey == 0 ){
			assignmentCV = 570;					// Alternative F0, special CV
		} else if( fKey >= 20 ){				// Start of extended F Keys
			assignmentCV = 673 + 3*(fKey-20);
		} else {
			assignmentCV = 513 + 3*(fKey-1);
		}

		return assignmentCV;
	}	// calcAssignmentCV

	/***********************************************************************************************
	 * Calculate the scrolled composite size
	 */
	private void calcSCompSize(){
		PCTMain.topDisplay.asyncExec(new Runnable(){
			public void run(){
				int sz = 50;		// Arbitrary antic
				sz += eItemAssignment.getHeaderHeight();
				sz += eItemSteam.getHeaderHeight();
				sz += eItemDiesel.getHeaderHeight();
				sz += eItemSchedule.getHeaderHeight();
				sz += eItemVolume.getHeaderHeight();
				sz += eItemBrake.getHeaderHeight();
				sz += eItemFKeys.getHeaderHeight();
				sz += eItemThyristor.getHeaderHeight();
				sz += eItemEMotor.getHeaderHeight();
				sz += eItemSwitchGear.getHeaderHeight();

				if( eItemAssignment.getExpanded()){
					sz += eItemAssignment.getHeight();
				}
				if( eItemSteam.getExpanded()){
					sz += eItemSteam.getHeight();
				}
				if( eItemDiesel.getExpanded()){
					sz += eItemDiesel.getHeight();
				}
				if( eItemSchedule.getExpanded()){
					sz += eItemSchedule.getHeight();
				}
				if( eItemVolume.getExpanded()){
					sz += eItemVolume.getHeight();
				}
				if( eItemBrake.getExpanded()){
					sz += eItemBrake.getHeight();
				}
				if( eItemFKeys.getExpanded()){
					sz += eItemFKeys.getHeight();
				}
				if( eItemThyristor.getExpanded()){
					sz += eItemThyristor.getHeight();
				}
				if( eItemEMotor.getExpanded()){
					sz += eItemEMotor.getHeight();
				}
				if( eItemSwitchGear.getExpanded()){
					sz += eItemSwitchGear.getHeight();
				}

				CtlUtil.setSCompSize(sComp, comp, Common.PANEL_MIN_WIDTH_ZSOUND, Common.STANDARD_V_MARGIN*2+sz);
				sComp.layout();
				comp.layout();
				sComp.getParent().layout();
			}
		});
	}	// calcSCompSize



}	// end Zimo Sound Engine
