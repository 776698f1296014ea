/*
 * Shows the editing panel for one roster locomotive as a tab folder placed to the right of the
 * roster's vertical sash, filling the rest of the roster composite. The Details tab is always
 * present, and its panel is built as soon as the folder is made. The other tabs come from
 * createTabs, and the locomotive's decoder definition file name decides which of them appear. The
 * panel behind any other tab is built only the first time that tab is selected, through tfListener
 * and loadTab; later selections just refresh it. removeAllButDetsTab and recreateCfgTabs rebuild
 * the tab set while keeping the Details tab and its panel.
 */
package uk.co.zenvoza.UI.decoderCfg;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.UI.UIRoster;
import uk.co.zenvoza.objects.DecoderType;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.util.YCImages;

public class UILocoDetail
{
	private PCTMain main = null;					//Ref to main

	/**
	 * Locomotive of the roster row selected at construction; it stays null when no row was
	 * selected, and createTabs then falls back to the generic tabs only.
	 */
	private Loco loco = null;
	public UILocoRow locoRow = null;				//only populated for a roster item; else it is null!
	/**
	 * The folder owns every CTabItem below, and each panel's tComp becomes the control of its tab,
	 * so disposing the folder also tears those down.
	 */
	private CTabFolder tf = null;

	private CTabItem tiDets = null;
	private CTabItem tiFKeys = null;
	private CTabItem tiCVs = null;
	private CTabItem tiSoundFiles = null;

	/**
	 * Each of these tab items stays null when the decoder type does not call for it, or after
	 * removeAllButDetsTab; a null item can never match the selection in loadTab or refresh.
	 */
	private CTabItem tiAddr = null;
	private CTabItem tiMotor = null;
	private CTabItem tiMapping = null;
	private CTabItem tiAUX = null;
	private CTabItem tiZimoShunt = null;
	private CTabItem tiZimoDC = null;
	private CTabItem tiZimoConsist = null;
	private CTabItem tiZimoSoundEngine = null;
	private CTabItem tiZimoSoundRandom = null;
	private CTabItem tiZimoInputMapping = null;
	
	/**
	 * Each panel is created lazily by its createUILoco method on first selection of its tab; null
	 * means not built yet, or discarded so that it will be rebuilt.
	 */
	public UILocoDets uiLocoDets = null;
	public UILocoFKeys uiLocoFKeys = null;
	public UILocoCVs uiLocoCVs = null;
	public UILocoSoundFiles uiLocoSoundFiles = null;
	public UILocoAddr uiLocoAddr = null;
	public UILocoMotor uiLocoMotor = null;	
	public UILocoMapping uiLocoMapping = null;	
	public UILocoAUX uiLocoAUX = null;	
	public UILocoZimoShunt uiLocoZimoShunt = null;	
	public UILocoZimoDC uiLocoZimoDC = null;	
	public UILocoZimoConsist uiLocoZimoConsist = null;	
	public UILocoZimoSoundEngine uiLocoZimoSoundEngine = null;	
	public UILocoZimoSoundRandom uiLocoZimoSoundRandom = null;	
	public UILocoZimoInputMapping uiLocoZimoInputMapping = null;	
	

	/**
	 * The roster supplies the parent composite and sash as well as the selected row, so it must be
	 * non-null when it reaches the folder creation.
	 */
	public UILocoDetail (final PCTMain _main,final UIRoster rost)
	{
		super();
		main = _main;				//no deep copy

		loco = null;
		locoRow = null;
		if ((rost != null) && (rost.selectedLocoRow != null))
		{
			loco = rost.selectedLocoRow.loco;
			locoRow = rost.selectedLocoRow;
		}
		// The FormData attaches the left edge to the sash and the other three edges to the
		// composite's borders, so moving the sash resizes the folder.
		tf = new CTabFolder(rost.comp, SWT.BORDER);
		tf.setFont(main.fontNormal);
		FormData fd = new FormData();
		fd.left = new FormAttachment(rost.vSash,0);		//attached to the sash
		fd.top = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,0);
		fd.bottom = new FormAttachment(100,0);
		tf.setLayoutData(fd);
		tf.setBackground(main.clr_white);
		tf.setForeground(main.clr_black);
		
		// The Details tab is added before createTabs runs so that it is always the first tab.
		tiDets = new CTabItem(tf, SWT.NULL);
		tiDets.setText(RTStrings.get().RT_ModelDetail);
		tiDets.setImage(main.yci.get(YCImages.DETAIL_20));
		createTabs(rost);
		
		// The listener is added after all tabs exist, so building the tabs does not trigger panel
		// creation.
		tf.addListener(SWT.Selection, tfListener);
		
