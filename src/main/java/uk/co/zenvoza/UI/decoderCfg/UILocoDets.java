/*
 * Builds the locomotive details panel for one roster row and keeps it in step with that row's
 * loco. The panel covers address, name, manufacturer, decoder type, file name, owner, image,
 * txtECOSObjId and notes, plus buttons that start decoder CV reads and writes. The constructor
 * lays out SWT controls with FormLayout and fills them from the loco. Only then does it attach one
 * shared modify listener and one shared selection listener, which write edits straight into
 * locoRow.loco and mark the row dirty. Buttons queue CVOperation requests through
 * main.startCVOperation, and the public continueOperation methods read the CV values those
 * operations leave on the loco and update the fields. Lookup methods at the end turn raw CV values
 * into the text shown in the extended-information box.
 */
package uk.co.zenvoza.UI.decoderCfg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UIECOSObjectSelect;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.objects.DecoderType;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.Manufacturer;
import uk.co.zenvoza.objects.SheetCV;
import uk.co.zenvoza.util.CVOperation;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

public class UILocoDets {

	/**
	 * Application object that supplies colours, images, the top shell, the DCC system and the
	 * roster UI used by the handlers below.
	 */
	PCTMain main;
	/**
	 * Roster row being edited; its loco is read and written by every handler, and its update and
	 * setDirty methods keep the row display in step.
	 */
	public UILocoRow locoRow;
	/**
	 * tComp comes from CtlUtil and holds comp, which carries all the controls and stretches to
	 * fill tComp on all four sides.
	 */
	public Composite tComp;
	public Composite comp;
	
	// fields
	Label labAddr;
	Text txtAddr;
	/**
	 * Error marker on txtAddr; hidden while the address parses, shown when parsing fails or a
	 * loaded loco has an address below 1.
	 */
	private ControlDecoration decAddr;
	
	Label labName;
	Text txtName;
	/**
	 * Error marker on txtName; shown whenever the trimmed name is empty.
	 */
	private ControlDecoration decName;
		
	Label labMan;
	Combo comboMan;

	Label labDecoderType;
	Combo comboDecoderType;
	
	Label labFilePrompt;
	/**
	 * Shows loco.fileName as a bordered label, so the file name can be seen but not edited here;
	 * updateFileName and refresh reset it.
	 */
	Label labFileValue;
	
	Button butReadAddr;
	Button butIdentMan;		// Manufacturer
	Button butIdentDecType;	// Decoder type
	
	Label labOwner;
	Text txtOwner;

	/**
	 * labImagePic holds the picture loaded by setLocoImage, while labImage is only the prompt for
	 * txtImage.
	 */
	Label labImage, labImagePic;
	Text txtImage;	
	Button butImageSelect;
	
	Label labECOSObjId;
	Text txtECOSObjId;
	Button butECOSSelect;
	
	Button butEasyMap;
	
	Label labNotes;
	Text txtNotes;
	
	Label labReset, labResetInfo;
	Button butReset;

	/**
	 * The extended-info button, its prompt and its text box are hidden unless the loco's decoder
	 * type has a manufacturer starting with one of the two prefixes tested in the constructor.
	 */
	Label labExtendedInfo;
	Button butExtendedInfo;
	Text txtExtendedInfoText;
	
