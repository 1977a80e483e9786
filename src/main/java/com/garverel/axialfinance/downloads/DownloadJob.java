/*
 * Holds a download task's label, key and ratio; ratio starts at zero.
 */
package com.garverel.axialfinance.downloads;

class DownloadJob {
    String label;
    String key;
    double ratio;

    public DownloadJob(String label, String key) {
        this.label = label;
        this.key = key;
    }
}
