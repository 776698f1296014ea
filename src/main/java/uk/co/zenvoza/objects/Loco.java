package uk.co.zenvoza.objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.throttle.UIThrottle;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

/**
 * A representation of a Loco.
 * 
 * CV 1 is the short address, unless CV29 has bit 5 set, then it's
 * CV 17 + CV 18.
 *
 */

public class Loco {
    
    /** The loco name */
    public String name;
    
    /** The loco address, derived from CVs */
    public int addr;

    /** The name of the image to use for this loco */
    public String imgFile;
    
    /** The loco decoder manufacturer */
    public String manufacturer;
    
    /** The loco decoder code */
    public String decoderType;
    
    /** The loco owner name, or null */
    public String owner;
    
    /** A list of included FKeys for this Loco - not all will be used */
    public List<FKey> fkeys;
    
    /** A list of included CVs for this Loco - not all will be used */
    public List<LocoCV> cvList;
    
    /** The file name of this loco if it exists on disk, or null */
    public String fileName;
    
    /** The Loco throttle, if this loco is on a throttle, or null */
    public UIThrottle throttle;
    
    /** The Loco was edited after load and not yet saved to file */
    public boolean isDirty;
    
    /** A list of included Sounds for this Loco */
    public List<Sound> soundList;
    
    /** Names of the AUX outputs */
    public String[] auxNames;
    
    /** The ECoS object id for this loco, or -1 if not loaded */
    public int ecosObjId;
    
    /** Driver notes, or empty string */
    public String notes;
    
    
    /**
     * Constructor.
     * 
     * @param name     The loco name
     * @param addr     The loco DCC address
     * @param fileName The loco filename
     */
    public Loco(String name, int addr, String fileName) {
        
        // addr is taken as given and is not checked against the CVs. It is only rederived when
        // setLocoCV changes CV 1, 17, 18 or 29.
        this.name = name;
        this.addr = addr;
        this.fileName = fileName;
        
        // notes starts as an empty string rather than null, while owner stays null until it is
        // set.
        this.notes = "";
        this.owner = null;
        this.fkeys = new ArrayList<FKey> ();
        this.cvList = new ArrayList<LocoCV> ();
        this.soundList = new ArrayList<Sound> ();
        // Every AUX name slot starts as an empty string, so no entry is null. The length is always
        // Common.ZIMO_MAX_AUX, which getAUXCount also returns.
        this.auxNames = new String[Common.ZIMO_MAX_AUX];
        for ( int i=0; i < auxNames.length; i++ ) {
            auxNames[i] = "";
        }
        this.throttle = null;
        this.isDirty = false;
        // -1 means the loco has no ECoS object id yet.
        this.ecosObjId = -1;
    }

    /**
     * Gets a fkey for a loco, by fkey number
     * 
     * @param num Fkey num
     * @return Returns the fkey
     */
    public FKey getFKey(int num) {
        // Returns the first key with this number, or null when the list is empty or has no match.
        FKey fkey;
        if ( fkeys != null && ! fkeys.isEmpty() ) {
            Iterator it = fkeys.iterator();
            while (it.hasNext()) {
                fkey = (FKey) it.next();
                if ( fkey.keyNum == num ) {
                    return fkey;
                }
            }
        }
        return null;
    }  

    /**
     * Gets the LocoCV for a loco, by CV number
     * 
     * @param num The CVnum
     * @return Returns the locoCV
     */
    public LocoCV getLocoCV(int num) {
        return getLocoCV(num, -1, -1);
    }
    
