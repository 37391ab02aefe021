/*
 * A paragraph node that carries text content along with the name of its style.
 */
package de.sytedex.player.model.dto;

public class EBUSpanNode implements EBUNode {

    public final String style;
    public final String content;

    public EBUSpanNode(String style, String content) {
        this.style = style;
        this.content = content;
    }
}
