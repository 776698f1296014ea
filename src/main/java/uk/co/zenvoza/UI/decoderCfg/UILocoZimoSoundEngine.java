/*
 * Builds and drives a panel for editing the sound-engine CVs of the locomotive held by a
 * UILocoRow. The constructor fills ten collapsible ExpandBar sections with rows of labels, number
 * fields, drop-downs, sliders and check boxes, records the CVs it shows in a SheetCV list handed
 * to the footer, and ends by calling refresh. refresh copies each CV value and sync state from
 * locoRow.loco into its widgets, detaching the edit listeners first when an earlier call attached
 * them, then attaches them again. Three listeners then route each edit to a helper that writes the
 * CV with setLocoCV, marks the returned record 'U', recolours the controls and calls
 * locoRow.setDirty. Helpers that also set a paired control detach listeners around that step so
 * the change does not loop back, and calcSCompSize keeps the scrolled height in step with which
 * sections are open.
 */
package uk.co.zenvoza.UI.decoderCfg;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.controls.CtlYCScale;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.SheetCV;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

/**
 * Holds the widgets and state for the Zimo sound engine configuration screen.
 */
public class UILocoZimoSoundEngine {

    /**
     * Application object handed to the CtlUtil widget factories, to every Util.setSyncColour call
     * and to getDefaultForCV; it also supplies the white used for all section backgrounds.
     */
    private PCTMain main;
    /**
     * Row that owns the locomotive being edited. Every CV read and write in the refresh and update
     * code goes through locoRow.loco, and locoRow.setDirty(true) is how an edit is reported
     * upward. dispose sets this to null, so neither refresh nor any edit listener may run after
     * dispose.
     */
    public UILocoRow locoRow;

    /**
     * Count of user-sound slots, F0 through F28. It sizes the eight per-slot arrays, bounds every
     * loop over them in the constructor, refresh and all three edit listeners, and is the index
     * range calcAssignmentCV expects.
     */
    private static final int FKEY_SOUNDS = 29;

    /**
     * Set true at the end of refresh once all listeners are attached. The next refresh checks it
     * and detaches them before loading values; without that step the loading setText and
     * setSelection calls would run the handlers, which write CVs back and dirty the row.
     */
    boolean hasListeners;

    /**
     * CVs shown by this panel, one SheetCV per whole CV or per single bit. The list is handed to
     * the footer while still empty and then grows as each row is built; CV158, CV394 and CV154
     * appear more than once, one entry per bit registered.
     */
    private List<SheetCV> sheetCVs;
    /**
     * Footer built by CtlUtil from the SheetCV list and the row; refresh calls its refresh as the
     * very last step.
     */
    private UIFooter uiFooter;
    /**
     * Outer composite created on the caller's parent; both the footer and the scrolled composite
     * are built on it.
     */
    public Composite tComp;
    /**
     * Scrolled composite that shows comp; calcSCompSize sets its content size and dispose disposes
     * it together with every widget inside.
     */
    public ScrolledComposite sComp;
    /**
     * Content composite inside sComp; the ExpandBar, and through it every section widget, lives
     * here.
     */
    public Composite comp;

    /**
     * Holds the ten sections in display order; its expand listener triggers calcSCompSize so the
     * scrolled height follows which sections are open.
     */
    ExpandBar eBar;
    /**
     * Section items in bar order. Each gets a fixed content height in the constructor from its row
     * count, and calcSCompSize sums all their header heights plus that fixed height for each open
     * one.
     */
    ExpandItem eItemAssignment;
    ExpandItem eItemSteam;
    ExpandItem eItemDiesel;
    ExpandItem eItemSchedule;
    ExpandItem eItemVolume;
    ExpandItem eItemBrake;
    ExpandItem eItemFKeys;
    ExpandItem eItemThyristor;
    ExpandItem eItemEMotor;
    ExpandItem eItemSwitchGear;
    /**
     * Content composite for each section, paired one-to-one with the items above. Each has its own
     * FormLayout and white background, and every row of the section is attached to it.
     */
    Composite compAssignment;
    Composite compSteam;
    Composite compDiesel;
    Composite compSchedule;
    Composite compVolume;
    Composite compBrake;
    Composite compFKeys;
    Composite compThyristor;
    Composite compEMotor;
    Composite compSwitchGear;

    /**
     * Prompt labels for the user-sound rows. Index i is function key i, and row i edits the three
     * consecutive CVs that start at calcAssignmentCV(i).
     */
    Label[] labUserSound;
    /**
     * Sound number typed as digits, stored in the slot's assignment CV and kept in step with
     * comboUserSound of the same index by the two sound-assignment updaters.
     */
    Text[] txtUserSoundNummer;
    /**
     * Sound picked by name from the loco's selectable list; updateSoundAssignmentByCombo turns the
     * chosen text back into a number by reading what precedes the first space.
     */
    Combo[] comboUserSound;
    /**
     * Volume-reduction widgets for each slot, all bound to the CV one after the assignment CV: the
     * combo shows the text from zimoTranslateVolAdjustToDBLvl and the scale an index from
     * zimoTranslateVolAdjustToIndex.
     */
    Label[] labUserSoundVolumeReduce;
    Combo[] comboUserSoundVolumeReduce;
    CtlYCScale scaleUserSoundVolumeReduce[];
    /**
     * Looping flag for each slot, bit 3 of the CV two after the assignment CV.
     */
    Button[] butUserSoundLooping;
    /**
     * Short-playback flag for each slot, bit 6 of that same flags CV, so it always shares the
     * looping box's sync colour.
     */
    Button[] butUserSoundShort;

    /**
     * IDLE sound slot in the assignment section: CV573 holds the sound number and CV574 its volume
     * reduction.
     */
    Label labIDLE;
    Text txtIDLE;
    Combo comboIDLE;
    Label labIDLEVolumeReduce;
    Combo comboIDLEVolumeReduce;
    CtlYCScale scaleIDLEVolumeReduce;

    /**
     * CHANGEDIR sound slot: CV575 for the sound, CV576 for its volume reduction.
     */
    Label labCHANGEDIR;
    Text txtCHANGEDIR;
    Combo comboCHANGEDIR;
    Label labCHANGEDIRVolumeReduce;
    Combo comboCHANGEDIRVolumeReduce;
    CtlYCScale scaleCHANGEDIRVolumeReduce;

    /**
     * SETOFF sound slot, shown in the schedule section: CV581 for the sound, CV582 for its volume
     * reduction.
     */
    Label labSETOFF;
    Text txtSETOFF;
    Combo comboSETOFF;
    Label labSETOFFVolumeReduce;
    Combo comboSETOFFVolumeReduce;
    CtlYCScale scaleSETOFFVolumeReduce;

    /**
     * Virtual chuff rate, CV267, as a text field plus slider kept equal to each other by the value
     * updaters.
     */
    Label labVirtualChuffRate;
    Text txtVirtualChuffRate;
    CtlYCScale scaleVirtualChuffRate;
    /**
     * Bit 6 of CV393; hidden by the constructor unless loco.isZimoMS() is true, but still loaded
     * by refresh and handled by butSelListener.
     */
    Button but4XChuffRate;
    /**
     * Chuff rate at speed step 1, CV354.
     */
    Label labChuffRateStep1;
    Text txtChuffRateStep1;
    CtlYCScale scaleChuffRateStep1;
    /**
     * Cam style, CV268, chosen from the six strings of listCamStyles; refreshComboCam and
     * updateComboCam convert between item index and stored value.
     */
    Label labCam;
    Combo comboCam;
    /**
     * Bit 5 of CV394 and bit 4 of CV158, each on a row of its own.
     */
    Button butCrossFadeChuffs;
    Button butChuffRateIncLessAtHighSpeed;
    /**
     * Steam timing values, each a field and slider on one CV: accented lead chuff CV269, longer
     * chuffs at low speed CV270, overlap at high speed CV271.
     */
    Label labAccentedLeadChuff;
    Text txtAccentedLeadChuff;
    CtlYCScale scaleAccentedLeadChuff;
    Label labLongerChuffsAtLowSpeed;
    Text txtLongerChuffsAtLowSpeed;
    CtlYCScale scaleLongerChuffsAtLowSpeed;
    Label labChuffOverlapEffectAtHighSpeed;
    Text txtChuffOverlapEffectAtHighSpeed;
    CtlYCScale scaleChuffOverlapEffectAtHighSpeed;

    /**
     * Blow-off key drop-down for CV312, followed by the BLOWOFF sound slot on CV583 with its
     * volume reduction on CV584.
     */
    Label labBLOWOFFKey;
    Combo comboBLOWOFFKey;
    Label labBLOWOFF;
    Text txtBLOWOFF;
    Combo comboBLOWOFF;
    Label labBLOWOFFVolumeReduce;
    Combo comboBLOWOFFVolumeReduce;
    CtlYCScale scaleBLOWOFFVolumeReduce;
    /**
     * Blow-off duration CV272 and the blow-off minimum time during set-off CV274.
     */
    Label labBlowOffTime;
    Text txtBlowOffTime;
    CtlYCScale scaleBlowOffTime;
    Label labBlowOffSetOffMinTime;
    Text txtBlowOffSetOffMinTime;
    CtlYCScale scaleBlowOffSetOffMinTime;
    /**
     * Bit 3 of CV158, placed at the top of the diesel section.
     */
    Button butDieselLoopTermination;

    /**
     * Diesel load influence, CV280.
     */
    Label labLoadInfluence;
    Text txtLoadInfluence;
    CtlYCScale scaleLoadInfluence;

    /**
     * TURBO sound slot: CV599 for the sound, CV600 for its volume reduction.
     */
    Label labTURBO;
    Text txtTURBO;
    Combo comboTURBO;
    Label labTURBOVolumeReduce;
    Combo comboTURBOVolumeReduce;
    CtlYCScale scaleTURBOVolumeReduce;
    /**
     * Turbo values, each a text field and slider on one CV: maximum volume 366, minimum load 369,
     * speed-dependent pitch 367, frequency response up 370 and down 371.
     */
    Label labMaxTurboVolume;
    Text txtMaxTurboVolume;
    CtlYCScale scaleMaxTurboVolume;
    Label labMinLoadForTurbo;
    Text txtMinLoadForTurbo;
    CtlYCScale scaleMinLoadForTurbo;
    Label labTurboPitchSpeedDependent;
    Text txtTurboPitchSpeedDependent;
    CtlYCScale scaleTurboPitchSpeedDependent;
    Label labTurboFreqResponseIncrease;
    Text txtTurboFreqResponseIncrease;
    CtlYCScale scaleTurboFreqResponseIncrease;
    Label labTurboFreqResponseDecrease;
    Text txtTurboFreqResponseDecrease;
    CtlYCScale scaleTurboFreqResponseDecrease;

    /**
     * Pantograph sound slots, each a sound CV plus the volume CV after it: PANTOUP 593/594,
     * PANTODOWN 595/596, PANTOSTOP 597/598.
     */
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

    /**
     * Start-up delay, CV273.
     */
    Label labStartUpDelay;
    Text txtStartUpDelay;
    CtlYCScale scaleStartUpDelay;
    /**
     * Schedule check boxes; refresh and butSelListener use bits 1, 2 and 7 of CV154 for these
     * three, in declaration order.
     */
    Button butDontWaitForIdleSoundToFinish;
    Button butDelayDepartureUntilSpinUp;
    Button butWaitForSETOFFToFinish;

    /**
     * Volume section: each trio is a text field and slider on one CV, in display order 266, 376,
     * 278, 279, 281, 282, 284, 285, 275, 276, 277, 283 and 286.
     */
    Label labMasterVol;
    Text txtMasterVol;
    CtlYCScale scaleMasterVol;
    Label labDrivingVol;
    Text txtDrivingVol;
    CtlYCScale scaleDrivingVol;
    Label labLoadChangeSuppression;
    Text txtLoadChangeSuppression;
    CtlYCScale scaleLoadChangeSuppression;
    Label labLoadChangeResponseTime;
    Text txtLoadChangeResponseTime;
    CtlYCScale scaleLoadChangeResponseTime;
    Label labAccelThresholdFullLoad;
    Text txtAccelThresholdFullLoad;
    CtlYCScale scaleAccelThresholdFullLoad;
    Label labAccelSoundDuration;
    Text txtAccelSoundDuration;
    CtlYCScale scaleAccelSoundDuration;
    Label labVolReductionThreshold;
    Text txtVolReductionThreshold;
    CtlYCScale scaleVolReductionThreshold;
    Label labVolReductionDuration;
    Text txtVolReductionDuration;
    CtlYCScale scaleVolReductionDuration;
    Label labVolSlowSpeedNoLoad;
    Text txtVolSlowSpeedNoLoad;
    CtlYCScale scaleVolSlowSpeedNoLoad;
    Label labVolFullSpeedNoLoad;
    Text txtVolFullSpeedNoLoad;
    CtlYCScale scaleVolFullSpeedNoLoad;
    Label labVolLoadDependency;
    Text txtVolLoadDependency;
    CtlYCScale scaleVolLoadDependency;
    Label labVolFullLoad;
    Text txtVolFullLoad;
    CtlYCScale scaleVolFullLoad;
    Label labVolDecel;
    Text txtVolDecel;
    CtlYCScale scaleVolDecel;

    /**
     * COMETOHALT sound slot (CV577 sound, CV578 volume), then squeal threshold CV287 and minimum
     * travel time CV288.
     */
    Label labCOMETOHALT;
    Text txtCOMETOHALT;
    Combo comboCOMETOHALT;
    Label labCOMETOHALTVolumeReduce;
    Combo comboCOMETOHALTVolumeReduce;
    CtlYCScale scaleCOMETOHALTVolumeReduce;
    Label labSquealThreshold;
    Text txtSquealThreshold;
    CtlYCScale scaleSquealThreshold;
    Label labBrakeMinTravelTime;
    Text txtBrakeMinTravelTime;
    CtlYCScale scaleBrakeMinTravelTime;

    /**
     * DYNBRAKES sound slot: CV601 for the sound, CV602 for its volume reduction.
     */
    Label labDYNBRAKES;
    Text txtDYNBRAKES;
    Combo comboDYNBRAKES;
    Label labDYNBRAKESVolumeReduce;
    Combo comboDYNBRAKESVolumeReduce;
    CtlYCScale scaleDYNBRAKESVolumeReduce;

    /**
     * Key drop-downs for main sounds CV310, user sounds CV311 and mute CV313; refreshFKey and
     * updateFKeyByCombo give each of these three a special case.
     */
    Label labMainSoundsKey;
    Combo comboMainSoundsKey;
    Label labUserSoundsKey;
    Combo comboUserSoundsKey;
    Label labMUTEKey;
    Combo comboMUTEKey;
    /**
     * Mute inversion, kept in CV313 itself: values of 100 or more mean inverted, with the key
     * number in the remainder.
     */
    Button butMUTEInvert;
    /**
     * Mute fade time, CV314, indented under the mute key.
     */
    Label labFadeTime;
    Text txtFadeTime;
    CtlYCScale scaleFadeTime;
    /**
     * Volume key drop-downs; refresh and modListener bind comboVolUpKey to CV397 and
     * comboVolDownKey to CV396.
     */
    Label labVolUpKey;
    Combo comboVolUpKey;
    Label labVolDownKey;
    Combo comboVolDownKey;
    /**
     * Maximum volume reachable with the volume-up key, CV395.
     */
    Label labMaxVolUp;
    Text txtMaxVolUp;
    CtlYCScale scaleMaxVolUp;

    /**
     * Quick-select key CV345 and extra quick-select count CV835; the description label beside them
     * is derived from both by updateExtraQuickSelectsDesc, and these count widgets are hidden
     * unless isZimoMS() is true.
     */
    Label labQuickSelectKey;
    Combo comboQuickSelectKey;
    Label labExtraQuickSelects;
    Combo comboExtraQuickSelects;
    Label labExtraQuickSelectsDesc;

    /**
     * Speed-lock key CV356 and coast key CV374, with coast speed step CV375 and auto-coast
     * threshold CV398 indented under the coast key.
     */
    Label labSpeedLockKey;
    Combo comboSpeedLockKey;
    Label labCoastKey;
    Combo comboCoastKey;
    Label labCoastSpeedStep;
    Text txtCoastSpeedStep;
    CtlYCScale scaleCoastSpeedStep;
    Label labCoastAutoThreshold;
    Text txtCoastAutoThreshold;
    CtlYCScale scaleCoastAutoThreshold;
    /**
     * Notch key CV339 and notch level CV340.
     */
    Label labNotchKey;
    Combo comboNotchKey;
    Label labNotchLevel;
    Text txtNotchLevel;
    CtlYCScale scaleNotchLevel;

    /**
     * Solo key CV347.
     */
    Label labSoloKey;
    Combo comboSoloKey;
    /**
     * Solo option boxes, bits 0 to 4 of CV348 in declaration order; one read of CV348 in refresh
     * drives all five.
     */
    Button butSoloDieselStepsUnlimited;
    Button butSoloMomentumRedcution;
    Button butSoloLowSpeedIdle;
    Button butSoloDisable2ndSmoke;
    Button butSoloSuppressBrakeSqueal;

    /**
     * Values sharing rows with the first three solo boxes: CV389, CV390 and CV391, the numbers
     * carried in their field names.
     */
    Text txtSoloLimitSpeedStep389;
    CtlYCScale scaleSoloLimitSpeedStep389;
    Text txtSoloMomentum390;
    CtlYCScale scaleSoloMomentum390;
    Text txtSoloIdleSpeedStep391;
    CtlYCScale scaleSoloIdleSpeedStep391;

    /**
     * THYRISTOR sound slot, CV579 sound and CV580 volume.
     */
    Label labTHYRISTOR;
    Text txtTHYRISTOR;
    Combo comboTHYRISTOR;
    Label labTHYRISTORVolumeReduce;
    Combo comboTHYRISTORVolumeReduce;
    CtlYCScale scaleTHYRISTORVolumeReduce;
    /**
     * Second thyristor slot, CV591 sound and CV592 volume.
     */
    Label labTHYRISTOR2;
    Text txtTHYRISTOR2;
    Combo comboTHYRISTOR2;
    Label labTHYRISTOR2VolumeReduce;
    Combo comboTHYRISTOR2VolumeReduce;
    CtlYCScale scaleTHYRISTOR2VolumeReduce;
    /**
     * Threshold for the second thyristor sound, CV362.
     */
    Label labThyristor2Threshold;
    Text txtThyristor2Threshold;
    CtlYCScale scaleThyristor2Threshold;
    /**
     * Bit 6 of CV158.
     */
    Button butThyristorLouderOnBraking;
    /**
     * Thyristor pitch values on CV289, CV290 and CV291, plus the speed step for the pitch rise on
     * CV292.
     */
    Label labThyristorPitch;
    Text txtThyristorPitch;
    CtlYCScale scaleThyristorPitch;
    Label labThyristorPitchMedium;
    Text txtThyristorPitchMedium;
    CtlYCScale scaleThyristorPitchMedium;
    Label labThyristorPitchMax;
    Text txtThyristorPitchMax;
    CtlYCScale scaleThyristorPitchMax;
    Label labThyristorSpeedStepForPitchIncrease;
    Text txtThyristorSpeedStepForPitchIncrease;
    CtlYCScale scaleThyristorSpeedStepForPitchIncrease;
    /**
     * Thyristor volumes: cruising CV293, acceleration CV294, deceleration CV295, high-speed
     * reduction CV357.
     */
    Label labThyristorCruisingVol;
    Text txtThyristorCruisingVol;
    CtlYCScale scaleThyristorCruisingVol;
    Label labThyristorAccelVol;
    Text txtThyristorAccelVol;
    CtlYCScale scaleThyristorAccelVol;
    Label labThyristorDecelVol;
    Text txtThyristorDecelVol;
    CtlYCScale scaleThyristorDecelVol;
    Label labThyristorVolReductionAtHighSpeed;
    Text txtThyristorVolReductionAtHighSpeed;
    CtlYCScale scaleThyristorVolReductionAtHighSpeed;
    /**
     * Bit 7 of CV394.
     */
    Button butThyristorOffBeforeMoving;

    /**
     * EMOTOR sound slot, CV585 sound and CV586 volume.
     */
    Label labEMOTOR;
    Text txtEMOTOR;
    Combo comboEMOTOR;
    Label labEMOTORVolumeReduce;
    Combo comboEMOTORVolumeReduce;
    CtlYCScale scaleEMOTORVolumeReduce;
    /**
     * Electric motor values: maximum volume CV296, acceleration CV372, deceleration CV373, speed
     * steps CV297 and CV298, speed-dependent pitch CV299.
     */
    Label labEMOTORMaxVol;
    Text txtEMOTORMaxVol;
    CtlYCScale scaleEMOTORMaxVol;
    Label labEMOTORAccelVol;
    Text txtEMOTORAccelVol;
    CtlYCScale scaleEMOTORAccelVol;
    Label labEMOTORDecelVol;
    Text txtEMOTORDecelVol;
    CtlYCScale scaleEMOTORDecelVol;
    Label labEMOTORSpeedStepForMinVol;
    Text txtEMOTORSpeedStepForMinVol;
    CtlYCScale scaleEMOTORSpeedStepForMinVol;
    Label labEMOTORSpeedStepForMaxVol;
    Text txtEMOTORSpeedStepForMaxVol;
    CtlYCScale scaleEMOTORSpeedStepForMaxVol;
    Label labEMOTORPitchDependentOnSpeed;
    Text txtEMOTORPitchDependentOnSpeed;
    CtlYCScale scaleEMOTORPitchDependentOnSpeed;

