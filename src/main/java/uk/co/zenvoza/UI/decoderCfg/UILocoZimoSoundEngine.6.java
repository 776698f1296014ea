package uk.co.zenvoza.UI.decoderCfg;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import uk.co.zenvoza.controls.CtlYCScale;

public class UILocoZimoSoundEngine {	
	
	Label[] labUserSound;		//Lables for user sound fKeyBtnPlus
	Text[] txtUserSoundNummer;	//User sounds numbers
	Combo[] comboUserSound;		//User sounds combo's
	Label[] labUserSoundVolumeReduce;		//Labels for user sound volume reduce
	Combo[] comboUserSoundVolumeReduce;		//User sound volume reduce combo's
	CtlYCScale[] scaleUserSoundVolumeReduce;	//User Sound Volume Reduce scales.
	
	Label labIDLE;
	Text txtIDLE;
	Combo comboIDLE;
	Label labIDLEVolumeReduce;
	Combo comboIDLEVolumeReduce;
	CtlYCScale scaleIDLEVolumeReduce;
	
	Label labCHANGEDIR;
	Text txtCHANGEDIR;
	Combo comboCHANGEDIR;
	Label labCHANGEDIRVolumeReduce;
	Combo comboCHANGEDIRVolumeReduce;
	CtlYCScale scaleCHANGEDIRVolumeReduce;

	Label labSETOFF;
	Text txtSETOFF;
	Combo comboSETOFF;
	Label labSETOFFVolumeReduce;
	Combo comboSETOFFVolumeReduce;
	CtlYCScale scaleSETOFFVolumeReduce;

	Text txtVirtualChuffRate;
	CtlYCScale scaleVirtualChuffRate;
	
	Text txtChuffRateStep1;
	CtlYCScale scaleChuffRateStep1;
	
	Combo comboCam;
	
	Text txtAccentedLeadChuff;
	CtlYCScale scaleAccentedLeadChuff;

	Text txtLongerChuffsAtLowSpeed;
	CtlYCScale scaleLongerChuffsAtLowSpeed;

	Text txtChuffOverlapEffectAtHighSpeed;
	CtlYCScale scaleChuffOverlapEffectAtHighSpeed;

	Label labBLOWOFFKey;
	Combo comboBLOWOFFKey;
	
	Label labBLOWOFF;
	Text txtBLOWOFF;
	Combo comboBLOWOFF;
	Label labBLOWOFFVolumeReduce;
	Combo comboBLOWOFFVolumeReduce;
	CtlYCScale scaleBLOWOFFVolumeReduce;
	
	Text txtBlowOffTime;
	CtlYCScale scaleBlowOffTime;
	
	Text txtBlowOffSetOffMinTime;
	CtlYCScale scaleBlowOffSetOffMinTime;

	Text txtLoadInfluence;
	CtlYCScale scaleLoadInfluence;

	Label labTURBO;
	Text txtTURBO;
	Combo comboTURBO;
	Label labTURBOVolumeReduce;
	Combo comboTURBOVolumeReduce;
	CtlYCScale scaleTURBOVolumeReduce;

	Text txtMaxTurboVolume;
	CtlYCScale scaleMaxTurboVolume;
	
	Text txtMinLoadForTurbo;
	CtlYCScale scaleMinLoadForTurbo;
	
	Text txtTurboPitchSpeedDependent;
	CtlYCScale scaleTurboPitchSpeedDependent;

	Text txtTurboFreqResponseIncrease;
	CtlYCScale scaleTurboFreqResponseIncrease;

	Text txtTurboFreqResponseDecrease;
	CtlYCScale scaleTurboFreqResponseDecrease;

	Label labPANTOUP;
	Text txtPANTOUP;
	Combo comboPANTOUP;
	Label labPANTOUPVolumeReduce;
	Combo comboPANTOUPVolumeReduce;
	CtlYCScale scalePANTOUPVolumeReduce;

	Label labPANTODOWN;
	Text txtPANTODOWN;
	Combo comboPANTODOWN;
	Label labPANTODOWNVolumeReduce;
	Combo comboPANTODOWNVolumeReduce;
	CtlYCScale scalePANTODOWNVolumeReduce;

