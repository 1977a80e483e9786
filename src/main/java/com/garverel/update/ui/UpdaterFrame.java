/*
 * A download progress window driven by DownloadListener callbacks. update adds up byte increments
 * and refreshes the label and bar, done fills the bar and closes the window, and error shows an
 * HTML error report. Compact mode shows only the label and bar; an error switches to the full
 * layout with the message area above the bar. Closing the window sets a flag that makes the next
 * update throw, which is how the user stops a download.
 */
package com.garverel.update.ui;

import com.garverel.update.DownloadEvent;
import com.garverel.update.DownloadListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.text.html.HTMLEditorKit;

@SuppressWarnings("serial")
public class UpdaterFrame extends JFrame implements DownloadListener {
	private JProgressBar progressBar = new JProgressBar();
	private JTextPane textArea = new MessageArea();
	private JLabel label;
	
	/**
	 * Bytes received so far, summed from event increments. It is written on the calling thread and
	 * read on the Swing thread.
	 */
	private long currentLength;
	private long totalLength;
	/**
	 * Time of the last label refresh, used to change the label at most about twice a second.
	 */
	private long lastModified;
	
	private boolean compact;
	private ResourceBundle bundle;

	/**
	 * Set when the user closes the window and checked at the start of each update.
	 */
	private boolean cancelled;
	
