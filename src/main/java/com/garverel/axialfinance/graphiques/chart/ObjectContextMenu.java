/*
 * Supplies the building blocks of a right-click menu for one drawn chart object. Each protected
 * method returns a new item or submenu whose action deletes, edits, duplicates, locks, moves or
 * sets alerts on that object, and subclasses choose which to add. Actions then send a repaint
 * FrameRequest for the object's stock to chartListener when one is set, and several also persist
 * the object through GraphicCache. The two-argument constructor captures the chart, the object and
 * the chart's settings; the empty one leaves all three null, so methods that dereference them need
 * a subclass to fill them in first.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.alerts.EventDispatcher;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.GraphEventListener;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.ObjectStyleEditor;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.TextAnnotationDialog;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class ObjectContextMenu extends JPopupMenu {
    protected BaseChartPanel chart;
    protected GraphEventListener chartListener;
    /**
     * The chart's settings, which supply the stock used both for persistence and for repaint
     * requests.
     */
    protected ChartPanel graphicLayer;
    protected ObjetGraphique graphic;

    public ObjectContextMenu() {

    }

    public ObjectContextMenu(BaseChartPanel chart, ObjetGraphique graphic) {
        this.chart = chart;
        this.graphic = graphic;
        this.graphicLayer = chart.getSettings();
    }

    public void setChartListener(GraphEventListener chartListener) {
        this.chartListener = chartListener;
    }

    /**
     * Deletes the chart's current selection rather than naming the stored object, with Delete
     * shown as the shortcut. Only objects of type code 13 trigger the repaint request afterwards.
     */
    protected JMenuItem deleteItem() {
        JMenuItem item = new JMenuItem(Messages.getLocalizedString("verb.erase"));
        item.setAccelerator(KeyStroke.getKeyStroke("DELETE"));
        item.addActionListener(event -> {
            if (chart != null) {
                chart.deleteSelected();
            }

            if (graphic != null &&
                    graphic.getType() == 13 &&
                    chartListener != null) {
                chartListener.graphEventOccurred(new FrameRequest(this, AbstractGraphPanel.repaintMode, graphicLayer.getStock()));
            }
        });
        return item;
    }

    protected JMenuItem modifyItem() {
        JMenuItem item = new JMenuItem(Messages.getLocalizedString("verb.modify"));

        item.addActionListener(event -> {
            // Opens the style editor parented to the chart's top-level window; the object is
            // persisted as soon as showDialog returns, with no check of what the user did in it.
            ObjectStyleEditor editor = new ObjectStyleEditor(chart.getContentComponent().getTopLevelAncestor(), graphic, graphicLayer);
            editor.showDialog();

            GraphicCache.getInstance().persistObject(graphicLayer.getStock(), graphic);

            if (graphic != null &&
                    graphic.getType() == 13 &&
                    chartListener != null) {
                chartListener.graphEventOccurred(new FrameRequest(this, AbstractGraphPanel.repaintMode, graphicLayer.getStock()));
            }
        });

        return item;
    }

    /**
     * Carries the same label as modifyItem, but opens the text annotation dialog wired to the
     * chart's edit listener; nothing is persisted or repainted here.
     */
    protected JMenuItem editItem() {
        JMenuItem editItem = new JMenuItem(Messages.getLocalizedString("verb.modify"));

        editItem.addActionListener(event -> {
            TextAnnotationDialog dialog = new TextAnnotationDialog(chart.getContentComponent().getTopLevelAncestor(), chart, graphic);
            dialog.setListener(chart.getEditListener());

            dialog.show();
        });
        return editItem;
    }

    protected JMenuItem duplicateItem() {
        JMenuItem item = new JMenuItem(Messages.getLocalizedString("verb.duplicate"));
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));

        item.addActionListener(event -> {
            // A null chart skips the copy but still lets the repaint request below go out.
            if (chart != null) {
                chart.duplicate(graphic);
            }

            if (graphic.getType() == 13 &&
                    chartListener != null) {
                chartListener.graphEventOccurred(new FrameRequest(this, AbstractGraphPanel.repaintMode, graphicLayer.getStock()));
            }
        });

        return item;
    }

    protected JMenuItem lockItem() {
        // The label reflects the lock state when the menu is built, while the action toggles
        // whatever state the object has when clicked.
        JMenuItem lockItem;
        if (!graphic.isLocked()) {
            lockItem = new JMenuItem(Messages.getLocalizedString("lib.lock.draw"));
        } else {
            lockItem = new JMenuItem(Messages.getLocalizedString("lib.unlock.draw"));
        }

        lockItem.addActionListener(event -> {
            graphic.setLocked(!graphic.isLocked());

            // The toggled state is persisted before the repaint request is sent.
            GraphicCache.getInstance().persistObject(graphicLayer.getStock(), graphic);

            if (chartListener != null) {
                chartListener.graphEventOccurred(new FrameRequest(this, AbstractGraphPanel.repaintMode, graphicLayer.getStock()));
            }
        });

        return lockItem;
    }

    /**
     * true locks every cached object of the stock and false unlocks them all; the label follows
     * the same argument.
     */
    protected JMenuItem lockAllItems(boolean lock) {
        JMenuItem lockItem;
        if (lock) {
            lockItem = new JMenuItem(Messages.getLocalizedString("lib.lock.all.draw"));
        } else {
            lockItem = new JMenuItem(Messages.getLocalizedString("lib.unlock.all.draw"));
        }

        lockItem.addActionListener(event -> {
            for (ObjetGraphique o : GraphicCache.getInstance().getAllObjects(graphicLayer.getStock())) {
                o.setLocked(lock);
                GraphicCache.getInstance().persistObject(graphicLayer.getStock(), o);


                // Sent once per object, so a stock with five drawings produces five repaint
                // requests.
                if (chartListener != null) {
                    chartListener.graphEventOccurred(new FrameRequest(this, AbstractGraphPanel.repaintMode, graphicLayer.getStock()));
                }
            }
        });

        return lockItem;
    }

    protected JMenu layerMenu() {
        JMenu menu = new JMenu(Messages.getLocalizedString("lib.change.calque"));

        // Horizons 0 to 6, with 0 labelled as all, the same numbering HorizonPopupMenu uses.
        for (int i = 0; i <= 6; i++) {
            JMenuItem plane = new JMenuItem(i == 0 ? Messages.getLocalizedString("word.alls") : Messages.format("lib.plane.nbr", i));
            plane.setIcon(Icons.numberIcon(i));
            // The mnemonic stores the horizon number, which the action reads back.
            plane.setMnemonic(i);
            // The object's current horizon is greyed out, so only a real change can be picked.
            plane.setEnabled(graphic.getHorizon() != i);
            plane.addActionListener(event -> {
                graphic.setHorizon(plane.getMnemonic());

                if (chartListener != null) {
                    chartListener.graphEventOccurred(new FrameRequest(this, AbstractGraphPanel.repaintMode, graphicLayer.getStock()));
                }
            });

            menu.add(plane);
        }

        return menu;
    }

    /**
     * Menu d'activation des alertes de fin de journee : support et resistance pour un niveau,
     * entree et sortie pour une figure.
     */
    protected JMenu createAlertMenu(ObjetGraphique objet) {
        JMenu menu = new JMenu(Messages.getLocalizedString("menu.define.alert"));
        menu.setIcon(Icons.alertIcon.getIcon());
        // Levels get the support and resistance entries (codes 1 and 2), and other objects get
        // entry and exit (3 and 4). Type 0 is passed every time, so the code alone decides each
        // label.
        if (objet.isTypeNiveau()) {
            menu.add(alertMenuItem(0, 1));
            menu.add(alertMenuItem(0, 2));
        } else {
            menu.add(alertMenuItem(0, 3));
            menu.add(alertMenuItem(0, 4));
        }
        return menu;
    }

    /**
     * alertDaily picks the text and color; type counts only when alertDaily is 0, where it chooses
     * a deactivation label and color. Any other code gives an item with empty text in black.
     */
    protected JMenuItem alertMenuItem(int type, int alertDaily) {
        JMenuItem item = null;
        String text = "";
        Color color = Color.BLACK;

        // For example, alertDaily 2 yields the localized resistance label in the palette's
        // secondary color.
        switch (alertDaily) {
            case 0:
                switch (type) {
                    case 1:
                        color = GraphColorPalette.getTertiaryColor();
                        text = Messages.getLocalizedString("menu.deactive.alert") + " SUP";
                        break;

                    case 2:
                        color = GraphColorPalette.getSecondaryColor();
                        text = Messages.getLocalizedString("menu.deactive.alert") + " RES";
                        break;

                    case 3:
                        color = GraphColorPalette.getTertiaryColor();
                        text = Messages.getLocalizedString("menu.deactive.alert.shape");
                        break;

                    case 4:
                        color = GraphColorPalette.getSecondaryColor();
                        text = Messages.getLocalizedString("menu.deactive.alert.shape");
                        break;
                }
                break;
            case 1:
                color = GraphColorPalette.getTertiaryColor();
                text = Messages.getLocalizedString("word.support");
                break;

            case 2:
                color = GraphColorPalette.getSecondaryColor();
                text = Messages.getLocalizedString("word.resistance");
                break;

            case 3:
                color = GraphColorPalette.getTertiaryColor();
                text = Messages.getLocalizedString("menu.active.alert.eod.in");
                break;

            case 4:
                color = GraphColorPalette.getSecondaryColor();
                text = Messages.getLocalizedString("menu.active.alert.eod.out");
                break;
        }

        item = new JMenuItem(text);
        item.setForeground(color);

        item.addActionListener(event -> {
            // The code is set on this menu's own object, not on the objet given to
            // createAlertMenu.
            graphic.setAlertDaily(alertDaily);
            // on ne persiste pas ce parametre

            if (chartListener != null) {
                chartListener.graphEventOccurred(new FrameRequest(this, AbstractGraphPanel.repaintMode, graphicLayer.getStock()));
            }

            // The alert dispatcher learns of the object after the repaint request, with this menu
            // as the source.
            EventDispatcher.getInstance().notifyListeners(this, graphic);
        });

        return item;
    }
}
