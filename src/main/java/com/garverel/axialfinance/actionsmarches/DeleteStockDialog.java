/*
 * Shows a confirmation dialog before a stock is deleted from the reference data. It displays the
 * stock's flag, its exchange name in the current locale's language, its name and its segment name.
 * The deletion itself is delegated to StockDeleteAction on the Confirm button. Close is the
 * default button.
 */
package com.garverel.axialfinance.actionsmarches;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Presentation de la valeur à supprimer
 * 
 */
public class DeleteStockDialog {

    /**
     * Created directly with its title, not against a caller-supplied parent; show() centres it on
     * the main platform window instead.
     */
    private DialogFrame dialog = new DialogFrame(Messages.getLocalizedString("word.deletion"));

    /**
     * Constructeur.
     */
    public DeleteStockDialog(Stock stock) {
        JPanel title = new JPanel(new MigLayout("fill, wrap 1, ins 0", "[center]"));
        JLabel mainLabel = new JLabel(Messages.getLocalizedString("titre.delete.from.referentiel"));
        mainLabel.setFont(mainLabel.getFont().deriveFont(Font.BOLD));
        title.add(mainLabel);

        JLabel flag = new JLabel(FlagIcons.getFlagIconForStock(stock));

        JLabel market = new JLabel(stock.getExchange().getNom(ContexteBourse.getLocale().getLanguage()));
        market.setFont(market.getFont().deriveFont(Font.BOLD));

        JLabel nameCaption = new JLabel(Messages.getLocalizedString("word.name") + " :");
        JLabel stockName = new JLabel(stock.getName());

        JLabel segCaption = new JLabel(Messages.getLocalizedString("word.market") + " :");
        // The segment name is looked up in SegmentCache by the stock's segment id. The id is
        // unboxed with intValue(), so the stock must carry a non-null segment id or construction
        // throws.
        JLabel segName = new JLabel(SegmentCache.getInstance().getSegment(stock.getSegmentId().intValue()).getNom());

        JPanel center = new JPanel(new MigLayout("fill, wrap 2, ins 0", "[right]1u[]"));
        center.add(flag);
        center.add(market);
        center.add(nameCaption);
        center.add(stockName);
        center.add(segCaption);
        center.add(segName);

        JButton btnConfirm = Buttons.createButton(Messages.getLocalizedString("verb.confirm"));
        // StockDeleteAction receives the dialog along with the stock, which gives the deletion
        // step access to the window it was started from.
        btnConfirm.addActionListener(new StockDeleteAction(dialog, stock, true));

        JButton btnClose = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        btnClose.addActionListener(new CloseWindowAction(dialog));

        // Making Close the default button means pressing Enter dismisses the dialog instead of
        // confirming the deletion.
        dialog.getRootPane().setDefaultButton(btnClose);

        dialog.addTitre(title);
        dialog.addCentre(center);
        dialog.addBas(btnConfirm, btnClose);
    }

    /**
     * Montre la dialogue.
     */
    public void show() {
        dialog.setPack();
        // Centred on the main platform window, which ContexteBourse supplies.
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
        dialog.setVisible(true);
    }
}
