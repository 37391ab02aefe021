/*
 * Holds one region keyed by id, which EBUHeadElement.getRegion matches on; origin, extent and
 * displayAlign stay raw, unparsed strings.
 */
package de.sytedex.player.model.dto;

public class EBURegion {

    public final String id;
    public final String origin;
    public final String extent;
    public final String displayAlign;

    public EBURegion(String id, String origin, String extent, String displayAlign) {
        this.id = id;
        this.origin = origin;
        this.extent = extent;
        this.displayAlign = displayAlign;
    }
}