	Label labPANTOSTOP;
	Text txtPANTOSTOP;
	Combo comboPANTOSTOP;
	Label labPANTOSTOPVolumeReduce;
	Combo comboPANTOSTOPVolumeReduce;
	CtlYCScale scalePANTOSTOPVolumeReduce;

	Text txtStartUpDelay;
	CtlYCScale scaleStartUpDelay;

	Text txtMasterVol;
	CtlYCScale scaleMasterVol;
	
	Text txtDrivingVol;
	CtlYCScale scaleDrivingVol;

	Text txtLoadChangeSuppression;
	CtlYCScale scaleLoadChangeSuppression;

	Text txtLoadChangeResponseTime;
	CtlYCScale scaleLoadChangeResponseTime;

	Text txtAccelThresholdFullLoad;
	CtlYCScale scaleAccelThresholdFullLoad;

	Text txtAccelSoundDuration;
	CtlYCScale scaleAccelSoundDuration;

	Text txtVolReductionThreshold;
	CtlYCScale scaleVolReductionThreshold;

	Text txtVolReductionDuration;
	CtlYCScale scaleVolReductionDuration;

	Text txtVolSlowSpeedNoLoad;
	CtlYCScale scaleVolSlowSpeedNoLoad;

	Text txtVolFullSpeedNoLoad;
	CtlYCScale scaleVolFullSpeedNoLoad;

	Text txtVolFullLoad;

	//*********************************************************************************************************
	//Routes modify events from the sound controls to the matching CV update.
	ModifyListener modListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			//*************************************************************************************************** user sound fKeyBtnPlus.
			for(int fLoop = 0;fLoop < 29;fLoop++) {
				int assignmentCV = calcAssignmentCV(fLoop);
				if (e.widget.equals(txtUserSoundNummer[fLoop])) {
					updateSoundAssignmentByTxt(assignmentCV, txtUserSoundNummer[fLoop], comboUserSound[fLoop], labUserSound[fLoop]);
					return;
				} else if (e.widget.equals(comboUserSound[fLoop])) {
					updateSoundAssignmentByCombo(assignmentCV, txtUserSoundNummer[fLoop], comboUserSound[fLoop], labUserSound[fLoop]);
					return;
				} else if (e.widget.equals(comboUserSoundVolumeReduce[fLoop])) {
					updateVolAdjustByCombo(assignmentCV + 1, comboUserSoundVolumeReduce[fLoop], scaleUserSoundVolumeReduce[fLoop], labUserSoundVolumeReduce[fLoop]);
					return;
				}
			}

			//Idle
			if (e.widget.equals(txtIDLE)) {
				updateSoundAssignmentByTxt(573, txtIDLE, comboIDLE, labIDLE);
				return;
			} else if (e.widget.equals(comboIDLE)) {
				updateSoundAssignmentByCombo(573, txtIDLE, comboIDLE, labIDLE);
				return;
			} else if (e.widget.equals(comboIDLEVolumeReduce)) {
				updateVolAdjustByCombo(574, comboIDLEVolumeReduce, scaleIDLEVolumeReduce, labIDLEVolumeReduce);
				return;
			} 
			
			//Change Direction
			if (e.widget.equals(txtCHANGEDIR)) {
				updateSoundAssignmentByTxt(575, txtCHANGEDIR, comboCHANGEDIR, labCHANGEDIR);
				return;
			} else if (e.widget.equals(comboCHANGEDIR)) {
				updateSoundAssignmentByCombo(575, txtCHANGEDIR, comboCHANGEDIR, labCHANGEDIR);
				return;
			} else if (e.widget.equals(comboCHANGEDIRVolumeReduce)) {
				updateVolAdjustByCombo(576, comboCHANGEDIRVolumeReduce, scaleCHANGEDIRVolumeReduce, labCHANGEDIRVolumeReduce);
				return;
			} 

			//Set Off
			if (e.widget.equals(txtSETOFF)) {
				updateSoundAssignmentByTxt(581, txtSETOFF, comboSETOFF, labSETOFF);
				return;
			} else if (e.widget.equals(comboSETOFF)) {
				updateSoundAssignmentByCombo(581, txtSETOFF, comboSETOFF, labSETOFF);
				return;
			} else if (e.widget.equals(comboSETOFFVolumeReduce)) {
				updateVolAdjustByCombo(582, comboSETOFFVolumeReduce, scaleSETOFFVolumeReduce, labSETOFFVolumeReduce);
				return;
			} 
			
