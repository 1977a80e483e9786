package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.commons.PreferencesStore;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;

/**
 * Traitement spécifique pour les objets graphiques de type fibonacci
 *
 */
public class FibonacciLevels {

  public static final double phi = (1 + Math.sqrt(5)) / 2;// phi = 1.6180339887
  public static final double phiPlusOne = 1 + phi;
  public static final double twoPhiPlusOne = 2 * phi + 1;
  public static final double phiMinusOne = (phi - 1);// 0.61803398875
  public static final double phiMinusOneSquared = Math.pow(phiMinusOne, 2);// 0.38196601125
  public static final double phiMinusOneCubed = Math.pow(phiMinusOne, 3);// 0.2360679775

  /**
   * Retracement ratios from 0 to 1; 0.236, 0.382 and 0.618 are successive powers of phi - 1.
   */
  public static final double ratiosA[] =
      {0, phiMinusOneCubed, phiMinusOneSquared, 0.5, phiMinusOne, Math.sqrt(phiMinusOne), 1};
  public static final double ratiosB[] =
      {1, Math.sqrt(phi), phi, 2, phiPlusOne, twoPhiPlusOne};
  public static final double ratiosC[] = {0, phi - 1, 1, phi, phiPlusOne};
  /**
   * The first nine entries are consecutive Fibonacci terms starting 0, 1, 2, so index 1 holds 1.
   */
  public static final double fibonacciNumbers[] = {0, 1, 2, 3, 5, 8, 13, 21, 34, 55};
  public static final double ratiosD[] = {phiMinusOneSquared, 0.5, phiMinusOne};

  private ObjetGraphique graphique;

  int type;

  private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

  public FibonacciLevels(ObjetGraphique graphique) {
    this.graphique = graphique;
    this.type = graphique.getType();
  }

  /**
   * les valeurs de fibonacci par type d'objet
   * 
   * @param type type d'objet graphique
   * @return ratios, vide si le type n'est pas fibonacci
   */
  public static double[] ratiosFor(int type) {
    switch (type) {
      case 21:
        return ratiosA;
      case 22:
        return ratiosB;
      case 23:
        return ratiosC;
      case 24:
        return ratiosD;
      case 25:
        return ratiosD;
      case 26:
        return fibonacciNumbers;
    }
    return new double[0];
  }

  /**
   * création du niveau par défaut
   * 
   * @param type type d'objet graphique
   * @param level numéro du niveau, à partir de 1
   * @return niveau avec le ratio par défaut
   */
  public FibonacciLevel createLevel(int type, int level) {
    double[] ratios = new double[0];
    switch (type) {
      case 21:
        ratios = ratiosA;
        break;
      case 22:
        ratios = ratiosB;
        break;
      case 23:
        ratios = ratiosC;
        break;
      case 24:
        ratios = ratiosD;
        break;
      case 25:
        ratios = ratiosD;
        break;
      case 26:
        ratios = fibonacciNumbers;
        break;
    }
    FibonacciLevel fibLevel = new FibonacciLevel(level);
    fibLevel.setVisible(true);
    // Level must be within 1..ratios.length; an unknown type leaves the array empty and this
    // throws.
    fibLevel.setRatio(ratios[level - 1]);
    fibLevel.setColor(graphique.getStyle().getColorMono());
    // Fixed levels (first level except types 24/25, 100% of type 21, level 1 of type 23, value 1
    // of type 26) are not selected and keep their ratio.
    if (
      type != 24 && type != 25 && level - 1 == 0 //
          || (type == 21 && level - 1 == 6) //
          || (type == 23 && level - 1 == 2) //
          || (type == 26 && level - 1 == 1) //
    ) {
      fibLevel.setSelected(false);
    } else {
      fibLevel.setSelected(true);
    }
    return fibLevel;
  }

  /**
   * liste des niveaux pour l'objet
   * 
   * @return niveaux avec les préférences utilisateurs
   */
  public List<FibonacciLevel> getLevels() {
    List<FibonacciLevel> list = new ArrayList<>();
    double[] ratios = new double[0];
    switch (type) {
      case 21:
        ratios = ratiosA;
        break;
      case 22:
        ratios = ratiosB;
        break;
      case 23:
        ratios = ratiosC;
        break;
      case 24:
        ratios = ratiosD;
        break;
      case 25:
        ratios = ratiosD;
        break;
      case 26:
        ratios = fibonacciNumbers;
        break;
    }
    for (int i = 0; i < ratios.length; i++) {
      FibonacciLevel fibLevel = new FibonacciLevel(i + 1);
      if (
          (type != 24 && type != 25 && i == 0) //
              || (type == 21 && i == 6) //
              || (type == 23 && i == 2) //
              || (type == 26 && i == 1) //
      ) {
        fibLevel.setSelected(false);
        // pas de préférences à charger
        fibLevel.setRatio(ratios[i]);
        fibLevel.setVisible(true);
      } else { // Pref utilisateurs
        fibLevel.setSelected(true);
        // préférences utilisateurs ou valeurs par défaut
        double ratio = loadRatio(fibLevel.getLevel());
        fibLevel.setRatio(ratio);
        // The stored .sel preference drives visibility, not the selected flag.
        boolean visible = loadSelected(fibLevel.getLevel());
        fibLevel.setVisible(visible);
      }
      // Color is read from preferences for every level, fixed ones included.
      fibLevel.setColor(loadColor(fibLevel.getLevel()));
      list.add(fibLevel);
    }
    return list;
  }

  /**
   * Préférence utilisateurs - ratio
   * 
   * @param levelNum numéro du niveau, à partir de 1
   * @return ratio enregistré ou valeur par défaut
   */
  private double loadRatio(int levelNum) {
    switch (type) {
      case 21:
        return config.getDouble("fibo." + type + "." + levelNum + ".value", ratiosA[levelNum - 1]);
      case 22:
        return config.getDouble("fibo." + type + "." + levelNum + ".value", ratiosB[levelNum - 1]);
      case 23:
        return config.getDouble("fibo." + type + "." + levelNum + ".value", ratiosC[levelNum - 1]);
      case 24:
        return config.getDouble("fibo." + type + "." + levelNum + ".value", ratiosD[levelNum - 1]);
      case 25:
        return config.getDouble("fibo." + type + "." + levelNum + ".value", ratiosD[levelNum - 1]);
      case 26:
        return config.getDouble("fibo." + type + "." + levelNum + ".value", fibonacciNumbers[levelNum - 1]);
    }
    return 0;
  }

  /**
   * Préférence utilisateurs - couleur
   * 
   * @param levelNum numéro du niveau, à partir de 1
   * @return couleur enregistrée ou couleur du style
   */
  private Color loadColor(int levelNum) {
    // The stored int is an RGB value; the default is the style color.
    return new Color(config.getInt("fibo." + type + "." + levelNum + ".col", graphique.getStyle().getColorRGB()));
  }

  /**
   * Préférence utilisateurs - selected (actif/inactif)
   * 
   * @param levelNum numéro du niveau, à partir de 1
   * @return état enregistré, actif par défaut
   */
  private boolean loadSelected(int levelNum) {
    return config.getBoolean("fibo." + type + "." + levelNum + ".sel", true);
  }
}
