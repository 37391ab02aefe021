/*
 * Renders timed EBU subtitle paragraphs as styled text inside a given RelativeLayout, driven by
 * event bus messages handled on a background thread. Media, active and enabled events decide
 * whether to fetch the subtitle XML through an EBUSubtitleXMLLoader, whose callback stores the
 * parsed document. Time events then pick the paragraph covering the current second, and
 * renderParagraph turns it into one spanned TextView. Layout events recompute the safe-area
 * margins of the drawing area and rerender. View changes are handed to the activity's UI thread,
 * while the document, active paragraph and load flags are shared between those threads and the
 * loader callbacks.
 */
package de.sytedex.player.controller.subtitle;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.logic.MediaChangeEvent;
import de.sytedex.player.events.logic.SubtitleActiveChangeEvent;
import de.sytedex.player.events.logic.SubtitleEnabledChangeEvent;
import de.sytedex.player.events.logic.TimeChangeEvent;
import de.sytedex.player.events.logic.VideoAspectChangeEvent;
import de.sytedex.player.events.view.FullscreenChangeEvent;
import de.sytedex.player.events.view.OrientationChangeEvent;
import de.sytedex.player.events.view.SizeChangeEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.model.dto.EBUDocument;
import de.sytedex.player.model.dto.EBULineBreakNode;
import de.sytedex.player.model.dto.EBUNode;
import de.sytedex.player.model.dto.EBUParagraph;
import de.sytedex.player.model.dto.EBURegion;
import de.sytedex.player.model.dto.EBUSpanNode;
import de.sytedex.player.model.dto.EBUStyle;
import de.sytedex.player.model.dto.ErrorDTO;
import de.sytedex.player.model.dto.MediaCollectionDTO;
import de.sytedex.player.utils.RemoteDataLoadEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller to manage rendering ebuSubtitles
 */
public class EBUSubtitleController {
    protected final String TAG = getClass().getName();
    private static final boolean DEBUG = false;
    private final RelativeLayout drawingArea;
    private final Model model;
    private final EventBus eventBus;
    /**
     * Width that counts as scale 1.0 for the font sizing in renderParagraph; it is fixed at
     * construction.
     */
    private final float mReferenceTextWidth;
    private EBUDocument ebuDocument;
    /**
     * Paragraph currently shown, or null when nothing is shown; drawSubtitleForCurrentTime
     * compares it by reference to decide whether a rerender is needed.
     */
    private EBUParagraph activeParagraph;
    private boolean active;
    /**
     * True from the start of a load until its callback or resetModel runs; loadSubtitles starts
     * nothing while it is set, so repeated events do not fetch the same XML twice.
     */
    private boolean mPendingLoad;
    private EBUSubtitleXMLLoader mLoader;
    private Typeface thescoFont;

