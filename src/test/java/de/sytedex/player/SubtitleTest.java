/*
 * Checks EBU-TT subtitles from loading to drawing. A collection that carries a subtitle URL is
 * loaded paused, and seeks pick the paragraph of the current second. That paragraph is drawn as a
 * styled line in a safe area inside the player view. Other tests check three further cases: the
 * safe-area height follows the video aspect from a master playlist, a missing document sets an
 * error and hides the subtitle button, and the parser reads timecodes, colours, percentages and
 * regions. The subtitles.xml resource is read from the classpath beside this class.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.sytedex.player.controller.subtitle.EBUSubtitleParser;
import de.sytedex.player.model.dto.EBUDocument;
import de.sytedex.player.model.dto.EBULineBreakNode;
import de.sytedex.player.model.dto.EBUNode;
import de.sytedex.player.model.dto.EBUSpanNode;
import de.sytedex.player.model.dto.EBUStyle;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Job 11: EBU-TT subtitles, loaded, parsed and drawn in the safe area. */
public class SubtitleTest extends PlayerTestBase {
    private String subtitledCollection(String subtitleUrl) throws Exception {
        // Uses a six-segment VOD HLS stream as quality "2".
        return subtitledCollection(subtitleUrl, hls("/vod/2.m3u8", 6, false));
    }

    private String subtitledCollection(String subtitleUrl, String stream) throws Exception {
        // Adds _subtitleUrl to the JSON built by collection, which does not set that key itself.
        return new JSONObject(collection("video", false, false, "2", stream)).put("_subtitleUrl", subtitleUrl).toString();
    }

    private byte[] document() throws Exception {
        // A relative name given to getResourceAsStream resolves against this class's package.
        return getClass().getResourceAsStream("subtitles.xml").readAllBytes();
    }

    /** The safe area is that high, and its first line is laid out with a height within the player view. */
    private void assertDrawnInsideThePlayer(int safeAreaHeight) {
        // Lets pending layout and posted work run before any size or position is read.
        host.waitMs(100);
        View line = ((RelativeLayout) view("safeArea")).getChildAt(0);
        int[] player = new int[2];
        int[] at = new int[2];
        host.playerView().getLocationInWindow(player);
        line.getLocationInWindow(at);
        assertTrue(line.getHeight() > 0);
        // In window coordinates, the top and the bottom of the line must both lie within the
        // vertical span of the player view.
        assertTrue(at[1] >= player[1] && at[1] + line.getHeight() <= player[1] + host.playerView().getHeight());
        assertEquals(safeAreaHeight, view("safeArea").getHeight());
    }

