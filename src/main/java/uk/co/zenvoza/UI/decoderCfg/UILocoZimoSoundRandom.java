/*
 * Builds an editing panel for eight random sound generator slots of a loco's decoder and keeps its
 * widgets in step with the loco's stored CV values. The constructor lays out one row per slot,
 * registers six CVs per slot in the footer's list, then calls refresh. Refresh copies each CV into
 * its widgets, colours them by sync state and attaches the three listeners. Those listeners find
 * the slot by comparing the event's widget with each array entry. They write the new value back
 * through setLocoCV, mark the CV and its widgets with sync state 'U' and set the row dirty.
 * Partner widgets are updated with their listeners detached, so one edit never echoes back as a
 * second edit.
 */
package uk.co.zenvoza.UI.decoderCfg;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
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
 * Slot index i, from 0 to 7, owns CVs 744+3i, 745+3i and 746+3i for sound, volume and the two play
 * flags, plus 315+3i, 316+3i and 317+3i for minimum interval, maximum interval and repeats. For
 * the third slot, shown as Z3, these are 750, 751, 752, 321, 322 and 323.
 */
public class UILocoZimoSoundRandom {
	private PCTMain			main;
	public UILocoRow		locoRow;
	public Composite		tComp;
	public ScrolledComposite	sComp;
	public Composite		comp;
	/**
	 * True once refresh has attached the listeners. Refresh checks it to detach them first, so a
	 * second refresh neither fires them while setting values nor registers them twice.
	 */
	private boolean			hasListeners;

	/**
	 * Widget arrays, each MAX_RANDOMS long and indexed by slot. The listeners work out which slot
	 * an event belongs to from the index at which its widget is found.
	 */
	Label[] labSound;
	Text[] txtSound;
	Combo[] comboSound;
	Label[] labMinInt;
	Text[] txtMinInt;
	CtlYCScale[] scaleMinInt;
	Label[] labMaxInt;
	Text[] txtMaxInt;
	CtlYCScale[] scaleMaxInt;
	Label[] labRepeats;
	Text[] txtRepeats;
	CtlYCScale[] scaleRepeats;
	Label[] labVolume;
	Combo[] comboVolume;
	CtlYCScale[] scaleVolume;
	Button[] butStandStill;
	Button[] butMotion;

	/**
	 * Sizes every widget array and bounds every per-slot loop. With the stride of 3 it puts the
	 * last slot's CVs at 765 to 767 and 336 to 338.
	 */
	public final static int MAX_RANDOMS = 8;
	/**
	 * Holds six CVs per slot, 48 in all, each covering all bits.
	 */
	private List<SheetCV> sheetCVs;
	private UIFooter uiFooter;


