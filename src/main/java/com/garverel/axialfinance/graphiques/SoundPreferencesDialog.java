/*
 * Builds a non-modal dialog where the user manages a library of sound files and assigns one
 * library sound to each notification type. The library panel adds a sound by copying the chosen
 * file into the data folder's "sounds" directory and registering it with the sound manager, or
 * removes one. After either change, every notification row rebuilds its combo from the manager and
 * reselects its sound. Each row writes its choice into the preferences configuration under a
 * "notif." key and, when a listener has been set, sends it an event. Both constructors build the
 * whole panel, so show() only packs, centres and displays it.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.NotificationType2;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.SoundFile;
import com.garverel.axialfinance.commons.SoundManager;
import com.garverel.axialfinance.commons.SoundPlayer;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Box de configuration des sons.
 *
 */
public class SoundPreferencesDialog {
	private DialogFrame dialog;
	/**
	 * Stays null with the no-argument constructor, in which case show() centres the dialog on the
	 * platform window instead.
	 */
	private Component owner;
	/**
	 * Holds only the notification rows actually added by buildPanel, which are the ones
	 * refreshRows updates after a library change.
	 */
	private List<SoundRow> rows = new ArrayList<>();
	/**
	 * A single listener that setActionListener replaces; while null, rows save their selection
	 * without notifying anyone.
	 */
	private ActionListener actionListener;	// pour notification
	
	/**
	 * Shared by the file chooser (last folder used) and by every row (sound chosen per
	 * notification), which read and write it directly.
	 */
	private Configuration settings = PreferencesStore.getInstance().getDataConfiguration();
	private Logger logger = Logger.getLogger(getClass().getName());
	
    /**
     * Computed once, when the class loads, from the data path; added files are copied here and
     * deleted library files are removed from here.
     */
    public static File soundFolder = new File(ContexteBourse.getDataPath(), "sounds");
	
	/**
	 * Constructeur.
	 */
	public SoundPreferencesDialog() {
		dialog = new DialogFrame(Messages.getLocalizedString("menu.pref.sound"));
		// Non-modal, so the rest of the application stays usable while sounds are being
		// configured.
		dialog.setModal(false);
		
		// Only this constructor applies the window icon; the owner-based one relies on
		// DialogFrame.createDialog.
		Icons.applyIcon(dialog, Icons.plainGcIcon);
		
        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(dialog));
        