    /**
     * SWITCHGEAR sound slot, CV589 sound and CV590 volume.
     */
    Label labSWITCHGEAR;
    Text txtSWITCHGEAR;
    Combo comboSWITCHGEAR;
    Label labSWITCHGEARVolumeReduce;
    Combo comboSWITCHGEARVolumeReduce;
    CtlYCScale scaleSWITCHGEARVolumeReduce;
    /**
     * Switch-gear values: lock-out after start CV350, steps during acceleration CV359, playback
     * after stop CV360, delay gap CV361, speed division CV363.
     */
    Label labSWITCHGEARLockOutAfterStartUp;
    Text txtSWITCHGEARLockOutAfterStartUp;
    CtlYCScale scaleSWITCHGEARLockOutAfterStartUp;
    Label labSWITCHGEARStepsDuringAccel;
    Text txtSWITCHGEARStepsDuringAccel;
    CtlYCScale scaleSWITCHGEARStepsDuringAccel;
    Label labSWITCHGEARPlaybackTimeAfterStop;
    Text txtSWITCHGEARPlaybackTimeAfterStop;
    CtlYCScale scaleSWITCHGEARPlaybackTimeAfterStop;
    Label labSWITCHGEARPlaybackDelayGap;
    Text txtSWITCHGEARPlaybackDelayGap;
    CtlYCScale scaleSWITCHGEARPlaybackDelayGap;
    Label labSWITCHGEARDivideSpeedIntoSteps;
    Text txtSWITCHGEARDivideSpeedIntoSteps;
    CtlYCScale scaleSWITCHGEARDivideSpeedIntoSteps;

