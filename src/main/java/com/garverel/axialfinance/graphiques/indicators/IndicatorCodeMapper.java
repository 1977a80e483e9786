/*
 * Translates an indicator's code into an alternative code through a fixed table built once in an
 * eagerly created singleton. Lookups go through getCode and are read-only after construction.
 * Codes with no entry give null.
 */
package com.garverel.axialfinance.graphiques.indicators;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each indicator code to its alternative code.
 */
public class IndicatorCodeMapper
{
  private static IndicatorCodeMapper INSTANCE = new IndicatorCodeMapper();

  private Map<String, String> codes = new HashMap<String, String>();

  private IndicatorCodeMapper()
  {
    loadCodes();
  }

  public static IndicatorCodeMapper getInstance()
  {
    return INSTANCE;
  }

  public String getCode(Indicator indicator)
  {
    // The lookup is a single HashMap get, with no chaining. "OSR" gives "SR" even though "SR" is
    // itself a key mapping to "VSR". Any code not in the table, including null, returns null.
    return codes.get(indicator.getCode());
  }

  private void loadCodes()
  {
    // Several entries map a code to itself, so a caller can tell a known code with the same
    // alternative apart from an unknown code, which returns null.
    codes.put("Candle", "CAN");
    codes.put("BCH", "BAR");
    codes.put("CRS", "LIN");
    codes.put("KAGI", "KAG");
    codes.put("PETF", "P&F");
    codes.put("RENKO", "RENKO");
    codes.put("LINEBREAK", "LINEBREAK");
    codes.put("DRL", "DRL");
    codes.put("CRL", "CRL");
    
    codes.put("BOL", "BBA");
    codes.put("SAR", "SAR");
    // These two entries cross over: "SR" maps to "VSR" while "OSR" maps to "SR". A reverse lookup
    // by value would therefore be ambiguous.
    codes.put("SR", "VSR");
    codes.put("OSR", "SR");
    codes.put("ZZ", "ZZ");
    codes.put("FR", "REL");
    codes.put("ENV", "ENV");
    codes.put("MM", "MM");
    codes.put("MACD", "MACD");
    codes.put("DMI", "DMI");
    codes.put("CCI", "CCI");
    codes.put("ORL", "ORL");
    codes.put("TRIX", "TRIX");
    codes.put("SWI", "SWI");
    codes.put("ASI", "ASI");
    codes.put("RWI", "RWI");
    codes.put("ARO", "AAO");
    codes.put("POSC", "OSC");
    codes.put("STO", "STO");
    
    codes.put("DPO", "DOSC");
    codes.put("MOM", "MOM");
    codes.put("RSI", "RSI");
    codes.put("PROC", "ROC");
    codes.put("PCRW", "WRP");
    codes.put("ADWP", "WAD");
    codes.put("VHF", "VHF");
    codes.put("WUO", "UOSC");
    codes.put("CSI", "CSI");
    codes.put("VOL", "Volume");
    codes.put("VROC", "VOLROC");
    codes.put("OBV", "OBV");
    codes.put("VOS", "VOSC");
    codes.put("PVT", "PVT");
    codes.put("FIX", "FI");
    codes.put("ADI", "ADI");
    codes.put("COS", "CHAOSC");
    codes.put("MFI", "MFI");
    codes.put("CMF", "CMF");
    codes.put("EOM", "EOM");
    codes.put("PVI", "PVI");
    codes.put("NVI", "NVI");
    codes.put("ATR", "ATR");
    codes.put("SVR", "SVR");
    codes.put("VOR", "RVOL");
    codes.put("CVO", "CHAVOL");
    codes.put("SDV", "SDEV");
    codes.put("RVI", "RVI");
    codes.put("ADL", "ADL");
    codes.put("ADR", "HMO");
    codes.put("BAD", "BAD");
    codes.put("ADRA", "AD");
    codes.put("DEMA", "DEMA");
    codes.put("TEMA", "TEMA");
    codes.put("CMO", "CMO");
    codes.put("MASI", "MI");
    codes.put("TVI", "TVI");
    codes.put("HPO", "HPI");
    codes.put("KLO", "KOSC");
    codes.put("QSI", "QSI");
    codes.put("PJO", "PROSC");
    codes.put("TLV", "TIL");
    codes.put("PRF", "PERFI");
    codes.put("RMI", "RMI");
    codes.put("ADX", "ADX");
    codes.put("RVO", "VOLRAN");
    codes.put("OCV", "OCVOL");
    
    
    codes.put("SPR", "SPR");
    codes.put("CRP", "CRANP");
    codes.put("MACDH", "MACD-H");
    codes.put("MMT3T", "WIL3");
    codes.put("KBD", "KEL");
    codes.put("PRL", "PRL");
    codes.put("CHA", "HAC");
    codes.put("PIV", "PP");
    codes.put("BETA", "BET");
    codes.put("STSI", "STORSI");
    
  }

}
