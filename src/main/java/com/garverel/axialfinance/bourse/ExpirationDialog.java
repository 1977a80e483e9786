package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.event.WindowCloseListener;

import java.awt.Font;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class ExpirationDialog {

    public ExpirationDialog() {
        final DialogFrame dialog = DialogFrame.createDialog("Expiration",
                null);
        Icons.applyDefaultIcons(dialog);
        dialog.setAlwaysOnTop(true);

        final JPanel contentPanel = new JPanel(
                new MigLayout("fill, wrap 2, ins 0", "5[center]2u[center]5",
                        "[][][bottom]3u[]3u"));

        contentPanel.add(new JLabel(Icons.loadIcon("logos/logo-axial-128x128-alpha.png")), "span 1 3");

        final JLabel windowTitle = new JLabel(PlatformInfo.getWindowTitle());
        windowTitle.setFont(windowTitle.getFont().deriveFont(Font.BOLD));
        contentPanel.add(windowTitle);

        final JLabel version = new JLabel();
        version.setText(Messages.getLocalizedString("word.version") + " " + PlatformInfo.getVersionNumber());
        version.setFont(version.getFont().deriveFont(Font.BOLD));
        contentPanel.add(version);

        // The year is read from the current clock at display time.
        final JLabel releaseDate = new JLabel("Copyright \u00a9 " + Calendar.getInstance().get(Calendar.YEAR) + " " + Messages.getLocalizedString("word.ariane"));
        contentPanel.add(releaseDate, "center");

        contentPanel.add(new JLabel(Messages.getLocalizedString("mes.soft.expired")), "span 2");

        final JButton closeButton = Buttons.createButton(Messages
                .getLocalizedString("verb.close"));
        // The dialog is disposed before the exit call.
        closeButton.addActionListener(e -> {
             dialog.dispose();
            System.exit(0);
        });
        dialog.addCentre(contentPanel);
        dialog.addBas(closeButton);
        dialog.pack();
        // The frame from createMainFrame only supplies bounds for centring.
        WindowPlacement.centerOnComponent(createMainFrame(), dialog);
        dialog.setVisible(true);
        // Closing from the window frame also exits with status 0, so both ways out stop the JVM.
        dialog.addWindowListener(new WindowCloseListener(e -> System.exit(0)));
    }

    private JFrame createMainFrame()
    {

        final Configuration c = PreferencesStore.getInstance().getDataConfiguration();

        final JFrame mainFrame = new JFrame();
        mainFrame.setLocation(c.getInt("bourse.org.x", 0),
                c.getInt("bourse.org.y",
                        0));
        // The stored size falls back to 800x600 when a key is missing and also when either stored
        // value is zero or negative; width 0 with height 700 gives 800x600.
        final int width = c.getInt("bourse.width", 800);
        final int height = c.getInt("bourse.height", 600);
        if (width > 0 && height > 0)
        {
            mainFrame.setSize(width, height);
        }
        else
        {
            mainFrame.setSize(800, 600);
        }
        return mainFrame;
    }

}
