/*
 * Describes one selectable quality by a numeric index and a source string, with separate validity
 * flags for default and remote mode. Both flags start true and change only through
 * setValidForMode, and MediaCollectionDTO filters its lists by them. Equality compares source and
 * index, while belongsTo checks membership by reference.
 */
package de.sytedex.player.model.dto;

public class QualityDTO {

    /**
     * Indexes 0 to 3 rank in ascending order; 5 and 99 lie above that range, so a descending sort
     * by index places them first.
     */
    public static final int QUALITY_UNKNOWN = 99;

    public static final int QUALITY_LOW   = 0;
    public static final int QUALITY_MID   = 1;
    public static final int QUALITY_HIGH  = 2;
    public static final int QUALITY_XHIGH = 3;

    public static final int QUALITY_AUTO  = 5;

    public final int qualityIndex;

    public final String source;

    // Diese Flags sinnvoller Weise nicht public zugreifbar halten, sondern nur ueber Getter bzw. Setter!
    private boolean validDefault;
    private boolean validRemote;

    public QualityDTO(int qualityIndex, String source) {

        this.qualityIndex = qualityIndex;
        this.source = source;

        this.validDefault = true;
        this.validRemote = true;
    }

    @Override
    protected Object clone(){
        // The copy goes through the constructor, so both validity flags reset to true; flags set
        // on this instance do not carry over.
        return new QualityDTO(qualityIndex,source);
    }

    @Override
    public boolean equals (Object o) {

        // The validity flags are ignored here, so a clone equals its source even when their flags
        // differ.
        return this.source.equals(((QualityDTO)o).source) && this.qualityIndex == ((QualityDTO)o).qualityIndex;
    }


    public String toQualityIndexString() {

        // Only QUALITY_AUTO maps to the word auto; every other index, including 99, becomes its
        // decimal digits.
        if (qualityIndex == QUALITY_AUTO) {
            return "auto";
        } else {
            return Integer.toString(qualityIndex);
        }
    }


    @Override
    public String toString() {

        String quality;

        switch (qualityIndex) {

            case QUALITY_XHIGH: quality = "Höchste Qualität";  break;
            case QUALITY_HIGH:  quality = "Hohe Qualität";     break;
            case QUALITY_MID:   quality = "Mittlere Qualität"; break;
            case QUALITY_LOW:   quality = "Niedrige Qualität"; break;
            case QUALITY_AUTO:  quality = "Automatische Qualität"; break;

            // Any index not listed above, such as 4, also falls through to the unknown label.
            case QUALITY_UNKNOWN:
            default:
                quality = "Unbekannte Qualität";
                break;
        }

        return quality;
    }

    /**
     * remoteMode picks which flag is written; the other flag keeps its value.
     */
    public void setValidForMode(boolean remoteMode, boolean isValid) {

        if (remoteMode)
            validRemote = isValid;
        else
            validDefault = isValid;
    }


    public boolean getValidForMode(boolean remoteMode) {

        return remoteMode ? validRemote : validDefault;
    }

    /** Prueft per Referenz, ob diese Quality in der MediaCollection enthalten ist. */
    public boolean belongsTo(MediaCollectionDTO mediaCollection) {

        if (mediaCollection == null || mediaCollection.availableQualities == null) {
            return false;
        }

        boolean found = false;

        // Uses == rather than equals, so an equal copy, such as one made by clone, is not found.
        for (QualityDTO candidate : mediaCollection.availableQualities) {

            if (candidate == this) {
                found = true;
                break;
            }
        }

        return found;
    }

}
