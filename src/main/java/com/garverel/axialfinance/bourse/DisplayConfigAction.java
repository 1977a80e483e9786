/*
 * Switches the screen to the stored workspace at configIndex on a daemon thread. The streaming
 * dispatcher stays paused while old frames are closed and the new configuration is loaded and
 * installed.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.commons.ScreenConfig;
import com.garverel.commun.ui.WindowPlacement;

import javax.swing.SwingUtilities;

/**
 * Ferme le workspace en cours et affiche un autre workspace
 */
public class DisplayConfigAction extends WorkspaceMenu {

    @Override
    protected void openWorkspace(final int configIndex) {
        logger.info("displayConfig " + configIndex);
        new Thread("displayConfig") {
            {
                setDaemon(true);
            }
            @Override
            public void run() {
                // The finally block resumes the dispatcher even if loading throws; it resumes once
                // the layout restore is queued on the event thread, not after it runs.
                StreamingDispatcher.getInstance().pause();
                try {
                ContexteBourse.getEcranGraphiques().refreshAllFrames();
                WorkspaceManager current = (WorkspaceManager) ContexteBourse.get("ecranModel");
                current.closeAllFrames();
                final ScreenConfig screenConfig = configStore.loadWorkspace(configIndex);
                current.setScreenIndex(configIndex);
                // The manager records configIndex as its screen index, while the loaded config's
                // own index is set to 0.
                screenConfig.setIndex(0);
                current.setCurrentScreen(screenConfig);

                WindowPlacement.ensureFramesVisible(screenConfig);
                SwingUtilities.invokeLater(() -> {
                    ContexteBourse.getEcranGraphiques().restoreLayout(screenConfig);
                });
                } finally {
                    StreamingDispatcher.getInstance().resume();
                }
            }
        }.start();

    }
}
