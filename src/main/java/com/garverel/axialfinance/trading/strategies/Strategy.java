/*
 * Holds a trading strategy as four rule sets, slotted by kind 0 to 3, plus metadata and a cache of
 * parameter sequences keyed by name. evaluate uses the trader's position to choose which rules
 * feed the signal, and it records whether those rules are complete. evaluate, areSignalsDefined,
 * isSignalPresent and existVariateurs all dereference every rule set, so each of the four must be
 * set through setRegle first.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.DateFormats2;
import com.garverel.axialfinance.persistence.ProfileDao;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.axialfinance.trading.SignalState;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicatortools.IndicatorSequence;
import com.garverel.axialfinance.trading.indicatortools.ListSequence;
import com.garverel.axialfinance.trading.indicatortools.NumericRange;
import com.garverel.axialfinance.trading.indicatortools.ParamRange;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Strategy {
	private String libelle;
    private String code;
	private Strategy2 regleEL;
	private Strategy2 regleES;
	private Strategy2 regleCL;
	private Strategy2 regleCS;
	private StrategyModalities modalites;
	/**
	 * Kept as text in the dash date format; getDate parses it back.
	 */
	private String date;
	private boolean isDateRefOk;
	/**
	 * createVariateur caches sequences here by name. An entry can be null when a profile's mode is
	 * neither range nor list.
	 */
	private Map<String,IndicatorSequence> variateurs=new HashMap<String,IndicatorSequence>();
	private int origine;
	private boolean isSelected;		

	
	public static final int ORIGIN_PERSO=0;
	public static final int ORIGIN_IMPORT=1;
	public static final int ORIGIN_ABON=2;
	public static final int ORIGIN_MAESRTO=3;
	
	public static final String FILE_EXT="strax";
	
	
	/**
	 * When long, cancelled comes from regleCL and done from regleES; when short, valid comes from
	 * regleCS and ready from regleEL; otherwise ready comes from regleEL and done from regleES. As
	 * a side effect, the completeness of the two rules consulted is stored in isDateRefOk.
	 */
	public SignalState evaluate( StrategyTrader trader){

		SignalState signal=new SignalState();
		if (trader.isLong()){
			signal.setCancelled(regleCL.isSatisfied());
			signal.setDone(regleES.isSatisfied());
			isDateRefOk=regleCL.isComplete()&&regleES.isComplete();
		}else if (trader.isShort()){
			signal.setValid(regleCS.isSatisfied());
			signal.setReady(regleEL.isSatisfied());
			isDateRefOk=regleCS.isComplete()&&regleEL.isComplete();
		}else{
			signal.setReady(regleEL.isSatisfied());
			signal.setDone(regleES.isSatisfied());
			isDateRefOk=regleEL.isComplete()&&regleES.isComplete();
		}
		return signal;
	}
		
	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}	
	
	public StrategyModalities getModalites() {
		return modalites;
	}

	public void setModalites(StrategyModalities modalites) {
		this.modalites = modalites;
	}

	public Map<String,IndicatorSequence> getVariateurs(){return variateurs;}

	// 0: EL, 1: ES, 2: CL, 3: CS
	public Strategy2 getRegle( int type){
		switch(type){
			case 0:		return regleEL;
			case 1:	return regleES;
			case 2: 	return regleCL;
			case 3:	return regleCS;
		}
		return null;
	}

	/**
	 * A kind outside 0 to 3 is ignored, and a rule of a kind already held replaces the earlier
	 * one.
	 */
	public void setRegle(Strategy2 r){
		switch(r.getKind()){
			case 0: regleEL=r;break;
			case 1: regleES=r;break;
			case 2: regleCL=r;break;
			case 3: regleCS=r;break;
		}
	}
	
	public boolean isDateRefOk() {
		return isDateRefOk;
	}
	
	public void setDateRefOk( boolean isOk) {
		isDateRefOk=isOk;
	}
	
	/**
	 * If the stored text is null or cannot be parsed, the current time is returned instead of
	 * failing.
	 */
	public Date getDate() {
		try{			return DateFormats2.getDashDate().parse(date);
		}catch(Exception e){}
		return new Date();  
	}

	public void setDate(Date date) {
		this.date = DateFormats2.getDashDate().format(date);
	}
	

	
	public boolean areSignalsDefined(){
		return regleEL.isReady()&&regleES.isReady()&&regleCL.isReady()&&regleCS.isReady();
	}
	
	public boolean isSignalPresent(String codeVariateur) {
		boolean g1=regleEL.hasVariateur(codeVariateur);
		boolean g2=regleES.hasVariateur(codeVariateur);
		boolean g3=regleCL.hasVariateur(codeVariateur);
		boolean g4=regleCS.hasVariateur(codeVariateur);
		return g1||g2||g3||g4;
	}


	public int getOrigine() {
		return origine;
	}
	
	public void setOrigine(int origine) {
		this.origine = origine;
	}

	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public boolean isMaestro(){return origine==ORIGIN_MAESRTO;}	
	public boolean underSubscription(){return origine==ORIGIN_ABON;}	
	/**
	 * Returns true for any origin other than subscription; otherwise it asks SubscriptionDao
	 * whether type MCI is valid.
	 */
	public boolean subscriptionValid() { return (!underSubscription()||(underSubscription()&&new SubscriptionDao().isValidType("MCI")));}
	
	public boolean existVariateurs(){
		boolean g1=regleEL.hasSignal();
		boolean g2=regleES.hasSignal();
		boolean g3=regleCL.hasSignal();
		boolean g4=regleCS.hasSignal();	
		return g1||g2||g3||g4;
	}
	
	public IndicatorSequence createVariateur(String nom, String group){
		ProfileDao dao=new ProfileDao();
		// The profile lookup runs before the cache check, so a name with no profile returns null
		// even if a sequence was cached for it earlier.
		ParamRange programmation=dao.findProfile(nom); 
		if (programmation==null) return null;
		IndicatorSequence vg=variateurs.get(nom);
		if (vg==null){
			// A range profile becomes a NumericRange with its min, max and step, and a list
			// profile becomes a ListSequence with its values.
			if (programmation.getMode()==ParamRange.MODE_RANGE){
				NumericRange pg=new NumericRange();
				pg.setName(nom);pg.setDescription(group);
				pg.setStart(programmation.getMin());pg.setEnd(programmation.getMax());pg.setStep(programmation.getStep());
				vg=pg;	
			}else if (programmation.getMode()==ParamRange.MODE_LIST){
				ListSequence pg=new ListSequence();
				pg.setName(nom);pg.setDescription(group);
				pg.setItems(programmation.getValues());
				vg=pg;
			}
			// A null sequence from an unknown mode is stored as well, so the next call finds null
			// and builds it again.
			variateurs.put(nom,vg);
		}		
		return vg;
	}


	
	
	
}
