/*
 * Builds modal dialogs laid out in a BorderLayout with 10-pixel gaps and an empty border of the
 * same width. The layout has a top area, a centre panel filled by one of the addCentre forms, and
 * a right-aligned button row at the bottom. Escape runs CloseWindowAction through the root pane,
 * and setHelpTopic binds F1 to help. Callers add content, then size and place the dialog with
 * setPack or locate. Component listeners record the last known position, which getX0 and getY0
 * read back.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.help.HelpAction;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.events.ComponentCallbackListener;
import com.garverel.commun.ui.events.ComponentEventAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * JDialog enrichi
 * 
 */
public class DialogFrame extends JDialog
{
    /**
     * Content pane captured in init; every add method puts its components here.
     */
    private Container contentPane;
    private JPanel centrePanel;
    /**
     * Pixel gap for the layouts and the empty border. The border is built once in init, while
     * addCentre reads the gap each time it sets a layout.
     */
    private int gap = 10;
    /**
     * Last position stored by the component listeners; it is 0 until one of them runs.
     */
    private int savedX;
    private int savedY;

    /**
     * Creation d'un DialogFrame modal relatif a un frame
     */
    public static DialogFrame createDialog(String title, Component parent)
    {
        // Picks the owner constructor by the parent's type. Any other parent, including null, gets
        // a dialog owned by the platform window through DialogFrame(String).
        if(parent instanceof Frame) return new DialogFrame(title, (Frame) parent);
        if(parent instanceof Dialog) return new DialogFrame(title, (Dialog) parent);
        return new DialogFrame(title);
    }

    /**
     * Constructeur JDialog
     */
    public DialogFrame() throws HeadlessException
    {
        // Delegates with a null title.
        this(null);
    }

    /**
     * Constructeur JDialog
     */
    public DialogFrame(String title)
    {
        // Uses whatever ContexteBourse.getPlatform() returns as the owner window.
        this(title, ContexteBourse.getPlatform());
    }

    /**
     * Constructeur JDialog relatif a un parent
     */
    public DialogFrame(String title, Frame frame)
    {
        // Every dialog built here is modal. init runs after the super call because it needs the
        // root pane and content pane that JDialog creates.
        super(frame, title, true);
        init();
    }

    /**
     * Constructeur JDialog relatif a un parent
     */
    public DialogFrame(String title, Dialog dialog)
    {
        super(dialog, title, true);
        init();
    }

    private void init()
    {
        // Closing disposes the dialog, and since it cannot be resized its size comes from pack.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        
        contentPane = getContentPane();
        // The cast on the next line relies on the default JDialog content pane being a JPanel.
        contentPane.setLayout(new BorderLayout(gap, gap));
        ((JPanel)contentPane).setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));

        // Transparent holder reused by every addCentre call. Calling addCentre twice resets the
        // layout of this same panel and adds more children to it.
        centrePanel = new JPanel();
        centrePanel.setOpaque(false);

        // Action de fermeture de la fenetre si on appuie sur ESCAPE
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeAction");
        // Bound for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT on the root pane, so Escape works from
        // whichever child has focus.
        getRootPane().getActionMap().put("closeAction", new CloseWindowAction(this));
        
        // Each of the two listeners copies the current coordinates into savedX and savedY whenever
        // its callback runs.
        addComponentListener(new ComponentCallbackListener(e -> {
            savedX=getX();savedY=getY();
        }));
        
        addComponentListener(new ComponentEventAdapter(e -> {
            savedX=getX();savedY=getY();
        }));
    }

    // ================ Construction du panneau ======================= //

    public void addTitre(String titre)
    {
        // Adds an empty label 10 pixels high at the top as a spacer. Its width is whatever
        // getWidth returns now, which is 0 before the dialog has been sized.
        JLabel titreLabel = new JLabel();
        titreLabel.setPreferredSize(new Dimension(getWidth(), 10));
        contentPane.add(titreLabel, BorderLayout.NORTH);
    }
    
    public void addTitre(JPanel panel)
    {
        contentPane.add(panel, BorderLayout.NORTH);
    }

    public void addCentre(JComponent centre)
    {
        centrePanel.setLayout(new BorderLayout());
        centrePanel.add(centre, BorderLayout.CENTER);
        contentPane.add(centrePanel, BorderLayout.CENTER);
    }

    public void addCentre(JComponent north, JComponent centre)
    {
        centrePanel.setLayout(new BorderLayout(gap, gap));
        centrePanel.add(north, BorderLayout.NORTH);
        centrePanel.add(centre, BorderLayout.CENTER);
        contentPane.add(centrePanel, BorderLayout.CENTER);
    }

    public void addCentre(JComponent north, JComponent centre, JComponent south)
    {
        centrePanel.setLayout(new BorderLayout(gap, gap));
        centrePanel.add(north, BorderLayout.NORTH);
        centrePanel.add(centre, BorderLayout.CENTER);
        centrePanel.add(south, BorderLayout.SOUTH);
        contentPane.add(centrePanel, BorderLayout.CENTER);
    }
    
    /**
     * Stacks cNorthWest above cNorthEast in a top sub-panel, and cSouthWest above cSouthEast in a
     * sub-panel that takes the centre and so receives the extra height.
     */
    public void addCentre(JComponent cNorthWest, JComponent cNorthEast, JComponent cSouthWest, JComponent cSouthEast)
    {
        centrePanel.setLayout(new BorderLayout(gap, gap));
        
        JPanel panNorth = new JPanel(new BorderLayout(gap, gap));
        panNorth.add(cNorthWest, BorderLayout.NORTH);
        panNorth.add(cNorthEast, BorderLayout.CENTER);
        centrePanel.add(panNorth, BorderLayout.NORTH);
        
        JPanel panSouth = new JPanel(new BorderLayout(gap, gap));
        panSouth.add(cSouthWest, BorderLayout.NORTH);
        panSouth.add(cSouthEast, BorderLayout.CENTER);
        centrePanel.add(panSouth, BorderLayout.CENTER);
        contentPane.add(centrePanel, BorderLayout.CENTER);
    }

    public void addBas(JButton... boutons)
    {
        // MigLayout constraints give a right alignment, 10 pixels between buttons and no insets;
        // buttons appear in argument order.
        JPanel panneau = new JPanel(new MigLayout("align right, gapx 10, ins 0"));
        panneau.setOpaque(false);
        for(JButton bouton : boutons)
            panneau.add(bouton);
        contentPane.add(panneau, BorderLayout.SOUTH);
    }

    public void setHelpTopic(String topic)
    {
        // A later call replaces the topic bound to F1.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "helpAction");
        getRootPane().getActionMap().put("helpAction", new HelpAction(topic));
    }

    /**
     * Calculer la taille en fonction du contenu et centrer l'ecran
     */
    public void setPack()
    {
        pack();
        WindowPlacement.centerOnScreen(this);
    }
    
    /**
     * placer au centre d'un autre composant
     * @param window
     */
    public void locate(Window window)
    {
        pack();
        // Centres over window after packing. For example, a window at x 100 and width 800 with a
        // dialog 300 wide gives x = 100 + (800 - 300) / 2 = 350. A dialog larger than the window
        // lands left of or above it.
        setLocation(window.getX()+(window.getWidth()-getWidth())/2, window.getY()+(window.getHeight()-getHeight())/2);
    }

    public int getX0()
    {
        return savedX;
    }

    public int getY0()
    {
        return savedY;
    }
}
