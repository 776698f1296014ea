/*
 * Builds and drives a table of one locomotive's decoder CVs, with one row per CV. Each row shows
 * the CV's value, inline read/write controls, name, loaded and last-written values, a description
 * marker and eight clickable bit images. reload() fills the table first from the decoder type's CV
 * list, then from the loco's own CVs that the decoder list lacks, applying the filter combo and
 * the hide-unknown checkbox; it also refills sheetCVs, the list shared with the footer, in step
 * with the rows. Selecting one row places a text editor and Read/Write buttons over it, and
 * editing that text or clicking a bit image writes straight into the loco's CV and marks the row
 * dirty. Read and write requests go to main.startCVOperation as CVOperation objects, and
 * continueOperationReadOne/WriteOne later update whichever single row is selected when they run.
 * Every handler turns column 0's text back into a CV number with the same dotted-number parsing.
 */
package uk.co.zenvoza.UI.decoderCfg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.objects.DecoderCV;
import uk.co.zenvoza.objects.DecoderType;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.SheetCV;
import uk.co.zenvoza.util.CVOperation;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.HoverBox;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

/**
 * Holds the widgets, filter state and shared sheetCVs list for one loco's CV page. The anonymous
 * listeners below are field initialisers, so they already exist when the constructor body runs and
 * can be attached at its end.
 */
public class UILocoCVs
{
	/**
	 * Supplies the fonts, the images in yci, the top shell and startCVOperation used throughout.
	 */
	private PCTMain       main;
	public	UILocoRow     locoRow;		//needed to get loco values and send read/writes

	/**
	 * Container from CtlUtil.createTComp; every widget here, footer included, is placed inside it
	 * with FormAttachments.
	 */
	public	Composite     tComp;
	/**
	 * Multi-select table with 16 columns: 0 CV number, 1 value, 2 and 3 host the inline Read/Write
	 * buttons, 4 name, 5 loaded value, 6 last known written value, 7 description marker, 8 to 15
	 * bits 7 down to 0.
	 */
	Table                 tabCVs;
	TableColumn           tcCVNum;
	TableColumn           tcCVValue;
	TableColumn           tcButRead;
	TableColumn           tcButWrite;
	TableColumn           tcCVName;
	TableColumn           tcCVCfgValue;
	TableColumn           tcCVLastKnownValue;
	TableColumn           tcDesc;
	/**
	 * Entry i is titled Bit(7 - i), so tcBits[0] is Bit7 at table column 8 and tcBits[7] is Bit0
	 * at column 15.
	 */
	TableColumn           tcBits[];
	/**
	 * The inline editors exist only while exactly one row is selected; otherwise all six fields
	 * are null, and removeCurrentCellEditors resets them together.
	 */
	TableEditor           edCVValue;
	Text                  txtCVValue;
	TableEditor           edButRead;
	Button                butRead;
	TableEditor           edButWrite;
	Button                butWrite;
	
	Label                 labFilter;
	Combo                 comboFilter;
	/**
	 * Filter codes stored in filter. The combo lists its items in a different order, so
	 * modListener maps the chosen text, not the index, to one of these.
	 */
	static final int      FILTER_ALL                = 0;
	static final int      FILTER_UNSURE             = 1;
	static final int      FILTER_UNWRITTEN          = 2;
	static final int      FILTER_DIFF_FROM_LOAD     = 3;
	/**
	 * Read by reload for every row; starts as FILTER_ALL.
	 */
	int                   filter;
	
	Button butExport;
	Button butReadSel;
	Button butWriteSel;
	
	/**
	 * One entry per visible row, in row order. The same list object is handed to the footer at
	 * construction, so reload clears and refills it instead of replacing it.
	 */
	private List<SheetCV> sheetCVs;
	/**
	 * Shows the row count that reload puts in cvCount, and is passed to each CVOperation started
	 * here.
	 */
	private UIFooter      uiFooter;
	
	/**
	 * When true, reload hides CVs that the decoder type does not define and whose value is 0; CVs
	 * the decoder defines are never hidden by it.
	 */
	private boolean       hideUnknownCVs = true;
	Button                chkbxHideUnknownCVs;

