package uk.co.zenvoza.zpr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.zenvoza.PCTMain;

/**
 * ZPR File Parser class
 */

public class ZPR {
   
    public String zprFile;
    public boolean isValid;
    
    public String versionZSP; // Section Version, Property ZSP
    public String decodertypNAME; // Section Decodertyp, Property NAME
    public int decodertypNUMMER; // Section Decodertyp, Property NUMMER
    public int zusID; // Section ZusID, Property NUMMER
    public int resetSetAktivVALUE;  // Section ResetSetAktiv, Property VALUE
    public String vorlagenfileFILE; // Section Vorlagenfile, Property FILE
    public int adresseLOKADR; // Section Adresse, Property LOKADR, default 3
    public int adresseLASSEN;  // Section Adresse, Property LASSEN
    
    public List<ZprSample> samples;    // Section Sample
    public List<DiSet> diSets;         // Section DiSet
    public List<DSet> dSets;           // Section DSet
    public List<Func> funcs;           // Section Func
    
    public int ablauftastenCV310;  // Section Ablauftasten, property CV310
    public int ablauftastenCV311;  // Section Ablauftasten, property CV311
    public int ablauftastenCV312;  // Section Ablauftasten, property CV312
    public int ablauftastenCV313;  // Section Ablauftasten, property CV313
    
    public List<Abl> abls;                 // Section Abl
    public List<Zuf> zufs;                 // Section Zuf
    public List<Panto> pantos;             // Section Panto
    public List<FA_Info> fa_infos;         // Section FA_Info
    public List<SMGR_Info> smgr_infos;     // Section SMGR_Info
    public List<CV> cvs;                   // CV properties outside any section
    public List<LokspezCVs> lokspezCVs;    // Section LokspezCVs
    public List<HGSet> hgsets;             // Section HGSet
    public List<Scripts> scripts;          // Section Scripts
    
    private int inSection;
    private static final int SECTION_NONE = 0;
    private static final int SECTION_Version = 1;
    private static final int SECTION_Decodertyp = 2;
    private static final int SECTION_ZusID = 3;
    private static final int SECTION_ResetSetAktiv = 4;
    private static final int SECTION_Vorlagenfile = 5;
    private static final int SECTION_Adresse =6;
    private static final int SECTION_Sample = 7;
    private static final int SECTION_DiSet = 8;
    private static final int SECTION_Func = 9;
    private static final int SECTION_Ablauftasten = 10;
    private static final int SECTION_Abl = 11;
    private static final int SECTION_Panto = 12;
    private static final int SECTION_FA_Info = 13;
    private static final int SECTION_SMGR_Info = 14;
    private static final int SECTION_LokspezCVs = 15;
    private static final int SECTION_DSet = 16;
    private static final int SECTION_Zuf = 17;
    private static final int SECTION_HGSet = 18;
    private static final int SECTION_Scripts = 19;
    