		dialog.addCentre(buildPanel());
		dialog.addBas(closeButton);
	} // SoundPreferencesDialog
	
	
	/**
	 * Constructeur.
	 * @param owner La fenêtre "parent".
	 */
	public SoundPreferencesDialog(Component owner) {
		this.owner = owner;
		dialog = DialogFrame.createDialog(Messages.getLocalizedString("menu.pref.sound"), owner);
		dialog.setModal(false);
      
		JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		closeButton.addActionListener(new CloseWindowAction(dialog));
      
		dialog.addCentre(buildPanel());
		dialog.addBas(closeButton);
	} // SoundPreferencesDialog
	
	
	/**
	 * Initiation de l'affichage de la dialog.
	 */
	public void show() {
		// Packing comes first so the dialog has its final size before it is centred.
		dialog.setPack();
    	if (owner != null) {
    	    WindowPlacement.centerOnComponent(owner, dialog);
    	} else {
    	    WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
    	}
    	dialog.setVisible(true);
	} // show
	
	
	/**
	 * Ajout d'un listener pour recevoir une notification des modifs.
	 */
	public void setActionListener(ActionListener listener) {
	    this.actionListener = listener;
	} // setActionListener
	
	
	/**
	 * Construction du panel principal.
	 */
	private JPanel buildPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		// Two columns; section titles use split/span so the label and its separator share one
		// full-width line.
		panel.setLayout(new MigLayout("wrap 2, ins 0", "[left]20[center]"));
		
        panel.add(new JLabel(Messages.getLocalizedString("lib.sound.biblio")), "split, span");
        panel.add(new JSeparator(), "growx, wrap");
        
        panel.add(new SoundSelectorPanel(), "wrap");
		
        panel.add(new JLabel(Messages.getLocalizedString("lib.sound.select")), "gaptop 10, split, span");
		panel.add(new JSeparator(), "gaptop 10, growx, wrap");
		
		SoundRow row;
		// Edition filter on the notification index: expert, maestro and platform editions get
		// every type, global gets indices 0 to 5, commodities gets 0 to 4, and any other edition
		// gets no rows. For example, a global edition shows the first six notification types.
		for (int i = 0; i < NotificationType2.values().length; i++) {
			if (PlatformInfo.isExpert() || PlatformInfo.isMaestro() || PlatformInfo.isPlatform() 
					|| (PlatformInfo.isGlobal() && i <= 5)
					|| (PlatformInfo.isCommodities() && i <= 4)) {
				row = new SoundRow(NotificationType2.values()[i]);
				panel.add(row, "gapleft 10, growx, wrap");
				// Only displayed rows are kept, so refreshRows never touches a row that is not on
				// screen.
				rows.add(row);
			}
		}

		return panel;
	} // buildPanel
	
	
	/**
	 * Refresh des rows après une modification de la médiathèque.
	 */
	private void refreshRows() {
	    for (SoundRow row : rows) {
	        row.refreshSelection();
	    }
	} // refreshRows
	
	
	//--------------------------------------------------------------------------
	//
	//  SoundSelectorPanel
	//
	//--------------------------------------------------------------------------

	/**
	 * Panel pour ajouter un son à la médiathèque.
	 */
	private class SoundSelectorPanel extends JPanel {
		private JComboBox<SoundFile> soundCombo;
		private JButton deleteButton;
		
		/**
		 * Constructeur.
		 */
		public SoundSelectorPanel() {
			this.setOpaque(false);
			this.setLayout(new MigLayout("wrap 4, ins 0"));
			
			JButton addButton = new JButton(Messages.getLocalizedString("word.new"));
		    addButton.setMargin(new Insets(0, 5, 0, 5));
		    addButton.setToolTipText(Messages.getLocalizedString("tip.add.sound.file"));
		    addButton.addActionListener(event -> chooseFile());

		    deleteButton = new JButton(Messages.getLocalizedString("verb.delete"));
		    // Starts disabled; the combo listener below enables it once a non-resource sound is
		    // selected.
		    deleteButton.setEnabled(false);
		    deleteButton.setMargin(new Insets(0, 5, 0, 5));
		    // Removes the selected sound from the manager, then rebuilds the combo; a
		    // DefaultComboBoxModel built from a non-empty array selects its first item, and the
		    // button state is recomputed for that new selection.
		    deleteButton.addActionListener(event -> {
		        SoundFile toBeRemoved = (SoundFile) soundCombo.getSelectedItem();
		        if (toBeRemoved != null) {
		            SoundManager.getInstance().removeSound(toBeRemoved);
		            soundCombo.setModel(new DefaultComboBoxModel<SoundFile>(SoundManager.getInstance().getSounds().toArray(new SoundFile[0])));
		            SoundFile newSelection = (SoundFile) soundCombo.getSelectedItem();
		            deleteButton.setEnabled(newSelection != null && !newSelection.isFromResources());
		            
		            // Only user-added sounds have a copy in the sounds folder to delete and
		            // require the rows to be refreshed.
		            if (!toBeRemoved.isFromResources()) {
		                File fileToDelete = new File(soundFolder, toBeRemoved.getFileName());
		                fileToDelete.delete();
		                // Rows whose preferred sound was just removed fall back to the first
		                // library sound in refreshSelection.
		                refreshRows();
		            }
		        }
		    });
		    
		    soundCombo = new JComboBox<>(new DefaultComboBoxModel<SoundFile>(SoundManager.getInstance().getSounds().toArray(new SoundFile[0])));
		    soundCombo.setMaximumRowCount(24);
		    soundCombo.setRenderer(new ComboItemRenderer<SoundFile>(sound -> sound.getBaseName()));
		    // Keeps the delete button in step with the selection: it stays disabled for sounds
		    // bundled as resources and when nothing is selected.
		    soundCombo.addActionListener(event -> {
			    SoundFile currentSelection = (SoundFile) soundCombo.getSelectedItem();
			    if (currentSelection != null) {
			        deleteButton.setEnabled(!currentSelection.isFromResources()); // can not delete resource sounds
			    } else {
			        deleteButton.setEnabled(false);
			    }
			});
		    // Guarded because setSelectedIndex(0) throws on an empty combo.
		    if (soundCombo.getItemCount() > 0) {
		        soundCombo.setSelectedIndex(0);
		    }
		    
		    JButton listenButton = new JButton(Icons.stopIcon.getIcon());
		    listenButton.setMargin(new Insets(0, 0, 0, 0));
		    listenButton.setPreferredSize(new Dimension(22, 20));
		    listenButton.setToolTipText(Messages.getLocalizedString("tip.play.sound"));
		    listenButton.addActionListener(event -> {
		        if (soundCombo.getSelectedItem() != null) {
		            ((SoundFile)soundCombo.getSelectedItem()).play();
		        }
		    });
		    
		    // The shared size group "hauteur" gives the combo and the three buttons the same
		    // height.
		    this.add(soundCombo,   "gapleft 10, sgy hauteur, width 150::");
		    this.add(listenButton, "gapleft 5, sgy hauteur");
		    this.add(addButton, "gapleft 15, sgy hauteur");
		    this.add(deleteButton, "gapleft 15, sgy hauteur");
		} // SoundSelectorPanel
		
		
		/**
		 * Choix d'un fichier.
		 */
		private void chooseFile() {
	        // Opens in the folder remembered from the last choice, or in the system default
	        // returned by getLastFolder.
	        JFileChooser fileChooser = new JFileChooser(getLastFolder());
	        fileChooser.addChoosableFileFilter(new AudioFileFilter());
	        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
	        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	        // With the accept-all filter off, only directories and audio files are shown.
	        fileChooser.setAcceptAllFileFilterUsed(false);
	        fileChooser.setAccessory(createAccessory(fileChooser));
	        fileChooser.setDialogTitle(Messages.getLocalizedString("word.select"));
	        fileChooser.setApproveButtonText(Messages.getLocalizedString("verb.choose"));
	        if (fileChooser.showDialog(this.getTopLevelAncestor(), Messages.getLocalizedString("verb.choose")) == JFileChooser.APPROVE_OPTION) {
	        	File chosenFile = fileChooser.getSelectedFile();
	            // The folder of the chosen file is remembered so the next chooser opens there.
	            settings.setProperty("son.lastadr.repsel", chosenFile.getParent());
	            
	            // Copie du fichier dans le dossier des sons
	            if (!soundFolder.exists()) {
	            	soundFolder.mkdirs();
	            }
	            
	            try {
	                // The copy keeps the original file name, and the SoundFile is built from that
	                // name alone, matching the copy now in soundFolder.
	                FileUtils.copyFileToDirectory(chosenFile, soundFolder);
	                SoundFile selectedSound = new SoundFile(chosenFile.getName());
	                SoundManager.getInstance().addSound(selectedSound);
	                
                    // After the library changes, the combo is rebuilt and every row refreshed
                    // before the new sound is selected, since rebuilding the model selects the
                    // first item.
                    soundCombo.setModel(new DefaultComboBoxModel<SoundFile>(SoundManager.getInstance().getSounds().toArray(new SoundFile[0])));
                    refreshRows();
                    soundCombo.setSelectedItem(selectedSound);
	            } catch (IOException e) {
	                // The copy runs before addSound, so a failed copy leaves the library
	                // unchanged.
	                logger.warning("Impossible ajouter fichier son " + chosenFile);
	            }
	        }
	    } // chooseFile
		
		/**
		 * Chooses a per-OS default folder (the Windows Media folder, or the macOS system sounds
		 * folder), which a stored preference overrides.
		 */
		private String getLastFolder() {
			String dir = "C/";
			if (SystemUtils.IS_OS_WINDOWS) {
				dir = System.getenv("windir") + "/Media";
			} else if (SystemUtils.IS_OS_MAC_OSX) {
				dir = "/System/Library/Sounds";
			}
			
			// Retour (lecture préférence)
			return settings.getString("son.lastadr.repsel", dir);
		} // getLastFolder
		
		
		/**
		 * Filtre pour les fichiers son...
		 */
		private class AudioFileFilter extends FileFilter {
		    @Override
		    public boolean accept(File f) {
		        // Directories must pass the filter so the user can browse into them.
		        if (f.isDirectory()) {
		            return true;
		        }
		        
		        // Extensions acceptées
		        String extension = FilenameUtils.getExtension(f.getName()).toLowerCase();
		        if (extension != null) {
		            return extension.equals("ogg") || extension.equals("wav")
		            		|| extension.equals("aiff") || extension.equals("au");
		        }
		        return false;
		    } // accept
		   
		    //
		    // The description of this filter
		    //
		    @Override
		    public String getDescription() {
		        return "Files  *.ogg, *.wav, *.aiff, *.au";
		    } // getDescription
		} // classe AudioFileFilter

		
		/**
		 * Builds a side panel with a play button, held vertically centred by the two "pushy"
		 * labels, that plays the file currently selected in the chooser.
		 */
		private JPanel createAccessory(JFileChooser fileChooser) {
			JPanel accessoryPanel;
			accessoryPanel = new JPanel();
			accessoryPanel.setLayout(new MigLayout("ins 5, wrap 1"));
			accessoryPanel.setOpaque(false);
			
			JButton playButton = new JButton(Icons.stopIcon.getIcon());
			playButton.setMargin(new Insets(0, 0, 0, 0));
			playButton.setPreferredSize(new Dimension(22, 20));
			playButton.setToolTipText(Messages.getLocalizedString("tip.play.sound"));
			playButton.addActionListener(event -> {
				File currentFile = fileChooser.getSelectedFile();
				if (currentFile != null) {
					// Plays the file straight from its original location, before any copy into the
					// library.
					SoundPlayer player = new SoundPlayer();
					player.playFile(currentFile);
				}
			});
			
			accessoryPanel.add(new JLabel(), "pushy");
			accessoryPanel.add(playButton);
			accessoryPanel.add(new JLabel(), "pushy");
				
			return accessoryPanel;
		} // createAccessory
		
	} // classe SoundSelectorPanel
	
	
	//--------------------------------------------------------------------------
	//
	//  SoundRow
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Row d'association d'un son à une notification.
	 */
	private class SoundRow extends JPanel implements ActionListener {
		private NotificationType2 kind;
		private JComboBox<SoundFile> soundCombo;
		
		/**
		 * Constructeur.
		 * @param kind
		 */
		private SoundRow(NotificationType2 kind) {
			this.kind = kind;
			
			this.setOpaque(false);
			this.setLayout(new MigLayout("wrap 4, ins 0"));
			
			// Each row has its own combo model built from the library as it is now;
			// refreshSelection replaces it when the library changes.
			soundCombo = new JComboBox<>(new DefaultComboBoxModel<SoundFile>(SoundManager.getInstance().getSounds().toArray(new SoundFile[0])));
		    soundCombo.setMaximumRowCount(24);
		    soundCombo.setRenderer(new ComboItemRenderer<SoundFile>(sound -> sound.getBaseName()));		    
			
		    // The selection is loaded before the listener is attached, so this first selection
		    // neither rewrites the preference nor notifies the listener.
		    loadSelection();
		    soundCombo.addActionListener(this);
			
		    JButton listenButton = new JButton(Icons.stopIcon.getIcon());
		    listenButton.setMargin(new Insets(0, 0, 0, 0));
		    listenButton.setPreferredSize(new Dimension(22, 20));
		    listenButton.setToolTipText(Messages.getLocalizedString("tip.play.sound"));
		    listenButton.addActionListener(event -> {
		        // Playback goes through the notification type rather than the item shown in the
		        // combo.
		        kind.play();
		    });
		    
			this.add(new JLabel(kind.getMessage()));
			this.add(new JLabel(), "pushx");
			this.add(soundCombo);
			this.add(listenButton, "gapleft 5");
		} // SoundRow
		
		
		/**
		 * Traitement sélection son.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			SoundFile selectedSound = (SoundFile) soundCombo.getSelectedItem();
			if (selectedSound != null) {
				// Stores the file name under "notif." plus the type's key; the same key is read
				// back by loadSelection and refreshSelection.
				settings.setProperty("notif." + kind.getKey(), selectedSound.getFileName());
				if (actionListener != null) {
				    // The event uses the row as source, id 0 and the command
				    // "sound.selection.updated".
				    actionListener.actionPerformed(new ActionEvent(this, 0, "sound.selection.updated"));
				}
			}
		} // actionPerformed
		
		
		/**
		 * Sélection du son en fonction de la préférence.
		 */
		private void loadSelection() {
			// Falls back to the type's default sound when no preference exists; if the library has
			// no matching sound, the combo keeps the item its model selected first.
			String soundFile = settings.getString("notif." + kind.getKey(), kind.getSound());
			SoundFile selectedSound = SoundManager.getInstance().findSound(soundFile);
			if (selectedSound != null) {
				soundCombo.setSelectedItem(selectedSound);
			}
		} // loadSelection
		
		
		/**
		 * Resélection du son courant après un refresh modèle des combos.
		 */
		private void refreshSelection() {
		    // Captured before the model is replaced, since the new model would select its own
		    // first item.
		    SoundFile selectedSound = (SoundFile) soundCombo.getSelectedItem();
		    String soundFile = settings.getString("notif." + kind.getKey(), kind.getSound());
		    
	        // Detaching the listener stops the model swap and reselection below from saving
	        // preferences or notifying the listener.
	        soundCombo.removeActionListener(this);
	        soundCombo.setModel(new DefaultComboBoxModel<SoundFile>(SoundManager.getInstance().getSounds().toArray(new SoundFile[0])));

	        // When the preferred sound has left the library, the row falls back to the first sound
	        // and saves it as the new preference.
	        if (SoundManager.getInstance().findSound(soundFile) == null) { 
                soundCombo.setSelectedIndex(0);
                
                // Ajustement préférences en cas de suppression
                selectedSound = (SoundFile) soundCombo.getSelectedItem();
                if (selectedSound != null) {
                    settings.setProperty("notif." + kind.getKey(), selectedSound.getFileName());
                }
            } else {
                // Restores the item that was on screen before the rebuild.
                soundCombo.setSelectedItem(selectedSound);
            } 
	        
	        soundCombo.addActionListener(this);
		} // refreshSelection

	} // classe SoundRow
	
} // classe SoundPreferencesDialog
