/*
 * Holds one timed paragraph: its id, style and region names, a begin..end range and its child
 * nodes.
 */
package de.sytedex.player.model.dto;

import java.util.List;

public class EBUParagraph {

    public final String id;

    public final String style;
    public final String region;

    public final int begin;
    public final int end;

    public final List<EBUNode> nodes;

    public EBUParagraph(String id, String style, String region, int begin, int end, List<EBUNode> nodes) {

        this.id = id;
        this.style = style;
        this.region = region;
        this.begin = begin;
        this.end = end;
        this.nodes = nodes;
    }

    /**
     * Both bounds are inclusive, so with begin 5 and end 8 the values 5 through 8 match and 9 does
     * not.
     */
    public boolean insideOf(int second) {
        return second >= begin &&
               second <= end;
    }

}