		// In SWT, setSelection does not send a Selection event, so the Details panel is built
		// directly on the next line rather than through loadTab.
		tf.setSelection(tiDets);
		createUILocoDets(rost);
	}

	/**
	 * Lays out the folder's parent again so the folder follows its FormData after a sash move or a
	 * size change.
	 */
	public void redraw()
	{
		if ((tf != null) && (!tf.isDisposed()))
			tf.getParent().layout();
	}

	/**
	 * Used when the decoder type may have changed: only the Details tab and uiLocoDets survive,
	 * and every other tab item and panel is disposed and nulled.
	 */
	public void removeAllButDetsTab()
	{
		//Leave the Dets tab, but remove all others
		CTabItem []items = tf.getItems();
		for (int i = 0; i < items.length; i++)
		{
			// The item list is taken once before the loop, so disposing items while iterating does
			// not shift the indexes being read.
			if (!items[i].equals(tiDets))
				items[i].dispose();
		}
		
		if (uiLocoFKeys != null)
			uiLocoFKeys.dispose();
		if (uiLocoCVs != null)
			uiLocoCVs.dispose();
		if (uiLocoSoundFiles != null)
			uiLocoSoundFiles.dispose();
		if (uiLocoAddr != null)
			uiLocoAddr.dispose();
		if (uiLocoMotor != null)
			uiLocoMotor.dispose();
		if (uiLocoMapping != null)
			uiLocoMapping.dispose();
		if (uiLocoAUX != null)
			uiLocoAUX.dispose();
		if (uiLocoZimoShunt != null)
			uiLocoZimoShunt.dispose();
		if (uiLocoZimoDC != null)
			uiLocoZimoDC.dispose();
		if (uiLocoZimoConsist != null)
			uiLocoZimoConsist.dispose();
		if (uiLocoZimoSoundEngine != null)
			uiLocoZimoSoundEngine.dispose();
		if (uiLocoZimoSoundRandom != null)
			uiLocoZimoSoundRandom.dispose();
		if (uiLocoZimoInputMapping != null)
			uiLocoZimoInputMapping.dispose();

		// The fields are nulled so that the createUILoco methods build fresh panels on the next
		// selection, and so that loadTab and refresh do not match disposed items.
		uiLocoFKeys = null;
		uiLocoCVs = null;
		uiLocoSoundFiles = null;
		uiLocoAddr = null;
		uiLocoMotor = null;
		uiLocoMapping = null;
		uiLocoAUX = null;
		uiLocoZimoShunt = null;
		uiLocoZimoDC = null;
		uiLocoZimoConsist = null;
		uiLocoZimoSoundEngine = null;
		uiLocoZimoSoundRandom = null;
		uiLocoZimoInputMapping = null;

		tiFKeys = null;
		tiCVs = null;
		tiSoundFiles = null;
		tiAddr = null;
		tiMotor = null;
		tiMapping = null;
		tiAUX = null;
		tiZimoShunt = null;
		tiZimoDC = null;
		tiZimoConsist = null;
		tiZimoSoundEngine = null;
		tiZimoSoundRandom = null;
		tiZimoInputMapping = null;
	}

	/**
	 * Removal must run before creation; otherwise the new tabs would sit beside the old ones and
	 * the tab fields would point at the new items while the old ones stayed visible.
	 */
	public void recreateCfgTabs(final UIRoster rost)
	{
		removeAllButDetsTab();
		createTabs(rost);
	}

	/**
	 * Tabs are added in a fixed order: FKeys, CVs, optional SoundFiles, Addr, Motor, AUX, Mapping,
	 * then the Zimo tabs and the sound tabs. For example, a decoder whose definition file starts
	 * with "Zimo-MS-Sound" gets all of them, one starting with "Zimo-" alone gets Shunt, DC,
	 * Consist and InputMapping but no sound tabs, and a null decoder type gets only the six
	 * generic tabs.
	 */
	public void createTabs(final UIRoster rost)
	{
		tiFKeys = new CTabItem(tf, SWT.NULL);
		tiFKeys.setText(RTStrings.get().RT_ModelFKeys);
		tiFKeys.setImage(main.yci.get(YCImages.ICON_F_20));

		tiCVs = new CTabItem(tf, SWT.NULL);
		tiCVs.setText(RTStrings.get().RT_ModelCVs);
		tiCVs.setImage(main.yci.get(YCImages.CVS_20));

		// The decoder type is resolved from the loco captured at construction, not from the
		// roster's current selection.
		DecoderType decType = (loco != null) ? loco.getDecoderType(main) : null;	//hard coded file names
		if	(		(decType != null)
				&&	(	decType.defnFile.startsWith("Zimo-Sound")	
					||	decType.defnFile.startsWith("Zimo-MS-Sound"))
			)
		{
			tiSoundFiles= new CTabItem(tf, SWT.NULL);
			tiSoundFiles.setText(RTStrings.get().RT_ModelSoundFiles);
			tiSoundFiles.setImage(main.yci.get(YCImages.SOUNDFILES_20));
		}
		
		tiAddr = new CTabItem(tf, SWT.NULL);
		tiAddr.setText(RTStrings.get().RT_TabGenericAddr);
		tiAddr.setImage(main.yci.get(YCImages.ICON_ADDR_20));

		tiMotor = new CTabItem(tf, SWT.NULL);
		tiMotor.setText(RTStrings.get().RT_TabGenericMotor);
		tiMotor.setImage(main.yci.get(YCImages.ICON_MOTOR_20));

		tiAUX = new CTabItem(tf, SWT.NULL);
		tiAUX.setText(RTStrings.get().RT_TabZimoAUX);
		tiAUX.setImage(main.yci.get(YCImages.ICON_SIREN_20));

		tiMapping = new CTabItem(tf, SWT.NULL);
		tiMapping.setText(RTStrings.get().RT_TabGenericMapping);
		tiMapping.setImage(main.yci.get(YCImages.ICON_MAPPING_20));
		
		if (decType != null)
		{
			if (decType.defnFile.startsWith("Zimo-"))
			{
				tiZimoShunt = new CTabItem(tf, SWT.NULL);
				tiZimoShunt.setText(RTStrings.get().RT_TabZimoShunt);
				tiZimoShunt.setImage(main.yci.get(YCImages.ICON_SHUNT_20));

				tiZimoDC = new CTabItem(tf, SWT.NULL);
				tiZimoDC.setText(RTStrings.get().RT_TabZimoDC);
				tiZimoDC.setImage(main.yci.get(YCImages.ICON_DC_20));

				tiZimoConsist = new CTabItem(tf, SWT.NULL);
				tiZimoConsist.setText(RTStrings.get().RT_TabZimoConsist);
				tiZimoConsist.setImage(main.yci.get(YCImages.ICON_CONSIST_20));

				tiZimoInputMapping = new CTabItem(tf, SWT.NULL);
				tiZimoInputMapping.setText(RTStrings.get().RT_TabInputMapping);
				tiZimoInputMapping.setImage(main.yci.get(YCImages.ICON_INPUTMAP_20));
			}
			
			// Any prefix that passes this test also starts with "Zimo-", so sound decoders always
			// get the four Zimo tabs as well.
			if	(		decType.defnFile.startsWith("Zimo-Sound")	
					||	decType.defnFile.startsWith("Zimo-MS-Sound"))
			{
				tiZimoSoundEngine = new CTabItem(tf, SWT.NULL);
				tiZimoSoundEngine.setText(RTStrings.get().RT_TabZimoSoundEngine);
				tiZimoSoundEngine.setImage(main.yci.get(YCImages.ICON_SOUNDS_20));

				tiZimoSoundRandom = new CTabItem(tf, SWT.NULL);
				tiZimoSoundRandom.setText(RTStrings.get().RT_TabZimoSoundRandom);
				tiZimoSoundRandom.setImage(main.yci.get(YCImages.ICON_SOUND_20));
			}
		}
	}
	
	/**
	 * Each tab selection change goes through loadTab, which builds the selected panel on first use
	 * and refreshes it afterwards.
	 */
	Listener tfListener = new Listener()
	{
		public void handleEvent(Event e)
		{
			loadTab();
		}
	};

	/**
	 * Reads the roster from main.uiTop.uiRoster each time, not from a stored reference, so the
	 * loco handed to a new panel is whatever that roster has selected now.
	 */
	public void loadTab()
	{
		if ((tf != null) && (!tf.isDisposed()))
		{
			CTabItem selItem = tf.getSelection();
			if (selItem != null)
			{
				if (selItem.equals(tiDets))
					createUILocoDets(main.uiTop.uiRoster);
				else if (selItem.equals(tiFKeys))
					createUILocoFKeys();
				else if (selItem.equals(tiCVs))
					createUILocoCVs(main.uiTop.uiRoster);
				else if (selItem.equals(tiSoundFiles))
					createUILocoSoundFiles(main.uiTop.uiRoster);
				else if (selItem.equals(tiAddr))
					createUILocoAddr(main.uiTop.uiRoster);
				else if (selItem.equals(tiMotor))
					createUILocoMotor(main.uiTop.uiRoster);
				else if (selItem.equals(tiMapping))
					createUILocoMapping(main.uiTop.uiRoster);
				else if (selItem.equals(tiAUX))
					createUILocoAUX(main.uiTop.uiRoster);
				else if (selItem.equals(tiZimoShunt))
					createUILocoZimoShunt(main.uiTop.uiRoster);
				else if (selItem.equals(tiZimoDC))
					createUILocoZimoDC(main.uiTop.uiRoster);
				else if (selItem.equals(tiZimoConsist))
					createUILocoZimoConsist(main.uiTop.uiRoster);
				else if (selItem.equals(tiZimoSoundEngine))
					createUILocoZimoSoundEngine(main.uiTop.uiRoster);
				else if (selItem.equals(tiZimoSoundRandom))
					createUILocoZimoSoundRandom(main.uiTop.uiRoster);
				else if (selItem.equals(tiZimoInputMapping))
					createUILocoZimoInputMapping(main.uiTop.uiRoster);
			}
		}
	}

	/**
	 * These createUILoco methods share one pattern: on the first call they build the panel with
	 * the roster's selected loco, which may be null, and with the locoRow field, then attach its
	 * tComp to the tab; later calls only refresh the panel.
	 */
	private void createUILocoZimoSoundRandom(UIRoster uiRost)
	{
		if (uiLocoZimoSoundRandom == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			// The panel is built with the tab folder as parent; setControl on the next line makes
			// it the content shown when its tab is active.
			uiLocoZimoSoundRandom = new UILocoZimoSoundRandom(main,tf,loco,locoRow);
			tiZimoSoundRandom.setControl(uiLocoZimoSoundRandom.tComp);
		}
		else
			uiLocoZimoSoundRandom.refresh();
	}

	private void createUILocoZimoSoundEngine(UIRoster uiRost)
	{
		if (uiLocoZimoSoundEngine == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoZimoSoundEngine = new UILocoZimoSoundEngine(main,tf,loco,locoRow);
			tiZimoSoundEngine.setControl(uiLocoZimoSoundEngine.tComp);
		}
		else
			uiLocoZimoSoundEngine.refresh();
	}

	private void createUILocoZimoConsist(UIRoster uiRost)
	{
		if (uiLocoZimoConsist == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoZimoConsist = new UILocoZimoConsist(main,tf,loco,locoRow);
			tiZimoConsist.setControl(uiLocoZimoConsist.tComp);
		}
		else
			uiLocoZimoConsist.refresh();
	}

	private void createUILocoZimoDC(UIRoster uiRost)
	{
		if (uiLocoZimoDC == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoZimoDC = new UILocoZimoDC(main,tf,loco,locoRow);
			tiZimoDC.setControl(uiLocoZimoDC.tComp);
		}
		else
			uiLocoZimoDC.refresh();
	}

	private void createUILocoZimoShunt(UIRoster uiRost)
	{
		if (uiLocoZimoShunt == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoZimoShunt = new UILocoZimoShunt(main,tf,loco,locoRow);
			tiZimoShunt.setControl(uiLocoZimoShunt.tComp);
		}
		else
			uiLocoZimoShunt.refresh();
	}

	private void createUILocoAUX(UIRoster uiRost)
	{
		if (uiLocoAUX == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoAUX = new UILocoAUX(main,tf,loco,locoRow);
			tiAUX.setControl(uiLocoAUX.tComp);
		}
		else
			uiLocoAUX.refresh();
	}

	private void createUILocoZimoInputMapping(UIRoster uiRost)
	{
		if (uiLocoZimoInputMapping == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoZimoInputMapping = new UILocoZimoInputMapping(main,tf,loco,locoRow);
			tiZimoInputMapping.setControl(uiLocoZimoInputMapping.tComp);
		}
		else
			uiLocoZimoInputMapping.refresh();
	}

	private void createUILocoMapping(UIRoster uiRost)
	{
		if (uiLocoMapping == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoMapping = new UILocoMapping(main,tf,loco,locoRow);
			tiMapping.setControl(uiLocoMapping.tComp);
		}
		else
			uiLocoMapping.refresh();
	}

	private void createUILocoMotor(UIRoster uiRost)
	{
		if (uiLocoMotor == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoMotor = new UILocoMotor(main,tf,loco,locoRow);
			tiMotor.setControl(uiLocoMotor.tComp);
		}
		else
			uiLocoMotor.refresh();
	}

	private void createUILocoAddr(UIRoster uiRost)
	{
		if (uiLocoAddr == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoAddr = new UILocoAddr(main,tf,loco,locoRow);
			tiAddr.setControl(uiLocoAddr.tComp);
		}
		else
			uiLocoAddr.refresh();
	}

	/**
	 * Called both from the constructor and from loadTab, so its first call in practice comes from
	 * the constructor.
	 */
	protected void createUILocoDets(UIRoster uiRost)
	{
		if (uiLocoDets == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoDets = new UILocoDets(main,tf,loco,locoRow);
			tiDets.setControl(uiLocoDets.tComp);
		}
		else
			uiLocoDets.refresh();
	}
	
	/**
	 * Unlike its sibling methods, this one uses the loco field captured at construction rather
	 * than reading the roster's current selection.
	 */
	protected void createUILocoFKeys()
	{
		if (uiLocoFKeys == null)
		{
			uiLocoFKeys = new UILocoFKeys(main,tf,loco,locoRow);
			tiFKeys.setControl(uiLocoFKeys.tComp);
		}
		else
			uiLocoFKeys.refresh();
	}
	
	protected void createUILocoCVs(UIRoster uiRost)
	{
		if (uiLocoCVs == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoCVs = new UILocoCVs(main,tf,loco,locoRow);
			tiCVs.setControl(uiLocoCVs.tComp);
		}
		else
			uiLocoCVs.refresh();
	}
	
	protected void createUILocoSoundFiles(UIRoster uiRost)
	{
		if (uiLocoSoundFiles == null)
		{
			Loco loco = null;
			if (uiRost.selectedLocoRow != null)
				loco = uiRost.selectedLocoRow.loco;
			uiLocoSoundFiles = new UILocoSoundFiles(main,tf,loco,locoRow);
			tiSoundFiles.setControl(uiLocoSoundFiles.tComp);
		}
		else
			uiLocoSoundFiles.refresh();
	}

	/**
	 * Refreshes only the panel of the selected tab, and relies on that panel already existing, as
	 * loadTab makes sure on selection; for example, after removeAllButDetsTab the reselected tab
	 * goes through loadTab first.
	 */
	public void refresh()
	{
		if ((tf != null) && (!tf.isDisposed()))
		{
			CTabItem selItem = tf.getSelection();
			if (selItem != null)
			{
				if (selItem.equals(tiDets))
				{
					uiLocoDets.refresh();
				}
				else if (selItem.equals(tiFKeys))
				{
					uiLocoFKeys.refresh();
				}
				else if (selItem.equals(tiCVs))
				{
					uiLocoCVs.refresh();
				}
				else if (selItem.equals(tiSoundFiles))
				{
					uiLocoSoundFiles.refresh();
				}
				else if (selItem.equals(tiAddr))
				{
					uiLocoAddr.refresh();
				}
				else if (selItem.equals(tiMotor))
				{
					uiLocoMotor.refresh();
				}
				else if (selItem.equals(tiMapping))
				{
					uiLocoMapping.refresh();
				}
				else if (selItem.equals(tiAUX))
				{
					uiLocoAUX.refresh();
				}
				else if (selItem.equals(tiZimoShunt))
				{
					uiLocoZimoShunt.refresh();
				}
				else if (selItem.equals(tiZimoDC))
				{
					uiLocoZimoDC.refresh();
				}
				else if (selItem.equals(tiZimoConsist))
				{
					uiLocoZimoConsist.refresh();
				}
				else if (selItem.equals(tiZimoSoundEngine))
				{
					uiLocoZimoSoundEngine.refresh();
				}
				else if (selItem.equals(tiZimoSoundRandom))
				{
					uiLocoZimoSoundRandom.refresh();
				}
				else if (selItem.equals(tiZimoInputMapping))
				{
					uiLocoZimoInputMapping.refresh();
				}
			}
		}
	}
	
	/**
	 * Disposing the folder also disposes its tab items and the panel controls placed in it, so
	 * this must be the last use of the instance; later calls to loadTab, refresh or redraw see the
	 * null folder and do nothing.
	 */
	public void dispose()
	{
		tf.dispose();
		tf = null;
		tiDets = null;
		tiFKeys = null;
		tiCVs = null;

		loco = null;
		locoRow = null;
	}

	/**
	 * The file name is shown only on the Details panel, so the call is passed on only when that
	 * panel has been built.
	 */
	public void updateFileName()
	{
		if (uiLocoDets != null)
			uiLocoDets.updateFileName();
	}

	/**
	 * Needs the CV panel to exist; nulling it leaves the CVs tab in place, so the next selection
	 * of that tab builds a new panel through loadTab.
	 */
	public void disposeCVsUI()
	{
		uiLocoCVs.dispose();
		uiLocoCVs = null;
	}
}