	/**
	 * Builds the layout, fills the table once, then attaches the listeners. Attaching them last
	 * means the combo's initial setText and the first reload do not fire modListener or the
	 * selection handlers.
	 */
	public UILocoCVs(PCTMain main, Composite parent, Loco loco, UILocoRow locoRow)
	{
		this.main						= main;
		this.locoRow					= locoRow;
		this.edCVValue					= null;
		this.txtCVValue					= null;
		this.edButRead					= null;
		this.butRead					= null;
		this.edButWrite					= null;
		this.butWrite					= null;
		this.filter                     = FILTER_ALL;

		tComp							= CtlUtil.createTComp(parent);
		
		sheetCVs                        = new ArrayList<SheetCV>();
		
		// The footer is created before the table because the table's bottom edge attaches to
		// uiFooter.comp.
		uiFooter                        = CtlUtil.createUIFooter(main, tComp, sheetCVs, locoRow);
		
		labFilter                       = CtlUtil.createPrompt(main, tComp, SWT.NONE, RTStrings.get().RT_PromptCVsFilter, 
				                                               new FormAttachment(0, Common.STANDARD_H_MARGIN),
		                                                       new FormAttachment(0, Common.STANDARD_V_MARGIN),
		                                                       null,
		                                                       null,
		                                                       Common.SZ50, Common.FIELD_HEIGHT);
		// Passing null restores the default background for the label.
		labFilter.setBackground(null);
		comboFilter                     = CtlUtil.createDropDown(main, tComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, null, 
				                                                 new FormAttachment(labFilter, Common.STANDARD_H_SEPARATION), 
	                                                             new FormAttachment(0, Common.STANDARD_V_MARGIN),
	                                                             null,
	                                                             null,
	                                                             Common.SZ500,
	                                                             Common.FIELD_HEIGHT);
		// These item texts double as the keys that modListener compares against to choose the
		// filter code.
		comboFilter.setItems(new String[] {RTStrings.get().RT_CVFilterShowAll, 
				                           RTStrings.get().RT_CVFilterShowOnlyUnwritten, 
				                           RTStrings.get().RT_CVFilterShowAllUnsure,
				                           RTStrings.get().RT_CVFilterShowDiffsFromLoad});
		comboFilter.setText(RTStrings.get().RT_CVFilterShowAll);
		
		chkbxHideUnknownCVs = CtlUtil.createButton(main, tComp, SWT.CHECK, RTStrings.get().RT_HideUnknownCVs, null,
                "",
                new FormAttachment(comboFilter, Common.STANDARD_H_MARGIN),
                new FormAttachment(0, Common.STANDARD_V_MARGIN),
                null,
                null,
                -1, Common.FIELD_HEIGHT);
		// Starts checked, matching the initial hideUnknownCVs value of true.
		chkbxHideUnknownCVs.setSelection(hideUnknownCVs);
		
		
		// The three push buttons chain leftwards from the right margin: Export at the edge, Write
		// Selected to its left, and Read Selected to the left of that.
		butExport = CtlUtil.createButton(main, tComp, SWT.PUSH, RTStrings.get().RT_ExportAllCVs, main.yci.get(YCImages.EXPORT_20),
				                         null,
				                         null,
				                         new FormAttachment(0, Common.STANDARD_V_MARGIN),
				                         new FormAttachment(100, -Common.STANDARD_H_MARGIN),
				                         null,
				                         -1,
				                         Common.STACKED_BUTTON_HEIGHT);
		butWriteSel = CtlUtil.createButton(main, tComp, SWT.PUSH, RTStrings.get().RT_WriteSelelectedCVs, main.yci.get(YCImages.WRITE_20),
                null,
                null,
                new FormAttachment(0, Common.STANDARD_V_MARGIN),
                new FormAttachment(butExport, -Common.STANDARD_H_SEPARATION),
                null,
                -1,
                Common.STACKED_BUTTON_HEIGHT);
		butReadSel = CtlUtil.createButton(main, tComp, SWT.PUSH, RTStrings.get().RT_ReadSelelectedCVs, main.yci.get(YCImages.READ_20),
                null,
                null,
                new FormAttachment(0, Common.STANDARD_V_MARGIN),
                new FormAttachment(butWriteSel, -Common.STANDARD_H_SEPARATION),
                null,
                -1,
                Common.STACKED_BUTTON_HEIGHT);

		// MULTI lets several rows be chosen for the Read/Write Selected buttons, while the inline
		// editors appear only for a single selection.
		tabCVs = new Table(tComp,
				             SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tabCVs.setFont(main.fontNormal);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN);
		// The table starts 15 pixels below the filter combo and stretches to just above the
		// footer.
		fd.top = new FormAttachment(comboFilter, 15);
		fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
		fd.bottom = new FormAttachment(uiFooter.comp, -Common.STANDARD_V_MARGIN);
		tabCVs.setLayoutData(fd);
		tabCVs.setHeaderVisible(true);
		tabCVs.setLinesVisible(true);
		
		this.tcCVNum                    = new TableColumn(tabCVs, SWT.NONE);
		tcCVNum.setText(RTStrings.get().RT_CVTableCVNumber);
		tcCVNum.setWidth(Common.SZ150);
		tcCVNum.setResizable(true);
		
		this.tcCVValue                  = new TableColumn(tabCVs, SWT.NONE);
		tcCVValue.setText(RTStrings.get().RT_CVTableCVValue);
		tcCVValue.setWidth(Common.SZ45);
		tcCVValue.setResizable(true);
		
		this.tcButRead                  = new TableColumn(tabCVs, SWT.NONE);
		tcButRead.setText(RTStrings.get().RT_Read);
		tcButRead.setWidth(Common.SZ75);
		tcButRead.setResizable(true);
		
		this.tcButWrite                  = new TableColumn(tabCVs, SWT.NONE);
		tcButWrite.setText(RTStrings.get().RT_Write);
		tcButWrite.setWidth(Common.SZ75);
		tcButWrite.setResizable(true);

		this.tcCVName                   = new TableColumn(tabCVs, SWT.NONE);
		tcCVName.setText(RTStrings.get().RT_CVTableCVName);
		tcCVName.setWidth(Common.SZ400);
		tcCVName.setResizable(true);

		this.tcCVCfgValue               = new TableColumn(tabCVs, SWT.NONE);
		tcCVCfgValue.setText(RTStrings.get().RT_CVTableCVCfgValue);
		tcCVCfgValue.setWidth(Common.SZ80);
		tcCVCfgValue.setResizable(true);

		this.tcCVLastKnownValue         = new TableColumn(tabCVs, SWT.NONE);
		tcCVLastKnownValue.setText(RTStrings.get().RT_CVTableCVLastKnownValue);
		tcCVLastKnownValue.setWidth(Common.SZ175);
		tcCVLastKnownValue.setResizable(true);

		this.tcDesc                     = new TableColumn(tabCVs, SWT.NONE);
		tcDesc.setText(RTStrings.get().RT_CVTableDesc);
		tcDesc.setWidth(Common.SZ80);
		tcDesc.setResizable(true);
		
		// The eight bit columns are added after the eight fixed ones, giving the 16 columns that
		// each row's colData array fills.
		tcBits                          =  new TableColumn[8];
		for(int bLoop = 0; bLoop < 8; bLoop++)
		{
			this.tcBits[bLoop]          = new TableColumn(tabCVs, SWT.CENTER);
			this.tcBits[bLoop].setWidth(Common.SZ35);
			// Headers count down from Bit7, so the bits read left to right from most to least
			// significant.
			this.tcBits[bLoop].setText("Bit" + (7 - bLoop));
		}

		// reload needs every column to exist, since it sets text and images up to column 15.
		reload();
		
		// MouseDown handles clicks on the description and bit cells; the selection listener builds
		// the inline editors.
		tabCVs.addListener(SWT.MouseDown, cellSelListener);
		tabCVs.addSelectionListener(tabSelListener);

		comboFilter.addModifyListener(modListener);

		butExport.addSelectionListener(selListener);
		butWriteSel.addSelectionListener(selListener);
		butReadSel.addSelectionListener(selListener);
		
		chkbxHideUnknownCVs.addSelectionListener(selListener);
	}

