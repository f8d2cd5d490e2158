package net.caltano.view;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * What a {@link GuideView} shows: the see-through rects (the finger moves from the first to the
 * second) and the lines of text at their position.
 */
public final class GuideInfo {

    private final Rect[] rects;
    private final String[] texts;
    private final Point textPosition;

    public GuideInfo(Rect[] rects, String[] texts, Point textPosition) {
        this.rects = rects;
        this.texts = texts;
        this.textPosition = textPosition;
    }

    public Rect[] getRects() {
        return rects;
    }

    public String[] getTexts() {
        return texts;
    }

    public Point getTextPosition() {
        return textPosition;
    }
}