	/**
	 * The loco argument and locoRow.loco are both read: some steps guard against a null loco, but
	 * later steps such as loco.owner, loco.imgFile, locoRow.loco.notes and getDecoderType
	 * dereference them directly, so both must be non-null in practice.
	 */
	public UILocoDets(PCTMain main, 
					  Composite parent, 
					  Loco loco,
					  UILocoRow locoRow) {
		
		this.main = main;
		this.locoRow = locoRow;
		
			tComp = CtlUtil.createTComp(parent);
			
			comp = new Composite(tComp, SWT.NONE);
			// Attaching all four edges at 0% and 100% makes comp fill tComp, so every percentage
			// attachment below is measured across the whole panel.
			FormData fd = new FormData();
			fd.left = new FormAttachment(0,0);
	 		fd.top = new FormAttachment(0,0);
	 		fd.right = new FormAttachment(100,0);
	 		fd.bottom = new FormAttachment(100,0);
	 		comp.setLayoutData(fd);
	 		comp.setBackground(main.clr_white);
	 		comp.setForeground(main.clr_black);
	 		FormLayout layout = new FormLayout();
	 		comp.setLayout(layout);
	 		
	 		// 'Read decoder address' button
	 		butReadAddr = CtlUtil.createButton(main,
	 										   comp,
	 										   SWT.PUSH,
	 										   RTStrings.get().RT_ReadAddr, main.yci.get(YCImages.READ_20),
	 										   null,
	 										   null,
	 										   new FormAttachment(0, Common.STANDARD_V_MARGIN),				   // top
	 										   new FormAttachment(100, -Common.STANDARD_H_MARGIN), // right
	 										   null,	// bottom
	 										   Common.SZ100,
	 										   Common.STACKED_BUTTON_HEIGHT);
	 																	
	 		// Address field
			txtAddr = CtlUtil.createNumericField(main,
					 						comp,
					 						SWT.SINGLE | SWT.BORDER,
					 						null,
					 						new FormAttachment(0,(Common.STANDARD_PROMPT_WIDTH + Common.STANDARD_H_SEPARATION)),   // left
					 						new FormAttachment(0,Common.STANDARD_V_MARGIN), 		   	// top
					 						new FormAttachment(butReadAddr,-Common.STANDARD_H_SEPARATION_MORE),	// right, to the left of the Read button
					 						null,															   	// bottom
					 						-1,
					 						Common.FIELD_HEIGHT);
			// txtAddr's right edge is attached to butReadAddr, so that button has to exist before
			// the field is built. With no loco the field starts blank rather than showing 0.
			if (loco != null) {
				txtAddr.setText(loco.addr + "");
			}
			else txtAddr.setText("");
			txtAddr.setMessage(RTStrings.get().RT_HintLocoAddr);
			// Colours the address from locoRow.loco's CV1 and CV29 sync states, not from the loco
			// argument.
			setAddressColour();
	 		
	 		// A top attachment of (field, -FIELD_HEIGHT) puts the prompt's top one field height
	 		// above the field's bottom edge, which lines it up with the field's top. Every prompt
	 		// below uses the same pattern, so each field must be created before its prompt.
	 		labAddr = CtlUtil.createPrompt(main,
					  				  comp,
					  				  SWT.NONE, 
					  				  RTStrings.get().RT_LocoAddr,
					  				  new FormAttachment(0, Common.STANDARD_H_MARGIN), // left
					  				  new FormAttachment(txtAddr,-Common.FIELD_HEIGHT),	 // top
					  				  null,									 // right
					  				  null,
					  				  Common.STANDARD_PROMPT_WIDTH,
					  				  Common.FIELD_HEIGHT);
			
			txtName = CtlUtil.createField(main,
										  comp,
										  SWT.SINGLE | SWT.BORDER,
										  null,
										  new FormAttachment(0,(Common.STANDARD_PROMPT_WIDTH + Common.STANDARD_H_SEPARATION)),   // left
										  new FormAttachment(txtAddr, Common.STANDARD_V_SEPARATION),	// top
										  new FormAttachment(100,-Common.STANDARD_H_MARGIN),			// right
										  null,															// bottom
										  -1,
										  Common.FIELD_HEIGHT);
			// The name is written without a null check, unlike the manufacturer and decoder type
			// below.
			if (loco != null) txtName.setText(loco.name);
			else txtName.setText("");
			txtName.setMessage(RTStrings.get().RT_HintLocoName);
			
			labName = CtlUtil.createPrompt(main,
					  				  comp,
					  				  SWT.NONE, 
					  				  RTStrings.get().RT_LocoName,
					  				  new FormAttachment(0, Common.STANDARD_H_MARGIN), // left
					  				  new FormAttachment(txtName,-Common.FIELD_HEIGHT),	 // top
					  				  null,									 // right
					  				  null,
					  				  Common.STANDARD_PROMPT_WIDTH,
					  				  Common.FIELD_HEIGHT);
			
			// Stacked button at the right of the manufacturer row; comboMan's right edge is
			// attached to it, so it is created before the combo.
			butIdentMan = CtlUtil.createButton(main,
					 						   comp,
					 						   SWT.PUSH,
					 						   RTStrings.get().RT_IdentMan, main.yci.get(YCImages.READ_20),
					 						   null,
					 						   null,
					 						   new FormAttachment(txtName, Common.STANDARD_V_SEPARATION, Common.STANDARD_V_MARGIN),   // top
					 						   new FormAttachment(100, -Common.STANDARD_H_MARGIN),	// right
					 						   null,	// bottom
					 						   100,
					 						   Common.STACKED_BUTTON_HEIGHT);
					
			comboMan = CtlUtil.createDropDown(main,
			  				   comp,
			  	 			   SWT.DROP_DOWN | SWT.READ_ONLY | SWT.WRAP,
			  	 			   null,
			  	 			   new FormAttachment(0,(Common.STANDARD_PROMPT_WIDTH + Common.STANDARD_H_SEPARATION)),   // left
			  	 			   new FormAttachment(txtName, Common.STANDARD_V_SEPARATION),	// top
			  	 			   new FormAttachment(butIdentMan,-Common.STANDARD_V_MARGIN),	// right
			  	 			   null,														// bottom
			  	 			   -1,
			  	 			   Common.FIELD_HEIGHT);	
			// comboMan is READ_ONLY, and in SWT such a combo's setText only takes effect when the
			// text equals one of its items, so a manufacturer missing from the list shows as
			// blank.
			comboMan.setItems(Util.getManufacturers(main));
			if ((loco != null) &&
			    (loco.manufacturer != null)) {
				comboMan.setText(loco.manufacturer);
			}
			else comboMan.setText("");
			
			labMan = CtlUtil.createPrompt(main,
									comp,
									SWT.NONE, 
									RTStrings.get().RT_Manufacturer,
									new FormAttachment(0, Common.STANDARD_H_MARGIN), 	// left
									new FormAttachment(comboMan,-Common.FIELD_HEIGHT),	// top
									null,									 			// right
									null,
									Common.STANDARD_PROMPT_WIDTH,
									Common.FIELD_HEIGHT);
			
			// Button to auto-identify the decoder type from the information in CVs 250-253, if possible
			butIdentDecType = CtlUtil.createButton(main,
	 						   comp,
	 						   SWT.PUSH,
	 						   RTStrings.get().RT_IdentDecType, main.yci.get(YCImages.READ_20),
	 						   null,
	 						   null,
	 						   new FormAttachment(comboMan, Common.STANDARD_V_SEPARATION, Common.STANDARD_V_MARGIN),   // top
	 						   new FormAttachment(100, -Common.STANDARD_H_MARGIN),	// right
	 						   null,	// bottom
	 						   100,
	 						   Common.STACKED_BUTTON_HEIGHT);
			
			// Decoder type
			comboDecoderType = CtlUtil.createDropDown(main,
					   comp,
		 			   SWT.DROP_DOWN | SWT.READ_ONLY | SWT.WRAP,
		 			   null,
		 			   new FormAttachment(0,(Common.STANDARD_PROMPT_WIDTH + Common.STANDARD_H_SEPARATION)),   // left
		 			   new FormAttachment(comboMan, Common.STANDARD_V_SEPARATION),	// top
		 			   new FormAttachment(butIdentMan,-Common.STANDARD_V_MARGIN),	// right
		 			   null,														// bottom
		 			   -1,
		 			   Common.FIELD_HEIGHT);
			
			// The decoder list is filtered by the loco's manufacturer, with null passed when there
			// is no loco. A null result empties the combo instead of calling setItems with null.
			String man = null;
			if (loco != null) man = loco.manufacturer;
			
			String[] decoderItems = Util.getDecoderTypes(main, man);
			if (decoderItems == null) comboDecoderType.removeAll();
			else comboDecoderType.setItems(decoderItems);
			
			// As with comboMan, a stored decoder type that is not among the loaded items leaves
			// the read-only combo blank.
			if ((loco != null) &&
					(loco.decoderType != null)) {
				comboDecoderType.setText(loco.decoderType);
			}
				else comboDecoderType.setText("");
			
			labDecoderType = CtlUtil.createPrompt(main,
										comp,
										SWT.NONE, 
										RTStrings.get().RT_DecoderType,
										new FormAttachment(0, Common.STANDARD_H_MARGIN), // left
										new FormAttachment(comboDecoderType,-Common.FIELD_HEIGHT),	// top
										null,									 // right
										null,
										Common.STANDARD_PROMPT_WIDTH,
										Common.FIELD_HEIGHT);
					
			// A missing loco gives an empty label text.
			String fName;
			if (loco != null) fName = loco.fileName;
			else fName = "";
			labFileValue = CtlUtil.createPrompt(main,
										comp,
										SWT.BORDER,
										fName,
										new FormAttachment(0,(Common.STANDARD_PROMPT_WIDTH + Common.STANDARD_H_SEPARATION)),
										new FormAttachment(comboDecoderType, Common.STANDARD_V_SEPARATION),	// top
										new FormAttachment(100, -Common.STANDARD_H_MARGIN), // right
										null,								// bottom
										-1,
										Common.FIELD_HEIGHT);
			// A null background makes the label use the platform default colour rather than the
			// white set on comp.
			labFileValue.setBackground(null);

			labFilePrompt = CtlUtil.createPrompt(main,
										comp,
										SWT.NONE, 
										RTStrings.get().RT_LocoFileName,
										new FormAttachment(0, Common.STANDARD_H_MARGIN), // left
										new FormAttachment(labFileValue,-Common.FIELD_HEIGHT),	// top
										null,									 // right
										null,
										Common.STANDARD_PROMPT_WIDTH,
										Common.FIELD_HEIGHT);
						
			txtOwner = CtlUtil.createField(main,
										  comp,
										  SWT.SINGLE | SWT.BORDER,
										  null,
										  new FormAttachment(0,(Common.STANDARD_PROMPT_WIDTH + Common.STANDARD_H_SEPARATION)),   // left
										  new FormAttachment(labFileValue, Common.STANDARD_V_SEPARATION),	// top
										  new FormAttachment(100,-Common.STANDARD_H_MARGIN),	// right
										  null,												// bottom
										  -1,
										  Common.FIELD_HEIGHT);
			// Owner, image and ECOS id are read from loco without the null checks used above.
			if (loco.owner != null) txtOwner.setText(loco.owner);
			else txtOwner.setText("");
			txtOwner.setMessage(RTStrings.get().RT_HintOwner);
					
			labOwner = CtlUtil.createPrompt(main,
										comp,
										SWT.NONE, 
										RTStrings.get().RT_Owner,
										new FormAttachment(0, Common.STANDARD_H_MARGIN), // left
										new FormAttachment(txtOwner,-Common.FIELD_HEIGHT),	// top
										null,									 // right
										null,
										Common.STANDARD_PROMPT_WIDTH,
										Common.FIELD_HEIGHT);
						
			// The right offset leaves room for the 32-pixel "..." button plus one separation, and
			// butImageSelect is given that same 32-pixel width and the same top attachment.
			txtImage = CtlUtil.createField(main,
					  comp,
					  SWT.SINGLE | SWT.BORDER,
					  null,
					  new FormAttachment(0,(Common.STANDARD_PROMPT_WIDTH + Common.STANDARD_H_SEPARATION)),   // left
					  new FormAttachment(labOwner, Common.STANDARD_V_SEPARATION),	// top
					  new FormAttachment(100,-(Common.STANDARD_H_MARGIN + Common.STANDARD_H_SEPARATION + 32)),	// right
					  null,												// bottom
					  -1,
					  Common.FIELD_HEIGHT);
			if (loco.imgFile != null) txtImage.setText(loco.imgFile);
			else txtImage.setText("");
			txtImage.setMessage(RTStrings.get().RT_HintImage);
					  
			labImage = CtlUtil.createPrompt(main,
					  comp,
					  SWT.NONE, 
					  RTStrings.get().RT_Image,
					  new FormAttachment(0, Common.STANDARD_H_MARGIN), // left
					  new FormAttachment(txtImage,-Common.FIELD_HEIGHT),	// top
					  null,									 // right
					  null,
					  Common.STANDARD_PROMPT_WIDTH,
					  Common.FIELD_HEIGHT);
			
			butImageSelect = CtlUtil.createButton(main,
					  comp,
					  SWT.PUSH,
					  "...", null,
					  null,
					  null,
					  new FormAttachment(labOwner, Common.STANDARD_V_SEPARATION), 	// top
					  new FormAttachment(100,-Common.STANDARD_H_MARGIN),			// right
					  null,																// bottom
					  32,
					  Common.STACKED_BUTTON_HEIGHT);
			  		
			// The picture label gets a fixed 512 x 384 box at the panel's right, below txtImage.
			// The reset info, extended-info text and notes attach their right edges to it, so it
			// must be created before them.
			labImagePic = new Label(comp, SWT.NONE);
			labImagePic.setText("");
			setLocoImage();
	 		fd = new FormData();
	 		fd.right = new FormAttachment(100, -(Common.STANDARD_H_MARGIN));  // right 
	 		fd.top = new FormAttachment(txtImage, Common.STANDARD_V_SEPARATION);  // top 
	 		fd.width = 512;  // width
	 		fd.height = 384;  // height
	 		labImagePic.setLayoutData(fd);
	 		
			// txtECOSObjId has a fixed width with no right attachment, and butECOSSelect's left
			// edge is attached to it.
			txtECOSObjId = CtlUtil.createField(main,
					  comp,
					  SWT.SINGLE | SWT.BORDER,
					  null,
					  new FormAttachment(0,(Common.STANDARD_PROMPT_WIDTH + Common.STANDARD_H_SEPARATION)),   // left
					  new FormAttachment(labImage, Common.STANDARD_V_SEPARATION),	// top
					  null,														// right
					  null,														// bottom
					  Common.STANDARD_CV_FIELD_WIDTH,
					  Common.FIELD_HEIGHT);
			// Ids of 0 or below are treated as unset and shown blank, which matches the -1 stored
			// by the modify listener when parsing fails.
			if (loco.ecosObjId > 0) txtECOSObjId.setText(loco.ecosObjId + "");
			else txtECOSObjId.setText("");
			txtECOSObjId.setMessage(RTStrings.get().RT_HintECOSObjId);
					  
			labECOSObjId = CtlUtil.createPrompt(main,
										comp,
										SWT.NONE, 
										RTStrings.get().RT_PromptECOSObjId,
										new FormAttachment(0, Common.STANDARD_H_MARGIN), // left
										new FormAttachment(txtECOSObjId,-Common.FIELD_HEIGHT),	// top
										null,									 // right
										null,
										Common.STANDARD_PROMPT_WIDTH,
										Common.FIELD_HEIGHT);
			
			butECOSSelect = CtlUtil.createButton(main,
					  comp,
					  SWT.PUSH,
					  "...", null,
					  null,
					  new FormAttachment(txtECOSObjId,0), 	// left
					  new FormAttachment(labImage, Common.STANDARD_V_SEPARATION),			// top
					  null,										// right
					  null,										// bottom
					  32,
					  Common.STACKED_BUTTON_HEIGHT);
			  // The id field and its select button are disabled when the DCC system does not need
			  // this id. refresh re-evaluates the check and can enable them again.
			  if (!main.dccSystem.needsECOSObjectId()) {
				  txtECOSObjId.setEnabled(false);
				  butECOSSelect.setEnabled(false);
			  }
		
			// reset button
			butReset = CtlUtil.createButton(main,
					comp,
					SWT.PUSH,
					RTStrings.get().RT_ResetButton, main.yci.get(YCImages.RESET),
					null,
					new FormAttachment(0, Common.STANDARD_H_MARGIN),  // left 
					new FormAttachment(butImageSelect, Common.FIELD_HEIGHT * 2 + Common.STANDARD_V_SEPARATION * 2), 	// top
					null,	
					null,
					Common.SZ100,
					-1);
				
			// labReset uses the same top attachment as butReset so the prompt sits level with the
			// button, and labResetInfo wraps beneath it up to the picture's left edge.
			labReset = CtlUtil.createPrompt(main,
					comp,
					SWT.NONE, 
					RTStrings.get().RT_ResetPrompt,
					new FormAttachment(butReset, Common.STANDARD_H_SEPARATION_MORE),  	// left
					new FormAttachment(butImageSelect, Common.FIELD_HEIGHT * 2 + Common.STANDARD_V_SEPARATION * 2), 	// top
					null,									 // right
					null,
					Common.STANDARD_PROMPT_WIDTH,
					Common.FIELD_HEIGHT);
			labResetInfo = CtlUtil.createPrompt(main,
					comp,
					SWT.WRAP, 
					RTStrings.get().RT_ResetInfo,
					new FormAttachment(butReset, Common.STANDARD_H_SEPARATION_MORE),  	// left
					new FormAttachment(labReset, Common.STANDARD_V_SEPARATION), 	// top
					new FormAttachment(labImagePic,-Common.STANDARD_H_SEPARATION_MORE), // right
					null,
					-1,
					-1);

			// Looked up once here and used three times below to decide which manufacturer-specific
			// controls stay visible; null hides all of them.
			DecoderType decType = locoRow.loco.getDecoderType(main);
		
			// Extended info button
			butExtendedInfo = CtlUtil.createButton(main,
					comp,
					SWT.PUSH,
					RTStrings.get().RT_ExtendedInfoButton, this.main.yci.get(YCImages.EXTENDED_INFO),
					null,
					new FormAttachment(0, Common.STANDARD_H_MARGIN),  // left 
					new FormAttachment(butReset, Common.STANDARD_V_SEPARATION * 2), 	// top
					null,	
					null,
					Common.SZ200,
					-1);
				
			// The extended-info prompt sits level with its button, using the same top attachment.
			labExtendedInfo= CtlUtil.createPrompt(main,
					comp,
					SWT.NONE, 
					RTStrings.get().RT_ExtendedInfoPrompt,
					new FormAttachment(butExtendedInfo, Common.STANDARD_H_SEPARATION_MORE),  	// left
					new FormAttachment(butReset, Common.STANDARD_V_SEPARATION * 2), 	// top
					null,									 // right
					null,
					Common.STANDARD_PROMPT_WIDTH_VWIDE,
					Common.FIELD_HEIGHT);
			// The button and label are hidden rather than left out, so the controls attached below
			// them still have a widget to attach to.
			if ((decType == null) ||
				((!decType.manufacturer.startsWith("Zimo")) &&
				 (!decType.manufacturer.startsWith("Electronic Solutions Ulm")))) {
				butExtendedInfo.setVisible(false);
				labExtendedInfo.setVisible(false);
			}
				
			// A fixed 100-pixel-high multi-line box below butExtendedInfo, filled from the CV
			// values already stored on the loco.
			txtExtendedInfoText = CtlUtil.createField(main,
					  comp,
					  SWT.MULTI | SWT.BORDER,
					  null,
					  new FormAttachment(0, Common.STANDARD_H_MARGIN),  	// left
					  new FormAttachment(butExtendedInfo, Common.STANDARD_V_SEPARATION * 2),					// top
					  new FormAttachment(labImagePic, -Common.STANDARD_H_SEPARATION_MORE),	// right
					  null,									// bottom
					  -1,
					  100); 
			txtExtendedInfoText.setText(getExtendedInfoText());
			// Disabled so the box only shows text; continueOperationExtendedInfo and refresh
			// replace its contents.
			txtExtendedInfoText.setEnabled(false);
			if ((decType == null) ||
				((!decType.manufacturer.startsWith("Zimo")) &&
				 (!decType.manufacturer.startsWith("Electronic Solutions Ulm"))))
				txtExtendedInfoText.setVisible(false);
		
			// EasyMap button
			butEasyMap = CtlUtil.createButton(main,
					comp,
					SWT.PUSH,
					RTStrings.get().RT_EasyMap + "...", this.main.yci.get(YCImages.EASYMAP),
					null,
					new FormAttachment(0, Common.STANDARD_H_MARGIN),  // left 
					new FormAttachment(txtExtendedInfoText, Common.STANDARD_V_SEPARATION * 2), 	// top
					null,
					null,
					Common.SZ200,
					-1);
			// The EasyMap button needs only the first prefix. The manufacturer branch of
			// modListener later toggles the same visibility from loco.manufacturer rather than
			// from the DecoderType.
			if ((decType == null) ||
				(!decType.manufacturer.startsWith("Zimo")))
				butEasyMap.setVisible(false);
			
			// The notes prompt sits two field heights plus two separations below the EasyMap
			// button, and the notes box stretches from there to the bottom margin.
			labNotes = CtlUtil.createPrompt(main,
										comp,
										SWT.NONE, 
										RTStrings.get().RT_Notes,
										new FormAttachment(0, Common.STANDARD_H_MARGIN),  	// left
										new FormAttachment(butEasyMap, Common.FIELD_HEIGHT * 2 + Common.STANDARD_V_SEPARATION * 2), 	// top
										null,									 // right
										null,
										Common.STANDARD_PROMPT_WIDTH,
										Common.FIELD_HEIGHT);
	
			txtNotes = CtlUtil.createField(main,
					  comp,
					  SWT.MULTI | SWT.BORDER,
					  null,
					  new FormAttachment(0, Common.STANDARD_H_MARGIN),  	// left
					  new FormAttachment(labNotes, Common.STANDARD_V_SEPARATION),					// top
					  new FormAttachment(labImagePic, -Common.STANDARD_H_SEPARATION_MORE),	// right
					  new FormAttachment(100,-Common.STANDARD_H_MARGIN),	// bottom
					  -1,
					  -1);
			// Notes are read from locoRow.loco rather than the loco argument.
			if (locoRow.loco.notes != null) txtNotes.setText(locoRow.loco.notes);	
			else txtNotes.setText("");
	 		txtNotes.setToolTipText(RTStrings.get().RT_HintNotes);
	 		
			// Both decorations start hidden, with the error image and the mandatory-field
			// description, and are shown only by the checks below or by modListener.
			this.decAddr = new ControlDecoration(txtAddr, SWT.RIGHT | SWT.TOP);
			decAddr.hide();
			decAddr.setImage(main.yci.get(YCImages.DEC_ERROR));
			decAddr.setDescriptionText(RTStrings.get().RT_MandField);
			// asyncExec queues the show call to run later on the UI thread, after construction
			// finishes, rather than showing the marker now. A loco with address 0 from a failed
			// parse gets the marker.
			if ((loco != null) && loco.addr < 1) {
				PCTMain.topDisplay.asyncExec(new Runnable() {
					@Override
					public void run() {
						showDecorationAddr();
					}} );
			}
						
			this.decName = new ControlDecoration(txtName, SWT.RIGHT | SWT.TOP);
			decName.hide();
			decName.setImage(main.yci.get(YCImages.DEC_ERROR));
			decName.setDescriptionText(RTStrings.get().RT_MandField);
			// An empty loaded name gets the same deferred marker as a bad address.
			if ((loco != null) && loco.name.length() == 0) {
				PCTMain.topDisplay.asyncExec(new Runnable() {
					@Override
					public void run() {
						showDecorationName();
					}} );
			}
			
			// Listeners are attached only after every field has its starting value, so filling the
			// form neither writes back into the loco nor marks the row dirty. The listener objects
			// already exist because Java runs instance field initialisers before the constructor
			// body.
			txtAddr.addModifyListener(modListener);
			txtName.addModifyListener(modListener);
			comboMan.addModifyListener(modListener);
			comboDecoderType.addModifyListener(modListener);
			txtOwner.addModifyListener(modListener);
			txtImage.addModifyListener(modListener);
			txtECOSObjId.addModifyListener(modListener);
			txtNotes.addModifyListener(modListener);
			
			// One selection listener serves all eight buttons and tells them apart by widget.
			butReadAddr.addSelectionListener(butSelListener);
			butIdentMan.addSelectionListener(butSelListener);
			butIdentDecType.addSelectionListener(butSelListener);
			butReset.addSelectionListener(butSelListener);
			butImageSelect.addSelectionListener(butSelListener);
			butECOSSelect.addSelectionListener(butSelListener);
			butEasyMap.addSelectionListener(butSelListener);
			butExtendedInfo.addSelectionListener(butSelListener);
	}

