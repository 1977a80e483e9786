package com.garverel.axialfinance.commons;

import com.garverel.commun.i18n.Messages;

/**
 * Classe décrivant une périodicité de graphique (tick par tick, 15 minutes,
 * journalier, etc)
 */
public class Periodicite {

	// code unité range
	public static final int UNITE_RANGE = -3;
	// code unité volume
	public static final int UNITE_VOLUME = -2;
	// code unité tick
	public static final int UNITE_TICK = -1;
	// unité de 1 an
	private static final int ANNEE = 1;
	// unité de 1 mois (22 ouvrés)
	private static final int MOIS = 2;
	// unité de 1 semaine (5 ouvrés)
	private static final int SEMAINE = 3;
	// unité de 1 jour (1 ouvré)
	private static final int JOUR = 6;
	// unité d'une heure
	private static final int HEURE = 11;
	// unité d'une minute
	private static final int MINUTE = 12;
	// unité d'une seconde
	private static final int SECONDE = 13;
	// périodicité à un tick
	public static final Periodicite UN_TICK = new Periodicite(UNITE_TICK, 1);
	// périodicité intraday à une seconde
	public static final Periodicite UNE_SECOND = new Periodicite(SECONDE, 1);
	// période intraday à une minute temps
	public static final Periodicite UNE_MINUTE = new Periodicite(MINUTE, 1);
	// période intraday à deux minutes
	public static final Periodicite DEUX_MINUTES = new Periodicite(MINUTE, 2);
	// période intraday à trois minutes
	public static final Periodicite TROIS_MINUTES = new Periodicite(MINUTE, 3);
	// période intraday à quatre minutes
	public static final Periodicite QUATRE_MINUTES = new Periodicite(MINUTE, 4);
	// période intraday à cinq minutes
	public static final Periodicite CINQ_MINUTES = new Periodicite(MINUTE, 5);
	// période intraday à dix minutes
	public static final Periodicite DIX_MINUTES = new Periodicite(MINUTE, 10);
	// période intraday à quinze minutes
	public static final Periodicite QUINZE_MINUTES = new Periodicite(MINUTE, 15);
	// période intraday à trente minutes
	public static final Periodicite TRENTE_MINUTES = new Periodicite(MINUTE, 30);
	
