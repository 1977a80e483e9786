package com.garverel.commun.indicators;

/**
 * Régression linéaire. <br>
 * <br>
 * La régression linéaire est $Y = aX + b$. <br>
 * C'est la méthode la plus simple pour deviner une équation entre deux
 * mesures statistiques associées. On peut penser aux séries de boursières.
 */
public class LinearRegression {

	private double sumXX; // Somme pour le calcul : Σ X²
	private double sumX; // Somme pour le calcul : Σ X
	private double sumXY; // Somme pour le calcul : Σ XY
	private double sumY; // Somme pour le calcul : Σ Y
	private double sumYY; // Somme pour le calcul : Σ Y²
	private int count; // Nombre de couple de variable (X,Y)

	/**
	 * NaN until the first solve, so an empty regression yields NaN rather than 0.
	 */
	private double slopeCache = Double.NaN;
	private double interceptCache = Double.NaN;
	private boolean solved;

	/**
	 * Off by default; sumYY is only accumulated for points added after enableStdDev.
	 */
	private boolean trackStdDev;
	private double stdDev;

	/**
	 * Ajoute un couple de valeur (X,Y) à la série. <br>
	 * Peut exiger le calcul du coefficient de pente s'il y a eu un changement dans
	 * les valeurs entrées.
	 */
	public void add(double x, double y) {
		sumXX += x * x;
		sumX += x;
		sumXY += x * y;
		sumY += y;
		if (trackStdDev) {
			sumYY += y * y;
		}
		count++;
		// Any new point invalidates the cached slope, intercept and spread.
		solved = false;
	}

	/**
	 * Résoud le problème de la régression linéaire pour les paramètres : pente &
	 * ordonnée à l'origine.
	 */
	private void computeCoefficients() {
		// Zero when all X are equal (one point, or repeats), making slope and intercept NaN or
		// infinite.
		double d = count * sumXX - sumX * sumX;
		slopeCache = (count * sumXY - sumX * sumY) / d;
		interceptCache = (sumXX * sumY - sumX * sumXY) / d;
		if (trackStdDev) {
			// Population spread of Y alone, not of the residuals around the line.
			stdDev = Math.sqrt(sumYY / count - Math.pow(sumY / count, 2));
		}
		solved = true;
	}

	/** Retourne le coefficient de la pente. */
	public double slope() {
		if (!solved) {
			computeCoefficients();
		}
		return slopeCache;
	}

	/** Retourne l'ordonnée à l'origine. */
	public double intercept() {
		if (!solved) {
			computeCoefficients();
		}
		return interceptCache;
	}

	/** Actiever le suivi de la variance & l'écart-type. */
	public void enableStdDev() {
		trackStdDev = true;
	}

	public double stdDev() {
		if (!trackStdDev) {
			// Must be enabled before points are added, otherwise sumYY is incomplete.
			throw new IllegalStateException("Ecart type non calculé");
		}
		if (!solved) {
			computeCoefficients();
		}
		return stdDev;
	}

	/**
	 * Prédit une valeur en fonction de la série entée.
	 * 
	 * @param x la valeur à utiliser pour la prédiction
	 * @return une estimation de la donnée Y associée à la donnée X (entrée)
	 */
	public double predict(double x) {
		// Cas d'un seul point
		if (!solved) {
			// One point cannot be solved (d is 0), so predicting at that exact X returns its Y.
			if (count == 1 && x == sumX) {
				return sumY;
			}
			computeCoefficients();
		}
		return interceptCache + x * slopeCache;
	}
}