	/**
	 * Reloads every control from locoRow.loco, for use after the loco changes outside this panel.
	 */
	public void refresh() {
		
		// update main fields
		if (locoRow.loco != null) {
			String nowAddr = txtAddr.getText();
			String newAddr = locoRow.loco.addr + "";
			// Setting text fires modListener, whose address branch clamps the value, calls
			// updateAddr and marks the row dirty, so the field is only rewritten when the text
			// really differs.
			if (nowAddr.compareTo(newAddr) != 0) // avoid extra triggers
				 txtAddr.setText(newAddr);
		}
		else txtAddr.setText("");
		setAddressColour();
		
		// These setText calls leave the modify listener attached, so each one can run the matching
		// modListener branch and mark the row dirty.
		if (locoRow.loco != null) txtName.setText(locoRow.loco.name);
		else txtName.setText("");
		
		if ((locoRow.loco != null) &&
			(locoRow.loco.manufacturer != null)) {
			comboMan.setText(locoRow.loco.manufacturer);
		}
		else comboMan.setText("");
		
		if ((locoRow.loco != null) &&
			(locoRow.loco.decoderType != null)) {
			comboDecoderType.setText(locoRow.loco.decoderType);
		}
		else comboDecoderType.setText("");
		
		if (locoRow.loco != null) labFileValue.setText(locoRow.loco.fileName);
			else labFileValue.setText("");
		
		if (locoRow.loco.owner != null) txtOwner.setText(locoRow.loco.owner);
			else txtOwner.setText("");
		
		if (locoRow.loco.imgFile != null) txtImage.setText(locoRow.loco.imgFile);
			else txtImage.setText("");

		if (locoRow.loco.notes != null) txtNotes.setText(locoRow.loco.notes);
		else txtNotes.setText("");
		
		if (locoRow.loco.ecosObjId > 0) txtECOSObjId.setText(locoRow.loco.ecosObjId + "");
		else txtECOSObjId.setText("");
		
		txtExtendedInfoText.setText(getExtendedInfoText());
		
		// Unlike the constructor, both outcomes are handled here, so the id controls can be
		// enabled again when the DCC system changes.
		if (main.dccSystem.needsECOSObjectId()) {
			txtECOSObjId.setEnabled(true);
			butECOSSelect.setEnabled(true);
		}
		else {
			txtECOSObjId.setEnabled(false);
			butECOSSelect.setEnabled(false);
		}
		setLocoImage();
	}
	
	/**
	 * Uses CV1's sync state unless it is 'W' while CV29's is not, and then uses CV29's. For
	 * example, CV1 'W' with CV29 'C' gives 'C', so 'W' is shown only when both are 'W'.
	 */
	private void setAddressColour() {
		char syncStateCV1 = locoRow.loco.getCVSyncState(1);	
		char syncStateCV29 = locoRow.loco.getCVSyncState(29);
		char syncState = syncStateCV1;
		if ((syncState == 'W') &&
			 (syncStateCV29 != 'W')) syncState = syncStateCV29;
		Util.setSyncColour(main, txtAddr, syncState);
	}
	