	/**
	 * Each widget in a row is attached to the right of the one created before it, so the creation
	 * order inside the loop sets the left-to-right layout. The loco argument only supplies the
	 * sound drop-down items; all later reads and writes go through locoRow.loco.
	 */
	public UILocoZimoSoundRandom ( PCTMain main, Composite parent, Loco loco, UILocoRow locoRow ) {
		this.main = main;
		this.locoRow = locoRow;
		int zLoop, sz;

		tComp = CtlUtil.createTComp( parent );

		sheetCVs = new ArrayList<SheetCV>();
		// The list is handed to the footer while still empty; the loop below adds its entries to
		// that same list object.
		uiFooter = CtlUtil.createUIFooter( main, tComp, sheetCVs, locoRow );

		sComp = CtlUtil.createPanelSComp( tComp, uiFooter );
		comp = CtlUtil.createPanelComp( main, sComp );

		// sz is used only for the scroll height below, where it reserves sz + 1 = 11 row heights.
		sz = 10;
		labSound = new Label[MAX_RANDOMS];
		txtSound = new Text[MAX_RANDOMS];
		comboSound = new Combo[MAX_RANDOMS];

		labMinInt = new Label[MAX_RANDOMS];
		txtMinInt = new Text[MAX_RANDOMS];
		scaleMinInt = new CtlYCScale[MAX_RANDOMS];

		labMaxInt = new Label[MAX_RANDOMS];
		txtMaxInt = new Text[MAX_RANDOMS];
		scaleMaxInt = new CtlYCScale[MAX_RANDOMS];

		labRepeats = new Label[MAX_RANDOMS];
		txtRepeats = new Text[MAX_RANDOMS];
		scaleRepeats = new CtlYCScale[MAX_RANDOMS];

		labVolume = new Label[MAX_RANDOMS];
		comboVolume = new Combo[MAX_RANDOMS];
		scaleVolume = new CtlYCScale[MAX_RANDOMS];

		butStandStill = new Button[MAX_RANDOMS];
		butMotion = new Button[MAX_RANDOMS];

		Control prevLineCtrl = null;
		FormAttachment fAt;

		for ( zLoop = 0; zLoop < MAX_RANDOMS; zLoop++ ) {

			// The first row hangs from the top margin. Each later row sits below the previous
			// row's sound text field, which is recorded in prevLineCtrl at the end of the loop.
			// Every control in a row shares this one attachment, so the row stays aligned.
			if ( prevLineCtrl == null ) {
				fAt = new FormAttachment( 0, Common.STANDARD_V_MARGIN );
			} else {
				fAt = new FormAttachment( prevLineCtrl, Common.STANDARD_V_SEPARATION );
			}

//        ************** SoundNummer CV 744-765

			labSound[zLoop] = CtlUtil.createPrompt( main, comp, 0, RTStrings.RT_PromptRandomGen + " Z" + (zLoop + 1) + " Sound", new FormAttachment( 0, Common.STANDARD_H_MARGIN ), fAt, null, null, Common.SZ85, Common.FIELD_HEIGHT );

			txtSound[zLoop] = CtlUtil.createNumericField( main, comp, SWT.BORDER, "CV#" + (744 + (zLoop * 3)), new FormAttachment( labSound[zLoop], Common.STANDARD_H_SEPARATION ), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT );

			comboSound[zLoop] = CtlUtil.createDropDown( main, comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + (744 + (zLoop * 3)), new FormAttachment( txtSound[zLoop], Common.STANDARD_H_SEPARATION ), fAt, null, null, 175, Common.FIELD_HEIGHT );
			comboSound[zLoop].setItems( loco.listAllSelectableSounds( true, false, true ) );

//        ************** Mindest Interval CV 315-336

			labMinInt[zLoop] = CtlUtil.createPrompt( main, comp, 0, RTStrings.RT_PromptRandomMinInt, new FormAttachment( comboSound[zLoop], Common.STANDARD_H_SEPARATION_MORE ), fAt, null, null, -1, Common.FIELD_HEIGHT );
			labMinInt[zLoop].setAlignment( SWT.RIGHT );

			txtMinInt[zLoop] = CtlUtil.createNumericField( main, comp, SWT.BORDER, "CV#" + (315 + (zLoop * 3)), new FormAttachment( labMinInt[zLoop], Common.STANDARD_H_SEPARATION_MORE ), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT );

			// The 0 to 255 range matches the bounds that the text handlers and scale handlers
			// clamp to for these CVs.
			scaleMinInt[zLoop] = CtlUtil.createHScale( main, comp, "CV#" + (315 + (zLoop * 3)), 0, 255, 50, 1, new FormAttachment( txtMinInt[zLoop], Common.STANDARD_H_SEPARATION ), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT );

//        ************** Maximales Interval CV 316-337

			labMaxInt[zLoop] = CtlUtil.createPrompt( main, comp, 0, RTStrings.RT_PromptRandomMaxInt, new FormAttachment( scaleMinInt[zLoop], Common.STANDARD_H_SEPARATION_MORE ), fAt, null, null, -1, Common.FIELD_HEIGHT );
			labMaxInt[zLoop].setAlignment( SWT.RIGHT );

			txtMaxInt[zLoop] = CtlUtil.createNumericField( main, comp, SWT.BORDER, "CV#" + (316 + (zLoop * 3)), new FormAttachment( labMaxInt[zLoop], Common.STANDARD_H_SEPARATION_MORE ), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT );

			scaleMaxInt[zLoop] = CtlUtil.createHScale( main, comp, "CV#" + (316 + (zLoop * 3)), 0, 255, 50, 1, new FormAttachment( txtMaxInt[zLoop], Common.STANDARD_H_SEPARATION ), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT );

//        ************** Wiederholungen CV 317-338

			labRepeats[zLoop] = CtlUtil.createPrompt( main, comp, 0, RTStrings.RT_PromptRandomRepeats, new FormAttachment( scaleMaxInt[zLoop], Common.STANDARD_H_SEPARATION_MORE ), fAt, null, null, -1, Common.FIELD_HEIGHT );
			labRepeats[zLoop].setAlignment( SWT.RIGHT );

			txtRepeats[zLoop] = CtlUtil.createNumericField( main, comp, SWT.BORDER, "CV#" + (317 + (zLoop * 3)), new FormAttachment( labRepeats[zLoop], Common.STANDARD_H_SEPARATION_MORE ), fAt, null, null, Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT );

			scaleRepeats[zLoop] = CtlUtil.createHScale( main, comp, "CV#" + (317 + (zLoop * 3)), 0, 255, 50, 1, new FormAttachment( txtRepeats[zLoop], Common.STANDARD_H_SEPARATION ), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT );

//        ************** Volumen CV 745-766

			labVolume[zLoop] = CtlUtil.createPrompt( main, comp, 0, RTStrings.RT_PromptRandomVolume, new FormAttachment( scaleRepeats[zLoop], Common.STANDARD_H_SEPARATION_MORE ), fAt, null, null, -1, Common.FIELD_HEIGHT );
			labVolume[zLoop].setAlignment( SWT.RIGHT );

			comboVolume[zLoop] = CtlUtil.createDropDown( main, comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + (745 + (zLoop * 3)), new FormAttachment( labVolume[zLoop], Common.STANDARD_H_SEPARATION_MORE ), fAt, null, null, 70, Common.FIELD_HEIGHT );
			comboVolume[zLoop].setItems( Util.listVolumeAdjustValues() );

			// This scale works in steps 0 to 9 rather than in CV values; refresh and the listeners
			// convert between a step and the CV value with the zimoTranslateVolAdjust helpers.
			scaleVolume[zLoop] = CtlUtil.createHScale( main, comp, "CV#" + (745 + (zLoop * 3)), 0, 9, 1, 1, new FormAttachment( comboVolume[zLoop], Common.STANDARD_H_SEPARATION ), fAt, null, null, Common.STANDARD_SCALE_WIDTH_SMALL, Common.STANDARD_SCALE_HEIGHT );

//        ************** StandStill-/Fahrt-Wiedergabe CV 746-767, Bit 3 und 6

			butStandStill[zLoop] = CtlUtil.createButton( main, comp, SWT.CHECK, RTStrings.RT_RandomStandStill, null, "CV#" + (746 + (zLoop * 3)) + ".3", new FormAttachment( scaleVolume[zLoop], Common.STANDARD_H_SEPARATION_MORE ), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT );

			butMotion[zLoop] = CtlUtil.createButton( main, comp, SWT.CHECK, RTStrings.RT_RandomMotion, null, "CV#" + (746 + (zLoop * 3)) + ".6", new FormAttachment( butStandStill[zLoop], Common.STANDARD_H_SEPARATION_MORE ), fAt, null, null, -1, Common.STANDARD_SCALE_HEIGHT );

			// These six entries match the six CVs the row's widgets edit.
			sheetCVs.add( new SheetCV( 744 + (zLoop * 3), SheetCV.ALL_BITS ) );

			sheetCVs.add( new SheetCV( 745 + (zLoop * 3), SheetCV.ALL_BITS ) );

			sheetCVs.add( new SheetCV( 746 + (zLoop * 3), SheetCV.ALL_BITS ) );

			sheetCVs.add( new SheetCV( 315 + (zLoop * 3), SheetCV.ALL_BITS ) );

			sheetCVs.add( new SheetCV( 316 + (zLoop * 3), SheetCV.ALL_BITS ) );

			sheetCVs.add( new SheetCV( 317 + (zLoop * 3), SheetCV.ALL_BITS ) );

			prevLineCtrl = txtSound[zLoop];

		}

		// The height is two vertical margins plus eleven rows of field height and separation,
		// which lets the scrolled container size its content.
		CtlUtil.setSCompSize( sComp, comp, Common.PANEL_MIN_WIDTH_ZRANDOM, (Common.STANDARD_V_MARGIN * 2) + (((sz + 1) * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) )) );