			//Virtual Chuff Rate
			if (e.widget.equals(txtVirtualChuffRate)) {
				updateCVValueByTxt(267, txtVirtualChuffRate, scaleVirtualChuffRate, 0, 255);
				return;
			} 

			//Chuff Rate Step 1                                          
			if (e.widget.equals(txtChuffRateStep1)) {
				updateCVValueByTxt(354, txtChuffRateStep1, scaleChuffRateStep1, 0, 255);
				return;
			} 

			//Cam Setting.
			if (e.widget.equals(comboCam)) {
				updateComboCam();
				return;
			} 

			//Accented Lead Chuff
			if (e.widget.equals(txtAccentedLeadChuff)) {
				updateCVValueByTxt(269, txtAccentedLeadChuff, scaleAccentedLeadChuff, 0, 255);
				return;
			}

			//Longer Chuffs At Low Speed
			if (e.widget.equals(txtLongerChuffsAtLowSpeed)) {
				updateCVValueByTxt(270, txtLongerChuffsAtLowSpeed, scaleLongerChuffsAtLowSpeed, 0, 255);
				return;
			}

			//Chuff Overlap Effect At High Speed
			if (e.widget.equals(txtChuffOverlapEffectAtHighSpeed)) {
				updateCVValueByTxt(271, txtChuffOverlapEffectAtHighSpeed, scaleChuffOverlapEffectAtHighSpeed, 0, 255);
				return;
			}

			//Blow Off Key
			if (e.widget.equals(comboBLOWOFFKey)) {
				updateFKeyByCombo(312, comboBLOWOFFKey, labBLOWOFFKey);
				return;
			}
			
			//Blow Off
			if (e.widget.equals(txtBLOWOFF)) {
				updateSoundAssignmentByTxt(583, txtBLOWOFF, comboBLOWOFF, labBLOWOFF);
				return;
			} else if (e.widget.equals(comboBLOWOFF)) {
				updateSoundAssignmentByCombo(583, txtBLOWOFF, comboBLOWOFF, labBLOWOFF);
				return;
			} else if (e.widget.equals(comboBLOWOFFVolumeReduce)) {
				updateVolAdjustByCombo(584, comboBLOWOFFVolumeReduce, scaleBLOWOFFVolumeReduce, labBLOWOFFVolumeReduce);
				return;
			}
			
			//Blow Off Time
			if (e.widget.equals(txtBlowOffTime)) {
				updateCVValueByTxt(272, txtBlowOffTime, scaleBlowOffTime, 0, 255);
				return;
			} 

				//Blow off during set off minimum time
				if (e.widget.equals(txtBlowOffSetOffMinTime)) {
					updateCVValueByTxt(274, txtBlowOffSetOffMinTime, scaleBlowOffSetOffMinTime, 0, 255);
					return;
				} 
            
				//Load Influence  
				if (e.widget.equals(txtLoadInfluence)) {
					updateCVValueByTxt(280, txtLoadInfluence, scaleLoadInfluence, 0, 255);
					return;
				} 

				//Turbo
				if (e.widget.equals(txtTURBO)) {
					updateSoundAssignmentByTxt(599, txtTURBO, comboTURBO, labTURBO);
					return;
				} else if (e.widget.equals(comboTURBO)) {
					updateSoundAssignmentByCombo(599, txtTURBO, comboTURBO, labTURBO);
					return;
				} else if (e.widget.equals(comboTURBOVolumeReduce)) {
					updateVolAdjustByCombo(600, comboTURBOVolumeReduce, scaleTURBOVolumeReduce, labTURBOVolumeReduce);
					return;
				}

				//Max Turbo Volume
				if (e.widget.equals(txtMaxTurboVolume)) {
					updateCVValueByTxt(366, txtMaxTurboVolume, scaleMaxTurboVolume, 0, 255);
					return;
				} 

				//Min Load For Turbo
				if (e.widget.equals(txtMinLoadForTurbo)) {
					updateCVValueByTxt(369, txtMinLoadForTurbo, scaleMinLoadForTurbo, 0, 255);
					return;
				} 