    public ZPR(PCTMain main, String zprFile) {
        this.zprFile=zprFile;
        isValid=false;
        samples = new ArrayList<ZprSample>();
        diSets = new ArrayList<DiSet>();
        dSets = new ArrayList<DSet>();
        funcs = new ArrayList<Func>();
        abls = new ArrayList<Abl>();
        fa_infos = new ArrayList<FA_Info>();
        smgr_infos = new ArrayList<SMGR_Info>();
        zufs = new ArrayList<Zuf>();
        pantos = new ArrayList<Panto>();
        cvs = new ArrayList<CV>();
        lokspezCVs =  new ArrayList<LokspezCVs>();
        hgsets = new ArrayList<HGSet>();
        scripts = new ArrayList<Scripts>();
        
        ZprSample currentZprSample = null;
        DiSet currentDiSet = null;
        DSet currentDSet = null;
        Func currentFunc = null;
        Abl currentAbl = null;
        Zuf currentZuf = null;
        Panto currentPanto = null;
        LokspezCVs currentLokspezCVs = null;
        FA_Info currentFA_Info = null;
        SMGR_Info currentSMGR_Info = null;
        HGSet currentHGSet = null; 
        Scripts currentScripts = null; 
        
        int nextFuncNummer = -1;
        int nextFuncLok = -1;
        int nextAblNummer = -1;
        int nextAblLok = -1;
        int nextZufNummer = -1;
        int nextZufLok = -1; 
        
        
        adresseLOKADR = 3;
        
        File f = new File(zprFile);
        
        System.out.println("ZPR " + zprFile + " exists=" + f.exists());
        if (f.exists()) {
            try{
                FileReader    fileReader     = new FileReader(zprFile);
                BufferedReader buf_reader = new BufferedReader(fileReader);
                
                String line = "";
                String propName;
                String propValue;
                
                inSection = SECTION_NONE;
                
                while(line != null) {
                    try {
                        line = buf_reader.readLine();
                    } catch (IOException e) {
                        line = null;
                    }
                    if (line != null && line.length()>0 && !line.startsWith("#")) {
                        int pos = line.indexOf(',');
                        if (pos==-1) {
                            // Section
                            propName=line;
                            if (propName.length() > 2 && propName.charAt(0) == '\"' && propName.endsWith("\"")) propName = propName.substring(1, propName.length()-1);
                            
                            if (propName.charAt(0) == '/') {
                                inSection = SECTION_NONE;
                            } else if (propName.compareTo("Version") == 0) {
                                inSection = SECTION_Version;
                            } else if (propName.compareTo("Decodertyp") == 0) {
                                inSection = SECTION_Decodertyp;
                            } else if (propName.compareTo("ZusID") == 0) {
                                inSection = SECTION_ZusID;
                            } else if (propName.compareTo("ResetSetAktiv") == 0) {
                                inSection = SECTION_ResetSetAktiv;
                            } else if (propName.compareTo("Vorlagenfile") == 0) {
                                inSection = SECTION_Vorlagenfile;
                            } else if (propName.compareTo("Adresse") == 0) {
                                inSection = SECTION_Adresse;
                            } else if (propName.compareTo("Sample") == 0) {
                                inSection = SECTION_Sample;
                                currentZprSample = null;
                            } else if (propName.compareTo("DiSet") == 0) {
                                inSection = SECTION_DiSet;
                                currentDiSet = null;
                            } else if (propName.compareTo("DSet") == 0) {
                                inSection = SECTION_DSet;
                                currentDSet = null;
                                
                            } else if (propName.compareTo("Func") == 0) {
                                inSection = SECTION_Func;
                                currentFunc = null;
                                nextFuncNummer = -1;
                                nextFuncLok = -1;
                                
                            } else if (propName.compareTo("Ablauftasten") == 0) {
                                inSection = SECTION_Ablauftasten;
                            } else if (propName.compareTo("Abl") == 0) {
                                inSection = SECTION_Abl;
                                currentAbl = null;
                                nextAblNummer = -1;
                                nextAblLok = -1;
                            } else if (propName.compareTo("Panto") == 0) {
                                inSection = SECTION_Panto;
                                currentPanto = null;
                            } else if (propName.compareTo("FA_Info") == 0) {
                                inSection = SECTION_FA_Info;
                                currentFA_Info = null;
                            } else if (propName.compareTo("SMGR_Info") == 0) {
                                inSection = SECTION_SMGR_Info;
                                currentSMGR_Info = null;
                            } else if (propName.compareTo("LokspezCVs") == 0) {
                                inSection = SECTION_LokspezCVs;
                                currentLokspezCVs = null;
                            } else if (propName.compareTo("Zuf") == 0) {
                                inSection = SECTION_Zuf;
                                currentZuf = null;
                                nextZufNummer = -1;
                                nextZufLok = -1;
                            } else if (propName.compareTo("HGSet") == 0) {
                                inSection = SECTION_HGSet;
                                currentHGSet = null;
                            } else if (propName.compareTo("Scripts") == 0) {
                                inSection = SECTION_Scripts;
                                currentScripts = null;
                            }
                        } else {
                            if (pos > 0) {
                                // Property found
                                propName = line.substring(0, pos);
                                propValue = line.substring(pos+1);
                                int posComment = propValue.indexOf("#");
                                if (posComment > 0) propValue = propValue.substring(0, posComment);
                                propName = removeQuotes(propName);
                                propValue = removeQuotes(propValue);
                                
                                switch (inSection) {
                                case SECTION_NONE:
                                    if (propName.compareTo("CV") == 0) {
                                        String pair[] = propValue.split(",");
                                        if (pair != null && pair.length == 2) {
                                            pair[0] = removeQuotes(pair[0]);
                                            pair[1] = removeQuotes(pair[1]);
                                            int p1 = valToNum(pair[0]);
                                            int p2 = valToNum(pair[1]);
                                            if (p1 >= 0 && p2 >= 0) cvs.add(new CV(p1, p2));
                                        }
                                    }
                                    break;
                                    
                                case SECTION_Version:
                                    if (propName.compareTo("ZSP") == 0) versionZSP = propValue;
                                    break;
                                    
                                case SECTION_Decodertyp:
                                    if (propName.compareTo("NAME") == 0) {
                                        decodertypNAME = propValue;
                                    } else if (propName.compareTo("NUMMER") == 0) {
                                        decodertypNUMMER = valToNum(propValue);
                                    }
                                    break;
                                    
                                case SECTION_ZusID:
                                    if (propName.compareTo("NUMMER") == 0) zusID = valToNum(propValue);
                                    break;
                                    
                                case SECTION_ResetSetAktiv:
                                    if (propName.compareTo("VALUE") == 0) resetSetAktivVALUE = valToNum(propValue);
                                    break;
                                    
                                case SECTION_Vorlagenfile:
                                    if (propName.compareTo("FILE") == 0) vorlagenfileFILE = propValue;
                                    break;
                                    
                                case SECTION_Adresse:
                                    if (propName.compareTo("LOKADR") == 0) {
                                        adresseLOKADR = valToNum(propValue);
                                    } else if (propName.compareTo("LASSEN") == 0) {
                                        adresseLASSEN = valToNum(propValue);
                                    }
                                    break;
                                    
                                case SECTION_Sample:
                                    if (propName.compareTo("NUMMER") == 0) {
                                        int newNummer = valToNum(propValue);
                                        if (newNummer > 0) {
                                            currentZprSample = new ZprSample(newNummer);
                                            samples.add(currentZprSample);
                                        }
                                    } else if (propName.compareTo("PFAD") == 0) {
                                        currentZprSample.pfad = propValue;
                                    } else if (propName.compareTo("NAME") == 0) {
                                        currentZprSample.name = propValue;
                                    } else if (propName.compareTo("ART") == 0) {
                                        currentZprSample.art = valToNum(propValue);
                                    } else if (propName.compareTo("SIZE") == 0) {
                                        currentZprSample.size = valToLong(propValue);
                                    } else if (propName.compareTo("L1") == 0) {
                                        currentZprSample.l1 = valToLong(propValue);
                                    } else if (propName.compareTo("L2") == 0) {
                                        currentZprSample.l2 = valToLong(propValue);
                                    } else if (propName.compareTo("Event1Pos") == 0) {
                                        currentZprSample.event1Pos = valToLong(propValue);
                                    } else if (propName.compareTo("Event1Typ") == 0) {
                                        currentZprSample.event1Typ = valToLong(propValue);
                                    } else if (propName.compareTo("Event1Akt") == 0) {
                                        currentZprSample.event1Akt = valToLong(propValue);
                                    } else if (propName.compareTo("Event2Pos") == 0) {
                                        currentZprSample.event2Pos = valToLong(propValue);
                                    } else if (propName.compareTo("Event2Typ") == 0) {
                                        currentZprSample.event2Typ = valToLong(propValue);
                                    } else if (propName.compareTo("Event2Akt") == 0) {
                                        currentZprSample.event2Akt = valToLong(propValue);
                                    } else if (propName.compareTo("SR") == 0) {
                                        currentZprSample.sr = valToNum(propValue);
                                    } else if (propName.compareTo("INFO") == 0) {
                                        currentZprSample.info = propValue;
                                    } else if (propName.compareTo("LOOP") == 0) {
                                        if (propValue.charAt(0) == '\u0001') currentZprSample.loop = true;
                                    } else if (propName.compareTo("SHORT") == 0) {
                                        if (propValue.charAt(0) == '\u0001') currentZprSample.playShort = true;
                                    } else if (propName.compareTo("FNR") == 0) {
                                        currentZprSample.fnr = valToNum(propValue);
                                    } 
                                    break;
                                    
                                case SECTION_DiSet:
                                    if (propName.compareTo("NUMMER") == 0) {
                                        int newNummer = valToNum(propValue);
                                        if (newNummer >= 0) {
                                            currentDiSet = new DiSet(newNummer);
                                            diSets.add(currentDiSet);
                                        }
                                    } else if (propName.compareTo("NAME") == 0) {
                                        currentDiSet.name = propValue;
                                    } else if (propName.compareTo("STUFEN") == 0) {
                                        currentDiSet.stufen = valToNum(propValue);
                                    } else if (propName.compareTo("TYP") == 0) {
                                        currentDiSet.typ = valToNum(propValue);
                                    } else if (propName.compareTo("PANTOAUS") == 0) {
                                        currentDiSet.pantoaus = valToNum(propValue);
                                    } else if (propName.compareTo("HG_SCHALTWERK") == 0) {
                                        currentDiSet.hg_schaltwerk = valToNum(propValue);
                                    } 
                                    break;
                                    
                                    
                                case SECTION_Func:
                                    if (propName.compareTo("NUMMER") == 0) {
                                        nextFuncNummer = valToNum(propValue);
                                    } else if (propName.compareTo("LOK") == 0) {
                                        nextFuncLok = valToNum(propValue);
                                    } 

                                    // The entry is created once both NUMMER and LOK are known
                                    if (currentFunc == null && nextFuncNummer != -1 && nextFuncLok != -1) {
                                        currentFunc = new Func(nextFuncLok, nextFuncNummer);
                                        funcs.add(currentFunc);
                                    } else if (propName.compareTo("SAMPLE") == 0) {
                                        currentFunc.sample = valToNum(propValue);
                                    } else if (propName.compareTo("LAUTST") == 0) {
                                        currentFunc.lautst = valToNum(propValue);
                                    } else if (propName.compareTo("LOOP") == 0) {
                                        if (propValue.charAt(0) == '\u0001') currentFunc.loop = true;
                                    } else if (propName.compareTo("SHORT") == 0) {
                                    } 
                                    break;
                                    
                                case SECTION_Ablauftasten:
                                    if (propName.compareTo("CV310") == 0) {
                                        ablauftastenCV310 = valToNum(propValue);
                                    } else if (propName.compareTo("CV311") == 0) {
                                        ablauftastenCV311 = valToNum(propValue);
                                    } else if (propName.compareTo("CV312") == 0) {
                                        ablauftastenCV312 = valToNum(propValue);
                                    } else if (propName.compareTo("CV313") == 0) {
                                        ablauftastenCV313 = valToNum(propValue);
                                    } 
                                    break;
                                    
                                case SECTION_Abl:
                                    if (propName.compareTo("NUMMER") == 0) {
                                        nextAblNummer = valToNum(propValue);
                                    } else if (propName.compareTo("LOK") == 0) {
                                        nextAblLok = valToNum(propValue);
                                    } 

                                    if (currentAbl == null && nextAblNummer != -1 && nextAblLok != -1) {
                                        currentAbl = new Abl(nextAblLok, nextAblNummer);
                                        abls.add(currentAbl);
                                    } else if (propName.compareTo("SAMPLE") == 0) {
                                        currentAbl.sample = valToNum(propValue);
                                    } else if (propName.compareTo("LAUTST") == 0) {
                                        currentAbl.lautst = valToNum(propValue);
                                    } 
                                    break;
                                    
                                case SECTION_Panto:
                                    if (propName.compareTo("NUMMER") == 0) {
                                        int newNummer = valToNum(propValue);
                                        if (newNummer >= 0) {
                                            currentPanto = new Panto(newNummer);
                                            pantos.add(currentPanto);
                                        }
                                    } else if (propName.compareTo("FUNCTION") == 0) {
                                        currentPanto.function = valToNum(propValue);
                                    } else if (propName.compareTo("DIRECTION") == 0) {
                                        currentPanto.direction = valToNum(propValue);
                                    } else if (propName.compareTo("SOUND") == 0) {
                                        currentPanto.sound = valToNum(propValue);
                                    }
                                    break;
                                    
                                case SECTION_FA_Info:
                                    if (propName.compareTo("NUMMER") == 0) {
                                        int newNummer = valToNum(propValue);
                                        if (newNummer >= 0) {
                                            currentFA_Info = new FA_Info(newNummer);
                                            fa_infos.add(currentFA_Info);
                                        }
                                    } else if (propName.compareTo("INFO") == 0) {
                                        currentFA_Info.info = propValue;
                                    } 
                                    break;
                                    
                                case SECTION_SMGR_Info:
                                    if (propName.compareTo("NUMMER") == 0) {
                                        int newNummer = valToNum(propValue);
                                        if (newNummer >= 0) {
                                            currentSMGR_Info = new SMGR_Info(newNummer);
                                            smgr_infos.add(currentSMGR_Info);
                                        }
                                    } else if (propName.compareTo("INFO") == 0) {
                                        currentSMGR_Info.info = propValue;
                                    } 
                                    break;
                                    
                                case SECTION_Zuf:
                                    if (propName.compareTo("NUMMER") == 0) {
                                        nextZufNummer = valToNum(propValue);
                                    } else if (propName.compareTo("LOK") == 0) {
                                        nextZufLok = valToNum(propValue);
                                    } 

                                    if (currentZuf == null && nextZufNummer != -1 && nextZufLok != -1) {
                                        currentZuf = new Zuf(nextZufLok, nextZufNummer);
                                        zufs.add(currentZuf);
                                    } else if (propName.compareTo("SAMPLE") == 0) {
                                        currentZuf.sample = valToNum(propValue);
                                    } else if (propName.compareTo("LAUTST") == 0) {
                                        currentZuf.lautst = valToNum(propValue);
                                    } else if (propName.compareTo("INTMIN") == 0) {
                                        currentZuf.intmin = valToNum(propValue);
                                    } else if (propName.compareTo("INTMAX") == 0) {
                                        currentZuf.intmax = valToNum(propValue);
                                    } else if (propName.compareTo("DAUER") == 0) {
                                        currentZuf.dauer = valToNum(propValue);
                                    } else if (propName.compareTo("STAND") == 0) {
                                        if (propValue.charAt(0) == '\u0001') currentZuf.stand = true;
                                    } else if (propName.compareTo("FAHRT") == 0) {
                                        if (propValue.charAt(0) == '\u0001') currentZuf.fahrt = true;
                                    }
                                    break;
                                    
                                case SECTION_DSet:
                                    if (propName.compareTo("NUMMER") == 0) {
                                        int newNummer = valToNum(propValue);
                                        if (newNummer >= 0) {
                                            currentDSet = new DSet(newNummer);
                                            dSets.add(currentDSet);
                                        }
                                    } else if (propName.compareTo("NAME") == 0) {
                                        currentDSet.name = propValue;
                                    } else if (propName.compareTo("STUFEN") == 0) {
                                        currentDSet.stufen = valToNum(propValue);
                                    } else if (propName.compareTo("SLOTS") == 0) {
                                        currentDSet.slots = valToNum(propValue);
                                    } else if (propName.compareTo("PANTOAUS") == 0) {
                                        currentDSet.pantoaus = valToNum(propValue);
                                    } 
                                    break;
                                    
                                case SECTION_LokspezCVs:
                                    if (propName.compareTo("LOK") == 0) {
                                        String pair[] = propValue.split(",");
                                        if (pair != null && pair.length == 2) {
                                            pair[0] = removeQuotes(pair[0]);
                                            pair[1] = removeQuotes(pair[1]);
                                            int p1 = valToNum(pair[0]);
                                            int p2 = valToNum(pair[1]);
                                            if (p1 >= 0 && p2 >= 0) {
                                                currentLokspezCVs = new LokspezCVs(p1, p2);
                                                lokspezCVs.add(currentLokspezCVs);
                                            }
                                        }
                                    } else if (propName.compareTo("LokspezCV") == 0) {
                                        String pair[] = propValue.split(",");
                                        if (pair != null && pair.length == 2) {
                                            pair[0] = removeQuotes(pair[0]);
                                            pair[1] = removeQuotes(pair[1]);
                                            int p1 = valToNum(pair[0]);
                                            int p2 = valToNum(pair[1]);
                                            if (p1 >= 0 && p2 >= 0) {
                                                currentLokspezCVs.cvs.add(new CV(p1, p2));
                                            }
                                        }
                                    }
                                    break;
                                    
                                case SECTION_HGSet:
                                    if (propName.compareTo("NUMMER") == 0) {
                                        int newNummer = valToNum(propValue);
                                        if (newNummer > 0) {
                                            currentHGSet = new HGSet(newNummer);
                                            hgsets.add(currentHGSet);
                                        }
                                    } else if (propName.compareTo("HGVOLUME") == 0) {
                                        currentHGSet.hgvolume = valToNum(propValue);
                                    } 
                                    break;
                                    
                                case SECTION_Scripts:
                                    if (propName.compareTo("Script") == 0) {
                                        int newNummer = valToNum(propValue);
                                        if (newNummer > 0) {
                                            currentScripts = new Scripts(newNummer);
                                            scripts.add(currentScripts);
                                        }
                                    } else if (propName.compareTo("Name") == 0) {
                                        currentScripts.name = propValue;
                                    }
                                    break;
                                    
                                }
                            }
                        }
                    }
                }
                buf_reader.close();
                fileReader.close();
                isValid=true;
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        if (vorlagenfileFILE != null) readDefaultCVsFile();
    }
    
    
    private String removeQuotes(String txt) {
        String result = txt;
        
        if (result.length() > 1 && result.charAt(0) == '\"') {
            result = result.substring(1,result.length());
        }
        if (result.length() > 1 && result.endsWith("\"")) {
            result = result.substring(0,result.length()-1);
        }
        return(result);
    }
    
    
    private int valToNum(String txt) {
        
        int v=0;
        
        try {
            v = Integer.parseInt(txt);
        } catch (Exception e) {
            System.out.println("ERROR: ZSP import could not convert '" + txt + "' to a numeric, but numeric was expected");
            return(0);
        }
        return(v);
    }
    
    private long valToLong(String txt) {
        
        long v=0;
        
        try {
            v = Long.parseLong(txt);
        } catch (Exception e) {
            System.out.println("ERROR: ZSP import could not convert '" + txt + "' to a numeric, but numeric was expected");
            return(0);
        }
        return(v);
    }
    
    private void readDefaultCVsFile() {
        
    } 
    
}
