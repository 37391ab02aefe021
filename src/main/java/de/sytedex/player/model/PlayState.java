/*
 * Converts case-insensitive text such as "Pause" or "STOP" into one of three playback states.
 */
package de.sytedex.player.model;

public enum PlayState {
	
	PLAY, PAUSE, STOP;
	
	public static PlayState fromString( String state ) {
		PlayState playState;
		if( state.equalsIgnoreCase("play") ) {
			playState = PlayState.PLAY;	
		} else if( state.equalsIgnoreCase("pause") ) {
			playState = PlayState.PAUSE;
		} else if( state.equalsIgnoreCase("stop") ) {
			playState = PlayState.STOP;
		} else {
			// Any other text, including an empty string, fails here; null fails earlier with a
			// NullPointerException.
			throw new IllegalArgumentException("Unknown PlayState: "+state);
		}
		return playState;
	}
	
}