	/**
	 * Rebuilds every row from the loco and its decoder type and keeps the scroll position. Each
	 * caller here except the constructor removes the inline editors first, because removeAll
	 * disposes the rows they are attached to.
	 */
	void reload()
	{
		// The top index is read before removeAll and restored after the rebuild so the view stays
		// where the user scrolled; 0 is not restored since it is already the default.
		final int topRow				= tabCVs.getTopIndex();
		tabCVs.removeAll();
		tabCVs.setRedraw(false);
		this.sheetCVs.clear();

		// decType stays null when there is no loco or no decoder type, which sends every CV to the
		// undefined pass below.
		DecoderType decType = null;
		if(locoRow.loco != null && locoRow.loco.decoderType != null)
			decType = Util.findDecoderType(main, locoRow.loco.manufacturer, locoRow.loco.decoderType);
		
		// cvCount totals the decoder CVs plus the loco CVs the decoder list lacks; for example, 40
		// decoder CVs and a loco holding 3 CVs outside that list give 43. When the decoder list is
		// missing or empty, it is the loco's CV count.
		int cvCount = 0;
		//check for bad config
		if(decType == null || decType.cvList == null || decType.cvList.isEmpty())
		{
			if(locoRow.loco != null && locoRow.loco.cvList != null && (!locoRow.loco.cvList.isEmpty()))
				cvCount = locoRow.loco.cvList.size();
		}
		else
		{
			cvCount = decType.cvList.size();
			if(locoRow.loco != null)
			{
    	    	// For each loco CV, a linear search of the decoder list decides whether it counts
    	    	// as extra.
    	    	for(Iterator itL = locoRow.loco.cvList.iterator(); itL.hasNext();)
    	    	{
    	    		LocoCV locCV = (LocoCV)itL.next();
    	    		boolean found = false;
    	    		for(Iterator itD = decType.cvList.iterator(); itD.hasNext();)
    	    		{
    	    			DecoderCV decCV = (DecoderCV)itD.next();
    	    			if(decCV.num == locCV.num)
    	    			{
    	    				found = true;
    	    				break;
    	    			}
    	    		}
    	    		if(!found)
    	    			cvCount++;
    	    	}
			}
		}
		
		int row = 0;
		// First pass: decoder-defined CVs in decoder-list order. decType is non-null only when
		// locoRow.loco was non-null at lookup, so the loco calls below always have a loco.
		if(decType != null && decType.cvList != null && (!decType.cvList.isEmpty()))
		{
    	    for(Iterator it = decType.cvList.iterator(); it.hasNext();)
    	    {
    	    	DecoderCV decCV = (DecoderCV)it.next();
    	    	LocoCV locCV = locoRow.loco.getLocoCV(decCV.num);
    	    	
    	    	// A decoder CV with no loco entry shows value 0 and '?' in the loaded and
    	    	// last-written columns, and its loaded value stays LocoCV.UNKNOWN for the diff
    	    	// filter.
    	    	final int useCVVal;
    	    	if(locCV == null)
    	    		useCVVal	= 0;
    	    	else
    	    		useCVVal	= locCV.val;
    	    	int useLoadedVal = LocoCV.UNKNOWN;
    	    	if(locCV != null)
    	    		useLoadedVal = locCV.loadedVal;

    	    	final char syncState = locoRow.loco.getCVSyncState(decCV.num);
    	    	boolean inc = true;
    	    	// FILTER_UNSURE keeps rows whose sync state is 'U' or '?', FILTER_UNWRITTEN keeps
    	    	// only 'U', and FILTER_DIFF_FROM_LOAD keeps rows whose value differs from the
    	    	// loaded value; for example, value 3 with loaded value 3 is dropped.
    	    	if(filter != FILTER_ALL)
    	    	{
    	    		switch(filter)
    	    		{
    	    		case FILTER_ALL:
    	    			break;
    	    		case FILTER_UNSURE:
    	    			if(!(syncState == 'U' || syncState == '?'))
    	    				inc = false;
    	    			break;
    	    		case FILTER_UNWRITTEN:
    	    			if(syncState != 'U')
    	    				inc = false;
    	    			break;
    	    		case FILTER_DIFF_FROM_LOAD:
    	    			if(useCVVal == useLoadedVal)
        	    			inc = false;
      	    			break;
    	    		}
    	    		
    	    	}
    	    	if(inc)
    	    	{
    	   			// The SheetCV is added only for an included row, just before its TableItem,
    	   			// which keeps sheetCVs index-aligned with the table rows.
    	   			this.sheetCVs.add(new SheetCV(decCV.num, SheetCV.ALL_BITS));
    	    	    // Indexes 0 to 15 match the table columns; 2 and 3 stay empty because the
    	    	    // inline buttons cover them.
    	    	    String     colData[]   = new String[16];
            		colData[0]             = Util.formatCVNumForDisplay(decCV.num);
            		colData[1]             = "" + useCVVal;
            		colData[2]             = "";
            		colData[3]             = "";
            		colData[4]             = decCV.name;
            		colData[5]             = "" + (locCV == null ? "?" : locCV.loadedValForDisplay());
            		colData[6]             = "" + (locCV == null ? "?" : locCV.lastKnownWriteValForDisplay());
            		// A blank or whitespace-only description counts as none, so no info image
            		// appears in column 7 and a click there does nothing.
            		String desc            = decCV.desc;
            		if(desc == null)
            			desc               = "";
            		else if(desc.trim().length() == 0)
            			desc               = "";
            		
            		for(int bLoop = 0; bLoop < 8; bLoop++)
            			colData[8 + bLoop] = "";


            		final TableItem ti = new TableItem(tabCVs, SWT.NONE);
        			ti.setText(colData);
        			// The info image marks the cells that cellSelListener opens on click.
        			if(desc.length() > 0)
        				ti.setImage(7, main.yci.get(YCImages.MORE_INFO));
        			
        			// Column 8 + bLoop shows bit 7 - bLoop; for value 5 (binary 00000101), columns
        			// 13 and 15 show the checked image and the others the unchecked one.
        			for(int bLoop = 0; bLoop < 8; bLoop++)
        			{
        				final boolean isOn = Util.isBitSet(useCVVal, 7 - bLoop);
        				if(isOn)
        					ti.setImage(8 + bLoop, main.yci.get(YCImages.CHKBOX_Y));
        				else
        					ti.setImage(8 + bLoop, main.yci.get(YCImages.CHKBOX_N));
        			}

        			// Column 1 is coloured by sync state. Column 5 takes the 'R' colour when the
        			// value text differs from the loaded-value text; a CV with no loco entry,
        			// showing "0" against "?", is always coloured this way.
        			Util.setSyncColour(main, ti, 1, syncState);
       				if(colData[1].compareTo(colData[5]) != 0)
       					Util.setSyncColour(main, ti, 5, 'R');
        			
        			row++;
    	    	}
    	    }
		}
		// Second pass: loco CVs that the decoder list lacks, each labelled with the undefined-CV
		// text and given no description.
		if(locoRow.loco != null)//add in undefined CVs
		{
    	    for(Iterator itL = locoRow.loco.cvList.iterator(); itL.hasNext();)
    	    {
    	    	LocoCV locCV = (LocoCV)itL.next();

    	    	//is this CV one we already did above because it was in the list of DecoderCVs?
    	    	boolean found = false;
    	    	// The labelled break leaves both the search loop and the enclosing if as soon as a
    	    	// match is found.
    	    	searchDone:
        	    if(decType != null && decType.cvList != null && (!decType.cvList.isEmpty()))
        		{
        	    	for(Iterator itD = decType.cvList.iterator(); itD.hasNext();)
        	    	{
        	    		DecoderCV decCV = (DecoderCV)itD.next();
        	    		if(decCV.num == locCV.num)
        	    		{
        	    			found = true;
        	    			break searchDone;
        	    		}
        	    	}
        		}
    	    	
    	    	if(!found)
    	    	{
                	final int useCVVal	= locCV.val;
    	    		
       	    	    int useLoadedVal = LocoCV.UNKNOWN;
    	    	     if(locCV != null)
    	    		   useLoadedVal = locCV.loadedVal;
    	    	    	
    	    	    // Same filtering as the first pass, keyed by the loco CV's own number.
    	    	    final char syncState = locoRow.loco.getCVSyncState(locCV.num);
    	    	    	
    	    	    boolean inc = true;
    	    	    if(filter != FILTER_ALL)
    	    	    {
    	    		    switch(filter)
    	    		    {
    	    		    case FILTER_ALL:
    	    			    break;
    	    		    case FILTER_UNSURE:
    	    			    if(!(syncState == 'U' || syncState == '?'))
    	    				    inc = false;
    	    			    break;
    	    		    case FILTER_UNWRITTEN:
    	    			    if(syncState != 'U')
    	    				    inc = false;
    	    			    break;
    	    		    case FILTER_DIFF_FROM_LOAD:
    	    			    if(useCVVal == useLoadedVal)
        	    			    inc = false;
    	    			    break;
       	    		    }	    		
    	    	    }
    	    	    if(inc)
    	    	    {
    	    	    	String colData[]   = new String[16];
                		colData[0]         = Util.formatCVNumForDisplay(locCV.num);
                		colData[1]         = "" + locCV.val;
                		colData[2]         = "";
                		colData[3]         = "";
                		colData[4]         = RTStrings.get().RT_UndefinfedCV;
                		colData[5]         = "" + (locCV == null ? "?" : locCV.loadedValForDisplay());
                		colData[6]         = "" + (locCV == null ? "?" : locCV.lastKnownWriteValForDisplay());
                		colData[7]         = "";
                		
                		for(int bLoop = 0; bLoop < 8; bLoop++)
                			colData[8 + bLoop] = "";
                		
                		// The filter runs first, then the hide-unknown check. An undefined CV with
                		// value 0 is skipped entirely while hiding is on, so it gets neither a row
                		// nor a sheetCVs entry.
                		if((!(locCV.val == 0 && hideUnknownCVs)))
                		{
                			this.sheetCVs.add(new SheetCV(locCV.num, SheetCV.ALL_BITS));
                			final TableItem ti = new TableItem(tabCVs, SWT.NONE);
                			ti.setText(colData);
                			for(int bLoop = 0; bLoop < 8; bLoop++)
                			{
                				final boolean isOn = Util.isBitSet(locCV.val, 7 - bLoop);
                				if(isOn)
                					ti.setImage(8 + bLoop, main.yci.get(YCImages.CHKBOX_Y));
                				else
                					ti.setImage(8 + bLoop, main.yci.get(YCImages.CHKBOX_N));
                			}

                			Util.setSyncColour(main, ti, 1, syncState);
                			if(colData[1].compareTo(colData[5]) != 0)
                				Util.setSyncColour(main, ti, 5, 'R');
                			
                			row++;
                		}
    	    	    }
				}
    	    }
		}
		// Redraw is re-enabled before the top index is restored, and the footer count comes from
		// the actual item count, so filtered or hidden rows are not counted.
		tabCVs.setRedraw(true);
		if(topRow > 0)
			tabCVs.setTopIndex(topRow);
		
		uiFooter.cvCount = tabCVs.getItemCount();
		uiFooter.refresh();
	}

