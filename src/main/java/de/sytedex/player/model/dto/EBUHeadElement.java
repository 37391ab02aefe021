/*
 * Holds the region and style lists and looks up entries in them by id.
 */
package de.sytedex.player.model.dto;

import java.util.List;

public class EBUHeadElement {

    public final List<EBURegion> regions;
    public final List<EBUStyle> styles;

    public EBUHeadElement(List<EBURegion> regions, List<EBUStyle> styles) {
        this.regions = regions;
        this.styles = styles;
    }

    /**
     * Linear search by exact id match: with duplicate ids the first wins, and an unknown id
     * returns null.
     */
    public EBUStyle getStyle(String id) {

        for (EBUStyle style : styles) {
            if (style.id.equals(id)) {
                return style;
            }
        }
        return null;
    }

    /**
     * Same first-match search as getStyle, but over regions.
     */
    public EBURegion getRegion(String id) {

        for (EBURegion region : regions) {
            if (region.id.equals(id)) {
                return region;
            }
        }
        return null;
    }

}