	// période intraday à une heure
	public static final Periodicite UNE_HEURE = new Periodicite(HEURE, 1);
	// période intraday à deux heures
	public static final Periodicite DEUX_HEURES = new Periodicite(HEURE, 2);
	// période intraday à quatre heures
	public static final Periodicite QUATRE_HEURES = new Periodicite(HEURE, 4);
	
	
	// période journalière
	public static final Periodicite DAILY = new Periodicite(JOUR, 1);
	// période hebdomadaire
	public static final Periodicite WEEKLY = new Periodicite(SEMAINE, 1);
	// période mensuelle
	public static final Periodicite MONTHLY = new Periodicite(MOIS, 1);
	// période trimestrielle
	public static final Periodicite QUARTERLY = new Periodicite(MOIS, 3);
	// période annuelle
	public static final Periodicite YEARLY = new Periodicite(ANNEE, 1);
	// échelle de la durée des range bars
	public static final int SCALE_UNIT_RANGE = 100000;
	// tableau des périodicités intraday
	public final static Periodicite[] PERIODES_INTRA = { UNE_MINUTE, DEUX_MINUTES, TROIS_MINUTES, QUATRE_MINUTES, CINQ_MINUTES, DIX_MINUTES, QUINZE_MINUTES, TRENTE_MINUTES, UNE_HEURE, DEUX_HEURES, QUATRE_HEURES };
	// tableau des périodicités journalière et supérieure exclusif
	public final static Periodicite[] PERIODES_DAILY = { DAILY, WEEKLY, MONTHLY, YEARLY };
	// tableau de toutes les périodicités minutes, heures et journalières et supérieures
	public final static Periodicite[] PERIODES_ALL = { UNE_MINUTE, DEUX_MINUTES, TROIS_MINUTES, QUATRE_MINUTES, CINQ_MINUTES, DIX_MINUTES, QUINZE_MINUTES, TRENTE_MINUTES, UNE_HEURE, DEUX_HEURES,	QUATRE_HEURES, DAILY, WEEKLY, MONTHLY, YEARLY };
	// tableau des périodicités pour l'interface Live Trader
	public final static Periodicite[] PERIODES_LIVETRADER = { UNE_MINUTE, DEUX_MINUTES, CINQ_MINUTES, DIX_MINUTES, QUINZE_MINUTES, TRENTE_MINUTES, UNE_HEURE, DEUX_HEURES,	QUATRE_HEURES, DAILY, WEEKLY, MONTHLY };
	// tableau des périodicités, y compris tick, volume, range et seconde
	public final static Periodicite[] PERIODES_ALL_WITH_TICK = { Periodicite.DAILY, 
		Periodicite.WEEKLY, Periodicite.MONTHLY, Periodicite.YEARLY, 
		new Periodicite(JOUR,2),
		// tick
		Periodicite.UN_TICK, new Periodicite(UNITE_TICK,10),
		new Periodicite(UNITE_VOLUME,1000), new Periodicite(UNITE_RANGE,SCALE_UNIT_RANGE),
		// seconde
		Periodicite.UNE_SECOND, new Periodicite(SECONDE,10),
		// minute
		Periodicite.UNE_MINUTE, Periodicite.DEUX_MINUTES,
		Periodicite.CINQ_MINUTES, Periodicite.DIX_MINUTES,
		Periodicite.QUINZE_MINUTES, Periodicite.TRENTE_MINUTES,
		new Periodicite(MINUTE,-3),
		// Horaire
		Periodicite.UNE_HEURE, Periodicite.DEUX_HEURES, Periodicite.QUATRE_HEURES,
		new Periodicite(HEURE,-3),
	};
	// tableau des périodicités de performance forex
	public final static Periodicite[] PERIODES_PERFO_FOREX = {
		// minutes
		Periodicite.UNE_MINUTE, Periodicite.DEUX_MINUTES,
		Periodicite.CINQ_MINUTES, Periodicite.DIX_MINUTES,
		Periodicite.QUINZE_MINUTES, Periodicite.TRENTE_MINUTES,
		// trois minutes
		new Periodicite(MINUTE,3),
		Periodicite.UNE_HEURE, Periodicite.DEUX_HEURES, Periodicite.QUATRE_HEURES,
		// trois heures
		new Periodicite(HEURE,3),
		// Day 
		Periodicite.DAILY,
		// 2 Daily
		new Periodicite(JOUR,2)
	};
	
	// code de l'unité
	private int unite;
	// durée en nombre d'unités
	private int duree;

	// Constructeur privé
	private Periodicite() {
	}

	/**
	 * Constructeur principal
	 */
	private Periodicite(int unite, int duree) {
		// Instances are treated as immutable values: no setter exists, so shared constants such as
		// DAILY can be handed out by of() without copying.
		this.unite = unite;
		this.duree = duree;
	}

	/**
	 * Détermine s'il s'agit d'une périodicité de marché intraday (tick, volume,
	 * range, secondes, minutes, heures)
	 */
	public boolean isIntraday() {
		// Tick, volume and range units count as intraday too, so isIntraday() is true for every
		// unit except JOUR, SEMAINE, MOIS and ANNEE.
		return isTickByTick() || unite == SECONDE || unite == MINUTE
				|| unite == HEURE;
	}

	/**
	 * Détermine si la périodicité est TickByTick (tick, range, volume)
	 */
	public boolean isTickByTick() {
		return unite == UNITE_TICK || unite == UNITE_VOLUME
				|| unite == UNITE_RANGE;
	}

	/**
	 * Détermine s'il s'agit d'une périodicité 1 tick
	 */
	public boolean isTickByOneTick() {
		return unite == UNITE_TICK && duree == 1;
	}

	/**
	 * Détermine s'il s'agit d'une périodicité N tick
	 */
	public boolean isTickByNTick() {
		// A tick periodicity with duree 0 or negative is neither one-tick nor N-tick.
		return unite == UNITE_TICK && duree > 1;
	}

	/**
	 * Détermine s'il s'agit d'une périodicité à la seconde
	 */
	public boolean isSecond() {
		return unite == SECONDE;
	}

	/**
	 * Détermine s'il s'agit d'une périodicité à la minute ou à l'heure
	 */
	public boolean isMinute() {
		// HEURE counts as minute-based here, so hourly charts take the same branch as minute
		// charts.
		return unite == MINUTE || unite == HEURE;
	}