				//Turbo Pitch Speed Dependent
				if (e.widget.equals(txtTurboPitchSpeedDependent)) {
					updateCVValueByTxt(367, txtTurboPitchSpeedDependent, scaleTurboPitchSpeedDependent, 0, 255);
					return;
				} 

				//Turbo Frequency Response Increase
				if (e.widget.equals(txtTurboFreqResponseIncrease)) {
					updateCVValueByTxt(370, txtTurboFreqResponseIncrease, scaleTurboFreqResponseIncrease, 0, 255);
					return;
				} 

				//Turbo Frequency Response Decrease
				if (e.widget.equals(txtTurboFreqResponseDecrease)) {
					updateCVValueByTxt(371, txtTurboFreqResponseDecrease, scaleTurboFreqResponseDecrease, 0, 255);
					return;
				} 

				//Pantograph Up
				if (e.widget.equals(txtPANTOUP)) {
					updateSoundAssignmentByTxt(593, txtPANTOUP, comboPANTOUP, labPANTOUP);
					return;
				} else if (e.widget.equals(comboPANTOUP)) {
					updateSoundAssignmentByCombo(593, txtPANTOUP, comboPANTOUP, labPANTOUP);
					return;
				} else if (e.widget.equals(comboPANTOUPVolumeReduce)) {
					updateVolAdjustByCombo(594, comboPANTOUPVolumeReduce, scalePANTOUPVolumeReduce, labPANTOUPVolumeReduce);
					return;
				}

				//Pantograph Down
				if (e.widget.equals(txtPANTODOWN)) {
					updateSoundAssignmentByTxt(595, txtPANTODOWN, comboPANTODOWN, labPANTODOWN);
					return;
				} else if (e.widget.equals(comboPANTODOWN)) {
					updateSoundAssignmentByCombo(595, txtPANTODOWN, comboPANTODOWN, labPANTODOWN);
					return;
				} else if (e.widget.equals(comboPANTODOWNVolumeReduce)) {
					updateVolAdjustByCombo(596, comboPANTODOWNVolumeReduce, scalePANTODOWNVolumeReduce, labPANTODOWNVolumeReduce);
					return;
				}

				//Pantograph Stop
				if (e.widget.equals(txtPANTOSTOP)) {
					updateSoundAssignmentByTxt(597, txtPANTOSTOP, comboPANTOSTOP, labPANTOSTOP);
					return;
				} else if (e.widget.equals(comboPANTOSTOP)) {
					updateSoundAssignmentByCombo(597, txtPANTOSTOP, comboPANTOSTOP, labPANTOSTOP);
					return;
				} else if (e.widget.equals(comboPANTOSTOPVolumeReduce)) {
					updateVolAdjustByCombo(598, comboPANTOSTOPVolumeReduce, scalePANTOSTOPVolumeReduce, labPANTOSTOPVolumeReduce);
					return;
				}

				//Startup Delay
				if (e.widget.equals(txtStartUpDelay)) {
					updateCVValueByTxt(273, txtStartUpDelay, scaleStartUpDelay, 0, 255);
					return;
				} 

				//Master Volume
				if (e.widget.equals(txtMasterVol)) {
					updateCVValueByTxt(266, txtMasterVol, scaleMasterVol, 0, 255);
					return;
				} 
				
				//Driving Volume 
				if (e.widget.equals(txtDrivingVol)) {
					updateCVValueByTxt(376, txtDrivingVol, scaleDrivingVol, 0, 255);
					return;
				} 

				//Load Change Suppression
				if (e.widget.equals(txtLoadChangeSuppression)) {
					updateCVValueByTxt(278, txtLoadChangeSuppression, scaleLoadChangeSuppression, 0, 255);
					return;
				} 

				//Load Change Response Time
				if (e.widget.equals(txtLoadChangeResponseTime)) {
					updateCVValueByTxt(279, txtLoadChangeResponseTime, scaleLoadChangeResponseTime, 0, 255);
					return;
				} 

				//Accelation Threshold for Full Load
				if (e.widget.equals(txtAccelThresholdFullLoad)) {
					updateCVValueByTxt(281, txtAccelThresholdFullLoad, scaleAccelThresholdFullLoad, 0, 255);
					return;
				} 