    @Test
    public void theParagraphOfTheCurrentSecondIsDrawnStyledUntilDeactivated() throws Exception {
        start(false);
        call("setSubtitleEnabled", "[true]");
        call("setSubtitleActive", "[true]");
        call("loadMedia", loadMediaArgs(subtitledCollection(server.put("/sub.xml", document())), "pause", 0));
        host.waitMs(1000);

        // At 3000 ms the first paragraph is current, since the parser test shows it runs from
        // second 2 to second 4.
        call("seek", "[3000]");
        host.idle();
        RelativeLayout safeArea = view("safeArea");
        TextView line = (TextView) safeArea.getChildAt(0);
        // The line break node becomes "\n", and the spaces around each word are part of the drawn
        // text.
        assertEquals(" Hello \n World ", line.getText().toString());
        Spanned text = (Spanned) line.getText();
        // Offsets 0 to 3 cover " He" in yellow, and offsets 10 to 12 cover "or" in white, so the
        // spans keep their own colours.
        assertEquals(Color.YELLOW, text.getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.WHITE, text.getSpans(10, 12, ForegroundColorSpan.class)[0].getForegroundColor());
        // 0x80000000 is black at half alpha, the background the parser reads for the default
        // style.
        assertEquals(0x80000000, text.getSpans(0, 3, BackgroundColorSpan.class)[0].getBackgroundColor());
        assertEquals(Layout.Alignment.ALIGN_NORMAL, text.getSpans(0, 3, AlignmentSpan.class)[0].getAlignment());
        // This paragraph is anchored to the bottom of the safe area, and the paragraph at 7000 ms
        // is anchored to the top.
        assertTrue(((RelativeLayout.LayoutParams) line.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
        // 64 px is 10 % of the 640 px player width from the create parameters.
        assertEquals(64, ((RelativeLayout.LayoutParams) safeArea.getLayoutParams()).leftMargin);
        // No size given: the 16:9 fallback, 360 less 10 % of it at the top and at the bottom.
        assertDrawnInsideThePlayer(288);

        call("seek", "[7000]");
        host.idle();
        line = (TextView) safeArea.getChildAt(0);
        // At 7000 ms the second paragraph replaces the first as the only child.
        assertEquals(" Second ", line.getText().toString());
        assertTrue(((RelativeLayout.LayoutParams) line.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP] != 0);

        call("setSubtitleActive", "[false]");
        host.idle();
        // Turning subtitles inactive removes every line from the safe area.
        assertEquals(0, safeArea.getChildCount());
    }

    @Test
    public void theSafeAreaFollowsTheResolutionOfTheMasterPlaylist() throws Exception {
        start(false);
        call("setSubtitleEnabled", "[true]");
        call("setSubtitleActive", "[true]");
        hls("/vod/wide.m3u8", 6, false);
        // A master playlist with a single variant, whose RESOLUTION gives a wider aspect than
        // 16:9.
        String master = server.put("/vod/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1920x800\nwide.m3u8\n");
        call("loadMedia", loadMediaArgs(subtitledCollection(server.put("/sub.xml", document()), master), "pause", 0));
        host.waitMs(1000);

        call("seek", "[3000]");
        host.idle();
        // A 1920x800 video is 267 px high at 640 px wide: 360 less 93, less 10 % of 267 at both ends.
        assertDrawnInsideThePlayer(216);
    }

    @Test
    public void aMissingDocumentSetsItsErrorAndHidesTheButton() throws Exception {
        start(false);
        call("setSubtitleEnabled", "[true]");
        call("setSubtitleActive", "[true]");
        // The URL is never put on the server, so loading the document fails.
        call("loadMedia", loadMediaArgs(subtitledCollection(server.url("/none.xml")), "play", 0));
        host.waitMs(1000);

        // The error is reported with this message key, and subtitles are switched off as well.
        assertEquals("errorLoadingSubtitleXml", model().getLastError().errorMessage);
        assertFalse(model().isSubtitleActive());
        assertEquals(View.GONE, view("btnSubtitle").getVisibility());
    }

    @Test
    public void parserShiftsTenHourTimecodesReadsColoursAndPercentagesAndOnlyTheFirstDiv() throws Exception {
        start(false);
        // The parser is used directly on the resource bytes, with no media loaded.
        EBUDocument doc = new EBUSubtitleParser().parse(new java.io.ByteArrayInputStream(document()));

        assertEquals(2, doc.body.paragraphs.size());
        // begin and end are whole seconds, so this paragraph spans seconds 2 to 4.
        assertEquals(2, doc.body.paragraphs.get(0).begin);
        assertEquals(4, doc.body.paragraphs.get(0).end);
        // Second 4 still finds p1, so end is inclusive, while second 5 finds no paragraph.
        assertEquals("p1", doc.getParagraphFor(4).id);
        assertNull(doc.getParagraphFor(5));
        EBUStyle style = doc.head.getStyle("default");
        // Colours are ARGB ints: 0xFFFFFFFF is opaque white.
        assertEquals(0xFFFFFFFF, style.color);
        assertEquals(0x80000000, style.backgroundColor);
        assertEquals(1.2, style.lineHeight, 1e-9);
        assertEquals(1.5f, doc.head.getStyle("left").fontSize, 1e-6);
        assertEquals("before", doc.head.getRegion("top").displayAlign);
        assertEquals("default", doc.body.defaultStyle);

        // A minimal document with no head checks how fractional timecodes are rounded and how
        // nodes are built.
        doc = new EBUSubtitleParser().parse(new java.io.ByteArrayInputStream(("<tt:tt><tt:body><tt:div>"
                + "<tt:p begin=\"00:00:01.6\" end=\"00:00:03.25\"><tt:span>One<tt:br/>Two</tt:span><tt:span></tt:span></tt:p>"
                + "<tt:p begin=\"00:00:04\" end=\"00:00:05.0\"><tt:span>Three</tt:span></tt:p>"
                + "</tt:div></tt:body></tt:tt>").getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, doc.body.paragraphs.size());
        // 1.6 s becomes 2 and 3.25 s becomes 3, so fractions round to the nearest second, while 4
        // and 5.0 stay as they are.
        assertEquals(List.of(2, 3, 4, 5), List.of(doc.body.paragraphs.get(0).begin,
                doc.body.paragraphs.get(0).end, doc.body.paragraphs.get(1).begin, doc.body.paragraphs.get(1).end));
        List<EBUNode> nodes = doc.body.paragraphs.get(0).nodes;
        assertEquals("One", ((EBUSpanNode) nodes.get(0)).content);
        // The br inside the span becomes its own node between the two text nodes.
        assertTrue(nodes.get(1) instanceof EBULineBreakNode);
        assertEquals("Two", ((EBUSpanNode) nodes.get(2)).content);
        assertEquals("Three", ((EBUSpanNode) doc.body.paragraphs.get(1).nodes.get(0)).content);
    }
}
