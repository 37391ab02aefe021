/*
 * Describes one media item: its player type, title, offered qualities and flags, plus a subtitle
 * URL and a preview image string. Most methods read availableQualities, filter it by the per-mode
 * validity flags each QualityDTO keeps, and sometimes sort by qualityIndex from highest to lowest.
 * getFirstAvailableQuality instead walks the order supplied by the Model singleton, and
 * getIndexOfValidQuality reads the current remote mode from it, so both depend on that shared
 * state. Filtered and sorted results are new lists; availableQualities itself is never reordered
 * here.
 */
package de.sytedex.player.model.dto;

import de.sytedex.player.model.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

    public class MediaCollectionDTO {

        public static final String TYPE_AUDIO = "audio";
        public static final String TYPE_VIDEO = "video";

        /**
         * Compared with TYPE_AUDIO and TYPE_VIDEO by isAudio and isVideo; any other value makes
         * both return false.
         */
        public final String playerType;

        public final String title;

        public final List<QualityDTO> availableQualities;

        public final boolean dvrEnabled;

        public final boolean geoBlocked;

        public final boolean live;

        public final int subtitleOffset;

        public final String subtitleUrl;

        public final String previewImage;


        public MediaCollectionDTO(String playerType, String title, List<QualityDTO> availableQualities, boolean dvrEnabled,
                                  boolean geoBlocked, boolean live, int subtitleOffset, String subtitleUrl, String previewImage) {
            this.playerType = playerType;

            this.title = title;

            this.availableQualities = availableQualities;

            this.dvrEnabled = dvrEnabled;

            this.geoBlocked = geoBlocked;

            this.live = live;

            this.subtitleOffset = subtitleOffset;
            this.subtitleUrl = subtitleUrl;

            this.previewImage = previewImage;
        }

        public boolean isAudio() {
            // Calls equals on playerType, so playerType must be non-null here.
            return playerType.equals(TYPE_AUDIO);
        }

        public boolean isVideo() {
            return playerType.equals(TYPE_VIDEO);
        }


        /**
         * Liefert die erste gueltige Quality in der Reihenfolge von {@link Model#getQualityOrder()}.
         *
         * @return null  Wenn keine gültige Qualities gefunden worden sind
         */
        public QualityDTO getFirstAvailableQuality(boolean isRemoteMode) {

            // Walks the order list from Model, not availableQualities, so a quality whose index is
            // missing from that order is never returned.
            List<Integer> qualityOrder = Model.getInstance().getQualityOrder();

            for (int i = 0; i < qualityOrder.size(); i++){

                int qualityIndex = qualityOrder.get(i);
                // Example: with order [2,1,0] and valid qualities at indexes 1 and 0, index 2
                // yields null and is skipped, so the quality with index 1 is returned.
                QualityDTO q = getQualityByIndex(qualityIndex);

                if (q != null && q.getValidForMode(isRemoteMode)){

                    return q;
                }
            }

            return null;
        }


        /**
         * Counts the entries of availableQualities flagged valid for the given mode; duplicate
         * entries each count.
         */
        public int getNumValidQualities(boolean isRemoteMode) {

            int nbr = 0;

            for (int i = 0; i< availableQualities.size(); i++) {

                QualityDTO q = availableQualities.get(i);

                if (q.getValidForMode(isRemoteMode)) {
                    nbr++;
                }
            }

            return nbr;
        }

        /**
         * Returns the first quality with the given index in list order, or null if no quality has
         * it.
         */
        private QualityDTO getQualityByIndex(int qualityIndex) {

            for (int i = 0; i<availableQualities.size(); i++) {

                QualityDTO dto = availableQualities.get(i);

                if (dto.qualityIndex == qualityIndex) {
                    return dto;
                }
            }

            return null;
        }


        /**
         * Gives the position of quality in the valid list, sorted with the highest index first,
         * for the Model's current mode. Returns -1 if the quality is absent or invalid there.
         * Matching goes through QualityDTO.equals, so both source and index must agree.
         */
        public int getIndexOfValidQuality(QualityDTO quality) {

            boolean remote = Model.getInstance().isRemoteMode();

            List<QualityDTO> qualities = getAvailableAndValidQualities(remote,true);

            return qualities.indexOf(quality);
        }


        /**
         * Keeps the list order of availableQualities and drops only the entries that are invalid
         * for the mode.
         */
        public List<QualityDTO> getAvailableAndValidQualities(boolean isRemoteMode) {

            List<QualityDTO> validQualitiesList = new ArrayList<>();

            for (int i = 0; i< availableQualities.size(); i++) {

                QualityDTO q = availableQualities.get(i);

                if (q.getValidForMode(isRemoteMode)) {
                    validQualitiesList.add(q);
                }
            }

            return validQualitiesList;
        }

        public List<QualityDTO> getAvailableAndValidQualities(boolean isRemoteMode, boolean sort) {

            List<QualityDTO> list = this.getAvailableAndValidQualities(isRemoteMode);

            if (sort) {
                // absteigend nach qualityIndex
                Collections.sort(list, new Comparator<QualityDTO>() {
                    public int compare(QualityDTO lhs, QualityDTO rhs) {

                        // Returns 1 when lhs has the lower index, so indexes 0,3,1 sort to 3,1,0;
                        // Collections.sort is stable, so equal indexes keep their order.
                        return lhs.qualityIndex < rhs.qualityIndex ? 1 : (lhs.qualityIndex > rhs.qualityIndex ? -1 : 0);
                    }
                });
            }

            return list;
        }


        /**
         * Uses the sorted full list and ignores validity, so its positions can differ from
         * getIndexOfValidQuality when some qualities are invalid.
         */
        public int getIndexOfQuality(QualityDTO quality) {

            return getAvailableQualities(true).indexOf(quality);
        }


        /**
         * Shallow copy: the QualityDTO objects are shared, but sorting the result leaves
         * availableQualities untouched.
         */
        public List<QualityDTO> getAvailableQualities() {

            List<QualityDTO> availQualitiesList = new ArrayList<>();

            for (int i = 0; i< availableQualities.size(); i++) {

                QualityDTO q = availableQualities.get(i);

                availQualitiesList.add(q);
            }

            return availQualitiesList;
        }

        public List<QualityDTO> getAvailableQualities(boolean sort) {

            List<QualityDTO> list = getAvailableQualities();

            if (sort) {
                // absteigend nach qualityIndex
                Collections.sort(list, new Comparator<QualityDTO>() {
                    public int compare(QualityDTO lhs, QualityDTO rhs) {

                        return lhs.qualityIndex < rhs.qualityIndex ? 1 : (lhs.qualityIndex > rhs.qualityIndex ? -1 : 0);
                    }
                });
            }

            return list;
        }

        public boolean isSubtitleSet () {
            // Null and empty URLs both count as unset.
            return subtitleUrl != null && subtitleUrl.length() > 0;
        }

    }
