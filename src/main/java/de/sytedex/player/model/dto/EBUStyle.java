/*
 * Holds one style's values. Each has* method compares one field with its DEFAULT_ constant and
 * reports true only when the field differs from it.
 */
package de.sytedex.player.model.dto;

public class EBUStyle {

    /**
     * These act as sentinels: a field equal to its DEFAULT_ constant counts as unset in the has*
     * checks below.
     */
    public static final int DEFAULT_COLOR = -1;
    public static final int DEFAULT_BACKGROUND_COLOR = 194;
    public static final float DEFAULT_FONT_SIZE = 1.0f;
    public static final double DEFAULT_LINE_HEIGHT = 1.0;

    public static final String DEFAULT_TEXTALIGN = "center";

    public final String id;

    public final float fontSize;
    public final double lineHeight;
    public final int color;
    public final int backgroundColor;
    public final String textAlign;

    public EBUStyle(String id, float fontSize, double lineHeight, int color, int backgroundColor, String textAlign) {
        this.id = id;
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.textAlign = textAlign;
    }

    public boolean hasColor() {
        return this.color != DEFAULT_COLOR;
    }

    public boolean hasBackgroundColor() {
        return this.backgroundColor != DEFAULT_BACKGROUND_COLOR;
    }

    public boolean hasFontSize() {
        // Exact float comparison: 1.0f counts as unset, while 1.01f counts as a set size.
        return this.fontSize != DEFAULT_FONT_SIZE;
    }

    public boolean hasLineHeight() {
        return this.lineHeight != DEFAULT_LINE_HEIGHT;
    }

    public boolean hasTextAlign() {
        // String.equals is case-sensitive, so "Center" counts as a set alignment while "center"
        // does not.
        return ! this.textAlign.equals(DEFAULT_TEXTALIGN);
    }
}
