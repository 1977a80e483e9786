package com.garverel.commun.ui;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.commons.ScreenConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;

public class WindowPlacement
{
    private static Logger logger = Logger.getLogger(WindowPlacement.class.getName());

    /**
     * A window larger than the rectangle gets a negative offset and overflows it equally on both
     * sides.
     */
    public static void centerInRectangle(Rectangle rectangle, Window window)
    {
        window.setLocation
        (
                    (int)rectangle.getX() + ((int)rectangle.getWidth()  - window.getWidth()) / 2,
                    (int)rectangle.getY() + ((int)rectangle.getHeight() - window.getHeight())/ 2
        );
    }

    public static void centerOnScreen(Window window)
    {
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        centerInRectangle(new Rectangle(0, 0, dimension.width, dimension.height), window);
    }

    public static void centerOnComponent(Component component, Window window)
    {
        centerInRectangle(component.getBounds(), window);
    }

    /**
     * Centers the window on the component, then shifts it right and down by the given offsets.
     */
    public static void placeNearComponent(Component component, Window window, int xOffsetVersDroite, int yOffsetVersBas)
    {
        window.setLocation
        (
                component.getX()+((component.getWidth() - window.getWidth())/2) + xOffsetVersDroite,
                component.getY()+((component.getHeight() - window.getHeight())/2) + yOffsetVersBas
        );
    }

    /**
     * Centers on the component, then pulls the window back inside the screen holding most of the
     * component, leaving a small margin.
     */
    public static void placeNearComponentClamped(Component component, Window window)
    {
        // Récupérer limites de l'écran contenant le composant
        Rectangle rectangle = getComponentScreenBounds(component);

        int x = component.getX() + (component.getWidth() - window.getWidth())/2;
        int y = component.getY() + (component.getHeight() - window.getHeight())/2;
        // The vertical checks run before the horizontal ones; a window taller than the screen is
        // first set near the top and then moved by the bottom check.
        if (y < rectangle.getY()) y = (int)rectangle.getY() + 10;
        if (y + window.getHeight() > (rectangle.getY() + rectangle.getHeight())) y = (int)rectangle.getY() + (int)rectangle.getHeight() - window.getHeight() - 20;
        if (x < rectangle.getX()) x = (int)rectangle.getX() + 10;
        if (x + window.getWidth() > (rectangle.getX() + rectangle.getWidth())) x = (int)rectangle.getX() + (int)rectangle.getWidth() - window.getWidth() - 10;
        window.setLocation(x, y);
    }

    public static void centerOnScreenWithOffset(Window window, int xOffset, int yOffset)
    {
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        window.setLocation
        (
                xOffset + ((int)dimension.getWidth()  - window.getWidth())/2,
                yOffset + ((int)dimension.getHeight() - window.getHeight())/2
        );
    }