	/**
	 * Creates every widget in bar order and registers the shown CVs in sheetCVs as each row is
	 * made, then queues the scroll-size calculation, attaches the expand listener and calls
	 * refresh to load values and attach the edit listeners. The loco argument supplies the
	 * sound-name lists and the isZimoMS() test for the chuff check box; later reads use
	 * locoRow.loco. The listener fields are instance initialisers, so they already exist when this
	 * body runs.
	 */
	public UILocoZimoSoundEngine(final PCTMain main, final Composite parent, final Loco loco, final UILocoRow locoRow) {
		this.main=main;
		this.locoRow=locoRow;
		// Outer composite first, because the footer and the scrolled composite are both created on
		// it.
		tComp=CtlUtil.createTComp(parent);
		sheetCVs=new ArrayList<SheetCV>();
		// The footer receives sheetCVs while the list is still empty; every sheetCVs.add below
		// goes into this same list object.
		uiFooter=CtlUtil.createUIFooter(main, tComp, sheetCVs, locoRow);
		// Created after the footer, because createPanelSComp takes the footer as an argument.
		sComp=CtlUtil.createPanelSComp(tComp, uiFooter);
		// comp is the content of sComp and the parent of the expand bar.
		comp=CtlUtil.createPanelComp(main, sComp);
		FormLayout fl;

		// Bar attached to the top margin of comp and stretched between equal left and right
		// margins.
		eBar=new ExpandBar(comp, SWT.BORDER);
			FormData fd=new FormData();
			// Right edge uses a negative offset from 100 percent so both sides keep the same
			// horizontal margin.
			fd.left=new FormAttachment(0, Common.STANDARD_H_MARGIN);
			fd.right=new FormAttachment(100, -Common.STANDARD_H_MARGIN);
			fd.top=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		eBar.setLayoutData(fd);
		// Each section is an ExpandItem plus a composite created on the bar and set as the item's
		// control, titled from RTStrings and left collapsed.
		this.eItemAssignment=new ExpandItem(eBar, 0);
		this.compAssignment=new Composite(eBar, 0);
			this.eItemAssignment.setText(RTStrings.get().RT_eBarSoundAssignment);
		this.eItemAssignment.setControl(this.compAssignment);
		// All ten start collapsed, so the first size calculation normally counts only their
		// headers.
		this.eItemAssignment.setExpanded(false);
		this.eItemSteam=new ExpandItem(eBar, 0);
		this.compSteam=new Composite(eBar, 0);
			this.eItemSteam.setText(RTStrings.get().RT_eBarSoundSteam);
		this.eItemSteam.setControl(this.compSteam);
		this.eItemSteam.setExpanded(false);
		this.eItemDiesel=new ExpandItem(eBar, 0);
		this.compDiesel=new Composite(eBar, 0);
			this.eItemDiesel.setText(RTStrings.get().RT_eBarSoundDiesel);
		this.eItemDiesel.setControl(this.compDiesel);
		this.eItemDiesel.setExpanded(false);
		this.eItemSchedule=new ExpandItem(eBar, 0);
		this.compSchedule=new Composite(eBar, 0);
			this.eItemSchedule.setText(RTStrings.get().RT_eBarSoundSchedule);
		this.eItemSchedule.setControl(this.compSchedule);
		this.eItemSchedule.setExpanded(false);
		this.eItemVolume=new ExpandItem(eBar, 0);
		this.compVolume=new Composite(eBar, 0);
			this.eItemVolume.setText(RTStrings.get().RT_eBarSoundVolume);
		this.eItemVolume.setControl(this.compVolume);
		this.eItemVolume.setExpanded(false);
		this.eItemBrake=new ExpandItem(eBar, 0);
		this.compBrake=new Composite(eBar, 0);
			this.eItemBrake.setText(RTStrings.get().RT_eBarSoundBrake);
		this.eItemBrake.setControl(this.compBrake);
		this.eItemBrake.setExpanded(false);
		this.eItemFKeys=new ExpandItem(eBar, 0);
		this.compFKeys=new Composite(eBar, 0);
			this.eItemFKeys.setText(RTStrings.get().RT_eBarSoundFKeys);
		this.eItemFKeys.setControl(this.compFKeys);
		this.eItemFKeys.setExpanded(false);
		this.eItemThyristor=new ExpandItem(eBar, 0);
		this.compThyristor=new Composite(eBar, 0);
			this.eItemThyristor.setText(RTStrings.get().RT_eBarSoundThyristor);
		this.eItemThyristor.setControl(this.compThyristor);
		this.eItemThyristor.setExpanded(false);
		this.eItemEMotor=new ExpandItem(eBar, 0);
		this.compEMotor=new Composite(eBar, 0);
			this.eItemEMotor.setText(RTStrings.get().RT_eBarSoundEMotor);
		this.eItemEMotor.setControl(this.compEMotor);
		this.eItemEMotor.setExpanded(false);
		this.eItemSwitchGear=new ExpandItem(eBar, 0);
		this.compSwitchGear=new Composite(eBar, 0);
			this.eItemSwitchGear.setText(RTStrings.get().RT_eBarSoundSwitchGear);
		this.eItemSwitchGear.setControl(this.compSwitchGear);
		this.eItemSwitchGear.setExpanded(false);
		// Every section composite gets the application's white background.
		this.compAssignment.setBackground(main.clr_white);
		this.compSteam.setBackground(main.clr_white);
		this.compDiesel.setBackground(main.clr_white);
		this.compSchedule.setBackground(main.clr_white);
		this.compVolume.setBackground(main.clr_white);
		this.compBrake.setBackground(main.clr_white);
		this.compFKeys.setBackground(main.clr_white);
		this.compThyristor.setBackground(main.clr_white);
		this.compEMotor.setBackground(main.clr_white);
		this.compSwitchGear.setBackground(main.clr_white);
		// Each composite gets its own FormLayout, which positions the controls created below from
		// the FormAttachment arguments passed to the CtlUtil factories.
		fl=new FormLayout();
		this.compAssignment.setLayout(fl);
		fl=new FormLayout();
		this.compSteam.setLayout(fl);
		fl=new FormLayout();
		this.compDiesel.setLayout(fl);
		fl=new FormLayout();
		this.compSchedule.setLayout(fl);
		fl=new FormLayout();
		this.compVolume.setLayout(fl);
		fl=new FormLayout();
		this.compBrake.setLayout(fl);
		fl=new FormLayout();
		this.compFKeys.setLayout(fl);
		fl=new FormLayout();
		this.compThyristor.setLayout(fl);
		fl=new FormLayout();
		this.compEMotor.setLayout(fl);
		fl=new FormLayout();
		this.compSwitchGear.setLayout(fl);

			// ExpandItem 1: eItemAssignment
		labUserSound=new Label[FKEY_SOUNDS];
		// Per-slot arrays sized by FKEY_SOUNDS; slot index equals the function key number, so
		// index 0 is F0 and index 28 is F28.
		txtUserSoundNummer=new Text[FKEY_SOUNDS];
		comboUserSound=new Combo[FKEY_SOUNDS];
		labUserSoundVolumeReduce=new Label[FKEY_SOUNDS];
		comboUserSoundVolumeReduce=new Combo[FKEY_SOUNDS];
		scaleUserSoundVolumeReduce=new CtlYCScale[FKEY_SOUNDS];
		butUserSoundLooping=new Button[FKEY_SOUNDS];
		butUserSoundShort=new Button[FKEY_SOUNDS];
		// fAt is the top attachment shared by every control in the row being built; each row ends
		// by pointing it below a control of that row.
		FormAttachment fAt;
		// Null marks the first user-sound row, which attaches to the section's top margin instead
		// of a previous row.
		Control prevLineCtrl=null;
		// One row per slot; rows stack by attaching to the previous row's number field, and
		// controls within a row chain left to right.
		for (int fLoop=0; fLoop<FKEY_SOUNDS; fLoop++) {
			if (prevLineCtrl==null) {
				fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
			} else {
				 // Later rows sit one standard vertical separation below the previous row's number
				 // field.
				 fAt=new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION);
			}
			// Example: slot 0 gives CV570, slot 5 gives 513 + 3*4 = 525, slot 20 gives 673; the
			// row edits that CV, the next one for volume and the one after for flags.
			int assignmentCV=calcAssignmentCV(fLoop);
			// Prompt text is the localised user-sound word plus the slot number, starting at the
			// left margin.
			this.labUserSound[fLoop]=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_FKeyUserSound+" "+fLoop, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
			// Number field right of the prompt; its CV# text names the assignment CV computed
			// above.
			this.txtUserSoundNummer[fLoop]=CtlUtil.createNumericField(main, this.compAssignment, SWT.BORDER, "CV#"+assignmentCV, new FormAttachment(labUserSound[fLoop], Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
			// Drop-down right of the number field, on the same CV; it lists sound names rather
			// than numbers.
			this.comboUserSound[fLoop]=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#"+assignmentCV, new FormAttachment(txtUserSoundNummer[fLoop], Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
			// Every sound drop-down in the panel is filled with listAllSelectableSounds(true,
			// false, true); refresh and the updaters convert numbers to names with
			// getSelectableSoundForNummer.
			comboUserSound[fLoop].setItems(loco.listAllSelectableSounds(true, false, true));
			// Whole assignment CV registered.
			sheetCVs.add(new SheetCV(assignmentCV, SheetCV.ALL_BITS));

			// Volume label right-aligned and placed after the sound drop-down with the wider
			// separation.
			this.labUserSoundVolumeReduce[fLoop]=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(this.comboUserSound[fLoop], Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
			this.labUserSoundVolumeReduce[fLoop].setAlignment(SWT.RIGHT);
			// Volume drop-down for the CV after the assignment CV, filled from
			// Util.listVolumeAdjustValues like every volume combo here.
			this.comboUserSoundVolumeReduce[fLoop]=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#"+(assignmentCV+1), new FormAttachment(this.labUserSoundVolumeReduce[fLoop], Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
			this.comboUserSoundVolumeReduce[fLoop].setItems(Util.listVolumeAdjustValues());
			// Volume scale on the same CV, created with 0 and 9 like every volume-reduction scale
			// in the panel; updateVolReductionByScale converts its position with
			// zimoTranslateVolAdjustIndexToCVVal.
			this.scaleUserSoundVolumeReduce[fLoop]=CtlUtil.createHScale(main, this.compAssignment, "CV#"+(assignmentCV+1), 0, 9, 1, 1, new FormAttachment(this.comboUserSoundVolumeReduce[fLoop], Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
			// Looping box names bit 3 of the flags CV, two after the assignment CV.
			this.butUserSoundLooping[fLoop]=CtlUtil.createButton(main, this.compAssignment, SWT.CHECK, RTStrings.get().RT_SoundLooping, null, "CV#"+(assignmentCV+2)+".3", new FormAttachment(this.scaleUserSoundVolumeReduce[fLoop], Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
			// Short box names bit 6 of the same flags CV.
			this.butUserSoundShort[fLoop]=CtlUtil.createButton(main, this.compAssignment, SWT.CHECK, RTStrings.get().RT_SoundShort, null, "CV#"+(assignmentCV+2)+".6", new FormAttachment(this.butUserSoundLooping[fLoop], Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
			// Volume and flag CVs registered whole, even though only two flag bits are edited.
			sheetCVs.add(new SheetCV(assignmentCV+1, SheetCV.ALL_BITS));
			sheetCVs.add(new SheetCV(assignmentCV+2, SheetCV.ALL_BITS));

			// The next row attaches below this number field, which every row has.
			prevLineCtrl=txtUserSoundNummer[fLoop];
		}

		// IDLE row follows the last user-sound row with the same chaining.
		fAt=new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION);
		this.labIDLE=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_SoundIDLE, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Text field and drop-down both name CV573, the IDLE sound number.
		this.txtIDLE=CtlUtil.createNumericField(main, this.compAssignment, SWT.BORDER, "CV#573", new FormAttachment(this.labIDLE, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboIDLE=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#573", new FormAttachment(txtIDLE, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboIDLE.setItems(loco.listAllSelectableSounds(true, false, true));
		// Sound CV registered right after its controls; the volume CV follows once the volume
		// controls exist.
		sheetCVs.add(new SheetCV(573, SheetCV.ALL_BITS));
		
		// Volume controls for IDLE sit on the same row and use CV574.
		this.labIDLEVolumeReduce=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboIDLE, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labIDLEVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboIDLEVolumeReduce=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#574", new FormAttachment(labIDLEVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboIDLEVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleIDLEVolumeReduce=CtlUtil.createHScale(main, this.compAssignment, "CV#574", 0, 9, 1, 1, new FormAttachment(comboIDLEVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		// Moved only after the volume controls, which still needed this row's fAt; the next row
		// hangs below txtIDLE.
		fAt=new FormAttachment(txtIDLE, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(574, SheetCV.ALL_BITS));

		// CHANGEDIR row, the same shape as IDLE on CV575 and CV576.
		this.labCHANGEDIR=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_SoundCHANGEDIR, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtCHANGEDIR=CtlUtil.createNumericField(main, this.compAssignment, SWT.BORDER, "CV#575", new FormAttachment(this.labCHANGEDIR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboCHANGEDIR=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#575", new FormAttachment(txtCHANGEDIR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboCHANGEDIR.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(575, SheetCV.ALL_BITS));
		
		this.labCHANGEDIRVolumeReduce=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(this.comboCHANGEDIR, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labCHANGEDIRVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboCHANGEDIRVolumeReduce=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#576", new FormAttachment(labCHANGEDIRVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboCHANGEDIRVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleCHANGEDIRVolumeReduce=CtlUtil.createHScale(main, this.compAssignment, "CV#576", 0, 9, 1, 1, new FormAttachment(comboCHANGEDIRVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		// Points below txtCHANGEDIR, though this is the last row of the section.
		fAt=new FormAttachment(txtCHANGEDIR, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(576, SheetCV.ALL_BITS));
		
		// Section height is rows * (vertical separation + field height + 6); 32 rows are reserved
		// here for the 29 user-sound rows plus IDLE and CHANGEDIR.
		int sz=32*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemAssignment.setHeight(sz);
		
			// ExpandItem 2: eItemSteam
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		// Steam section: the first row restarts at the top margin of compSteam.
		this.labVirtualChuffRate=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_VirtualCamRate, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVirtualChuffRate=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#267", new FormAttachment(labVirtualChuffRate, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		// Slider right of the text field, created with 0 and 255, the bounds updateCVValueByTxt
		// and updateCVByScale use for CV267.
		this.scaleVirtualChuffRate=CtlUtil.createHScale(main, this.compSteam, "CV#267", 0, 255, 10, 1, new FormAttachment(txtVirtualChuffRate, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		// Check box on the chuff-rate row, right of its scale; it edits bit 6 of CV393.
		this.but4XChuffRate=CtlUtil.createButton(main, this.compSteam, SWT.CHECK, RTStrings.get().RT_4XChuffRate, null, "CV#393.6", new FormAttachment(scaleVirtualChuffRate, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, -1, Common.FIELD_HEIGHT);
		
		// Next row below txtVirtualChuffRate.
		fAt=new FormAttachment(txtVirtualChuffRate, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(267, SheetCV.ALL_BITS));
		// Only bit 6 of CV393 is registered: a bit number is passed in place of SheetCV.ALL_BITS.
		sheetCVs.add(new SheetCV(393, 6));
		// Hidden rather than removed, so it cannot be clicked, but refresh still sets it from the
		// CV.
		if (!loco.isZimoMS()) { this.but4XChuffRate.setVisible(false); }
		
		this.labChuffRateStep1=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_ChuffRateStep1, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Chuff rate at speed step 1, CV354, as a field and slider.
		this.txtChuffRateStep1=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#354", new FormAttachment(labChuffRateStep1, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleChuffRateStep1=CtlUtil.createHScale(main, this.compSteam, "CV#354", 0, 255, 10, 1, new FormAttachment(txtChuffRateStep1, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtChuffRateStep1, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(354, SheetCV.ALL_BITS));
		
		this.labCam=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_SoundCam, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Cam drop-down, wider than the others to hold the listCamStyles text.
		this.comboCam=CtlUtil.createDropDown(main, this.compSteam, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#268", new FormAttachment(labCam, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ315, Common.FIELD_HEIGHT);
		// Items come from listCamStyles; their order fixes the index-to-value mapping for CV268.
		this.comboCam.setItems(listCamStyles());
		// This row has no text field, so the next row attaches below the prompt.
		fAt=new FormAttachment(labCam, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(268, SheetCV.ALL_BITS));
		
		// Cross-fade box on its own row, bit 5 of CV394.
		this.butCrossFadeChuffs=CtlUtil.createButton(main, this.compSteam, SWT.CHECK, RTStrings.get().RT_CrossFadeChuffs, null, "CV#394.5", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butCrossFadeChuffs, Common.STANDARD_V_SEPARATION);
		// CV394 bit 5 registered here; bit 7 of the same CV is registered in the thyristor
		// section.
		sheetCVs.add(new SheetCV(394, 5));

		// Bit 4 of CV158 on its own row.
		this.butChuffRateIncLessAtHighSpeed=CtlUtil.createButton(main, this.compSteam, SWT.CHECK, RTStrings.get().RT_ChuffRateIncLessAtHighSpeed, null, "CV#158.4", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butChuffRateIncLessAtHighSpeed, Common.STANDARD_V_SEPARATION);
		// CV158 bit 4; bits 3 and 6 of the same CV are registered in the diesel and thyristor
		// sections.
		sheetCVs.add(new SheetCV(158, 4));

		this.labAccentedLeadChuff=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_AccentLeadChuff, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Accented lead chuff, CV269; the three chuff value rows below follow the same
		// text-plus-slider pattern.
		this.txtAccentedLeadChuff=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#269", new FormAttachment(labAccentedLeadChuff, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleAccentedLeadChuff=CtlUtil.createHScale(main, this.compSteam, "CV#269", 0, 255, 10, 1, new FormAttachment(txtAccentedLeadChuff, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtAccentedLeadChuff, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(269, SheetCV.ALL_BITS));

		this.labLongerChuffsAtLowSpeed=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_LongerChuffsAtLowSpeed, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtLongerChuffsAtLowSpeed=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#270", new FormAttachment(labLongerChuffsAtLowSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleLongerChuffsAtLowSpeed=CtlUtil.createHScale(main, this.compSteam, "CV#270", 0, 255, 10, 1, new FormAttachment(txtLongerChuffsAtLowSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtLongerChuffsAtLowSpeed, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(270, SheetCV.ALL_BITS));

		this.labChuffOverlapEffectAtHighSpeed=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_ChuffOverlapHighSpeed, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtChuffOverlapEffectAtHighSpeed=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#271", new FormAttachment(labChuffOverlapEffectAtHighSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleChuffOverlapEffectAtHighSpeed=CtlUtil.createHScale(main, this.compSteam, "CV#271", 0, 255, 10, 1, new FormAttachment(txtChuffOverlapEffectAtHighSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtChuffOverlapEffectAtHighSpeed, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(271, SheetCV.ALL_BITS));

		// Blow-off key row: a key drop-down on CV312 with no text field.
		this.labBLOWOFFKey=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_SoundBLOWOFFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboBLOWOFFKey=CtlUtil.createDropDown(main, this.compSteam, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#312", new FormAttachment(labBLOWOFFKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		// Key list from Util.listAllFKeys with flags (true, false, false, false, false) and 28,
		// the call used for most key drop-downs here.
		this.comboBLOWOFFKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		// Next row below the key drop-down.
		fAt=new FormAttachment(comboBLOWOFFKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(312, SheetCV.ALL_BITS));

		// BLOWOFF sound slot, CV583 sound and CV584 volume, the same shape as IDLE.
		this.labBLOWOFF=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_SoundBLOWOFF, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtBLOWOFF=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#583", new FormAttachment(this.labBLOWOFF, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboBLOWOFF=CtlUtil.createDropDown(main, this.compSteam, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#583", new FormAttachment(txtBLOWOFF, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboBLOWOFF.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(583, SheetCV.ALL_BITS));
		
		this.labBLOWOFFVolumeReduce=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboBLOWOFF, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labBLOWOFFVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboBLOWOFFVolumeReduce=CtlUtil.createDropDown(main, this.compSteam, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#584", new FormAttachment(labBLOWOFFVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboBLOWOFFVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleBLOWOFFVolumeReduce=CtlUtil.createHScale(main, this.compSteam, "CV#584", 0, 9, 1, 1, new FormAttachment(comboBLOWOFFVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		// Next row below txtBLOWOFF, after the volume controls have used this row's fAt.
		fAt=new FormAttachment(txtBLOWOFF, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(584, SheetCV.ALL_BITS));

		this.labBlowOffTime=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_BlowOffDuration, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Blow-off duration CV272.
		this.txtBlowOffTime=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#272", new FormAttachment(labBlowOffTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleBlowOffTime=CtlUtil.createHScale(main, this.compSteam, "CV#272", 0, 255, 10, 1, new FormAttachment(txtBlowOffTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtBlowOffTime, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(272, SheetCV.ALL_BITS));

		this.labBlowOffSetOffMinTime=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_BlowOffMinTime, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// CV274; the last steam row, so fAt is not moved afterwards.
		this.txtBlowOffSetOffMinTime=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#274", new FormAttachment(labBlowOffSetOffMinTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleBlowOffSetOffMinTime=CtlUtil.createHScale(main, this.compSteam, "CV#274", 0, 255, 10, 1, new FormAttachment(txtBlowOffSetOffMinTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(274, SheetCV.ALL_BITS));
		
		// Twelve steam rows: chuff rate, step 1, cam, two check boxes, three chuff values,
		// blow-off key, blow-off sound, blow-off time and minimum time.
		sz=12*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemSteam.setHeight(sz);

			// ExpandItem 3: eItemDiesel
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		// Diesel section opens with bit 3 of CV158 as a check box.
		this.butDieselLoopTermination=CtlUtil.createButton(main, this.compDiesel, SWT.CHECK, RTStrings.get().RT_DieselLoopTermination, null, "CV#158.3", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butDieselLoopTermination, Common.STANDARD_V_SEPARATION);
		// Second registration of CV158, this time bit 3.
		sheetCVs.add(new SheetCV(158, 3));

		this.labLoadInfluence=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_DieselLoadInfluence, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Load influence CV280.
		this.txtLoadInfluence=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#280", new FormAttachment(labLoadInfluence, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleLoadInfluence=CtlUtil.createHScale(main, this.compDiesel, "CV#280", 0, 255, 10, 1, new FormAttachment(txtLoadInfluence, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtLoadInfluence, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(280, SheetCV.ALL_BITS));

		this.labTURBO=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_SoundTURBO, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// TURBO sound slot, CV599 sound and CV600 volume.
		this.txtTURBO=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#599", new FormAttachment(labTURBO, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboTURBO=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#599", new FormAttachment(txtTURBO, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboTURBO.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(599, SheetCV.ALL_BITS));
		
		this.labTURBOVolumeReduce=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboTURBO, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labTURBOVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboTURBOVolumeReduce=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#600", new FormAttachment(labTURBOVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboTURBOVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleTURBOVolumeReduce=CtlUtil.createHScale(main, this.compDiesel, "CV#600", 0, 9, 1, 1, new FormAttachment(comboTURBOVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTURBO, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(600, SheetCV.ALL_BITS));

		this.labMaxTurboVolume=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_TurboMaxVolume, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Turbo maximum volume CV366; the turbo value rows run 366, 369, 367, 370, 371 in display
		// order.
		this.txtMaxTurboVolume=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#366", new FormAttachment(labMaxTurboVolume, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleMaxTurboVolume=CtlUtil.createHScale(main, this.compDiesel, "CV#366", 0, 255, 10, 1, new FormAttachment(txtMaxTurboVolume, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtMaxTurboVolume, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(366, SheetCV.ALL_BITS));
		
		this.labMinLoadForTurbo=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_TurboMinLoad, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtMinLoadForTurbo=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#369", new FormAttachment(labMinLoadForTurbo, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleMinLoadForTurbo=CtlUtil.createHScale(main, this.compDiesel, "CV#369", 0, 255, 10, 1, new FormAttachment(txtMinLoadForTurbo, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtMinLoadForTurbo, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(369, SheetCV.ALL_BITS));

		this.labTurboPitchSpeedDependent=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_TurboPitchSpeedDependent, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtTurboPitchSpeedDependent=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#367", new FormAttachment(labTurboPitchSpeedDependent, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleTurboPitchSpeedDependent=CtlUtil.createHScale(main, this.compDiesel, "CV#367", 0, 255, 10, 1, new FormAttachment(txtTurboPitchSpeedDependent, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTurboPitchSpeedDependent, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(367, SheetCV.ALL_BITS));

		this.labTurboFreqResponseIncrease=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_TurboFreqRespInc, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtTurboFreqResponseIncrease=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#370", new FormAttachment(labTurboFreqResponseIncrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleTurboFreqResponseIncrease=CtlUtil.createHScale(main, this.compDiesel, "CV#370", 0, 255, 10, 1, new FormAttachment(txtTurboFreqResponseIncrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTurboFreqResponseIncrease, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(370, SheetCV.ALL_BITS));

		this.labTurboFreqResponseDecrease=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_TurboFreqRespDec, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtTurboFreqResponseDecrease=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#371", new FormAttachment(labTurboFreqResponseDecrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleTurboFreqResponseDecrease=CtlUtil.createHScale(main, this.compDiesel, "CV#371", 0, 255, 10, 1, new FormAttachment(txtTurboFreqResponseDecrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTurboFreqResponseDecrease, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(371, SheetCV.ALL_BITS));

		this.labPANTOUP=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_SoundPANTOUP, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Pantograph slots follow, each on a sound CV and the one after it: 593/594, 595/596,
		// 597/598.
		this.txtPANTOUP=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#593", new FormAttachment(labPANTOUP, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboPANTOUP=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#593", new FormAttachment(txtPANTOUP, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboPANTOUP.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(593, SheetCV.ALL_BITS));

		this.labPANTOUPVolumeReduce=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboPANTOUP, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labPANTOUPVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboPANTOUPVolumeReduce=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#594", new FormAttachment(labPANTOUPVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboPANTOUPVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scalePANTOUPVolumeReduce=CtlUtil.createHScale(main, this.compDiesel, "CV#594", 0, 9, 1, 1, new FormAttachment(comboPANTOUPVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtPANTOUP, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(594, SheetCV.ALL_BITS));

		this.labPANTODOWN=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_SoundPANTODOWN, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtPANTODOWN=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#595", new FormAttachment(labPANTODOWN, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboPANTODOWN=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#595", new FormAttachment(txtPANTODOWN, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboPANTODOWN.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(595, SheetCV.ALL_BITS));

		this.labPANTODOWNVolumeReduce=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboPANTODOWN, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labPANTODOWNVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboPANTODOWNVolumeReduce=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#596", new FormAttachment(labPANTODOWNVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboPANTODOWNVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scalePANTODOWNVolumeReduce=CtlUtil.createHScale(main, this.compDiesel, "CV#596", 0, 9, 1, 1, new FormAttachment(comboPANTODOWNVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtPANTODOWN, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(596, SheetCV.ALL_BITS));

		this.labPANTOSTOP=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_SoundPANTOSTOP, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtPANTOSTOP=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#597", new FormAttachment(labPANTOSTOP, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboPANTOSTOP=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#597", new FormAttachment(txtPANTOSTOP, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboPANTOSTOP.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(597, SheetCV.ALL_BITS));

		this.labPANTOSTOPVolumeReduce=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboPANTOSTOP, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labPANTOSTOPVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboPANTOSTOPVolumeReduce=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#598", new FormAttachment(labPANTOSTOPVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboPANTOSTOPVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scalePANTOSTOPVolumeReduce=CtlUtil.createHScale(main, this.compDiesel, "CV#598", 0, 9, 1, 1, new FormAttachment(comboPANTOSTOPVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		// Last diesel row, registering PANTOSTOP's volume CV598.
		sheetCVs.add(new SheetCV(598, SheetCV.ALL_BITS));

		// Height reserved for 12 rows at the per-row step every section uses.
		sz=12*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemDiesel.setHeight(sz);

			// ExpandItem 4: eItemSchedule
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		// Schedule section starts with the SETOFF slot on CV581 and CV582.
		this.labSETOFF=CtlUtil.createPrompt(main, this.compSchedule, SWT.NONE, RTStrings.get().RT_SoundSETOFF, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtSETOFF=CtlUtil.createNumericField(main, this.compSchedule, SWT.BORDER, "CV#581", new FormAttachment(labSETOFF, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboSETOFF=CtlUtil.createDropDown(main, this.compSchedule, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#581", new FormAttachment(txtSETOFF, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboSETOFF.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(581, SheetCV.ALL_BITS));
		
		this.labSETOFFVolumeReduce=CtlUtil.createPrompt(main, this.compSchedule, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboSETOFF, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labSETOFFVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboSETOFFVolumeReduce=CtlUtil.createDropDown(main, this.compSchedule, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#582", new FormAttachment(labSETOFFVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboSETOFFVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleSETOFFVolumeReduce=CtlUtil.createHScale(main, this.compSchedule, "CV#582", 0, 9, 1, 1, new FormAttachment(comboSETOFFVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSETOFF, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(582, SheetCV.ALL_BITS));

		this.labStartUpDelay=CtlUtil.createPrompt(main, this.compSchedule, SWT.NONE, RTStrings.get().RT_StartUpDelay, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Start-up delay CV273.
		this.txtStartUpDelay=CtlUtil.createNumericField(main, this.compSchedule, SWT.BORDER, "CV#273", new FormAttachment(labStartUpDelay, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleStartUpDelay=CtlUtil.createHScale(main, this.compSchedule, "CV#273", 0, 255, 10, 1, new FormAttachment(txtStartUpDelay, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtStartUpDelay, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(273, SheetCV.ALL_BITS));

		// Check box whose CV# text names bit 1 of CV154.
		this.butDontWaitForIdleSoundToFinish=CtlUtil.createButton(main, this.compSchedule, SWT.CHECK, RTStrings.get().RT_DontWaitIdleSound, null, "CV#154.1", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butDontWaitForIdleSoundToFinish, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(154, 1));

		// Check box whose CV# text names bit 2 of CV154.
		this.butDelayDepartureUntilSpinUp=CtlUtil.createButton(main, this.compSchedule, SWT.CHECK, RTStrings.get().RT_DelayDeparture, null, "CV#154.2", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butDelayDepartureUntilSpinUp, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(154, 2));

		// Last schedule row; refresh and butSelListener read and write bit 7 of CV154 for this
		// box.
		this.butWaitForSETOFFToFinish=CtlUtil.createButton(main, this.compSchedule, SWT.CHECK, RTStrings.get().RT_SETOFFMustComplete, null, "CV#158.7", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);

		// Five rows: SETOFF, start-up delay and three check boxes.
		sz=5*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemSchedule.setHeight(sz);

			// ExpandItem 5: eItemVolume
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		// Volume section: thirteen rows of text field plus slider created with 0 and 255, each on
		// a single CV registered whole.
		this.labMasterVol=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_MasterVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Master volume CV266.
		this.txtMasterVol=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#266", new FormAttachment(labMasterVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleMasterVol=CtlUtil.createHScale(main, this.compVolume, "CV#266", 0, 255, 10, 1, new FormAttachment(txtMasterVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtMasterVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(266, SheetCV.ALL_BITS));
		
		this.labDrivingVol=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_DrivingVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// CV376 sits second, apart from the CV275 to CV286 block that follows.
		this.txtDrivingVol=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#376", new FormAttachment(labDrivingVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleDrivingVol=CtlUtil.createHScale(main, this.compVolume, "CV#376", 0, 255, 10, 1, new FormAttachment(txtDrivingVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtDrivingVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(376, SheetCV.ALL_BITS));
		
		this.labLoadChangeSuppression=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_LoadChangeSuppresion, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtLoadChangeSuppression=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#278", new FormAttachment(labLoadChangeSuppression, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleLoadChangeSuppression=CtlUtil.createHScale(main, this.compVolume, "CV#278", 0, 255, 10, 1, new FormAttachment(txtLoadChangeSuppression, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtLoadChangeSuppression, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(278, SheetCV.ALL_BITS));

		this.labLoadChangeResponseTime=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_LoadChangeResponseTime, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtLoadChangeResponseTime=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#279", new FormAttachment(labLoadChangeResponseTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleLoadChangeResponseTime=CtlUtil.createHScale(main, this.compVolume, "CV#279", 0, 255, 10, 1, new FormAttachment(txtLoadChangeResponseTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtLoadChangeResponseTime, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(279, SheetCV.ALL_BITS));

		this.labAccelThresholdFullLoad=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_AccelThresholdFullLoad, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtAccelThresholdFullLoad=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#281", new FormAttachment(labAccelThresholdFullLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleAccelThresholdFullLoad=CtlUtil.createHScale(main, this.compVolume, "CV#281", 0, 255, 10, 1, new FormAttachment(txtAccelThresholdFullLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtAccelThresholdFullLoad, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(281, SheetCV.ALL_BITS));

		this.labAccelSoundDuration=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_AccelSoundDuration, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtAccelSoundDuration=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#282", new FormAttachment(labAccelSoundDuration, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleAccelSoundDuration=CtlUtil.createHScale(main, this.compVolume, "CV#282", 0, 255, 10, 1, new FormAttachment(txtAccelSoundDuration, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtAccelSoundDuration, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(282, SheetCV.ALL_BITS));

		this.labVolReductionThreshold=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolReductionThreshold, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolReductionThreshold=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#284", new FormAttachment(labVolReductionThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolReductionThreshold=CtlUtil.createHScale(main, this.compVolume, "CV#284", 0, 255, 10, 1, new FormAttachment(txtVolReductionThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolReductionThreshold, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(284, SheetCV.ALL_BITS));

		this.labVolReductionDuration=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolReductionDuration, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolReductionDuration=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#285", new FormAttachment(labVolReductionDuration, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolReductionDuration=CtlUtil.createHScale(main, this.compVolume, "CV#285", 0, 255, 10, 1, new FormAttachment(txtVolReductionDuration, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolReductionDuration, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(285, SheetCV.ALL_BITS));

		this.labVolSlowSpeedNoLoad=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolSlowSpeedNoLoad, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolSlowSpeedNoLoad=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#275", new FormAttachment(labVolSlowSpeedNoLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolSlowSpeedNoLoad=CtlUtil.createHScale(main, this.compVolume, "CV#275", 0, 255, 10, 1, new FormAttachment(txtVolSlowSpeedNoLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolSlowSpeedNoLoad, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(275, SheetCV.ALL_BITS));

		this.labVolFullSpeedNoLoad=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolFulSpeedNoLoad, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolFullSpeedNoLoad=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#276", new FormAttachment(labVolFullSpeedNoLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolFullSpeedNoLoad=CtlUtil.createHScale(main, this.compVolume, "CV#276", 0, 255, 10, 1, new FormAttachment(txtVolFullSpeedNoLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolFullSpeedNoLoad, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(276, SheetCV.ALL_BITS));
		
		this.labVolLoadDependency=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolLoadDependency, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolLoadDependency=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#277", new FormAttachment(labVolLoadDependency, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolLoadDependency=CtlUtil.createHScale(main, this.compVolume, "CV#277", 0, 255, 10, 1, new FormAttachment(txtVolLoadDependency, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolLoadDependency, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(277, SheetCV.ALL_BITS));

		this.labVolFullLoad=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolFullLoad, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolFullLoad=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#283", new FormAttachment(labVolFullLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolFullLoad=CtlUtil.createHScale(main, this.compVolume, "CV#283", 0, 255, 10, 1, new FormAttachment(txtVolFullLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolFullLoad, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(283, SheetCV.ALL_BITS));

		this.labVolDecel=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolOnDecel, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolDecel=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#286", new FormAttachment(labVolDecel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolDecel=CtlUtil.createHScale(main, this.compVolume, "CV#286", 0, 255, 10, 1, new FormAttachment(txtVolDecel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		// Last volume row, CV286.
		sheetCVs.add(new SheetCV(286, SheetCV.ALL_BITS));

		// Height reserved for 14 rows.
		sz=14*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemVolume.setHeight(sz);

			// ExpandItem 6: eItemBrake
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		// Brake section: COMETOHALT slot on CV577 and CV578.
		this.labCOMETOHALT=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_SoundCOMETOHALT, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtCOMETOHALT=CtlUtil.createNumericField(main, this.compBrake, SWT.BORDER, "CV#577", new FormAttachment(labCOMETOHALT, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboCOMETOHALT=CtlUtil.createDropDown(main, this.compBrake, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#577", new FormAttachment(txtCOMETOHALT, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboCOMETOHALT.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(577, SheetCV.ALL_BITS));
		
		this.labCOMETOHALTVolumeReduce=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboCOMETOHALT, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labCOMETOHALTVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboCOMETOHALTVolumeReduce=CtlUtil.createDropDown(main, this.compBrake, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#578", new FormAttachment(labCOMETOHALTVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboCOMETOHALTVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleCOMETOHALTVolumeReduce=CtlUtil.createHScale(main, this.compBrake, "CV#578", 0, 9, 1, 1, new FormAttachment(comboCOMETOHALTVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtCOMETOHALT, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(578, SheetCV.ALL_BITS));

		this.labSquealThreshold=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_BrakeSquealThreshold, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Squeal threshold CV287.
		this.txtSquealThreshold=CtlUtil.createNumericField(main, this.compBrake, SWT.BORDER, "CV#287", new FormAttachment(labSquealThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSquealThreshold=CtlUtil.createHScale(main, this.compBrake, "CV#287", 0, 255, 10, 1, new FormAttachment(txtSquealThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSquealThreshold, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(287, SheetCV.ALL_BITS));

		this.labBrakeMinTravelTime=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_BrakeMinTravelTime, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Minimum travel time CV288.
		this.txtBrakeMinTravelTime=CtlUtil.createNumericField(main, this.compBrake, SWT.BORDER, "CV#288", new FormAttachment(labBrakeMinTravelTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleBrakeMinTravelTime=CtlUtil.createHScale(main, this.compBrake, "CV#288", 0, 255, 10, 1, new FormAttachment(txtBrakeMinTravelTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtBrakeMinTravelTime, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(288, SheetCV.ALL_BITS));
				
		this.labDYNBRAKES=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_SoundDYNBRAKES, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// DYNBRAKES slot on CV601 and CV602.
		this.txtDYNBRAKES=CtlUtil.createNumericField(main, this.compBrake, SWT.BORDER, "CV#601", new FormAttachment(labDYNBRAKES, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboDYNBRAKES=CtlUtil.createDropDown(main, this.compBrake, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#601", new FormAttachment(txtDYNBRAKES, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboDYNBRAKES.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(601, SheetCV.ALL_BITS));
		
		this.labDYNBRAKESVolumeReduce=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboDYNBRAKES, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labDYNBRAKESVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboDYNBRAKESVolumeReduce=CtlUtil.createDropDown(main, this.compBrake, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#602", new FormAttachment(labDYNBRAKESVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboDYNBRAKESVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleDYNBRAKESVolumeReduce=CtlUtil.createHScale(main, this.compBrake, "CV#602", 0, 9, 1, 1, new FormAttachment(comboDYNBRAKESVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(602, SheetCV.ALL_BITS));
		
		// Height reserved for 5 rows.
		sz=5*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemBrake.setHeight(sz);

			// ExpandItem 7: eItemFKeys
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		// Function-key section: key drop-downs with no text field, with value rows indented under
		// the key they belong to.
		this.labMainSoundsKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_MainSoundsFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboMainSoundsKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#310", new FormAttachment(labMainSoundsKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		// The main-sounds list uses a different listAllFKeys flag pattern from the other keys;
		// refreshFKey lets only CV310 show F0 or an always-on value of 255.
		this.comboMainSoundsKey.setItems(Util.listAllFKeys(false, false, true, false, true, 28));
		fAt=new FormAttachment(comboMainSoundsKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(310, SheetCV.ALL_BITS));

		this.labUserSoundsKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_UserSoundsFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboUserSoundsKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#311", new FormAttachment(labUserSoundsKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		// User-sounds key; refreshFKey shows CV311 = 0 as always on, and updateFKeyByCombo writes
		// always on back as 0.
		this.comboUserSoundsKey.setItems(Util.listAllFKeys(false, false, false, false, true, 28));
		fAt=new FormAttachment(comboUserSoundsKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(311, SheetCV.ALL_BITS));

		// Mute key on CV313.
		this.labMUTEKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_MUTEFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboMUTEKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#313", new FormAttachment(labMUTEKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboMUTEKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		// Invert box on the mute row, bound to the same CV313; inversion is the +100 offset, not a
		// separate bit.
		this.butMUTEInvert=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_InvertBehaviour, null, "CV#313", new FormAttachment(comboMainSoundsKey, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(comboMUTEKey, Common.STANDARD_V_SEPARATION);
		// CV313 registered once for both the key and the inversion.
		sheetCVs.add(new SheetCV(313, SheetCV.ALL_BITS));

		// Left offset 100 from the edge indents the fade time under the mute key.
		this.labFadeTime=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_MuteFadeTime, new FormAttachment(0, 100), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtFadeTime=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#314", new FormAttachment(labFadeTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleFadeTime=CtlUtil.createHScale(main, this.compFKeys, "CV#314", 0, 255, 10, 1, new FormAttachment(txtFadeTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtFadeTime, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(314, SheetCV.ALL_BITS));

		// Volume-down row; its CV# text and SheetCV name CV397.
		this.labVolDownKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_VOLDOWNFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboVolDownKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#397", new FormAttachment(labVolDownKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboVolDownKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboVolDownKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(397, SheetCV.ALL_BITS));

		// Volume-up row; its CV# text and SheetCV name CV396.
		this.labVolUpKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_VOLUPFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboVolUpKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#396", new FormAttachment(labVolUpKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboVolUpKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboVolUpKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(396, SheetCV.ALL_BITS));

		// Indented maximum volume reached with the volume-up key, CV395.
		this.labMaxVolUp=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_MaxVolViaVOLUP, new FormAttachment(0, 100), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtMaxVolUp=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#395", new FormAttachment(labMaxVolUp, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleMaxVolUp=CtlUtil.createHScale(main, this.compFKeys, "CV#395", 0, 255, 10, 1, new FormAttachment(txtMaxVolUp, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtMaxVolUp, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(395, SheetCV.ALL_BITS));
		
		// Quick-select row: key drop-down on CV345, then on the same row the extra count on CV835
		// and its description label.
		this.labQuickSelectKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_QuickSelectKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboQuickSelectKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#345", new FormAttachment(labQuickSelectKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboQuickSelectKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		sheetCVs.add(new SheetCV(345, SheetCV.ALL_BITS));
		// Placed right of the key drop-down with the wider separation.
		this.labExtraQuickSelects=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_ExtraQuickSelects, new FormAttachment(comboQuickSelectKey, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboExtraQuickSelects=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#835", new FormAttachment(labExtraQuickSelects, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		// Choices "1" to "9" for the extra count; updateNumericByCombo parses the chosen text back
		// to a number.
		String[] extraList=new String[9];
		for (int i=0; i<9; i++) {
			extraList[i]=""+(i+1);
		}
		this.comboExtraQuickSelects.setItems(extraList);
		// CV835 registered whole.
		sheetCVs.add(new SheetCV(835, SheetCV.ALL_BITS));

		// Description starts empty; refresh and both quick-select handlers fill it through
		// updateExtraQuickSelectsDesc.
		this.labExtraQuickSelectsDesc=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, "", new FormAttachment(comboExtraQuickSelects, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		// Hidden when isZimoMS() is false; refresh still loads CV835 into the hidden combo and its
		// listener is still attached.
		if (!locoRow.loco.isZimoMS()) {
			this.labExtraQuickSelects.setVisible(false);
			this.comboExtraQuickSelects.setVisible(false);
			this.labExtraQuickSelectsDesc.setVisible(false);
		}

		// The row after quick-select hangs below the key combo, the leftmost control of that row.
		fAt=new FormAttachment(comboQuickSelectKey, Common.STANDARD_V_SEPARATION);
		// Speed-lock key, CV356.
		this.labSpeedLockKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_SpeedLockKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboSpeedLockKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#356", new FormAttachment(labSpeedLockKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboSpeedLockKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboSpeedLockKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(356, SheetCV.ALL_BITS));
		
		// Coast key CV374, with two indented value rows below it.
		this.labCoastKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_CoastKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboCoastKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#374", new FormAttachment(labCoastKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboCoastKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboCoastKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(374, SheetCV.ALL_BITS));

		// Coast speed step CV375, indented.
		this.labCoastSpeedStep=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_CoastSpeedStep, new FormAttachment(0, 100), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtCoastSpeedStep=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#375", new FormAttachment(labCoastSpeedStep, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleCoastSpeedStep=CtlUtil.createHScale(main, this.compFKeys, "CV#375", 0, 255, 10, 1, new FormAttachment(txtCoastSpeedStep, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtCoastSpeedStep, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(375, SheetCV.ALL_BITS));

		// Auto-coast threshold CV398, indented.
		this.labCoastAutoThreshold=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_AutoCoastThreshold, new FormAttachment(0, 100), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtCoastAutoThreshold=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#398", new FormAttachment(labCoastAutoThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleCoastAutoThreshold=CtlUtil.createHScale(main, this.compFKeys, "CV#398", 0, 255, 10, 1, new FormAttachment(txtCoastAutoThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtCoastAutoThreshold, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(398, SheetCV.ALL_BITS));

		// Notch key CV339.
		this.labNotchKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_NotchKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboNotchKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#339", new FormAttachment(labNotchKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboNotchKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboNotchKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(339, SheetCV.ALL_BITS));
		
		// Notch level CV340; its slider is created with 0 and 20 rather than 0 and 255.
		this.labNotchLevel=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_NotchLevel, new FormAttachment(0, 100), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtNotchLevel=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#340", new FormAttachment(labNotchLevel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleNotchLevel=CtlUtil.createHScale(main, this.compFKeys, "CV#340", 0, 20, 1, 1, new FormAttachment(txtNotchLevel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtNotchLevel, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(340, SheetCV.ALL_BITS));

		// Solo key CV347, followed by five indented check boxes for bits of CV348.
		this.labSoloKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_SoloKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboSoloKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#347", new FormAttachment(labSoloKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboSoloKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboSoloKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(347, SheetCV.ALL_BITS));
		
		// Each of the first three solo boxes shares its row with a field and slider: bit 0 with
		// CV389, bit 1 with CV390, bit 2 with CV391.
		this.butSoloDieselStepsUnlimited=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_SoloDieselStepsUnlimited, null, "CV#348.0", new FormAttachment(0, 100), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		this.txtSoloLimitSpeedStep389=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#389", new FormAttachment(butSoloDieselStepsUnlimited, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSoloLimitSpeedStep389=CtlUtil.createHScale(main, this.compFKeys, "CV#389", 0, 255, 10, 1, new FormAttachment(txtSoloLimitSpeedStep389, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		// CV389 registered whole; CV390 and CV391 follow the same way.
		sheetCVs.add(new SheetCV(389, SheetCV.ALL_BITS));

		// Next box attaches below the previous box rather than below its field.
		fAt=new FormAttachment(butSoloDieselStepsUnlimited, Common.STANDARD_V_SEPARATION);
		this.butSoloMomentumRedcution=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_SoloMomentumRedcution, null, "CV#348.1", new FormAttachment(0, 100), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		this.txtSoloMomentum390=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#390", new FormAttachment(butSoloMomentumRedcution, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSoloMomentum390=CtlUtil.createHScale(main, this.compFKeys, "CV#390", 0, 255, 10, 1, new FormAttachment(txtSoloMomentum390, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(390, SheetCV.ALL_BITS));
		
		fAt=new FormAttachment(butSoloMomentumRedcution, Common.STANDARD_V_SEPARATION);
		this.butSoloLowSpeedIdle=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_SoloLowSpeedIdle, null, "CV#348.2", new FormAttachment(0, 100), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		this.txtSoloIdleSpeedStep391=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#391", new FormAttachment(butSoloLowSpeedIdle, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSoloIdleSpeedStep391=CtlUtil.createHScale(main, this.compFKeys, "CV#391", 0, 255, 10, 1, new FormAttachment(txtSoloIdleSpeedStep391, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(391, SheetCV.ALL_BITS));

		fAt=new FormAttachment(butSoloLowSpeedIdle, Common.STANDARD_V_SEPARATION);
		// Bits 3 and 4 of CV348 stand alone on their rows.
		this.butSoloDisable2ndSmoke=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_SoloDisable2ndSmoke, null, "CV#348.3", new FormAttachment(0, 100), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);

		fAt=new FormAttachment(butSoloDisable2ndSmoke, Common.STANDARD_V_SEPARATION);
		this.butSoloSuppressBrakeSqueal=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_SoloSuppressBrakeSqueal, null, "CV#348.4", new FormAttachment(0, 100), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butSoloSuppressBrakeSqueal, Common.STANDARD_V_SEPARATION);
		// CV348 registered once, whole, covering all five solo bits.
		sheetCVs.add(new SheetCV(348, SheetCV.ALL_BITS));

		// Height reserved for 19 rows.
		sz=19*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemFKeys.setHeight(sz);

			// ExpandItem 8: eItemThyristor
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		// Thyristor section uses the very wide prompt width for its longer labels.
		this.labTHYRISTOR=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_SoundTHYRISTOR, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtTHYRISTOR=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#579", new FormAttachment(labTHYRISTOR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboTHYRISTOR=CtlUtil.createDropDown(main, this.compThyristor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#579", new FormAttachment(txtTHYRISTOR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboTHYRISTOR.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(579, SheetCV.ALL_BITS));
		
		this.labTHYRISTORVolumeReduce=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboTHYRISTOR, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labTHYRISTORVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboTHYRISTORVolumeReduce=CtlUtil.createDropDown(main, this.compThyristor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#580", new FormAttachment(labTHYRISTORVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboTHYRISTORVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleTHYRISTORVolumeReduce=CtlUtil.createHScale(main, this.compThyristor, "CV#580", 0, 9, 1, 1, new FormAttachment(comboTHYRISTORVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTHYRISTOR, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(580, SheetCV.ALL_BITS));
		
		// Second thyristor slot, CV591 and CV592.
		this.labTHYRISTOR2=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_SoundTHYRISTOR2, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtTHYRISTOR2=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#591", new FormAttachment(labTHYRISTOR2, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboTHYRISTOR2=CtlUtil.createDropDown(main, this.compThyristor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#591", new FormAttachment(txtTHYRISTOR2, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboTHYRISTOR2.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(591, SheetCV.ALL_BITS));
		
		this.labTHYRISTOR2VolumeReduce=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboTHYRISTOR2, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labTHYRISTOR2VolumeReduce.setAlignment(SWT.RIGHT);
		this.comboTHYRISTOR2VolumeReduce=CtlUtil.createDropDown(main, this.compThyristor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#592", new FormAttachment(labTHYRISTOR2VolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboTHYRISTOR2VolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleTHYRISTOR2VolumeReduce=CtlUtil.createHScale(main, this.compThyristor, "CV#592", 0, 9, 1, 1, new FormAttachment(comboTHYRISTOR2VolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTHYRISTOR2, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(592, SheetCV.ALL_BITS));
		
		this.labThyristor2Threshold=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_Thy2Threshold, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		// Threshold CV362.
		this.txtThyristor2Threshold=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#362", new FormAttachment(labThyristor2Threshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristor2Threshold=CtlUtil.createHScale(main, this.compThyristor, "CV#362", 0, 255, 10, 1, new FormAttachment(txtThyristor2Threshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristor2Threshold, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(362, SheetCV.ALL_BITS));

		// Bit 7 of CV394, the second bit of that CV registered in this panel.
		this.butThyristorOffBeforeMoving=CtlUtil.createButton(main, this.compThyristor, SWT.CHECK, RTStrings.get().RT_ThyOffBeforeDeparture, null, "CV#394.7", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		// Check boxes in this section leave 6 extra pixels below them.
		fAt=new FormAttachment(butThyristorOffBeforeMoving, Common.STANDARD_V_SEPARATION+6);
		sheetCVs.add(new SheetCV(394, 7));

		// Bit 6 of CV158, its third registered bit.
		this.butThyristorLouderOnBraking=CtlUtil.createButton(main, this.compThyristor, SWT.CHECK, RTStrings.get().RT_ThyLouderOnBraking, null, "CV#158.6", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butThyristorLouderOnBraking, Common.STANDARD_V_SEPARATION+6);
		sheetCVs.add(new SheetCV(158, 6));
		
		// Pitch rows CV289, CV290, CV291 and speed step CV292, then volume rows CV293, CV294,
		// CV295 and CV357.
		this.labThyristorPitch=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyPitch, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorPitch=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#289", new FormAttachment(labThyristorPitch, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorPitch=CtlUtil.createHScale(main, this.compThyristor, "CV#289", 0, 255, 10, 1, new FormAttachment(txtThyristorPitch, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorPitch, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(289, SheetCV.ALL_BITS));

		this.labThyristorPitchMedium=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyPitchMedium, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorPitchMedium=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#290", new FormAttachment(labThyristorPitchMedium, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorPitchMedium=CtlUtil.createHScale(main, this.compThyristor, "CV#290", 0, 255, 10, 1, new FormAttachment(txtThyristorPitchMedium, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorPitchMedium, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(290, SheetCV.ALL_BITS));
		
		this.labThyristorPitchMax=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyPitchMax, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorPitchMax=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#291", new FormAttachment(labThyristorPitchMax, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorPitchMax=CtlUtil.createHScale(main, this.compThyristor, "CV#291", 0, 255, 10, 1, new FormAttachment(txtThyristorPitchMax, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorPitchMax, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(291, SheetCV.ALL_BITS));

		this.labThyristorSpeedStepForPitchIncrease=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyPitchMediumSpeed, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorSpeedStepForPitchIncrease=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#292", new FormAttachment(labThyristorSpeedStepForPitchIncrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorSpeedStepForPitchIncrease=CtlUtil.createHScale(main, this.compThyristor, "CV#292", 0, 255, 10, 1, new FormAttachment(txtThyristorSpeedStepForPitchIncrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorSpeedStepForPitchIncrease, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(292, SheetCV.ALL_BITS));
		
		this.labThyristorCruisingVol=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyVolCruising, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorCruisingVol=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#293", new FormAttachment(labThyristorCruisingVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorCruisingVol=CtlUtil.createHScale(main, this.compThyristor, "CV#293", 0, 255, 10, 1, new FormAttachment(txtThyristorCruisingVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorCruisingVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(293, SheetCV.ALL_BITS));
		
		this.labThyristorAccelVol=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyVolAccel, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorAccelVol=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#294", new FormAttachment(labThyristorAccelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorAccelVol=CtlUtil.createHScale(main, this.compThyristor, "CV#294", 0, 255, 10, 1, new FormAttachment(txtThyristorAccelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorAccelVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(294, SheetCV.ALL_BITS));

		this.labThyristorDecelVol=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyVolDecel, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorDecelVol=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#295", new FormAttachment(labThyristorDecelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorDecelVol=CtlUtil.createHScale(main, this.compThyristor, "CV#295", 0, 255, 10, 1, new FormAttachment(txtThyristorDecelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorDecelVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(295, SheetCV.ALL_BITS));
		
		this.labThyristorVolReductionAtHighSpeed=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyVolRedHighSpeed, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorVolReductionAtHighSpeed=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#357", new FormAttachment(labThyristorVolReductionAtHighSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorVolReductionAtHighSpeed=CtlUtil.createHScale(main, this.compThyristor, "CV#357", 0, 255, 10, 1, new FormAttachment(txtThyristorVolReductionAtHighSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorVolReductionAtHighSpeed, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(357, SheetCV.ALL_BITS));

		// Height reserved for 14 rows.
		sz=14*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemThyristor.setHeight(sz);
		
			// ExpandItem 9: eItemEMotor
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		// Electric motor section: EMOTOR slot on CV585 and CV586, then six value rows.
		this.labEMOTOR=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_SoundEMOTOR, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtEMOTOR=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#585", new FormAttachment(labEMOTOR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboEMOTOR=CtlUtil.createDropDown(main, this.compEMotor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#585", new FormAttachment(txtEMOTOR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboEMOTOR.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(585, SheetCV.ALL_BITS));
		
		this.labEMOTORVolumeReduce=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboEMOTOR, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labEMOTORVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboEMOTORVolumeReduce=CtlUtil.createDropDown(main, this.compEMotor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#586", new FormAttachment(labEMOTORVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboEMOTORVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleEMOTORVolumeReduce=CtlUtil.createHScale(main, this.compEMotor, "CV#586", 0, 9, 1, 1, new FormAttachment(comboEMOTORVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTOR, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(586, SheetCV.ALL_BITS));
		
		this.labEMOTORMaxVol=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorMaxVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORMaxVol=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#296", new FormAttachment(labEMOTORMaxVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleEMOTORMaxVol=CtlUtil.createHScale(main, this.compEMotor, "CV#296", 0, 255, 10, 1, new FormAttachment(txtEMOTORMaxVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORMaxVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(296, SheetCV.ALL_BITS));

		this.labEMOTORAccelVol=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorAccelVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORAccelVol=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#372", new FormAttachment(labEMOTORAccelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleEMOTORAccelVol=CtlUtil.createHScale(main, this.compEMotor, "CV#372", 0, 255, 10, 1, new FormAttachment(txtEMOTORAccelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORAccelVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(372, SheetCV.ALL_BITS));

		this.labEMOTORDecelVol=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorDecelVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORDecelVol=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#373", new FormAttachment(labEMOTORDecelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleEMOTORDecelVol=CtlUtil.createHScale(main, this.compEMotor, "CV#373", 0, 255, 10, 1, new FormAttachment(txtEMOTORDecelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORDecelVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(373, SheetCV.ALL_BITS));
		
		this.labEMOTORSpeedStepForMinVol=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorSpeedForMinVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORSpeedStepForMinVol=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#297", new FormAttachment(labEMOTORSpeedStepForMinVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleEMOTORSpeedStepForMinVol=CtlUtil.createHScale(main, this.compEMotor, "CV#297", 0, 255, 10, 1, new FormAttachment(txtEMOTORSpeedStepForMinVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORSpeedStepForMinVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(297, SheetCV.ALL_BITS));

		this.labEMOTORSpeedStepForMaxVol=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorSpeedForMaxVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORSpeedStepForMaxVol=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#298", new FormAttachment(labEMOTORSpeedStepForMaxVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleEMOTORSpeedStepForMaxVol=CtlUtil.createHScale(main, this.compEMotor, "CV#298", 0, 255, 10, 1, new FormAttachment(txtEMOTORSpeedStepForMaxVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORSpeedStepForMaxVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(298, SheetCV.ALL_BITS));

		this.labEMOTORPitchDependentOnSpeed=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorPitchDependOnSpeed, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORPitchDependentOnSpeed=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#299", new FormAttachment(labEMOTORPitchDependentOnSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		// Speed-dependent pitch slider created with 0 and 100.
		this.scaleEMOTORPitchDependentOnSpeed=CtlUtil.createHScale(main, this.compEMotor, "CV#299", 0, 100, 10, 1, new FormAttachment(txtEMOTORPitchDependentOnSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORPitchDependentOnSpeed, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(299, SheetCV.ALL_BITS));

		// Height reserved for 8 rows.
		sz=8*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemEMotor.setHeight(sz);

			// ExpandItem 10: eItemSwitchGear
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		// Switch-gear section: SWITCHGEAR slot on CV589 and CV590, then five value rows.
		this.labSWITCHGEAR=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SoundSWITCHGEAR, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEAR=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#589", new FormAttachment(labSWITCHGEAR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboSWITCHGEAR=CtlUtil.createDropDown(main, this.compSwitchGear, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#589", new FormAttachment(txtSWITCHGEAR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboSWITCHGEAR.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(589, SheetCV.ALL_BITS));
		
		this.labSWITCHGEARVolumeReduce=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboSWITCHGEAR, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labSWITCHGEARVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboSWITCHGEARVolumeReduce=CtlUtil.createDropDown(main, this.compSwitchGear, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#590", new FormAttachment(labSWITCHGEARVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboSWITCHGEARVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleSWITCHGEARVolumeReduce=CtlUtil.createHScale(main, this.compSwitchGear, "CV#590", 0, 9, 1, 1, new FormAttachment(comboSWITCHGEARVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEAR, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(590, SheetCV.ALL_BITS));
		
		this.labSWITCHGEARLockOutAfterStartUp=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SwitchGearLockAfterStart, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEARLockOutAfterStartUp=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#350", new FormAttachment(labSWITCHGEARLockOutAfterStartUp, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSWITCHGEARLockOutAfterStartUp=CtlUtil.createHScale(main, this.compSwitchGear, "CV#350", 0, 255, 10, 1, new FormAttachment(txtSWITCHGEARLockOutAfterStartUp, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEARLockOutAfterStartUp, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(350, SheetCV.ALL_BITS));

		this.labSWITCHGEARStepsDuringAccel=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SwitchGearStepsDuringAccel, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEARStepsDuringAccel=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#359", new FormAttachment(labSWITCHGEARStepsDuringAccel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSWITCHGEARStepsDuringAccel=CtlUtil.createHScale(main, this.compSwitchGear, "CV#359", 0, 255, 10, 1, new FormAttachment(txtSWITCHGEARStepsDuringAccel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEARStepsDuringAccel, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(359, SheetCV.ALL_BITS));
		
		this.labSWITCHGEARPlaybackTimeAfterStop=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SwitchGearPlayAfterStop, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEARPlaybackTimeAfterStop=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#360", new FormAttachment(labSWITCHGEARPlaybackTimeAfterStop, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSWITCHGEARPlaybackTimeAfterStop=CtlUtil.createHScale(main, this.compSwitchGear, "CV#360", 0, 255, 10, 1, new FormAttachment(txtSWITCHGEARPlaybackTimeAfterStop, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEARPlaybackTimeAfterStop, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(360, SheetCV.ALL_BITS));

		this.labSWITCHGEARPlaybackDelayGap=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SwitchGearPlaybackDelayGap, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEARPlaybackDelayGap=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#361", new FormAttachment(labSWITCHGEARPlaybackDelayGap, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSWITCHGEARPlaybackDelayGap=CtlUtil.createHScale(main, this.compSwitchGear, "CV#361", 0, 255, 10, 1, new FormAttachment(txtSWITCHGEARPlaybackDelayGap, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEARPlaybackDelayGap, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(361, SheetCV.ALL_BITS));

		this.labSWITCHGEARDivideSpeedIntoSteps=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SwitchGearDivideSteps, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEARDivideSpeedIntoSteps=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#363", new FormAttachment(labSWITCHGEARDivideSpeedIntoSteps, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSWITCHGEARDivideSpeedIntoSteps=CtlUtil.createHScale(main, this.compSwitchGear, "CV#363", 0, 255, 10, 1, new FormAttachment(txtSWITCHGEARDivideSpeedIntoSteps, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEARDivideSpeedIntoSteps, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(363, SheetCV.ALL_BITS));

		// Height reserved for 7 rows.
		sz=7*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemSwitchGear.setHeight(sz);

		// Queued rather than run here; it reads the item heights set above when it runs.
		calcSCompSize();
		
		// Expand listener attached only once every item exists.
		this.eBar.addExpandListener(expandListener);
		// No edit listeners are attached yet, so the first refresh must skip its detach step.
		this.hasListeners=false;
		// First load of the values; it also attaches every edit listener and refreshes the footer.
		refresh();
	}

	/***********************************************************************************************
	 * List camera styles
	 * 
	 * @return - 				- Array of Camera Names
	 */
	private String[] listCamStyles(){
		// Returns six strings whose index order is the mapping for CV268: indices 1 to 4 store
		// values 1 to 4, index 5 stores 192 and index 0 stores 0. refreshComboCam and
		// updateComboCam hard-code the same mapping, so the three must change together.
		String[] camStyles = new String[6];

		// Each entry is a localised name followed by ") - CV#268=" and the value stored for it.
		camStyles[0] = RTStrings.get().RT_Cam_Virtual + ") - CV#268=0";
		camStyles[1] = RTStrings.get().RT_Cam_Real1 + ") - CV#268=1";
		camStyles[2] = RTStrings.get().RT_Cam_Real2 + ") - CV#268=2";
		camStyles[3] = RTStrings.get().RT_Cam_Real3 + ") - CV#268=3";
		camStyles[4] = RTStrings.get().RT_Cam_Real4 + ") - CV#268=4";
		// Last entry stores 192, not 5.
		camStyles[5] = RTStrings.get().RT_Cam_Artic + ") - CV#268=192";

		return camStyles;

	}		// listCamStyles

	/***********************************************************************************************
	 * Calculate the CV for a given function key
	 * 
	 * @return the cv
	 */
	private int calcAssignmentCV( int fKey ){
		// Maps a function key 0..28 to the first of its three CVs (assignment, volume, flags). F0
		// has its own block at 570; F1..F19 run up from 513 in steps of 3; F20..F28 restart at
		// 673. Callers pass only 0..FKEY_SOUNDS-1.
		int assignmentCV;

		if( fKey == 0 ){
			assignmentCV = 570;					// Alternative F0, special CV
		} else if( fKey >= 20 ){				// Start of extended F Keys
			// Example: F20 gives 673, F21 676, F28 673 + 24 = 697.
			assignmentCV = 673 + 3*(fKey-20);
		} else {
			// Example: F1 gives 513, F2 516, F19 513 + 54 = 567.
			assignmentCV = 513 + 3*(fKey-1);
		}

		return assignmentCV;
	}	// calcAssignmentCV

	/***********************************************************************************************
	 * Calculate the scrolled composite size
	 */
	private void calcSCompSize(){
		// Queues the size calculation with asyncExec on the main display, so it runs on the UI
		// thread after the current handler has returned, including the expand listener that
		// triggered it. The total is 50 plus every header height plus the fixed height of each
		// open section.
		PCTMain.topDisplay.asyncExec(new Runnable(){
			public void run(){
				int sz = 50;		// Arbitrary antic
				// Headers count whether the section is open or closed.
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

				// An open section adds the height given with setHeight in the constructor; closed
				// ones add nothing.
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

				// Width is the fixed panel minimum; height adds a vertical margin above and below.
				// Example: opening only Steam adds its 12-row height to the headers-only total.
				CtlUtil.setSCompSize(sComp, comp, Common.PANEL_MIN_WIDTH_ZSOUND, Common.STANDARD_V_MARGIN*2+sz);
				// Layouts are redone for the scrolled composite, its content and its parent so the
				// new size takes effect.
				sComp.layout();
				comp.layout();
				sComp.getParent().layout();
			}
		});
	}	// calcSCompSize

	/**
	 * Reloads every widget from locoRow.loco. Listeners are detached first when attached, because
	 * each setText or setSelection here would otherwise run a handler that writes the value back,
	 * marks it 'U' and dirties the row. After loading, the same set is attached again,
	 * hasListeners is set and the footer refreshed. CV changes made elsewhere appear here only
	 * when this runs.
	 */
	public void refresh() {
		int fLoop;
		// The detach list must mirror the attach list at the end. SWT keeps duplicate
		// registrations, so a control missing here would gain a second listener on the next
		// refresh and run its handler twice per edit.
		if (hasListeners) {
			// Per-slot controls: text field, sound combo and volume combo use modListener, the
			// volume scale uses listener on SWT.Modify, and both flag boxes use butSelListener.
			for (fLoop = 0; fLoop < FKEY_SOUNDS; fLoop++) {
				txtUserSoundNummer[fLoop].removeModifyListener(modListener);
				comboUserSound[fLoop].removeModifyListener(modListener);
				comboUserSoundVolumeReduce[fLoop].removeModifyListener(modListener);
				scaleUserSoundVolumeReduce[fLoop].removeListener(SWT.Modify, listener);
				butUserSoundLooping[fLoop].removeSelectionListener(butSelListener);				
				butUserSoundShort[fLoop].removeSelectionListener(butSelListener);				
			}//	for (fLoop
			// Fixed sound slots follow the same pattern: text, sound combo and volume combo off
			// modListener, volume scale off listener.
			txtIDLE.removeModifyListener(modListener);
			comboIDLE.removeModifyListener(modListener);
			comboIDLEVolumeReduce.removeModifyListener(modListener);
			scaleIDLEVolumeReduce.removeListener(SWT.Modify, listener);
			txtCHANGEDIR.removeModifyListener(modListener);
			comboCHANGEDIR.removeModifyListener(modListener);
			comboCHANGEDIRVolumeReduce.removeModifyListener(modListener);
			scaleCHANGEDIRVolumeReduce.removeListener(SWT.Modify, listener);
			txtSETOFF.removeModifyListener(modListener);
			comboSETOFF.removeModifyListener(modListener);
			comboSETOFFVolumeReduce.removeModifyListener(modListener);
			scaleSETOFFVolumeReduce.removeListener(SWT.Modify, listener);
			txtVirtualChuffRate.removeModifyListener(modListener);
			scaleVirtualChuffRate.removeListener(SWT.Modify, listener);
			txtChuffRateStep1.removeModifyListener(modListener);
			// Detached even though it may be hidden, because the attach list adds it regardless of
			// visibility.
			but4XChuffRate.removeSelectionListener(butSelListener);
			scaleChuffRateStep1.removeListener(SWT.Modify, listener);
			// Cam combo uses modListener; updateComboCam reads its selection index.
			comboCam.removeModifyListener(modListener);
			butCrossFadeChuffs.removeSelectionListener(butSelListener);
			butChuffRateIncLessAtHighSpeed.removeSelectionListener(butSelListener);
			txtAccentedLeadChuff.removeModifyListener(modListener);
			scaleAccentedLeadChuff.removeListener(SWT.Modify, listener);
			txtLongerChuffsAtLowSpeed.removeModifyListener(modListener);
			scaleLongerChuffsAtLowSpeed.removeListener(SWT.Modify, listener);
			txtChuffOverlapEffectAtHighSpeed.removeModifyListener(modListener);
			scaleChuffOverlapEffectAtHighSpeed.removeListener(SWT.Modify, listener);
			comboBLOWOFFKey.removeModifyListener(modListener);
			txtBLOWOFF.removeModifyListener(modListener);
			comboBLOWOFF.removeModifyListener(modListener);
			comboBLOWOFFVolumeReduce.removeModifyListener(modListener);
			scaleBLOWOFFVolumeReduce.removeListener(SWT.Modify, listener);
			txtBlowOffTime.removeModifyListener(modListener);
			scaleBlowOffTime.removeListener(SWT.Modify, listener);
			txtBlowOffSetOffMinTime.removeModifyListener(modListener);
			scaleBlowOffSetOffMinTime.removeListener(SWT.Modify, listener);
			// Diesel section: one check box, then value rows and the TURBO and pantograph slots.
			butDieselLoopTermination.removeSelectionListener(butSelListener);
			txtLoadInfluence.removeModifyListener(modListener);
			scaleLoadInfluence.removeListener(SWT.Modify, listener);
			txtTURBO.removeModifyListener(modListener);
			comboTURBO.removeModifyListener(modListener);
			comboTURBOVolumeReduce.removeModifyListener(modListener);
			scaleTURBOVolumeReduce.removeListener(SWT.Modify, listener);
			txtMaxTurboVolume.removeModifyListener(modListener);
			scaleMaxTurboVolume.removeListener(SWT.Modify, listener);
			txtMinLoadForTurbo.removeModifyListener(modListener);
			scaleMinLoadForTurbo.removeListener(SWT.Modify, listener);
			txtTurboPitchSpeedDependent.removeModifyListener(modListener);
			scaleTurboPitchSpeedDependent.removeListener(SWT.Modify, listener);
			txtTurboFreqResponseIncrease.removeModifyListener(modListener);
			scaleTurboFreqResponseIncrease.removeListener(SWT.Modify, listener);
			txtTurboFreqResponseDecrease.removeModifyListener(modListener);
			scaleTurboFreqResponseDecrease.removeListener(SWT.Modify, listener);
			txtPANTOUP.removeModifyListener(modListener);
			comboPANTOUP.removeModifyListener(modListener);
			comboPANTOUPVolumeReduce.removeModifyListener(modListener);
			scalePANTOUPVolumeReduce.removeListener(SWT.Modify, listener);
			txtPANTODOWN.removeModifyListener(modListener);
			comboPANTODOWN.removeModifyListener(modListener);
			comboPANTODOWNVolumeReduce.removeModifyListener(modListener);
			scalePANTODOWNVolumeReduce.removeListener(SWT.Modify, listener);
			txtPANTOSTOP.removeModifyListener(modListener);
			comboPANTOSTOP.removeModifyListener(modListener);
			comboPANTOSTOPVolumeReduce.removeModifyListener(modListener);
			scalePANTOSTOPVolumeReduce.removeListener(SWT.Modify, listener);
			// Schedule section: start-up delay and its three check boxes; the SETOFF slot was
			// detached above with the other slots.
			txtStartUpDelay.removeModifyListener(modListener);
			scaleStartUpDelay.removeListener(SWT.Modify, listener);
			butDontWaitForIdleSoundToFinish.removeSelectionListener(butSelListener);
			butDelayDepartureUntilSpinUp.removeSelectionListener(butSelListener);
			butWaitForSETOFFToFinish.removeSelectionListener(butSelListener);
			// Volume section value rows, text fields off modListener and scales off listener.
			txtMasterVol.removeModifyListener(modListener);
			scaleMasterVol.removeListener(SWT.Modify, listener);
			txtDrivingVol.removeModifyListener(modListener);
			scaleDrivingVol.removeListener(SWT.Modify, listener);
			txtLoadChangeSuppression.removeModifyListener(modListener);
			scaleLoadChangeSuppression.removeListener(SWT.Modify, listener);
			txtLoadChangeResponseTime.removeModifyListener(modListener);
			scaleLoadChangeResponseTime.removeListener(SWT.Modify, listener);
			txtAccelThresholdFullLoad.removeModifyListener(modListener);
			scaleAccelThresholdFullLoad.removeListener(SWT.Modify, listener);
			txtAccelSoundDuration.removeModifyListener(modListener);
			scaleAccelSoundDuration.removeListener(SWT.Modify, listener);
			txtVolReductionThreshold.removeModifyListener(modListener);
			scaleVolReductionThreshold.removeListener(SWT.Modify, listener);
			txtVolReductionDuration.removeModifyListener(modListener);
			scaleVolReductionDuration.removeListener(SWT.Modify, listener);
			txtVolSlowSpeedNoLoad.removeModifyListener(modListener);
			scaleVolSlowSpeedNoLoad.removeListener(SWT.Modify, listener);
			txtVolFullSpeedNoLoad.removeModifyListener(modListener);
			scaleVolFullSpeedNoLoad.removeListener(SWT.Modify, listener);
			txtVolLoadDependency.removeModifyListener(modListener);
			scaleVolLoadDependency.removeListener(SWT.Modify, listener);
			txtVolFullLoad.removeModifyListener(modListener);
			scaleVolFullLoad.removeListener(SWT.Modify, listener);
			txtVolDecel.removeModifyListener(modListener);
			scaleVolDecel.removeListener(SWT.Modify, listener);
			// Brake section, including the COMETOHALT and DYNBRAKES slots.
			txtCOMETOHALT.removeModifyListener(modListener);
			comboCOMETOHALT.removeModifyListener(modListener);
			comboCOMETOHALTVolumeReduce.removeModifyListener(modListener);
			scaleCOMETOHALTVolumeReduce.removeListener(SWT.Modify, listener);
			txtSquealThreshold.removeModifyListener(modListener);
			scaleSquealThreshold.removeListener(SWT.Modify, listener);
			txtBrakeMinTravelTime.removeModifyListener(modListener);
			scaleBrakeMinTravelTime.removeListener(SWT.Modify, listener);
			txtDYNBRAKES.removeModifyListener(modListener);
			comboDYNBRAKES.removeModifyListener(modListener);
			comboDYNBRAKESVolumeReduce.removeModifyListener(modListener);
			scaleDYNBRAKESVolumeReduce.removeListener(SWT.Modify, listener);
			// Key combos only carry modListener; the invert box carries butSelListener.
			comboMainSoundsKey.removeModifyListener(modListener);
			comboUserSoundsKey.removeModifyListener(modListener);
			comboMUTEKey.removeModifyListener(modListener);
			butMUTEInvert.removeSelectionListener(butSelListener);
			txtFadeTime.removeModifyListener(modListener);
			scaleFadeTime.removeListener(SWT.Modify, listener);
			comboVolUpKey.removeModifyListener(modListener);
			comboVolDownKey.removeModifyListener(modListener);
			txtMaxVolUp.removeModifyListener(modListener);
			scaleMaxVolUp.removeListener(SWT.Modify, listener);
			comboQuickSelectKey.removeModifyListener(modListener);
			// Detached whether or not the quick-select extras are visible.
			comboExtraQuickSelects.removeModifyListener(modListener);
			comboSpeedLockKey.removeModifyListener(modListener);
			comboCoastKey.removeModifyListener(modListener);
			txtCoastSpeedStep.removeModifyListener(modListener);
			scaleCoastSpeedStep.removeListener(SWT.Modify, listener);
			txtCoastAutoThreshold.removeModifyListener(modListener);
			scaleCoastAutoThreshold.removeListener(SWT.Modify, listener);
			comboNotchKey.removeModifyListener(modListener);
			txtNotchLevel.removeModifyListener(modListener);
			scaleNotchLevel.removeListener(SWT.Modify, listener);
			comboSoloKey.removeModifyListener(modListener);
			// Five solo boxes, then the three solo value rows.
			butSoloDieselStepsUnlimited.removeSelectionListener(butSelListener);
			butSoloMomentumRedcution.removeSelectionListener(butSelListener);
			butSoloLowSpeedIdle.removeSelectionListener(butSelListener);
			butSoloDisable2ndSmoke.removeSelectionListener(butSelListener);
			butSoloSuppressBrakeSqueal.removeSelectionListener(butSelListener);
			txtSoloLimitSpeedStep389.removeModifyListener(modListener);
			scaleSoloLimitSpeedStep389.removeListener(SWT.Modify, listener);
			txtSoloMomentum390.removeModifyListener(modListener);
			scaleSoloMomentum390.removeListener(SWT.Modify, listener);
			txtSoloIdleSpeedStep391.removeModifyListener(modListener);
			scaleSoloIdleSpeedStep391.removeListener(SWT.Modify, listener);
			// Thyristor, electric motor and switch-gear sections, in panel order.
			txtTHYRISTOR.removeModifyListener(modListener);
			comboTHYRISTOR.removeModifyListener(modListener);
			comboTHYRISTORVolumeReduce.removeModifyListener(modListener);
			scaleTHYRISTORVolumeReduce.removeListener(SWT.Modify, listener);
			txtTHYRISTOR2.removeModifyListener(modListener);
			comboTHYRISTOR2.removeModifyListener(modListener);
			comboTHYRISTOR2VolumeReduce.removeModifyListener(modListener);
			scaleTHYRISTOR2VolumeReduce.removeListener(SWT.Modify, listener);
			txtThyristor2Threshold.removeModifyListener(modListener);
			scaleThyristor2Threshold.removeListener(SWT.Modify, listener);
			butThyristorLouderOnBraking.removeSelectionListener(butSelListener);
			txtThyristorPitch.removeModifyListener(modListener);
			scaleThyristorPitch.removeListener(SWT.Modify, listener);
			txtThyristorPitchMedium.removeModifyListener(modListener);
			scaleThyristorPitchMedium.removeListener(SWT.Modify, listener);
			txtThyristorPitchMax.removeModifyListener(modListener);
			scaleThyristorPitchMax.removeListener(SWT.Modify, listener);
			txtThyristorSpeedStepForPitchIncrease.removeModifyListener(modListener);
			scaleThyristorSpeedStepForPitchIncrease.removeListener(SWT.Modify, listener);
			txtThyristorCruisingVol.removeModifyListener(modListener);
			scaleThyristorCruisingVol.removeListener(SWT.Modify, listener);
			txtThyristorAccelVol.removeModifyListener(modListener);
			scaleThyristorAccelVol.removeListener(SWT.Modify, listener);
			txtThyristorDecelVol.removeModifyListener(modListener);
			scaleThyristorDecelVol.removeListener(SWT.Modify, listener);
			txtThyristorVolReductionAtHighSpeed.removeModifyListener(modListener);
			scaleThyristorVolReductionAtHighSpeed.removeListener(SWT.Modify, listener);
			butThyristorOffBeforeMoving.removeSelectionListener(butSelListener);
			txtEMOTOR.removeModifyListener(modListener);
			comboEMOTOR.removeModifyListener(modListener);
			comboEMOTORVolumeReduce.removeModifyListener(modListener);
			scaleEMOTORVolumeReduce.removeListener(SWT.Modify, listener);
			txtEMOTORMaxVol.removeModifyListener(modListener);
			scaleEMOTORMaxVol.removeListener(SWT.Modify, listener);
			txtEMOTORAccelVol.removeModifyListener(modListener);
			scaleEMOTORAccelVol.removeListener(SWT.Modify, listener);
			txtEMOTORDecelVol.removeModifyListener(modListener);
			scaleEMOTORDecelVol.removeListener(SWT.Modify, listener);
			txtEMOTORSpeedStepForMinVol.removeModifyListener(modListener);
			scaleEMOTORSpeedStepForMinVol.removeListener(SWT.Modify, listener);
			txtEMOTORSpeedStepForMaxVol.removeModifyListener(modListener);
			scaleEMOTORSpeedStepForMaxVol.removeListener(SWT.Modify, listener);
			txtEMOTORPitchDependentOnSpeed.removeModifyListener(modListener);
			scaleEMOTORPitchDependentOnSpeed.removeListener(SWT.Modify, listener);
			txtSWITCHGEAR.removeModifyListener(modListener);
			comboSWITCHGEAR.removeModifyListener(modListener);
			comboSWITCHGEARVolumeReduce.removeModifyListener(modListener);
			scaleSWITCHGEARVolumeReduce.removeListener(SWT.Modify, listener);
			txtSWITCHGEARLockOutAfterStartUp.removeModifyListener(modListener);
			scaleSWITCHGEARLockOutAfterStartUp.removeListener(SWT.Modify, listener);
			txtSWITCHGEARStepsDuringAccel.removeModifyListener(modListener);
			scaleSWITCHGEARStepsDuringAccel.removeListener(SWT.Modify, listener);
			txtSWITCHGEARPlaybackTimeAfterStop.removeModifyListener(modListener);
			scaleSWITCHGEARPlaybackTimeAfterStop.removeListener(SWT.Modify, listener);
			txtSWITCHGEARPlaybackDelayGap.removeModifyListener(modListener);
			scaleSWITCHGEARPlaybackDelayGap.removeListener(SWT.Modify, listener);
			txtSWITCHGEARDivideSpeedIntoSteps.removeModifyListener(modListener);
			scaleSWITCHGEARDivideSpeedIntoSteps.removeListener(SWT.Modify, listener);
		}//	if (hasListeners...

		// cv is reused below for CV313 and CV348.
		int cv;
		// Each slot loads its assignment and volume CVs through refreshSoundAssignment, then reads
		// the flags CV directly.
		for (fLoop = 0; fLoop < FKEY_SOUNDS; fLoop++) {
			cv = calcAssignmentCV(fLoop);
			refreshSoundAssignment(cv, txtUserSoundNummer[fLoop], comboUserSound[fLoop], labUserSound[fLoop], 
					comboUserSoundVolumeReduce[fLoop], scaleUserSoundVolumeReduce[fLoop], labUserSoundVolumeReduce[fLoop]);
			// Looping and short-playback flags live two CVs after the assignment CV
			int cvLoopShort = locoRow.loco.getLocoCVValue(cv + 2);
			// Bit 3 ticks the looping box and bit 6 the short box; a flags value of 72 (bits 3 and
			// 6) ticks both.
			butUserSoundLooping[fLoop].setSelection(Util.isBitSet(cvLoopShort, 3));
			butUserSoundShort[fLoop].setSelection(Util.isBitSet(cvLoopShort, 6));
			
			// Both boxes take the flags CV's sync state.
			char syncState = locoRow.loco.getCVSyncState(cv + 2);
			Util.setSyncColour(main, butUserSoundLooping[fLoop], syncState);
			Util.setSyncColour(main, butUserSoundShort[fLoop], syncState);
		}//	for (fLoop
		// Fixed sound slots: IDLE, for example, reads CV573 for the sound and CV574 for the
		// volume.
		refreshSoundAssignment(573, txtIDLE, comboIDLE, labIDLE, comboIDLEVolumeReduce, scaleIDLEVolumeReduce, labIDLEVolumeReduce);
		refreshSoundAssignment(575, txtCHANGEDIR, comboCHANGEDIR, labCHANGEDIR, comboCHANGEDIRVolumeReduce, scaleCHANGEDIRVolumeReduce, labCHANGEDIRVolumeReduce);
		refreshSoundAssignment(581, txtSETOFF, comboSETOFF, labSETOFF, comboSETOFFVolumeReduce, scaleSETOFFVolumeReduce, labSETOFFVolumeReduce);
		// Text-plus-slider rows load the raw CV into both controls.
		refreshTxtScale(267, txtVirtualChuffRate, scaleVirtualChuffRate);
		// Bit-mapped boxes read their CV, test one bit and take the whole CV's sync colour.
		refreshCheckBoxByBit(393, 6, but4XChuffRate);
		refreshTxtScale(354, txtChuffRateStep1, scaleChuffRateStep1);
		// Cam combo maps CV268 back to an item index.
		refreshComboCam();
		refreshCheckBoxByBit(394, 5, butCrossFadeChuffs);
		refreshCheckBoxByBit(158, 4, butChuffRateIncLessAtHighSpeed);
		refreshTxtScale(269, txtAccentedLeadChuff, scaleAccentedLeadChuff);
		refreshTxtScale(270, txtLongerChuffsAtLowSpeed, scaleLongerChuffsAtLowSpeed);
		refreshTxtScale(271, txtChuffOverlapEffectAtHighSpeed, scaleChuffOverlapEffectAtHighSpeed);
		// Key combos: the value refreshFKey returns is not needed here.
		refreshFKey(312, comboBLOWOFFKey, labBLOWOFFKey);
		refreshSoundAssignment(583, txtBLOWOFF, comboBLOWOFF, labBLOWOFF, comboBLOWOFFVolumeReduce, scaleBLOWOFFVolumeReduce, labBLOWOFFVolumeReduce);
		refreshTxtScale(272, txtBlowOffTime, scaleBlowOffTime);
		refreshTxtScale(274, txtBlowOffSetOffMinTime, scaleBlowOffSetOffMinTime);
		refreshCheckBoxByBit(158, 3, butDieselLoopTermination);
		refreshTxtScale(280, txtLoadInfluence, scaleLoadInfluence);
		refreshSoundAssignment(599, txtTURBO, comboTURBO, labTURBO, comboTURBOVolumeReduce, scaleTURBOVolumeReduce, labTURBOVolumeReduce);
		refreshTxtScale(366, txtMaxTurboVolume, scaleMaxTurboVolume);
		refreshTxtScale(369, txtMinLoadForTurbo, scaleMinLoadForTurbo);
		refreshTxtScale(367, txtTurboPitchSpeedDependent, scaleTurboPitchSpeedDependent);
		refreshTxtScale(370, txtTurboFreqResponseIncrease, scaleTurboFreqResponseIncrease);
		refreshTxtScale(371, txtTurboFreqResponseDecrease, scaleTurboFreqResponseDecrease);
		refreshSoundAssignment(593, txtPANTOUP, comboPANTOUP, labPANTOUP, comboPANTOUPVolumeReduce, scalePANTOUPVolumeReduce, labPANTOUPVolumeReduce);
		refreshSoundAssignment(595, txtPANTODOWN, comboPANTODOWN, labPANTODOWN, comboPANTODOWNVolumeReduce, scalePANTODOWNVolumeReduce, labPANTODOWNVolumeReduce);
		refreshSoundAssignment(597, txtPANTOSTOP, comboPANTOSTOP, labPANTOSTOP, comboPANTOSTOPVolumeReduce, scalePANTOSTOPVolumeReduce, labPANTOSTOPVolumeReduce);
		refreshTxtScale(273, txtStartUpDelay, scaleStartUpDelay);
		// Schedule boxes read bits 1, 2 and 7 of CV154.
		refreshCheckBoxByBit(154, 1, butDontWaitForIdleSoundToFinish);
		refreshCheckBoxByBit(154, 2, butDelayDepartureUntilSpinUp);
		refreshCheckBoxByBit(154, 7, butWaitForSETOFFToFinish);
		refreshTxtScale(266, txtMasterVol, scaleMasterVol);
		refreshTxtScale(376, txtDrivingVol, scaleDrivingVol);
		refreshTxtScale(278, txtLoadChangeSuppression, scaleLoadChangeSuppression);
		refreshTxtScale(279, txtLoadChangeResponseTime, scaleLoadChangeResponseTime);
		refreshTxtScale(281, txtAccelThresholdFullLoad, scaleAccelThresholdFullLoad);
		refreshTxtScale(282, txtAccelSoundDuration, scaleAccelSoundDuration);
		refreshTxtScale(284, txtVolReductionThreshold, scaleVolReductionThreshold);
		refreshTxtScale(285, txtVolReductionDuration, scaleVolReductionDuration);
		refreshTxtScale(275, txtVolSlowSpeedNoLoad, scaleVolSlowSpeedNoLoad);
		refreshTxtScale(276, txtVolFullSpeedNoLoad, scaleVolFullSpeedNoLoad);
		refreshTxtScale(277, txtVolLoadDependency, scaleVolLoadDependency);
		refreshTxtScale(283, txtVolFullLoad, scaleVolFullLoad);
		refreshTxtScale(286, txtVolDecel, scaleVolDecel);
		refreshSoundAssignment(577, txtCOMETOHALT, comboCOMETOHALT, labCOMETOHALT, comboCOMETOHALTVolumeReduce, scaleCOMETOHALTVolumeReduce, labCOMETOHALTVolumeReduce);
		refreshTxtScale(287, txtSquealThreshold, scaleSquealThreshold);
		refreshTxtScale(288, txtBrakeMinTravelTime, scaleBrakeMinTravelTime);
		refreshSoundAssignment(601, txtDYNBRAKES, comboDYNBRAKES, labDYNBRAKES, comboDYNBRAKESVolumeReduce, scaleDYNBRAKESVolumeReduce, labDYNBRAKESVolumeReduce);
		// Main and user sound keys, then the mute key, whose +100 inversion offset refreshFKey
		// strips before display.
		refreshFKey(310, comboMainSoundsKey, labMainSoundsKey);
		refreshFKey(311, comboUserSoundsKey, labUserSoundsKey);
		refreshFKey(313, comboMUTEKey, labMUTEKey);
		
		// A mute key value of 100 or more means inverted operation
		cv = locoRow.loco.getLocoCVValue(313);
		// Example: CV313 = 104 shows F4 with the invert box ticked; 4 shows F4 unticked.
		butMUTEInvert.setSelection(cv >= 100);
		// Invert box colours from CV313's state, like the mute combo.
		char syncState = locoRow.loco.getCVSyncState(313);
		Util.setSyncColour(main, butMUTEInvert, syncState);

		refreshTxtScale(314, txtFadeTime, scaleFadeTime);
		// comboVolUpKey loads CV397 and comboVolDownKey CV396, matching the writes in modListener.
		refreshFKey(397, comboVolUpKey, labVolUpKey);
		refreshFKey(396, comboVolDownKey, labVolDownKey);
		refreshTxtScale(395, txtMaxVolUp, scaleMaxVolUp);
		refreshFKey(345, comboQuickSelectKey, labQuickSelectKey);
		// CV835 shown as a plain number in its combo.
		refreshNumeric(835, comboExtraQuickSelects, labExtraQuickSelects);
		// Rebuilt after CV345 and CV835 are both loaded, since the description depends on the two.
		updateExtraQuickSelectsDesc();

		refreshFKey(356, comboSpeedLockKey, labSpeedLockKey);

		refreshFKey(374, comboCoastKey, labCoastKey);
		refreshTxtScale(375, txtCoastSpeedStep, scaleCoastSpeedStep);
		refreshTxtScale(398, txtCoastAutoThreshold, scaleCoastAutoThreshold);
		
		refreshFKey(339, comboNotchKey, labNotchKey);
		refreshTxtScale(340, txtNotchLevel, scaleNotchLevel);

		refreshFKey(347, comboSoloKey, labSoloKey);

		// One read of CV348 drives all five solo boxes, bits 0 to 4; a value of 5 ticks
		// steps-unlimited and low-speed idle.
		cv = locoRow.loco.getLocoCVValue(348);
		butSoloDieselStepsUnlimited.setSelection(Util.isBitSet(cv, 0));
		// All five take CV348's sync state.
		syncState = locoRow.loco.getCVSyncState(348);
		Util.setSyncColour(main, butSoloDieselStepsUnlimited, syncState);
		butSoloMomentumRedcution.setSelection(Util.isBitSet(cv, 1));
		Util.setSyncColour(main, butSoloMomentumRedcution, syncState);
		butSoloLowSpeedIdle.setSelection(Util.isBitSet(cv, 2));
		Util.setSyncColour(main, butSoloLowSpeedIdle, syncState);
		butSoloDisable2ndSmoke.setSelection(Util.isBitSet(cv, 3));
		Util.setSyncColour(main, butSoloDisable2ndSmoke, syncState);
		butSoloSuppressBrakeSqueal.setSelection(Util.isBitSet(cv, 4));
		Util.setSyncColour(main, butSoloSuppressBrakeSqueal, syncState);

		refreshTxtScale(389, txtSoloLimitSpeedStep389, scaleSoloLimitSpeedStep389);
		refreshTxtScale(390, txtSoloMomentum390, scaleSoloMomentum390);
		refreshTxtScale(391, txtSoloIdleSpeedStep391, scaleSoloIdleSpeedStep391);
		// Thyristor slots, values and check boxes, then the electric motor and switch-gear
		// sections.
		refreshSoundAssignment(579, txtTHYRISTOR, comboTHYRISTOR, labTHYRISTOR, comboTHYRISTORVolumeReduce, scaleTHYRISTORVolumeReduce, labTHYRISTORVolumeReduce);
		refreshSoundAssignment(591, txtTHYRISTOR2, comboTHYRISTOR2, labTHYRISTOR2, comboTHYRISTOR2VolumeReduce, scaleTHYRISTOR2VolumeReduce, labTHYRISTOR2VolumeReduce);
		refreshTxtScale(362, txtThyristor2Threshold, scaleThyristor2Threshold);
		refreshCheckBoxByBit(158, 6, butThyristorLouderOnBraking);
		refreshTxtScale(289, txtThyristorPitch, scaleThyristorPitch);
		refreshTxtScale(290, txtThyristorPitchMedium, scaleThyristorPitchMedium);
		refreshTxtScale(291, txtThyristorPitchMax, scaleThyristorPitchMax);
		refreshTxtScale(292, txtThyristorSpeedStepForPitchIncrease, scaleThyristorSpeedStepForPitchIncrease);
		refreshTxtScale(293, txtThyristorCruisingVol, scaleThyristorCruisingVol);
		refreshTxtScale(294, txtThyristorAccelVol, scaleThyristorAccelVol);
		refreshTxtScale(295, txtThyristorDecelVol, scaleThyristorDecelVol);
		refreshTxtScale(357, txtThyristorVolReductionAtHighSpeed, scaleThyristorVolReductionAtHighSpeed);
		refreshCheckBoxByBit(394, 7, butThyristorOffBeforeMoving);
		refreshSoundAssignment(585, txtEMOTOR, comboEMOTOR, labEMOTOR, comboEMOTORVolumeReduce, scaleEMOTORVolumeReduce, labEMOTORVolumeReduce);
		refreshTxtScale(296, txtEMOTORMaxVol, scaleEMOTORMaxVol);
		refreshTxtScale(372, txtEMOTORAccelVol, scaleEMOTORAccelVol);
		refreshTxtScale(373, txtEMOTORDecelVol, scaleEMOTORDecelVol);
		refreshTxtScale(297, txtEMOTORSpeedStepForMinVol, scaleEMOTORSpeedStepForMinVol);
		refreshTxtScale(298, txtEMOTORSpeedStepForMaxVol, scaleEMOTORSpeedStepForMaxVol);
		refreshTxtScale(299, txtEMOTORPitchDependentOnSpeed, scaleEMOTORPitchDependentOnSpeed);
		refreshSoundAssignment(589, txtSWITCHGEAR, comboSWITCHGEAR, labSWITCHGEAR, comboSWITCHGEARVolumeReduce, scaleSWITCHGEARVolumeReduce, labSWITCHGEARVolumeReduce);
		refreshTxtScale(350, txtSWITCHGEARLockOutAfterStartUp, scaleSWITCHGEARLockOutAfterStartUp);
		refreshTxtScale(359, txtSWITCHGEARStepsDuringAccel, scaleSWITCHGEARStepsDuringAccel);
		refreshTxtScale(360, txtSWITCHGEARPlaybackTimeAfterStop, scaleSWITCHGEARPlaybackTimeAfterStop);
		refreshTxtScale(361, txtSWITCHGEARPlaybackDelayGap, scaleSWITCHGEARPlaybackDelayGap);
		refreshTxtScale(363, txtSWITCHGEARDivideSpeedIntoSteps, scaleSWITCHGEARDivideSpeedIntoSteps);

		// Attach list, kept identical to the detach list above: text fields and combos get
		// modListener, scales listener on SWT.Modify, check boxes butSelListener.
		for (fLoop = 0; fLoop < FKEY_SOUNDS; fLoop++) {
			txtUserSoundNummer[fLoop].addModifyListener(modListener);
			comboUserSound[fLoop].addModifyListener(modListener);
			comboUserSoundVolumeReduce[fLoop].addModifyListener(modListener);
			scaleUserSoundVolumeReduce[fLoop].addListener(SWT.Modify, listener);
			butUserSoundLooping[fLoop].addSelectionListener(butSelListener);
			butUserSoundShort[fLoop].addSelectionListener(butSelListener);			
		}//	for (fLoop
		txtIDLE.addModifyListener(modListener);
		comboIDLE.addModifyListener(modListener);
		comboIDLEVolumeReduce.addModifyListener(modListener);
		scaleIDLEVolumeReduce.addListener(SWT.Modify, listener);
		txtCHANGEDIR.addModifyListener(modListener);
		comboCHANGEDIR.addModifyListener(modListener);
		comboCHANGEDIRVolumeReduce.addModifyListener(modListener);
		scaleCHANGEDIRVolumeReduce.addListener(SWT.Modify, listener);
		txtSETOFF.addModifyListener(modListener);
		comboSETOFF.addModifyListener(modListener);
		comboSETOFFVolumeReduce.addModifyListener(modListener);
		scaleSETOFFVolumeReduce.addListener(SWT.Modify, listener);
		txtVirtualChuffRate.addModifyListener(modListener);
		scaleVirtualChuffRate.addListener(SWT.Modify, listener);
		// Attached whether or not the box is visible.
		but4XChuffRate.addSelectionListener(butSelListener);
		txtChuffRateStep1.addModifyListener(modListener);
		scaleChuffRateStep1.addListener(SWT.Modify, listener);
		comboCam.addModifyListener(modListener);
		butCrossFadeChuffs.addSelectionListener(butSelListener);
		butChuffRateIncLessAtHighSpeed.addSelectionListener(butSelListener);
		txtAccentedLeadChuff.addModifyListener(modListener);
		scaleAccentedLeadChuff.addListener(SWT.Modify, listener);
		txtLongerChuffsAtLowSpeed.addModifyListener(modListener);
		scaleLongerChuffsAtLowSpeed.addListener(SWT.Modify, listener);
		txtChuffOverlapEffectAtHighSpeed.addModifyListener(modListener);
		scaleChuffOverlapEffectAtHighSpeed.addListener(SWT.Modify, listener);
		comboBLOWOFFKey.addModifyListener(modListener);
		txtBLOWOFF.addModifyListener(modListener);
		comboBLOWOFF.addModifyListener(modListener);
		comboBLOWOFFVolumeReduce.addModifyListener(modListener);
		scaleBLOWOFFVolumeReduce.addListener(SWT.Modify, listener);
		txtBlowOffTime.addModifyListener(modListener);
		scaleBlowOffTime.addListener(SWT.Modify, listener);
		txtBlowOffSetOffMinTime.addModifyListener(modListener);
		scaleBlowOffSetOffMinTime.addListener(SWT.Modify, listener);
		butDieselLoopTermination.addSelectionListener(butSelListener);
		txtLoadInfluence.addModifyListener(modListener);
		scaleLoadInfluence.addListener(SWT.Modify, listener);
		txtTURBO.addModifyListener(modListener);
		comboTURBO.addModifyListener(modListener);
		comboTURBOVolumeReduce.addModifyListener(modListener);
		scaleTURBOVolumeReduce.addListener(SWT.Modify, listener);
		txtMaxTurboVolume.addModifyListener(modListener);
		scaleMaxTurboVolume.addListener(SWT.Modify, listener);
		txtMinLoadForTurbo.addModifyListener(modListener);
		scaleMinLoadForTurbo.addListener(SWT.Modify, listener);
		txtTurboPitchSpeedDependent.addModifyListener(modListener);
		scaleTurboPitchSpeedDependent.addListener(SWT.Modify, listener);
		txtTurboFreqResponseIncrease.addModifyListener(modListener);
		scaleTurboFreqResponseIncrease.addListener(SWT.Modify, listener);
		txtTurboFreqResponseDecrease.addModifyListener(modListener);
		scaleTurboFreqResponseDecrease.addListener(SWT.Modify, listener);
		txtPANTOUP.addModifyListener(modListener);
		comboPANTOUP.addModifyListener(modListener);
		comboPANTOUPVolumeReduce.addModifyListener(modListener);
		scalePANTOUPVolumeReduce.addListener(SWT.Modify, listener);
		txtPANTODOWN.addModifyListener(modListener);
		comboPANTODOWN.addModifyListener(modListener);
		comboPANTODOWNVolumeReduce.addModifyListener(modListener);
		scalePANTODOWNVolumeReduce.addListener(SWT.Modify, listener);
		txtPANTOSTOP.addModifyListener(modListener);
		comboPANTOSTOP.addModifyListener(modListener);
		comboPANTOSTOPVolumeReduce.addModifyListener(modListener);
		scalePANTOSTOPVolumeReduce.addListener(SWT.Modify, listener);
		txtStartUpDelay.addModifyListener(modListener);
		scaleStartUpDelay.addListener(SWT.Modify, listener);
		butDontWaitForIdleSoundToFinish.addSelectionListener(butSelListener);
		butDelayDepartureUntilSpinUp.addSelectionListener(butSelListener);
		butWaitForSETOFFToFinish.addSelectionListener(butSelListener);
		txtMasterVol.addModifyListener(modListener);
		scaleMasterVol.addListener(SWT.Modify, listener);
		txtDrivingVol.addModifyListener(modListener);
		scaleDrivingVol.addListener(SWT.Modify, listener);
		txtLoadChangeSuppression.addModifyListener(modListener);
		scaleLoadChangeSuppression.addListener(SWT.Modify, listener);
		txtLoadChangeResponseTime.addModifyListener(modListener);
		scaleLoadChangeResponseTime.addListener(SWT.Modify, listener);
		txtAccelThresholdFullLoad.addModifyListener(modListener);
		scaleAccelThresholdFullLoad.addListener(SWT.Modify, listener);
		txtAccelSoundDuration.addModifyListener(modListener);
		scaleAccelSoundDuration.addListener(SWT.Modify, listener);
		txtVolReductionThreshold.addModifyListener(modListener);
		scaleVolReductionThreshold.addListener(SWT.Modify, listener);
		txtVolReductionDuration.addModifyListener(modListener);
		scaleVolReductionDuration.addListener(SWT.Modify, listener);
		txtVolSlowSpeedNoLoad.addModifyListener(modListener);
		scaleVolSlowSpeedNoLoad.addListener(SWT.Modify, listener);
		txtVolFullSpeedNoLoad.addModifyListener(modListener);
		scaleVolFullSpeedNoLoad.addListener(SWT.Modify, listener);
		txtVolLoadDependency.addModifyListener(modListener);
		scaleVolLoadDependency.addListener(SWT.Modify, listener);
		txtVolFullLoad.addModifyListener(modListener);
		scaleVolFullLoad.addListener(SWT.Modify, listener);
		txtVolDecel.addModifyListener(modListener);
		scaleVolDecel.addListener(SWT.Modify, listener);
		txtCOMETOHALT.addModifyListener(modListener);
		comboCOMETOHALT.addModifyListener(modListener);
		comboCOMETOHALTVolumeReduce.addModifyListener(modListener);
		scaleCOMETOHALTVolumeReduce.addListener(SWT.Modify, listener);
		txtSquealThreshold.addModifyListener(modListener);
		scaleSquealThreshold.addListener(SWT.Modify, listener);
		txtBrakeMinTravelTime.addModifyListener(modListener);
		scaleBrakeMinTravelTime.addListener(SWT.Modify, listener);
		txtDYNBRAKES.addModifyListener(modListener);
		comboDYNBRAKES.addModifyListener(modListener);
		comboDYNBRAKESVolumeReduce.addModifyListener(modListener);
		scaleDYNBRAKESVolumeReduce.addListener(SWT.Modify, listener);
		comboMainSoundsKey.addModifyListener(modListener);
		comboUserSoundsKey.addModifyListener(modListener);
		comboMUTEKey.addModifyListener(modListener);
		butMUTEInvert.addSelectionListener(butSelListener);
		txtFadeTime.addModifyListener(modListener);
		scaleFadeTime.addListener(SWT.Modify, listener);
		comboVolUpKey.addModifyListener(modListener);
		comboVolDownKey.addModifyListener(modListener);
		txtMaxVolUp.addModifyListener(modListener);
		scaleMaxVolUp.addListener(SWT.Modify, listener);
		comboQuickSelectKey.addModifyListener(modListener);
		// Attached even when the quick-select extras are hidden.
		comboExtraQuickSelects.addModifyListener(modListener);
		comboSpeedLockKey.addModifyListener(modListener);
		comboCoastKey.addModifyListener(modListener);
		txtCoastSpeedStep.addModifyListener(modListener);
		scaleCoastSpeedStep.addListener(SWT.Modify, listener);
		txtCoastAutoThreshold.addModifyListener(modListener);
		scaleCoastAutoThreshold.addListener(SWT.Modify, listener);
		comboNotchKey.addModifyListener(modListener);
		comboSoloKey.addModifyListener(modListener);
		txtNotchLevel.addModifyListener(modListener);
		scaleNotchLevel.addListener(SWT.Modify, listener);
		butSoloDieselStepsUnlimited.addSelectionListener(butSelListener);
		butSoloMomentumRedcution.addSelectionListener(butSelListener);
		butSoloLowSpeedIdle.addSelectionListener(butSelListener);
		butSoloDisable2ndSmoke.addSelectionListener(butSelListener);
		butSoloSuppressBrakeSqueal.addSelectionListener(butSelListener);
		txtSoloLimitSpeedStep389.addModifyListener(modListener);
		scaleSoloLimitSpeedStep389.addListener(SWT.Modify, listener);
		txtSoloMomentum390.addModifyListener(modListener);
		scaleSoloMomentum390.addListener(SWT.Modify, listener);
		txtSoloIdleSpeedStep391.addModifyListener(modListener);
		scaleSoloIdleSpeedStep391.addListener(SWT.Modify, listener);
		txtTHYRISTOR.addModifyListener(modListener);
		comboTHYRISTOR.addModifyListener(modListener);
		comboTHYRISTORVolumeReduce.addModifyListener(modListener);
		scaleTHYRISTORVolumeReduce.addListener(SWT.Modify, listener);
		txtTHYRISTOR2.addModifyListener(modListener);
		comboTHYRISTOR2.addModifyListener(modListener);
		comboTHYRISTOR2VolumeReduce.addModifyListener(modListener);
		scaleTHYRISTOR2VolumeReduce.addListener(SWT.Modify, listener);
		txtThyristor2Threshold.addModifyListener(modListener);
		scaleThyristor2Threshold.addListener(SWT.Modify, listener);
		butThyristorLouderOnBraking.addSelectionListener(butSelListener);
		txtThyristorPitch.addModifyListener(modListener);
		scaleThyristorPitch.addListener(SWT.Modify, listener);
		txtThyristorPitchMedium.addModifyListener(modListener);
		scaleThyristorPitchMedium.addListener(SWT.Modify, listener);
		txtThyristorPitchMax.addModifyListener(modListener);
		scaleThyristorPitchMax.addListener(SWT.Modify, listener);
		txtThyristorSpeedStepForPitchIncrease.addModifyListener(modListener);
		scaleThyristorSpeedStepForPitchIncrease.addListener(SWT.Modify, listener);
		txtThyristorCruisingVol.addModifyListener(modListener);
		scaleThyristorCruisingVol.addListener(SWT.Modify, listener);
		txtThyristorAccelVol.addModifyListener(modListener);
		scaleThyristorAccelVol.addListener(SWT.Modify, listener);
		txtThyristorDecelVol.addModifyListener(modListener);
		scaleThyristorDecelVol.addListener(SWT.Modify, listener);
		txtThyristorVolReductionAtHighSpeed.addModifyListener(modListener);
		scaleThyristorVolReductionAtHighSpeed.addListener(SWT.Modify, listener);
		butThyristorOffBeforeMoving.addSelectionListener(butSelListener);
		txtEMOTOR.addModifyListener(modListener);
		comboEMOTOR.addModifyListener(modListener);
		comboEMOTORVolumeReduce.addModifyListener(modListener);
		scaleEMOTORVolumeReduce.addListener(SWT.Modify, listener);
		txtEMOTORMaxVol.addModifyListener(modListener);
		scaleEMOTORMaxVol.addListener(SWT.Modify, listener);
		txtEMOTORAccelVol.addModifyListener(modListener);
		scaleEMOTORAccelVol.addListener(SWT.Modify, listener);
		txtEMOTORDecelVol.addModifyListener(modListener);
		scaleEMOTORDecelVol.addListener(SWT.Modify, listener);
		txtEMOTORSpeedStepForMinVol.addModifyListener(modListener);
		scaleEMOTORSpeedStepForMinVol.addListener(SWT.Modify, listener);
		txtEMOTORSpeedStepForMaxVol.addModifyListener(modListener);
		scaleEMOTORSpeedStepForMaxVol.addListener(SWT.Modify, listener);
		txtEMOTORPitchDependentOnSpeed.addModifyListener(modListener);
		scaleEMOTORPitchDependentOnSpeed.addListener(SWT.Modify, listener);
		txtSWITCHGEAR.addModifyListener(modListener);
		comboSWITCHGEAR.addModifyListener(modListener);
		comboSWITCHGEARVolumeReduce.addModifyListener(modListener);
		scaleSWITCHGEARVolumeReduce.addListener(SWT.Modify, listener);
		txtSWITCHGEARLockOutAfterStartUp.addModifyListener(modListener);
		scaleSWITCHGEARLockOutAfterStartUp.addListener(SWT.Modify, listener);
		txtSWITCHGEARStepsDuringAccel.addModifyListener(modListener);
		scaleSWITCHGEARStepsDuringAccel.addListener(SWT.Modify, listener);
		txtSWITCHGEARPlaybackTimeAfterStop.addModifyListener(modListener);
		scaleSWITCHGEARPlaybackTimeAfterStop.addListener(SWT.Modify, listener);
		txtSWITCHGEARPlaybackDelayGap.addModifyListener(modListener);
		scaleSWITCHGEARPlaybackDelayGap.addListener(SWT.Modify, listener);
		txtSWITCHGEARDivideSpeedIntoSteps.addModifyListener(modListener);
		scaleSWITCHGEARDivideSpeedIntoSteps.addListener(SWT.Modify, listener);
		// Set only after every attach, so the next refresh knows to detach.
		hasListeners = true;
		// Footer refreshed once the panel values are in place.
		uiFooter.refresh();
	}//	refresh

	/**
	 * Shows a function-key CV in its combo and colours combo and label from the CV's sync state.
	 * Values of 100 or more lose 100 first, the mute inversion offset; 1..28 show as F1..F28;
	 * CV310 also shows 0 as F0 and 255 as always on; CV311 shows 0 as always on; any other value
	 * shows as none. Returns the value after the offset is removed.
	 */
	private int refreshFKey(final int cvNum, final Combo combo, final Label lab) {
		int cvVal=locoRow.loco.getLocoCVValue(cvNum);
		// Default text is the none placeholder, kept when no rule below matches, for example
		// 29..99.
		String valTxt="<" + RTStrings.get().RT_DropDownNone + ">";
		
		// CV310 = 255 sets always on here; the else branch below then reduces 255 to 155, which
		// matches no key, so always on stays.
		if (cvNum == 310 && cvVal == 255) {
			valTxt="<" + RTStrings.get().RT_DropDownAlwaysOn + ">";
		}
		// Only this test has an else: the key mapping runs in every case except CV311 with value
		// 0.
		if (cvNum == 311 && cvVal == 0) {
			valTxt="<" + RTStrings.get().RT_DropDownAlwaysOn + ">";
		} else {
			// Example: CV313 = 107 becomes 7 and shows F7.
			if (cvVal >= 100) cvVal-=100;
			if (cvVal > 0 && cvVal <= 28) valTxt="F" + cvVal;
			// Only the main-sounds key can show F0; for other CVs 0 stays none.
			if (cvVal == 0 && cvNum == 310) valTxt="F" + cvVal;
		}
		
		combo.setText(valTxt);
		char syncState=locoRow.loco.getCVSyncState(cvNum);
		Util.setSyncColour(main, combo, syncState);
		Util.setSyncColour(main, lab, syncState);
		// Returned value has the offset removed; callers in this file ignore it.
		return cvVal;
	}

	/**
	 * Shows the CV as a plain decimal string in a combo, here CV835, and colours combo and label
	 * from the CV's sync state; returns the raw value.
	 */
	private int refreshNumeric(final int cvNum, final Combo combo, final Label lab) {
		int cvVal=locoRow.loco.getLocoCVValue(cvNum);
		
		combo.setText(cvVal + "");
		char syncState=locoRow.loco.getCVSyncState(cvNum);
		Util.setSyncColour(main, combo, syncState);
		Util.setSyncColour(main, lab, syncState);
		return cvVal;
	}

	/**
	 * Ticks the box when the given bit (0 = least significant) of the CV is set. The colour is the
	 * whole CV's sync state, so boxes sharing a CV always show the same colour.
	 */
	private void refreshCheckBoxByBit(final int cvNum, final int bit, final Button but) {
		int cvVal=locoRow.loco.getLocoCVValue(cvNum);
		but.setSelection(Util.isBitSet(cvVal, bit));
		
		char syncState=locoRow.loco.getCVSyncState(cvNum);
		Util.setSyncColour(main, but, syncState);
	}

	/**
	 * Puts the same raw CV value into the text field and the scale, with no clamping, and colours
	 * both from the CV's sync state.
	 */
	private void refreshTxtScale(final int cvNum, final Text txt, final CtlYCScale scale) {
		int cvVal=locoRow.loco.getLocoCVValue(cvNum);
		
		txt.setText(cvVal + "");
		scale.setSelection(cvVal);
		char syncState=locoRow.loco.getCVSyncState(cvNum);
		Util.setSyncColour(main, txt, syncState);
		Util.setSyncColour(main, scale, syncState);
	}

	/**
	 * Loads one sound slot: cvNum holds the sound number, shown as digits and as the loco's name
	 * for it; cvNum + 1 holds the volume reduction, snapped to the closest allowed value, then
	 * shown as text in the combo and as an index on the scale.
	 */
	private void refreshSoundAssignment(final int cvNum, final Text txtSound, final Combo comboSound, final Label labSound,
			final Combo comboVol, final CtlYCScale scaleVol, final Label labVol) {
		int cvSound=locoRow.loco.getLocoCVValue(cvNum);
		
		txtSound.setText(cvSound + "");
		// Name lookup uses the same loco that filled the drop-down's items.
		String soundName=locoRow.loco.getSelectableSoundForNummer(cvSound);
		comboSound.setText(soundName);

		int cvVol=locoRow.loco.getLocoCVValue(cvNum + 1);
		// Snapping first means a stored value between allowed steps still maps to a combo entry
		// and a scale position.
		int useVol=Util.getClosestZimoVolumeAdjustValue(cvVol);
		comboVol.setText(Util.zimoTranslateVolAdjustToDBLvl(useVol));
		scaleVol.setSelection(Util.zimoTranslateVolAdjustToIndex(useVol));

		// Sound controls take cvNum's sync state.
		char syncState=locoRow.loco.getCVSyncState(cvNum);
		Util.setSyncColour(main, txtSound, syncState);
		Util.setSyncColour(main, comboSound, syncState);

		// Volume label, combo and scale take the volume CV's own state, separate from the sound
		// CV's.
		syncState=locoRow.loco.getCVSyncState(cvNum + 1);
		Util.setSyncColour(main, labVol, syncState);
		Util.setSyncColour(main, comboVol, syncState);
		Util.setSyncColour(main, scaleVol, syncState);
	}

	/**
	 * Disposes the scrolled composite, which takes every section widget inside it along, and
	 * clears locoRow; refresh and the edit listeners all dereference locoRow, so none of them may
	 * run afterwards.
	 */
	public void dispose() {
		locoRow=null;
		// Guarded, so a second dispose call does nothing.
		if (sComp != null && !sComp.isDisposed()) sComp.dispose();
		sComp=null;
	}

	/**
	 * Both expand and collapse call calcSCompSize, which queues the recalculation to run once this
	 * event has been handled.
	 */
	ExpandListener expandListener=new ExpandListener() {

		@Override
		public void itemCollapsed(ExpandEvent e) {
			calcSCompSize();
		}

		@Override
		public void itemExpanded(ExpandEvent e) {
			calcSCompSize();
		}		
		
	};

	//*********************************************************************************************************
	//Routes modify events from the sound controls to the matching CV update.
	ModifyListener modListener = new ModifyListener() {
		// Routes a Modify event by comparing e.widget with each text field and combo in turn,
		// returning at the first match, so only the first matching branch runs. Text fields and
		// sound combos go to the sound-assignment or value updaters, volume combos to
		// updateVolAdjustByCombo and key combos to updateFKeyByCombo. Scales and check boxes are
		// not registered with this listener, and an unmatched widget falls through with no effect.
		public void modifyText(ModifyEvent e) {
			//*************************************************************************************************** user sound fKeyBtnPlus.
			for(int fLoop = 0;fLoop < FKEY_SOUNDS;fLoop++) {
				// Computed per slot before testing; slot 3, for example, gives 519 for the sound
				// and 520 for the volume.
				int assignmentCV = calcAssignmentCV(fLoop);
				if (e.widget.equals(txtUserSoundNummer[fLoop])) {
					// Typed number is clamped and written, and the drop-down follows it.
					updateSoundAssignmentByTxt(assignmentCV, txtUserSoundNummer[fLoop], comboUserSound[fLoop], labUserSound[fLoop]);
					return;
				} else if (e.widget.equals(comboUserSound[fLoop])) {
					// Chosen item is parsed back to a number; the text field follows only when the
					// CV changes.
					updateSoundAssignmentByCombo(assignmentCV, txtUserSoundNummer[fLoop], comboUserSound[fLoop], labUserSound[fLoop]);
					return;
				} else if (e.widget.equals(comboUserSoundVolumeReduce[fLoop])) {
					// Volume CV is the one after the assignment CV; the scale follows the combo.
					updateVolAdjustByCombo(assignmentCV + 1, comboUserSoundVolumeReduce[fLoop], scaleUserSoundVolumeReduce[fLoop], labUserSoundVolumeReduce[fLoop]);
					return;
				}
			}

			//Idle
			if (e.widget.equals(txtIDLE)) {
				// IDLE slot: text and sound combo on CV573, volume combo on CV574.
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
				// CHANGEDIR slot on CV575 and CV576.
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
				// SETOFF slot on CV581 and CV582.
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
				// Value fields clamp to 0..255, fall back to the CV's default on text that does
				// not parse, and move their scale.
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
				// The CV comes from the selection index, not from the item text.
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
				// Blow-off key drop-down, CV312.
				updateFKeyByCombo(312, comboBLOWOFFKey, labBLOWOFFKey);
				return;
			}
			
			//Blow Off
			if (e.widget.equals(txtBLOWOFF)) {
				// BLOWOFF slot on CV583 and CV584.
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
				// Blow-off duration CV272, then the minimum time CV274.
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
					// Diesel load influence CV280.
					updateCVValueByTxt(280, txtLoadInfluence, scaleLoadInfluence, 0, 255);
					return;
				} 

				//Turbo
				if (e.widget.equals(txtTURBO)) {
					// TURBO slot on CV599 and CV600.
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
					// Turbo values CV366, CV369, CV367, CV370 and CV371, each clamped to 0..255.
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
					// Pantograph slots: 593/594, 595/596 and 597/598.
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
					// Start-up delay CV273.
					updateCVValueByTxt(273, txtStartUpDelay, scaleStartUpDelay, 0, 255);
					return;
				} 

				//Master Volume
				if (e.widget.equals(txtMasterVol)) {
					// Volume section values, each clamped to 0..255.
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
					// COMETOHALT slot on CV577 and CV578.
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
					// Brake values CV287 and CV288.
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
					// DYNBRAKES slot on CV601 and CV602.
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
					// Main-sounds key; choosing always on writes 255.
					updateFKeyByCombo(310, comboMainSoundsKey, labMainSoundsKey);
					return;
				} 

				//User Sounds Key
				if (e.widget.equals(comboUserSoundsKey)) {
					// User-sounds key; choosing always on writes 0.
					updateFKeyByCombo(311, comboUserSoundsKey, labUserSoundsKey);
					return;
				} 

				//Mute Key
				if (e.widget.equals(comboMUTEKey)) {
					// Mute key; a CV313 that is already 100 or more keeps its offset, so the
					// inversion survives a key change.
					updateFKeyByCombo(313, comboMUTEKey, labMUTEKey);
					return;
				} 
				
				//Fade Time
				if (e.widget.equals(txtFadeTime)) {
					// Mute fade time CV314.
					updateCVValueByTxt(314, txtFadeTime, scaleFadeTime, 0, 255);
					return;
				} 

				//Volume Up F Key
				if (e.widget.equals(comboVolUpKey)) {
					// comboVolUpKey writes CV397.
					updateFKeyByCombo(397, comboVolUpKey, labVolUpKey);
					return;
				} 

				//Volume Down F Key
				if (e.widget.equals(comboVolDownKey)) {
					// comboVolDownKey writes CV396.
					updateFKeyByCombo(396, comboVolDownKey, labVolDownKey);
					return;
				}
				 
				//Max Volume Up
				if (e.widget.equals(txtMaxVolUp)) {
					// Maximum volume via the volume-up key, CV395.
					updateCVValueByTxt(395, txtMaxVolUp, scaleMaxVolUp, 0, 255);
					return;
				} 

				//Quick Select F Key
				if (e.widget.equals(comboQuickSelectKey)) {
					// Quick-select key CV345.
					updateFKeyByCombo(345, comboQuickSelectKey, labQuickSelectKey);
					// The description depends on the key, so it is redrawn after CV345 is written.
					updateExtraQuickSelectsDesc();
					return;
				} 
				
				//Extra Quick Select
				if (e.widget.equals(comboExtraQuickSelects)) {
					// Count parsed as a number and kept to 0..255.
					updateNumericByCombo(835, comboExtraQuickSelects, labExtraQuickSelects);
					// Redrawn after CV835 is written.
					updateExtraQuickSelectsDesc();
					return;
				} 
				
				//SpeedLock F Key
				if (e.widget.equals(comboSpeedLockKey)) {
					// Speed-lock key CV356.
					updateFKeyByCombo(356, comboSpeedLockKey, labSpeedLockKey);
					return;
				} 
				
				//Coast F Key
				if (e.widget.equals(comboCoastKey)) {
					// Coast key CV374.
					updateFKeyByCombo(374, comboCoastKey, labCoastKey);
					return;
				} 

	            //Coast Speed Step
	            if (e.widget.equals(txtCoastSpeedStep)) {
	            		// Coast speed step CV375.
	            		updateCVValueByTxt(375, txtCoastSpeedStep, scaleCoastSpeedStep, 0, 255);
	            		return;
	            } 

	            //Coast Auto Threshold
	            if (e.widget.equals(txtCoastAutoThreshold)) {
					// Auto-coast threshold CV398.
					updateCVValueByTxt(398, txtCoastAutoThreshold, scaleCoastAutoThreshold, 0, 255);
					return;
	            } 

	            //Notch F Key
	            if (e.widget.equals(comboNotchKey)) {
					// Notch key CV339.
					updateFKeyByCombo(339, comboNotchKey, labNotchKey);
					return;
	            }

	            //Notch Level
	            if (e.widget.equals(txtNotchLevel)) {
					// Notch level CV340.
					updateCVValueByTxt(340, txtNotchLevel, scaleNotchLevel, 0, 255);
					return;
	            }
	            
	            //Solo F Key
	            if (e.widget.equals(comboSoloKey)) {
					// Solo key CV347.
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
					// Solo values CV389, CV390 and CV391, each clamped to 0..255.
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
					// THYRISTOR slot on CV579 and CV580.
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
					// Second thyristor slot on CV591 and CV592.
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
					// Second-thyristor threshold CV362.
					updateCVValueByTxt(362, txtThyristor2Threshold, scaleThyristor2Threshold, 0, 255);
					return;
	            }
	            
	            //THYRISTOR - Pitch 
	            if (e.widget.equals(txtThyristorPitch)) {
					// Thyristor pitch and volume values CV289 to CV295 and CV357.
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
					// EMOTOR slot on CV585 and CV586.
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
					// Electric motor values CV296, CV372, CV373, CV297, CV298 and CV299.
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
					// SWITCHGEAR slot on CV589 and CV590.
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
					// Switch-gear values CV350, CV359, CV360, CV361 and CV363.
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
	            	// Last branch; any other widget reaches the end with no effect.
	            	updateCVValueByTxt(363, txtSWITCHGEARDivideSpeedIntoSteps, scaleSWITCHGEARDivideSpeedIntoSteps, 0, 255);
	            	return;
	            }

		}
	};

	/**
	 * Handles check-box clicks. Each box except the mute invert maps to one bit of one CV:
	 * updateCVBit writes the box state, and only when the CV actually changed is the box coloured
	 * 'U' and the row dirtied. The invert box adds or removes 100 on CV313 instead. Only the first
	 * matching branch runs.
	 */
	SelectionListener butSelListener=new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {

			//USER SOUNDS mode
			for (int fLoop = 0; fLoop <FKEY_SOUNDS; fLoop++) {
				
				//LOOPING
				if (e.widget.equals(butUserSoundLooping[fLoop])) {
		    		// Flags CV is two past the slot's assignment CV; F1, for example, writes bit 3
		    		// of CV515.
		    		int assignmentCV=calcAssignmentCV(fLoop);
		    		
		    		if (updateCVBit(assignmentCV+2, 3, butUserSoundLooping[fLoop].getSelection())) {
            			// Coloured and dirtied only when updateCVBit reports a change.
            			Util.setSyncColour(main, butUserSoundLooping[fLoop], 'U');
            			locoRow.setDirty(true);
            		}

					return;
				}	
				
				//SHORTNING
				if (e.widget.equals(butUserSoundShort[fLoop])) {
		    		// F20, for example, writes bit 6 of CV675.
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
	    		// Bit 5 of CV394.
	    		if (updateCVBit(394, 5, butCrossFadeChuffs.getSelection())) {
        			Util.setSyncColour(main, butCrossFadeChuffs, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}			
			
			//4X Chuff
			if (e.widget.equals(but4XChuffRate)) {
	    		// Bit 6 of CV393; the box is hidden when isZimoMS() is false.
	    		if (updateCVBit(393, 6, but4XChuffRate.getSelection())) {
            			Util.setSyncColour(main, but4XChuffRate, 'U');
            			locoRow.setDirty(true);
            		}
				return;
			}
			
			
			//SOLO diesel step
			if (e.widget.equals(butSoloDieselStepsUnlimited)) {
	    		// Solo boxes write bits 0 to 4 of CV348, one bit each.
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
	    		// Bit 4 of CV158.
	    		if (updateCVBit(158, 4, butChuffRateIncLessAtHighSpeed.getSelection())) {
        			Util.setSyncColour(main, butChuffRateIncLessAtHighSpeed, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}
			
			// diesel loop termination
			if (e.widget.equals(butDieselLoopTermination)) {
	    		// Bit 3 of CV158.
	    		if (updateCVBit(158, 3, butDieselLoopTermination.getSelection())) {
        			Util.setSyncColour(main, butDieselLoopTermination, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}
			

			//DON'T Wait for idle cycle to end
			if (e.widget.equals(butDontWaitForIdleSoundToFinish)) {
	    		// Bits 1, 2 and 7 of CV154 for the three schedule boxes.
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
	    		// Inversion is stored as the key number plus 100 in CV313.
	    		int oldVal=locoRow.loco.getLocoCVValue(313);   //(cv 313)
	    		int newVal=oldVal; 
	    		
	    		//Inverted mute logic is held as CV313 plus 100
	    		
	    		if (butMUTEInvert.getSelection()) {
	    			// Already inverted: return without writing or dirtying.
	    			if (oldVal>=100) 
	    				return;
	    			 // Example: F3 stored as 3 becomes 103.
	    			 newVal+=100;	    			 
	    		}
	    		else {
	    			// Already plain: return without writing or dirtying.
	    			if (oldVal<100) 
	    				return;
	    			 // Example: 103 becomes 3.
	    			 newVal-=100;		    			
	    		}
	    		
	    		
	    		// Written directly rather than through updateCVBit, since the inversion is an
	    		// offset, not a bit.
	    		locCV=locoRow.loco.setLocoCV(313,newVal,LocoCV.NOCHANGE,LocoCV.NOCHANGE);
				// A null return skips the 'U' state on the record, but the box and row are still
				// marked.
				if (locCV!=null)
					locCV.syncState='U';
				
				Util.setSyncColour(main, butMUTEInvert,'U');
				locoRow.setDirty(true);

			
			return;
			
			}
			
			//Thristor sounds
			if (e.widget.equals(butThyristorLouderOnBraking)) {
	    		// Bit 6 of CV158.
	    		if (updateCVBit(158, 6, butThyristorLouderOnBraking.getSelection())) {
        			Util.setSyncColour(main, butThyristorLouderOnBraking, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}
			
			if (e.widget.equals(butThyristorOffBeforeMoving)) {
	    		// Bit 7 of CV394.
	    		if (updateCVBit(394, 7, butThyristorOffBeforeMoving.getSelection())) {
        			Util.setSyncColour(main, butThyristorOffBeforeMoving, 'U');
        			locoRow.setDirty(true);
        		}
				return;
			}

			
			
		}

		// Default-selection events are ignored.
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		
		
	};

	// Maps each sound-setting slider to its matching CV or volume-reduction update
	Listener listener = new Listener() {
		// Handles SWT.Modify from the CtlYCScale sliders, matched by identity with the first match
		// returning. Volume-reduction scales go to updateVolReductionByScale with the volume CV;
		// every other scale goes to updateCVByScale with bounds 0 and 255.
		@Override
		public void handleEvent(Event e) {

			for (int fLoop = 0; fLoop < FKEY_SOUNDS; fLoop++) {
				if (e.widget.equals(scaleUserSoundVolumeReduce[fLoop]) ) {
					// Slot 2, for example, has assignment CV516, so its scale writes CV517.
					int assignmentCV = calcAssignmentCV(fLoop);
					updateVolReductionByScale(assignmentCV + 1, scaleUserSoundVolumeReduce[fLoop], comboUserSoundVolumeReduce[fLoop], labUserSoundVolumeReduce[fLoop]);
					return;
				}
			}
			
			if (e.widget.equals(scaleIDLEVolumeReduce)) {
				// IDLE volume CV574.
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
				// Steam sliders: CV267, CV354, CV269, CV270, CV271, then blow-off volume CV584 and
				// times CV272 and CV274.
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
				// Diesel sliders, including the TURBO and pantograph volume scales on CV600,
				// CV594, CV596 and CV598.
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
				// Volume section sliders.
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
				// Brake section: COMETOHALT volume CV578, then CV287, CV288 and DYNBRAKES volume
				// CV602.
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
				// Function-key section values: fade time, maximum volume-up, coast, notch and the
				// three solo values.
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
				// Thyristor volumes CV580 and CV592, then the thyristor values.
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
				// Electric motor volume CV586, then its values.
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
				// Switch-gear volume CV590, then its values.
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

	/*
	 * Handlers that push edited sound engine control values from the widgets back into the
	 * locomotive's CVs, and refresh the widgets from those CVs.
	 */
	/**
	 * Utility routine to update the value of a single bit in a CV.  Creates a new LocCV setting, if needed.
	 * @param cvNum The CV number
	 * @param bit Which bit we want to set/clear - 0 (lsb) to 7 (msb)
	 * @param bitVal Value to set the bit to
	 * @return True if the bit value was modified
	 */
	protected boolean updateCVBit (int cvNum, int bit, boolean bitVal) {
		// Example: old value 16 with bit 3 set to true gives 24, so the CV is written and true
		// returned; asking for a bit that already has that value writes nothing and returns false.
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);
		int newVal = Util.setBit(oldVal, bit, bitVal);
		if (newVal != oldVal ) {
			// Only a returned record can take the 'U' state; callers colour the control and dirty
			// the row when this returns true.
			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * Update the labExtraQuickSelectsDesc label from CV#345 and CV#835
	 */
	protected void updateExtraQuickSelectsDesc() {
		// Reads both CVs fresh from the loco, so it must be called after either has been written.
		int cv345 = locoRow.loco.getLocoCVValue(345);
		int cv835 = locoRow.loco.getLocoCVValue(835);
		
		// Cleared first, so CV345 = 0 leaves the label empty.
		labExtraQuickSelectsDesc.setText ("");
		
		if (cv345 > 0) { 
			// Example: CV345 = 5 with CV835 of 0 or 1 shows just F5; with CV835 = 3 it shows F5 to
			// F7.
			if (cv835 <= 1) {
				// The object returned by RTStrings.get() is discarded; the text fields are read
				// through the class.
				RTStrings.get();
				labExtraQuickSelectsDesc.setText("(" + RTStrings.RT_Just + " F" + cv345 + ")");
			} else {
				RTStrings.get();
				// Last key is key + count - 1.
				labExtraQuickSelectsDesc.setText("(F" + cv345 + " " + RTStrings.RT_To + " F" + (cv345 + cv835 - 1) + ")");
			}
		}
	}
	
	
	/**
	 * Utility function to update a function assignment CV, using a combo entry that ranges over <na/test/f1-f28>
	 * @param cvNum The CV number
	 * @param combo The Combo to get the new value from
	 * @param lab The label to modify, if there's a change
	 */
	protected void updateFKeyByCombo (int cvNum, Combo combo, Label lab) {
		// Turns the combo text back into a key number: none gives 0; always on gives 255 for CV310
		// and 0 otherwise; "F<n>" gives n, with values below 1 becoming 0 and above 28 becoming
		// 28; text that does not parse gives 0. The CV is written only when the result differs
		// from the stored value.
		String newValTxt = combo.getText();
		int newVal = 0;
		// Possible reads are <na/Test>, <na>, <Test>, <fx> where x is a number from 1 to 28
		
		RTStrings.get();
		// The none text also reaches the parse below, which fails on it and gives 0 again.
		if (newValTxt.compareTo("<" + RTStrings.RT_DropDownNone + ">") == 0 ) {
			newVal = 0;
		}
		RTStrings.get();
		if (newValTxt.compareTo("<" + RTStrings.RT_DropDownAlwaysOn + ">") == 0 ) {
			newVal = 0;
			// Only the main-sounds key stores always on as 255.
			if (cvNum == 310) {
				newVal = 255;
			}
		} else {
			try {
				// substring(1) drops the leading F; "F12" gives 12.
				newVal = Integer.valueOf(newValTxt.substring(1)); // Skip the initial F and hope for the better on a number....
				// Example: "F0" gives 0, as used for CV310; "F35" gives 28.
				if (newVal < 1)   newVal = 0;
				if (newVal > 28 ) newVal = 28;
			} catch (Exception e) {
				newVal = 0;
			}
		}
		
		
		// Old value read after parsing, for the offset rule and the change test.
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);
		
		// Special logic for CV#313: if the current CV value is >=100, keep the +100 offset.
		if (cvNum == 313) {
			// Example: stored 104 and chosen F6 writes 106; a stored value under 100 takes the
			// plain key number.
			if (oldVal >= 100) newVal = newVal + 100;
		}

		// Re-selecting the current key writes nothing and leaves the row clean.
		if (oldVal != newVal) {
			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			Util.setSyncColour (main, combo, 'U');
			Util.setSyncColour (main, lab, 'U');
			locoRow.setDirty(true);
		}
	}
	

	/**
	 * Utility function to update a numerical CV, using a combo entry that ranges 0-255
	 * @param cvNum The CV number
	 * @param combo The Combo to get the new value from
	 * @param lab The label to modify, if there's a change
	 */
	protected void updateNumericByCombo (int cvNum, Combo combo, Label lab) {
		// Accepts 1..255; 0, negatives and text that does not parse become 0, values over 255
		// become 255. Example: "3" stores 3.
		String newValTxt = combo.getText();
		int newVal = 0;

		try {
			newVal = Integer.valueOf(newValTxt);
			if (newVal < 1)   newVal = 0;
			if (newVal > 255 ) newVal = 255;
		} catch (Exception e) {
			newVal = 0;
		}
		
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);

		// Written, coloured and dirtied only on a change.
		if (oldVal != newVal) {
			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			Util.setSyncColour (main, combo, 'U');
			Util.setSyncColour (main, lab, 'U');
			locoRow.setDirty(true);
		}
	}

	
	/**
	 * Utility function to update some sound function assignment CV, using a text and combo entry that ranges 0-255/<null>/<Snd1-255>.
	 * Since we need bidrectional linking of these two text boxes, we have to remove listeners.  It would be nice if we could do this
	 * all with one listener.
	 * @param cvNum The CV number
	 * @param txt The CV Text to set/get.
	 * @param combo The CV Combo to set/get.
	 * @param lab The label to modify, if there's a change
	 */
	protected void updateSoundAssignmentByTxt (int cvNum, Text txt, Combo combo, Label lab) {

		// Both listeners come off first, because the setText calls below would fire modListener
		// and re-enter this method or updateSoundAssignmentByCombo.
		txt.removeModifyListener(modListener);
		combo.removeModifyListener(modListener);
		
		int newVal = 0;
		try {
			// Example: "300" gives 255, "-4" gives 0, empty or "abc" gives 0.
			newVal = Integer.valueOf(txt.getText());
			if (newVal < 0)   newVal = 0;
			if (newVal > 255) newVal = 255;
		} catch (Exception e2) {
			newVal = 0;
		}
		
		String newTxtValue = "" + newVal; 
		if (newTxtValue.compareTo(txt.getText()) != 0) {   // So we don't constantly update the text box
			txt.setText(""+newVal);
		}
		
		// Drop-down follows with the loco's name for the clamped number.
		combo.setText(locoRow.loco.getSelectableSoundForNummer(newVal));
		
		// Written on every call, even when unchanged, so any edit event marks the row dirty.
		LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
		if (locCV != null) {
			locCV.syncState = 'U';
		}
		Util.setSyncColour (main, txt,   'U');
		Util.setSyncColour (main, combo, 'U');
		
		locoRow.setDirty(true);
		
		// Re-attached, so each control ends with a single registration again.
		txt.addModifyListener(modListener);
		combo.addModifyListener(modListener);
	}


	/**
	 * Utility function to update some sound function assignment CV, using a text and combo entry that ranges 0-255/<null>/<Snd1-255>.
	 * Since we need bidrectional linking of these two text boxes, we have to remove listeners.  It would be nice if we could do this
	 * all with one listener.
	 * @param cvNum The CV number
	 * @param txt The CV Text to set/get.
	 * @param combo The CV Combo to set/get.
	 * @param lab The label to modify, if there's a change
	 */
	protected void updateSoundAssignmentByCombo (int cvNum, Text txt, Combo combo, Label lab) {

		// Turns the chosen drop-down text back into a sound number and, when it differs from the
		// stored value, writes it and updates the text field.
		String sndVal = combo.getText();
		int newVal = 0;

		// Clean up the string - take the number off the front, then leave the rest.
		RTStrings.get();
		// Text other than none is cut at the first space and the leading part parsed: "17 Horn"
		// gives 17. A leading part that is not a number makes Integer.valueOf throw
		// NumberFormatException out of this method.
		if (sndVal.compareTo("<" + RTStrings.RT_DropDownNone + ">") != 0) {
			int pos = sndVal.indexOf(" "); 
			if (pos > 0) sndVal = sndVal.substring(0, pos);
			
			// Blank text counts as none, and the drop-down is reset to the none text.
			if (sndVal.trim().length() == 0) {
				newVal = 0;
				RTStrings.get();
				combo.setText("<" + RTStrings.RT_DropDownNone + ">");
			} else {
				newVal = Integer.valueOf(sndVal);
			}
		}
			
		// Stored value read for the change test; nothing is written when it matches.
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);

		// If it's actually changed...
		if (oldVal != newVal) {
			// Remove listeners, if there are any.

			txt.removeModifyListener(modListener);

			// Zero is shown as none in the drop-down.
			if (newVal == 0) {
				RTStrings.get();
				combo.setText("<" + RTStrings.RT_DropDownNone + ">");
			}
			// Text field follows; its listener is off, so this does not re-enter
			// updateSoundAssignmentByTxt.
			txt.setText(newVal+"");
		
			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			Util.setSyncColour (main, combo,   'U');
			Util.setSyncColour (main, txt,   'U');
			
			locoRow.setDirty(true);
		
			// Text listener restored; the drop-down's own listener stayed attached throughout.
			txt.addModifyListener(modListener);
		}
		
	}
	

	/**
	 * Utility function to update a volume adjustment combo and slider, using a combo entry with a non-linear dB output.
	 * @param cvNum The CV number
	 * @param combo The Combo to get the new value from
	 * @param scale The Scale to update
	 * @param lab The Label containing the decoder translation, if needed
	 */
	protected void updateVolAdjustByCombo (int cvNum, Combo combo, CtlYCScale scale, Label lab) {
		// Reads the combo text, translates it to the stored value with
		// zimoTranslateVolAdjustFromDBLvl and, when that differs from the CV, moves the scale to
		// the matching index and writes the CV.
		String volTxt = combo.getText();
		int newVal = Util.zimoTranslateVolAdjustFromDBLvl(volTxt);
		
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);
		if (oldVal != newVal) {
			
			scale.removeListener(SWT.Modify, listener);   // This is an extremely one-directional process - pseudo listeners confuse it.

			// With listener detached, this setSelection cannot start updateVolReductionByScale.
			scale.setSelection(Util.zimoTranslateVolAdjustToIndex(newVal));

			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			Util.setSyncColour (main, scale, 'U');
			Util.setSyncColour (main, combo, 'U');
			Util.setSyncColour (main, lab,   'U');
			locoRow.setDirty(true);
			
			// Scale listener restored only on the change path, the only path that removed it.
			scale.addListener(SWT.Modify, listener);

		}
	}


	/**
	 * Update a single CV value with a text change
	 * @param cvNum The CV number
	 * @param txt The single line text box to update the CV from
	 * @param scale The scale to update, if necessary
	 * @param min CV minimum
	 * @param max CV maximum
	 */
	protected void updateCVValueByTxt(int cvNum, Text txt, CtlYCScale scale, int min, int max) {
		// Both listeners come off first: setText would re-enter this method and setSelection would
		// start updateCVByScale.
		txt.removeModifyListener(modListener);
		scale.removeListener(SWT.Modify, listener);

		// Text that does not parse falls back to the loco's default for this CV, not to min.
		int defVal = locoRow.loco.getDefaultForCV(main, cvNum);
		int newVal = defVal;
		
		try {
			newVal = Integer.valueOf(txt.getText());
			// Example with 0..255: "300" becomes 255 and the field is rewritten; "-1" becomes 0.
			if (newVal < min)   newVal = min;
			if (newVal > max) newVal = max;
		} catch (Exception e2) {
			newVal = defVal;
		}
		String newTxtValue = "" + newVal; 
		if (newTxtValue.compareTo(txt.getText()) != 0) {   // So we don't constantly update the text box
			txt.setText(""+newVal);
		}
		// Scale always follows the clamped value.
		scale.setSelection(newVal);
		
		// Written on every call, changed or not, so any edit dirties the row.
		LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
			
		if (locCV != null) {
			locCV.syncState = 'U';
		}
		Util.setSyncColour (main, txt,   'U');
		Util.setSyncColour (main, scale, 'U');
		
		locoRow.setDirty(true);
		
		txt.addModifyListener(modListener);
		scale.addListener(SWT.Modify, listener);

	}
	

	/**
	 * Update a single CV value based on the position of the Scale
	 * @param cvNum The CV number
	 * @param scale The CV Scale to set/get.
	 * @param txt The single line text box to update from the CV
	 * @param min CV minimum
	 * @param max CV maximum
	 */
	protected void updateCVByScale (int cvNum, CtlYCScale scale, Text txt, int min, int max) {
		txt.removeModifyListener(modListener);
		scale.removeListener(SWT.Modify, listener);

		// Example: with max 255, a reading of 300 is cut to 255 and the scale moved back to it.
		int newVal = scale.getSelection();
		if (newVal < min)   newVal = min;
		if (newVal > max) newVal = max;
		if (newVal != scale.getSelection()) {   // Just in case we're overriding the scale's rules!
			scale.setSelection(newVal);
		}
		// Text always rewritten; its listener is off, so updateCVValueByTxt does not run.
		txt.setText(""+newVal);
		
		// Written on every call, changed or not.
		LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
		if (locCV != null) {
			locCV.syncState = 'U';
		}
		Util.setSyncColour (main, txt,   'U');
		Util.setSyncColour (main, scale, 'U');
		
		locoRow.setDirty(true);
		
		txt.addModifyListener(modListener);
		scale.addListener(SWT.Modify, listener);

	}
	

	/**
	 * Update a single Volume Adjustment CV value based on the position of the Scale
	 * @param cvNum The CV number
	 * @param scale The CV Scale to set/get.
	 * @param combo The combo to update from the CV
	 * @param lab The label to mark, if there's a change
	 */
	protected void updateVolReductionByScale (int cvNum, CtlYCScale scale, Combo combo, Label lab) {
		// Scale position is an index; Util converts it to the stored value.
		int newIndex = scale.getSelection();
		int newVal = Util.zimoTranslateVolAdjustIndexToCVVal(newIndex);
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);

		// Only a real change writes; both listeners come off so setting the combo text does not
		// start updateVolAdjustByCombo.
		if (newVal != oldVal) {
			combo.removeModifyListener(modListener);
			scale.removeListener(SWT.Modify, listener);

			combo.setText(Util.zimoTranslateVolAdjustToDBLvl(newVal));
			
			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			
			Util.setSyncColour (main, combo, 'U');
			Util.setSyncColour (main, scale, 'U');
			Util.setSyncColour (main, lab,   'U');
			
			locoRow.setDirty(true);
			
			combo.addModifyListener(modListener);
			scale.addListener(SWT.Modify, listener);

			locoRow.setDirty(true);   // We made a change, so tell the parent that this row is dirty
		}
	}
	
	
	/**
	 * Helper function to refresh the UI Combo controls based on the underlying CV value
	 */
	private void refreshComboCam() {
		// Selects the item for CV268: 1..4 pick items 1..4, 192 picks item 5, any other value item
		// 0. Example: 0 and 7 both show item 0.
		int cv268 = locoRow.loco.getLocoCVValue(268);
		// Indexes into the current items, so the six-entry list from listCamStyles must already be
		// in place.
		String[] vals = comboCam.getItems();
		
		switch (cv268) {
		case 1: comboCam.setText(vals[1]); break;
		case 2: comboCam.setText(vals[2]); break;
		case 3: comboCam.setText(vals[3]); break;
		case 4: comboCam.setText(vals[4]); break;
		case 192: comboCam.setText(vals[5]); break;
		default: comboCam.setText(vals[0]); break;
		}
		
		// Combo and label take CV268's sync state.
		char syncState = locoRow.loco.getCVSyncState(268);

		Util.setSyncColour(main, comboCam, syncState);
		Util.setSyncColour(main, labCam, syncState);
	}
	

	/**
	 * Update the CV based on a drop-down combo change
	 */
	protected void updateComboCam () {
		// Combo index -> CV#268 value
		// 1..4 = 1..4
		// 5    = 192
		// else = 0
		
		int selItem = comboCam.getSelectionIndex();
		// Example: index 5 stores 192, index 2 stores 2, index 0 or no selection (-1) stores 0.
		int newVal = 0;

		switch (selItem) {
		case 1: newVal =   1; break;
		case 2: newVal =   2; break;
		case 3: newVal =   3; break;
		case 4: newVal =   4; break;
		case 5: newVal = 192; break;
		default: newVal = 0;  break;
		}
		// Listener detached around the write and attached again afterwards.
		comboCam.removeModifyListener(modListener);
		
		// Written on every call, changed or not.
		LocoCV locCV = locoRow.loco.setLocoCV(268, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
		if (locCV != null) {
			locCV.syncState = 'U';
		}
		Util.setSyncColour (main, comboCam, 'U');
		Util.setSyncColour (main, labCam, 'U');
		
		locoRow.setDirty(true);
		
		comboCam.addModifyListener(modListener);
		locoRow.setDirty(true);
	}

}