				//Accelation Sound Duration
				if (e.widget.equals(txtAccelSoundDuration)) {
					updateCVValueByTxt(282, txtAccelSoundDuration, scaleAccelSoundDuration, 0, 255);
					return;
				} 

				//Volume Reduction Threshold
				if (e.widget.equals(txtVolReductionThreshold)) {
					updateCVValueByTxt(284, txtVolReductionThreshold, scaleVolReductionThreshold, 0, 255);
					return;

				//Volume Reduction Duration
				} 
				if (e.widget.equals(txtVolReductionDuration)) {
					updateCVValueByTxt(285, txtVolReductionDuration, scaleVolReductionDuration, 0, 255);
					return;

				//Volume Slow Speed No Load 
				} 
				if (e.widget.equals(txtVolSlowSpeedNoLoad)) {
					updateCVValueByTxt(275, txtVolSlowSpeedNoLoad, scaleVolSlowSpeedNoLoad, 0, 255);
					return;

				//Volume Full Speed No Load
				} 
				if (e.widget.equals(txtVolFullSpeedNoLoad)) {
					updateCVValueByTxt(276, txtVolFullSpeedNoLoad, scaleVolFullSpeedNoLoad, 0, 255);
					return;

				//Volume Load Dependancy
				} 
				if (e.widget.equals(txtVolLoadDependency)) {
					updateCVValueByTxt(277, txtVolLoadDependency, scaleVolLoadDependency, 0, 255);
					return;

				//Volume Full Load
				} 
				if (e.widget.equals(txtVolFullLoad)) {
					updateCVValueByTxt(283, txtVolFullLoad, scaleVolFullLoad, 0, 255);
					return;
					
				//Volume Decel
				} 
				if (e.widget.equals(txtVolDecel)) {
					updateCVValueByTxt(286, txtVolDecel, scaleVolDecel, 0, 255);
					return;

				//Comes To Halt
				} 
				if (e.widget.equals(txtCOMETOHALT)) {
					updateSoundAssignmentByTxt(577, txtCOMETOHALT, comboCOMETOHALT, labCOMETOHALT);
					return;
				} else if (e.widget.equals(comboCOMETOHALT)) {
					updateSoundAssignmentByCombo(577, txtCOMETOHALT, comboCOMETOHALT, labCOMETOHALT);
					return;
				} else if (e.widget.equals(comboCOMETOHALTVolumeReduce)) {
					updateVolAdjustByCombo(578, comboCOMETOHALTVolumeReduce, scaleCOMETOHALTVolumeReduce, labCOMETOHALTVolumeReduce);
					return;
				}

				//Squeal Threshold
				if (e.widget.equals(txtSquealThreshold)) {
					updateCVValueByTxt(287, txtSquealThreshold, scaleSquealThreshold, 0, 255);
					return;
				} 

				//Brake Min Travel Time
				if (e.widget.equals(txtBrakeMinTravelTime)) {
					updateCVValueByTxt(288, txtBrakeMinTravelTime, scaleBrakeMinTravelTime, 0, 255);
					return;
				} 

				//Dynamic Brakes
				if (e.widget.equals(txtDYNBRAKES)) {
					updateSoundAssignmentByTxt(601, txtDYNBRAKES, comboDYNBRAKES, labDYNBRAKES);
					return;
				} else if (e.widget.equals(comboDYNBRAKES)) {
					updateSoundAssignmentByCombo(601, txtDYNBRAKES, comboDYNBRAKES, labDYNBRAKES);
					return;
				} else if (e.widget.equals(comboDYNBRAKESVolumeReduce)) {
					updateVolAdjustByCombo(602, comboDYNBRAKESVolumeReduce, scaleDYNBRAKESVolumeReduce, labDYNBRAKESVolumeReduce);
					return;
				}
				
				//Main Sounds Key
				if (e.widget.equals(comboMainSoundsKey)) {
					updateFKeyByCombo(310, comboMainSoundsKey, labMainSoundsKey);
					return;
				} 

				//User Sounds Key
				if (e.widget.equals(comboUserSoundsKey)) {
					updateFKeyByCombo(311, comboUserSoundsKey, labUserSoundsKey);
					return;
				} 

