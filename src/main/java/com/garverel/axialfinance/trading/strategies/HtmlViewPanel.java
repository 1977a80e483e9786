/*
 * Shows the HTML text returned by a StrategyRun's getLabel in a read-only editor pane, wrapped in
 * a scroll pane whose vertical bar is always visible, filling the panel through a one-cell grid.
 */
package com.garverel.axialfinance.trading.strategies;

import java.awt.GridLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class HtmlViewPanel extends JPanel
{
    /**
     * HTML Display panel
     * @param panel Performance panel
     */
    public HtmlViewPanel(StrategyRun panel)
    {
        String html = panel.getLabel();
        JEditorPane editorPane = new JEditorPane("text/html", html);
        editorPane.setEditable(false);

        JScrollPane scrollPane = new JScrollPane(editorPane);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        setLayout(new GridLayout(1, 1));
        add(scrollPane);
    }
}
