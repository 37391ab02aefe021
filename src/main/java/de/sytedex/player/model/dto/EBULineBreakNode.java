/*
 * An EBUNode with no fields; only its type sets it apart.
 */
package de.sytedex.player.model.dto;

public class EBULineBreakNode implements EBUNode {


}
