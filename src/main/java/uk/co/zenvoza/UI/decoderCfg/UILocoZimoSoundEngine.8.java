package uk.co.zenvoza.UI.decoderCfg;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import uk.co.zenvoza.controls.CtlYCScale;

public class UILocoZimoSoundEngine  {

	Label labUserSoundVolumeReduce[];
	Combo comboUserSoundVolumeReduce[];
	CtlYCScale scaleUserSoundVolumeReduce[];

	Label labIDLEVolumeReduce;
	Combo comboIDLEVolumeReduce;
	CtlYCScale scaleIDLEVolumeReduce;

	Label labCHANGEDIRVolumeReduce;
	Combo comboCHANGEDIRVolumeReduce;
	CtlYCScale scaleCHANGEDIRVolumeReduce;
	
	Label labSETOFFVolumeReduce;
	Combo comboSETOFFVolumeReduce;
	CtlYCScale scaleSETOFFVolumeReduce;
	
	Text txtVirtualChuffRate;
	CtlYCScale scaleVirtualChuffRate;
	
	Text txtChuffRateStep1;
	CtlYCScale scaleChuffRateStep1;

	Text txtAccentedLeadChuff;
	CtlYCScale scaleAccentedLeadChuff;
	
	Text txtLongerChuffsAtLowSpeed;
	CtlYCScale scaleLongerChuffsAtLowSpeed;
	
	Text txtChuffOverlapEffectAtHighSpeed;
	CtlYCScale scaleChuffOverlapEffectAtHighSpeed;
	
	Label labBLOWOFFVolumeReduce;
	Combo comboBLOWOFFVolumeReduce;
	CtlYCScale scaleBLOWOFFVolumeReduce;
	
	Text txtBlowOffTime;
	CtlYCScale scaleBlowOffTime;
	
	Text txtBlowOffSetOffMinTime;
	CtlYCScale scaleBlowOffSetOffMinTime;
	
	Text txtLoadInfluence;
	CtlYCScale scaleLoadInfluence;
	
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

	Label labPANTOUPVolumeReduce;
	Combo comboPANTOUPVolumeReduce;
	CtlYCScale scalePANTOUPVolumeReduce;

	Label labPANTODOWNVolumeReduce;
	Combo comboPANTODOWNVolumeReduce;
	CtlYCScale scalePANTODOWNVolumeReduce;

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
	
	Text txtVolLoadDependency;
	CtlYCScale scaleVolLoadDependency;

	Text txtVolFullLoad;
	CtlYCScale scaleVolFullLoad;
	
	Text txtVolDecel;
	CtlYCScale scaleVolDecel;
	
	Label labCOMETOHALTVolumeReduce;
	Combo comboCOMETOHALTVolumeReduce;
	CtlYCScale scaleCOMETOHALTVolumeReduce;
	
	Text txtSquealThreshold;
	CtlYCScale scaleSquealThreshold;

	Text txtBrakeMinTravelTime;
	CtlYCScale scaleBrakeMinTravelTime;
	
	Label labDYNBRAKESVolumeReduce;
	Combo comboDYNBRAKESVolumeReduce;
	CtlYCScale scaleDYNBRAKESVolumeReduce;
	
	Text txtFadeTime;
	CtlYCScale scaleFadeTime;
	
	Text txtMaxVolUp;
	CtlYCScale scaleMaxVolUp;
	
	Text txtCoastSpeedStep;
	Text txtNotchLevel;


