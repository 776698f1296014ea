package uk.co.zenvoza.UI.decoderCfg;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.controls.CtlYCScale;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.SheetCV;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

public class UILocoZimoSoundEngine {
	private PCTMain main;
	public UILocoRow locoRow;
	
	boolean hasListeners;

	private List<SheetCV> sheetCVs;
	private UIFooter uiFooter;

	public Composite tComp, comp;		// title composite, panel composite

	public ScrolledComposite sComp;

	ExpandBar eBar;
	ExpandItem eItemAssignment;
		Composite compAssignment;
	ExpandItem eItemSteam;
		Composite compSteam;
	ExpandItem eItemDiesel;
		Composite compDiesel;
	ExpandItem eItemSchedule;
		Composite compSchedule;
	ExpandItem eItemVolume;
		Composite compVolume;
	ExpandItem eItemBrake;
		Composite compBrake;
	ExpandItem eItemFKeys;
		Composite compFKeys;
	ExpandItem eItemThyristor;
		Composite compThyristor;
	ExpandItem eItemEMotor;
		Composite compEMotor;
	ExpandItem eItemSwitchGear;
		Composite compSwitchGear;

	Label[] labUserSound;
	Text[] txtUserSoundNummer;
	Combo[] comboUserSound;
	Label[] labUserSoundVolumeReduce;
	Combo[] comboUserSoundVolumeReduce;
	CtlYCScale[] scaleUserSoundVolumeReduce;
	Button[] butUserSoundLooping;
	Button[] butUserSoundShort;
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
	Label labVirtualChuffRate;
	Text txtVirtualChuffRate;
	CtlYCScale scaleVirtualChuffRate;
	Button but4XChuffRate;
	Label labChuffRateStep1;
	Text txtChuffRateStep1;
	CtlYCScale scaleChuffRateStep1;
	Label labCam;
	Combo comboCam;
	Button butCrossFadeChuffs;
	Button butChuffRateIncLessAtHighSpeed;
	Label labAccentedLeadChuff;
	Text txtAccentedLeadChuff;
	CtlYCScale scaleAccentedLeadChuff;
	Label labLongerChuffsAtLowSpeed;
	Text txtLongerChuffsAtLowSpeed;
	CtlYCScale scaleLongerChuffsAtLowSpeed;
	Label labChuffOverlapEffectAtHighSpeed;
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
	Label labBlowOffTime;
	Text txtBlowOffTime;
	CtlYCScale scaleBlowOffTime;
	Label labBlowOffSetOffMinTime;
	Text txtBlowOffSetOffMinTime;
	CtlYCScale scaleBlowOffSetOffMinTime;
	Button butDieselLoopTermination;
	Label labLoadInfluence;
	Text txtLoadInfluence;
	CtlYCScale scaleLoadInfluence;
	Label labTURBO;
	Text txtTURBO;
	Combo comboTURBO;
	Label labTURBOVolumeReduce;
	Combo comboTURBOVolumeReduce;
	CtlYCScale scaleTURBOVolumeReduce;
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
	Label labPANTOUP;
	Text txtPANTOUP;
	Combo comboPANTOUP;
	Label labPANTOUPVolumeReduce;

