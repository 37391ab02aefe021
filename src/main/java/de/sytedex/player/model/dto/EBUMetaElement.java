/*
 * Holds timeBase and cellResolution as raw strings; nothing here parses or checks them.
 */
package de.sytedex.player.model.dto;

public class EBUMetaElement {


    public final String timeBase;
    public final String cellResolution;

    public EBUMetaElement(String timeBase, String cellResolution) {
        this.timeBase = timeBase;
        this.cellResolution = cellResolution;
    }
}
