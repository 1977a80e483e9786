package com.garverel.axialfinance.ui.syntax;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Extension de JTextPane pour gérer correctement la coloration syntaxique des langages informatiques. La couleur de
 * chaque token est contrôlée par l'objet Tokenizer donné à
 * l'initialisation.
 * 
 * @see Tokenizer
 * 
 */
public class SyntaxTextPane extends JTextPane implements DocumentListener, StyleNames {

    /**
     * Le nombre de lignes préféré.
     */
    private int rowCount;

    /**
     * Le nombre de colonnes préféré.
     */
    private int columnCount;

    /**
     * L'objet générant les tokens à partir du texte du document. Grâce à lui on connait la couleur à donner à chaque
     * caractère.
     */
    private Tokenizer tokenizer;

    /**
     * Le nombre de lignes actuellement present dans le composant. Utilisé pour syncroniser le nombre de lignes avec
     * les numéros de ligne.
     */
    private int cachedLineCount;

    /**
     * Ecouteur d'event de modification de texte
     */
    private UndoableEditListener undoListener;

    /**
     * Le document contenu dans la SyntaxTextPane. Ce document est un StyledDocument. La valeur actuelle est toujours
     * identique à la valeur obtenue par super.getDocument().
     */
    private StyledDocument document;

    /**
     * Crée une nouvelle SyntaxTextPane avec le nombre spécifié de lignes et de colonnes, et avec le Tokenizer spécifié.
     * La police monospaziée par défaut est utilisée à l'initialisation.
     * 
     * @param rows
     *            le nombre de lignes du composant
     * @param cols
     *            le nombre de colonnes du composant
     * @param tokenizer
     *            le Tokenizer générant les styles de chaque mot
     */
    public SyntaxTextPane(int rows, int cols, Tokenizer tokenizer) {
        // The document is created here so the cast below always holds; the tokenizer and the
        // styles depend on it being a StyledDocument.
        super(new DefaultStyledDocument());
        this.document = (StyledDocument) getDocument();
        this.rowCount = rows;
        this.columnCount = cols;
        this.tokenizer = tokenizer;

        // ecouteurs
        document.addDocumentListener(this);
        // The bracket matcher works on caret moves, separately from the document listener that
        // drives colouring.
        addCaretListener(new BracketMatcher());
        addKeyListener(new EditorKeyHandler(this));
        // Kept in a field so read() can detach this listener and attach it again to the document
        // that replaces the current one.
        undoListener = new UndoHandler(this);
        document.addUndoableEditListener(undoListener);

        // applique la police monospace
        applyFont(new Font("Monospaced", Font.PLAIN, getFont().getSize()));

        // initialise les styles
        initStyles();
    }

    /**
     * Redimensionne le composant utilisant la police donnée. Les dimensions définies par le nombre de lignes et de
     * colonnes sont utilisés.
     */
    public void applyFont(Font font) {
        // Padding in pixels on each side. For example, 80 columns with an 'm' 7 px wide gives 80*7
        // + 2*3 = 566 px of width.
        int margin = 3;
        setFont(font); // applique la nouvelle police
        FontMetrics fm = getFontMetrics(font); // obtient les métriques
        // calcule la nouvelle taille requise
        int width = (columnCount * fm.charWidth('m')) + (2 * margin);
        int height = (rowCount * fm.getHeight()) + (2 * margin);
        Dimension d = new Dimension(width, height);
        // applique les nouvelles dimensions
        setMinimumSize(d);
        setPreferredSize(d);
        invalidate();
    }

    /**
     * Lit le texte depuis le Reader donné dans le document. Le contenu du document est supprimé au préalable.
     */
    @Override
    public void read(Reader reader, Object desc) throws IOException {
        // The old length must be read before super.read() replaces the document, because the
        // tokenizer is told it was removed.
        int fromVal = getDocument().getLength();
        // Both listeners are detached so that loading text neither re-tokenizes every insert nor
        // records undo steps for it.
        document.removeDocumentListener(this); // arrête l'écouteur de document
        document.removeUndoableEditListener(undoListener); // arrête l'écouteur undo
        super.read(reader, desc); // lit le texte
        // super.read() installs a new document, so the field, the listeners and the styles all
        // have to follow it.
        document = (StyledDocument) getDocument();
        document.addDocumentListener(this); // démarre l'écouteur
        document.addUndoableEditListener(undoListener); // et l'écouteur undo
        initStyles(); // réapplique les styles
        int toVal = getDocument().getLength();
        // Tells the tokenizer that the whole text was replaced: from offset 0, fromVal characters
        // removed and toVal inserted.
        tokenIndex = tokenizer.applyChange(0, fromVal, toVal);
        repaint();
    }

