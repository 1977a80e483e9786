package com.garverel.commun.ui;

import com.garverel.commun.ui.events.KeyActionListener;
import com.github.lgooddatepicker.zinternaltools.CustomPopup;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Supplier;

import javax.swing.DefaultButtonModel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * Un bouton bascule qui affiche un Popup quand on clique dessus.
 * Le bouton reste sélectionné tant que le Popup est visible ; son modèle ignore les états "pressé" et "armé".
 */
public class PopupToggleButton
    extends JToggleButton
{
    //  Le Popup. Est instancié uniquement quand on clique sur le bouton
    private com.github.lgooddatepicker.zinternaltools.CustomPopup popup;

    // Supplier qui génèrera dynamiquement le panel du popup à afficher
    private Supplier<JPanel> popupSupplier;

    private long lastPopupClosedTime;

    public PopupToggleButton(Supplier<JPanel> popupSupplier)
    {
        this.popupSupplier = popupSupplier;

        // Apparence
        setFocusPainted(false);

        // Ne pas enfoncer quand emprissionné
        setModel
        (
            new DefaultButtonModel()
            {
                @Override
                public void setPressed(boolean b) {}

                @Override
                public void setArmed(boolean b) {}
            }
        );

        // Au clavier
        addKeyListener(new KeyActionListener(e -> togglePopup()));

        // Pour un clic
        addMouseListener
        (
            new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    togglePopup();
                }
            }
        );
    }

    private void togglePopup()
    {
        // Créer le Popup s'il n'existe pas et n'a pas été fermé il y a moins de 100 ms
        if (popup == null && System.currentTimeMillis() - lastPopupClosedTime > 100)
        {
            //  Si le popup n'existe pas encore, on le crée et on l'affiche
            popup = new com.github.lgooddatepicker.zinternaltools.CustomPopup
            (
                // Contenu du popup
                popupSupplier.get(),
                // Fenêtre parente
                (Window)getTopLevelAncestor(),
                // Appelée quand le popUp se ferme
                closedPopup ->
                {
                    popup = null;
                    lastPopupClosedTime = System.currentTimeMillis();
                    setSelected(false);
                },
                new JPopupMenu().getBorder()
            );
            // Shown 2 pixels below the button, in screen coordinates.
            popup.setLocation((int)getLocationOnScreen().getX(), (int)getLocationOnScreen().getY() + this.getHeight() + 2);
            setSelected(true);
            popup.show();
        }
        else if (popup != null)
        {
            //  Si le popup a été déclaré, on va le supprimer (cacher)
            popup.hide();
        }
    }
}