		// Cleared before the first refresh so that refresh skips the detach step, since nothing is
		// attached yet.
		hasListeners = false;
		refresh();
	}


	/**
	 * Copies every slot's CV values into its widgets and recolours them by each CV's sync state;
	 * call it after the loco's values change outside this panel. Listeners are detached meanwhile,
	 * so setText and setSelection do not fire them and write the same values back as edits that
	 * would set the row dirty.
	 */
	public void refresh () {
		int	cvVal;
		char	cvSync;
		int	zLoop;
		String	cvTxt;

		if ( hasListeners ) {
			for ( zLoop = 0; zLoop < MAX_RANDOMS; zLoop++ ) {
				comboSound[zLoop].removeModifyListener( modListener );
				txtSound[zLoop].removeModifyListener( modListener );
				txtMinInt[zLoop].removeModifyListener( modListener );
				scaleMinInt[zLoop].removeListener( SWT.Modify, listener );
				txtMaxInt[zLoop].removeModifyListener( modListener );
				scaleMaxInt[zLoop].removeListener( SWT.Modify, listener );
				txtRepeats[zLoop].removeModifyListener( modListener );
				scaleRepeats[zLoop].removeListener( SWT.Modify, listener );
				comboVolume[zLoop].removeModifyListener( modListener );
				scaleVolume[zLoop].removeListener( SWT.Modify, listener );
				butStandStill[zLoop].removeSelectionListener( butSelListener );
				butMotion[zLoop].removeSelectionListener( butSelListener );
			}
		}

		for ( zLoop = 0; zLoop < MAX_RANDOMS; zLoop++ ) {
			cvVal = locoRow.loco.getLocoCVValue( 744 + (zLoop * 3) ) ;
			txtSound[zLoop].setText( "" + cvVal );
			// The drop-down shows the name that matches the stored sound number, while the text
			// field shows the raw number.
			cvTxt = locoRow.loco.getSelectableSoundForNummer( cvVal );
			comboSound[zLoop].setText( cvTxt );
			cvSync = locoRow.loco.getCVSyncState( 744 + (zLoop * 3) );
			Util.setSyncColour( main, comboSound[zLoop], cvSync );
			Util.setSyncColour( main, txtSound[zLoop], cvSync );

			cvVal = locoRow.loco.getLocoCVValue( 315 + (zLoop * 3) ) ;
			txtMinInt[zLoop].setText( "" + cvVal );
			scaleMinInt[zLoop].setSelection( cvVal );
			cvSync = locoRow.loco.getCVSyncState( 315 + (zLoop * 3) );
			Util.setSyncColour( main, txtMinInt[zLoop], cvSync );
			Util.setSyncColour( main, scaleMinInt[zLoop], cvSync );

			cvVal = locoRow.loco.getLocoCVValue( 316 + (zLoop * 3) ) ;
			txtMaxInt[zLoop].setText( "" + cvVal );
			scaleMaxInt[zLoop].setSelection( cvVal );
			cvSync = locoRow.loco.getCVSyncState( 316 + (zLoop * 3) );
			Util.setSyncColour( main, txtMaxInt[zLoop], cvSync );
			Util.setSyncColour( main, scaleMaxInt[zLoop], cvSync );

			cvVal = locoRow.loco.getLocoCVValue( 317 + (zLoop * 3) ) ;
			txtRepeats[zLoop].setText( "" + cvVal );
			scaleRepeats[zLoop].setSelection( cvVal );
			cvSync = locoRow.loco.getCVSyncState( 317 + (zLoop * 3) );
			Util.setSyncColour( main, txtRepeats[zLoop], cvSync );
			Util.setSyncColour( main, scaleRepeats[zLoop], cvSync );

			cvVal = locoRow.loco.getLocoCVValue( 745 + (zLoop * 3) ) ;
			// The combo shows the CV as a dB level and the scale shows it as a step index; both
			// are derived from the one stored value.
			comboVolume[zLoop].setText( Util.zimoTranslateVolAdjustToDBLvl( cvVal ) );
			scaleVolume[zLoop].setSelection( Util.zimoTranslateVolAdjustToIndex( cvVal ) );
			cvSync = locoRow.loco.getCVSyncState( 745 + (zLoop * 3) );
			Util.setSyncColour( main, comboVolume[zLoop], cvSync );
			Util.setSyncColour( main, scaleVolume[zLoop], cvSync );
			Util.setSyncColour( main, labVolume[zLoop], cvSync );

			cvVal = locoRow.loco.getLocoCVValue( 746 + (zLoop * 3) ) ;
			// Each check box reflects one bit of the shared flags CV.
			butStandStill[zLoop].setSelection( Util.isBitSet( cvVal, 3 ) );
			butMotion[zLoop].setSelection( Util.isBitSet( cvVal, 6 ) );
			cvSync = locoRow.loco.getCVSyncState( 746 + (zLoop * 3) );
			Util.setSyncColour( main, butStandStill[zLoop], cvSync );
			Util.setSyncColour( main, butMotion[zLoop], cvSync );
		}

		for ( zLoop = 0; zLoop < MAX_RANDOMS; zLoop++ ) {
			comboSound[zLoop].addModifyListener( modListener );
			txtSound[zLoop].addModifyListener( modListener );
			txtMinInt[zLoop].addModifyListener( modListener );
			scaleMinInt[zLoop].addListener( SWT.Modify, listener );
			txtMaxInt[zLoop].addModifyListener( modListener );
			scaleMaxInt[zLoop].addListener( SWT.Modify, listener );
			txtRepeats[zLoop].addModifyListener( modListener );
			scaleRepeats[zLoop].addListener( SWT.Modify, listener );
			comboVolume[zLoop].addModifyListener( modListener );
			scaleVolume[zLoop].addListener( SWT.Modify, listener );
			butStandStill[zLoop].addSelectionListener( butSelListener );
			butMotion[zLoop].addSelectionListener( butSelListener );
		}

		hasListeners = true;
		// Runs last, after every slot has been refreshed and the listeners are back in place.
		uiFooter.refresh();
	}

	/**
	 * Drops the row reference and disposes the scrolled container, and with it its child widgets.
	 * The null and isDisposed checks let dispose run more than once.
	 */
	public void dispose () {
		locoRow = null;

		if ( sComp != null && !sComp.isDisposed() ) {
			sComp.dispose();
		}
		sComp = null;
	}


	/**
	 * Handles edits of the text fields and of both drop-downs. It scans the slots until the
	 * event's widget matches, handles that widget and returns, so at most one branch runs per
	 * event.
	 */
	ModifyListener modListener = new ModifyListener() {
		public void modifyText (ModifyEvent e) {
			int		zLoop;
			int		oldVal, newVal;
			String	newTxtValue;
			String	sndVal;
			int		pos;
			String	volTxt;

			for ( zLoop = 0; zLoop < MAX_RANDOMS; zLoop++ ) {
				if ( e.widget.equals( txtSound[zLoop] ) ) {
					// Both listeners are detached because this branch may rewrite the text field
					// and always sets the combo's text.
					txtSound[zLoop].removeModifyListener( modListener );
					comboSound[zLoop].removeModifyListener( modListener );
					newVal = 0;
					// Typed text is clamped to 0..255, and text that fails to parse, including an
					// empty field, becomes 0. For example, "300" becomes 255 and "abc" becomes 0.
					try {
						newVal = Integer.valueOf( txtSound[zLoop].getText() );
						if ( newVal < 0 ) {
							newVal = 0;
						}
						if ( newVal > 255 ) {
							newVal = 255;
						}
					}
					catch ( Exception e2 ) {
						newVal = 0;
					}
					newTxtValue = "" + newVal;
					// The field is rewritten only when the clamped value reads differently, so
					// valid input is left as typed.
					if ( newTxtValue.compareTo( txtSound[zLoop].getText() ) != 0 ) {
						txtSound[zLoop].setText( "" + newVal );
					}
					comboSound[zLoop].setText( locoRow.loco.getSelectableSoundForNummer( newVal ) );

					// This branch writes the CV on every edit of the field, even when the value is
					// unchanged, whereas the combo branch writes only on a change.
					LocoCV locCV = locoRow.loco.setLocoCV( 744 + (3 * zLoop), newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE );
					if ( locCV != null ) {
						locCV.syncState = 'U';
					}
					Util.setSyncColour( main, txtSound[zLoop], 'U' );
					Util.setSyncColour( main, comboSound[zLoop], 'U' );
					locoRow.setDirty( true );

					txtSound[zLoop].addModifyListener( modListener );
					comboSound[zLoop].addModifyListener( modListener );
					return;
				} else if ( e.widget.equals( txtMinInt[zLoop] ) ) {
					// Minimum interval, maximum interval and repeats share one helper, which is
					// given the paired scale, both listeners, the CV number and the 0 to 255
					// range.
					Util.handleCVTxtModify( main, locoRow, txtMinInt[zLoop], scaleMinInt[zLoop], listener, modListener, 315 + (3 * zLoop), 0, 255 );
					return;
				} else if ( e.widget.equals( txtMaxInt[zLoop] ) ) {
					Util.handleCVTxtModify( main, locoRow, txtMaxInt[zLoop], scaleMaxInt[zLoop], listener, modListener, 316 + (3 * zLoop), 0, 255 );
					return;
				} else if ( e.widget.equals( txtRepeats[zLoop] ) ) {
					Util.handleCVTxtModify( main, locoRow, txtRepeats[zLoop], scaleRepeats[zLoop], listener, modListener, 317 + (3 * zLoop), 0, 255 );
					return;
				} else if ( e.widget.equals( comboSound[zLoop] ) ) {
					sndVal = comboSound[zLoop].getText();
					newVal = 0;
					// The none entry maps to sound number 0.
					if ( sndVal.compareTo( "<" + RTStrings.RT_DropDownNone + ">" ) != 0 ) {
						// the entry starts with the sound number, followed by its name
						pos = sndVal.indexOf( " " );
						// With no space, or a space at index 0, the whole text is parsed. For "12
						// Whistle", pos is 2 and the number parsed is 12.
						if ( pos > 0 ) {
							sndVal = sndVal.substring( 0, pos );
						}
						newVal = Integer.valueOf( sndVal );
					}
					oldVal = locoRow.loco.getLocoCVValue( 744 + (3 * zLoop) );
					// Only a real change is written. Only the text field's listener is detached,
					// because this branch does not touch the combo's own text.
					if ( oldVal != newVal ) {
						txtSound[zLoop].removeModifyListener( modListener );
						txtSound[zLoop].setText( "" + newVal );
						LocoCV locCV = locoRow.loco.setLocoCV( 744 + (3 * zLoop), newVal, LocoCV.NOCHANGE,
								LocoCV.NOCHANGE );
						if ( locCV != null ) {
							locCV.syncState = 'U';
						}
						Util.setSyncColour( main, comboSound[zLoop], 'U' );
						Util.setSyncColour( main, txtSound[zLoop], 'U' );
						locoRow.setDirty( true );
						txtSound[zLoop].addModifyListener( modListener );
					}
					return;
				} else if ( e.widget.equals( comboVolume[zLoop] ) ) {
					volTxt = comboVolume[zLoop].getText();
					// The selected dB text is translated to a CV value and compared with the
					// stored one.
					newVal = Util.zimoTranslateVolAdjustFromDBLvl( volTxt );
					oldVal = locoRow.loco.getLocoCVValue( 745 + (3 * zLoop) );
					if ( oldVal != newVal ) {
						// The scale is moved to the matching step with its listener detached, so
						// the scale branch does not run for this change.
						scaleVolume[zLoop].removeListener( SWT.Modify, listener );
						scaleVolume[zLoop].setSelection( Util.zimoTranslateVolAdjustToIndex( newVal ) );
						LocoCV locCV = locoRow.loco.setLocoCV( 745 + (3 * zLoop), newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE );
						if ( locCV != null ) {
							locCV.syncState = 'U';
						}
						Util.setSyncColour( main, scaleVolume[zLoop], 'U' );
						Util.setSyncColour( main, comboVolume[zLoop], 'U' );
						Util.setSyncColour( main, labVolume[zLoop], 'U' );
						locoRow.setDirty( true );
						scaleVolume[zLoop].addListener( SWT.Modify, listener );
					}
					return;
				}
			}
		}
	};


	/**
	 * Handles moves of the four scales. It uses the same slot scan as modListener and returns
	 * after the first match.
	 */
	Listener listener = new Listener() {
		public void handleEvent (Event e) {
			int zLoop;
			int	newIndex, newVal;
			int	oldVal;

			for ( zLoop = 0; zLoop < MAX_RANDOMS; zLoop++ ) {
				if ( e.widget.equals( scaleMinInt[zLoop] ) ) {
					// Uses the scale-side counterpart of the text helper, with the same CV
					// numbering and the same 0 to 255 range.
					Util.handleCVScaleModify( main, locoRow, scaleMinInt[zLoop], txtMinInt[zLoop], listener, modListener, 315 + (3 * zLoop), 0, 255 );
					return;
				} else if ( e.widget.equals( scaleMaxInt[zLoop] ) ) {
					Util.handleCVScaleModify( main, locoRow, scaleMaxInt[zLoop], txtMaxInt[zLoop], listener, modListener, 316 + (3 * zLoop), 0, 255 );
					return;
				} else if ( e.widget.equals( scaleRepeats[zLoop] ) ) {
					Util.handleCVScaleModify( main, locoRow, scaleRepeats[zLoop], txtRepeats[zLoop], listener, modListener, 317 + (3 * zLoop), 0, 255 );
					return;
				} else if ( e.widget.equals( scaleVolume[zLoop] ) ) {
					// The step index is mapped to a CV value. The combo's modify listener is
					// detached before its text is set, so the combo branch of modListener does not
					// run as well.
					newIndex = scaleVolume[zLoop].getSelection();
					newVal = Util.zimoTranslateVolAdjustIndexToCVVal( newIndex );
					oldVal = locoRow.loco.getLocoCVValue( 745 + (3 * zLoop) );
					if ( newVal != oldVal ) {
						comboVolume[zLoop].removeModifyListener( modListener );
						scaleVolume[zLoop].removeListener( SWT.Modify, listener );
						comboVolume[zLoop].setText( Util.zimoTranslateVolAdjustToDBLvl( newVal ) );
						LocoCV locCV = locoRow.loco.setLocoCV( 745 + (3 * zLoop), newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE );
						if ( locCV != null ) {
							locCV.syncState = 'U';
						}
						Util.setSyncColour( main, comboVolume[zLoop], 'U' );
						Util.setSyncColour( main, scaleVolume[zLoop], 'U' );
						Util.setSyncColour( main, labVolume[zLoop], 'U' );
						locoRow.setDirty( true );
						comboVolume[zLoop].addModifyListener( modListener );
						scaleVolume[zLoop].addListener( SWT.Modify, listener );
					}
					return;
				}
			}
		}
	};


	/**
	 * Updates one flag bit of CV 746 + 3 * zLoop when either check box of a slot is clicked.
	 */
	SelectionListener butSelListener = new SelectionListener() {
		@Override
		public void widgetSelected (SelectionEvent e) {
			int zLoop;
			int oldVal, newVal;

			for ( zLoop = 0; zLoop < MAX_RANDOMS; zLoop++ ) {
				if ( e.widget.equals( butStandStill[zLoop] ) ) {
					oldVal = locoRow.loco.getLocoCVValue( 746 + (3 * zLoop) );
					// The new value starts from the stored CV, so only bit 3 follows the check box
					// and every other bit, including bit 6, is kept. A click that leaves the
					// stored bit unchanged writes nothing.
					newVal = Util.setBit( oldVal, 3, butStandStill[zLoop].getSelection() );
					if ( oldVal != newVal ) {
						LocoCV locCV = locoRow.loco.setLocoCV( 746 + (3 * zLoop), newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE );
						if ( locCV != null ) {
							locCV.syncState = 'U';
						}
						Util.setSyncColour( main, butStandStill[zLoop], 'U' );
						locoRow.setDirty( true );
					}
					return;
				} else if ( e.widget.equals( butMotion[zLoop] ) ) {
					oldVal = locoRow.loco.getLocoCVValue( 746 + (3 * zLoop) );
					// As above, but for bit 6, keeping bit 3 and the rest of the CV as stored.
					newVal = Util.setBit( oldVal, 6, butMotion[zLoop].getSelection() );
					if ( oldVal != newVal ) {
						LocoCV locCV = locoRow.loco.setLocoCV( 746 + (3 * zLoop), newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE );
						if ( locCV != null ) {
							locCV.syncState = 'U';
						}
						Util.setSyncColour( main, butMotion[zLoop], 'U' );
						locoRow.setDirty( true );
					}
					return;
				}
			}
		}

		// Check boxes need no action on default selection.
		@Override
		public void widgetDefaultSelected (SelectionEvent e) {
		}
	};

}