				//Mute Key
				if (e.widget.equals(comboMUTEKey)) {
					updateFKeyByCombo(313, comboMUTEKey, labMUTEKey);
					return;
				} 
				
				//Fade Time
				if (e.widget.equals(txtFadeTime)) {
					updateCVValueByTxt(314, txtFadeTime, scaleFadeTime, 0, 255);
					return;
				} 

				//Volume Up F Key
				if (e.widget.equals(comboVolUpKey)) {
					updateFKeyByCombo(397, comboVolUpKey, labVolUpKey);
					return;
				} 

				//Volume Down F Key
				if (e.widget.equals(comboVolDownKey)) {
					updateFKeyByCombo(396, comboVolDownKey, labVolDownKey);
					return;
				}
				 
				//Max Volume Up
				if (e.widget.equals(txtMaxVolUp)) {
					updateCVValueByTxt(395, txtMaxVolUp, scaleMaxVolUp, 0, 255);
					return;
				} 

				//Quick Select F Key
				if (e.widget.equals(comboQuickSelectKey)) {
					updateFKeyByCombo(345, comboQuickSelectKey, labQuickSelectKey);
					updateExtraQuickSelectsDesc();
					return;
				} 
				
				//Extra Quick Select
				if (e.widget.equals(comboExtraQuickSelects)) {
					updateNumericByCombo(835, comboExtraQuickSelects, labExtraQuickSelects);
					updateExtraQuickSelectsDesc();
					return;
				} 
				
				//SpeedLock F Key
				if (e.widget.equals(comboSpeedLockKey)) {
					updateFKeyByCombo(356, comboSpeedLockKey, labSpeedLockKey);
					return;
				} 
				
				//Coast F Key
				if (e.widget.equals(comboCoastKey)) {
					updateFKeyByCombo(374, comboCoastKey, labCoastKey);
					return;
				} 

	            //Coast Speed Step
	            if (e.widget.equals(txtCoastSpeedStep)) {
	            		updateCVValueByTxt(375, txtCoastSpeedStep, scaleCoastSpeedStep, 0, 255);
	            		return;
	            } 

	            //Coast Auto Threshold
	            if (e.widget.equals(txtCoastAutoThreshold)) {
					updateCVValueByTxt(398, txtCoastAutoThreshold, scaleCoastAutoThreshold, 0, 255);
					return;
	            } 

	            //Notch F Key
	            if (e.widget.equals(comboNotchKey)) {
					updateFKeyByCombo(339, comboNotchKey, labNotchKey);
					return;
	            }

	            //Notch Level
	            if (e.widget.equals(txtNotchLevel)) {
					updateCVValueByTxt(340, txtNotchLevel, scaleNotchLevel, 0, 255);
					return;
	            }
	            
	            //Solo F Key
	            if (e.widget.equals(comboSoloKey)) {
					updateFKeyByCombo(347, comboSoloKey, labSoloKey);
					return;
	            }
	            
	            //Solo F Key
	            if (e.widget.equals(comboSoloKey)) {
					updateFKeyByCombo(347, comboSoloKey, labSoloKey);
					return;
				}
				 
	            //Solo Limit Speed Step
	            if (e.widget.equals(txtSoloLimitSpeedStep389)) {
					updateCVValueByTxt(389, txtSoloLimitSpeedStep389, scaleSoloLimitSpeedStep389, 0, 255);
					return;
	            }
	            
	            //Solo Momentum
	            if (e.widget.equals(txtSoloMomentum390)) {
					updateCVValueByTxt(390, txtSoloMomentum390, scaleSoloMomentum390, 0, 255);
					return;
	            }
	            
	            //Solo Idle Speed Step
	            if (e.widget.equals(txtSoloIdleSpeedStep391)) {
					updateCVValueByTxt(391, txtSoloIdleSpeedStep391, scaleSoloIdleSpeedStep391, 0, 255);
					return;
				}
	            