	/**
	 * Détermine s'il s'agit d'une périodicité quotidienne ou supérieure
	 */
	public boolean isDaily() {
		return unite == JOUR || unite == SEMAINE || unite == MOIS || unite == ANNEE;
	}

	/**
	 * Détermine s'il s'agit d'une périodicité intraday et non technique
	 * (seconde/minutes)
	 */
	public boolean isIntradayNotTickByTick() {
		return isSecond() || isMinute();
	}

	/**
	 * Retourne la valeur de l'unité de temps
	 */
	public int getUnite() {
		return unite;
	}

	/**
	 * Retourne la durée de la périodicité en nombre d'unités
	 */
	public int getDuree() {
		return duree;
	}

	/**
	 * Retourne une périodicité correspondant au couple donné
	 */
	public static Periodicite of(int unite, int duree) {
		// Shared constants are returned for the common pairs, so callers may compare by reference;
		// any other pair gets a new but equal() instance.
		switch (unite) {
		case UNITE_RANGE:
			return new Periodicite(UNITE_RANGE, duree);
		case UNITE_VOLUME:
			return new Periodicite(UNITE_VOLUME, duree);
		case UNITE_TICK:
			// Tick, volume, range, JOUR, HEURE, MINUTE and SECONDE accept any duree, including
			// zero or negative, without any check.
			if (duree == 1) return UN_TICK;
			return new Periodicite(UNITE_TICK, duree);
		case JOUR:
			if (duree == 1)	return DAILY;
			else return new Periodicite(JOUR, duree);
		case SEMAINE:
			if (duree == 1)	return WEEKLY;
			// Only SEMAINE, MOIS and ANNEE with an unlisted duree fall through to the duree > 0
			// check below.
			break;
		case MOIS:
			if (duree == 1)	return MONTHLY;
			else if (duree == 3) return QUARTERLY;
			break;
		case ANNEE:
			if (duree == 1)	return YEARLY;
			break;
		case HEURE:
			switch (duree) {
			case 1:	return UNE_HEURE;
			case 2: return DEUX_HEURES;
			case 4: return QUATRE_HEURES;
			}
			return new Periodicite(HEURE, duree);
		case MINUTE:
			switch (duree) {
			case 1: return UNE_MINUTE;
			case 2: return DEUX_MINUTES;
			case 5:	return CINQ_MINUTES;
			case 10: return DIX_MINUTES;
			case 15: return QUINZE_MINUTES;
			case 30: return TRENTE_MINUTES;
			}
			return new Periodicite(MINUTE, duree);
		case SECONDE:
			if (duree == 1)	return UNE_SECOND;
			return new Periodicite(SECONDE, duree);

		default:
			// Codes 4, 5 and 7 to 10 lie between the known units but are rejected like any other
			// unknown code.
			throw new IllegalArgumentException("Unite périodicite non supportée " + unite);
		}
		if (duree > 0) {
			System.out.println("...Périodicité nouvelle avec " + unite + "/" + duree);
			return new Periodicite(unite, duree);
		} else
			throw new IllegalArgumentException("Params périodicite non valable "
					+ unite + "/" + duree);
	}

	/**
	 * Retourne le libellé associé à la période
	 */
	public String getLabel() {
		switch (unite) {
		case ANNEE:
			return Messages.getLocalizedString("word.yearly");
		case MOIS:
			if (duree == 1)
				return Messages.getLocalizedString("word.monthly.abrv");
			else if (duree == 3)
				return Messages.getLocalizedString("word.quarterly");
			// A MOIS duree other than 1 or 3 gets the yearly label, e.g. MOIS/6 is labelled as
			// yearly.
			return Messages.getLocalizedString("word.yearly");
		case SEMAINE:
			return Messages.getLocalizedString("word.weekly.abrv");
		case JOUR:
			// The daily label is always prefixed by duree, even for 1.
			return duree + Messages.getLocalizedString("word.daily.abrv");
		case HEURE:
			if (duree == 1)
				return duree + " hr";
			else
				return duree + " hrs";
		case MINUTE:
			return duree + " min";
		case SECONDE:
			return duree + " sec";
		case UNITE_TICK:
			if (duree == 1)
				return "Tick by Tick";
			else
				return duree + " ticks";
		case UNITE_VOLUME:
			return "TickVolume " + duree;
		case UNITE_RANGE:
			// Range duree is scaled by SCALE_UNIT_RANGE: 100000 shows "RangeBar 1.0%", and -250000
			// shows "RangeBar 2.5p" (negative means points, not percent).
			if (duree >= 0)
				return "RangeBar " + 1.0 * duree / SCALE_UNIT_RANGE + "%";
			else
				return "RangeBar " + (-1.0) * duree / SCALE_UNIT_RANGE + "p";
		}
		// Reached only for unit codes with no case above; toString() then shows the raw code.
		return toString();
	}

