/*
 * Collects diagnostic material and sends it as an IssueReport. The constructor lays out an
 * optional description field, checkboxes whose default states depend on the build flags, and a
 * hidden progress bar. Send locks every control and starts a SwingWorker. The worker fills the
 * report with the language, the description, the product and the license identity, plus an
 * optional screenshot taken while the dialog is hidden, directory listings, a thread dump and the
 * environment. It then adds each element the user ticked, posting progress text as it goes, sends
 * the report and disposes the dialog whatever the outcome.
 */
package com.garverel.axialfinance.help;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.DataArchive;
import com.garverel.axialfinance.bourse.LicenseKey;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.commun.i18n.Messages;
import com.garverel.issues.client.IssueReport;
import com.garverel.issues.client.elements.EnvironmentReportElement;
import com.garverel.issues.client.elements.ThreadDumpElement;
import com.garverel.issues.client.form.FileAttachment;
import com.garverel.issues.client.form.ImageAttachment;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.SystemUtils;
import org.jdesktop.swingx.JXEditorPane;

/**
 * This dialog allows the user to send an issue report, optionally
 * providing a description of what they were doing.
 */
public class IssueReportDialog extends PanelFrame {

    private final Logger log = Logger.getLogger(this.getClass().getName());

    public IssueReportDialog() {
        // The platform build uses the diagnostic title and the other builds use the report title.
        super(Messages
                .getLocalizedString(PlatformInfo.isPlatform() ? "menu.help.diagnostic"
                        : "menu.help.report"));

        // Zero margins shared by all the checkboxes, so they line up with the left gap they are
        // given.
        final Insets i = new Insets(0,0,0,0);

        // Main content panel
        JPanel pnl_centre = new JPanel();
        // The platform build has no description field, so it gets a small fixed preferred size.
        if (PlatformInfo.isPlatform()) {
            pnl_centre.setPreferredSize(new Dimension(300,150));
        }
        // A single column: each component goes on its own row.
        pnl_centre.setLayout(new MigLayout("ins 0, fill, wrap 1"));

        // Description field
        final JXEditorPane txt_description = new JXEditorPane();

        // Attached elements
        final JCheckBox cbx_logFiles = new JCheckBox(Messages.getLocalizedString("issue-report.include-log-files"));
        // Log files are ticked by default; the data, network, screenshot and data-archive boxes
        // start ticked only in commodities builds.
        cbx_logFiles.setSelected(true);
        cbx_logFiles.setOpaque(false);
        cbx_logFiles.setMargin(i);

        final JCheckBox cbx_include_network_info = new JCheckBox(Messages.getLocalizedString("issue-report.include-network-info"));
        cbx_include_network_info.setSelected(PlatformInfo.isCommodities());
        cbx_include_network_info.setOpaque(false);
        cbx_include_network_info.setMargin(i);

        final JCheckBox cbx_screenshot = new JCheckBox(Messages.getLocalizedString("issue-report.include-screenshot"));
        cbx_screenshot.setSelected(PlatformInfo.isCommodities());
        cbx_screenshot.setOpaque(false);
        cbx_screenshot.setMargin(i);

        final JCheckBox cbx_applications = new JCheckBox(Messages.getLocalizedString("issue-report.include-applications"));
        cbx_applications.setOpaque(false);
        cbx_applications.setMargin(i);

        final JCheckBox cbx_database = new JCheckBox(Messages.getLocalizedString("issue-report.include-database"));
        cbx_database.setOpaque(false);
        cbx_database.setMargin(i);

        final JCheckBox cbx_data = new JCheckBox(Messages.getLocalizedString("issue-report.include-data"));
        cbx_data.setSelected(PlatformInfo.isCommodities());
        cbx_data.setOpaque(false);
        cbx_data.setMargin(i);

        final JProgressBar pbr_progress = new JProgressBar();
        // The bar runs indeterminate and is hidden until Send is pressed; its painted string
        // carries the status text.
        pbr_progress.setStringPainted(true);
        pbr_progress.setIndeterminate(true);
        pbr_progress.setVisible(false);

        // The description field is only added outside the platform build; the report still reads
        // its text there, although the user never sees the field.
        if(!PlatformInfo.isPlatform()){
            pnl_centre.add(new JLabel(Messages.getLocalizedString("issue-report.description") + " :"));
            pnl_centre.add(new JScrollPane(txt_description,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
                    "width 400px, height 150px, growx, gapbottom 2u");
        }
        pnl_centre.add(new JLabel(Messages.getLocalizedString("issue-report.attached-elements") + " :"));
        pnl_centre.add(cbx_logFiles,"gapleft 2u");
        pnl_centre.add(cbx_data,"gapleft 2u");
        pnl_centre.add(cbx_include_network_info,"gapleft 2u");
        pnl_centre.add(cbx_screenshot,"gapleft 2u");
        // The applications box is offered only on Windows and outside the platform build.
        if(SystemUtils.IS_OS_WINDOWS && !PlatformInfo.isPlatform()) {
            pnl_centre.add(cbx_applications,"gapleft 2u");
        }
        pnl_centre.add(pbr_progress,"growx");

        addCentre(pnl_centre);

        // Bottom controls
        JButton btn_report = new JButton(Messages.getLocalizedString("verb.send"));
        // Everything is locked first, so the worker reads choices that can no longer change; only
        // the JCheckBox instances that sit directly in the centre panel are disabled.
        btn_report.addActionListener(e -> {
            btn_report.setEnabled(false);
            pbr_progress.setVisible(true);
            pbr_progress.setString(Messages.getLocalizedString("issue-report.preparing-elements"));
            txt_description.setEnabled(false);
            for(Component component : pnl_centre.getComponents()){
                if (component instanceof JCheckBox) {
                    component.setEnabled(false);
                }
            }

            // Prepare the report in a background thread
            new SwingWorker() {
                // The worker thread must not touch Swing, so each status update is posted to the
                // event thread.
                private void updateStatus(String s) {
                    SwingUtilities.invokeLater(() -> pbr_progress.setString(s));
                }

                @Override
                protected Object doInBackground() throws Exception {
                    IssueReport report = new IssueReport();

                    // The description and language fields are always populated
                    report.setLanguage(ContexteBourse.getLocale().getLanguage());
                    report.setDescription(txt_description.getText());

                    report.setProduct(PlatformInfo.getWindowTitle());
                    // The license identity has three cases: a licensed copy sends the stored name
                    // and code, a demo build sends neither, and the platform build sends the FTN-
                    // prefix followed by the system property value, which becomes "FTN-null" when
                    // the property is unset.
                    if (!PlatformInfo.isPlatform()) {
                        if (!PlatformInfo.isDemo()) {
                            LicenseKey licenseKey = LicenseStore.getInstance().readLicense();
                            report.setLastName(licenseKey.getName());
                            report.setLicense(licenseKey.getCode());
                        }
                    } else {
                        report.setLicense("FTN-" + System.getProperty("jnlp.fortuneo.username"));
                    }

                    // The remaining elements, partly depending on the user's choices
                    if (cbx_screenshot.isSelected()) {
                        // The dialog is hidden and the thread waits 500 ms for the screen to
                        // repaint, so the dialog is left out of the capture. The capture then runs
                        // on the event thread, and a failure is only logged, so the report goes on
                        // without a screenshot.
                        SwingUtilities.invokeAndWait(()-> setVisible(false));
                        Thread.sleep(500); // Let the dialog disappear before the capture

                        SwingUtilities.invokeAndWait(()-> {
                            try {
                                ScreenCapture screenCapture = new ScreenCapture();
                                report.addElement("screenshot.png", new ImageAttachment("screenshot", "png", screenCapture.captureScreen()));
                            } catch (Exception e) {
                                log.log(Level.WARNING, "Un problème est survenu lors de la capture d'écran", e);
                            }
                        });
                        // The dialog is shown again whether or not the capture worked.
                        SwingUtilities.invokeAndWait(()->setVisible(true));
                    }
                    // The install-directory listing is only added when the jnlp.codebase property
                    // is unset.
                    if (System.getProperty("jnlp.codebase") == null) {
                        report.includeDirectoryListing("installdir.txt", new File("."));
                    }
                    // The data-directory listing, the thread dump and the environment report are
                    // always included, whatever the user ticked.
                    report.includeDirectoryListing("datadir.txt", new File(ContexteBourse.getDataPath()));
                    report.addElement("thread-dump.txt", new ThreadDumpElement(). getContent());
                    report.addElement("environment.txt", new EnvironmentReportElement().getContent());

                    if (cbx_logFiles.isSelected()) {
                        updateStatus(Messages.getLocalizedString("issue-report.compressing-log-files"));
                        report.includeLogFiles(ContexteBourse.getLogDirectory());
                    }
                    if (cbx_data.isSelected()) {
                        updateStatus(Messages.getLocalizedString("issue-report.compressing-data"));
                        // The data directory is zipped into an archive file and attached. The file
                        // is removed only when the JVM exits, because the report still has to read
                        // it when it is sent.
                        File archive = new DataArchive(new File(ContexteBourse.getDataPath())).createArchive();
                        report.addElement("data.zip", new FileAttachment(archive, "application/zip"));
                        archive.deleteOnExit();
                    }
                    if (cbx_include_network_info.isSelected()) {
                        updateStatus(Messages.getLocalizedString("issue-report.include-network-info") + "...");
                        report.includeNetworkInfo();
                    }
                    if (cbx_database.isSelected()) {
                        updateStatus(Messages.getLocalizedString("issue-report.compressing-database"));
                        // the database is shut down while its files are included, then reopened
                        HsqlDatabase database = new HsqlDatabase("hello");
                        // The database is shut down so that its files can be copied, and the
                        // finally block reopens it even when compression fails; an IOException is
                        // only logged.
                        database.shutdown();
                        try {
                            report.includeDatabase(new File(ContexteBourse.getDataPath()));
                        } catch (IOException ioex) {
                            log.log(Level.WARNING, "Un problème est survenu lors de la compression de la base de données", ioex);
                        } finally {
                            database.open();
                        }
                    }
                    if (cbx_applications.isSelected()) {
                        updateStatus(Messages.getLocalizedString("issue-report.looking-for-applications"));
                        report.includeApplicationsAndServices();
                    }

                    try {
                        // A failed send is only logged; the worker still returns normally and
                        // done() still closes the dialog.
                        updateStatus(Messages.getLocalizedString("issue-report.sending"));
                        report.send();
                    } catch (Exception ex) {
                        log.log(Level.WARNING, "Un problème est survenu pendant l'envoi du rapport d'erreur", ex);
                    }

                    return null;
                }

                @Override
                protected void done() {
                    // Runs on the event thread after doInBackground, however it ended. Because
                    // get() is never called, any exception thrown earlier in the worker, such as
                    // an interruption of the sleep, stays unseen.
                    dispose();
                }

            }.execute();
        });

        JButton btn_close = new JButton(Messages.getLocalizedString("verb.close"));
        btn_close.addActionListener(new CloseWindowAction(this));

        // Send and Close share the bottom bar; setPack sizes the dialog to the panel that was just
        // built.
        addBas(btn_report, btn_close);
        setPack();
    }

}