	/**
	 * Called from the runnables queued in the constructor, which reach the private decoration
	 * through this method.
	 */
	protected void showDecorationAddr() {
		decAddr.show();
	}
	
	protected void showDecorationName() {
		decName.show();
	}
	
	 /**
	  * Selection Listener
	  */
	 SelectionListener butSelListener = new SelectionListener() {
		 // Branches are tested in order by comparing e.widget with each button; a widget that
		 // matches none does nothing.
		 public void widgetSelected(SelectionEvent e) {
		
			// Read decoder address
			if (e.widget.equals(butReadAddr)) {
				// Reads CV1, CV29, CV17 and CV18, which continueOperationReadAddr combines into a
				// short or long address.
				List<SheetCV> sheetCVs = new ArrayList<SheetCV>();
				sheetCVs.add(new SheetCV(1,SheetCV.ALL_BITS));
				sheetCVs.add(new SheetCV(29,SheetCV.ALL_BITS));
				sheetCVs.add(new SheetCV(17,SheetCV.ALL_BITS));
				sheetCVs.add(new SheetCV(18,SheetCV.ALL_BITS));

				main.startCVOperation(
					 new CVOperation(main,
										   sheetCVs,
										   locoRow,
										   CVOperation.ACTION_READ,
										   CVOperation.CALLER_DETS_READ_ADDR,
										   null));
			}
			
			// read & identify the manufacturer
			else if (e.widget.equals(butIdentMan)) {
				// Only CV8 is read; continueOperationReadManufacturer then maps its value to a
				// Manufacturer.
				List<SheetCV> sheetCVs = new ArrayList<SheetCV>();
				sheetCVs.add(new SheetCV(8,SheetCV.ALL_BITS));

				main.startCVOperation(
					 new CVOperation(main,
										   sheetCVs,
										   locoRow,
										   CVOperation.ACTION_READ,
										   CVOperation.CALLER_DETS_READ_MANUFACTURER,
										   null));
			}
			
			// read additional CVs to identify decoder type
			else if (e.widget.equals(butIdentDecType)) {
				List<SheetCV> sheetCVs = new ArrayList<SheetCV>();
				// Uses the CV8 value already stored on the loco, so the manufacturer has to have
				// been read or set first. Any value other than 145 gives an error alert and no
				// read.
				int man = locoRow.loco.getLocoCVValue(8);
				if (man != 145) {
					Util.alert(main.topShell, SWT.ICON_ERROR, RTStrings.get().RT_Error, RTStrings.get().RT_IdentifyModelUnknown);
					return;
				}
				else {
					// Only CV250 is read, because getDecoderName maps just that value for
					// manufacturer id 145.
					sheetCVs.add(new SheetCV(250,SheetCV.ALL_BITS));
					main.startCVOperation(
						 new CVOperation(main,
										   sheetCVs,
										   locoRow,
										   CVOperation.ACTION_READ,
										   CVOperation.CALLER_DETS_READ_DECODER_MODEL,
										   null));
				}
			}
			
			// Extended information
			else if (e.widget.equals(butExtendedInfo)) {
				readExtendedInformation();
			}
			
			// Reset button
			else if (e.widget.equals(butReset)) {
				resetDecoder();
			}
			
			// Loco image button
			else if (e.widget.equals(butImageSelect)) {
				chooseImage();
			}
			
			// ECOS Object Id Select
			else if (e.widget.equals(butECOSSelect)) {
				selectECOSObject();
			}
			
			// Zimo EasyMap button
			else if (e.widget.equals(butEasyMap)) {
				openZimoEasyMap();
			}
			
		}
		 
		// Default selection, such as Enter on a focused button, is ignored.
		public void widgetDefaultSelected(SelectionEvent e) {		
		}
	};
	
	/**
	 * Modify Listener
	 */
	 ModifyListener modListener = new ModifyListener() {
		 // One handler serves eight widgets; the branch runs first, then the row is always marked
		 // dirty at the end.
		 public void modifyText(ModifyEvent e) {	
				
			// address
			if (e.widget.equals(txtAddr)) {
				// The listener is removed so the clamping setText below does not re-enter this
				// branch; it is added back after either path.
				txtAddr.removeModifyListener(modListener);
					
				try {
					// Empty or non-numeric text throws and goes to the catch. Values are clamped
					// to 1..9999: "0" becomes 1 and "12345" becomes 9999, and the field is
					// rewritten only when clamping changed the text.
					int newAddr = Integer.valueOf(txtAddr.getText());
					if (newAddr < 1) newAddr = 1;
					if (newAddr > 9999) newAddr = 9999;
					locoRow.loco.addr = newAddr;
					String newTxtValue = newAddr + "";
					if (newTxtValue.compareTo(txtAddr.getText()) != 0) // avoid extra triggers
						txtAddr.setText(newAddr + "");
					decAddr.hide();
					
					// setAddressColour runs after loco.updateAddr, so the colour reflects the CV
					// sync states left by that update.
					locoRow.loco.updateAddr(newAddr);
					setAddressColour();
				}
				catch (Exception ex) {
					// On a failed parse, such as clearing the field, the text is blanked with the
					// listener still removed, the address becomes 0 and the error marker is shown.
					txtAddr.setText("");
					locoRow.loco.addr = 0;
					decAddr.show();
				}
				
				// Runs on both paths, so the roster row shows either the new address or 0.
				locoRow.updateAddr();	
				txtAddr.addModifyListener(modListener);
			}
			
			// ECOS Object ID
			else if (e.widget.equals(txtECOSObjId)) {
				txtECOSObjId.removeModifyListener(modListener);
					
				try {
					// Clamped to 1..32767 in the same way as the address. A failed parse clears
					// the field and stores -1 without showing any marker.
					int newECOSObjId = Integer.valueOf(txtECOSObjId.getText());
					if (newECOSObjId < 1) newECOSObjId = 1;
					if (newECOSObjId > 32767) newECOSObjId = 32767;
					locoRow.loco.ecosObjId = newECOSObjId;
					
					String newTxtValue = newECOSObjId + "";
					if (newTxtValue.compareTo(txtECOSObjId.getText()) != 0) // avoid extra triggers
						txtECOSObjId.setText(newECOSObjId + "");
					locoRow.loco.updateECOSObjId(newECOSObjId);
				}
				catch (Exception ex) {
					txtECOSObjId.setText("");
					locoRow.loco.ecosObjId = -1;						
				}
				txtECOSObjId.addModifyListener(modListener);
			}
			
			// Name
			else if (e.widget.equals(txtName)) {
				// The stored name is trimmed, so a name of only spaces counts as empty and shows
				// the marker.
				locoRow.loco.name = txtName.getText().trim();
				if (locoRow.loco.name.length() == 0) decName.show();
				else decName.hide();
				locoRow.updateName();	
			}
			
			// Notes
			else if (e.widget.equals(txtNotes)) {
				// Notes are stored untrimmed and no row update is called, unlike the other text
				// fields.
				locoRow.loco.notes = txtNotes.getText();
			}
			
			// Locomotive image
			else if (e.widget.equals(txtImage)) {
				// Each keystroke stores the trimmed path, updates the row and reloads the preview,
				// so partial paths briefly give no image.
				locoRow.loco.imgFile = txtImage.getText().trim();
				locoRow.updateImage();
				setLocoImage();
			}
			
			// Owner
			else if (e.widget.equals(txtOwner)) {
				locoRow.loco.owner = txtOwner.getText().trim();	
				locoRow.updateOwner();	
			}
			
			// Manufacturer
			else if (e.widget.equals(comboMan)) {
				// Blank text leaves the previous manufacturer in place, but the decoder type is
				// still cleared below.
				String man = comboMan.getText();
				if ((man != null) &&
					(man.trim().length() > 0)) {
					locoRow.loco.manufacturer = man;
				}
				
				// Initialise the decoder type dropdown
				comboDecoderType.setText("");
				locoRow.loco.decoderType = "";
				
				String manAsTxt = null;
				if (locoRow.loco != null) manAsTxt = locoRow.loco.manufacturer;
				// Repopulates the decoder list for the manufacturer now stored on the loco, which
				// may be the previous one if the combo text was blank.
				String[] decoderItems = Util.getDecoderTypes(main, manAsTxt);
				if (decoderItems == null) comboDecoderType.removeAll();
				else comboDecoderType.setItems(decoderItems);
				
				// decoderType was cleared just above, so this leaves the decoder selection empty
				// and the user must choose a type again.
				if (locoRow.loco != null) comboDecoderType.setText(locoRow.loco.decoderType);
				else comboDecoderType.setText("");
				
				// reflow the display, as the CV configuration details may have changed
				main.uiTop.uiRoster.locoDetail.recreateCfgTabs(main.uiTop.uiRoster);
				
				// is this a Zimo decoder ?
				if ((manAsTxt != null) &&
					(manAsTxt.startsWith("Zimo"))) {
					butEasyMap.setVisible(true);
				}
				else butEasyMap.setVisible(false);
				
				// Set the matching manufacturer Id value in CV#8
				Manufacturer m = Util.findManufacturer(main, manAsTxt, -1);
				if (m != null) locoRow.loco.setLocoCV(8, m.id, LocoCV.UNKNOWN, LocoCV.UNKNOWN);
			}
			
			// Decoder type
			else if (e.widget.equals(comboDecoderType)) {
				// A blank selection keeps the old decoderType, yet updateDecType and the tab
				// rebuild still run.
				String dec = comboDecoderType.getText();
				if ((dec != null) &&
						(dec.trim().length() > 0)) {
						locoRow.loco.decoderType = dec;
				}
				locoRow.updateDecType();
				
				// reflow the display, as the CV configuration details may have changed
				main.uiTop.uiRoster.locoDetail.recreateCfgTabs(main.uiTop.uiRoster);
			}
			
			// Reached for every registered widget, including failed parses, so any edit marks the
			// row dirty.
			locoRow.setDirty(true);
		}
	};

	/**
	 * Refreshes only the file-name label, leaving the other fields alone.
	 */
	public void updateFileName() {
		if (locoRow.loco != null) labFileValue.setText(locoRow.loco.fileName);
		else labFileValue.setText("");
	}
	