	/**
	 * Retourne le libellé descriptif associé à la période quand elle apparaît
	 * sous la forme (n), par exemple (n) Days
	 */
	public String getLabelMenu() {
		String s;
		switch (unite) {
		case ANNEE:
			return Messages.getLocalizedString("word.yearly");
		case MOIS:
			if (duree == 1)
				return Messages.getLocalizedString("word.monthly");
			else if (duree == 3)
				return Messages.getLocalizedString("word.quarterly");
			// As in getLabel, a MOIS duree other than 1 or 3 falls back to the yearly wording.
			return Messages.getLocalizedString("word.yearly");
		case SEMAINE:
			return Messages.getLocalizedString("word.weekly");
		case JOUR:
			if (duree == 1)
				s = Messages.getLocalizedString("word.daily");
			else
				s = "(n) " + Messages.getLocalizedString("word.days");
			break;
		case HEURE:
			if (duree == 1)
				s = "1 " + Messages.getLocalizedString("word.hour").toLowerCase();
			else if (duree > 1)
				s = duree + " " + Messages.getLocalizedString("word.hours");
			else 
				s = "(n) " + Messages.getLocalizedString("word.hours");
			break;
		case MINUTE:
			if (duree ==1)
				s = "1 " + Messages.getLocalizedString("word.minute");
			else if (duree > 1)
				s = duree + " " + Messages.getLocalizedString("word.minutes");
			else 
				s = "(n) " + Messages.getLocalizedString("word.minutes");
			break;
		case SECONDE:
			if (duree ==1)
				s = "1 " + Messages.getLocalizedString("word.seconde");
			else 
				s = "(n) " + Messages.getLocalizedString("word.secondes");
			break;
		case UNITE_TICK:
			if (duree == 1)
				s = "Tick by Tick";
			else
				s = "(n) Ticks";
			break;
		case UNITE_VOLUME:
			s = "Tick Volume";
			break;
		case UNITE_RANGE:
			s = "Range Bar";
			break;	
		default:
			return toString();
		}
		return s;
	}

	/**
	 * Retourne le symbole associé à la période
	 */
	public String getSymbol() {
		String s;
		switch (unite) {
		case ANNEE:
			s = "Y";
			break;
		case MOIS:
			s = Messages.getLocalizedString("word.monthly.abrv");
			break;
		case SEMAINE:
			s = Messages.getLocalizedString("word.weekly.abrv");
			break;
		case JOUR:
			s = Messages.getLocalizedString("word.daily.abrv");
			break;
		case HEURE:
			s = "h";
			break;
		case MINUTE:
			s = "m";
			break;
		case SECONDE:
			s = "s";
			break;
		case UNITE_TICK:
			s = "t";
			break;
		case UNITE_VOLUME:
			return "V";
		case UNITE_RANGE:
			return "R";
		default:
			return toString();
		}
		// Intraday symbols always carry duree ("1m"), daily and higher only when duree > 1 ("2" +
		// daily abbreviation, but just "Y" for one year).
		if (isIntraday() || duree > 1)
			s = duree + s;
		return s;
	}

	/**
	 * Retourne le nombre de minutes associé à la période, 0 si c'est une
	 * périodicité spéciale (range, tick, volume)
	 */
	public int getMinutes() {
		switch (unite) {
		case ANNEE:
			// Calendar approximations: a year is 365 days, a month 30 days, so MONTHLY gives 43200
			// minutes.
			return duree * 365 * 24 * 60;
		case MOIS:
			return duree * 30 * 24 * 60;
		case SEMAINE:
			return duree * 7 * 24 * 60;
		case JOUR:
			return duree * 24 * 60;
		case HEURE:
			return duree * 60;
		case MINUTE:
			return duree;
		// Every second-based periodicity reports 1 minute whatever its duree, so sub-minute
		// periods never yield 0 here.
		case SECONDE: // retourne 1 pour la seconde
			return 1;
		}
		// Tick, volume and range units return 0, which callers must not use as a divisor.
		return 0;
	}