    /**
     * Définit les couleurs des styles prédéfinis dans StyleNames.
     * 
     * @see StyleNames
     */
    private void initStyles() {
        Color brightBlue = Color.blue;
        Color customRed = Color.red;
        Color customTeal = new Color(0, 128, 128);
        Color boldPurple = new Color(102, 14, 122);
        Color highlightBlue = new Color(153, 204, 255);
        // instancie les styles
        styles = new Style[NAMES.length];
        defineStyle(0, customRed);
        defineStyle(1, Color.black);
        defineStyle(2, Color.black);
        defineStyle(3, brightBlue);
        defineStyle(4, Color.black);
        defineStyle(5, customTeal);
        defineStyle(6, customTeal);
        defineStyle(7, customTeal);
        defineStyle(8, customTeal);
        defineStyle(9, brightBlue, Font.BOLD);
        defineStyle(10, brightBlue, Font.BOLD);
        defineStyle(11, brightBlue);
        defineStyle(12, brightBlue);
        defineStyle(13, Color.black);
        defineStyle(14, brightBlue);
        defineStyle(15, Color.gray);
        defineStyle(16, Color.gray);
        defineStyle(17, Color.black);
        defineStyle(18, Color.black);
        // style 22 : fond surligné, utilisé pour les parenthèses correspondantes
        defineStyle(22, Color.black, highlightBlue, Font.PLAIN);
        defineStyle(19, Color.black);
        defineStyle(20, Color.blue.darker());
        defineStyle(21, boldPurple, Font.BOLD);
        // pour les styles restants, assigne le style d'index 1
        for (int i = 0; i < styles.length; i++)
            if (styles[i] == null)
                styles[i] = styles[1];
    }

    /**
     * Définit le style à utiliser avec un type de token précis. La couleur de police est changée selon le paramètre.
     * La couleur de background et le niveau d'italique et de gras sont réinitialisés.
     */
    public void defineStyle(int styleId, Color color) {
        defineStyle(styleId, color, Color.WHITE, Font.PLAIN);
    }

    /**
     * Fixe le style à utiliser avec un type de token précis. La couleur de police et le style de font sont changés
     * selon le paramètre. La couleur de background est réinitialisée.
     */
    public void defineStyle(int styleId, Color color, int fontStyle) {
        defineStyle(styleId, color, Color.WHITE, fontStyle);
    }

    /**
     * Fixe le style à utiliser avec un type de token précis. La police, le background et le style de police sont
     * changés.
     */
    public void defineStyle(int styleId, Color color, Color back, int fontStyle) {
        // crée un style et le fixe dans le tableau
        Style style = addStyle(NAMES[styleId], null);
        // addStyle under an existing name replaces that style, which lets initStyles run again
        // after read().
        StyleConstants.setForeground(style, color);
        // A null background leaves the attribute unset instead of forcing white.
        if (back != null)
            StyleConstants.setBackground(style, back);
        // Only the BOLD and ITALIC bits of fontStyle are read. Any other bits are ignored.
        StyleConstants.setBold(style, (fontStyle & Font.BOLD) != 0);
        StyleConstants.setItalic(style, (fontStyle & Font.ITALIC) != 0);
        // applique au tableau de styles
        styles[styleId] = style;
    }

