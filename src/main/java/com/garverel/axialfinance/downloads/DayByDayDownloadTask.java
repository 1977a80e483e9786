/*
 * Runs on a schedule, first after ten seconds and then every fifteen minutes. Each run fetches the
 * remote analyses newer than the last id stored locally and converts each one into a local
 * Analysis, with its levels, chart objects and points. It then saves each converted analysis,
 * first deleting any stored analysis with the same stock id and level. runTask drives the flow: it
 * reads the last id from the DAO, calls downloadAnalyses, passes each result through
 * convertAnalyse and its helpers convertLevels, convertGraphicObjects and convertPoints, then
 * saves. Listeners are notified once per run, and only when at least one analysis was saved.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.bourse.Analysis;
import com.garverel.axialfinance.bourse.AnalysesNotifier;
import com.garverel.axialfinance.persistence.DbdAnalysisDao;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.commun.b.ScheduledService;
import com.garverel.webdata.daybyday.AnalyseDayByDay;
import com.garverel.webdata.daybyday.NiveauDayByDay;
import com.garverel.webdata.daybyday.ObjetGraphiqueDayByDay;
import com.garverel.webdata.daybyday.PointObjetDayByDay;
import com.garverel.webdata.service.DayByDayService;
import com.garverel.webdata.service.ServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Periodically downloads the Day By Day analyses and stores them as local
 * analyses.
 */
public class DayByDayDownloadTask extends ScheduledService {

	@Override
	public String getTitle() {
		return "Téléchargement des données Day By Day";
	}

	@Override
	public int getInitialDelayMillis() {
		return 10000;
	}

	@Override
	public int getPeriodMillis() {
		// 15 * 60 * 1000 = 900000 ms, so one run every fifteen minutes.
		return 15 * 60 * 1000;
	}

	/**
	 * Download the analyses newer than the one that has the id.
	 * 
	 * @param lastAnalysisId
	 *            the id of the latest analysis retrieved
	 * @return a list of new AnalyseDayByDay
	 */
	protected List<AnalyseDayByDay> downloadAnalyses(long lastAnalysisId) {
		DayByDayService service = ServiceFactory.getInstance().create(DayByDayService.class);
		// The license code is read on every call and sent with the last known id to the remote
		// service.
		final String licence = new LicenseStore().readLicense().getCode();
		return service.getAnalyses(licence, lastAnalysisId);
	}

	@Override
	protected void runTask() throws Exception {
		logger.info("Téléchargement des analyses Day By Day...");
		DbdAnalysisDao analysisDao = new DbdAnalysisDao();
		// The DAO's last stored id is passed as the lower bound of the download.
		final List<AnalyseDayByDay> dayByDayAnalysis = downloadAnalyses(analysisDao.lastAnalysisId());
		// Set once any analysis is saved, so listeners get at most one update per run and none
		// when nothing was stored.
		boolean fireUpdated = false;

		logger.info(dayByDayAnalysis.size() + " analyses téléchargées");
		for (AnalyseDayByDay analyseDayByDay : dayByDayAnalysis) {
			// On ignore les analyses sans ISIN
			if (analyseDayByDay.getIsin() == null) {
				continue;
			}
			// On convertit l'analyse dans le format local
			Analysis analysis = convertAnalyse(analyseDayByDay);
			// Si le stock correspond à un instrument qu'on ne
			// connait pas, on ignore l'analyse.
			if (analysis.getStock() == null) {
				logger.warning("Stock null pour l'analyse de code DBD " + analyseDayByDay.getDBDStockId());
				continue;
			}

			// On enregistre l'analyse dans la base de données
			long analysisId = analysisDao.findAnalysisId(analysis.getStockId(), analysis.getLevel());
			if (analysisId > 0) {
				analysisDao.deleteAnalysis(analysisId);
			}
			analysisDao.saveAnalysis(analysis);
			fireUpdated = true;
		}

		if (fireUpdated) {
			AnalysesNotifier.getInstance().fireUpdated(this);
		}
	}