    /**
     * Gets the LocoCV for a loco, by CV number or index
     * 
     * @param num The CVnum
     * @param index1 First index used
     * @param index2 Second index used
     * @return Returns the locoCV
     */
    public LocoCV getLocoCV(int num, int index1, int index2) {
        // This is a linear search for the first CV with this number; the index arguments are not
        // compared. Returns null when no such CV is held.
        LocoCV locCV;
        if ( cvList != null && ! cvList.isEmpty() ) {
            Iterator it = cvList.iterator();
            while (it.hasNext()) {
                locCV = (LocoCV) it.next();
                if ( locCV.num == num ) {
                    // XXXX MUST UPDATE THIS WHEN INDEXES ARE USED
                    return locCV;
                }
            }
        }
        return null;
    }
    
    
    /**
     * Gets the LocoCV value for a loco, by CV number
     * 
     * @param num The CVnum
     * @return Returns the locoCV value, or best information on known loco details, or 0 if not set
     */
    public int getLocoCVValue(int num) {
        return getLocoCVValue(num, -1, -1);
    }
    
    /**
     * Gets the LocoCV value for a loco, by CV number or index
     * 
     * @param num The CVnum
     * @param index1 First index used
     * @param index2 Second index used
     * @return Returns the locoCV value, or best information on known loco details, or 0 if not set
     */
    public int getLocoCVValue(int num, int index1, int index2) {
        // This does the same lookup as getLocoCV, but a missing CV gives a fallback value instead
        // of null. Callers therefore cannot tell a stored 0 from an absent CV.
        LocoCV locCV;
        if ( cvList != null && ! cvList.isEmpty() ) {
            Iterator it = cvList.iterator();
            while (it.hasNext()) {
                locCV = (LocoCV) it.next();
                if ( locCV.num == num ) {
                    // XXXX MUST UPDATE THIS WHEN INDEXES ARE USED
                    return locCV.val;
                }
            }
        }
        // If we don't have a value, there may be odd ones we can guess
        if ( num == 1 && index1 == -1 && index2 == -1 ) {
            // The fallbacks apply only to a plain lookup with both indexes -1. 3 is the standard
            // DCC factory short address.
            return 3;  // Default short address
        } else if ( num == 29 && index1 == -1 && index2 == -1 ) {
            // 2 has bit 5 clear, so a loco with no CV 29 is treated as using the short address in
            // CV 1.
            return 2;  // Default CV 29 value
        }

        // No idea, so understood to be zero
        return 0;
    }  
    