	// Maps each sound-setting slider to its matching CV or volume-reduction update
	Listener listener = new Listener() {
		@Override
		public void handleEvent(Event e) {

			for (int fLoop = 0; fLoop < 29; fLoop++) {
				if (e.widget.equals(scaleUserSoundVolumeReduce[fLoop]) ) {
					int assignmentCV = calcAssignmentCV(fLoop);
					updateVolReductionByScale(assignmentCV + 1, scaleUserSoundVolumeReduce[fLoop], comboUserSoundVolumeReduce[fLoop], labUserSoundVolumeReduce[fLoop]);
					return;
				}
			}
			
			if (e.widget.equals(scaleIDLEVolumeReduce)) {
				updateVolReductionByScale(574, scaleIDLEVolumeReduce, comboIDLEVolumeReduce, labIDLEVolumeReduce);
				return;
			}
			if (e.widget.equals(scaleCHANGEDIRVolumeReduce)) {
				updateVolReductionByScale(576, scaleCHANGEDIRVolumeReduce, comboCHANGEDIRVolumeReduce, labCHANGEDIRVolumeReduce);
				return;
			}
			if (e.widget.equals(scaleSETOFFVolumeReduce)) {
				updateVolReductionByScale(582, scaleSETOFFVolumeReduce, comboSETOFFVolumeReduce, labSETOFFVolumeReduce);
				return;
			}	
			if (e.widget.equals(scaleVirtualChuffRate)) {
				updateCVByScale(267, scaleVirtualChuffRate, txtVirtualChuffRate, 0, 255);
				return;
			}
			if (e.widget.equals(scaleChuffRateStep1)) {
				updateCVByScale(354, scaleChuffRateStep1, txtChuffRateStep1, 0, 255);
				return;
			}
			if (e.widget.equals(scaleAccentedLeadChuff)) {
				updateCVByScale(269, scaleAccentedLeadChuff, txtAccentedLeadChuff, 0, 255);
				return;
			}
			if (e.widget.equals(scaleLongerChuffsAtLowSpeed)) {
				updateCVByScale(270, scaleLongerChuffsAtLowSpeed, txtLongerChuffsAtLowSpeed, 0, 255);
				return;
			}
			if (e.widget.equals(scaleChuffOverlapEffectAtHighSpeed)) {
				updateCVByScale(271, scaleChuffOverlapEffectAtHighSpeed, txtChuffOverlapEffectAtHighSpeed, 0, 255);
				return;
			}
			if (e.widget.equals(scaleBLOWOFFVolumeReduce)) {
				updateVolReductionByScale(584, scaleBLOWOFFVolumeReduce, comboBLOWOFFVolumeReduce, labBLOWOFFVolumeReduce);
				return;
			}
			if (e.widget.equals(scaleBlowOffTime)) {
				updateCVByScale(272, scaleBlowOffTime, txtBlowOffTime, 0, 255);
				return;
			}
			if (e.widget.equals(scaleBlowOffSetOffMinTime)) {
				updateCVByScale(274, scaleBlowOffSetOffMinTime, txtBlowOffSetOffMinTime, 0, 255);
				return;
			}
			if (e.widget.equals(scaleLoadInfluence)) {
				updateCVByScale(280, scaleLoadInfluence, txtLoadInfluence, 0, 255);
				return;
			}
			if (e.widget.equals(scaleTURBOVolumeReduce)) {
				updateVolReductionByScale(600, scaleTURBOVolumeReduce, comboTURBOVolumeReduce, labTURBOVolumeReduce);
				return;
			}
			if (e.widget.equals(scaleMaxTurboVolume)) {
				updateCVByScale(366, scaleMaxTurboVolume, txtMaxTurboVolume, 0, 255);
				return;
			}
			if (e.widget.equals(scaleMinLoadForTurbo)) {
				updateCVByScale(369, scaleMinLoadForTurbo, txtMinLoadForTurbo, 0, 255);
				return;
			}
			if (e.widget.equals(scaleTurboPitchSpeedDependent)) {
				updateCVByScale(367, scaleTurboPitchSpeedDependent, txtTurboPitchSpeedDependent, 0, 255);
				return;
			}
			if (e.widget.equals(scaleTurboFreqResponseIncrease)) {
				updateCVByScale(370, scaleTurboFreqResponseIncrease, txtTurboFreqResponseIncrease, 0, 255);
				return;
			}
			if (e.widget.equals(scaleTurboFreqResponseDecrease)) {
				updateCVByScale(371, scaleTurboFreqResponseDecrease, txtTurboFreqResponseDecrease, 0, 255);
				return;
			}
			if (e.widget.equals(scalePANTOUPVolumeReduce)) {
				updateVolReductionByScale(594, scalePANTOUPVolumeReduce, comboPANTOUPVolumeReduce, labPANTOUPVolumeReduce);
				return;
			}
			if (e.widget.equals(scalePANTODOWNVolumeReduce)) {
				updateVolReductionByScale(596, scalePANTODOWNVolumeReduce, comboPANTODOWNVolumeReduce, labPANTODOWNVolumeReduce);
				return;
			}
			if (e.widget.equals(scalePANTOSTOPVolumeReduce)) {
				updateVolReductionByScale(598, scalePANTOSTOPVolumeReduce, comboPANTOSTOPVolumeReduce, labPANTOSTOPVolumeReduce);
				return;
			}
			if (e.widget.equals(scaleStartUpDelay)) {
				updateCVByScale(273, scaleStartUpDelay, txtStartUpDelay, 0, 255);
				return;
			}
			if (e.widget.equals(scaleMasterVol)) {
				updateCVByScale(266, scaleMasterVol, txtMasterVol, 0, 255);
				return;
			}
			if (e.widget.equals(scaleDrivingVol)) {
				updateCVByScale(376, scaleDrivingVol, txtDrivingVol, 0, 255);
				return;
			}
			if (e.widget.equals(scaleLoadChangeSuppression)) {
				updateCVByScale(278, scaleLoadChangeSuppression, txtLoadChangeSuppression, 0, 255);
				return;
			}
			if (e.widget.equals(scaleLoadChangeResponseTime)) {
				updateCVByScale(279, scaleLoadChangeResponseTime, txtLoadChangeResponseTime, 0, 255);
				return;
			}
			if (e.widget.equals(scaleAccelThresholdFullLoad)) {
				updateCVByScale(281, scaleAccelThresholdFullLoad, txtAccelThresholdFullLoad, 0, 255);
				return;
			}
			if (e.widget.equals(scaleAccelSoundDuration)) {
				updateCVByScale(282, scaleAccelSoundDuration, txtAccelSoundDuration, 0, 255);
				return;
			}
			if (e.widget.equals(scaleVolReductionThreshold)) {
				updateCVByScale(284, scaleVolReductionThreshold, txtVolReductionThreshold, 0, 255);
				return;
			}
			if (e.widget.equals(scaleVolReductionDuration)) {
				updateCVByScale(285, scaleVolReductionDuration, txtVolReductionDuration, 0, 255);
				return;
			}
			if (e.widget.equals(scaleVolSlowSpeedNoLoad)) {
				updateCVByScale(275, scaleVolSlowSpeedNoLoad, txtVolSlowSpeedNoLoad, 0, 255);
				return;
			}
			if (e.widget.equals(scaleVolFullSpeedNoLoad)) {
				updateCVByScale(276, scaleVolFullSpeedNoLoad, txtVolFullSpeedNoLoad, 0, 255);
				return;
			}
			if (e.widget.equals(scaleVolLoadDependency)) {
				updateCVByScale(277, scaleVolLoadDependency, txtVolLoadDependency, 0, 255);
				return;
			}
			if (e.widget.equals(scaleVolFullLoad)) {
				updateCVByScale(283, scaleVolFullLoad, txtVolFullLoad, 0, 255);
				return;
			}
			if (e.widget.equals(scaleVolDecel)) {
				updateCVByScale(286, scaleVolDecel, txtVolDecel, 0, 255);
				return;
			}
			if (e.widget.equals(scaleCOMETOHALTVolumeReduce)) {
				updateVolReductionByScale(578, scaleCOMETOHALTVolumeReduce, comboCOMETOHALTVolumeReduce, labCOMETOHALTVolumeReduce);
				return;
			}
			if (e.widget.equals(scaleSquealThreshold)) {
				updateCVByScale(287, scaleSquealThreshold, txtSquealThreshold, 0, 255);
				return;
			}
			if (e.widget.equals(scaleBrakeMinTravelTime)) {
				updateCVByScale(288, scaleBrakeMinTravelTime, txtBrakeMinTravelTime, 0, 255);
				return;
			}
			if (e.widget.equals(scaleDYNBRAKESVolumeReduce)) {
				updateVolReductionByScale(602, scaleDYNBRAKESVolumeReduce, comboDYNBRAKESVolumeReduce, labDYNBRAKESVolumeReduce);
				return;

			}

			if (e.widget.equals(scaleFadeTime)) {
				updateCVByScale(314, scaleFadeTime, txtFadeTime, 0, 255);
				return;
			}

			if (e.widget.equals(scaleMaxVolUp)) {
				updateCVByScale(395, scaleMaxVolUp, txtMaxVolUp, 0, 255);
				return;
			}

			if (e.widget.equals(scaleCoastSpeedStep)) {
				updateCVByScale(375, scaleCoastSpeedStep, txtCoastSpeedStep, 0, 255);
				return;
			}
			if (e.widget.equals(scaleCoastAutoThreshold)) {
				updateCVByScale(398, scaleCoastAutoThreshold, txtCoastAutoThreshold, 0, 255);
				return;
			}
			if (e.widget.equals(scaleNotchLevel)) {
				updateCVByScale(340, scaleNotchLevel, txtNotchLevel, 0, 255);
				return;
			}
			if (e.widget.equals(scaleSoloLimitSpeedStep389)) {
				updateCVByScale(389, scaleSoloLimitSpeedStep389, txtSoloLimitSpeedStep389, 0, 255);
				return;
			}
			if (e.widget.equals(scaleSoloMomentum390)) {
				updateCVByScale(390, scaleSoloMomentum390, txtSoloMomentum390, 0, 255);
				return;
			}
			if (e.widget.equals(scaleSoloIdleSpeedStep391)) {
				updateCVByScale(391, scaleSoloIdleSpeedStep391, txtSoloIdleSpeedStep391, 0, 255);
				return;
			}
			if (e.widget.equals(scaleTHYRISTORVolumeReduce)) {
				updateVolReductionByScale(580, scaleTHYRISTORVolumeReduce, comboTHYRISTORVolumeReduce, labTHYRISTORVolumeReduce);
				return;
			}
			if (e.widget.equals(scaleTHYRISTOR2VolumeReduce)) {
				updateVolReductionByScale(592, scaleTHYRISTOR2VolumeReduce, comboTHYRISTOR2VolumeReduce, labTHYRISTOR2VolumeReduce);
				return;
			}
			if (e.widget.equals(scaleThyristor2Threshold)) {
				updateCVByScale(362, scaleThyristor2Threshold, txtThyristor2Threshold, 0, 255);
				return;
			}			
			if (e.widget.equals(scaleThyristorPitch)) {
				updateCVByScale(289, scaleThyristorPitch, txtThyristorPitch, 0, 255);
				return;
			}
			if (e.widget.equals(scaleThyristorPitchMedium)) {
				updateCVByScale(290, scaleThyristorPitchMedium, txtThyristorPitchMedium, 0, 255);
				return;
			}
			if (e.widget.equals(scaleThyristorPitchMax)) {
				updateCVByScale(291, scaleThyristorPitchMax, txtThyristorPitchMax, 0, 255);
				return;
			}
			if (e.widget.equals(scaleThyristorSpeedStepForPitchIncrease)) {
				updateCVByScale(292, scaleThyristorSpeedStepForPitchIncrease, txtThyristorSpeedStepForPitchIncrease, 0, 255);
				return;
			}
			if (e.widget.equals(scaleThyristorCruisingVol)) {
				updateCVByScale(293, scaleThyristorCruisingVol, txtThyristorCruisingVol, 0, 255);
				return;
			}
			if (e.widget.equals(scaleThyristorAccelVol)) {
				updateCVByScale(294, scaleThyristorAccelVol, txtThyristorAccelVol, 0, 255);
				return;
			}
			if (e.widget.equals(scaleThyristorDecelVol)) {
				updateCVByScale(295, scaleThyristorDecelVol, txtThyristorDecelVol, 0, 255);
				return;
			}
			if (e.widget.equals(scaleThyristorVolReductionAtHighSpeed)) {
				updateCVByScale(357, scaleThyristorVolReductionAtHighSpeed, txtThyristorVolReductionAtHighSpeed, 0, 255);
				return;
			}
			if (e.widget.equals(scaleEMOTORVolumeReduce)) {
				updateVolReductionByScale(586, scaleEMOTORVolumeReduce, comboEMOTORVolumeReduce, labEMOTORVolumeReduce);
				return;
			}
			if (e.widget.equals(scaleEMOTORMaxVol)) {
				updateCVByScale(296, scaleEMOTORMaxVol, txtEMOTORMaxVol, 0, 255);
				return;
			}
			if (e.widget.equals(scaleEMOTORAccelVol)) {
				updateCVByScale(372, scaleEMOTORAccelVol, txtEMOTORAccelVol, 0, 255);
				return;
			}
			if (e.widget.equals(scaleEMOTORDecelVol)) {
				updateCVByScale(373, scaleEMOTORDecelVol, txtEMOTORDecelVol, 0, 255);
				return;
			}
			if (e.widget.equals(scaleEMOTORSpeedStepForMinVol)) {
				updateCVByScale(297, scaleEMOTORSpeedStepForMinVol, txtEMOTORSpeedStepForMinVol, 0, 255);
				return;
			}
			if (e.widget.equals(scaleEMOTORSpeedStepForMaxVol)) {
				updateCVByScale(298, scaleEMOTORSpeedStepForMaxVol, txtEMOTORSpeedStepForMaxVol, 0, 255);
				return;
			}
			if (e.widget.equals(scaleEMOTORPitchDependentOnSpeed)) {
				updateCVByScale(299, scaleEMOTORPitchDependentOnSpeed, txtEMOTORPitchDependentOnSpeed, 0, 255);
				return;
			}
			if (e.widget.equals(scaleSWITCHGEARVolumeReduce)) {
				updateVolReductionByScale(590, scaleSWITCHGEARVolumeReduce, comboSWITCHGEARVolumeReduce, labSWITCHGEARVolumeReduce);
				return;
			}
			if (e.widget.equals(scaleSWITCHGEARLockOutAfterStartUp)) {
				updateCVByScale(350, scaleSWITCHGEARLockOutAfterStartUp, txtSWITCHGEARLockOutAfterStartUp, 0, 255);
				return;
			}
			if (e.widget.equals(scaleSWITCHGEARStepsDuringAccel)) {
				updateCVByScale(359, scaleSWITCHGEARStepsDuringAccel, txtSWITCHGEARStepsDuringAccel, 0, 255);
				return;
			}
			if (e.widget.equals(scaleSWITCHGEARPlaybackTimeAfterStop)) {
				updateCVByScale(360, scaleSWITCHGEARPlaybackTimeAfterStop, txtSWITCHGEARPlaybackTimeAfterStop, 0, 255);
				return;
			}
			if (e.widget.equals(scaleSWITCHGEARPlaybackDelayGap)) {
				updateCVByScale(361, scaleSWITCHGEARPlaybackDelayGap, txtSWITCHGEARPlaybackDelayGap, 0, 255);
				return;
			}
			if (e.widget.equals(scaleSWITCHGEARDivideSpeedIntoSteps)) {
				updateCVByScale(363, scaleSWITCHGEARDivideSpeedIntoSteps, txtSWITCHGEARDivideSpeedIntoSteps, 0, 255);
				return;
			}
		}
	};
}
