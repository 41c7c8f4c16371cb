// Stand-in for com.am.svg.SvgImage (an SVG library, not served by any registry): the drawable
// elements parsed from one SVG document, in document order.
package com.am.svg;

import java.util.ArrayList;
import java.util.List;

public class SvgImage {
    private final List<SvgElement> elements = new ArrayList<SvgElement>();

    public List<SvgElement> getElements() {
        return elements;
    }
}