    /**
     * Sets the LocoCV for a loco
     * 
     * @param cvNum     The CV number
     * @param val       The CV value
     * @param loadedVal The CVs value as loaded from ECoS
     * @param lastKnownWriteVal The last value written to ECoS
     * 
     * @return Returns the locoCV
     */
    public LocoCV setLocoCV(int cvNum, int val, int loadedVal, int lastKnownWriteVal) {
        LocoCV locCV;
        locCV = getLocoCV(cvNum);
        if ( locCV == null ) {
            
            // New CV settings - create it and add it, in order into the list
            locCV = new LocoCV(cvNum, val, loadedVal, lastKnownWriteVal);
            // New CVs are inserted so that cvList stays sorted by ascending CV number. For
            // example, with 1, 17 and 29 held, adding 18 inserts it at index 2, before 29.
            if ( ! cvList.isEmpty () ) {
                
                // Find the first list position that is higher than this new cv, so as to order the list
                int beforeIndex = -1;
                int bestCV = -1;
                int loop = 0;
                LocoCV chkLocCV;
                Iterator it = cvList.iterator();
                while (it.hasNext()) {
                    chkLocCV = (LocoCV) it.next();
                    if ( chkLocCV.num > cvNum ) {
                        beforeIndex = loop;
                        break;
                    }
                    loop ++;
                }
                // -1 means no held CV is higher than the new one, so the new CV goes at the end.
                if ( beforeIndex == -1 ) {
                    // Add to end of list
                    cvList.add(locCV);
                } else {
                    // Add in correct place
                    cvList.add(beforeIndex, locCV);
                }
                
            } else {
                cvList.add(locCV);
            }
            
        } else {
            
            // Existing CV already there, so just update it
            locCV.val = val;
            // For an existing CV, val is always replaced, but NOCHANGE (-2) keeps the stored
            // loaded and last written values.
            if ( loadedVal != LocoCV.NOCHANGE ) {
                locCV.loadedVal = loadedVal;
            }
            if ( lastKnownWriteVal != LocoCV.NOCHANGE ) {
                locCV.lastKnownWriteVal = lastKnownWriteVal;
            }
        }

        // If the CV that was changed is CV 1, 17, or 18, or 29, update the usable address attribute
        if ( cvNum == 1 || cvNum == 17 || cvNum == 18 || cvNum == 29 ) {
            // This must run after the CV is stored, because getAddr reads the list. During
            // updateAddr, addr is recomputed after every step and is only final after the last CV
            // is set.
            addr = getAddr();
        }
        return locCV;
    } 

    
    /**
     * Sets a specific bit on a CV to the specified value
     * 
     * @param cvNum   The CV number to update
     * @param bit     The bit number
     * @param setOn   Set bit on, if true, or off, if false
     * 
     * @return Returns the updated locoCV
     */
    private LocoCV setLocoCVBit(int cvNum, int bit, boolean setOn) {
        // This starts from getLocoCVValue, so a CV that is not yet held begins from its fallback
        // (2 for CV 29, otherwise 0).
        int currentVal = getLocoCVValue(cvNum);
        int newVal = Util.setBit(currentVal, bit, setOn);
        // NOCHANGE leaves any loaded and last written values untouched. For a new CV they stay
        // UNKNOWN.
        return this.setLocoCV (cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
    }
    
    /**
     * Print a basic version of this object.
     */
    public void print() {
        System.out.println("Loco: addr=" + addr + " name=" + name + " imgFile=" + imgFile + " decoderType=" + decoderType);
        
        FKey fkey;
        if ( fkeys != null && ! fkeys.isEmpty() ) {
            Iterator it = fkeys.iterator();
            while (it.hasNext()) {
                fkey = (FKey) it.next();
                System.out.println("  - fkey: num=" + fkey.keyNum + " name=" + fkey.name + " icon=" + fkey.iconName + " mom=" + fkey.momentary);
            }
        }   
    }

    
    /**
     * Check if the loco has been setup on a throttle
     * 
     * @return Does this loco have an associated throttle
     */
    public boolean throttleIsActive() {
        if ( this.throttle != null ) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Get the sync state of this CV
     * 
     * @param num The CVnum
     * @return Returns the sync state
     */
    public char getCVSyncState(int num) {
        return getCVSyncState(num, -1, -1);
    }
    
    /**
     * Get the sync state of this CV
     * 
     * @param num The CVnum
     * @param index1 First index used
     * @param index2 Second index used
     * @return Returns the sync state
     */
    public char getCVSyncState(int num, int index1, int index2) {
        Iterator itL = cvList.iterator();
        LocoCV locCV;
        while (itL.hasNext()) {
            locCV = (LocoCV) itL.next();
            
            if ( locCV.num == num ) {
                // XXXX MUST UPDATE THIS WHEN INDEXES ARE USED
                return locCV.syncState;
            }
        } 
        // '?' is the same as LocoCV.SYNC_STATE_UNKNOWN and is returned when no CV with this number
        // is held.
        return '?';
    }
    
    
    /**
     * Updates any CVs to keep the address consistent, which will change the 'addr'
     * 
     * @param newAddr The new address to switch to
     */
    public void updateAddr(int newAddr) {
        // Addresses of 128 and above use long addressing, and 127 and below use short addressing.
        // Every CV touched is marked SYNC_STATE_UNWRITTEN, so it shows as changed but not yet
        // written to the decoder. addr follows along through setLocoCV.
        LocoCV locCV;
        
        /* Long addressing used for addresses > 127 */
        if ( newAddr >= 128 ) {
            
            // If newAddr > 127, set bit 5 in CV 29
            locCV = setLocoCVBit(29, 5, true);
            if ( locCV != null ) { locCV.syncState = LocoCV.SYNC_STATE_UNWRITTEN; }
    
            // Set CV 1 short address to 3, though not used, if long addresses used, but better to reset it
            locCV = setLocoCV(1, 3, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
            // CV 1 is reset to 3, the same value getLocoCVValue assumes when CV 1 is missing.
            if ( locCV != null ) { locCV.syncState = LocoCV.SYNC_STATE_UNWRITTEN; }
            
            /* Now set the CV 17 and CV 18 values */
            // Set CV 17, which is 192 + the high byte of the new address, eg 1234 gives 196
            int cv17 = 192;
            int calc = newAddr;
            // Repeated subtraction of 256 acts as a division and leaves calc in the range 0 to
            // 255.
            while ( calc > 255 ) {
                calc = calc - 256;
                cv17 ++;
            }
            
            // Set CV 18 to the low byte of newAddr, eg 1234 gives 210
            int cv18 = calc;
            
            // Store these new CV values   XXXX unsure if need to set the sync state here
            locCV = setLocoCV(17, cv17, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
            // CV 29 bit 5 is already set at this point, so the addr computed after this call still
            // uses the old CV 18 until the next call stores the new one.
            if ( locCV != null ) { locCV.syncState = LocoCV.SYNC_STATE_UNWRITTEN; }

            locCV = setLocoCV(18, cv18, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
            if ( locCV != null ) { locCV.syncState = LocoCV.SYNC_STATE_UNWRITTEN; }
        
        /* Short addressing will be used, as value is small enough */    
        } else {
            
            // If newAddr <= 127, unset bit 5 in CV 29
            locCV = setLocoCVBit(29, 5, false);
            // Short mode changes only CV 29 bit 5 and CV 1. CV 17 and 18 keep their old values,
            // which getLongAddr still reads.
            if ( locCV != null ) { locCV.syncState = LocoCV.SYNC_STATE_UNWRITTEN; }
    
            // Set CV 1
            locCV = setLocoCV(1, newAddr, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
            if ( locCV != null ) { locCV.syncState = LocoCV.SYNC_STATE_UNWRITTEN; }
        }
    }
    
    
    /**
     * Gets the Decoder details for this Loco, if they exist
     * 
     * @param pct              The PCT main object
     * @return Returns the Decoder, or null if it can't be found
     */
    public DecoderType getDecoderType(PCTMain pct) {      
        // The lookup goes by manufacturer name and decoder code; null means no matching decoder
        // type was found.
        return Util.findDecoderType(pct, manufacturer, decoderType);
    }
    
    
    /**
     * Gets the long address of this loco, regardless of the use of long or short address
     * 
     * @return Returns the long loco address.  If decoder lays out CVs funny, this might not work.
     */
    public int getLongAddr() {
        
        /* Get the long address */
        int cv17 = getLocoCVValue(17);
        int cv18 = getLocoCVValue(18);
        // This reverses the CV 17/18 split: CV 17 = 196 and CV 18 = 210 give 210 + 4 * 256 = 1234.
        // A CV 17 of 192 or less adds nothing, and missing CVs read as 0.
        int locAddrLong = cv18;
        while ( cv17 > 192 ) {
            cv17 --;
            locAddrLong = locAddrLong + 256;
        }
        
        return locAddrLong;
    }
    
    
    /**
     * Gets the address of this loco, using the addressing mode of the loco, and the address CVs.
     * 
     * @return Returns the loco address.  If decoder lays out CVs funny, this might not work.
     */
    public int getAddr() {
        
        /* Check if we're using Short address mode */
        int cvLongAddr = getLocoCVValue(29);
        // With no CV 29, the fallback value 2 has bit 5 clear, so a loco with no CVs at all
        // reports the CV 1 fallback address of 3.
        if ( ! Util.isBitSet(cvLongAddr, 5) ) {
            return getLocoCVValue(1);
        }
        
        /*  Use the long address, if CV29 bit 5 is set (that's long addresses) */        
        int cv17 = getLocoCVValue(17);
        int cv18 = getLocoCVValue(18);
        // This is the same CV 17/18 calculation as in getLongAddr.
        int locAddr = cv18;
        while ( cv17 > 192 ) {
            cv17 --;
            locAddr = locAddr + 256;
        }
        return locAddr;
    }
    
    
    /**
     * Gets the default value for this CV
     * 
     * @param pct        The PCT main object
     * @param num        The CVnum
     * 
     * @return Returns the default value
     */
    public int getDefaultForCV(PCTMain pct, int num) {
        return getDefaultForCV(pct, num, -1, -1);
    }
    
    
    /**
     * Gets the default value for this CV
     * 
     * @param pct        The PCT main object
     * @param num        The CVnum
     * @param index1     The first index used
     * @param index2     The second index used
     * 
     * @return Returns the default value
     */
    public int getDefaultForCV(PCTMain pct, int num, int index1, int index2) {
        
        /* Get the Decoder type, so we can attempt to get the default value */
        DecoderType decType = getDecoderType(pct);
        // The built-in defaults apply only when the decoder definition lists this CV without a
        // default of its own. An unknown decoder type or CV gives 0, even for CV 1.
        if ( decType != null ) {
            DecoderCV decCV = decType.getCV(num, index1, index2);
            if ( decCV != null ) {
                if ( decCV.defaultValue != -1 ) {
                    return decCV.defaultValue;
                }
                
                // The decoder doesn't say what the default value is, but we know of some common ones
                if ( num == 1 ) {
                    return 3;
                }
                if ( num == 2 ) {
                    return 0;
                }
                if ( num == 3 ) {
                    return 5;
                }
                if ( num == 4 ) {
                    return 8;
                }
                if ( num == 5 ) {
                    return 0;
                }
                if ( num == 6 ) {
                    return 0;
                }
                if ( num == 29 ) {
                    return 2;
                }
            }
        }

        return 0;
    }
    
    /**
     * Get number of AUX available for this loco
     * 
     * @return Returns the number of AUX available for this loco
     */
    public int getAUXCount() {
        return Common.ZIMO_MAX_AUX;
    }
    
    /**
     * Gets a list of Sounds for this loco
     * 
     * @param includeNone          Include the word <None> in the list
     * @param effectsOnly          Only include generic names for effects
     * @param includeBlank         Include a blank entry, mostly for drop downs to have something blank by default
     * 
     * @return Returns a list of Sounds for this loco
     */
    public String[] listAllSelectableSounds(boolean includeNone, boolean effectsOnly, boolean includeBlank) {
        // The entries are counted in one pass and filled in a second. Both passes must apply the
        // same effects filter, or the array will be too short or end with nulls.
        int len = 0;
        if ( includeNone ) {
            len ++;
        }
        if ( includeBlank ) {
            len ++;
        }
        if ( soundList != null && ! soundList.isEmpty() ) {
            Iterator it = soundList.iterator();
            Sound sound;
            while (it.hasNext()) {
                sound = (Sound) it.next();
                if ( ! effectsOnly ) {
                    len ++;
                } else if ( sound.name.startsWith("EFFECT") ) {
                    len ++;
                } else if ( sound.name.compareTo(RTStrings.get().RT_Sound_Unknown) == 0 ) {
                    // When we don't know what the sound actually is (by sampling name), we need it too
                    // If effects only, these will be ok to use, so include them
                    len ++;
                } 
            }
        }
        String[] vals = new String[len];
        
        // The order is the blank entry, then the none entry, then the sounds in list order, even
        // though counting adds the first two the other way round.
        int index = 0;
        if ( includeBlank ) {
            vals[index ++] = "";
        }
        if ( includeNone ) {
            vals[index ++] = "<" + RTStrings.get().RT_DropDownNone + ">";
        }
        if ( soundList != null && ! soundList.isEmpty() ) {
            Iterator it = soundList.iterator();
            Sound sound;
            while (it.hasNext()) {
                sound = (Sound) it.next();
                // With effectsOnly, a sound is kept if its name starts with "EFFECT" or equals the
                // localised unknown-sound name.
                if ( effectsOnly && ! sound.name.startsWith("EFFECT") && sound.name.compareTo(RTStrings.get().RT_Sound_Unknown) != 0  ) {
                    continue;
                }
                // This is the same text as in getSelectableSoundForNummer, so a stored sound
                // number maps back to its dropdown entry.
                vals[index ++] = "" + sound.num + " " + sound.docName + " (" + sound.name + ")";
            }
        }
        return vals;
    }

    /**
     * Gets a list of Sound numbers for this loco
     * 
     * @param effectsOnly          Only include generic names for effects
     * @return Returns a list of Sound numbers for this loco
     */
    public int[] listAllSelectableSoundsNumbers(boolean effectsOnly) {
        // This uses the same filter as listAllSelectableSounds, so for the same effectsOnly value,
        // entry i here matches sound entry i there once the blank and none entries are skipped.
        int len = 0;
        if ( soundList != null && ! soundList.isEmpty() ) {
            Iterator it = soundList.iterator();
            Sound sound;
            while (it.hasNext()) {
                sound = (Sound) it.next();
                if ( ! effectsOnly ) {
                    len ++;
                } else if ( sound.name.startsWith("EFFECT") ) {
                    len ++;
                } else if ( sound.name.compareTo(RTStrings.get().RT_Sound_Unknown) == 0 ) {
                    // When we don't know what the sound actually is (by sampling name), we need it too
                    // If effects only, these will be ok to use, so include them
                    len ++;
                } 
            }
        }
        int[] vals = new int[len];
        
        int index = 0;
        if ( soundList != null && ! soundList.isEmpty() ) {
            Iterator it = soundList.iterator();
            Sound sound;
            while (it.hasNext()) {
                sound = (Sound) it.next();
                if ( effectsOnly && ! sound.name.startsWith("EFFECT") && sound.name.compareTo(RTStrings.get().RT_Sound_Unknown) != 0  ) {
                    continue;
                }
                vals[index ++] = sound.num;
            }
        }
        return vals;
    }

    /**
     * Gets a list of Sound looping flags for this loco
     * 
     * @param effectsOnly          Only include generic names for effects
     * @return Returns a list of Sound looping flags for this loco
     */
    public boolean[] listAllSelectableSoundsLooping(boolean effectsOnly) {
        // The result lines up index by index with listAllSelectableSoundsNumbers for the same
        // effectsOnly value.
        int len = 0;
        if ( soundList != null && ! soundList.isEmpty() ) {
            Iterator it = soundList.iterator();
            Sound sound;
            while (it.hasNext()) {
                sound = (Sound) it.next();
                if ( ! effectsOnly ) {
                    len ++;
                } else if ( sound.name.startsWith("EFFECT") ) {
                    len ++;
                } else if ( sound.name.compareTo(RTStrings.get().RT_Sound_Unknown) == 0 ) {
                    // When we don't know what the sound actually is (by sampling name), we need it too
                    // If effects only, these will be ok to use, so include them
                    len ++;
                } 
            }
        }
        boolean[] vals = new boolean[len];
        
        int index = 0;
        if ( soundList != null && ! soundList.isEmpty() ) {
            Iterator it = soundList.iterator();
            Sound sound;
            while (it.hasNext()) {
                sound = (Sound) it.next();
                if ( effectsOnly && ! sound.name.startsWith("EFFECT") && sound.name.compareTo(RTStrings.get().RT_Sound_Unknown) != 0  ) {
                    continue;
                }
                vals[index ++] = sound.looping;
            }
        }
        return vals;
    }

    /**
     * Get a selectable sound for a given sound number
     * 
     * @param soundSubVal          The sound number, or 0 for <None>
     * 
     * @return Returns the selectable sound for a given sound number - same as a dropdown entry
     */
    public String getSelectableSoundForNummer(int soundSubVal) {
        // 0 maps to the none entry, and a number with no matching sound gives an empty string.
        if ( soundSubVal == 0 ) {
            return "<" + RTStrings.get().RT_DropDownNone + ">";
        }
        if ( soundList != null && ! soundList.isEmpty() ) {
            Iterator it = soundList.iterator();
            Sound sound;
            while (it.hasNext()) {
                sound = (Sound) it.next();
                if ( sound.num == soundSubVal ) {
                    return "" + sound.num + " " + sound.docName + " (" + sound.name + ")";
                }
            }
        }
        return "";
    }
    
    /**
     * Change the ECoS Object ID for this loco
     * 
     * @param ecosId           The new ECoS Object ID for this loco
     */
    public void updateECOSObjId(int ecosId) {
        this.ecosObjId = ecosId;
    }
    
    /**
     * Updates this loco by copying all details from the specified loco. Adding the word 'copy' to
     * the name.
     * 
     * @param toCopy          The loco containing the details to be copied
     */
    public void copyDetails(Loco toCopy) {
        // Lists are appended to, not cleared, so keys, CVs and sounds already on this loco are
        // kept alongside the copies. fileName, throttle and isDirty are not copied, and the ECoS
        // object id ends up shared with the source.
        this.name = toCopy.name + " - copy";
        this.addr = toCopy.addr;
        this.imgFile = toCopy.imgFile;
        this.manufacturer = toCopy.manufacturer;
        this.decoderType = toCopy.decoderType;
        this.owner = toCopy.owner;
        this.ecosObjId = toCopy.ecosObjId;
        this.notes = toCopy.notes;
        
        /* Copy Function Keys */
        if ( toCopy.fkeys != null && ! toCopy.fkeys.isEmpty() ) {
            Iterator itFKeys = toCopy.fkeys.iterator();
            FKey fkey, newFKey;
            while (itFKeys.hasNext()) {
                fkey = (FKey) itFKeys.next();
                newFKey = new FKey(fkey.keyNum);
                newFKey.iconName = fkey.iconName;
                newFKey.momentary = fkey.momentary;
                newFKey.name = fkey.name;
                this.fkeys.add(newFKey);
            }
        } 
                
        /* Copy CVs */
        if ( toCopy.cvList != null && ! toCopy.cvList.isEmpty() ) {
            Iterator itL = toCopy.cvList.iterator();
            LocoCV cv, newLocoCV;
            while (itL.hasNext()) {
                cv = (LocoCV) itL.next();
                // Each copied CV gets a fresh SYNC_STATE_UNKNOWN sync state. Entries keep the
                // source order, and addr is copied rather than rederived.
                newLocoCV = new LocoCV(cv.num, cv.val, cv.loadedVal, cv.lastKnownWriteVal);
                this.cvList.add(newLocoCV);
            }
        }
        
        if ( toCopy.soundList != null && ! toCopy.soundList.isEmpty() ) {
            Iterator itS = toCopy.soundList.iterator();
            Sound sound, newSound;
            while (itS.hasNext()) {
                sound = (Sound) itS.next();
                newSound = new Sound(sound.num);
                newSound.name = sound.name;
                newSound.docName = sound.docName;
                newSound.looping = sound.looping;
                this.soundList.add(newSound);
            }
        }
        
        // AUX Names
        for ( int i=0; i < toCopy.auxNames.length; i++ ) {
            // This uses the source array's length; the constructor creates both arrays with
            // Common.ZIMO_MAX_AUX entries.
            auxNames[i] = toCopy.auxNames[i];
        }
        
    }

    /** 
     * Is this loco a Zimo MS decoder?
     * TODO need to work off decoder details, not text, but hey....
     * @return     Returns true, if so, else returns false.
     */
    public boolean isZimoMS() {
        // This is a case-sensitive text match only: the manufacturer must start with "Zimo" and
        // the decoder code with "MS". A null in either gives false.
        if ( manufacturer != null && manufacturer.startsWith("Zimo") && decoderType != null && decoderType.startsWith("MS") ) {
            return true;
        }
        return false;
    }
}