	/**
	 * Open the Zimo EasyMap window and link to the current locomotive instance
	 */
	protected void openZimoEasyMap() {
		// Opens the EasyMap window bound to this row.
		UIZimoEasyMap zem = new UIZimoEasyMap(main, locoRow);
		zem.open();
	}
	
	/**
	 * Open the ECOS Select window and link to the current locomotive instance
	 */
	protected void selectECOSObject() {
		// Constructing UIECOSObjectSelect is the only call made here, so it is passed both the row
		// and its loco.
		new UIECOSObjectSelect(main, locoRow, locoRow.loco);
	}

	/**
	 * Allow the user to choose a new locomotive image file
	 */
	protected void chooseImage() {
		// The dialog is seeded with the current image text as both filter path and file name.
		FileDialog dialog = new FileDialog(main.topShell);
		dialog.setText(RTStrings.get().RT_SelectImageFile);
		dialog.setFilterPath(txtImage.getText());
		dialog.setFileName(txtImage.getText());
		String chosenFile = dialog.open();
		// Cancel returns null, and a blank choice is also ignored, so neither changes the loco.
		if (chosenFile == null) return;
		if (chosenFile.trim().length() == 0) return;
		// setText fires the image branch of modListener, which stores a trimmed path. The lines
		// after it then store the untrimmed path, update the row again and mark it dirty.
		txtImage.setText(chosenFile);
		locoRow.loco.imgFile = chosenFile;
		locoRow.updateImage();
		setLocoImage();
		locoRow.setDirty(true);
	}

	/**
	 * Read additional information from certain known decoder types (Zimo and ESU)
	 */
	protected void readExtendedInformation() {
		// Start read		
		MessageBox messageBox = new MessageBox(main.topShell, SWT.ICON_QUESTION | SWT.OK
			    | SWT.CANCEL);
		messageBox.setText(RTStrings.get().RT_ConfirmReadExtendedInfoTitle);
		messageBox.setMessage(RTStrings.get().RT_ConfirmReadExtendedInfoMessage);
		// Nothing is read unless the user confirms with OK.
		int buttonID = messageBox.open();
				    
		// Only continue if OK was pressed
		if (buttonID != SWT.OK) return;
				   
		// A missing decoder type, or one whose manufacturer matches neither prefix, ends here
		// after confirmation with no read.
		DecoderType decType = locoRow.loco.getDecoderType(main);
		if (decType != null) {
			if (decType.manufacturer.startsWith("Zimo")) {

				// Read the Zimo information CVs
				List<SheetCV> sheetCVs = new ArrayList<SheetCV>();
				// These twelve CVs are the ones getExtendedInfoText reads back in the first-prefix
				// branch; each SheetCV repeats the CV number as its third argument.
				sheetCVs.add(new SheetCV(7,SheetCV.ALL_BITS,7));	
				sheetCVs.add(new SheetCV(65,SheetCV.ALL_BITS,65));	
				sheetCVs.add(new SheetCV(839,SheetCV.ALL_BITS,839));	
				sheetCVs.add(new SheetCV(250,SheetCV.ALL_BITS,250));					
				sheetCVs.add(new SheetCV(251,SheetCV.ALL_BITS,251));					
				sheetCVs.add(new SheetCV(252,SheetCV.ALL_BITS,252));					
				sheetCVs.add(new SheetCV(253,SheetCV.ALL_BITS,253));					
				sheetCVs.add(new SheetCV(105,SheetCV.ALL_BITS,105));
				sheetCVs.add(new SheetCV(106,SheetCV.ALL_BITS,106));
				sheetCVs.add(new SheetCV(254,SheetCV.ALL_BITS,254));
				sheetCVs.add(new SheetCV(255,SheetCV.ALL_BITS,255));
				sheetCVs.add(new SheetCV(256,SheetCV.ALL_BITS,256));				
		
				// The read is tagged CALLER_DETS_EXTENDED_INFO; continueOperationExtendedInfo
				// reports its result.
				main.startCVOperation(
					 new CVOperation(main,
										   sheetCVs,
										   locoRow,
										   CVOperation.ACTION_READ,
										   CVOperation.CALLER_DETS_EXTENDED_INFO,
										   null));
			}
			else if (decType.manufacturer.startsWith("Electronic Solutions Ulm")) {

				// Read the ESU information CVs
				List<SheetCV> sheetCVs = new ArrayList<SheetCV>();
				// Fifteen fixed numbers, 1000257, CV105 and CV106, then 27 more from the loop,
				// give 45 entries. They match the numbers getExtendedInfoText reads in the
				// second-prefix branch.
				sheetCVs.add(new SheetCV(255288,SheetCV.ALL_BITS,255288));	
				sheetCVs.add(new SheetCV(255287,SheetCV.ALL_BITS,255287));	
				sheetCVs.add(new SheetCV(255285,SheetCV.ALL_BITS,255285));	
				sheetCVs.add(new SheetCV(255293,SheetCV.ALL_BITS,255293));					
				sheetCVs.add(new SheetCV(255280,SheetCV.ALL_BITS,255280));					
				sheetCVs.add(new SheetCV(255279,SheetCV.ALL_BITS,255279));					
				sheetCVs.add(new SheetCV(255277,SheetCV.ALL_BITS,255277));					
				sheetCVs.add(new SheetCV(255268,SheetCV.ALL_BITS,255268));	
				sheetCVs.add(new SheetCV(255267,SheetCV.ALL_BITS,255267));	
				sheetCVs.add(new SheetCV(255266,SheetCV.ALL_BITS,255266));					
				sheetCVs.add(new SheetCV(255265,SheetCV.ALL_BITS,255265));					
				sheetCVs.add(new SheetCV(255264,SheetCV.ALL_BITS,255264));					
				sheetCVs.add(new SheetCV(255263,SheetCV.ALL_BITS,255263));					
				sheetCVs.add(new SheetCV(255262,SheetCV.ALL_BITS,255262));					
				sheetCVs.add(new SheetCV(255261,SheetCV.ALL_BITS,255261));
				sheetCVs.add(new SheetCV(1000257,SheetCV.ALL_BITS,1000257));
				sheetCVs.add(new SheetCV(105,SheetCV.ALL_BITS,105));
				sheetCVs.add(new SheetCV(106,SheetCV.ALL_BITS,106));
				// pn runs from 0 to 26 inclusive, so CVs 1000261 to 1000287 are read, filling the
				// 27-slot cvProjName array in getExtendedInfoText.
				for (int pn=0; pn <= 26; pn++)
					sheetCVs.add(new SheetCV(1000261 + pn,
										     SheetCV.ALL_BITS,
										     1000261 + pn));
				
				main.startCVOperation(
					 new CVOperation(main,
										   sheetCVs,
										   locoRow,
										   CVOperation.ACTION_READ,
										   CVOperation.CALLER_DETS_EXTENDED_INFO,
										   null));
			}
		}
	}
	
	/**
	 * Ask the user to confirm, then write CV#8 to reset the decoder.
	 */
	protected void resetDecoder() {
		
		// Start reset		
		MessageBox messageBox = new MessageBox(main.topShell, SWT.ICON_QUESTION | SWT.OK
			    | SWT.CANCEL);
		messageBox.setText(RTStrings.get().RT_ConfirmResetDecoderTitle);
		messageBox.setMessage(RTStrings.get().RT_ConfirmResetDecoderMessage);
		// Cancel or closing the box returns without sending anything.
		int buttonID = messageBox.open();
				    
		// OK was pressed so do the reset operation
		if (buttonID != SWT.OK) return;
				   
		// Send Command reset
		List<SheetCV> sheetCVs = new ArrayList<SheetCV>();
		sheetCVs.add(new SheetCV(8,SheetCV.ALL_BITS,8));		

		// The write uses ACTION_WRITE with caller code CALLER_DETS_RESET, and
		// continueOperationReset restores the loaded CV values afterwards.
		main.startCVOperation(
			 new CVOperation(main,
								   sheetCVs,
								   locoRow,
								   CVOperation.ACTION_WRITE,
								   CVOperation.CALLER_DETS_RESET,
								   null));
	}
	
	/**
	 * Looks up loco.imgFile at size 512, the picture label's width. A null result clears any
	 * previous picture instead of leaving it in place.
	 */
	private void setLocoImage() {
		Image img = main.yci.getByNameAndSize(PCTMain.topDisplay, main, 
						   (locoRow.loco.imgFile), 
						   512);
		if (img != null) labImagePic.setImage(img);
		else labImagePic.setImage(null);
	}
	
	/**
	 * Called when the Read Address request is fulfilled successfully.
	 */
	public void continueOperationReadAddr(int rc) {
		
		// get CVs 1, 29, 17 and 18
		int cv1 = locoRow.loco.getLocoCVValue(1);
		// These are the values the read left on the loco; the rc argument is not consulted.
		int cv29 = locoRow.loco.getLocoCVValue(29);
		int cv17 = locoRow.loco.getLocoCVValue(17);
		int cv18 = locoRow.loco.getLocoCVValue(18);		
		
		// check to see if long address is set with the high (CV#17) and low (CV#18)
		int newAddr;
		// A long address is used only when Util.isBitSet reports bit 5 of CV29 and CV17 or CV18 is
		// non-zero; otherwise CV1 is the address.
		if ((Util.isBitSet(cv29, 5)) &&
			((cv17 > 0) ||
			 (cv18 > 0))) {
			
			int addr = cv18;
			int calc = cv17;
			
			// add 256 to the address for each step of CV#17 above 192
			while (calc > 192) {
				calc--;
				addr += 256;
			}
			
			newAddr = addr;
		}
		
		// otherwise use the short address from CV#1
		else {
			newAddr = cv1; 
		}
		
		// update the screen
		if (newAddr > 0) {
			// The listener is removed so the setText below is not clamped and written back a
			// second time by the address branch of modListener.
			txtAddr.removeModifyListener(modListener);
			locoRow.loco.addr = newAddr;
			String newTxtValue = newAddr + "";
			if (newTxtValue.compareTo(txtAddr.getText()) != 0) // avoid extra triggers
				txtAddr.setText(newAddr + "");
			decAddr.hide();
			locoRow.updateAddr();
			txtAddr.addModifyListener(modListener);
			locoRow.setDirty(true);
			setAddressColour();
			Util.alert(main.topShell, SWT.ICON_INFORMATION, RTStrings.get().RT_OperationOK, RTStrings.get().RT_AddressReadOK + " " + newAddr);
		}
	}