				//Thyrstor
				if (e.widget.equals(txtTHYRISTOR)) {
					updateSoundAssignmentByTxt(579, txtTHYRISTOR, comboTHYRISTOR, labTHYRISTOR);
					return;
				} else if (e.widget.equals(comboTHYRISTOR)) {
					updateSoundAssignmentByCombo(579, txtTHYRISTOR, comboTHYRISTOR, labTHYRISTOR);
					return;
				} else if (e.widget.equals(comboTHYRISTORVolumeReduce)) {
					updateVolAdjustByCombo(580, comboTHYRISTORVolumeReduce, scaleTHYRISTORVolumeReduce, labTHYRISTORVolumeReduce);
					return;
				}

				//Thyristor 2
				if (e.widget.equals(txtTHYRISTOR2)) {
					updateSoundAssignmentByTxt(591, txtTHYRISTOR2, comboTHYRISTOR2, labTHYRISTOR2);
					return;
				} else if (e.widget.equals(comboTHYRISTOR2)) {
					updateSoundAssignmentByCombo(591, txtTHYRISTOR2, comboTHYRISTOR2, labTHYRISTOR2);
					return;
				} else if (e.widget.equals(comboTHYRISTOR2VolumeReduce)) {
					updateVolAdjustByCombo(592, comboTHYRISTOR2VolumeReduce, scaleTHYRISTOR2VolumeReduce, labTHYRISTOR2VolumeReduce);
					return;
				} 
				
	            //Thyristor 2 Threshold
	            if (e.widget.equals(txtThyristor2Threshold)) {
					updateCVValueByTxt(362, txtThyristor2Threshold, scaleThyristor2Threshold, 0, 255);
					return;
	            }
	            
	            //THYRISTOR - Pitch 
	            if (e.widget.equals(txtThyristorPitch)) {
					updateCVValueByTxt(289, txtThyristorPitch, scaleThyristorPitch, 0, 255);
					return;
	            }

	            //THYRISTOR - Pitch Medium
	            if (e.widget.equals(txtThyristorPitchMedium)) {
					updateCVValueByTxt(290, txtThyristorPitchMedium, scaleThyristorPitchMedium, 0, 255);
					return;
	            }

	            //THYRISTOR - Pitch Max
	            if (e.widget.equals(txtThyristorPitchMax)) {
					updateCVValueByTxt(291, txtThyristorPitchMax, scaleThyristorPitchMax, 0, 255);
					return;
	            }
	            
	            //Thyristor Pitch Increase Speed Step 
	            if (e.widget.equals(txtThyristorSpeedStepForPitchIncrease)) {
					updateCVValueByTxt(292, txtThyristorSpeedStepForPitchIncrease, scaleThyristorSpeedStepForPitchIncrease, 0, 255);
					return;
				} 

	            //THYRISTOR - Cruising Vol
	            if (e.widget.equals(txtThyristorCruisingVol)) {
					updateCVValueByTxt(293, txtThyristorCruisingVol, scaleThyristorCruisingVol, 0, 255);
					return;
	            }
	            
	            //THYRISTOR - Accel Vol
	            if (e.widget.equals(txtThyristorAccelVol)) {
					updateCVValueByTxt(294, txtThyristorAccelVol, scaleThyristorAccelVol, 0, 255);
					return;
	            }
	            
	            //THYRISTOR - Decel Vol
	            if (e.widget.equals(txtThyristorDecelVol)) {
					updateCVValueByTxt(295, txtThyristorDecelVol, scaleThyristorDecelVol, 0, 255);
					return;
	            }
	            
	            //THYRISTOR - Volume Reduction at high Speed
	            if (e.widget.equals(txtThyristorVolReductionAtHighSpeed)) {
					updateCVValueByTxt(357, txtThyristorVolReductionAtHighSpeed, scaleThyristorVolReductionAtHighSpeed, 0, 255);
					return;
	            }

				//EMOTOR
				if (e.widget.equals(txtEMOTOR)) {
					updateSoundAssignmentByTxt(585, txtEMOTOR, comboEMOTOR, labEMOTOR);
					return;
				} else if (e.widget.equals(comboEMOTOR)) {
					updateSoundAssignmentByCombo(585, txtEMOTOR, comboEMOTOR, labEMOTOR);
					return;
				} else if (e.widget.equals(comboEMOTORVolumeReduce)) {
					updateVolAdjustByCombo(586, comboEMOTORVolumeReduce, scaleEMOTORVolumeReduce, labEMOTORVolumeReduce);
					return;
				}

