/*
 * Holds a default style name and the paragraph list that EBUDocument.getParagraphFor scans in
 * order.
 */
package de.sytedex.player.model.dto;

import java.util.List;

public class EBUBodyElement {

    public final String defaultStyle;
    public final List<EBUParagraph> paragraphs;

    public EBUBodyElement(String defaultStyle, List<EBUParagraph> paragraphs) {
        this.defaultStyle = defaultStyle;
        this.paragraphs = paragraphs;
    }
}