	/**
	 * Notifies the user that extended information retrieval operation has completed OK or not.  
	 */
	public void continueOperationExtendedInfo(int rc) {
		// A negative rc shows an error alert and leaves the text box unchanged.
		if (rc < 0) {
			Util.alert(main.topShell, SWT.ICON_ERROR, RTStrings.get().RT_Error, RTStrings.get().RT_FailedWrite + " rc=" + rc);
			return;
		}
		
		Util.alert(main.topShell, SWT.ICON_INFORMATION, RTStrings.get().RT_ExtendedInfoResultTitle, RTStrings.get().RT_ExtendedInfoResultOK);
		// The box is rebuilt from the CV values the read just stored on the loco.
		txtExtendedInfoText.setText(getExtendedInfoText());
	}

	/**
	 * Build the extended information text to display after the user's request
	 */
	public String getExtendedInfoText() {
		
		// Returns an empty string when there is no decoder type or its manufacturer matches
		// neither prefix; each line ends with a newline.
		String xi = "";
		DecoderType decType = locoRow.loco.getDecoderType(main);
		// getDecoderName supplies the model name for the decoder-id line, and is empty unless CV8
		// is 145 and CV250 is listed.
		String decName = getDecoderName();
		
		if (decType != null) {
			
			// Decoders from Zimo
			if (decType.manufacturer.startsWith("Zimo")) {
			
				// get CVs a-la Zimo
				int cv7 = locoRow.loco.getLocoCVValue(7);
				int cv65 = locoRow.loco.getLocoCVValue(65);
				int cv839 = locoRow.loco.getLocoCVValue(839);					
				int cv250 = locoRow.loco.getLocoCVValue(250);					
				int cv251 = locoRow.loco.getLocoCVValue(251);					
				int cv252 = locoRow.loco.getLocoCVValue(252);					
				int cv253 = locoRow.loco.getLocoCVValue(253);					
				int cv105 = locoRow.loco.getLocoCVValue(105);
				int cv106 = locoRow.loco.getLocoCVValue(106);
				int cv254 = locoRow.loco.getLocoCVValue(254);
				int cv255 = locoRow.loco.getLocoCVValue(255);
				int cv256 = locoRow.loco.getLocoCVValue(256);		
		
				// Display
				if (cv7 != 0) {
					// The version is CV7.CV65, with CV839 appended when non-zero. For example, 40,
					// 12 and 0 give "Zimo firmware version 40.12".
					xi += "Zimo firmware version " + cv7 + "." + cv65;
					if (cv839 != 0) xi += " patch " + cv839;
					xi += "\n";
				}
				if (cv250 != 0) {
					// Prints CV250 to CV253 separated by colons, adding the model name only when
					// one was found.
					xi += "Decoder Id (CV#250-253) " + cv250 + ":" + cv251 + ":" + cv252 + ":" + cv253;
					if ((decName != null) && (decName.length() > 0))
						xi += " (suggests " + decName + ")";
					xi += "\n";
				}
				
				if (decType != null) {
					xi += "Decoder Type " + decType.model;
					xi += "\n";
				}
				if ((cv105 != 0) || (cv106 != 0)) {
					xi += "User Info (CV#105/106)" + cv105 + "/" + cv106;
					// Only the pair 145/13 gives the manufacturer note and the provider lookup;
					// other pairs are printed as a combined number.
					if ((cv105 == 145) && (cv106 == 13)) {
						xi += " (manufacturer=Zimo";
						String prov = getZimoSoundProvider(cv105, cv106);
						if ((prov != null) && (prov.length() > 0))
							xi += " / provider=" + prov;
						xi += ")";					
					}
					else xi += " possibly YC#" + (cv105 * 256 + cv106); 
					xi += "\n";
				}
				if ((cv254 != 0) || (cv255 != 0) || (cv256 != 0)) {
					xi += "Project Info (CV#254/255/256) " + cv254 + "/" + cv255 + "/" + cv256;
					// Uses the same formula on CV255 and CV256, then adds a class name when
					// getClassFromCV254 recognises CV254.
					xi += " possibly YC#" + (cv255 * 256 + cv256);
					String ycClass = getClassFromCV254(cv254);
					if ((ycClass != null) && (ycClass.length() > 0)) xi += " suggesting " + ycClass;
					xi += "\n";
				}
			}
			
			// Decoders form Electronic Solutions Ulm
			else if (decType.manufacturer.startsWith("Electronic Solutions Ulm")) {
				// get CVs a-la ESU
				int cv255288 = locoRow.loco.getLocoCVValue(255288);
				int cv255287 = locoRow.loco.getLocoCVValue(255287);
				int cv255285 = locoRow.loco.getLocoCVValue(255285);
				int cv255293 = locoRow.loco.getLocoCVValue(255293);
				int cv255280 = locoRow.loco.getLocoCVValue(255280);
				int cv255279 = locoRow.loco.getLocoCVValue(255279);
				int cv255277 = locoRow.loco.getLocoCVValue(255277);
				int cv255268 = locoRow.loco.getLocoCVValue(255268);	
				int cv255267 = locoRow.loco.getLocoCVValue(255267);	
				int cv255266 = locoRow.loco.getLocoCVValue(255266);	
				int cv255265 = locoRow.loco.getLocoCVValue(255265);	
				int cv255264 = locoRow.loco.getLocoCVValue(255264);	
				int cv255263 = locoRow.loco.getLocoCVValue(255263);	
				int cv255262 = locoRow.loco.getLocoCVValue(255262);	
				int cv255261 = locoRow.loco.getLocoCVValue(255261);	
				int cv1000257 = locoRow.loco.getLocoCVValue(1000257);
				int cv105 = locoRow.loco.getLocoCVValue(105);
				int cv106 = locoRow.loco.getLocoCVValue(106);
				// The 27 name values are collected in order, starting from CV1000261.
				int[] cvProjName = new int[27];
				for (int pn = 0; pn <= 26; pn++)
					cvProjName[pn] = locoRow.loco.getLocoCVValue(1000261 + pn);
		
				// Display
				int prdId = (cv255264 * 16777216) + (cv255263 * 65536) + (cv255262 * 256) + cv255261;
				String esuDecName = getESUDecoderTypeName(prdId);
				if ((esuDecName != null) && (esuDecName.length() > 0))
					xi += "Decoder Type " + esuDecName + "\n";
				// The three-part version line is always added, even when all three values are
				// zero.
				xi += cv255288 + "." + cv255287 + "." + cv255285 + "\n";
				if (cv255293 > 0) xi += "FW Type " + cv255293 + "\n";
				if (cv255280 > 0) xi += "Bootcode " + cv255280 + "." + cv255279 + "." + cv255277 + "\n";			
				if ((cv105 != 0) || (cv106 != 0)) {
					xi += "User Info (CV#105/106)" + cv105 + "/" + cv106;
				}
				
				// Only the four listed values add a sound-type line; any other positive value adds
				// nothing.
				if (cv1000257 > 0) {
					switch(cv1000257) {
						case 0x01: xi += "Sound Type: steam\n"; break;
						case 0x41: xi += "Sound Type: diesel\n"; break;
						case 0x81: xi += "Sound Type: electric\n"; break;
						case 0xc1: xi += "Sound Type: misc\n"; break;
					}
				}
				// Appends characters from cvProjName until it reads a zero or reaches the last
				// slot. For example, 65, 66, 0 give "Sound Name: AB"; a zero first value gives no
				// name line.
				int chCV, cvNameCh;
				chCV = 0;
				cvNameCh = cvProjName[chCV];
				if (cvNameCh > 0) {
					xi += "Sound Name: " + (char)cvNameCh;
					while ((cvNameCh != 0) &&
						   (chCV < cvProjName.length - 1)) {
						chCV++;
						cvNameCh = cvProjName[chCV];
						if (cvNameCh > 0) xi += (char)cvNameCh;
					}
					xi += "\n";
				}
			}
		}
		return xi;
	}
	
	/**
	 * Called when the Reset Decoder request is fulfilled successfully.
	 * Restores every CV from its loaded value and refreshes the address.
	 */
	public void continueOperationReset(int rc) {
		
		// A negative rc shows an error alert and leaves every CV value as it was.
		if (rc < 0) {
			Util.alert(main.topShell, SWT.ICON_ERROR, RTStrings.get().RT_Error, RTStrings.get().RT_FailedWrite + " rc=" + rc);
			return;
		}
		
		// Reload every CV from the loadedVal stored for that CV
		if (locoRow.loco.cvList.isEmpty() == false) {
			Iterator<LocoCV> itCV = locoRow.loco.cvList.iterator();
			while (itCV.hasNext()) {
				LocoCV locoCV = itCV.next();
				// Only CVs with a loadedVal of 0 or more are restored and marked 'C'; CVs with a
				// negative loadedVal keep their current value and state.
				if (locoCV.loadedVal >= 0) {
					locoCV.val = locoCV.loadedVal;
					locoCV.syncState = 'C';
				}
			}
			locoRow.updateAddr();
			setAddressColour();
			locoRow.setDirty(true);
		}		
	}

	/**
	 * Called when the Read Decoder Manufacturer request is fulfilled successfully.
	 * Update the drop-down lists.
	 */
	public void continueOperationReadManufacturer(int rc) {
		
		// A CV8 value of 0 or below, or one that findManufacturerById does not know, leaves the
		// form unchanged.
		int manId = locoRow.loco.getLocoCVValue(8);
		if (manId > 0) {
		
			Manufacturer man = Util.findManufacturerById(main, manId);
			if (man != null) {
				locoRow.loco.manufacturer = man.name;
				comboMan.setText(man.name);
				
				// Initialise the decoder type dropdown
				comboDecoderType.setText("");
				locoRow.loco.decoderType = "";
				
				String manAsTxt = null;
				if (locoRow.loco != null) manAsTxt = locoRow.loco.manufacturer;
				String[] decoderItems = Util.getDecoderTypes(main, manAsTxt);
				if (decoderItems == null) comboDecoderType.removeAll();
				else comboDecoderType.setItems(decoderItems);
				
				if (locoRow.loco != null) comboDecoderType.setText(locoRow.loco.decoderType);
				else comboDecoderType.setText("");
				
				// reflow the display, as the CV configuration details may have changed
				main.uiTop.uiRoster.locoDetail.recreateCfgTabs(main.uiTop.uiRoster);
				
				locoRow.setDirty(true);
			}
		}
	}

