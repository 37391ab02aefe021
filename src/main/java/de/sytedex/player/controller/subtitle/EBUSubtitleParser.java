/*
 * Reads an EBU-TT style XML subtitle stream with an XmlPullParser and builds an EBUDocument from
 * the root attributes, the head's styles and regions, and the first div of the body. parse sets up
 * the parser and closes the stream in every case, then parseDocument walks start tags and hands
 * each known element to a handler. Each handler, except parseTTRoot, consumes events up to that
 * element's own end tag, so the calling loop resumes at the right place. Unknown elements are
 * passed over by skip, which counts nesting depth. Attribute text becomes strings, fractions of 1,
 * Android colour ints or whole seconds.
 */
package de.sytedex.player.controller.subtitle;

import android.graphics.Color;
import android.util.Xml;

import de.sytedex.player.model.dto.EBUBodyElement;
import de.sytedex.player.model.dto.EBUDocument;
import de.sytedex.player.model.dto.EBUHeadElement;
import de.sytedex.player.model.dto.EBULineBreakNode;
import de.sytedex.player.model.dto.EBUMetaElement;
import de.sytedex.player.model.dto.EBUNode;
import de.sytedex.player.model.dto.EBUParagraph;
import de.sytedex.player.model.dto.EBURegion;
import de.sytedex.player.model.dto.EBUSpanNode;
import de.sytedex.player.model.dto.EBUStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EBUSubtitleParser {

    protected final String TAG = this.getClass().getName();

    //
    // PUBLIC METHODS
    //

    public EBUDocument parse(InputStream in) throws XmlPullParserException, IOException {
        // The finally block closes the stream whether parsing returns or throws.
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, element and attribute names keep their prefix, such as "tt:tt",
            // which is what every name comparison below matches against.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(in, null);

            return parseDocument(parser);
        } finally {
            in.close();
        }
    }


    //
    // PRIVATE METHODS
    //

    private EBUDocument parseDocument(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Each part stays null if its element never appears; a repeated element replaces the
        // earlier result.
        EBUHeadElement head = null;
        EBUMetaElement meta = null;
        EBUBodyElement body = null;

        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // parseTTRoot reads attributes only and does not advance, so this loop then steps into
            // the root's children, which is how tt:head and tt:body are reached here.
            if (name.equals("tt:tt")) {
                meta = parseTTRoot(parser);
            } else if (name.equals("tt:head")) {
                head = parseTTHead(parser);
            } else if (name.equals("tt:body")) {
                body = parseTTBody(parser);
            } else {
                skip(parser);
            }
        }

        return new EBUDocument(meta, head, body);
    }

    /**
     * Attributes that are absent stay as empty strings; all others are ignored.
     */
    private EBUMetaElement parseTTRoot(XmlPullParser parser) {
        String timeBase = "";
        String cellResolution = "";
        String attr;

        for (int a = 0; a < parser.getAttributeCount(); a++) {
            attr = parser.getAttributeName(a);
            if (attr.equals("ttp:timeBase")) {
                timeBase = parser.getAttributeValue(a);
            } else if (attr.equals("ttp:cellResolution")) {
                cellResolution = parser.getAttributeValue(a);
            }
        }
        return new EBUMetaElement(timeBase, cellResolution);
    }

    /**
     * Entered on the tt:head start tag; the first END_TAG the loop meets is head's own, because
     * each child is fully consumed by its handler or by skip.
     */
    private EBUHeadElement parseTTHead(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<EBUStyle> styles = null;
        List<EBURegion> regions = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("tt:styling")) {
                styles = parseTTHeadStyles(parser);
            } else if (name.equals("tt:layout")) {
                regions = parseTTHeadRegions(parser);
            } else {
                skip(parser);
            }
        }

        // styles or regions stay null when the head has no tt:styling or tt:layout child.
        return new EBUHeadElement(regions, styles);
    }

    /**
     * Collects one EBURegion per tt:region start tag, with empty strings for absent attributes.
     */
    private List<EBURegion> parseTTHeadRegions(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<EBURegion> regions = new ArrayList<EBURegion>();
        String id;
        String origin;
        String extent;
        String displayAlign;
        String attr;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals("tt:region")) {
                id = "";
                origin = "";
                extent = "";
                displayAlign = "";

                for (int a = 0; a < parser.getAttributeCount(); a++) {
                    attr = parser.getAttributeName(a);
                    if (attr.equals("xml:id")) {
                        id = parser.getAttributeValue(a);
                    } else if (attr.equals("tts:origin")) {
                        origin = parser.getAttributeValue(a);
                    } else if (attr.equals("tts:extent")) {
                        extent = parser.getAttributeValue(a);
                    } else if (attr.equals("tts:displayAlign")) {
                        displayAlign = parser.getAttributeValue(a);
                    }
                }
                regions.add(new EBURegion(id, origin, extent, displayAlign));
                // Moves onto the region's END_TAG, which directly follows the start tag for an
                // empty element, so the loop condition next sees the layout's end tag.
                parser.next();
            }
        }

        return regions;
    }

    /**
     * Each style starts from the EBUStyle defaults and only the attributes present override them;
     * tts:fontFamily is read past without effect.
     */
    private List<EBUStyle> parseTTHeadStyles(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<EBUStyle> styles = new ArrayList<EBUStyle>();
        String id;
        float fontSize;
        double lineHeight;
        int color;
        int backgroundColor;
        String textAlign;
        String attr;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals("tt:style")) {
                id = "";
                fontSize = EBUStyle.DEFAULT_FONT_SIZE;
                lineHeight = EBUStyle.DEFAULT_LINE_HEIGHT;
                color = EBUStyle.DEFAULT_COLOR;
                backgroundColor = EBUStyle.DEFAULT_BACKGROUND_COLOR;
                textAlign = EBUStyle.DEFAULT_TEXTALIGN;

                for (int a = 0; a < parser.getAttributeCount(); a++) {
                    attr = parser.getAttributeName(a);
                    if (attr.equals("xml:id")) {
                        id = parser.getAttributeValue(a);
                    } else if (attr.equals("tts:fontFamily")) {
                        // font family is ignored
                    } else if (attr.equals("tts:fontSize")) {
                        // A percent becomes a fraction, so "80%" gives 0.8f.
                        fontSize = this.parsePercentValueToFloat(parser.getAttributeValue(a));
                    } else if (attr.equals("tts:lineHeight")) {
                        lineHeight = this.parsePercentValueToDouble(parser.getAttributeValue(a));
                    } else if (attr.equals("tts:color")) {
                        color = this.parseRGBAString(parser.getAttributeValue(a));
                    } else if (attr.equals("tts:backgroundColor")) {
                        backgroundColor = this.parseRGBAString(parser.getAttributeValue(a));
                    } else if (attr.equals("tts:textAlign")) {
                        textAlign = parser.getAttributeValue(a);
                    }
                }

                styles.add(new EBUStyle(id, fontSize, lineHeight, color, backgroundColor, textAlign));
                // Same step as in the regions loop: moves onto the style's END_TAG so the loop
                // ends on the styling end tag.
                parser.next();
            }
        }

        return styles;
    }

    private double parsePercentValueToDouble(String percentString) {
        // Only a trailing "%" is removed before dividing, so "120%" gives 1.2.
        return Double.parseDouble(percentString.replaceFirst("%$", "")) / 100;
    }

    private float parsePercentValueToFloat(String percentString) {
        return Float.parseFloat(percentString.replaceFirst("%$", "")) / 100;
    }

    // Converts an "#RRGGBB" or "#RRGGBBAA" string into an Android color int
    private int parseRGBAString(String colorString) {
        // Removing the leading "#" puts the red pair at index 0.
        colorString = colorString.replaceFirst("^#", "");

        String r = colorString.substring(0, 2);
        String g = colorString.substring(2, 4);
        String b = colorString.substring(4, 6);
        // Six-digit colours default to fully opaque.
        String a = "FF";

        if(colorString.length() == 8) {
            a = colorString.substring(6, 8);
        }

       // Color.parseColor expects #AARRGGBB, so alpha moves to the front: "#FF000080" becomes
       // "#80FF0000".
       return Color.parseColor("#" + a + r + g + b);
    }

    /**
     * Returns as soon as the first tt:div is parsed, leaving the rest of the body's events to
     * parseDocument's loop, which skips any later div there.
     */
    private EBUBodyElement parseTTBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("tt:div")) {

                String style = "";
                for (int a = 0; a < parser.getAttributeCount(); a++) {
                    String attr = parser.getAttributeName(a);
                    if (attr.equals("style")) {
                        style = parser.getAttributeValue(a);
                    }
                }

                List<EBUParagraph> paragraphs = parseTTBodyDiv(parser);

                return new EBUBodyElement(style, paragraphs);
            } else {
                skip(parser);
            }
        }

        // Reached only when the body has no tt:div; gives an empty style and no paragraphs.
        return new EBUBodyElement("", new ArrayList<EBUParagraph>());
    }

    private List<EBUParagraph> parseTTBodyDiv(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<EBUParagraph> paragraphs = new ArrayList<EBUParagraph>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("tt:p")) {
                String id = "";
                String style = "";
                String region = "";
                // begin and end stay 0 when the attribute is missing.
                int begin = 0;
                int end = 0;
                String attr;
                for (int a = 0; a < parser.getAttributeCount(); a++) {
                    attr = parser.getAttributeName(a);
                    if (attr.equals("xml:id")) {
                        id = parser.getAttributeValue(a);
                    } else if (attr.equals("style")) {
                        style = parser.getAttributeValue(a);
                    } else if (attr.equals("region")) {
                        region = parser.getAttributeValue(a);
                    } else if (attr.equals("begin")) {
                        begin = this.parseTimeCodeToSeconds(parser.getAttributeValue(a));
                    } else if (attr.equals("end")) {
                        end = this.parseTimeCodeToSeconds(parser.getAttributeValue(a));
                    }
                }
                // Timecodes starting at 10 hours or later are shifted back by 10 hours
                if(begin >= 36000 && end > begin){
                    // For example begin "10:00:05.000" is 36005 s and becomes 5, and end
                    // "10:00:08.000" becomes 8.
                    begin -= 36000;
                    end -= 36000;
                }
                // Reads the paragraph's content up to the paragraph's own end tag.
                List<EBUNode> nodes = parseTTBodyDivParagraph(parser);
                paragraphs.add(new EBUParagraph(id, style, region, begin, end, nodes));
            } else {
                skip(parser);
            }
        }

        return paragraphs;
    }

    // Parses a timecode of the form HH:MM:SS with an optional fraction (.5, .25, .400) into whole
    // seconds
    private int parseTimeCodeToSeconds(String ebuTimecode) {
        // Fields are read by fixed position: hours at 0-1, minutes at 3-4, seconds at 6-7, so the
        // string must have two-digit fields separated by single characters.
        int h = Integer.parseInt(ebuTimecode.substring(0, 2)) * 3600;
        int m = Integer.parseInt(ebuTimecode.substring(3, 5)) * 60;
        int s = Integer.parseInt(ebuTimecode.substring(6, 8));
        // Prefixing "0" turns ".5" into "0.5" and an empty remainder into "0"; Math.round then
        // adds a second from .5 upward, so "00:01:02.500" gives 63.
        double u = Double.parseDouble("0" + ebuTimecode.substring(8));

        // Math.round(double) returns a long, making the sum long, hence the cast back to int.
        return (int) (h + m + s + Math.round(u));
    }

    /**
     * Only tt:span and tt:br children become nodes; text lying directly in the paragraph is not
     * read, since only START_TAG events are handled at this level.
     */
    private List<EBUNode> parseTTBodyDivParagraph(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<EBUNode> nodes = new ArrayList<EBUNode>();
        String name;
        String style;
        String attr;
        String content;

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            if (name.equals("tt:span")) {
                style = "";
                for (int a = 0; a < parser.getAttributeCount(); a++) {
                    attr = parser.getAttributeName(a);
                    if (attr.equals("style")) {
                        style = parser.getAttributeValue(a);
                    }
                }
                // Reads the span's text up to its END_TAG. A tt:br inside the span breaks the line
                // there; other elements are skipped.
                content = "";
                // The first END_TAG met is the span's own, because every nested start tag is
                // consumed by skip.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() == XmlPullParser.TEXT) {
                        content += parser.getText();
                    } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                        if (parser.getName().equals("tt:br")) {
                            // Text before the break becomes its own span with the span's style,
                            // followed by a line-break node, and collection restarts empty.
                            nodes.add(new EBUSpanNode(style, content));
                            nodes.add(new EBULineBreakNode());
                            content = "";
                        }
                        // Consumes the br, or any other nested element with all its text, through
                        // its end tag.
                        skip(parser);
                    }
                }
                // The text after the last break is added too, even when empty, so "a<br/>b" yields
                // span "a", break, span "b".
                nodes.add(new EBUSpanNode(style, content));
            } else if (name.equals("tt:br")) {
                nodes.add(new EBULineBreakNode());
                // Consumes the br's end tag so this loop does not take it for the paragraph's end.
                skip(parser);
            } else {
                skip(parser);
            }
        }

        return nodes;
    }

    /**
     * Precondition: the cursor is on a START_TAG, otherwise IllegalStateException is thrown.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth starts at 1 for the current element; nested start tags raise it and end tags lower
        // it, so the loop stops on the matching end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