	/**
	 * Converti une analyse au format Day By Day vers une analyse au format
	 * local.
	 * 
	 * @param dbdAnalysis
	 *            l'analyse au format Day By Day
	 * @return son équivalent au format local
	 */
	private Analysis convertAnalyse(AnalyseDayByDay dbdAnalysis) {
		final Analysis analysis = new Analysis();
		analysis.setId(dbdAnalysis.getId());
		analysis.setDate(dbdAnalysis.getDate());
		// The local stock is found by place and ISIN; a null result makes runTask log a warning
		// and skip this analysis.
		analysis.setStock(StockRepository.getInstance().findStockByCountryAndIsin(dbdAnalysis.getPlace(), dbdAnalysis.getIsin()));
		// stockId takes the remote stock id, not the id of the resolved local stock, and runTask
		// keys its replace lookup on it.
		analysis.setStockId(dbdAnalysis.getDBDStockId());
		analysis.setLevel(2);
		// Remote fields land in differently named local fields: short-term opinion in flags,
		// medium-term opinion in status, target in price, invalidation in close, and the return
		// bounds in low and high.
		analysis.setFlags(dbdAnalysis.getOpinionCT());
		analysis.setStatus(dbdAnalysis.getOpinionMT());
		analysis.setPrice(dbdAnalysis.getObjectif());
		analysis.setClose(dbdAnalysis.getInvalidation());
		analysis.setLow(dbdAnalysis.getReturnLow());
		analysis.setHigh(dbdAnalysis.getReturnHigh());
		analysis.setSupports(convertLevels(dbdAnalysis.getNiveaux()));
		analysis.setGraphics(convertGraphicObjects(dbdAnalysis.getObjets()));
		// Only the French title is kept, stored as the comment.
		analysis.setComment(dbdAnalysis.getTitre("FR"));
		// The paragraphs are copied into a new list instead of sharing the remote collection.
		analysis.setParagraphs(new ArrayList<>(dbdAnalysis.getParagraphes()));
		return analysis;
	}

	/**
	 * Maps each remote level to a ResSup with horizon 2; only a thickness of exactly 1 marks it
	 * important, so a thickness of 2 leaves it unimportant. The output order follows the iteration
	 * order of the input set.
	 */
	private List<ResSup> convertLevels(Set<NiveauDayByDay> levels) {
		final List<ResSup> supports = new ArrayList<ResSup>();
		for (NiveauDayByDay niveau : levels) {
			ResSup resSup = new ResSup();
			resSup.setHorizon(2);
			resSup.setType(niveau.getType());
			resSup.setRang(niveau.getRang());
			resSup.setValue(niveau.getValue());
			resSup.setImportant(niveau.getThickness() == 1);
			resSup.setDate(niveau.getDate());
			resSup.setDelta(niveau.getDelta());
			resSup.setWidth(niveau.getWidth());
			supports.add(resSup);
		}
		return supports;
	}

	/**
	 * Builds one chart object per remote object, copying color, thickness and dash into its style
	 * and the font style into the object itself, with horizon 2 like the levels.
	 */
	private List<ObjetGraphique> convertGraphicObjects(Set<ObjetGraphiqueDayByDay> objets) {
		final List<ObjetGraphique> objetsGraphiques = new ArrayList<ObjetGraphique>();
		for (ObjetGraphiqueDayByDay objet : objets) {
			ObjetGraphique objetGraphique = new ObjetGraphique(objet.getType());
			objetGraphique.setId(objet.getId());
			objetGraphique.setHorizon(2);
			objetGraphique.setLibelle(objet.getLibelle());
			objetGraphique.getStyle().setColorRGB(objet.getColor());
			objetGraphique.getStyle().setThickness(objet.getThickness());
			objetGraphique.getStyle().setDashStyle(objet.getDash());
			objetGraphique.setFontStyle(objet.getStyle());
			objetGraphique.setPoints(convertPoints(objet.getPoints()));
			objetsGraphiques.add(objetGraphique);
		}
		return objetsGraphiques;
	}

	/**
	 * Copies each point's date and value into a new PointObjet, keeping the iteration order of the
	 * collection.
	 */
	private List<PointObjet> convertPoints(Collection<PointObjetDayByDay> points) {
		final List<PointObjet> objetsPoints = new ArrayList<PointObjet>();
		for (PointObjetDayByDay point : points) {
			PointObjet pointObjet = new PointObjet();
			pointObjet.setDate(point.getDate());
			pointObjet.setYValue(point.getValue());
			objetsPoints.add(pointObjet);
		}
		return objetsPoints;
	}
}
