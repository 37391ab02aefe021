/*
 * Bundles the meta, head and body parts and finds which paragraph covers a given time value.
 */
package de.sytedex.player.model.dto;

public class EBUDocument {

    public final EBUMetaElement meta;
    public final EBUHeadElement head;
    public final EBUBodyElement body;

    public EBUDocument (EBUMetaElement meta, EBUHeadElement head, EBUBodyElement body){
        this.meta = meta;
        this.head = head;
        this.body = body;
    }

    /**
     * Returns the first paragraph in list order whose inclusive begin..end range holds second, so
     * overlapping paragraphs resolve to the earliest one listed; a null body or paragraph list
     * yields null.
     */
    public EBUParagraph getParagraphFor(int second) {

        if (body != null && body.paragraphs != null) {

            for (EBUParagraph p : body.paragraphs) {
                if (p.insideOf(second)) {
                    return p;
                }
            }
        }

        return null;
    }
}