	/**
	 * Called when the Read Decoder Model request is fulfilled successfully.
	 * Check to see if the current manufacturer is Zimo, in which case we should 
	 * be able to read the decoder type, otherwise we cannot do anything yet.
	 */
	public String continueOperationReadDecoderModel(int overallRC) {
		
		// check the decoder model id as it was stored during the read
		String decType = getDecoderName();
		
		// getDecoderName returns a name or an empty string. An empty name leaves loco.decoderType
		// unchanged, although updateDecType and the tab rebuild still run when CV8 is 145.
		if (decType != null) {
			
			int manId = locoRow.loco.getLocoCVValue(8);
			if (manId == 145) {
				if ((decType != null) &&
					(decType.trim().length() > 0))
					locoRow.loco.decoderType = decType;
				locoRow.updateDecType();
				
				// reflow the display, as the CV configuration details may have changed
				main.uiTop.uiRoster.locoDetail.recreateCfgTabs(main.uiTop.uiRoster);
				// The listener is removed so that showing the new type does not run the
				// decoder-type branch again, which would repeat updateDecType and the tab rebuild.
				comboDecoderType.removeModifyListener(modListener);
				comboDecoderType.setText(locoRow.loco.decoderType);
				comboDecoderType.addModifyListener(modListener);
			}
		}
		// Returns the looked-up name, or an empty string, to the caller of this continuation.
		return decType;
	}
	
	/**
	 * Returns a provider name only when the first value is 145 and the second is 0 to 13; every
	 * other pair gives null.
	 */
	String getZimoSoundProvider(int cv105value, int cv106value) {
		if (cv105value != 145) return null;
		switch(cv106value) {
			case 0: return "Zimo";
			case 1: return "J. Doe";
			case 2: return "Bianchi";
			case 3: return "R. Roe";
			case 4: return "G. Smith";
			case 5: return "Artol";
			case 6: return "P. Novak";
			case 7: return "LeoSoundlab";
			case 8: return "Kim Taylor";
			case 9: return "Pat Walker";
			case 10: return "Digitrains";
			case 11: return "Raab Modellbaustudio";
			case 12: return "A. Schmidt";
			case 13: return "ExampleSound";
		}
		return null;  
	}
	
	/**
	 * Maps the combined four-byte product id built in getExtendedInfoText to a model name, or null
	 * when the id is not listed. Several ids give the same name.
	 */
	String getESUDecoderTypeName(int prdId) {
		switch(prdId) {
			case 0x100009a: return "LokSound 5 Micro DCC Direct";
			case 0x10000ae: return "LokPilot 5 Micro";
			case 0x10000af: return "LokPilot 5 Micro DCC";
			case 0x10000bc: return "LokSound 5 Nano DCC";
			case 0x10000bd: return "LokSound 5 Micro Kato";
			case 0x10000be: return "LokPilot 5 Fx";
			case 0x10000bf: return "LokPilot 5 Fx DCC";
			case 0x10000d1: return "LokPilot 5 Fx";
			case 0x10000d2: return "LokPilot 5 Fx DCC";		
			case 0x10000d8: return "LokSound 5 Micro DCC Atlas";
			case 0x10000e2: return "LokSound 5 L";
			case 0x10000e3: return "LokSound 5 L DCC";
			case 0x10000e4: return "LokSound 5 Nano DCC Next18";		
			case 0x10000fb: return "LokSound 5 Micro DCC Atlas S2";
			case 0x10000fc: return "LokPilot 5 Nano DCC";
		
			case 0x200003D: return "LokSound 4";
			case 0x2000041: return "LokSound 4 Micro";
			case 0x2000044: return "LokSound 4 M4";
			case 0x2000047: return "LokSound 4";
			case 0x200004B: return "LokSound 4 XL";
			case 0x2000059: return "LokSound 4 M4 OEM";
			case 0x2000068: return "LokSound 4 M4";
			case 0x200006A: return "LokSound 4";
			case 0x200006D: return "LokSound 4 XL";
			case 0x2000070: return "LokSound 4 L";
			case 0x2000073: return "LokSound 4 M4 OEM";
			case 0x2000078: return "LokSound 4 Micro";
			case 0x2000096: return "LokSound 5";
			case 0x200009b: return "LokSound 5 Micro";
			case 0x200009c: return "LokSound 5 DCC";
			case 0x200009d: return "LokSound 5 L";
			case 0x200009e: return "LokSound 5 Micro DCC";
			case 0x200009f: return "LokSound 5 XL";
			case 0x20000a0: return "LokSound 5 L DCC";
			case 0x20000a6: return "LokSound 5 MKL";
			case 0x20000a8: return "LokPilot 5";
			case 0x20000a9: return "LokPilot 5 MKL";
			case 0x20000aa: return "LokPilot 5 DCC";
			case 0x20000ac: return "LokPilot 5 Micro Next18";
			case 0x20000ad: return "LokPilot 5 Micro Next18 DCC";
			case 0x20000b0: return "LokPilot 5 MKL DCC";
			case 0x20000b1: return "LokPilot 5 L";
			case 0x20000b2: return "LokPilot 5 L DCC";
			case 0x20000b3: return "LokPilot 5 Fx Micro";
			case 0x20000b4: return "LokPilot 5 Fx Micro DCC";
			case 0x20000b8: return "LokPilot 5 Fx Micro Next18";				case 0x20000b9: return "LokPilot 5 Fx Micro Next18 DCC";
			case 0x20000c5: return "LokSound 5 Fx";
			case 0x20000c6: return "LokSound 5 Fx DCC";
			case 0x20000cc: return "LokPilot 5";
			case 0x20000cd: return "LokPilot 5 MKL";
			case 0x20000ce: return "LokPilot 5 DCC";
			case 0x20000cf: return "LokPilot 5 L";
			case 0x20000d0: return "LokPilot 5 L DCC";
			case 0x20000d3: return "LokPilot 5 MKL DCC";
		
			case 0x20000da: return "LokSound 5";
			case 0x20000db: return "LokSound 5 DCC";
			case 0x20000dc: return "LokSound 5 MKL";
			case 0x20000dd: return "LokSound 5 L";
			case 0x20000de: return "LokSound 5 L DCC";
			case 0x20000f0: return "LokPilot 5 L";
			case 0x20000f1: return "LokPilot 5 L DCC";
			case 0x20000f7: return "LokSound 5";
			case 0x20000f8: return "LokSound 5 DCC";
			case 0x20000f9: return "LokSound 5 MKL";
		}
		
		return null;
	}
	
	
	/**
	 * Maps CV250 to a model name only when the stored CV8 value is 145, and returns an empty
	 * string otherwise or for an unlisted CV250. Some names appear under more than one value.
	 */
	public String getDecoderName() {
		String decType = "";
		int manId = locoRow.loco.getLocoCVValue(8);
		if (manId == 145) {
			// Decode model from CV#250
			int cv250 = locoRow.loco.getLocoCVValue(250);
			switch (cv250) {
				case 0x01: decType = "MS500"; break;
				case 0x02: decType = "MS480"; break;
				case 0x03: decType = "MS490"; break;
				case 0x04: decType = "MS440"; break;
				case 0x05: decType = "MS580"; break;
				case 0x06: decType = "MS450"; break;
				case 0x07: decType = "MS990"; break;
				case 0x08: decType = "MS590"; break;
				case 0x09: decType = "MS950"; break;
				case 0x0A: decType = "MS560"; break;
				case 0x0B: decType = "MS001"; break;
				case 0x0C: decType = "MS491"; break;
				case 0x0D: decType = "MS581"; break;
				case 0x0E: decType = "MS540"; break;
				case 0x0F: decType = "MS591"; break;
				case 0x10: decType = "MS481"; break;
				case 0x11: decType = "MS501"; break;
				case 0x12: decType = "MS920"; break;
				case 0x13: decType = "MS420"; break;
				case 0x40: decType = "FS850"; break;
				case 0x41: decType = "FS890"; break;
				case 0x42: decType = "FS840"; break;
				case 0x77: decType = "MN140"; break;
				case 0x78: decType = "MN250"; break;
				case 0x79: decType = "MN150"; break;
				case 0x7A: decType = "MN160"; break;
				case 0x7B: decType = "MN340"; break;
				case 0x7C: decType = "MN170"; break;
				case 0x7D: decType = "MN300"; break;
				case 0x7E: decType = "MN330"; break;
				case 0x7F: decType = "MN180"; break;
				case 0x82: decType = "MX630"; break;
				case 0x84: decType = "MX623"; break;
				case 0x85: decType = "MX633"; break;
				case 0x86: decType = "MX634"; break;
				case 0x87: decType = "MX635"; break;
				case 0x88: decType = "MX636"; break;
				case 0x89: decType = "MX637"; break;
				case 0xA0: decType = "MX660"; break;
				case 0xA6: decType = "MX600"; break;
				case 0xAB: decType = "MX671"; break;
				case 0xAF: decType = "MX675"; break;				
				case 0xB1: decType = "MX617"; break;
				case 0xB4: decType = "MX688"; break;
				case 0xB5: decType = "MX618"; break;
				case 0xB6: decType = "MX682"; break;
				case 0xB7: decType = "MX689"; break;
				case 0xB9: decType = "MX685"; break;
				case 0xBA: decType = "MX605N"; break;
				case 0xBB: decType = "MX605FL"; break;
				case 0xBC: decType = "MX605SL"; break;
				case 0xBD: decType = "MX605"; break;
				case 0xBE: decType = "MX659"; break;
				case 0xC0: decType = "MX622"; break;
				case 0xC1: decType = "MX638"; break;
				case 0xC2: decType = "MX615"; break;
				case 0xC3: decType = "MX616"; break;
				case 0xC5: decType = "MX617"; break;
				case 0xC7: decType = "MX600"; break;
				case 0xD2: decType = "MX640"; break;
				case 0xD3: decType = "MX630"; break;
				case 0xD4: decType = "MX632"; break;
				case 0xD5: decType = "MX631"; break;				
				case 0xD6: decType = "MX642"; break;
				case 0xD7: decType = "MX643"; break;
				case 0xD8: decType = "MX647"; break;
				case 0xD9: decType = "MX646"; break;
				case 0xDA: decType = "MX630"; break;
				case 0xDB: decType = "MX631"; break;
				case 0xDC: decType = "MX632"; break;
				case 0xDD: decType = "MX645"; break;
				case 0xDE: decType = "MX644"; break;
				case 0xDF: decType = "MX621"; break;
				case 0xE0: decType = "MX695"; break;
				case 0xE1: decType = "MX648"; break;
				case 0xE2: decType = "MX685"; break;
				case 0xE3: decType = "MX695"; break;
				case 0xE4: decType = "MX681"; break;
				case 0xE5: decType = "MX695N"; break;
				case 0xE6: decType = "MX696"; break;
				case 0xE7: decType = "MX696N"; break;
				case 0xE8: decType = "MX686"; break;
				case 0xE9: decType = "MX622"; break;
				case 0xEA: decType = "MX623"; break;
				case 0xEB: decType = "MX687"; break;
				case 0xEC: decType = "MX621"; break;
				case 0xED: decType = "MX633"; break;
				case 0xEE: decType = "MX820"; break;
				case 0xF0: decType = "MX634"; break;
				case 0xF1: decType = "MX686"; break;
				case 0xF2: decType = "MX820"; break;
				case 0xF3: decType = "MX618"; break;
				case 0xF5: decType = "MX697"; break;
				case 0xF6: decType = "MX658"; break;
				case 0xF7: decType = "MX688"; break;
				case 0xF8: decType = "MX821"; break;
				case 0xF9: decType = "MX648"; break;
				case 0xFA: decType = "MX699"; break;
				case 0xFD: decType = "MX649"; break;
				case 0xFE: decType = "MX697"; break;
			}
		}
		return decType;
	}
	
