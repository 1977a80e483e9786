package com.garverel.quotes.provider.abcbourse;

import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;

/**
 * <p><b>Système :</b>Codes utilisés pour récupérer les cours quotidiens d'une place boursière.</p>
 */
enum Market {
	
	/**
	 * The trailing ints are the segment ids that getMarkets(Segment) matches; the first market
	 * listing an id wins.
	 */
	EUROLISTA ("19900726", 'p', 0),      // Euronext Paris - Eurolist A
	EUROLISTB ("19900726", 'p', 1),      // Euronext Paris - Eurolist B
	EUROLISTC ("19900726", 'p', 2),      // Euronext Paris - Eurolist C
	INDICESFR ("19870101", 'p', 3),		 // Euronext Paris - Indices français
	EUROG     ("19999311", 'p', 4),      // Euronext Paris - Euronext Growth
	EUROLISTZE("19990204", 'p', 6),      // Euronext Paris - Euronext ZE
	/**
	 * Shares segment 6 with EUROLISTZE, and getMarkets(Segment) rejects segment 6 before this
	 * lookup.
	 */
	EUROLISTHZE("19920325",'p', 6),      // Euronext Paris - Euronext ZE (HZE)
	EUROA     ("19980525", 'p', 7),      // Euronext Paris - Nouveau Marché
	OPCVM360  ("20050101", 'p', 9),      // Euronext Paris - Quotation service OPCVM
	OBL		  ("19990208", 'p', 10),     // Euronext Paris - Obligations & bons du trésor
	BS        ("20030805", 'p', 11),     // Euronext Paris - Bloc spécialisés
	TRACK     ("20010115", 'p', 12),     // Euronext Paris - Track record
	USA		  ("20010115", 'u', 12),     // États-Unis
	BEL       ("20010102", 'g', 15, 16, 17, 114, 115), // Euronext Bruxelles
	HOLL      ("20000102", 'n', 19, 20, 21, 178, 179), // Euronext Amsterdam
	LISBOA    ("20110801", 'l', 23, 24, 25), // Euronext Lisbon
	/**
	 * Matched only when the exchange id is 43.
	 */
	DEV       ("20000101", 'p', 57, 59, 61);
	
	String startDate; // Date de début des données disponibles. Format yyyyMMdd.
	char codePays; // Code pays utilisé par ABCBourse (ISIN + lettre désignant la place)
	int[] segmentId; // Segments associés
	
	Market(String startDate, char codePays, int... segmentId) {
		this.startDate = startDate;
		this.codePays = codePays;
		this.segmentId = segmentId;
	}
	
	/**
	 * Obtenir les codes ABCBourse associés à un segment.
	 * @param segment Segment
	 * @return Tableau de Markets ou null si le segment n'est pas disponible
	 */
	public static Market[] getMarkets(Segment segment) {
		// Segment 6 is mapped by two markets, so it is reported as unavailable.
		if (segment.getId() == 6) return null;
		for (Market market : values()) {
			for (int segmentId : market.segmentId) {
				if (segmentId == segment.getId()) return new Market[] {market};
			}
		}
		return null;
	}
	
	/**
	 * Obtenir les codes ABCBourse associés à une place boursière.
	 * @param exchange Place boursière
	 * @return Tableau de Markets ou null si la place n'est pas disponible
	 */
	public static Market[] getMarkets(Exchange exchange) {
		switch (exchange.getId()) {
		// The ZE markets are not included in the Paris list.
		case 1: return new Market[] {EUROLISTA, EUROLISTB, EUROLISTC, INDICESFR, EUROG, EUROA, OPCVM360, OBL, BS, TRACK}; // Euronext Paris
		case 2: return new Market[] {BEL}; // Euronext Bruxelles
		case 3: return new Market[] {HOLL}; // Euronext Amsterdam
		case 4: return new Market[] {LISBOA}; // Euronext Lisboa
		case 21: 
		case 22: return new Market[] {USA}; // États-Unis
		case 43: return new Market[] {DEV};
		}
		return null;
	}
}