	/**
	 * Public entry point for rebuilding; does nothing until the table exists.
	 */
	public void refresh()
	{
		if(tabCVs != null)
		{
			removeCurrentCellEditors();
			reload();
		}
	}

	/**
	 * Shared by the checkbox and the three top buttons; each branch tests which widget fired the
	 * event.
	 */
	SelectionListener selListener = new SelectionListener()
	{
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}

		public void widgetSelected(SelectionEvent e)
		{
			// Toggling the checkbox rebuilds the table at once with the new hide setting.
			if(e.widget.equals(chkbxHideUnknownCVs))
			{
				hideUnknownCVs = chkbxHideUnknownCVs.getSelection();
				removeCurrentCellEditors();
				reload();
			}
			else if(e.widget.equals(butExport))
			{
				exportCVs();
			}
			else if(e.widget.equals(butWriteSel))
			{
				// Write Selected: every selected row whose column 0 parses to a CV number of at
				// least 1 goes into one list, which is sent as a single write operation; if no row
				// parses, nothing starts.
				TableItem[]	tiSels = tabCVs.getSelection();
				if(tiSels != null && tiSels.length > 0)
				{
					// This local list shadows the sheetCVs field, so the footer's list is left
					// untouched.
					List<SheetCV>	sheetCVs = null;
					for(int i = 0; i < tiSels.length; i++)
					{
						final String cvNumAsTxt = tiSels[i].getText(0);
						if(cvNumAsTxt != null)
						{
							try
							{
        						int cvNum					= -1;
        						int	cvPage1					= -1;
        						int	cvPage2					= -1;
        						int	cvNr					= -1;

								// Column 0 text is parsed as 'c', 'a.c' or 'a.b.c': 'a.b.c' gives
								// a*1000000 + b*1000 + c and 'a.c' gives a*1000000 + c, so
								// '16.2.257' becomes 16002257 and '31.40' becomes 31000040. A
								// leading dot (posDot 0) falls through to the whole-string parse,
								// which throws.
								final int posDot				= cvNumAsTxt.indexOf(".");
								if(posDot > 0)
								{
									final int posDot2 = cvNumAsTxt.indexOf(".", posDot + 1);

									if(posDot2 > 0)
									{
										final String indexP1 = cvNumAsTxt.substring(0, posDot);
										final String indexP2 = cvNumAsTxt.substring(posDot + 1, posDot2);
										final String cvNumPart = cvNumAsTxt.substring(posDot2 + 1);
										cvNr = Integer.valueOf(cvNumPart);
										cvPage1 = Integer.valueOf(indexP1);
										cvPage2 = Integer.valueOf(indexP2);
										cvNum = cvPage1 * 1000000 + cvPage2 * 1000 + cvNr;
									}
									else
									{
										final String indexP1 = cvNumAsTxt.substring(0, posDot);
										final String cvNumPart = cvNumAsTxt.substring(posDot + 1);
										cvNr = Integer.valueOf(cvNumPart);
										cvPage1 = Integer.valueOf(indexP1);
										cvNum = cvPage1 * 1000000 + cvNr;
									}
								}
								else
									cvNum				= Integer.valueOf(cvNumAsTxt);
								// Numbers below 1 are dropped; a parse failure throws to the catch
								// below and skips just that row.
								if(cvNum >= 1)
								{
    								if(sheetCVs == null)
    									sheetCVs = new ArrayList<SheetCV>();
									sheetCVs.add(new SheetCV(cvNum, SheetCV.ALL_BITS));
								}
							}
							catch(Exception e2)
							{
								//ignore errors (non-CV)
							}

						}
					}
					if(sheetCVs != null)
						main.startCVOperation(new CVOperation(main, sheetCVs, locoRow, CVOperation.ACTION_WRITE, CVOperation.CALLER_CVLIST_WRITE_ONE, uiFooter));
				}
			}
			else if(e.widget.equals(butReadSel))
			{
				// Read Selected mirrors Write Selected but starts an ACTION_READ operation.
				TableItem[]	tiSels = tabCVs.getSelection();
				if(tiSels != null && tiSels.length > 0)
				{
					List<SheetCV>	sheetCVs = null;
					for(int i = 0; i < tiSels.length; i++)
					{
						final String cvNumAsTxt = tiSels[i].getText(0);
						if(cvNumAsTxt != null)
						{
							try
							{
        						int cvNum					= -1;
        						int	cvPage1					= -1;
        						int	cvPage2					= -1;
        						int	cvNr					= -1;

								final int posDot				= cvNumAsTxt.indexOf(".");
								if(posDot > 0)
								{
									final int posDot2 = cvNumAsTxt.indexOf(".", posDot + 1);

									if(posDot2 > 0)
									{
										final String indexP1 = cvNumAsTxt.substring(0, posDot);
										final String indexP2 = cvNumAsTxt.substring(posDot + 1, posDot2);
										final String cvNumPart = cvNumAsTxt.substring(posDot2 + 1);
										cvNr = Integer.valueOf(cvNumPart);
										cvPage1 = Integer.valueOf(indexP1);
										cvPage2 = Integer.valueOf(indexP2);
										cvNum = cvPage1 * 1000000 + cvPage2 * 1000 + cvNr;
									}
									else
									{
										final String indexP1 = cvNumAsTxt.substring(0, posDot);
										final String cvNumPart = cvNumAsTxt.substring(posDot + 1);
										cvNr = Integer.valueOf(cvNumPart);
										cvPage1 = Integer.valueOf(indexP1);
										cvNum = cvPage1 * 1000000 + cvNr;
									}
								}
								else
									cvNum				= Integer.valueOf(cvNumAsTxt);

								if(cvNum >= 1)
								{
    								if(sheetCVs == null)
    									sheetCVs = new ArrayList<SheetCV>();
    								sheetCVs.add(new SheetCV(cvNum, SheetCV.ALL_BITS));
								}
							}
							catch(Exception e2)
							{
								//ignore errors (non-CV)
							}

						}
					}
					if(sheetCVs != null)
						main.startCVOperation(new CVOperation(main, sheetCVs, locoRow, CVOperation.ACTION_READ, CVOperation.CALLER_CVLIST_READ_ONE, uiFooter));
				}
			}
		
		}
	};
	
	/**
	 * On every selection change the old editors are removed. New ones are built only for a single
	 * selected row whose CV number parses to at least 1 and whose value column holds an integer.
	 */
	SelectionListener tabSelListener = new SelectionListener()
	{
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}

		public void widgetSelected(SelectionEvent e)
		{
			removeCurrentCellEditors();

			final TableItem[]	tiSels = tabCVs.getSelection();
			// With several rows selected no editors are built, so the Read/Write Selected buttons
			// are the only per-row actions.
			if(tiSels != null && tiSels.length == 1)
			{
				final TableItem ti = tiSels[0];
				final String cvNumAsTxt = ti.getText(0);
				if(cvNumAsTxt != null)
				{
					try
					{
   						int cvNum					= -1;
   						int	cvPage1					= -1;
   						int	cvPage2					= -1;
   						int	cvNr					= -1;

						int posDot				= cvNumAsTxt.indexOf(".");
						if(posDot > 0)
						{
							final int posDot2 = cvNumAsTxt.indexOf(".", posDot + 1);

							if(posDot2 > 0)
							{
								final String indexP1 = cvNumAsTxt.substring(0, posDot);
								final String indexP2 = cvNumAsTxt.substring(posDot + 1, posDot2);
								final String cvNumPart = cvNumAsTxt.substring(posDot2 + 1);
								cvNr = Integer.valueOf(cvNumPart);
								cvPage1 = Integer.valueOf(indexP1);
								cvPage2 = Integer.valueOf(indexP2);
								cvNum = cvPage1 * 1000000 + cvPage2 * 1000 + cvNr;
							}
							else
							{
								final String indexP1 = cvNumAsTxt.substring(0, posDot);
								final String cvNumPart = cvNumAsTxt.substring(posDot + 1);
								cvNr = Integer.valueOf(cvNumPart);
								cvPage1 = Integer.valueOf(indexP1);
								cvNum = cvPage1 * 1000000 + cvNr;
							}
						}
						else
    						cvNum				= Integer.valueOf(cvNumAsTxt);

						if(cvNum < 1)
							return;
						// The value editor starts from column 1's text; a non-integer there
						// throws, and no editors are built.
						final int cvVal				= Integer.valueOf(ti.getText(1));
						
						// The text is set and coloured before its modify listener is attached, so
						// filling it does not write back into the loco.
						txtCVValue                  = new Text(tabCVs, SWT.BORDER);
						txtCVValue.setText("" + cvVal);
						final char syncState = locoRow.loco.getCVSyncState(cvNum);
						Util.setSyncColour(main, txtCVValue, syncState);

						// Column 1 gets the value editor and columns 2 and 3 the Read and Write
						// buttons; the grab flags make each control fill its cell.
						edCVValue						= new TableEditor(tabCVs);
						edCVValue.horizontalAlignment	= SWT.LEFT;
						edCVValue.grabHorizontal		= true;
						edCVValue.grabVertical			= true;
						edCVValue.verticalAlignment		= SWT.CENTER;
						edCVValue.setEditor(txtCVValue, ti, 1);
	            
	            		butRead                  = new Button(tabCVs, SWT.PUSH);
	            		butRead.setFont(main.fontNormal);
	            		butRead.setText(RTStrings.get().RT_Read);
	            		butRead.setImage(main.yci.get(YCImages.READ_20));
	        
	            		edButRead						= new TableEditor(tabCVs);
	            		edButRead.horizontalAlignment	= SWT.LEFT;
	            		edButRead.grabHorizontal		= true;
	            		edButRead.grabVertical			= true;
	            		edButRead.verticalAlignment		= SWT.CENTER;
	            		edButRead.setEditor(butRead, ti, 2);
	            
	            		butWrite                  = new Button(tabCVs, SWT.PUSH);
	            		butWrite.setFont(main.fontNormal);
	            		butWrite.setText(RTStrings.get().RT_Write);
	            		butWrite.setImage(main.yci.get(YCImages.WRITE_20));
	        
	            		edButWrite						= new TableEditor(tabCVs);
	            		edButWrite.horizontalAlignment	= SWT.LEFT;
	            		edButWrite.grabHorizontal		= true;
	            		edButWrite.grabVertical			= true;
	            		edButWrite.verticalAlignment		= SWT.CENTER;
	            		edButWrite.setEditor(butWrite, ti, 3);
	            		
						// Listeners are attached last, after every editor is placed.
						txtCVValue.addModifyListener(modCVValueListener);
						butRead.addSelectionListener(butSelListener);
						butWrite.addSelectionListener(butSelListener);
            		}
					catch(Exception e2)
					{
						//ignore errors (non-CV)
					}

            	}
			}
		}
	};
	
	/**
	 * Finds the row and column under the mouse. Column 7 opens the description and columns 8 to 15
	 * toggle one bit; clicks in other columns, or on a row whose CV number fails to parse or is
	 * below 1, do nothing.
	 */
	Listener cellSelListener = new Listener()
	{
		public void handleEvent(Event e)
		{
			final Point pt = new Point(e.x, e.y);
			final TableItem ti = tabCVs.getItem(pt);
			if(ti != null)
			{
				// Scans the cells until one contains the point; the return after handling it stops
				// the scan.
				for(int col = 0; col < tabCVs.getColumnCount(); col++)
				{
					Rectangle rect = ti.getBounds(col);
					if(rect.contains(pt))
					{
			        	final String cvNumAsTxt = ti.getText(0);
			        	if(cvNumAsTxt != null)
			        	{
			        		try
			        		{
        						int cvNum					= -1;
        						int	cvPage1					= -1;
        						int	cvPage2					= -1;
        						int	cvNr					= -1;

				        		int posDot				= cvNumAsTxt.indexOf(".");
				        		if(posDot > 0)
				        		{
				        			int posDot2 = cvNumAsTxt.indexOf(".", posDot + 1);
				        		
									if(posDot2 > 0)
									{
										final String indexP1 = cvNumAsTxt.substring(0, posDot);
										final String indexP2 = cvNumAsTxt.substring(posDot + 1, posDot2);
										final String cvNumPart = cvNumAsTxt.substring(posDot2 + 1);
										cvNr = Integer.valueOf(cvNumPart);
										cvPage1 = Integer.valueOf(indexP1);
										cvPage2 = Integer.valueOf(indexP2);
										cvNum = cvPage1 * 1000000 + cvPage2 * 1000 + cvNr;
									}
									else
									{
										final String indexP1 = cvNumAsTxt.substring(0, posDot);
										final String cvNumPart = cvNumAsTxt.substring(posDot + 1);
										cvNr = Integer.valueOf(cvNumPart);
										cvPage1 = Integer.valueOf(indexP1);
										cvNum = cvPage1 * 1000000 + cvNr;
									}
				        		}
				        		else
	        						cvNum				= Integer.valueOf(cvNumAsTxt);
														        		
	        					if(cvNum < 1)
	        						return;

	        					// The description is looked up again from the decoder type rather
	        					// than stored on the row, so an undefined CV, absent from that
	        					// list, opens nothing.
	        					if(col == 7)
	        					{
	        						DecoderType decType = null;
	        						if(locoRow.loco != null && locoRow.loco.decoderType != null)
	        							decType = Util.findDecoderType(main, locoRow.loco.manufacturer, locoRow.loco.decoderType);
	        						
	        						// With no decoder type or an empty CV list there is no
	        						// description to show.
	        						if(decType == null || decType.cvList == null || decType.cvList.isEmpty())
	        							return;
	        			    	    for(Iterator it = decType.cvList.iterator(); it.hasNext();)
	        			    	    {
	        			    	    	final DecoderCV decCV = (DecoderCV)it.next();
	        			    	    	if(decCV.num == cvNum)
	        			    	    	{
	        			    	    	    if(decCV.desc == null || decCV.desc.trim().length() <= 0)
	        			    	    	    	return;
	        			    	    	    HoverBox.open(main, RTStrings.get().RT_CVTableDesc, decCV.desc);
	        			    	    	    return;
	        			    	    	}
	        			    	    }
	        			    	    return;
	        					}
	        					else if(col >=8 && col <= 15)
	        					{
	        						// Column 8 is bit 7 and column 15 is bit 0; for value 5, a
	        						// click on column 13 gives bit 2, which is set, so it is
	        						// cleared and the value becomes 1.
	        						final int bit = 7 - (col - 8);
	        						// The current value is read from column 1's text, not from the
	        						// loco.
	        						int cvVal = Integer.valueOf(ti.getText(1));

	        						if(Util.isBitSet(cvVal, bit))
	        							cvVal = Util.setBit(cvVal, bit, false);
	        						else
	        							cvVal = Util.setBit(cvVal, bit, true);
	        						
	        						// The editor's listener is detached while its text is updated
	        						// so the change does not run modCVValueListener, which would
	        						// store the value a second time.
	        						if(txtCVValue != null)
	        						{
	        							txtCVValue.removeModifyListener(modCVValueListener);
	        							txtCVValue.setText("" + cvVal);
	        							txtCVValue.addModifyListener(modCVValueListener);
	        						}
        							ti.setText(1, "" + cvVal);
	    	    				    // NOCHANGE is passed for the other two values. The returned
	    	    				    // entry, if any, is marked 'U' so the value column takes the
	    	    				    // unsynced colour.
	    	    				    LocoCV locCV = locoRow.loco.setLocoCV(cvNum, cvVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
	    	    				    if(locCV != null)
	    	    					    locCV.syncState = 'U';//unsynced
	    	    				    // The sync state is read back through the three-argument
	    	    				    // lookup using the parsed page parts.
	    	    				    final char syncState = locoRow.loco.getCVSyncState(cvNum, cvPage1, cvPage2);
	    	    	        		Util.setSyncColour(main, ti, 1, syncState);
	    	    	        		if(txtCVValue != null)
	    	    	        		{
	    	    	        			Util.setSyncColour(main, txtCVValue, syncState);
	    	    	        		}
	    	    	        		
	    	    				    for(int bLoop = 0; bLoop < 8; bLoop++)
	    	                		{
	    	                			final boolean isOn = Util.isBitSet(cvVal, 7 - bLoop);
	    	                			if(isOn)
	    	                				ti.setImage(8 + bLoop, main.yci.get(YCImages.CHKBOX_Y));
	    	                			else
	    	                				ti.setImage(8 + bLoop, main.yci.get(YCImages.CHKBOX_N));
	    	                		}
	    				    	    // Marks the loco row dirty after the bit change.
	    				    	    locoRow.setDirty(true);
	        					}
	        				}
			        		catch(Exception e2)
			        		{
								//ignore errors (non-CV)
			        		}
			        	}
			        	return;
					}
				}
			}
		}
	};
	
	
	/**
	 * Handles the inline Read and Write buttons, sending the single selected row's CV as a
	 * one-entry operation. The isDisposed checks skip a button that removeCurrentCellEditors has
	 * already disposed.
	 */
	SelectionListener butSelListener = new SelectionListener()
	{
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}

		public void widgetSelected(SelectionEvent e)
		{
			if(butRead != null && (!butRead.isDisposed()) && e.widget.equals(butRead))
			{
				final TableItem[]	tiSels = tabCVs.getSelection();
				if(tiSels != null && tiSels.length == 1)
				{
					final TableItem ti = tiSels[0];
					
					final String cvNumAsTxt = ti.getText(0);
					if(cvNumAsTxt != null)
					{
						try
						{
        					int cvNum					= -1;
        					int	cvPage1					= -1;
        					int	cvPage2					= -1;
        					int	cvNr					= -1;

							int posDot				= cvNumAsTxt.indexOf(".");
							if(posDot > 0)
							{
								final int posDot2 = cvNumAsTxt.indexOf(".", posDot + 1);

								if(posDot2 > 0)
								{
									final String indexP1 = cvNumAsTxt.substring(0, posDot);
									final String indexP2 = cvNumAsTxt.substring(posDot + 1, posDot2);
									final String cvNumPart = cvNumAsTxt.substring(posDot2 + 1);
									cvNr = Integer.valueOf(cvNumPart);
									cvPage1 = Integer.valueOf(indexP1);
									cvPage2 = Integer.valueOf(indexP2);
									cvNum = cvPage1 * 1000000 + cvPage2 * 1000 + cvNr;
								}
								else
								{
									final String indexP1 = cvNumAsTxt.substring(0, posDot);
									final String cvNumPart = cvNumAsTxt.substring(posDot + 1);
									cvNr = Integer.valueOf(cvNumPart);
									cvPage1 = Integer.valueOf(indexP1);
									cvNum = cvPage1 * 1000000 + cvNr;
								}
							}
							else
								cvNum				= Integer.valueOf(cvNumAsTxt);

							if(cvNum < 1)
								return;
        					// Each click builds a fresh one-entry list.
        					List<SheetCV>	sheetCVs = new ArrayList<SheetCV>();
        					sheetCVs.add(new SheetCV(cvNum, SheetCV.ALL_BITS));
        					main.startCVOperation(new CVOperation(main, sheetCVs, locoRow, CVOperation.ACTION_READ, CVOperation.CALLER_CVLIST_READ_ONE, uiFooter));
						}
						catch(Exception e2)
						{
							//ignore errors (non-CV)
						}

            		}
				}
			}
			else if(butWrite != null && (!butWrite.isDisposed()) && e.widget.equals(butWrite))
			{
				final TableItem[]	tiSels = tabCVs.getSelection();
				if(tiSels != null && tiSels.length == 1)
				{
					final TableItem ti = tiSels[0];
					
					final String cvNumAsTxt = ti.getText(0);
					if(cvNumAsTxt != null)
					{
						try
						{
        					int cvNum					= -1;
        					int	cvPage1					= -1;
        					int	cvPage2					= -1;
        					int	cvNr					= -1;

							int posDot				= cvNumAsTxt.indexOf(".");
							if(posDot > 0)
							{
								final int posDot2 = cvNumAsTxt.indexOf(".", posDot + 1);

								if(posDot2 > 0)
								{
									final String indexP1 = cvNumAsTxt.substring(0, posDot);
									final String indexP2 = cvNumAsTxt.substring(posDot + 1, posDot2);
									final String cvNumPart = cvNumAsTxt.substring(posDot2 + 1);
									cvNr = Integer.valueOf(cvNumPart);
									cvPage1 = Integer.valueOf(indexP1);
									cvPage2 = Integer.valueOf(indexP2);
									cvNum = cvPage1 * 1000000 + cvPage2 * 1000 + cvNr;
								}
								else
								{
									final String indexP1 = cvNumAsTxt.substring(0, posDot);
									final String cvNumPart = cvNumAsTxt.substring(posDot + 1);
									cvNr = Integer.valueOf(cvNumPart);
									cvPage1 = Integer.valueOf(indexP1);
									cvNum = cvPage1 * 1000000 + cvNr;
								}
							}
							else
								cvNum				= Integer.valueOf(cvNumAsTxt);

							if(cvNum < 1)
								return;
        					List<SheetCV>	sheetCVs = new ArrayList<SheetCV>();
        					sheetCVs.add(new SheetCV(cvNum, SheetCV.ALL_BITS));
        					main.startCVOperation(new CVOperation(main, sheetCVs, locoRow, CVOperation.ACTION_WRITE, CVOperation.CALLER_CVLIST_WRITE_ONE, uiFooter));
						}
						catch(Exception e2)
						{
							//ignore errors (non-CV)
						}
            		}
				}
			}
		}
	};
	
	/**
	 * Runs on every change in the value editor and stores the typed value into the loco at once.
	 */
	ModifyListener modCVValueListener = new ModifyListener()
	{
		public void modifyText(ModifyEvent e)
		{
			final TableItem[]	tiSels = tabCVs.getSelection();
			if(tiSels != null && tiSels.length == 1)
			{
				final TableItem ti = tiSels[0];
				final String cvNumAsTxt = ti.getText(0);
				if(cvNumAsTxt != null)
				{
					try
					{
   						int cvNum					= -1;
   						int	cvPage1					= -1;
   						int	cvPage2					= -1;
   						int	cvNr					= -1;

						int posDot				= cvNumAsTxt.indexOf(".");
						if(posDot > 0)
						{
							int posDot2 = cvNumAsTxt.indexOf(".", posDot + 1);

							if(posDot2 > 0)
							{
								final String indexP1 = cvNumAsTxt.substring(0, posDot);
								final String indexP2 = cvNumAsTxt.substring(posDot + 1, posDot2);
								final String cvNumPart = cvNumAsTxt.substring(posDot2 + 1);
								cvNr = Integer.valueOf(cvNumPart);
								cvPage1 = Integer.valueOf(indexP1);
								cvPage2 = Integer.valueOf(indexP2);
								cvNum = cvPage1 * 1000000 + cvPage2 * 1000 + cvNr;
							}
							else
							{
								final String indexP1 = cvNumAsTxt.substring(0, posDot);
								final String cvNumPart = cvNumAsTxt.substring(posDot + 1);
								cvNr = Integer.valueOf(cvNumPart);
								cvPage1 = Integer.valueOf(indexP1);
								cvNum = cvPage1 * 1000000 + cvNr;
							}
						}
						else
    						cvNum				= Integer.valueOf(cvNumAsTxt);

						if(cvNum < 1)
							return;

						// Values are clamped to 0..255: typing 300 stores 255 and rewrites the box
						// with its listener detached so the rewrite does not re-enter. Text that
						// is not a whole number, such as an empty box, leaves newVal at 0, so the
						// loco CV is set to 0 while column 1 keeps its earlier text.
						int newVal = 0;
						boolean good = true;
						try
						{
							newVal = Integer.valueOf(txtCVValue.getText());
							if(newVal < 0)
							{
								newVal = 0;
								good = false;
							}
							if(newVal > 255)
							{
								newVal = 255;
								good = false;
							}
    					    ti.setText(1, "" + newVal);
    					    if(!good)
    					    {
    					    	txtCVValue.removeModifyListener(modCVValueListener);
    					    	txtCVValue.setText("" + newVal);
    					    	txtCVValue.addModifyListener(modCVValueListener);
    				    	}
    	    			}
    					catch(Exception e2)
    					{
    						newVal = 0;
    						good = false;
    					}
	    				
	    				// Every edit marks the entry 'U', recolours both the cell and the editor,
	    				// redraws the bit images and marks the row dirty.
	    				final LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
	    				if(locCV != null)
	    					locCV.syncState = 'U';//unsynced
	    				final char syncState = locoRow.loco.getCVSyncState(cvNum, cvPage1, cvPage2);
	    	        	Util.setSyncColour(main, ti, 1, syncState);
	    	        	Util.setSyncColour(main, txtCVValue, syncState);
	    	        	
					    for(int bLoop = 0; bLoop < 8; bLoop++)
	            		{
	            			final boolean isOn = Util.isBitSet(newVal, 7 - bLoop);
	            			if(isOn)
	            				ti.setImage(8 + bLoop, main.yci.get(YCImages.CHKBOX_Y));
	            			else
	            				ti.setImage(8 + bLoop, main.yci.get(YCImages.CHKBOX_N));
	            		}
					    
 					    locoRow.setDirty(true);
        			}
					catch(Exception e2)
					{
						//ignore errors (non-CV)
					}
            		
				}
				
			}
		}
	};

	/**
	 * Only drops the locoRow reference; it disposes no widgets.
	 */
	public void dispose()
	{
		locoRow				= null;
	}

	/**
	 * TableEditor.dispose does not dispose its control, so each editor and its Text or Button are
	 * disposed separately. The fields are nulled so later null checks see no editors.
	 */
	protected void removeCurrentCellEditors()
	{
		if(edCVValue != null)
		{
			edCVValue.dispose();
			edCVValue = null;
		}
		if(txtCVValue != null)
		{
			if(!txtCVValue.isDisposed())
				txtCVValue.dispose();
			txtCVValue = null;
		}
		if(edButRead != null)
		{
			edButRead.dispose();
			edButRead = null;
		}
		if(butRead != null)
		{
			if(!butRead.isDisposed())
				butRead.dispose();
			butRead = null;
		}
		if(edButWrite != null)
		{
			edButWrite.dispose();
			edButWrite = null;
		}
		if(butWrite != null)
		{
			if(!butWrite.isDisposed())
				butWrite.dispose();
			butWrite = null;
		}
	}
	
	/**
	 * Applies the result of a single read to the row selected at call time. It takes the value now
	 * held by the loco, shows it in column 1, the editor and the bit images, and marks the row
	 * dirty; with rc 0, the value also becomes the last known written value shown in column 6.
	 */
	public void continueOperationReadOne(int rc)
	{
			final TableItem[]	tiSels = tabCVs.getSelection();
			if(tiSels != null && tiSels.length == 1)
			{
				final TableItem ti = tiSels[0];
				final String cvNumAsTxt = ti.getText(0);
				if(cvNumAsTxt != null)
				{
					try
					{
   						int cvNum					= -1;
   						int	cvPage1					= -1;
   						int	cvPage2					= -1;
   						int	cvNr					= -1;

						int posDot				= cvNumAsTxt.indexOf(".");
						if(posDot > 0)
						{
							final int posDot2 = cvNumAsTxt.indexOf(".", posDot + 1);

							if(posDot2 > 0)
							{
								final String indexP1 = cvNumAsTxt.substring(0, posDot);
								final String indexP2 = cvNumAsTxt.substring(posDot + 1, posDot2);
								final String cvNumPart = cvNumAsTxt.substring(posDot2 + 1);
								cvNr = Integer.valueOf(cvNumPart);
								cvPage1 = Integer.valueOf(indexP1);
								cvPage2 = Integer.valueOf(indexP2);
								cvNum = cvPage1 * 1000000 + cvPage2 * 1000 + cvNr;
							}
							else
							{
								final String indexP1 = cvNumAsTxt.substring(0, posDot);
								final String cvNumPart = cvNumAsTxt.substring(posDot + 1);
								cvNr = Integer.valueOf(cvNumPart);
								cvPage1 = Integer.valueOf(indexP1);
								cvNum = cvPage1 * 1000000 + cvNr;
							}
						}
						else
    						cvNum				= Integer.valueOf(cvNumAsTxt);

						if(cvNum < 1)
							return;
						final int cvVal				= locoRow.loco.getLocoCVValue(cvNum, cvPage1, cvPage2);
    				    // Writing the value back with NOCHANGE returns the LocoCV entry, which is
    				    // used below when rc is 0.
    				    LocoCV locCV = locoRow.loco.setLocoCV(cvNum, cvVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
	    				final char syncState = locoRow.loco.getCVSyncState(cvNum, cvPage1, cvPage2);

    				    // The listener is detached during the update so the new text is not
    				    // written back as a user edit.
    				    if(txtCVValue != null)
    				    {
    				    	txtCVValue.removeModifyListener(modCVValueListener);
    				    	txtCVValue.setText("" + cvVal);
        					txtCVValue.addModifyListener(modCVValueListener);
        					Util.setSyncColour(main, txtCVValue, syncState);
    				    }
    				    ti.setText(1, "" + cvVal);
    				    for(int bLoop = 0; bLoop < 8; bLoop++)
	            		{
	            			final boolean isOn = Util.isBitSet(cvVal, 7 - bLoop);
	            			if(isOn)
	            				ti.setImage(8 + bLoop, main.yci.get(YCImages.CHKBOX_Y));
	            			else
	            				ti.setImage(8 + bLoop, main.yci.get(YCImages.CHKBOX_N));
	            		}
    				    // Only a zero rc updates the last known written value.
    				    if(rc == 0)
    				    {
    				    	if(locCV != null)
    				    	{
    				    		locCV.lastKnownWriteVal = cvVal;
    				    		ti.setText(6, locCV.lastKnownWriteValForDisplay());
    				    	}
    				    }

    				    locoRow.setDirty(true);
					}
					catch(Exception e2)
					{
						//ignore errors (non-CV)
					}
            	}
			}
	}
	/**
	 * After a single write, recolours the editor from the CV's sync state. When rc is 0, it
	 * records the loco's value as the last known written value and shows the raw number in column
	 * 6. Unlike the read path, it neither changes column 1 nor marks the row dirty.
	 */
	public void continueOperationWriteOne(int rc)
	{
			final TableItem[]	tiSels = tabCVs.getSelection();
			if(tiSels != null && tiSels.length == 1)
			{
				final TableItem ti = tiSels[0];
				final String cvNumAsTxt = ti.getText(0);
				if(cvNumAsTxt != null)
				{
					try
					{
        				int cvNum					= -1;
        				int	cvPage1					= -1;
        				int	cvPage2					= -1;
        				int	cvNr					= -1;

        				int posDot				= cvNumAsTxt.indexOf(".");
						if(posDot > 0)
						{
							final int posDot2 = cvNumAsTxt.indexOf(".", posDot + 1);

							if(posDot2 > 0)
							{
								final String indexP1 = cvNumAsTxt.substring(0, posDot);
								final String indexP2 = cvNumAsTxt.substring(posDot + 1, posDot2);
								final String cvNumPart = cvNumAsTxt.substring(posDot2 + 1);
								cvNr = Integer.valueOf(cvNumPart);
								cvPage1 = Integer.valueOf(indexP1);
								cvPage2 = Integer.valueOf(indexP2);
								cvNum = cvPage1 * 1000000 + cvPage2 * 1000 + cvNr;
							}
							else
							{
								final String indexP1 = cvNumAsTxt.substring(0, posDot);
								final String cvNumPart = cvNumAsTxt.substring(posDot + 1);
								cvNr = Integer.valueOf(cvNumPart);
								cvPage1 = Integer.valueOf(indexP1);
								cvNum = cvPage1 * 1000000 + cvNr;
							}
						}
						else
    						cvNum				= Integer.valueOf(cvNumAsTxt);

						if(cvNum < 1)
							return;
						final int cvVal				= locoRow.loco.getLocoCVValue(cvNum, cvPage1, cvPage2);
       				    final char syncState = locoRow.loco.getCVSyncState(cvNum, cvPage1, cvPage2);
    				    if(txtCVValue != null)
    				    {
    				    	Util.setSyncColour(main, txtCVValue, syncState);
    				    }
    				    if(rc == 0)
    				    {
    				    	// The entry is fetched by number and page parts; if none exists,
    				    	// column 6 is left unchanged.
    				    	LocoCV locCV = locoRow.loco.getLocoCV(cvNum, cvPage1, cvPage2);
        				    	
    				    	if(locCV != null)
    				    	{
    				    		locCV.lastKnownWriteVal = cvVal;
    				    		ti.setText(6, "" + cvVal);
    				    	}
    				    }
					}
					catch(Exception e2)
					{
						//ignore errors (non-CV)
					}
            	}
			}
	}
	
	/**
	 * Maps the combo text to a filter code and rebuilds the table; text matching none of the four
	 * keeps the old filter but still rebuilds.
	 */
	ModifyListener modListener = new ModifyListener()
	{
		public void modifyText(ModifyEvent e)
		{
			if(e.widget.equals(comboFilter))
			{
				final String v = comboFilter.getText();
				if(v.compareTo(RTStrings.get().RT_CVFilterShowAll) == 0)
					filter = FILTER_ALL;
				else if(v.compareTo(RTStrings.get().RT_CVFilterShowOnlyUnwritten) == 0)
					filter = FILTER_UNWRITTEN;
				else if(v.compareTo(RTStrings.get().RT_CVFilterShowAllUnsure) == 0)
					filter = FILTER_UNSURE;
				else if(v.compareTo(RTStrings.get().RT_CVFilterShowDiffsFromLoad) == 0)
					filter = FILTER_DIFF_FROM_LOAD;
				removeCurrentCellEditors();
				reload();
			}
		}
	};
	
	/**
	 * Writes the rows currently shown as 'CV, value' lines to a user-chosen file, so the filter
	 * and hide-unknown settings decide what is exported.
	 */
	protected void exportCVs()
	{
		FileDialog dialog = new FileDialog(this.main.topShell, SWT.SAVE);
		dialog.setText(RTStrings.get().RT_ExportCVsToFile);
		// The dialog starts in the directory named by the TEMP environment variable, or in c:\
		// when TEMP is unset or empty.
		String startDir = System.getenv("TEMP");
		if(startDir != null && startDir.length() == 0)
			startDir = null;
		if(startDir == null)
			startDir = "c:\\";
		dialog.setFilterPath(startDir);
		// The suggested file name is the loco name followed by -CVs.csv.
		dialog.setFileName(this.locoRow.loco.name + "-CVs.csv");
		String[] exts = {"*.csv", "*.txt", "*.*"};
		dialog.setFilterExtensions(exts);
		
		final String chosenFile = dialog.open();
		// A cancelled dialog returns null; a blank name also stops the export.
		if(chosenFile == null)
			return;
		if(chosenFile.trim().length() == 0)
				return;

		final TableItem[] items = this.tabCVs.getItems();
		// With no rows, the file is not created and no message is shown.
		if(items != null && items.length > 0)
		{
			FileOutputStream fosExport = null;
			PrintStream psExport = null;
			try
			{
				fosExport = new FileOutputStream(new File(chosenFile));
				
				psExport = new PrintStream(fosExport);
				psExport.println("CV, value");
				for(int i = 0; i < items.length; i++)
				{
		        	final String cvNumAsTxt = items[i].getText(0);
		        	if(cvNumAsTxt != null)
		        	{
		        		try
		        		{
    						int cvNum					= -1;
    						int	cvPage1					= -1;
    						int	cvPage2					= -1;
    						int	cvNr					= -1;

    						int posDot				= cvNumAsTxt.indexOf(".");
    		        		if(posDot > 0)
    		        		{
    		        			final int posDot2 = cvNumAsTxt.indexOf(".", posDot + 1);

    							if(posDot2 > 0)
    							{
    								final String indexP1 = cvNumAsTxt.substring(0, posDot);
    								final String indexP2 = cvNumAsTxt.substring(posDot + 1, posDot2);
    								final String cvNumPart = cvNumAsTxt.substring(posDot2 + 1);
    								cvNr = Integer.valueOf(cvNumPart);
    								cvPage1 = Integer.valueOf(indexP1);
    								cvPage2 = Integer.valueOf(indexP2);
    								cvNum = cvPage1 * 1000000 + cvPage2 * 1000 + cvNr;
    							}
    							else
    							{
    								final String indexP1 = cvNumAsTxt.substring(0, posDot);
    								final String cvNumPart = cvNumAsTxt.substring(posDot + 1);
    								cvNr = Integer.valueOf(cvNumPart);
    								cvPage1 = Integer.valueOf(indexP1);
    								cvNum = cvPage1 * 1000000 + cvNr;
    							}
    		        		}
    		        		else
        						cvNum				= Integer.valueOf(cvNumAsTxt);

    	        			if(cvNum < 1)
    	        				continue;
    	        			
    	        			// The value comes from the loco, not from the row text, and is stored
    	        			// back with LocoCV.UNKNOWN for the other two arguments. Negative
    	        			// values skip the line, and rows that fail to parse are skipped by the
    	        			// inner catch.
    	        			final int cvVal				= locoRow.loco.getLocoCVValue(cvNum, cvPage1, cvPage2);
    	        			locoRow.loco.setLocoCV(cvNum, cvVal, LocoCV.UNKNOWN, LocoCV.UNKNOWN);
    	    				
    	    				if(cvVal < 0)
    	    					continue;

       					    // Each line is the display form of the CV number, a comma and the
       					    // value.
       					    psExport.println(Util.formatCVNumForDisplay(cvNum) + "," + cvVal);
		        		}
		        		catch(Exception e)
		        		{
		        			//ignore
		        		}
		        	}
				}
				// The streams are closed only on success, and the success alert names the file.
				psExport.close();
				fosExport.close();
				
				Util.alert(main.topShell, SWT.ICON_INFORMATION, RTStrings.get().RT_OperationOK, RTStrings.get().RT_CVExportOK + " " + chosenFile);
			}
			catch(Exception e)
			{
				// Any failure while opening or writing the file is printed and shown in an error
				// alert.
				System.out.println("ERROR: failed to write CV export file: " + chosenFile + " - " + e);
				Util.alert(main.topShell, SWT.ICON_ERROR, RTStrings.get().RT_Error, RTStrings.get().RT_FailedCVsExport + " - " + e);
			}
		}
	}

}
