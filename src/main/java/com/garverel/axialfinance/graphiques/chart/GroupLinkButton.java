/*
 * Toolbar toggle that shows which link group a chart frame belongs to and lets the user pick
 * another from a drop-down. Each LinkGroup constant pairs a normal and a selected color with a
 * stored group number. The popup lists the constants in declaration order, and picking one
 * restyles the button through setGroup and then writes the number to the FrameModel. setGroup only
 * changes appearance, so code that changes the model's group elsewhere must call it itself to keep
 * the button in step.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.icons.LinkIcon;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.commons.DropDownToggle;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class GroupLinkButton extends DropDownToggle {
    /**
     * Stored numbers do not follow declaration order: RED is second in the list but stores 3, and
     * PURPLE is eighth but stores 1.
     */
    private enum LinkGroup {
        /**
         * The palette color is read once, when the enum is initialized, and NONE keeps that Color
         * afterwards.
         */
        NONE(ColorPalette.getButtonIconColor(), ColorPalette.getButtonIconColor(), 0),
        RED(Color.RED, Color.WHITE, 3),
        ORANGE(new Color(255, 127, 42), Color.WHITE, 4),
        YELLOW(Color.YELLOW, Color.DARK_GRAY, 5),
        GREEN(Color.GREEN, Color.DARK_GRAY, 6),
        CYAN(new Color(0, 255, 255), Color.DARK_GRAY, 8),
        BLUE(Color.BLUE, Color.WHITE, 2),
        PURPLE(new Color(128, 0, 255), Color.WHITE, 1),
        MAGENTA(new Color(255, 0, 255), Color.WHITE, 7);

        private Color normalColor;
        private Color selectedColor;
        private int groupNumber;

        private LinkGroup(Color normalColor, Color selectedColor, int groupNumber) {
            this.normalColor = normalColor;
            this.selectedColor = selectedColor;
            this.groupNumber = groupNumber;
        }

        /**
         * setGroup uses the normal color as the background and the selected color for the icon, so
         * RED draws a white icon on red.
         */
        public Color colorFor(boolean selected) {
            return selected ? selectedColor : normalColor;
        }

        public Icon iconFor(boolean selected) {
            return new LinkIcon(19, 19, colorFor(selected));
        }

        public String label() {
            // Labels number the group by ordinal, not by groupNumber: BLUE, at ordinal 6, reads as
            // group 6 while storing 2.
            return this == NONE ?
                   Messages.getLocalizedString("word.independent") :
                   Messages.getLocalizedString("word.group") + " " + ordinal();
        }

        /**
         * Any number that no constant stores, such as 9 or a negative, falls back to NONE.
         */
        public static LinkGroup fromGroup(int group) {
            for (LinkGroup g : LinkGroup.values()) {
                if (g.groupNumber == group) {
                    return g;
                }
            }

            return NONE;
        }
    }

    public GroupLinkButton(FrameModel model) {
        JPopupMenu popupMenu = new JPopupMenu();
        for (LinkGroup group : LinkGroup.values()) {
            // Menu entries use the normal color, so each entry previews its group's color.
            JMenuItem item = new JMenuItem(group.iconFor(false));
            item.addActionListener(event -> {
                // The button is restyled before the model is told.
                setGroup(group.groupNumber);
                model.setLinkGroup(group.groupNumber);
            });

            item.setText(group.label());

            popupMenu.add(item);
        }

        setHorizontalTextPosition(SwingConstants.RIGHT);
        // Starts from the model's current group so the button reflects the frame's existing link
        // from the outset.
        setGroup(model.getLinkGroup());
        setPopupMenu(popupMenu);
        setToolTipText(Messages.getLocalizedString("tip.frmgraphe.linkedframe"));
        setPreferredSize(new Dimension(25, 25));
        // Pinning the maximum to the preferred size stops layouts from stretching the 25 by 25
        // button.
        setMaximumSize(getPreferredSize());
        setMargin(new Insets(0, 0, 0, 0));
    }

    public void setGroup(int group) {
        LinkGroup linkGroup = LinkGroup.fromGroup(group);
        setIcon(linkGroup.iconFor(true));
        // NONE uses the look-and-feel button background instead of a group color.
        setBackground(linkGroup != LinkGroup.NONE
                ? linkGroup.colorFor(false)
                : UIManager.getColor("Button.background"));
    }
}