	public UpdaterFrame(boolean compact, String icon, ResourceBundle bundle) {
		this.compact = compact;
		this.bundle = bundle;
		
		setTitle(bundle.getString("frame.title"));
		setResizable(!compact);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancelled = true;
				dispose();
			}
		});
		
		// Icône
		setIconImages(getFrameIcons(icon)); // 16x16 32x32 48x48 64x64 128x128 256x256
		
		// Panel
		JPanel panel = new JPanel();
		setContentPane(panel);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.setLayout(new BorderLayout(10,10));
		
		// ScrollComponent
		if (!compact) {
			getContentPane().add(createMessageArea(), BorderLayout.CENTER);
		}
		
		// Progress bar
		JPanel panelProgressBar = createPanelProgressBar();
		// In compact mode the progress panel is the content pane's only child.
		// switchOffCompactMode relies on it being component 0.
		getContentPane().add(panelProgressBar, compact ? BorderLayout.CENTER : BorderLayout.SOUTH);
		
		// Mise à jour du layout panel progress bar
		panelProgressBar.updateUI();
		panel.updateUI();
		pack();
		
		// Centrage de la fenêtre sur l'écran
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame: on a 1920-pixel-wide screen, a 700-pixel-wide frame gets x = (1920 -
		// 700) / 2 = 610.
		setLocation((int) (screen.getWidth() - getWidth()) / 2, (int) (screen.getHeight() - getHeight()) / 2);
			
		// Affichage
		setVisible(true);
	}
	
	private JComponent createMessageArea() {
		textArea.setPreferredSize(new Dimension(670, 415));
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		return scrollPane;
	}

	private JPanel createPanelProgressBar() {
		// Label 
		label = new JLabel(bundle.getString("message.downloading"));
		
		// IndefiniteProgressBar
		progressBar.setStringPainted(true);
		progressBar.setIndeterminate(true);
		progressBar.setPreferredSize(new Dimension(400, (int) progressBar.getPreferredSize().getHeight()));
		
		JPanel panelProgressBar = new JPanel();
		panelProgressBar.setLayout(new BorderLayout(10, 10));
		panelProgressBar.setOpaque(true);
		panelProgressBar.add(label, BorderLayout.NORTH);
		panelProgressBar.add(progressBar, BorderLayout.CENTER);
		return panelProgressBar;
	}
	
	private List<Image> getFrameIcons(String name) {
		List<Image> icons = new ArrayList<Image>();
		int[] resolutions = new int[] {16, 32, 48, 64, 128, 256};
		for (int resolution : resolutions) {
			// For name "app" and resolution 16, the path is images/logos/logo-app-16x16-alpha.png.
			// Missing sizes are skipped, so the list can be empty.
			ImageIcon icon = getIcon("images/logos/logo-" + name + "-" + resolution + "x"+ resolution + "-alpha.png");
			if (icon != null) {
				icons.add(icon.getImage());
			}
		}
		return icons;
	}
	
	private ImageIcon getIcon(String path) {
		// The class loader resolves the path from the classpath root, so the path has no leading
		// slash.
		URL url = getClass().getClassLoader().getResource(path);
		if (url != null) {
			return new ImageIcon(url);
		}
		System.out.println("Icone non trouvée: " + path);
		return null;
	}
	
	public boolean isCompact() {
		return compact;
	}

	public void setMessage(String message) {
		textArea.setText(message);
	}
	
	public void setLabel(String message) {
		label.setText(message);
	}

	@Override
	public void update(final DownloadEvent event) {
		
		// Interruption du téléchargement à la demande de l'utilisateur
		if (cancelled) {
			// The exception goes back to whatever called update, and that is what carries the
			// user's cancellation to the download.
			throw new RuntimeException("Interruption du téléchargement par l'utilisateur");
		}
		
		// On lit la taille totale à télécharger
		if (event.getFile() == null && event.getIncrement() == 0) {
			totalLength = event.getTotalLength();
			return;
		}
		
		currentLength += event.getIncrement();

		SwingUtilities.invokeLater(() -> {
			// The label is refreshed only if more than 500 ms have passed since the last refresh,
			// while the bar is updated on every event.
			if (System.currentTimeMillis() - lastModified > 500) {
				lastModified = System.currentTimeMillis();
				label.setText(bundle.getString("message.downloading") + " " +
								event.getFile() + "...");
			}
			
			progressBar.setIndeterminate(false);
			progressBar.setMaximum((int) totalLength);
			progressBar.setValue((int) currentLength);
			progressBar.repaint();
		});
	}
	
	@Override
	public void done() {
		SwingUtilities.invokeLater(() -> {
			
			setLabel(bundle.getString("message.done"));
			progressBar.setIndeterminate(false);
			progressBar.setMaximum((int) totalLength);
			// The bar is shown full at totalLength even if the summed increments differ.
			progressBar.setValue((int) totalLength);
			progressBar.repaint();
			
			// Mode compact, on ferme immédiatement
			if (isCompact()) {
				dispose();
			}
			// Sinon on attend 2 minutes avant de fermer automatiquement la fenêtre
			else {
				// 120 seconds. The countdown starts only when the window loses activation (see
				// AutoCloseWindowListener).
				closeIdle(120);
			}
		});
	}

	@Override
	public void error(final DownloadEvent event) {
		
		SwingUtilities.invokeLater(() -> {
			
				// Passage en mode fenêtre si nécessaire
				if (compact) {
					switchOffCompactMode();
				}
			
				// Styles
				HTMLEditorKit kit = (HTMLEditorKit) textArea.getEditorKit();
				// Added to the kit's shared style sheet, so headings stay black on the red error
				// background for every later text too.
				kit.getStyleSheet().addRule("h1 { color: black; }");
			
				// Fond d'écran
				textArea.setBackground(new Color(255, 90, 90));
			
				// Progress bar en mode erreur
				progressBar.setIndeterminate(false);
				
				// Construction du message d'erreur
				StringBuilder text = new StringBuilder();
				text.append("<h1>").append(bundle.getString("message.error.update.title")).append("</h1>\n");
				text.append(bundle.getString("message.error.update.body")).append("<br><br>");
				// The event message is inserted into the HTML as is, so any markup it contains is
				// rendered.
				text.append(event.getMessage());
				text.append("<br><br>");
				
				// Detail tracage des exceptions
				Throwable throwable = event.getThrowable();
				if (throwable != null) {
					StringWriter out = new StringWriter();
					throwable.printStackTrace(new PrintWriter(out));
					// Wrapped in pre so the stack trace keeps its line breaks and indentation.
					text.append("<pre>");
					text.append(out.getBuffer());
					text.append("</pre>");
				}
			
			textArea.setText(text.toString());
		});
	}
	
	private void switchOffCompactMode() {
		compact = false;
		setResizable(true);
		// In compact layout index 0 is the progress panel. It is kept before removeAll and
		// re-added below a new message area.
		JPanel panelProgressBar = (JPanel) getContentPane().getComponent(0);
		getContentPane().removeAll();
		getContentPane().add(createMessageArea(), BorderLayout.CENTER);
		getContentPane().add(panelProgressBar, BorderLayout.SOUTH);
		pack();

		// Centrage de la fenêtre sur l'écran
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int) (screen.getWidth() - getWidth()) / 2, (int) (screen.getHeight() - getHeight()) / 2);	
	}
	
	public void closeIdle(int delay) {
		// Each call adds another listener.
		addWindowListener(new AutoCloseWindowListener(delay));
	}
}