    /**
     * Constructor for SubtitleController
     * @param drawingArea absolute positioned viewport for rendering subtitle elements on
     */
    public EBUSubtitleController(RelativeLayout drawingArea) {

        this.drawingArea = drawingArea;
        this.model = Model.getInstance();
        this.eventBus = EventBus.getDefault();
        // Registers with priority 10, so this subscriber receives events ahead of lower-priority
        // subscribers; the bus finds the onEventBackgroundThread handlers below by name and runs
        // them off the UI thread.
        this.eventBus.register(this, 10);
        this.ebuDocument = null;
        this.activeParagraph = null;
        this.active = model.isSubtitleActive();
        this.mPendingLoad = false;
        this.thescoFont = null;
        // If the font asset cannot be loaded, the error is only printed and thescoFont stays null;
        // renderParagraph then keeps the TextView's own typeface.
        try {
            this.thescoFont = Typeface.createFromAsset(model.getActivity().getAssets(), "fonts/thesco.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Localized referenceTextwidth to account for different systems
        TextView referenceTextWidthView = new TextView(model.getActivity());
        referenceTextWidthView.setTypeface(thescoFont);
        // The reference width is 37 times the width of the letter O, measured in the typeface
        // renderParagraph applies, so scaling follows the font on this device; a 20 px O gives 740
        // px.
        mReferenceTextWidth = referenceTextWidthView.getPaint().measureText("O") * 37.f;
    }

    /**
     * Handler for Oriantation Change
     * @param event trigger Event
     */
    public void onEventBackgroundThread(OrientationChangeEvent event) {
        // Orientation, aspect, size and fullscreen changes all recompute the margins and then
        // rerender the current paragraph inside the same UI-thread runnable.
        resizeSafeArea(true);
    }

    /**
     * Handler for Aspect Change
     * @param event trigger Event
     */
    public void onEventBackgroundThread(VideoAspectChangeEvent event) {
        resizeSafeArea(true);
    }

    /**
     * Handler for Size Change
     * @param event trigger Event
     */
    public void onEventBackgroundThread(SizeChangeEvent event) {
        resizeSafeArea(true);
    }

    /**
     * Handler for Fullscreen Change
     * @param event trigger Event
     */
    public void onEventBackgroundThread(FullscreenChangeEvent event) {
        resizeSafeArea(true);
    }

    /**
     * Handler for Time Change
     * @param event trigger Event
     */
    public void onEventBackgroundThread(TimeChangeEvent event) {
        // A time tick rerenders only when the paragraph covering that second changes.
        drawSubtitleForCurrentTime(event.time);
    }

    /**
     * Handler for Media Change
     * @param event trigger Event
     */
    public void onEventBackgroundThread(MediaChangeEvent event) {
        // The subtitle button is shown only when the new media collection exists and reports a
        // subtitle; subtitleActiveChanged relies on this flag to decide whether to load.
        if(event.mediaCollection == null || !event.mediaCollection.isSubtitleSet()) {
            model.setShowSubtitleButton(false);
        } else {
            model.setShowSubtitleButton(true);
        }
        // Drops the old document and any running load before rereading the active state, so
        // subtitleActiveChanged fetches the new media's subtitle instead of reusing the previous
        // document.
        resetModel();
        this.active = model.isSubtitleActive();
        subtitleActiveChanged();
    }

    /**
     * Handler for Subtitle Enabled Change
     * @param event trigger Event
     */
    public void onEventBackgroundThread(SubtitleEnabledChangeEvent event) {
        // Disabling clears the shown paragraph and its views but keeps the loaded document, so
        // re-enabling can redraw without refetching; enabling loads and draws only while subtitles
        // are active, without checking the button flag.
        if(!event.subtitleEnabled) {
            activeParagraph = null;
            removeSubtitleViews();
        } else if(active) {
            loadSubtitles();
            drawSubtitleForCurrentTime(model.getTime());
        }
    }

    /**
     * Handler for Subtitle Active Change
     * @param event trigger Event
     */
    public void onEventBackgroundThread(SubtitleActiveChangeEvent event) {
        this.active = event.subtitleActive;
        subtitleActiveChanged();
    }

    /**
     * Generic subtitleChanged logic
     */
    private void subtitleActiveChanged() {
        // Clearing the paragraph first makes drawSubtitleForCurrentTime treat whatever paragraph
        // it finds as new, so it renders.
        this.activeParagraph = null;
        removeSubtitleViews();
        // Active, enabled and button-visible must all hold; otherwise the drawing area stays
        // empty.
        if( this.active && model.isSubtitleEnabled() && model.isShowSubtitleButton()) {
            loadSubtitles();
            drawSubtitleForCurrentTime(model.getTime());
        }
    }

    /**
     * Redraw with updated data for time
     * @param timeInSecond currentTime for Video
     */
    private void drawSubtitleForCurrentTime(int timeInSecond) {
        // Nothing happens until a document has loaded; once the loader callback stores it, the
        // next time tick renders the covering paragraph.
        if (model.isSubtitleEnabled() && active && this.ebuDocument != null) {
            EBUParagraph lastParagraph = this.activeParagraph;
            // The current paragraph is kept while it still covers the time, so the document is
            // searched only when the time leaves it.
            if(this.activeParagraph != null && !this.activeParagraph.insideOf(timeInSecond)) {
                this.activeParagraph = null;
            }
            if(this.activeParagraph == null) {
                this.activeParagraph = this.ebuDocument.getParagraphFor(timeInSecond);
            }
            // Rerenders only on a reference change: staying inside one paragraph redraws nothing,
            // and moving into a gap where the lookup yields null clears the views and draws
            // nothing.
            if(this.activeParagraph != lastParagraph) {
                renderParagraph();
            }
        }
    }

    /**
     * Render the currently selected paragraph
     */
    private void renderParagraph() {
        // Read once, as another thread may clear them meanwhile (e.g. on a media change).
        final EBUParagraph paragraph = this.activeParagraph;
        final EBUDocument document = this.ebuDocument;
        // Views are cleared even when there is nothing to draw, which is how a gap between
        // paragraphs empties the screen.
        this.removeSubtitleViews();
        if (paragraph != null && document != null) {
            final TextView textView = new TextView(model.getActivity());
            textView.setSingleLine(false);
            String rawLine = "";
            List<StyleSpanCoordObj> spanStyleObjects = new ArrayList<>();
            // Styles cascade: the body default style replaces the built-in defaults wholesale,
            // then paragraph and node styles override only the properties they define.
            EBUStyle defaultStyle = document.head.getStyle(document.body.defaultStyle);
            EBUStyle paragraphStyle = document.head.getStyle(paragraph.style);
            // Line height comes from the default style only and is applied to the whole TextView
            // as a spacing multiplier.
            double lineHeight = EBUStyle.DEFAULT_LINE_HEIGHT;
            if (defaultStyle != null) {
                lineHeight = defaultStyle.lineHeight;
            }
            for (EBUNode node : paragraph.nodes) {
                if (node instanceof EBUSpanNode) {
                    // Each span is padded with a space on both sides, and pos and end cover the
                    // padded text: spans Hi and Yo separated by a line break give ranges 0 to 4
                    // and 5 to 9, with the newline at 4 under no span.
                    String content = " " + ((EBUSpanNode) node).content + " ";
                    int pos = rawLine.length();
                    int end = pos + content.length();
                    //Defaults
                    int color = Color.WHITE;
                    int backgroundColor = EBUStyle.DEFAULT_BACKGROUND_COLOR;
                    float fontSize = EBUStyle.DEFAULT_FONT_SIZE;
                    String textAlign = EBUStyle.DEFAULT_TEXTALIGN;
                    //Apply defaultstyle
                    if (defaultStyle != null) {
                        color = defaultStyle.color;
                        backgroundColor = defaultStyle.backgroundColor;
                        fontSize = defaultStyle.fontSize;
                        textAlign = defaultStyle.textAlign;
                    }
                    //Apply paragraphStyle
                    if (paragraphStyle != null) {
                        if (paragraphStyle.hasColor()) {
                            color = paragraphStyle.color;
                        }
                        if (paragraphStyle.hasBackgroundColor()) {
                            backgroundColor = paragraphStyle.backgroundColor;
                        }
                        if (paragraphStyle.hasFontSize()) {
                            fontSize = paragraphStyle.fontSize;
                        }
                        if (paragraphStyle.hasTextAlign()) {
                            textAlign = paragraphStyle.textAlign;
                        }
                    }
                    //Apply nodeStyle
                    EBUStyle nodeStyle = document.head.getStyle(((EBUSpanNode) node).style);
                    if (nodeStyle != null) {
                        if (nodeStyle.hasColor()) {
                            color = nodeStyle.color;
                        }
                        if (nodeStyle.hasBackgroundColor()) {
                            backgroundColor = nodeStyle.backgroundColor;
                        }
                        if (nodeStyle.hasFontSize()) {
                            fontSize = nodeStyle.fontSize;
                        }
                        if (nodeStyle.hasTextAlign()) {
                            textAlign = nodeStyle.textAlign;
                        }
                    }

                    float drawingWidth = this.drawingArea.getWidth();
                    // The style size is scaled by drawing width over reference width, clamped to
                    // 0.40..1.80, then multiplied by 0.7. For a style size of 1.0, a 740 px area
                    // with a 740 px reference gives 0.7, while an area not yet laid out (width 0)
                    // clamps to 0.40 and gives 0.28.
                    float scaling = Math.min(Math.max(drawingWidth / mReferenceTextWidth, 0.40f), 1.80f);
                    fontSize = (fontSize * 0.7f) * scaling;

                    spanStyleObjects.add(new StyleSpanCoordObj(new ForegroundColorSpan(color), pos, end));
                    spanStyleObjects.add(new StyleSpanCoordObj(new BackgroundColorSpan(backgroundColor), pos, end));
                    spanStyleObjects.add(new StyleSpanCoordObj(new RelativeSizeSpan(fontSize), pos, end));
                    Layout.Alignment alignment;
                    // Only left and center are matched exactly; any other value aligns to the
                    // opposite side.
                    if (textAlign.equals("left")) {
                        alignment = Layout.Alignment.ALIGN_NORMAL;
                    } else if (textAlign.equals("center")) {
                        alignment = Layout.Alignment.ALIGN_CENTER;
                    } else {
                        alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    }
                    spanStyleObjects.add(new StyleSpanCoordObj(new AlignmentSpan.Standard(alignment), pos, end));

                    rawLine += content;
                } else if (node instanceof EBULineBreakNode) {
                    rawLine += "\n";
                }
            }
            // Spans are set only after the whole string exists, because their offsets index into
            // the final text.
            SpannableStringBuilder sb = new SpannableStringBuilder(rawLine);
            for (StyleSpanCoordObj spanStyle : spanStyleObjects) {
                sb.setSpan(spanStyle.spanStyle, spanStyle.start, spanStyle.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if(this.thescoFont != null) {
                textView.setTypeface(this.thescoFont);
            }
            textView.setLineSpacing(0, (float)lineHeight);
            textView.setText(sb);

            boolean bottom = true;
            // A region whose displayAlign is before pins the text to the top of the drawing area;
            // a missing region or any other value keeps it at the bottom.
            EBURegion paragraphRegion = document.head.getRegion(paragraph.region);
            if (paragraphRegion != null && paragraphRegion.displayAlign.equals("before")) {
                bottom = false;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (bottom) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            textView.setLayoutParams(layoutParams);
            this.addSubtitleView(textView);
        }
    }

    /**
     * Clear them all!
     */
    private void removeSubtitleViews() {
        // Removal and addition both go through runOnUiThread, which runs at once on the UI thread
        // and otherwise queues the runnable, so from either thread the clear happens before an add
        // issued after it.
        model.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EBUSubtitleController.this.drawingArea.removeAllViews();
            }
        });
    }

    /**
     * add single view
     * @param textView Rendered TextView
     */
    private void addSubtitleView(final TextView textView) {
        // Adds the view as a further child; renderParagraph clears first, so only its latest view
        // remains.
        model.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EBUSubtitleController.this.drawingArea.addView(textView);
            }
        });
    }

    /**
     * Load Subtitle passed by mediaCollection
     */
    private void loadSubtitles() {
        // A fetch starts only when none is pending and no document is held, so a document already
        // loaded for the current media is reused; an empty URL or inactive model requests nothing.
        if (!mPendingLoad && ebuDocument == null) {
            String url = "";
            MediaCollectionDTO mc = model.getMediaCollection();
            if(mc != null && mc.isSubtitleSet()) {
                url = mc.subtitleUrl;
            }
            if (!url.isEmpty() && model.isSubtitleActive()) {
                loadSubtitleXML(url);
            }
        }
    }

    /**
     * Resize drawingArea safeArea
     */
    private void resizeSafeArea() {
        resizeSafeArea(false);
    }

    /**
     * Resize drawingArea safeArea
     * @param renderParagraphAfterwards renderParagraph in same runOnUiThread
     */
    private void resizeSafeArea(final boolean renderParagraphAfterwards) {
        int[] size = this.getViewSize();
        // Until both dimensions are known, no margins are set and no rerender happens either; the
        // next layout event retries.
        if(size[0] == 0 || size[1] == 0) {
            return;
        }

        // Aspect times width gives the video height, and the leftover height is split into equal
        // bars: for 1000x800 and 0.5625 the diff is (int)237.5 = 237, side margins are 100, and
        // top and bottom each get (int)56.3 + 118 = 174.
        final int aspectHeightDiff = (int) (size[1] - size[0] * this.model.getVideoAspect());
        final double offsetLeftRight = size[0] * 0.10;
        final double offsetTopBottom = (size[1] - aspectHeightDiff) * 0.10;
        model.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) EBUSubtitleController.this.drawingArea.getLayoutParams();

                lp.leftMargin = (int)offsetLeftRight;
                lp.rightMargin = (int)offsetLeftRight;
                lp.topMargin = (int)offsetTopBottom + aspectHeightDiff / 2;
                lp.bottomMargin = (int)offsetTopBottom + aspectHeightDiff / 2;

                EBUSubtitleController.this.drawingArea.setLayoutParams(lp);
                // Rendering inside this runnable uses the new margins; renderParagraph then calls
                // runOnUiThread from the UI thread, so its clear and add run immediately.
                if(renderParagraphAfterwards) {
                    EBUSubtitleController.this.renderParagraph();
                }
            }
        });
    }

    /**
     * get accurate display size
     * @return display size
     */
    private int[] getViewSize() {
        int[] viewSize;
        // Fullscreen uses the display size directly; otherwise the size stored in the model.
        if(this.model.isFullscreen()) {
            Display display = model.getActivity().getWindowManager().getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            viewSize = new int[]{displaySize.x, displaySize.y};
        } else {
            viewSize = this.model.getViewSize();
        }
        return viewSize;
    }

    /**
     * Clear loaded document, active paragraph and a load still running
     */
    private void resetModel() {
        this.ebuDocument = null;
        this.activeParagraph = null;
        // A load still running for the previous media is dropped, so the new media loads its own.
        if (this.mLoader != null) {
            this.mLoader.cancel(true);
            this.mLoader = null;
        }
        // Clearing the flag lets the next loadSubtitles start a fetch even if the cancelled loader
        // never reports back.
        this.mPendingLoad = false;
    }

    /**
     * Load EBU Subtitle from url
     * @param url url for loading Subtitle-XML
     */
    private void loadSubtitleXML(String url) {
        // Set before the loader starts, so events arriving meanwhile do not start a second fetch.
        mPendingLoad = true;
        Log.d(TAG, "Loading subtitle from url: " + url);
        mLoader = new EBUSubtitleXMLLoader(url,new RemoteDataLoadEvent() {
            @Override
            public void onTaskCompleted(Object result) {
                Log.d(TAG, "Loading done.");
                // The document is stored without rendering: resizeSafeArea sets the margins
                // without rerender, and since activeParagraph is still null, the next time tick
                // finds and draws the paragraph.
                EBUSubtitleController.this.ebuDocument = (EBUDocument)result;
                resizeSafeArea();
                EBUSubtitleController.this.mPendingLoad = false;
            }
            @Override
            public void onTaskError(String reason) {
                Log.d(TAG, "Loading error!");
                // Hides the button, then deactivates subtitles, so the bars that redraw on the
                // active change already see it hidden and loadSubtitles requests nothing until
                // subtitles are activated again.
                EBUSubtitleController.this.model.setShowSubtitleButton(false);
                EBUSubtitleController.this.model.setSubtitleActive(false);
                ErrorDTO error = new ErrorDTO("errorLoadingSubtitleXml", false);
                EBUSubtitleController.this.model.setLastError(error);
                EBUSubtitleController.this.ebuDocument = null;
                EBUSubtitleController.this.mPendingLoad = false;
            }
        });
        // Starts the loader; the completion or error callback above later clears mPendingLoad.
        mLoader.execute();
    }

    /**
     * Data Class for handling Styles
     */
    private class StyleSpanCoordObj {
        /**
         * Holds a span with its start and end offsets until renderParagraph has built the final
         * string the spans are applied to.
         */
        public final int start;
        public final int end;
        private final Object spanStyle;

        StyleSpanCoordObj(Object spanStyle, int start, int end) {
            this.spanStyle = spanStyle;
            this.start = start;
            this.end = end;
        }
    }
}
