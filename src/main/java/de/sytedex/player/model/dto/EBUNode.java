/*
 * Empty type shared by the span and line-break nodes of a paragraph.
 */
package de.sytedex.player.model.dto;

public interface EBUNode {

}