    /*
     * S'assurer que chaque frame est visible sur l'écran. Sinon, la recentrer
     */
    public static void ensureFramesVisible(ScreenConfig screenConfig)
    {
        GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (FrameModel frameModel : screenConfig.getItems())
        {
            Rectangle dessin = new Rectangle(frameModel.getLocation(), frameModel.getSize());

            boolean visible = false;
            if (frameModel.isDetached())
            {
                // Parcourir tous les écrans disponibles
                for (GraphicsDevice gd : screenDevices)
                {
                    Rectangle screenBounds = gd.getDefaultConfiguration().getBounds();
                    // Each screen is shrunk by 20 pixels on every side, so a frame that overlaps
                    // only a thin edge still counts as off screen.
                    screenBounds.setLocation((int) screenBounds.getX() + 20, (int) screenBounds.getY() + 20);
                    screenBounds.setSize((int) screenBounds.getWidth() - 40, (int) screenBounds.getHeight() - 40);
                    boolean intersects = screenBounds.intersects(dessin);
                    if (intersects) visible = true;
                }
                // Frame hors de l'écran ? La replacer sur le premier écran
                if (!visible)
                {
                    logger.warning("Recentrage de la frame " + frameModel.getIdentifier() + " " + frameModel.getDescription() +
                            (frameModel.getContent() != null ? " '" + frameModel.getContent().getName() + "'" : "") +
                            " située hors de l'écran : " + dessin);
                    // Lands about 200 to 249 pixels inside the first screen; the random jitter
                    // keeps several recentered frames from stacking exactly.
                    int x = 200 + (int) screenDevices[0].getDefaultConfiguration().getBounds().getX() + (int) (50 * Math.random());
                    int y = 200 + (int) screenDevices[0].getDefaultConfiguration().getBounds().getY() + (int) (50 * Math.random());
                    frameModel.setLocation(new Point(x, y));
                }
            }
            else
            {
                if (ContexteBourse.getEcranGraphiques() != null)
                {
                    JDesktopPane desktopPane = ContexteBourse.getEcranGraphiques().getDesktopPane();
                    Rectangle bounds = desktopPane.getBounds();
                    // Trims 20 pixels from the width and 50 from the height before the visibility
                    // test.
                    bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth() - 20, bounds.getHeight() - 50);
                    visible = bounds.intersects(dessin);
                    if (!visible)
                    {
                        int x = (int)desktopPane.getBounds().getX() + (int) (50 * Math.random());
                        int y = (int)desktopPane.getBounds().getY() + (int) (50 * Math.random());
                        frameModel.setLocation(new Point(x, y));
                    }
                }
            }
        }
    }

    /**
     * S'assurer que la frame est visible sur un écran. Sinon, la recentrer
     */
    public static void ensureVisibleOnScreen(Window window)
    {
        GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        Rectangle dessin = new Rectangle(window.getLocation(), window.getSize());

        // Parcourir tous les écrans disponibles
        boolean visible = false;
        for (GraphicsDevice graphicsDevice : screenDevices)
        {
            Rectangle screenBounds = graphicsDevice.getDefaultConfiguration().getBounds();
            screenBounds.setLocation((int)screenBounds.getX() + 20, (int)screenBounds.getY() + 20);
            // The height is cut by 80, leaving a 20-pixel top margin and a 60-pixel bottom margin.
            screenBounds.setSize((int)screenBounds.getWidth() - 40, (int)screenBounds.getHeight() - 80);
            boolean intersects = screenBounds.intersects(dessin);
            if (intersects) visible = true;
        }

        // Recentrer la frame si sa position n'est pas visible sur aucun écran ?
        if (!visible)
        {
            String title = "?";
            if (window instanceof Dialog) title = ((Dialog)window).getTitle();
            else if (window instanceof Frame) title = ((Frame)window).getTitle();

            logger.warning("Recentrage de la frame '" + title + "' située hors de l'écran : " + dessin);

            // Position sur le premier écran, avec un léger décalage aléatoire
            int x = 200 + (int)screenDevices[0].getDefaultConfiguration().getBounds().getX() + (int)(50 * Math.random());
            int y = 200 + (int)screenDevices[0].getDefaultConfiguration().getBounds().getY() + (int)(50 * Math.random());
            window.setLocation(new Point(x, y));
        }
    }

    // =====================================================================
    /**
     * Réturner sous quelle forme d'antialiasing le texte sera-t'il affiché.
     * Utile pour spécifier les préférences d'antialiasing aussi lorsqu'on dessine le texte MANUELLEMENT avec
     * la méthode g.drawString() sur un composant personalisé. Dans tous les autres cas (par exemple JLabel), pas besoin
     * de positionner l'antialiasing manuellement.
     * @return la valeur pour RenderingHints.KEY_TEXT_ANTIALIASING
     */
    public static Object getTextAntialiasingHint()
    {
        //  VALUE_TEXT_ANTIALIAS_OFF disable text anti-aliasing for the target
        //  VALUE_TEXT_ANTIALIAS_ON enable text anti-aliasing for the target
        //  VALUE_TEXT_ANTIALIAS_GASP enable text anti-aliasing for the target according to the characteristics of the font
        //  VALUE_TEXT_ANTIALIAS_DEFAULT

        //  VALUE_TEXT_ANTIALIAS_LCD_HRGB enable text anti-aliasing optimized for LCD displays with pixels laid out horizontally in RGB order
        //  VALUE_TEXT_ANTIALIAS_LCD_HBGR enable text anti-aliasing optimized for LCD displays with pixels laid out horizontally in BGR order
        //  VALUE_TEXT_ANTIALIAS_LCD_VRGB enable text anti-aliasing optimized for LCD displays with pixels laid out vertically in RGB order
        //  VALUE_TEXT_ANTIALIAS_LCD_VBGR enable text anti-aliasing optimized for LCD displays with pixels laid out vertically in BGR order
        return RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB;
    }

    /**
     * Rectangle de l'écran dans lequel se trouve maximalement le composant (pour le limiter à un seul écran quand
     * plusieurs écrans sont utilisés).
     */
    private static Rectangle getComponentScreenBounds(Component component)
    {
        // Picks the screen with the largest overlap area; with no overlap at all it falls back to
        // screen 0.
        GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        Rectangle dessin = component.getBounds();

        int winner = 0;
        double max = 0;
        for (int i = 0; i < screenDevices.length; i++)
        {
            Rectangle screenBounds = screenDevices[i].getDefaultConfiguration().getBounds();
            Rectangle intersection = screenBounds.intersection(dessin);
            // An empty intersection counts as zero overlap, which never exceeds the starting max
            // of 0.
            double pixelsCommuns = intersection.isEmpty() ? 0 : intersection.getWidth() * intersection.getHeight();
            if (pixelsCommuns > max)
            {
                max = pixelsCommuns;
                winner = i;
            }
        }

        return screenDevices[winner].getDefaultConfiguration().getBounds();
    }

    /**
     * Désactiver le composant et ses éventuelles enfants étages récursivement.
     */
    public static void disableRecursively(Component component)
    {
        // Walks the whole component tree depth first; nothing is re-enabled here.
        component.setEnabled(false);

        if (component instanceof Container)
        {
            Component[] components = ((Container)component).getComponents();
            for (Component c : components)
            {
                disableRecursively(c);
            }
        }
    }
}
