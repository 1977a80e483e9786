package com.garverel.axialfinance.bourse;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.garverel.axialfinance.commons.display.LookAndFeels;

/**
 * Change le look-and-feel du programme pendant son exécution
 * et met à jour l’arbre des composants de la plateforme.
 */
public class LookAndFeelUpdater implements Runnable {
  private String lookAndFeelClassName;        // La classe fournissant le look-and-feel
  private String lookAndFeelName;        // Le nom du look-and-feel

  @Override
  public void run() {

    // A class name, if already set, wins over the display name; a name is looked up among
    // installed look-and-feels only when no class is given.
    if (lookAndFeelClassName == null && lookAndFeelName != null) {
      for (UIManager.LookAndFeelInfo inf : UIManager.getInstalledLookAndFeels()) {
        if (lookAndFeelName.equals(inf.getName())) {
          lookAndFeelClassName = inf.getClassName();
          break;
        }
      }
    }


    // If the name matched nothing, or neither value was set, the cross-platform look-and-feel is
    // used.
    if (lookAndFeelClassName == null) {
      lookAndFeelClassName = UIManager.getCrossPlatformLookAndFeelClassName();
    }

    LookAndFeels.setLookAndFeel(lookAndFeelClassName);
    // The component tree is refreshed afterwards so the platform's existing components pick up the
    // new look-and-feel.
    SwingUtilities.updateComponentTreeUI(ContexteBourse.getPlatform());
  }

  /** On donne le look-and-feel par le nom de classe */
  public void setLookAndFeelClassName(String lookAndFeel) {
    lookAndFeelClassName = lookAndFeel;
  }

  /** On donne le look-and-feel par le nom */
  public void setLookAndFeelName(String lookAndFeel) {
    lookAndFeelName = lookAndFeel;
  }

}