	/**
	 * Retourne le nombre de secondes que représente la périodicité 0 si c'est
	 * une périodicité spéciale (range, tick, volume)
	 */
	public int getSecondes() {
		switch (unite) {
		case ANNEE:
			// Plain int arithmetic: YEARLY gives 31536000 seconds; duree of 69 years or more
			// overflows int.
			return duree * 365 * 24 * 60 * 60;
		case MOIS:
			return duree * 30 * 24 * 60 * 60;
		case SEMAINE:
			return duree * 7 * 24 * 60 * 60;
		case JOUR:
			return duree * 24 * 60 * 60;
		case HEURE:
			return duree * 60 * 60;
		case MINUTE:
			return duree * 60;
		case SECONDE:
			return duree;
		}
		return 0;
	}

	/**
	 * Conventionnellement, nombre de ticks dans la périodicité en se référant à
	 * une "base" qui est la journalière pour les périodicités autres que
	 * intraday, et la minute pour les intraday. Peut échouer avec une
	 * exception pour les autres que intraday, jour, semaine, mois, ou année
	 */
	public int getBaseTicksCount() {
		// Intraday includes tick, volume and range, which return 0 through getMinutes().
		if (isIntraday())
			return getMinutes();
		if (unite == JOUR)
			return duree;
		else if (unite == SEMAINE)
			return duree * 5;
		else if (unite == MOIS)
			return duree * 22;
		else if (unite == ANNEE)
			return duree * 264;
		else
			// Non déterminé pour les autres périodicités
			throw new RuntimeException(
					"Nombre de ticks de base non déterminé pour cette périodicité: " + toString());
	}

	/**
	 * Retourne une version toString
	 */
	@Override
	public String toString() {
		// Unknown unit codes keep their numeric value in the text.
		String s = String.valueOf(unite);
		switch (unite) {
		case ANNEE:
			s = "annee";
			break;
		case MOIS:
			s = "mois";
			break;
		case SEMAINE:
			s = "semaine";
			break;
		case JOUR:
			s = "jour";
			break;
		case HEURE:
			s = "heure";
			break;
		case MINUTE:
			s = "minute";
			break;
		case SECONDE:
			s = "seconde";
			break;
		case UNITE_TICK:
			s = "tick";
			break;
		case UNITE_VOLUME:
			s = "volume";
			break;
		case UNITE_RANGE:
			s = "range";
			break;
		}
		return "[Periodicite " + duree + " " + s + "]";
	}

	/**
	 * Retourne une signature courte sous la forme unite;durée
	 */
	public String getSignature() {
		// The format "unite;duree" is what parse() reads back, e.g. "12;15" for fifteen minutes.
		return "" + unite + ";" + duree;
	}

	/**
	 * Reconstruit une périodicité depuis la signature retournée par
	 * getSignature
	 */
	public static Periodicite parse(String s) {
		try {
			String slice[] = s.split(";");
			// Any failure (null, missing part, non-numeric text, unsupported unit) returns DAILY
			// instead of throwing.
			return Periodicite.of(Integer.parseInt(slice[0]), Integer.parseInt(slice[1]));
		} catch (Exception ex) {
			// Parse impossible, retourne une valeur de base
			return DAILY;
		}
	}

	/**
	 * Retourne true s'il s'agit de la même période
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// getClass() comparison rather than instanceof: a subclass instance is never equal to a
		// Periodicite.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Periodicite that = (Periodicite) o;

		if (duree != that.duree) {
			return false;
		}
		if (unite != that.unite) {
			return false;
		}

		return true;
	}

	/**
	 * Retourne le hashcode
	 */
	@Override
	public int hashCode() {
		int result = unite;
		// Hash consistent with equals: MINUTE/15 gives 29*12+15 = 363.
		result = 29 * result + duree;
		return result;
	}
}
