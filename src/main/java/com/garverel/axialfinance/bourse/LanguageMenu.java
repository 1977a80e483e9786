/*
 * Builds a menu of radio items, one per locale listed in a bundled properties resource, with the
 * current language preselected. Choosing an item stores that locale's string form in the
 * preferences under the language key and tells the user to restart; the running locale is not
 * changed.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.commun.i18n.Messages;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;

import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import org.apache.commons.configuration.DataConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;

/**
 * Menu de choix d'une nouvelle locale, affiche la liste des locales supportées
 */
public class LanguageMenu extends JMenu {

	private Logger log = Logger.getLogger(getClass().getName());

	public LanguageMenu() {
		super();
		setText(Messages.getLocalizedString("menu.pref.lang") + "...");
		setMnemonic('N');
		setIcon(Icons.emptyIcon.getIcon());

		final ButtonGroup group = new ButtonGroup();
		// Shared by all items. It reads the chosen locale from the action command, which each item
		// sets to the locale's string form, such as fr_FR.
		final ActionListener language = event -> {
			PreferencesStore.getInstance().getDataConfiguration().setProperty("langue", event.getActionCommand());

			JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
			        Messages.getLocalizedString("word.finished") + "\n" + Messages.getLocalizedString("mes.restartprog"),
			        Messages.getLocalizedString("word.info"), JOptionPane.INFORMATION_MESSAGE);
		};

		Locale languageParam = ContexteBourse.getLocale();
		Collection<Locale> locales = loadLocales();

		JMenuItem button;
		for (Locale locale : locales) {
			// Each item is labelled with the language's name in that same language, capitalised,
			// so users recognise their own language whatever the current locale.
			button = new JRadioButtonMenuItem(StringUtils.capitalize(locale.getDisplayLanguage(locale)));
			button.setFont(getFont());

			button.addActionListener(language);
			button.setActionCommand(String.valueOf(locale));

			// Matches on language alone, so a current locale of fr selects a listed fr_FR item.
			if (locale.getLanguage().equals(languageParam.getLanguage())) {
				button.setSelected(true);
			}

			add(button);
			group.add(button);
		}
	}

	/**
	 * Returns an empty list when the resource can't be read, which leaves the menu with no items.
	 */
	private List<Locale> loadLocales() {
		List<Locale> localeList = new ArrayList<>();
		try {
			// chargement des locales à partir du fichier de configuration
			URL url = this.getClass().getClassLoader().getResource("properties/locale.properties");
			PropertiesConfiguration config = new PropertiesConfiguration(url);
			localeList = new DataConfiguration(config).getLocaleList("locales");
		}
		catch (Exception ex) {
			log.log(Level.SEVERE, "Impossible de charger la liste des locales", ex);
		}
		return localeList;
	}
}