    /**
     * Réagit à une insertion de texte. Ceci met le texte inséré à jour.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        // récupère les informations concernant le changement de texte
        int fromVal = e.getOffset();
        // This is a length, not an end offset. It is passed as the count of inserted characters.
        int toVal = e.getLength(); // longueur de la zone insérée
        // met à jour l'information de type tokens pour la zone insérée
        tokenIndex = tokenizer.applyChange(fromVal, 0, toVal);
        repaint();
        refreshRowHeader();
    }

    /**
     * Réagit à une suppression de texte. Ceci met à jour le texte.
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        // récupère les informations concernant le changement de texte
        int fromVal = e.getOffset();
        int toVal = e.getLength(); // longueur de la zone supprimée
        // met à jour l'information de type tokens pour la zone supprimée
        tokenIndex = tokenizer.applyChange(fromVal, toVal, 0);
        repaint();
        refreshRowHeader();
    }

    /**
     * Réagit à un changement d'attribut du texte. Cette méthode n'a pas d'implémentation.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        // rien à faire
    }

    /**
     * Rafraîchit l'en-tête de lignes du JScrollPane parent lorsque le nombre de lignes du composant a changé.
     */
    private void refreshRowHeader() {
        // récupère le nombre de lignes
        int newCount = getLineCount();
        // Repaints the row header only when the line count actually changes, not on every
        // keystroke.
        if (newCount == cachedLineCount)
            return; // rien à faire, le total n'a pas changé
        else
            cachedLineCount = newCount;
        // rafraichi l'en-tête de lignes en conséquence
        if (getParent() != null && getParent() instanceof JViewport)
            ((JScrollPane) getParent().getParent()).getRowHeader().getView().repaint();
    }

    // --- Fonctions de coloration --- //

    /**
     * Objet Segment où le texte du composant est stocké et libéré, lors du rendu.
     */
    Segment segment = new Segment();

    /**
     * L'index du prochain token à charger
     */
    int tokenIndex;

    /**
     * Nombre initial de caractères dans le buffer de segment
     */
    int bufferSize = 100;

    /**
     * Colore le texte du composant. La coloration dépend du langage définit par le tokenizer.
     * 
     * @see Tokenizer
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // chaque fois qu'un rendu est requis, les informations sont chargées
        // à partir du document dans un objet Segment et le tokenizer est utilisé
        // pour chaque portion de texte
        int caretPos = tokenizer.getScanOffset();
        if (caretPos < 0)
            return;
        int tokenCount = 0;
        int bufSize = bufferSize;
        // remplit le buffer avec des informations complètes
        // note : tant que le compte de tokens est à zéro, le nombre de caractères
        // devrait augmenter
        while (tokenCount == 0 && caretPos >= 0) {
            // calcule la taille de l'objet Segment
            int length = document.getLength() - caretPos;
            // Clamped so getText never reads past the end of the document.
            if (length > bufSize)
                length = bufSize;
            // récupère le texte dans le document
            try {
                document.getText(caretPos, length, segment);
            } catch (BadLocationException e) {
                return;
            }
            // utilise le tokenizer sur le texte
            tokenCount = tokenizer.scan(segment.array, segment.offset, segment.count);
            caretPos = tokenizer.getScanOffset();
            bufSize *= 2;
        }
        // applique chaque changement de style au document
        for (int i = 0; i < tokenCount; i++) {
            // tokenIndex is the index of the first span of this batch and moves forward by
            // tokenCount after the loop.
            Span span = tokenizer.getElement(tokenIndex + i);
            // applique le style trouvé
            int len = span.token.text.length();
            int type = span.token.kind;
            // Negative token types fall back to style 0.
            if (type < 0)
                type = 0;
            // With replace=false the attributes are merged, so attributes not set in the style
            // stay in place.
            document.setCharacterAttributes(span.offset, len, styles[type], false);
        }
        tokenIndex += tokenCount;
        // Unfinished text is styled in later passes, each scheduled within 2 ms, so the work is
        // spread over several paints.
        if (caretPos >= 0) {
            // repeint à nouveau
            repaint(2);
        }
    }

    /**
     * Change le texte du composant. Le texte est remplacé par le texte contenu dans la chaîne str.
     */
    public void setText(String str) {
        try {
            // Text goes through read() so that listeners, styles and the tokenizer are
            // resynchronised.
            read(new StringReader(str), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One root child per line, so an empty document still counts 1.
     */
    public int getLineCount() {
        final Element element = document.getDefaultRootElement();
        return element.getElementCount();
    }

    /**
     * La largeur de ce composant ne suit pas celle du viewport : les lignes ne sont pas coupées.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    Style[] styles;

}
