package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockSearchField;
import com.garverel.axialfinance.bourse.SymbolSearchPanel;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.events.KeyActionListener;
import com.garverel.commun.ui.event.WindowCloseListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class StockPopup {

    private JWindow window;
    private JPanel panel;
    private final Consumer<Stock> onSelect;

    /**
     * Ventana emergente para buscar acciones, tiene un campo para búsqueda.
     *
     * @param field de texto sobre el que se muestra la ventana.
     * @param onSelect consumidor a llamar cuando se selecciona una accion, o
     * null si se cancela la selección.
     */
    public StockPopup(JComponent field, Consumer<Stock> onSelect) {
        this.onSelect = onSelect;

        // An invisible zero-size window at (-10,-10) is made the owner of the popup, so the
        // JWindow has an owner that can take focus; findWindow may return null when the field is
        // not inside a window.
        Window topWindow = new Window(findWindow(field));
        topWindow.setLocation(
                -10,
                -10);
        topWindow.setSize(
                0,
                0);
        topWindow.setVisible(true);
        window = new JWindow(topWindow);
        JPanel p = (JPanel) window.getContentPane();
        p.setBorder(
                new LineBorder(Color.lightGray));
        panel = createPanel();

        Rectangle bounds = field.getBounds();
        // getLocationOnScreen throws if the field is not showing, so the popup must be built from
        // a visible field.
        Point screenLocation = field.getLocationOnScreen();

        // The x is the field's horizontal middle; the y is 23 pixels below its top. Example:
        // bounds width=100, screen x=200 gives x=250; show() then shifts left by half the
        // panel width to center it.
        window.setLocation(
                (int) (
                        screenLocation.getX() + bounds.getWidth() / 2),
                (int) (
                        screenLocation.getY() + 20) + 3);

        window.getContentPane().setLayout(
                new MigLayout(
                        "wrap 1, ins 0",
                        "[]",
                        "[]0[]"));
        window.getContentPane().add(
                panel);
        // On close, focus goes back to the field that opened the popup.
        window.addWindowListener(
                new WindowCloseListener((e) -> {
                    field.requestFocusInWindow();
                }));
    }

    /**
     * Muestra la ventana con la búsqueda.
     */
    public void show() {
        window.pack();
        // A location of (0,0) is taken to mean no useful position, so the window is centered on
        // screen instead.
        if (window.getLocation().equals(
                new Point(
                        0,
                        0))) {
            WindowPlacement.centerOnScreen(window);
        }

        // The panel width is only known after pack(), which is why this shift happens here and not
        // in the constructor.
        window.setLocation(
                window.getX() - panel.getWidth() / 2,
                window.getY());
        window.getOwner().setVisible(true);
        window.setVisible(
                true);
        window.transferFocus();
    }

    /**
     * Oculta la ventana.
     */
    public void hide() {
        window.dispose();
        window.getOwner().dispose();
    }

    /**
     * Genera el panel.
     */
    private JPanel createPanel() {
        JPanel panel = new JPanel();

        panel.setLayout(
                new MigLayout(
                        "wrap 1, ins 5",
                        "[center]"));
        StockSearchField searchField;
        // Commodity platforms use the symbol search panel instead of the stock search field.
        if (!PlatformInfo.isCommodities()) {
            searchField = new StockSearchField();
        } else {
            searchField = new SymbolSearchPanel();
        }
        searchField.setStockConsumer(
                onSelect);
        panel.add(
                searchField,
                "width :200:");
        searchField.getSearchField().addKeyListener(
                new KeyActionListener(
                        KeyEvent.VK_ESCAPE, (e) -> {
                            // Escape reports null to the consumer, the agreed signal for a
                            // cancelled selection.
                            onSelect.accept(
                                    null);
                        }));

        return panel;
    }

    private Window findWindow(JComponent field) {
        Container parent = field.getParent();
        while (parent != null) {
            if (parent instanceof Window) {
                return (Window) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
