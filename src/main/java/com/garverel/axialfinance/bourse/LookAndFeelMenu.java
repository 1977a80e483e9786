/*
 * Menu of mutually exclusive look-and-feel radio items: the Flat theme always, plus Metal outside
 * macOS or the system look on macOS, so two items on any system. Choosing an item runs a
 * LookAndFeelUpdater for its class name on the thread that fired the action.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.LookAndFeels;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.lookandfeel.flat.AxialFinanceFlatLightLookAndFeel;

import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;

public class LookAndFeelMenu extends JMenu {

    public LookAndFeelMenu() {
        setName("lookandfeel");
        setText(Messages.getLocalizedString("menu.pref.look"));
        setIcon(Icons.emptyIcon.getIcon());
        setMnemonic(KeyEvent.VK_O);
        ButtonGroup menuItems = new ButtonGroup();
        menuItems.add(createLookAndFeelItem("Flat", AxialFinanceFlatLightLookAndFeel.class.getName()));
        if (!SystemUtils.IS_OS_MAC_OSX) {
            menuItems.add(createLookAndFeelItem("Metal", UIManager.getCrossPlatformLookAndFeelClassName()));
        }
        if (SystemUtils.IS_OS_MAC_OSX) {
            menuItems.add(createLookAndFeelItem("macOS", UIManager.getSystemLookAndFeelClassName()));
        }
        // Items go into the ButtonGroup first and are then moved into the menu in the group's
        // order, which is the order they were added.
        Enumeration<AbstractButton> buttons = menuItems.getElements();
        while (buttons.hasMoreElements()) {
            add(buttons.nextElement());
        }
    }

    private JMenuItem createLookAndFeelItem(String label, String lookAndFeelClassName) {
        JRadioButtonMenuItem lafItem = new JRadioButtonMenuItem(label);
        lafItem.setFont(getFont());
        lafItem.addActionListener(event -> {
            LookAndFeelUpdater lafToggler = new LookAndFeelUpdater();
            lafToggler.setLookAndFeelClassName(lookAndFeelClassName);
            lafToggler.run();
        });

        // The default marker compares against LookAndFeels' default class, and the initial
        // selection reflects the look and feel active when the menu is built.
        if (lookAndFeelClassName.equals(LookAndFeels.getDefaultLookAndFeelClass())) {
            lafItem.setText(lafItem.getText() + "  (" + Messages.getLocalizedString("word.default") + ")");
        }
        lafItem.setSelected(UIManager.getLookAndFeel().getClass().getName().equals(lookAndFeelClassName));
        return lafItem;
    }

}