	/**
	 * Maps CV254 to a class name for the project-info line in getExtendedInfoText, and returns
	 * null for unlisted values so that nothing is appended.
	 */
	String getClassFromCV254(int cv254) {
		switch (cv254) {
			case 0x01: return "SR Lord Nelson";
			case 0x02: return "LY 3F";
			case 0x03: return "LSWR M7";
			case 0x04: return "Class 04 / 03 / 05 Diesel";
			case 0x05: return "SECR N Woolwich";
			case 0x06: return "LSWR N15 King Arthur";
			case 0x07: return "SR Merchant Navy";
			case 0x08: return "Class 08 Diesel";
			case 0x09: return "SECR Wainwirght P";
			case 0x0A: return "SR Q1";
			case 0x0B: return "LSWR S15 Urie/Maunsell";
			case 0x0C: return "SR Schools";
			case 0x0D: return "SR USA Tank S100";
			case 0x0E: return "Class 14 Diesel Teddy Bear";
			case 0x0F: return "LSWR T9";
			case 0x10: return "Wickham Trolley";
			case 0x11: return "Class 17 Diesel Clayton";
			case 0x12: return "Windhoff MPV";
			case 0x14: return "Class 20 Diesel";
			case 0x15: return "LNER A5 Robinson";
			case 0x16: return "Class 22 Diesel Baby Warship";
			case 0x17: return "Class 23 Diesel Baby Deltic";
			case 0x18: return "Class 24 Diesel";
			case 0x1A: return "Fell";
			case 0x1C: return "Class 28 Diesel MetroVickers";
			case 0x1D: return "Class 29 Diesel";
			case 0x1F: return "Class 31 Diesel";
			case 0x20: return "ES1 Electric Shunting Locomotive";
			case 0x21: return "Class 33 Diesel Crompton";
			case 0x22: return "LMS Turbolocomotive";
			case 0x23: return "Class 35 Diesel Hymek";
			case 0x24: return "Locomotion No1";
			case 0x25: return "Class 37 Diesel";
			case 0x26: return "Australian XPT/HST";
			case 0x27: return "GWR 4575 Small Prairie";
			case 0x28: return "Class 40 Diesel";
			case 0x29: return "Class 41 Diesel Warship";
			case 0x2A: return "Class 42 Diesel Warship";
			case 0x2C: return "Class 44 Diesel Peak";
			case 0x2F: return "Class 47 Diesel";
			case 0x30: return "Fowler Diesel 0-4-0DM";
			case 0x31: return "LSWR Adams T3";
			case 0x32: return "Class 50 Diesel";
			case 0x34: return "Class 52 Diesel Western";
			case 0x35: return "Class 53 Diesel Falcon";
			case 0x38: return "Class 56 Diesel";
			case 0x39: return "Class 57 Diesel";
			case 0x3A: return "Class 58 Diesel";
			case 0x3B: return "Class 59 Diesel";
			case 0x3C: return "Class 60 Diesel";
			case 0x42: return "Class 66 Diesel";
			case 0x44: return "Class 68 Diesel";
			case 0x46: return "Class 70 Diesel";
			case 0x47: return "Class 71 Electric Hybrid";
			case 0x49: return "Class 73 Hybrid";
			case 0x56: return "Class 86 Electric";
			case 0x5A: return "Class 90 Electric";
			case 0x69: return "Class 105 DMU";
			case 0x6C: return "Class 108 DMU";
			case 0x75: return "Class 117 DMU";
			case 0x7A: return "Class 122 Bubble Car";
			case 0x7D: return "BR Standard 9F";
			case 0x7E: return "LNER D11 / GCR 11F";
			case 0x7F: return "GSR Steam Sentinel";
			case 0x80: return "Class 128 DPU Parcels";
			case 0x82: return "BR Standard 4MT";
			case 0x83: return "BR Standard 5MT";
			case 0x84: return "SDJR 7F";
			case 0x85: return "Andrew Barclay";
			case 0x86: return "BR Standard 7 Britannia";
			case 0x87: return "BR Standard 8 Duke";
			case 0x88: return "Austerity J94 Tank";
			case 0x89: return "Narrow Gauge / Baldwin";
			case 0x8A: return "Peckett";
			case 0x8B: return "BR Standard 6 Clan";
			case 0x8C: return "BR Standard 3MT";
			case 0x8D: return "SR Battle of Britain / West Country Class";
			case 0x8E: return "LSWR Beattie Well Tank";
			case 0x8F: return "SECR Wainwright C";
			case 0x90: return "SECR Wainwright D";
			case 0x91: return "Class 55 Diesel Deltic";
			case 0x92: return "Diesel Sentinel";
			case 0x93: return "SECR Wainwirght H";
			case 0x94: return "Class 43 DMU HST/Intercity";
			case 0x95: return "Lion Steam";
			case 0x96: return "Class 150 DMU";
			case 0x97: return "LNER A1";
			case 0x98: return "LNER A2";
			case 0x99: return "LNER A3";
			case 0x9A: return "LNER A4";
			case 0x9B: return "LNER Thompson B1";
			case 0x9D: return "LNER B12";
			case 0x9E: return "Class 158 DMU";
			case 0x9F: return "LNER B17 Footballers";
			case 0xA0: return "LSWR Adams B4";
			case 0xA1: return "LNER D49 Hunt";
			case 0xA2: return "LNER G5";
			case 0xA3: return "LNER J15 / GER Y14";
			case 0xA4: return "LNER J27 / NER P3";
			case 0xA5: return "LNER J36";
			case 0xA6: return "LNER J50";
			case 0xA7: return "LNER K1";
			case 0xA8: return "LNER K4";
			case 0xA9: return "LNER N7";
			case 0xAA: return "LNER J70 Tram";
			case 0xAB: return "LNER Thompson O1";
			case 0xAC: return "LNER J72";
			case 0xAD: return "LNER O2 Tango";
			case 0xAE: return "LNER Robinson O4";
			case 0xAF: return "LNER J52 Saddle";
			case 0xB0: return "LNER Raven Q6";
			case 0xB1: return "LNER V2";
			case 0xB2: return "LNER W1 Compound Hush Hush";
			case 0xB3: return "Caledonian Class 812";
			case 0xB4: return "LNWR Webb Coal Tank";
			case 0xB5: return "LNWR G2 Super-D";
			case 0xB6: return "LNER Steam Sentinel";
			case 0xB7: return "GNR Stirling Single";
			case 0xB9: return "London Underground / Tube";
			case 0xBA: return "Class 390 EMU Pendolino";
			case 0xBB: return "SR EMU";
			case 0xBC: return "Class 350 EMU Desiro";
			case 0xBD: return "Hitachi 800 IET Hybrid";
			case 0xBE: return "SR EMU 2-BIL";
			case 0xBF: return "North Eastern Railcar";
		
			case 0xC0: return "Thomas the Tank Engine";
			case 0xC1: return "Spitfire";
			case 0xC2: return "Stephensons Rocket";
			case 0xC3: return "Hogwarts Castle";
			case 0xC4: return "Chinese QJ";
			case 0xC5: return "WD 2-8-0";
		
			case 0xC9: return "Bulleid Diesel 1-Co-Co-1";
		
			case 0xCD: return "Class 205 DMU Thumper";
		
			case 0xD2: return "Midland Johnson 1P 0-4-4T";
			case 0xD3: return "LMS Ivatt 2MT";
			case 0xD4: return "LMS 3F / Jinty";
			case 0xD5: return "LMS Stanier 8F 2-8-0";
			case 0xD6: return "LMS Black 5";
			case 0xD7: return "LMS Hughes Crab";
			case 0xD8: return "LMS Duchess";
			case 0xD9: return "LMS Fairburn Tank";
			case 0xDA: return "LMS Fowler Tank";
			case 0xDB: return "LMS Beyer Garratt";
			case 0xDC: return "Class 220/221 DMU Voyager";
			case 0xDD: return "LMS Jubilee";
			case 0xDE: return "LMS Midland Compound 1000";
			case 0xDF: return "LMS Patriot / Royal Scot";
			case 0xE0: return "LMS Princess / Coronation";
			case 0xE1: return "LMS 4F";
			case 0xE2: return "LBSCR H2 Atlantic";
		
			case 0xE6: return "GWR Diesel Railcar";
			case 0xE7: return "GWR 14XX";
			case 0xE8: return "GWR 2251 Collett Goods";
			case 0xE9: return "GWR 28XX";
			case 0xEA: return "GWR 42XX/52XX/72XX";
			case 0xEB: return "GWR Mogul 43XX";
			case 0xEC: return "GWR 56XX";
			case 0xED: return "GWR 94XX Pannier";
			case 0xEE: return "GWR Castle";
			case 0xEF: return "GWR 37XX City";
			case 0xF0: return "GWR 32XX Earl / Dukedog";
			case 0xF1: return "GWR Hall";
			case 0xF2: return "GWR 6000 King";
			case 0xF3: return "GWR Manor";
			case 0xF4: return "GWR 57XX Pannier";
			case 0xF5: return "GWR Prairie";
			case 0xF6: return "GWR Steam Railmotor";
		
			case 0xFA: return "LBSCR E4";
			case 0xFB: return "Class 251 DMU Blue Pullman";
			case 0xFC: return "LBSCR Terrier";
		}
		
		return null;
	}
}
