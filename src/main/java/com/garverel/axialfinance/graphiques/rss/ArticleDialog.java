/*
 * Shows one RSS article in a non-modal, resizable dialog whose only content is a read-only HTML
 * text pane inside a scroll pane. The constructor builds the pane once through buildPane, which
 * installs an HTML editor kit with a style sheet and then fills the pane with markup from
 * buildHtml. show centres the dialog on a given container and makes it visible. Activated links in
 * the pane are passed to BrowserLauncher to be opened outside the application.
 */
package com.garverel.axialfinance.graphiques.rss;

import com.garverel.axialfinance.commons.BrowserLauncher;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Dialogue de lecture d'une 'news'.
 */
public class ArticleDialog {

    private DialogFrame dialog;

    public ArticleDialog(JFrame parent, String title, RssItem item) {
        // The title joins the caller's title with the feed origin, so item.getFeed() must not be
        // null here.
        dialog = new DialogFrame(title + " : " + item.getFeed().getOrigin(),
                parent);
        // Non-modal, so the parent window stays usable while the article is open.
        dialog.setModal(false);
        dialog.setSize(600, 400);
        dialog.setResizable(true);

        JScrollPane scrollPane = new JScrollPane(buildPane(item));
        scrollPane.setBorder(null);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        JPanel container = (JPanel) dialog.getContentPane();
        // A 1x1 grid makes the scroll pane fill the whole content area as the dialog is resized.
        container.setLayout(new GridLayout(1, 1));
        container.add(scrollPane);
        container.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    /**
     * Creation du composant principal qui affiche le corps de la news.
     */
    private JTextPane buildPane(RssItem item) {
        JTextPane pane = new JTextPane();
        pane.setEditable(false);
        pane.setMargin(new Insets(0, 0, 0, 0));
        // Only ACTIVATED events open the browser; the hover enter and exit events that also reach
        // this listener are ignored.
        pane.addHyperlinkListener(hl -> {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(hl.getEventType())) {
                BrowserLauncher.open(hl.getURL().toString());
            }
        });

        // Definition des styles du corps d'article
        Color fontColor = new JLabel().getForeground();

        HTMLEditorKit editorKit = new HTMLEditorKit();
        // The body text colour is copied from a fresh JLabel's foreground so the article matches
        // the current look and feel; for example, a black label foreground gives 'color: rgb(0, 0,
        // 0)'.
        editorKit.getStyleSheet().addRule("body { margin: 5px 10px; font-family: " + Font.DIALOG + "; "
                + "font-size: " + "100%" + "; " + "color: rgb("
                + fontColor.getRed() + ", " + fontColor.getGreen() + ", "
                + fontColor.getBlue() + ") }");
        // The class names titre, date and texte must match the ones written by buildHtml; renaming
        // one on either side removes its styling.
        editorKit.getStyleSheet().addRule(".titre { font-size: " + "115%" + "; font-weight: bold; color: rgb(117, 160, 10); margin-top: 0; margin-bottom: 0}");
        editorKit.getStyleSheet().addRule(".date { font-style: italic; font-weight: bold; margin-top: 0 }");
        editorKit.getStyleSheet().addRule(".texte { text-align: justify }");
        editorKit.getStyleSheet().addRule("h2 { font-size: " + "110%" + "; margin-bottom: 5px}");
        editorKit.getStyleSheet().addRule("p { text-align: justify; margin-top: 0;  margin-bottom: 10px}");
        // The kit is installed before setText so the text is parsed as HTML under these rules.
        pane.setEditorKit(editorKit);

        // mise a jour du contenu HTML
        pane.setText(buildHtml(item));
        // Puts the caret back at the start so the view opens at the top of the article.
        pane.setCaretPosition(0);
        return pane;
    }

    public void show(Container parent) {
        // The dialog is placed relative to the parent before it is shown, so it appears directly
        // in its final position.
        WindowPlacement.centerOnComponent(parent, dialog);
        dialog.setVisible(true);
    }

    private String buildHtml(RssItem item) {
        // Prints full weekday and month names in the default locale, with a literal 'à' between
        // the date and the 24-hour time. item.getDate() must not be null.
        DateFormat df = new SimpleDateFormat("EEEE d MMMM yyyy '\u00e0' HH:mm");

        String img = "";
        // The image block is built only for a non-empty URL, and only the first branch below uses
        // it.
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            img = "<p align=\"center\"><img src=\"" + StringEscapeUtils.escapeHtml(item.getImageUrl()) + "\"></p>";
        }

        // For this one origin the article is shown with its image and without the link to the
        // site.
        if ("TradingSat".equals(item.getFeed().getOrigin())) {
            return "<html><body><p class=\"titre\">" + StringEscapeUtils.escapeHtml(item.getTitle()) + "</p>"
                    + "<div class=\"date\">" + df.format(item.getDate()) + "</div>"
                    + "<p class=\"texte\">" + item.getDescription() + "</p>"
                    + img
                    + "</body></html>";
        }

        // Title and link are HTML-escaped, while the description is inserted as-is so its own
        // markup renders. The link text comes from the localized messages.
        return "<html><body><p class=\"titre\">" + StringEscapeUtils.escapeHtml(item.getTitle()) + "</p>"
                + "<div class=\"date\">" + df.format(item.getDate()) + "</div><br>"
                + "<p class=\"texte\">" + item.getDescription() + "</p>"
                + "<p class=\"texte\"><a href =\"" + StringEscapeUtils.escapeHtml(item.getLink()) + "\">"
                + Messages.getLocalizedString("lib.read.rss.site") + "...</a></p>"
                + "</body></html>";
    }
}
