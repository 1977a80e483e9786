/*
 * Shows the streaming state in the button's background colour: red when closed, a looping red
 * pulse while opening, green when open, and a quick dark-to-bright green fade on each activity
 * event. State callbacks are moved onto the Swing event thread, and every visual change first
 * aborts the running Trident timeline, so only one animation drives the background at a time.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingState;
import com.garverel.streaming.StreamingStateListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.pushingpixels.trident.Timeline;
import org.pushingpixels.trident.ease.Linear;
import org.pushingpixels.trident.ease.TimelineEase;

/**
 * Bouton indicateur de l'état du streaming.
 * 
 *
 */
public class StreamingIndicatorButton extends JButton implements StreamingStateListener {
	private Timeline timeline;
	private TimelineEase ease = new Linear();
	/**
	 * Throttles flash(): an activity event within 100 ms of the last flash is ignored, so a burst
	 * of events keeps the animation steady.
	 */
	private long lastFlashTime;	// éviter surcharge flash
	
    private static final Color RED = Color.RED;	// fin
    private static final Color GREEN = new Color(0,198,0);	// ouverture
    private static final Color DARK_GREEN = new Color(0,142,0);
    
    /**
     * Constructeur bouton indicateur de streaming.
     */
	public StreamingIndicatorButton() {
		this.setLayout(new GridBagLayout());
		
		this.setPreferredSize(new Dimension(20, 18));
		this.setForeground(Color.BLACK);
		this.setBorder(BorderFactory.createLineBorder(new Color(0.5f, 0.5f, 0.5f, 0.5f)));
		this.setFocusPainted(false);
		
		this.setBackground(RED);
		this.setOpaque(true);
	} // constructeur
	
	
	//
	// Réglage couleur selon état ouvert/fermé.
	//
	private void setOpenState(boolean open) {
		if (timeline != null) {
			timeline.abort();
		}
		// The animation is aborted first so it cannot overwrite the fixed colour set here.
		SwingUtilities.invokeLater(() -> setBackground(open ? GREEN : RED));
	} // setOpenState
	
	
    //
	// Clignotement si nouvel event streaming.
	//
	private void flash() {
	    
	    // Example: after a flash at 1000 ms, an event at 1050 ms is dropped and one at 1100 ms
	    // starts a new flash.
	    if (System.currentTimeMillis() - lastFlashTime < 100) {
	        return; // trop flood
	    }
	    
		if (timeline != null) {
			timeline.abort();
		}
		timeline = new Timeline(this);
		timeline.addPropertyToInterpolate("background", DARK_GREEN, GREEN);
		timeline.setDuration(250);
		timeline.setEase(ease);
		timeline.play();
		
	    lastFlashTime = System.currentTimeMillis();
	} // flash
	
	
    //
	// Clignotement si ouverture streaming.
	//
	private void blink() {
		if (timeline != null) {
			timeline.abort();
		}
		timeline = new Timeline(this);
		timeline.addPropertyToInterpolate("background", RED.darker(), RED.brighter().brighter());
		timeline.setDuration(500);
		timeline.setEase(ease);
		// REVERSE makes the pulse go back and forth endlessly until the next state change aborts
		// it.
		timeline.playLoop(Timeline.RepeatBehavior.REVERSE);
	} // blink
	
	
	/**
	 *	Si changement d'état streaming (écoute).
	 */
	@Override
	public void streamingStateChanged(Streaming streaming, StreamingState state) {
		// The listener may be called from any thread, so the state is handled on the event thread.
		SwingUtilities.invokeLater(() -> {
			switch (state) {
			case CLOSED: setOpenState(false); break;
			case OPENING: blink(); break;
			case OPEN: setOpenState(true); break;
			case ACTIVE: flash(); break;
			default: break;
			}
		});
	} // streamingStateChanged

} // classe StreamingIndicatorButton
