package com.valvotra.esign.sdk.tech.v3.sign;

import com.lowagie.text.Rectangle;

/**
 * The page and the rectangle of one signature field widget.
 */
public class FieldPosition {

    public final int page;

    public final Rectangle position;

    public FieldPosition(int page, Rectangle position) {
        this.page = page;
        this.position = position;
    }

    /**
     * Takes the first widget of AcroFields.getFieldPositions: page, llx, lly, urx, ury.
     */
    public FieldPosition(float[] positions) {
        this((int) positions[0], new Rectangle(positions[1], positions[2], positions[3], positions[4]));
    }
}
