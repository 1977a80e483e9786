package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.commons.PriceUtils;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PriceBar;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicateur Renko: les paramètres sont l'unité de calcul (prix ou pourcentage), la taille des briques, la méthode
 * de construction (clôture, plus hauts/plus bas ou ATR) et la période de l'ATR.
 */
public class RenkoIndicator extends BaseIndicator {

	/**
	 * The position in this array is the method code: 0 close, 1 highest/lowest, 2 ATR.
	 */
	public static String[] methodNames = { Messages.getLocalizedString("word.close"), //$NON-NLS-1$
			Messages.getLocalizedString("word.highest") + "/" + Messages.getLocalizedString("word.lowest"), "ATR" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static int closeMethod = 0;
	public static int highLowMethod = 1;
	public static int atrMethod = 2;

	private List<Double> atrValues = new ArrayList<>();

	public RenkoIndicator() {
		this.code = "RENKO"; //$NON-NLS-1$
		this.seriesData = new List[] { this.ticks };
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.PATTERN_BI, getDefaultColor(), 1, LineStyle.DASH0) }; //$NON-NLS-1$
	}

	@Override
	public ChartType[] getLineTypes(int count) {
		return new ChartType[] { ChartType.PATTERN_BI, ChartType.PATTERN_UNI };
	}

	@Override
	public int getPrecision() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter pScale = new Parameter("param2", ParamType.UNITE); //$NON-NLS-1$
		pScale.setKey("Unités"); //$NON-NLS-1$
		pScale.setValue(PriceUnit.DEVISE);

		Parameter pBlock = new Parameter("param4", ParamType.DOUBLE);//$NON-NLS-1$
		pBlock.setKey(Messages.getLocalizedString("lib.boxsize")); //$NON-NLS-1$
		pBlock.setStep(0.01);
		pBlock.setNumber(1);

		Parameter pModus = new Parameter("param5", ParamType.COMBO);//$NON-NLS-1$
		pModus.setKey(Messages.getLocalizedString("word.method"));//$NON-NLS-1$
		pModus.setChoices(methodNames);
		pModus.setNumber(closeMethod);

		Parameter pAtr = new Parameter("param1", ParamType.INT); //$NON-NLS-1$
		pAtr.setKey("Per-ATR"); //$NON-NLS-1$
		pAtr.setMinimum(1);
		pAtr.setNumber(14);

		return new Parameter[] { pScale, pBlock, pModus, pAtr };
	}

	@Override
	public void calculateFrom(ChartPanel chartPanel, Parametres parametres, int i0) {
		this.chart = chartPanel;
		this.priceData = chartPanel.getTicks();
		this.priceScale = chartPanel.getRenderer();

		// At least two bars are needed; with fewer, the bricks are cleared and nothing is built.
		if (this.priceData.size() < 2) {
			this.ticks.clear();
			return;
		}

		int modus = Math.max(0, parametres.getInt(Messages.getLocalizedString("word.method"))); //$NON-NLS-1$
		// The stored integer is used as an index into PriceUnit.values(), so the order of that
		// enum matters here.
		boolean pcent = PriceUnit.PCENT == PriceUnit.values()[parametres.getInt("Unités")]; //$NON-NLS-1$
		int atrPeriod = parametres.getInt("Per-ATR"); //$NON-NLS-1$
		// la méthode ATR travaille toujours en unité de prix
		if (modus == atrMethod)
			pcent = false;

		double boxSize = parametres.getDouble(Messages.getLocalizedString("lib.boxsize")); //$NON-NLS-1$
		if (pcent) {
			// A percentage is turned into a fraction, so 1 becomes 0.01 and each brick is 1% of
			// its base price.
			boxSize = boxSize / 100d;
		}
		// A lower limit keeps the brick counts below from dividing by zero or creating a huge
		// number of bricks.
		if (boxSize < 0.001d)
			boxSize = 0.001d;

		buildBricks(modus, boxSize, pcent, atrPeriod);
	}

	/**
	 * Construction initiale des briques
	 * 
	 * @param modus     mode de construction des briques
	 * @param pcent     taille en pourcentage
	 * @param boxSize   taille de boîte
	 * @param atrPeriod période ATR
	 */
	private void buildBricks(int modus, double boxSize, boolean pcent, int atrPeriod) {
		this.ticks.clear();

		if (modus == atrMethod) {
			computeAtr(atrPeriod, 0);
			// In ATR mode the size typed in is ignored; the last ATR value is used in its place.
			boxSize = getAtrBoxSize();
		}

		int endIndex = this.chart.getScale().getMaxIndex();
		// The first brick is built from the close of bar 0; the loop then continues from bar 1.
		PriceBar first = createBrick(modus, 0, this.chart.getTicks().getTick(0), boxSize, pcent);
		this.ticks.add(first);

		fillBricks(first, 1, endIndex, modus, boxSize, pcent);
	}

	private void extendBricks(int lastIndx, int modus, double boxSize, boolean pcent, int atrPeriod) {

		if (modus == atrMethod) {
			computeAtr(atrPeriod, lastIndx);
			boxSize = getAtrBoxSize();
		}

		int listSize = ticks.size();

		int startIndex = 0;

		if (modus == atrMethod) {
			int firstIndex = chart.getScale().getMinIndex();
			startIndex = Math.min(startIndex, firstIndex);
			startIndex = Math.max(startIndex, 0);
			// suppression des briques qui commencent à partir de l'index de départ
			for (int i = ticks.size() - 1; i >= 0; i--) {
				PriceBar b = (PriceBar) ticks.get(i);
				if (b.getStartIndex() < startIndex) {
					break;
				}
				ticks.remove(b);
			}
		}

		if (ticks.isEmpty()) {
			buildBricks(modus, boxSize, pcent, atrPeriod);
		} else {
			// une fonction permet de terminer la construction Renko
			// à partir de la dernière brique
			PriceBar last = (PriceBar) ticks.get(ticks.size() - 1);
			fillBricks(last, startIndex, chart.getScale().getMaxIndex(), modus, boxSize, pcent);
		}
	}

	private void fillBricks(PriceBar last, int i0, int imax, int modus, double boxSize, boolean pcent) {
		// le dernier brick utile de la liste
		PriceBar lastBrick = copyBrick(last);

		// le seuil de déclenchement dépend du signe
		// briques bullish -> vers le haut
		// briques bearish -> vers le bas
		for (int i = i0; i <= imax; i++) {

			// les prix high, low, open, close
			Tick ohlc = this.chart.getTicks().getTick(i);

			double high = modus == highLowMethod ? ohlc.getHigh() : ohlc.getClose();
			double low = modus == highLowMethod ? ohlc.getLow() : ohlc.getClose();

			// A new up brick is started only when the price passes the reference by a full brick
			// size.
			if (high >= lastBrick.getOpen() + boxSize(modus, lastBrick.getOpen(), boxSize, pcent)) {
				// la nouvelle brique Renko est aussi haussière
				lastBrick.setClose(lastBrick.getOpen());
				// nombre de briques d'écart par rapport au point de déclenchement
				int gap = countUpBricks(modus, lastBrick.getOpen(), high, pcent, boxSize);
				// point de départ pour les nouvelles briques
				double point = lastBrick.getOpen();

				// on peut à cette occasion compléter la liste de briques avec
				// celles qui signalent la poursuite de la tendance
				for (int j = 0; j < gap; j++) {
					// Every brick added for the same bar gets the same index and date, so they all
					// belong to that bar.
					lastBrick = new PriceBar();
					lastBrick.setStartIndex(i);
					lastBrick.setEndIndex(i);
					lastBrick.setStartDate(ohlc.getDate());
					lastBrick.setEndDate(ohlc.getDate());
					lastBrick.setVisible(true);
					lastBrick.setLow(point);
					lastBrick.setHigh(point + boxSize(modus, point, boxSize, pcent));
					lastBrick.setClose(ohlc.getClose());
					ticks.add(lastBrick);
					// valeur du prochain point d'ouverture
					point = lastBrick.getOpen();
				}
			} else if (low <= lastBrick.getLow() - boxSizeAt(modus, lastBrick.getLow(), boxSize, pcent)) {
				// la nouvelle brique Renko est baissière
				lastBrick.setClose(lastBrick.getLow());
				// nombre de briques d'écart par rapport au point de déclenchement
				int gap = countDownBricks(modus, lastBrick.getLow(), low, pcent, boxSize);

				// point de départ et de clôture pour les nouvelles briques
				double point = lastBrick.getLow();
				// Ajout des nouvelles briques baissières
				for (int j = 0; j < gap; j++) {
					lastBrick = new PriceBar();
					lastBrick.setStartIndex(i);
					lastBrick.setEndIndex(i);
					lastBrick.setStartDate(ohlc.getDate());
					lastBrick.setEndDate(ohlc.getDate());
					// Down bricks are marked with visible=false, and that flag is what tells them
					// apart from up bricks.
					lastBrick.setVisible(false);
					lastBrick.setLow(point - boxSizeAt(modus, point, boxSize, pcent));
					lastBrick.setHigh(point);
					lastBrick.setClose(ohlc.getClose());
					ticks.add(lastBrick);
					// valeur du prochain point d'ouverture
					point = lastBrick.getLow();
				}
			} else {

				// la brique n'a pas été modifiée
				// on actualise uniquement la partie droite de la dernière brique
				lastBrick.setEndIndex(i);
				lastBrick.setEndDate(ohlc.getDate());
				lastBrick.setClose(ohlc.getClose());
			}
		}
	}

	private double boxSize(int modus, double price, double boxSize, boolean pcent) {
		double result = 0;

		if (pcent) {
			// In percent mode the size grows with the price: at 0.01 and a price of 200 the brick
			// is 2.
			result = boxSize * price;
		} else if (modus == atrMethod) {
			result = getAtrBoxSize();
		} else {
			result = boxSize;
		}
		return result;
	}

	private double boxSizeAt(int modus, double price, double boxSize, boolean pcent) {
		double result = 0;

		if (pcent) {
			result = boxSize * price;
		} else if (modus == atrMethod) {
			result = getAtrBoxSize();
		} else {
			result = boxSize;
		}
		return result;
	}

	/**
	 * Calcul du nombre de blocs haussiers à cumuler
	 * 
	 * @param modus   méthode utilisée (highLow ou close)
	 * @param oldVal  la valeur de référence pour le calcul
	 * @param high    le cours le plus haut
	 * @param pcent   flag précisant si le calcul est en pourcentage
	 * @param boxSize la taille du bloc = 1 si unité de prix ou x% si unité de pcent
	 * @return le nombre de blocs haussiers à ajouter
	 */
	private int countUpBricks(int modus, double oldVal, double high, boolean pcent, double boxSize) {
		// en pourcentage, la taille de chaque bloc dépend du seuil atteint
		// par le bloc précédent
		if (pcent) {
			int nB = 0;
			double seuil1 = oldVal;
			double seuil2 = boxSize(modus, seuil1, boxSize, pcent);
			// le nombre de briques à ajouter à la liste
			// à partir du seuil de la dernière brique
			boolean next = true;
			do {
				// le nombre de briques ajoutées est limité à un peu plus de 100
				if (nB > 100) {
					break;
				}
				if (high >= seuil1 + seuil2) {
					nB++;
					seuil1 = seuil1 + seuil2;
					// la prochaine boîte renko a une taille calculée à partir de ce seuil stocké
					seuil2 = boxSize(modus, seuil1, boxSize, pcent);
				} else {
					next = false;
				}
			} while (next == true);
			return nB;
		} else {
			// In price units: from 100 to 103.5 with a size of 1, floor(3.5) gives 3 bricks.
			return (int) Math.floor((high - oldVal) / boxSize);
		}
	}

	/**
	 * Calcul du nombre de blocs baissiers à cumuler
	 * 
	 * @param modus   méthode utilisée (highLow ou close)
	 * @param oldVal  la valeur de référence pour le calcul
	 * @param low     le cours le plus bas
	 * @param pcent   flag précisant si le calcul est en pourcentage
	 * @param boxSize la taille du bloc = 1 si unité de prix ou x% si unité de pcent
	 * @return le nombre de blocs baissiers à ajouter
	 */
	private int countDownBricks(int modus, double oldVal, double low, boolean pcent, double boxSize) {
		if (pcent) {
			int nB = 0;
			double seuil1 = oldVal;
			double seuil2 = boxSizeAt(modus, seuil1, boxSize, pcent);
			boolean next = true;

			do {
				if (nB > 100) {
					break;
				}
				if (low <= seuil1 - seuil2) {
					nB++;
					seuil1 = seuil1 - seuil2;
					seuil2 = boxSizeAt(modus, seuil1, boxSize, pcent);
				} else {
					next = false;
				}
			} while (next == true);
			return nB;

		} else {
			// Same count going down: from 100 to 97.2 with a size of 1 gives 2 bricks.
			return (int) Math.floor((oldVal - low) / boxSize);
		}
	}

	/**
	 * Créer une brick initiale.
	 * 
	 * @param modus         methode utilisée
	 * @param i0            index du premier tick
	 * @param firstOhlcTick premier tick
	 * @param boxSize       taille de boîte
	 * @param pcent         flag indiquant si la mesure est organisée en %
	 * @return la nouvelle brique
	 */
	private PriceBar createBrick(int modus, int i0, Tick firstOhlcTick, double boxSize, boolean pcent) {
		double open, close;
		if (pcent) {
			open = firstOhlcTick.getClose();
			close = firstOhlcTick.getClose() + boxSize(modus, firstOhlcTick.getClose(), boxSize, pcent);
		} else {
			// The first brick is aligned to multiples of the size: a close of 10.3 with size 1
			// gives 10 to 11.
			open = boxSize * Math.floor(firstOhlcTick.getClose() / boxSize);
			close = boxSize * Math.ceil(firstOhlcTick.getClose() / boxSize);
		}
		PriceBar brick = new PriceBar();
		brick.setStartIndex(i0);
		brick.setEndIndex(i0);
		brick.setStartDate(firstOhlcTick.getDate());
		brick.setEndDate(firstOhlcTick.getDate());
		brick.setHigh(close);
		brick.setLow(open);
		brick.setClose(firstOhlcTick.getClose());
		return brick;
	}

	private PriceBar copyBrick(PriceBar brick) {
		PriceBar cp = new PriceBar();
		cp.setStartIndex(brick.getStartIndex());
		cp.setEndIndex(brick.getEndIndex());
		cp.setStartDate(brick.getStartDate());
		cp.setEndDate(brick.getEndDate());
		cp.setVisible(brick.isVisible());
		cp.setHigh(brick.getOpen());
		cp.setLow(brick.getLow());
		cp.setClose(brick.getClose());
		return brick;
	}

	@Override
	public String getTitle(Parametres parametres) {
		String desc;
		int modus = Math.max(0, parametres.getInt(Messages.getLocalizedString("word.method"))); //$NON-NLS-1$
		boolean pcent = PriceUnit.PCENT == PriceUnit.values()[parametres.getInt("Unités")]; //$NON-NLS-1$
		if (modus == atrMethod)
			pcent = false;

		double param = parametres.getDouble(Messages.getLocalizedString("lib.boxsize")); //$NON-NLS-1$
		String boxSizeString;
		if (pcent) {
			param = param / 100d;
			boxSizeString = PriceFormats.getPercentTwoDecimals().format(param);
		} else {
			if (this.chart != null) {
				if (modus == atrMethod)
					param = getAtrBoxSize();
				boxSizeString = PriceFormats.getPercentOneDecimal().format(param) + " " //$NON-NLS-1$
						+ PriceFormats.unitFor(this.chart.getStock());
			} else {
				if (modus == atrMethod)
					boxSizeString = "..."; //$NON-NLS-1$
				else
					boxSizeString = PriceFormats.getUpToFourDecimals().format(param);
			}
		}

		if (modus != atrMethod) {
			desc = "Renko : " //$NON-NLS-1$
					+ Messages.getLocalizedString("word.method") + " = " + methodNames[modus] + " - " //$NON-NLS-1$ //$NON-NLS-2$
					+ Messages.getLocalizedString("lib.boxsize") + " = " + boxSizeString; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			int atrPeriod = parametres.getInt("Per-ATR"); //$NON-NLS-1$
			desc = "Renko : " //$NON-NLS-1$
					+ Messages.getLocalizedString("word.method") + " = " + methodNames[modus] //$NON-NLS-1$ //$NON-NLS-2$
					+ "(" + atrPeriod + ")" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " - " + Messages.getLocalizedString("lib.boxsize") + " = " + boxSizeString; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		}

		return desc;
	}

	private double getAtrBoxSize() {
		// When there are no ATR values yet, or the last one is null, a size of 1 is used.
		double atrSize = 1;
		if (atrValues.isEmpty())
			return atrSize;
		Double v = atrValues.get(atrValues.size() - 1);
		if (v == null)
			return atrSize;
		atrSize = v.doubleValue();
		// The ATR is rounded to the instrument's price step before it is used as a brick size.
		atrSize = PriceUtils.roundPrice(this.chart.getStock(), atrSize);
		// The same lower limit as for a typed size applies to the rounded ATR.
		if (atrSize < 0.001d)
			atrSize = 0.001d;
		return atrSize;
	}

	private void computeAtr(int atrPeriod, int startIndex) {
		ensureAtrCapacity();

		CachedSeries trueRange = new CachedSeries(new TrueRange(priceData::getTick));
		// The same period is passed as both window arguments of the exponential average of the
		// true range.
		Series atr = new ExponentialWindowAverage(trueRange, atrPeriod, atrPeriod);
		for (int i = startIndex; i < priceData.size(); i++) {
			try {
				atrValues.set(i, atr.valueAt(i));
			} catch (Exception x) {
				if (i >= 0 && i < ticks.size())
					atrValues.set(i, null);
			}
		}
	}

	private void ensureAtrCapacity() {
		// If the list is longer than the current price history, it is cleared and refilled with
		// nulls so that its indices line up with the bars again.
		if (atrValues.size() > chart.getTicks().size()) {
			atrValues.clear();
		}

		for (int i = atrValues.size(); i < chart.getTicks().size(); i++) {
			atrValues.add(null);
		}
	}
}