	public UILocoZimoSoundEngine(final PCTMain main, final Composite parent, final Loco loco, final UILocoRow locoRow) {
		this.main=main;
		this.locoRow=locoRow;
		tComp=CtlUtil.createTComp(parent);
		sheetCVs=new ArrayList<SheetCV>();
		uiFooter=CtlUtil.createUIFooter(main, tComp, sheetCVs, locoRow);
		sComp=CtlUtil.createPanelSComp(tComp, uiFooter);
		comp=CtlUtil.createPanelComp(main, sComp);
		FormLayout fl;

		eBar=new ExpandBar(comp, SWT.BORDER);
			FormData fd=new FormData();
			fd.left=new FormAttachment(0, Common.STANDARD_H_MARGIN);
			fd.right=new FormAttachment(100, -Common.STANDARD_H_MARGIN);
			fd.top=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		eBar.setLayoutData(fd);
		this.eItemAssignment=new ExpandItem(eBar, 0);
		this.compAssignment=new Composite(eBar, 0);
			this.eItemAssignment.setText(RTStrings.get().RT_eBarSoundAssignment);
		this.eItemAssignment.setControl(this.compAssignment);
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
		labUserSound=new Label[29];
		txtUserSoundNummer=new Text[29];
		comboUserSound=new Combo[29];
		labUserSoundVolumeReduce=new Label[29];
		comboUserSoundVolumeReduce=new Combo[29];
		scaleUserSoundVolumeReduce=new CtlYCScale[29];
		butUserSoundLooping=new Button[29];
		butUserSoundShort=new Button[29];
		FormAttachment fAt;
		Control prevLineCtrl=null;
		for (int fLoop=0; fLoop<29; fLoop++) {
			if (prevLineCtrl==null) {
				fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
			} else {
				 fAt=new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION);
			}
			int assignmentCV=calcAssignmentCV(fLoop);
			this.labUserSound[fLoop]=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_FKeyUserSound+" "+fLoop, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
			this.txtUserSoundNummer[fLoop]=CtlUtil.createNumericField(main, this.compAssignment, SWT.BORDER, "CV#"+assignmentCV, new FormAttachment(labUserSound[fLoop], Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
			this.comboUserSound[fLoop]=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#"+assignmentCV, new FormAttachment(txtUserSoundNummer[fLoop], Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
			comboUserSound[fLoop].setItems(loco.listAllSelectableSounds(true, false, true));
			sheetCVs.add(new SheetCV(assignmentCV, -1));

			this.labUserSoundVolumeReduce[fLoop]=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(this.comboUserSound[fLoop], Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
			this.labUserSoundVolumeReduce[fLoop].setAlignment(SWT.RIGHT);
			this.comboUserSoundVolumeReduce[fLoop]=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#"+(assignmentCV+1), new FormAttachment(this.labUserSoundVolumeReduce[fLoop], Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
			this.comboUserSoundVolumeReduce[fLoop].setItems(Util.listVolumeAdjustValues());
			this.scaleUserSoundVolumeReduce[fLoop]=CtlUtil.createHScale(main, this.compAssignment, "CV#"+(assignmentCV+1), 0, 9, 1, 1, new FormAttachment(this.comboUserSoundVolumeReduce[fLoop], Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
			this.butUserSoundLooping[fLoop]=CtlUtil.createButton(main, this.compAssignment, SWT.CHECK, RTStrings.get().RT_SoundLooping, null, "CV#"+(assignmentCV+2)+".3", new FormAttachment(this.scaleUserSoundVolumeReduce[fLoop], Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
			this.butUserSoundShort[fLoop]=CtlUtil.createButton(main, this.compAssignment, SWT.CHECK, RTStrings.get().RT_SoundShort, null, "CV#"+(assignmentCV+2)+".6", new FormAttachment(this.butUserSoundLooping[fLoop], Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
			sheetCVs.add(new SheetCV(assignmentCV+1, -1));
			sheetCVs.add(new SheetCV(assignmentCV+2, -1));

			prevLineCtrl=txtUserSoundNummer[fLoop];
		}

		fAt=new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION);
		this.labIDLE=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_SoundIDLE, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtIDLE=CtlUtil.createNumericField(main, this.compAssignment, SWT.BORDER, "CV#573", new FormAttachment(this.labIDLE, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboIDLE=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#573", new FormAttachment(txtIDLE, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboIDLE.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(573, -1));
		
		this.labIDLEVolumeReduce=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboIDLE, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labIDLEVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboIDLEVolumeReduce=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#574", new FormAttachment(labIDLEVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboIDLEVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleIDLEVolumeReduce=CtlUtil.createHScale(main, this.compAssignment, "CV#574", 0, 9, 1, 1, new FormAttachment(comboIDLEVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtIDLE, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(574, -1));

		this.labCHANGEDIR=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_SoundCHANGEDIR, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtCHANGEDIR=CtlUtil.createNumericField(main, this.compAssignment, SWT.BORDER, "CV#575", new FormAttachment(this.labCHANGEDIR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboCHANGEDIR=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#575", new FormAttachment(txtCHANGEDIR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboCHANGEDIR.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(575, -1));
		
		this.labCHANGEDIRVolumeReduce=CtlUtil.createPrompt(main, this.compAssignment, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(this.comboCHANGEDIR, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labCHANGEDIRVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboCHANGEDIRVolumeReduce=CtlUtil.createDropDown(main, this.compAssignment, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#576", new FormAttachment(labCHANGEDIRVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboCHANGEDIRVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleCHANGEDIRVolumeReduce=CtlUtil.createHScale(main, this.compAssignment, "CV#576", 0, 9, 1, 1, new FormAttachment(comboCHANGEDIRVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtCHANGEDIR, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(576, -1));
		
		int sz=32*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemAssignment.setHeight(sz);
		
			// ExpandItem 2: eItemSteam
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		this.labVirtualChuffRate=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_VirtualCamRate, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVirtualChuffRate=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#267", new FormAttachment(labVirtualChuffRate, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVirtualChuffRate=CtlUtil.createHScale(main, this.compSteam, "CV#267", 0, 255, 10, 1, new FormAttachment(txtVirtualChuffRate, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		this.but4XChuffRate=CtlUtil.createButton(main, this.compSteam, SWT.CHECK, RTStrings.get().RT_4XChuffRate, null, "CV#393.6", new FormAttachment(scaleVirtualChuffRate, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, -1, Common.FIELD_HEIGHT);
		
		fAt=new FormAttachment(txtVirtualChuffRate, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(267, -1));
		sheetCVs.add(new SheetCV(393, 6));
		if (!loco.isZimoMS()) { this.but4XChuffRate.setVisible(false); }
		
		this.labChuffRateStep1=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_ChuffRateStep1, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtChuffRateStep1=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#354", new FormAttachment(labChuffRateStep1, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleChuffRateStep1=CtlUtil.createHScale(main, this.compSteam, "CV#354", 0, 255, 10, 1, new FormAttachment(txtChuffRateStep1, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtChuffRateStep1, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(354, -1));
		
		this.labCam=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_SoundCam, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboCam=CtlUtil.createDropDown(main, this.compSteam, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#268", new FormAttachment(labCam, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ315, Common.FIELD_HEIGHT);
		this.comboCam.setItems(listCamStyles());
		fAt=new FormAttachment(labCam, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(268, -1));
		
		this.butCrossFadeChuffs=CtlUtil.createButton(main, this.compSteam, SWT.CHECK, RTStrings.get().RT_CrossFadeChuffs, null, "CV#394.5", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butCrossFadeChuffs, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(394, 5));

		this.butChuffRateIncLessAtHighSpeed=CtlUtil.createButton(main, this.compSteam, SWT.CHECK, RTStrings.get().RT_ChuffRateIncLessAtHighSpeed, null, "CV#158.4", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butChuffRateIncLessAtHighSpeed, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(158, 4));

		this.labAccentedLeadChuff=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_AccentLeadChuff, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtAccentedLeadChuff=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#269", new FormAttachment(labAccentedLeadChuff, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleAccentedLeadChuff=CtlUtil.createHScale(main, this.compSteam, "CV#269", 0, 255, 10, 1, new FormAttachment(txtAccentedLeadChuff, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtAccentedLeadChuff, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(269, -1));

		this.labLongerChuffsAtLowSpeed=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_LongerChuffsAtLowSpeed, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtLongerChuffsAtLowSpeed=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#270", new FormAttachment(labLongerChuffsAtLowSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleLongerChuffsAtLowSpeed=CtlUtil.createHScale(main, this.compSteam, "CV#270", 0, 255, 10, 1, new FormAttachment(txtLongerChuffsAtLowSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtLongerChuffsAtLowSpeed, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(270, -1));

		this.labChuffOverlapEffectAtHighSpeed=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_ChuffOverlapHighSpeed, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtChuffOverlapEffectAtHighSpeed=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#271", new FormAttachment(labChuffOverlapEffectAtHighSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleChuffOverlapEffectAtHighSpeed=CtlUtil.createHScale(main, this.compSteam, "CV#271", 0, 255, 10, 1, new FormAttachment(txtChuffOverlapEffectAtHighSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtChuffOverlapEffectAtHighSpeed, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(271, -1));

		this.labBLOWOFFKey=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_SoundBLOWOFFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboBLOWOFFKey=CtlUtil.createDropDown(main, this.compSteam, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#312", new FormAttachment(labBLOWOFFKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboBLOWOFFKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboBLOWOFFKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(312, -1));

		this.labBLOWOFF=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_SoundBLOWOFF, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtBLOWOFF=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#583", new FormAttachment(this.labBLOWOFF, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboBLOWOFF=CtlUtil.createDropDown(main, this.compSteam, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#583", new FormAttachment(txtBLOWOFF, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboBLOWOFF.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(583, -1));
		
		this.labBLOWOFFVolumeReduce=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboBLOWOFF, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labBLOWOFFVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboBLOWOFFVolumeReduce=CtlUtil.createDropDown(main, this.compSteam, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#584", new FormAttachment(labBLOWOFFVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboBLOWOFFVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleBLOWOFFVolumeReduce=CtlUtil.createHScale(main, this.compSteam, "CV#584", 0, 9, 1, 1, new FormAttachment(comboBLOWOFFVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtBLOWOFF, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(584, -1));

		this.labBlowOffTime=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_BlowOffDuration, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtBlowOffTime=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#272", new FormAttachment(labBlowOffTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleBlowOffTime=CtlUtil.createHScale(main, this.compSteam, "CV#272", 0, 255, 10, 1, new FormAttachment(txtBlowOffTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtBlowOffTime, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(272, -1));

		this.labBlowOffSetOffMinTime=CtlUtil.createPrompt(main, this.compSteam, SWT.NONE, RTStrings.get().RT_BlowOffMinTime, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtBlowOffSetOffMinTime=CtlUtil.createNumericField(main, this.compSteam, SWT.BORDER, "CV#274", new FormAttachment(labBlowOffSetOffMinTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleBlowOffSetOffMinTime=CtlUtil.createHScale(main, this.compSteam, "CV#274", 0, 255, 10, 1, new FormAttachment(txtBlowOffSetOffMinTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(274, -1));
		
		sz=12*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemSteam.setHeight(sz);

			// ExpandItem 3: eItemDiesel
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		this.butDieselLoopTermination=CtlUtil.createButton(main, this.compDiesel, SWT.CHECK, RTStrings.get().RT_DieselLoopTermination, null, "CV#158.3", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butDieselLoopTermination, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(158, 3));

		this.labLoadInfluence=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_DieselLoadInfluence, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtLoadInfluence=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#280", new FormAttachment(labLoadInfluence, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleLoadInfluence=CtlUtil.createHScale(main, this.compDiesel, "CV#280", 0, 255, 10, 1, new FormAttachment(txtLoadInfluence, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtLoadInfluence, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(280, -1));

		this.labTURBO=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_SoundTURBO, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtTURBO=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#599", new FormAttachment(labTURBO, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboTURBO=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#599", new FormAttachment(txtTURBO, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboTURBO.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(599, -1));
		
		this.labTURBOVolumeReduce=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboTURBO, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labTURBOVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboTURBOVolumeReduce=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#600", new FormAttachment(labTURBOVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboTURBOVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleTURBOVolumeReduce=CtlUtil.createHScale(main, this.compDiesel, "CV#600", 0, 9, 1, 1, new FormAttachment(comboTURBOVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTURBO, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(600, -1));

		this.labMaxTurboVolume=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_TurboMaxVolume, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtMaxTurboVolume=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#366", new FormAttachment(labMaxTurboVolume, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleMaxTurboVolume=CtlUtil.createHScale(main, this.compDiesel, "CV#366", 0, 255, 10, 1, new FormAttachment(txtMaxTurboVolume, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtMaxTurboVolume, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(366, -1));
		
		this.labMinLoadForTurbo=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_TurboMinLoad, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtMinLoadForTurbo=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#369", new FormAttachment(labMinLoadForTurbo, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleMinLoadForTurbo=CtlUtil.createHScale(main, this.compDiesel, "CV#369", 0, 255, 10, 1, new FormAttachment(txtMinLoadForTurbo, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtMinLoadForTurbo, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(369, -1));

		this.labTurboPitchSpeedDependent=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_TurboPitchSpeedDependent, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtTurboPitchSpeedDependent=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#367", new FormAttachment(labTurboPitchSpeedDependent, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleTurboPitchSpeedDependent=CtlUtil.createHScale(main, this.compDiesel, "CV#367", 0, 255, 10, 1, new FormAttachment(txtTurboPitchSpeedDependent, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTurboPitchSpeedDependent, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(367, -1));

		this.labTurboFreqResponseIncrease=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_TurboFreqRespInc, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtTurboFreqResponseIncrease=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#370", new FormAttachment(labTurboFreqResponseIncrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleTurboFreqResponseIncrease=CtlUtil.createHScale(main, this.compDiesel, "CV#370", 0, 255, 10, 1, new FormAttachment(txtTurboFreqResponseIncrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTurboFreqResponseIncrease, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(370, -1));

		this.labTurboFreqResponseDecrease=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_TurboFreqRespDec, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtTurboFreqResponseDecrease=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#371", new FormAttachment(labTurboFreqResponseDecrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleTurboFreqResponseDecrease=CtlUtil.createHScale(main, this.compDiesel, "CV#371", 0, 255, 10, 1, new FormAttachment(txtTurboFreqResponseDecrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTurboFreqResponseDecrease, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(371, -1));

		this.labPANTOUP=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_SoundPANTOUP, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtPANTOUP=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#593", new FormAttachment(labPANTOUP, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboPANTOUP=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#593", new FormAttachment(txtPANTOUP, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboPANTOUP.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(593, -1));

		this.labPANTOUPVolumeReduce=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboPANTOUP, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labPANTOUPVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboPANTOUPVolumeReduce=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#594", new FormAttachment(labPANTOUPVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboPANTOUPVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scalePANTOUPVolumeReduce=CtlUtil.createHScale(main, this.compDiesel, "CV#594", 0, 9, 1, 1, new FormAttachment(comboPANTOUPVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtPANTOUP, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(594, -1));

		this.labPANTODOWN=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_SoundPANTODOWN, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtPANTODOWN=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#595", new FormAttachment(labPANTODOWN, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboPANTODOWN=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#595", new FormAttachment(txtPANTODOWN, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboPANTODOWN.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(595, -1));

		this.labPANTODOWNVolumeReduce=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboPANTODOWN, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labPANTODOWNVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboPANTODOWNVolumeReduce=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#596", new FormAttachment(labPANTODOWNVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboPANTODOWNVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scalePANTODOWNVolumeReduce=CtlUtil.createHScale(main, this.compDiesel, "CV#596", 0, 9, 1, 1, new FormAttachment(comboPANTODOWNVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtPANTODOWN, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(596, -1));

		this.labPANTOSTOP=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_SoundPANTOSTOP, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtPANTOSTOP=CtlUtil.createNumericField(main, this.compDiesel, SWT.BORDER, "CV#597", new FormAttachment(labPANTOSTOP, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboPANTOSTOP=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#597", new FormAttachment(txtPANTOSTOP, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboPANTOSTOP.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(597, -1));

		this.labPANTOSTOPVolumeReduce=CtlUtil.createPrompt(main, this.compDiesel, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboPANTOSTOP, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labPANTOSTOPVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboPANTOSTOPVolumeReduce=CtlUtil.createDropDown(main, this.compDiesel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#598", new FormAttachment(labPANTOSTOPVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboPANTOSTOPVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scalePANTOSTOPVolumeReduce=CtlUtil.createHScale(main, this.compDiesel, "CV#598", 0, 9, 1, 1, new FormAttachment(comboPANTOSTOPVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(598, -1));

		sz=12*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemDiesel.setHeight(sz);

			// ExpandItem 4: eItemSchedule
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		this.labSETOFF=CtlUtil.createPrompt(main, this.compSchedule, SWT.NONE, RTStrings.get().RT_SoundSETOFF, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtSETOFF=CtlUtil.createNumericField(main, this.compSchedule, SWT.BORDER, "CV#581", new FormAttachment(labSETOFF, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboSETOFF=CtlUtil.createDropDown(main, this.compSchedule, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#581", new FormAttachment(txtSETOFF, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboSETOFF.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(581, -1));
		
		this.labSETOFFVolumeReduce=CtlUtil.createPrompt(main, this.compSchedule, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboSETOFF, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labSETOFFVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboSETOFFVolumeReduce=CtlUtil.createDropDown(main, this.compSchedule, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#582", new FormAttachment(labSETOFFVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboSETOFFVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleSETOFFVolumeReduce=CtlUtil.createHScale(main, this.compSchedule, "CV#582", 0, 9, 1, 1, new FormAttachment(comboSETOFFVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSETOFF, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(582, -1));

		this.labStartUpDelay=CtlUtil.createPrompt(main, this.compSchedule, SWT.NONE, RTStrings.get().RT_StartUpDelay, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtStartUpDelay=CtlUtil.createNumericField(main, this.compSchedule, SWT.BORDER, "CV#273", new FormAttachment(labStartUpDelay, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleStartUpDelay=CtlUtil.createHScale(main, this.compSchedule, "CV#273", 0, 255, 10, 1, new FormAttachment(txtStartUpDelay, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtStartUpDelay, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(273, -1));

		this.butDontWaitForIdleSoundToFinish=CtlUtil.createButton(main, this.compSchedule, SWT.CHECK, RTStrings.get().RT_DontWaitIdleSound, null, "CV#154.1", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butDontWaitForIdleSoundToFinish, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(154, 1));

		this.butDelayDepartureUntilSpinUp=CtlUtil.createButton(main, this.compSchedule, SWT.CHECK, RTStrings.get().RT_DelayDeparture, null, "CV#154.2", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butDelayDepartureUntilSpinUp, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(154, 2));

		this.butWaitForSETOFFToFinish=CtlUtil.createButton(main, this.compSchedule, SWT.CHECK, RTStrings.get().RT_SETOFFMustComplete, null, "CV#158.7", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);

		sz=5*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemSchedule.setHeight(sz);

			// ExpandItem 5: eItemVolume
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		this.labMasterVol=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_MasterVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtMasterVol=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#266", new FormAttachment(labMasterVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleMasterVol=CtlUtil.createHScale(main, this.compVolume, "CV#266", 0, 255, 10, 1, new FormAttachment(txtMasterVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtMasterVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(266, -1));
		
		this.labDrivingVol=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_DrivingVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtDrivingVol=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#376", new FormAttachment(labDrivingVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleDrivingVol=CtlUtil.createHScale(main, this.compVolume, "CV#376", 0, 255, 10, 1, new FormAttachment(txtDrivingVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtDrivingVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(376, -1));
		
		this.labLoadChangeSuppression=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_LoadChangeSuppresion, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtLoadChangeSuppression=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#278", new FormAttachment(labLoadChangeSuppression, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleLoadChangeSuppression=CtlUtil.createHScale(main, this.compVolume, "CV#278", 0, 255, 10, 1, new FormAttachment(txtLoadChangeSuppression, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtLoadChangeSuppression, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(278, -1));

		this.labLoadChangeResponseTime=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_LoadChangeResponseTime, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtLoadChangeResponseTime=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#279", new FormAttachment(labLoadChangeResponseTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleLoadChangeResponseTime=CtlUtil.createHScale(main, this.compVolume, "CV#279", 0, 255, 10, 1, new FormAttachment(txtLoadChangeResponseTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtLoadChangeResponseTime, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(279, -1));

		this.labAccelThresholdFullLoad=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_AccelThresholdFullLoad, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtAccelThresholdFullLoad=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#281", new FormAttachment(labAccelThresholdFullLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleAccelThresholdFullLoad=CtlUtil.createHScale(main, this.compVolume, "CV#281", 0, 255, 10, 1, new FormAttachment(txtAccelThresholdFullLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtAccelThresholdFullLoad, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(281, -1));

		this.labAccelSoundDuration=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_AccelSoundDuration, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtAccelSoundDuration=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#282", new FormAttachment(labAccelSoundDuration, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleAccelSoundDuration=CtlUtil.createHScale(main, this.compVolume, "CV#282", 0, 255, 10, 1, new FormAttachment(txtAccelSoundDuration, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtAccelSoundDuration, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(282, -1));

		this.labVolReductionThreshold=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolReductionThreshold, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolReductionThreshold=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#284", new FormAttachment(labVolReductionThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolReductionThreshold=CtlUtil.createHScale(main, this.compVolume, "CV#284", 0, 255, 10, 1, new FormAttachment(txtVolReductionThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolReductionThreshold, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(284, -1));

		this.labVolReductionDuration=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolReductionDuration, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolReductionDuration=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#285", new FormAttachment(labVolReductionDuration, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolReductionDuration=CtlUtil.createHScale(main, this.compVolume, "CV#285", 0, 255, 10, 1, new FormAttachment(txtVolReductionDuration, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolReductionDuration, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(285, -1));

		this.labVolSlowSpeedNoLoad=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolSlowSpeedNoLoad, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolSlowSpeedNoLoad=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#275", new FormAttachment(labVolSlowSpeedNoLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolSlowSpeedNoLoad=CtlUtil.createHScale(main, this.compVolume, "CV#275", 0, 255, 10, 1, new FormAttachment(txtVolSlowSpeedNoLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolSlowSpeedNoLoad, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(275, -1));

		this.labVolFullSpeedNoLoad=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolFulSpeedNoLoad, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolFullSpeedNoLoad=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#276", new FormAttachment(labVolFullSpeedNoLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolFullSpeedNoLoad=CtlUtil.createHScale(main, this.compVolume, "CV#276", 0, 255, 10, 1, new FormAttachment(txtVolFullSpeedNoLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolFullSpeedNoLoad, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(276, -1));
		
		this.labVolLoadDependency=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolLoadDependency, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolLoadDependency=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#277", new FormAttachment(labVolLoadDependency, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolLoadDependency=CtlUtil.createHScale(main, this.compVolume, "CV#277", 0, 255, 10, 1, new FormAttachment(txtVolLoadDependency, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolLoadDependency, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(277, -1));

		this.labVolFullLoad=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolFullLoad, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolFullLoad=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#283", new FormAttachment(labVolFullLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolFullLoad=CtlUtil.createHScale(main, this.compVolume, "CV#283", 0, 255, 10, 1, new FormAttachment(txtVolFullLoad, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtVolFullLoad, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(283, -1));

		this.labVolDecel=CtlUtil.createPrompt(main, this.compVolume, SWT.NONE, RTStrings.get().RT_VolOnDecel, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtVolDecel=CtlUtil.createNumericField(main, this.compVolume, SWT.BORDER, "CV#286", new FormAttachment(labVolDecel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleVolDecel=CtlUtil.createHScale(main, this.compVolume, "CV#286", 0, 255, 10, 1, new FormAttachment(txtVolDecel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(286, -1));

		sz=14*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemVolume.setHeight(sz);

			// ExpandItem 6: eItemBrake
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		this.labCOMETOHALT=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_SoundCOMETOHALT, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtCOMETOHALT=CtlUtil.createNumericField(main, this.compBrake, SWT.BORDER, "CV#577", new FormAttachment(labCOMETOHALT, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboCOMETOHALT=CtlUtil.createDropDown(main, this.compBrake, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#577", new FormAttachment(txtCOMETOHALT, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboCOMETOHALT.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(577, -1));
		
		this.labCOMETOHALTVolumeReduce=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboCOMETOHALT, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labCOMETOHALTVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboCOMETOHALTVolumeReduce=CtlUtil.createDropDown(main, this.compBrake, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#578", new FormAttachment(labCOMETOHALTVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboCOMETOHALTVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleCOMETOHALTVolumeReduce=CtlUtil.createHScale(main, this.compBrake, "CV#578", 0, 9, 1, 1, new FormAttachment(comboCOMETOHALTVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtCOMETOHALT, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(578, -1));

		this.labSquealThreshold=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_BrakeSquealThreshold, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtSquealThreshold=CtlUtil.createNumericField(main, this.compBrake, SWT.BORDER, "CV#287", new FormAttachment(labSquealThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSquealThreshold=CtlUtil.createHScale(main, this.compBrake, "CV#287", 0, 255, 10, 1, new FormAttachment(txtSquealThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSquealThreshold, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(287, -1));

		this.labBrakeMinTravelTime=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_BrakeMinTravelTime, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtBrakeMinTravelTime=CtlUtil.createNumericField(main, this.compBrake, SWT.BORDER, "CV#288", new FormAttachment(labBrakeMinTravelTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleBrakeMinTravelTime=CtlUtil.createHScale(main, this.compBrake, "CV#288", 0, 255, 10, 1, new FormAttachment(txtBrakeMinTravelTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtBrakeMinTravelTime, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(288, -1));
				
		this.labDYNBRAKES=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_SoundDYNBRAKES, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtDYNBRAKES=CtlUtil.createNumericField(main, this.compBrake, SWT.BORDER, "CV#601", new FormAttachment(labDYNBRAKES, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboDYNBRAKES=CtlUtil.createDropDown(main, this.compBrake, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#601", new FormAttachment(txtDYNBRAKES, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboDYNBRAKES.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(601, -1));
		
		this.labDYNBRAKESVolumeReduce=CtlUtil.createPrompt(main, this.compBrake, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboDYNBRAKES, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labDYNBRAKESVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboDYNBRAKESVolumeReduce=CtlUtil.createDropDown(main, this.compBrake, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#602", new FormAttachment(labDYNBRAKESVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboDYNBRAKESVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleDYNBRAKESVolumeReduce=CtlUtil.createHScale(main, this.compBrake, "CV#602", 0, 9, 1, 1, new FormAttachment(comboDYNBRAKESVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(602, -1));
		
		sz=5*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemBrake.setHeight(sz);

			// ExpandItem 7: eItemFKeys
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		this.labMainSoundsKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_MainSoundsFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboMainSoundsKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#310", new FormAttachment(labMainSoundsKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboMainSoundsKey.setItems(Util.listAllFKeys(false, false, true, false, true, 28));
		fAt=new FormAttachment(comboMainSoundsKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(310, -1));

		this.labUserSoundsKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_UserSoundsFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboUserSoundsKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#311", new FormAttachment(labUserSoundsKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboUserSoundsKey.setItems(Util.listAllFKeys(false, false, false, false, true, 28));
		fAt=new FormAttachment(comboUserSoundsKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(311, -1));

		this.labMUTEKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_MUTEFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboMUTEKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#313", new FormAttachment(labMUTEKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboMUTEKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		this.butMUTEInvert=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_InvertBehaviour, null, "CV#313", new FormAttachment(comboMainSoundsKey, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(comboMUTEKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(313, -1));

		this.labFadeTime=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_MuteFadeTime, new FormAttachment(0, 100), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtFadeTime=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#314", new FormAttachment(labFadeTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleFadeTime=CtlUtil.createHScale(main, this.compFKeys, "CV#314", 0, 255, 10, 1, new FormAttachment(txtFadeTime, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtFadeTime, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(314, -1));

		this.labVolDownKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_VOLDOWNFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboVolDownKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#397", new FormAttachment(labVolDownKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboVolDownKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboVolDownKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(397, -1));

		this.labVolUpKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_VOLUPFKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboVolUpKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#396", new FormAttachment(labVolUpKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboVolUpKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboVolUpKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(396, -1));

		this.labMaxVolUp=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_MaxVolViaVOLUP, new FormAttachment(0, 100), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtMaxVolUp=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#395", new FormAttachment(labMaxVolUp, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleMaxVolUp=CtlUtil.createHScale(main, this.compFKeys, "CV#395", 0, 255, 10, 1, new FormAttachment(txtMaxVolUp, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtMaxVolUp, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(395, -1));
		
		this.labQuickSelectKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_QuickSelectKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboQuickSelectKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#345", new FormAttachment(labQuickSelectKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboQuickSelectKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		sheetCVs.add(new SheetCV(345, -1));
		this.labExtraQuickSelects=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_ExtraQuickSelects, new FormAttachment(comboQuickSelectKey, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboExtraQuickSelects=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#835", new FormAttachment(labExtraQuickSelects, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		String[] extraList=new String[9];
		for (int i=0; i<9; i++) {
			extraList[i]=""+(i+1);
		}
		this.comboExtraQuickSelects.setItems(extraList);
		sheetCVs.add(new SheetCV(835, -1));

		this.labExtraQuickSelectsDesc=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, "", new FormAttachment(comboExtraQuickSelects, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		if (!locoRow.loco.isZimoMS()) {
			this.labExtraQuickSelects.setVisible(false);
			this.comboExtraQuickSelects.setVisible(false);
			this.labExtraQuickSelectsDesc.setVisible(false);
		}

		fAt=new FormAttachment(comboQuickSelectKey, Common.STANDARD_V_SEPARATION);
		this.labSpeedLockKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_SpeedLockKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboSpeedLockKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#356", new FormAttachment(labSpeedLockKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboSpeedLockKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboSpeedLockKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(356, -1));
		
		this.labCoastKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_CoastKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboCoastKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#374", new FormAttachment(labCoastKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboCoastKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboCoastKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(374, -1));

		this.labCoastSpeedStep=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_CoastSpeedStep, new FormAttachment(0, 100), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtCoastSpeedStep=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#375", new FormAttachment(labCoastSpeedStep, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleCoastSpeedStep=CtlUtil.createHScale(main, this.compFKeys, "CV#375", 0, 255, 10, 1, new FormAttachment(txtCoastSpeedStep, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtCoastSpeedStep, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(375, -1));

		this.labCoastAutoThreshold=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_AutoCoastThreshold, new FormAttachment(0, 100), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtCoastAutoThreshold=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#398", new FormAttachment(labCoastAutoThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleCoastAutoThreshold=CtlUtil.createHScale(main, this.compFKeys, "CV#398", 0, 255, 10, 1, new FormAttachment(txtCoastAutoThreshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtCoastAutoThreshold, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(398, -1));

		this.labNotchKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_NotchKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboNotchKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#339", new FormAttachment(labNotchKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboNotchKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboNotchKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(339, -1));
		
		this.labNotchLevel=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_NotchLevel, new FormAttachment(0, 100), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtNotchLevel=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#340", new FormAttachment(labNotchLevel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleNotchLevel=CtlUtil.createHScale(main, this.compFKeys, "CV#340", 0, 20, 1, 1, new FormAttachment(txtNotchLevel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtNotchLevel, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(340, -1));

		this.labSoloKey=CtlUtil.createPrompt(main, this.compFKeys, SWT.NONE, RTStrings.get().RT_SoloKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.comboSoloKey=CtlUtil.createDropDown(main, this.compFKeys, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#347", new FormAttachment(labSoloKey, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		this.comboSoloKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		fAt=new FormAttachment(comboSoloKey, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(347, -1));
		
		this.butSoloDieselStepsUnlimited=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_SoloDieselStepsUnlimited, null, "CV#348.0", new FormAttachment(0, 100), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		this.txtSoloLimitSpeedStep389=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#389", new FormAttachment(butSoloDieselStepsUnlimited, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSoloLimitSpeedStep389=CtlUtil.createHScale(main, this.compFKeys, "CV#389", 0, 255, 10, 1, new FormAttachment(txtSoloLimitSpeedStep389, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(389, -1));

		fAt=new FormAttachment(butSoloDieselStepsUnlimited, Common.STANDARD_V_SEPARATION);
		this.butSoloMomentumRedcution=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_SoloMomentumRedcution, null, "CV#348.1", new FormAttachment(0, 100), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		this.txtSoloMomentum390=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#390", new FormAttachment(butSoloMomentumRedcution, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSoloMomentum390=CtlUtil.createHScale(main, this.compFKeys, "CV#390", 0, 255, 10, 1, new FormAttachment(txtSoloMomentum390, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(390, -1));
		
		fAt=new FormAttachment(butSoloMomentumRedcution, Common.STANDARD_V_SEPARATION);
		this.butSoloLowSpeedIdle=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_SoloLowSpeedIdle, null, "CV#348.2", new FormAttachment(0, 100), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		this.txtSoloIdleSpeedStep391=CtlUtil.createNumericField(main, this.compFKeys, SWT.BORDER, "CV#391", new FormAttachment(butSoloLowSpeedIdle, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSoloIdleSpeedStep391=CtlUtil.createHScale(main, this.compFKeys, "CV#391", 0, 255, 10, 1, new FormAttachment(txtSoloIdleSpeedStep391, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(391, -1));

		fAt=new FormAttachment(butSoloLowSpeedIdle, Common.STANDARD_V_SEPARATION);
		this.butSoloDisable2ndSmoke=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_SoloDisable2ndSmoke, null, "CV#348.3", new FormAttachment(0, 100), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);

		fAt=new FormAttachment(butSoloDisable2ndSmoke, Common.STANDARD_V_SEPARATION);
		this.butSoloSuppressBrakeSqueal=CtlUtil.createButton(main, this.compFKeys, SWT.CHECK, RTStrings.get().RT_SoloSuppressBrakeSqueal, null, "CV#348.4", new FormAttachment(0, 100), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butSoloSuppressBrakeSqueal, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(348, -1));

		sz=19*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemFKeys.setHeight(sz);

			// ExpandItem 8: eItemThyristor
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		this.labTHYRISTOR=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_SoundTHYRISTOR, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtTHYRISTOR=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#579", new FormAttachment(labTHYRISTOR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboTHYRISTOR=CtlUtil.createDropDown(main, this.compThyristor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#579", new FormAttachment(txtTHYRISTOR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboTHYRISTOR.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(579, -1));
		
		this.labTHYRISTORVolumeReduce=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboTHYRISTOR, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labTHYRISTORVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboTHYRISTORVolumeReduce=CtlUtil.createDropDown(main, this.compThyristor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#580", new FormAttachment(labTHYRISTORVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboTHYRISTORVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleTHYRISTORVolumeReduce=CtlUtil.createHScale(main, this.compThyristor, "CV#580", 0, 9, 1, 1, new FormAttachment(comboTHYRISTORVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTHYRISTOR, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(580, -1));
		
		this.labTHYRISTOR2=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_SoundTHYRISTOR2, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtTHYRISTOR2=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#591", new FormAttachment(labTHYRISTOR2, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboTHYRISTOR2=CtlUtil.createDropDown(main, this.compThyristor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#591", new FormAttachment(txtTHYRISTOR2, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboTHYRISTOR2.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(591, -1));
		
		this.labTHYRISTOR2VolumeReduce=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboTHYRISTOR2, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labTHYRISTOR2VolumeReduce.setAlignment(SWT.RIGHT);
		this.comboTHYRISTOR2VolumeReduce=CtlUtil.createDropDown(main, this.compThyristor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#592", new FormAttachment(labTHYRISTOR2VolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboTHYRISTOR2VolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleTHYRISTOR2VolumeReduce=CtlUtil.createHScale(main, this.compThyristor, "CV#592", 0, 9, 1, 1, new FormAttachment(comboTHYRISTOR2VolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtTHYRISTOR2, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(592, -1));
		
		this.labThyristor2Threshold=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_Thy2Threshold, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristor2Threshold=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#362", new FormAttachment(labThyristor2Threshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristor2Threshold=CtlUtil.createHScale(main, this.compThyristor, "CV#362", 0, 255, 10, 1, new FormAttachment(txtThyristor2Threshold, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristor2Threshold, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(362, -1));

		this.butThyristorOffBeforeMoving=CtlUtil.createButton(main, this.compThyristor, SWT.CHECK, RTStrings.get().RT_ThyOffBeforeDeparture, null, "CV#394.7", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butThyristorOffBeforeMoving, Common.STANDARD_V_SEPARATION+6);
		sheetCVs.add(new SheetCV(394, 7));

		this.butThyristorLouderOnBraking=CtlUtil.createButton(main, this.compThyristor, SWT.CHECK, RTStrings.get().RT_ThyLouderOnBraking, null, "CV#158.6", new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(butThyristorLouderOnBraking, Common.STANDARD_V_SEPARATION+6);
		sheetCVs.add(new SheetCV(158, 6));
		
		this.labThyristorPitch=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyPitch, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorPitch=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#289", new FormAttachment(labThyristorPitch, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorPitch=CtlUtil.createHScale(main, this.compThyristor, "CV#289", 0, 255, 10, 1, new FormAttachment(txtThyristorPitch, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorPitch, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(289, -1));

		this.labThyristorPitchMedium=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyPitchMedium, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorPitchMedium=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#290", new FormAttachment(labThyristorPitchMedium, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorPitchMedium=CtlUtil.createHScale(main, this.compThyristor, "CV#290", 0, 255, 10, 1, new FormAttachment(txtThyristorPitchMedium, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorPitchMedium, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(290, -1));
		
		this.labThyristorPitchMax=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyPitchMax, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorPitchMax=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#291", new FormAttachment(labThyristorPitchMax, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorPitchMax=CtlUtil.createHScale(main, this.compThyristor, "CV#291", 0, 255, 10, 1, new FormAttachment(txtThyristorPitchMax, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorPitchMax, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(291, -1));

		this.labThyristorSpeedStepForPitchIncrease=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyPitchMediumSpeed, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorSpeedStepForPitchIncrease=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#292", new FormAttachment(labThyristorSpeedStepForPitchIncrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorSpeedStepForPitchIncrease=CtlUtil.createHScale(main, this.compThyristor, "CV#292", 0, 255, 10, 1, new FormAttachment(txtThyristorSpeedStepForPitchIncrease, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorSpeedStepForPitchIncrease, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(292, -1));
		
		this.labThyristorCruisingVol=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyVolCruising, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorCruisingVol=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#293", new FormAttachment(labThyristorCruisingVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorCruisingVol=CtlUtil.createHScale(main, this.compThyristor, "CV#293", 0, 255, 10, 1, new FormAttachment(txtThyristorCruisingVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorCruisingVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(293, -1));
		
		this.labThyristorAccelVol=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyVolAccel, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorAccelVol=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#294", new FormAttachment(labThyristorAccelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorAccelVol=CtlUtil.createHScale(main, this.compThyristor, "CV#294", 0, 255, 10, 1, new FormAttachment(txtThyristorAccelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorAccelVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(294, -1));

		this.labThyristorDecelVol=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyVolDecel, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorDecelVol=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#295", new FormAttachment(labThyristorDecelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorDecelVol=CtlUtil.createHScale(main, this.compThyristor, "CV#295", 0, 255, 10, 1, new FormAttachment(txtThyristorDecelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorDecelVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(295, -1));
		
		this.labThyristorVolReductionAtHighSpeed=CtlUtil.createPrompt(main, this.compThyristor, SWT.NONE, RTStrings.get().RT_ThyVolRedHighSpeed, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtThyristorVolReductionAtHighSpeed=CtlUtil.createNumericField(main, this.compThyristor, SWT.BORDER, "CV#357", new FormAttachment(labThyristorVolReductionAtHighSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleThyristorVolReductionAtHighSpeed=CtlUtil.createHScale(main, this.compThyristor, "CV#357", 0, 255, 10, 1, new FormAttachment(txtThyristorVolReductionAtHighSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtThyristorVolReductionAtHighSpeed, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(357, -1));

		sz=14*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemThyristor.setHeight(sz);
		
			// ExpandItem 9: eItemEMotor
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		this.labEMOTOR=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_SoundEMOTOR, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.txtEMOTOR=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#585", new FormAttachment(labEMOTOR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboEMOTOR=CtlUtil.createDropDown(main, this.compEMotor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#585", new FormAttachment(txtEMOTOR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboEMOTOR.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(585, -1));
		
		this.labEMOTORVolumeReduce=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboEMOTOR, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labEMOTORVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboEMOTORVolumeReduce=CtlUtil.createDropDown(main, this.compEMotor, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#586", new FormAttachment(labEMOTORVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboEMOTORVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleEMOTORVolumeReduce=CtlUtil.createHScale(main, this.compEMotor, "CV#586", 0, 9, 1, 1, new FormAttachment(comboEMOTORVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTOR, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(586, -1));
		
		this.labEMOTORMaxVol=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorMaxVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORMaxVol=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#296", new FormAttachment(labEMOTORMaxVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleEMOTORMaxVol=CtlUtil.createHScale(main, this.compEMotor, "CV#296", 0, 255, 10, 1, new FormAttachment(txtEMOTORMaxVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORMaxVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(296, -1));

		this.labEMOTORAccelVol=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorAccelVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORAccelVol=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#372", new FormAttachment(labEMOTORAccelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleEMOTORAccelVol=CtlUtil.createHScale(main, this.compEMotor, "CV#372", 0, 255, 10, 1, new FormAttachment(txtEMOTORAccelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORAccelVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(372, -1));

		this.labEMOTORDecelVol=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorDecelVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORDecelVol=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#373", new FormAttachment(labEMOTORDecelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleEMOTORDecelVol=CtlUtil.createHScale(main, this.compEMotor, "CV#373", 0, 255, 10, 1, new FormAttachment(txtEMOTORDecelVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORDecelVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(373, -1));
		
		this.labEMOTORSpeedStepForMinVol=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorSpeedForMinVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORSpeedStepForMinVol=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#297", new FormAttachment(labEMOTORSpeedStepForMinVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleEMOTORSpeedStepForMinVol=CtlUtil.createHScale(main, this.compEMotor, "CV#297", 0, 255, 10, 1, new FormAttachment(txtEMOTORSpeedStepForMinVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORSpeedStepForMinVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(297, -1));

		this.labEMOTORSpeedStepForMaxVol=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorSpeedForMaxVol, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORSpeedStepForMaxVol=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#298", new FormAttachment(labEMOTORSpeedStepForMaxVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleEMOTORSpeedStepForMaxVol=CtlUtil.createHScale(main, this.compEMotor, "CV#298", 0, 255, 10, 1, new FormAttachment(txtEMOTORSpeedStepForMaxVol, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORSpeedStepForMaxVol, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(298, -1));

		this.labEMOTORPitchDependentOnSpeed=CtlUtil.createPrompt(main, this.compEMotor, SWT.NONE, RTStrings.get().RT_eMotorPitchDependOnSpeed, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtEMOTORPitchDependentOnSpeed=CtlUtil.createNumericField(main, this.compEMotor, SWT.BORDER, "CV#299", new FormAttachment(labEMOTORPitchDependentOnSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleEMOTORPitchDependentOnSpeed=CtlUtil.createHScale(main, this.compEMotor, "CV#299", 0, 100, 10, 1, new FormAttachment(txtEMOTORPitchDependentOnSpeed, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtEMOTORPitchDependentOnSpeed, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(299, -1));

		sz=8*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemEMotor.setHeight(sz);

			// ExpandItem 10: eItemSwitchGear
		fAt=new FormAttachment(0, Common.STANDARD_V_MARGIN);
		this.labSWITCHGEAR=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SoundSWITCHGEAR, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEAR=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#589", new FormAttachment(labSWITCHGEAR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.comboSWITCHGEAR=CtlUtil.createDropDown(main, this.compSwitchGear, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#589", new FormAttachment(txtSWITCHGEAR, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.SZ175, Common.FIELD_HEIGHT);
		this.comboSWITCHGEAR.setItems(loco.listAllSelectableSounds(true, false, true));
		sheetCVs.add(new SheetCV(589, -1));
		
		this.labSWITCHGEARVolumeReduce=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_VolumeReduction, new FormAttachment(comboSWITCHGEAR, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		this.labSWITCHGEARVolumeReduce.setAlignment(SWT.RIGHT);
		this.comboSWITCHGEARVolumeReduce=CtlUtil.createDropDown(main, this.compSwitchGear, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#590", new FormAttachment(labSWITCHGEARVolumeReduce, Common.STANDARD_H_SEPARATION_MORE), fAt, null, null, Common.SZ70, Common.FIELD_HEIGHT);
		this.comboSWITCHGEARVolumeReduce.setItems(Util.listVolumeAdjustValues());
		this.scaleSWITCHGEARVolumeReduce=CtlUtil.createHScale(main, this.compSwitchGear, "CV#590", 0, 9, 1, 1, new FormAttachment(comboSWITCHGEARVolumeReduce, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEAR, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(590, -1));
		
		this.labSWITCHGEARLockOutAfterStartUp=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SwitchGearLockAfterStart, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEARLockOutAfterStartUp=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#350", new FormAttachment(labSWITCHGEARLockOutAfterStartUp, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSWITCHGEARLockOutAfterStartUp=CtlUtil.createHScale(main, this.compSwitchGear, "CV#350", 0, 255, 10, 1, new FormAttachment(txtSWITCHGEARLockOutAfterStartUp, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEARLockOutAfterStartUp, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(350, -1));

		this.labSWITCHGEARStepsDuringAccel=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SwitchGearStepsDuringAccel, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEARStepsDuringAccel=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#359", new FormAttachment(labSWITCHGEARStepsDuringAccel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSWITCHGEARStepsDuringAccel=CtlUtil.createHScale(main, this.compSwitchGear, "CV#359", 0, 255, 10, 1, new FormAttachment(txtSWITCHGEARStepsDuringAccel, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEARStepsDuringAccel, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(359, -1));
		
		this.labSWITCHGEARPlaybackTimeAfterStop=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SwitchGearPlayAfterStop, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEARPlaybackTimeAfterStop=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#360", new FormAttachment(labSWITCHGEARPlaybackTimeAfterStop, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSWITCHGEARPlaybackTimeAfterStop=CtlUtil.createHScale(main, this.compSwitchGear, "CV#360", 0, 255, 10, 1, new FormAttachment(txtSWITCHGEARPlaybackTimeAfterStop, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEARPlaybackTimeAfterStop, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(360, -1));

		this.labSWITCHGEARPlaybackDelayGap=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SwitchGearPlaybackDelayGap, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEARPlaybackDelayGap=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#361", new FormAttachment(labSWITCHGEARPlaybackDelayGap, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSWITCHGEARPlaybackDelayGap=CtlUtil.createHScale(main, this.compSwitchGear, "CV#361", 0, 255, 10, 1, new FormAttachment(txtSWITCHGEARPlaybackDelayGap, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEARPlaybackDelayGap, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(361, -1));

		this.labSWITCHGEARDivideSpeedIntoSteps=CtlUtil.createPrompt(main, this.compSwitchGear, SWT.NONE, RTStrings.get().RT_SwitchGearDivideSteps, new FormAttachment(0, Common.STANDARD_H_MARGIN), fAt, null, null, Common.STANDARD_PROMPT_WIDTH_VWIDE, Common.FIELD_HEIGHT);
		this.txtSWITCHGEARDivideSpeedIntoSteps=CtlUtil.createNumericField(main, this.compSwitchGear, SWT.BORDER, "CV#363", new FormAttachment(labSWITCHGEARDivideSpeedIntoSteps, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
		this.scaleSWITCHGEARDivideSpeedIntoSteps=CtlUtil.createHScale(main, this.compSwitchGear, "CV#363", 0, 255, 10, 1, new FormAttachment(txtSWITCHGEARDivideSpeedIntoSteps, Common.STANDARD_H_SEPARATION), fAt, null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		fAt=new FormAttachment(txtSWITCHGEARDivideSpeedIntoSteps, Common.STANDARD_V_SEPARATION);
		sheetCVs.add(new SheetCV(363, -1));

		sz=7*(Common.STANDARD_V_SEPARATION+Common.FIELD_HEIGHT+6);
		this.eItemSwitchGear.setHeight(sz);

		calcSCompSize();
		
		this.eBar.addExpandListener(expandListener);
		this.hasListeners=false;
		refresh();
	}
	
}
