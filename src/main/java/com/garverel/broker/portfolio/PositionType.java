package com.garverel.broker.portfolio;

import com.garverel.commun.i18n.Messages;

/**
 * Settlement mode of a position; only the SRD variants are deferred.
 */
public enum PositionType {

  // CPT signifie abbreviation "CPT" de "comptant"
  CPT(Messages.getLocalizedString("lib.abr.comptant"), Messages.getLocalizedString("word.comptant"), false),

  // SRD signifie abbreviation "SRD" de "Service de Règlement Différé"
  SRD("SRD", Messages.getLocalizedString("lib.abr.srd"), true),

  // SRD1 signifie abbreviation "SRD-1"
  SRD_1("SRD-1", Messages.getLocalizedString("lib.abr.srd"), true);

  private String abbreviation;

  private String label;

  private boolean deferred;

  PositionType(String abbreviation, String label, boolean deferred) {
    this.abbreviation = abbreviation;
    this.label = label;
    this.deferred = deferred;
  }

  public String getAbbreviation() {
    return abbreviation;
  }

  public boolean isDeferred() {
    return deferred;
  }

  public String getLabel() {
    return label;
  }
}
