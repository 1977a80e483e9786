/*
 * Callbacks that report a task's status, counted progress, messages and completion.
 */
package com.garverel.axialfinance.bourse;

public interface ProgressListener2 {
  void onStatus(String message);

  void onProgress(int current, int total, String message);

  void onMessage(String message);

  void onDone();
}