				//Eletric Motor Maximum Volume
				if (e.widget.equals(txtEMOTORMaxVol)) {
					updateCVValueByTxt(296, txtEMOTORMaxVol, scaleEMOTORMaxVol, 0, 255);
					return;
				} 

				//Electric Motor Volume During Accel
				if (e.widget.equals(txtEMOTORAccelVol)) {
					updateCVValueByTxt(372, txtEMOTORAccelVol, scaleEMOTORAccelVol, 0, 255);
					return;
				} 

				//Electric Motor Volume During Decel
				if (e.widget.equals(txtEMOTORDecelVol)) {
					updateCVValueByTxt(373, txtEMOTORDecelVol, scaleEMOTORDecelVol, 0, 255);
					return;
				} 
				
				//Electric Motor Speed Step For Minimum Volume
				if (e.widget.equals(txtEMOTORSpeedStepForMinVol)) {
					updateCVValueByTxt(297, txtEMOTORSpeedStepForMinVol, scaleEMOTORSpeedStepForMinVol, 0, 255);
					return;
				} 
				
				//Electric Motor Speed Step For Maximum Volume
				if (e.widget.equals(txtEMOTORSpeedStepForMaxVol)) {
					updateCVValueByTxt(298, txtEMOTORSpeedStepForMaxVol, scaleEMOTORSpeedStepForMaxVol, 0, 255);
					return;
				} 

				//Electric Motor Pitch dependent on speed
				if (e.widget.equals(txtEMOTORPitchDependentOnSpeed)) {
					updateCVValueByTxt(299, txtEMOTORPitchDependentOnSpeed, scaleEMOTORPitchDependentOnSpeed, 0, 255);
					return;
				} 

				//Switch Gear Clicks
				if (e.widget.equals(txtSWITCHGEAR)) {
					updateSoundAssignmentByTxt(589, txtSWITCHGEAR, comboSWITCHGEAR, labSWITCHGEAR);
					return;
				} else if (e.widget.equals(comboSWITCHGEAR)) {
					updateSoundAssignmentByCombo(589, txtSWITCHGEAR, comboSWITCHGEAR, labSWITCHGEAR);
					return;
				} else if (e.widget.equals(comboSWITCHGEARVolumeReduce)) {
					updateVolAdjustByCombo(590, comboSWITCHGEARVolumeReduce, scaleSWITCHGEARVolumeReduce, labSWITCHGEARVolumeReduce);
					return;
				} 
				
	            //Switch Gear Lock out after start up
	            if (e.widget.equals(txtSWITCHGEARLockOutAfterStartUp)) {
					updateCVValueByTxt(350, txtSWITCHGEARLockOutAfterStartUp, scaleSWITCHGEARLockOutAfterStartUp, 0, 255);
					return;
	            }

	            //Switch Gear Steps during acceleration
	            if (e.widget.equals(txtSWITCHGEARStepsDuringAccel)) {
	            	updateCVValueByTxt(359, txtSWITCHGEARStepsDuringAccel, scaleSWITCHGEARStepsDuringAccel, 0, 255);
	            	return;
	            }

	            //Switch Gear playback time after stop
	            if (e.widget.equals(txtSWITCHGEARPlaybackTimeAfterStop)) {
	            	updateCVValueByTxt(360, txtSWITCHGEARPlaybackTimeAfterStop, scaleSWITCHGEARPlaybackTimeAfterStop, 0, 255);
	            	return;
	            }

	            //Switch Gear Playback delay
	            if (e.widget.equals(txtSWITCHGEARPlaybackDelayGap)) {
	            	updateCVValueByTxt(361, txtSWITCHGEARPlaybackDelayGap, scaleSWITCHGEARPlaybackDelayGap, 0, 255);
	            	return;
	            }

	            //Divide speed into X steps during acceleration and deceleration
	            if (e.widget.equals(txtSWITCHGEARDivideSpeedIntoSteps)) {
	            	updateCVValueByTxt(363, txtSWITCHGEARDivideSpeedIntoSteps, scaleSWITCHGEARDivideSpeedIntoSteps, 0, 255);
	            	return;
	            }

		}
	};
}
