/*
 * Mutable automatic-download state for one exchange: whether it is selected, when it last
 * downloaded, and whether it is paused. The dialog creates defaults of unselected, the epoch date
 * and not paused.
 */
package com.garverel.axialfinance.downloads;

import java.util.Date;

public class DownloadSetting {

    private boolean selected;
    private Date lastDownload;
    private boolean paused;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Date getLastDownload() {
        return lastDownload;
    }

    public void setLastDownload(Date lastDownload) {
        this.lastDownload = lastDownload;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    
}
