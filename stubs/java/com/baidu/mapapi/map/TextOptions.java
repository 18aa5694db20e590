// Stand-in for the Baidu map SDK (not served): called members only; overlays are kept in memory, nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    private LatLng position;
    private String text;
    private int fontSize = 12;

    public TextOptions position(LatLng position) { this.position = position; return this; }
    public TextOptions text(String text) { this.text = text; return this; }
    public TextOptions fontSize(int fontSize) { this.fontSize = fontSize; return this; }

    @Override
    Overlay createOverlay() {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("when you add a text overlay, you must provide text");
        }
        Text t = new Text();
        t.setPosition(position);
        t.setText(text);
        t.setFontSize(fontSize);
        return t;
    }
}
