/*
 * Mutable holder pairing a Recap with a start and an end, each kept both as a Date and as a long,
 * plus active and flagged flags. The Date and long values are set independently and never kept in
 * step here.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.streaming.Recap;

import java.util.Date;

public class RecapState {
  private Recap recap;

  private Date startDate;
  private Date endDate;

  private long startTime;
  private long endTime;

  private boolean active;
  private boolean flagged;

  /**
   * Only the recap is set: dates start null, times 0 and both flags false until their setters run.
   */
  public RecapState(Recap recap) {
    this.recap = recap;
  }

  public Recap getRecap() {
    return recap;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long t) {
    startTime = t;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isFlagged() {
    return flagged;
  }

  public void setFlagged(boolean b) {
    flagged = b;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }
}
