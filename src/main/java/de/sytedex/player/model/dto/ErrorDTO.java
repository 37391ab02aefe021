/*
 * Carries an error name, optional details and a critical flag. The ERROR_ constants are name
 * strings that callers can pass in, and toString yields the name alone.
 */
package de.sytedex.player.model.dto;

public class ErrorDTO {

    public static final String ERROR_M3U_LOAD_ERROR = "errorLoadM3U";
    public static final String ERROR_JSON_LOAD_ERROR = "errorJsonLoad";
    public static final String ERROR_JSON_PARSE_ERROR = "errorJsonParse";
    public static final String ERROR_LOAD_POSTERFRAME = "errorLoadPosterframe";
    public static final String ERROR_PLAYBACK = "errorPlayback";
    public static final String ERROR_PLAYBACK_INITIAL = "errorPlaybackInitial";
    public static final String ERROR_PLAYBACK_INSIDE = "errorPlaybackInside";
    public static final String ERROR_UNKNOWN_CORDOVA_ACTION = "errorUnknownCordovaAction";
    public static final String ERROR_INVALID_MEDIACOLLECTION = "errorInvalidMediaCollection";
    public static final String ERROR_LOADING_SUBTITLE_XML = "errorLoadingSubtitleXml";

    /**
     * Returned unchanged by toString, so the details and the critical flag never appear in that
     * string.
     */
    public final String errorMessage;
    public final String errorDetails;

    public final boolean critical;

    /**
     * Sets errorDetails to the empty string, not null, when no details are given.
     */
    public ErrorDTO (String errorMessage, boolean critical) {
        this.errorMessage = errorMessage;
        this.critical = critical;
        this.errorDetails = "";
    }

    /**
     * Stores errorDetails exactly as passed, so a null argument stays null.
     */
    public ErrorDTO (String errorMessage, boolean critical, String errorDetails) {
        this.errorMessage = errorMessage;
        this.critical = critical;
        this.errorDetails = errorDetails;
    }

    /**
     * The error's name, e.g. "errorJsonParse", which the bridge answers to JavaScript.
     */
    @Override
    public String toString() {
        return errorMessage;
    }
}
