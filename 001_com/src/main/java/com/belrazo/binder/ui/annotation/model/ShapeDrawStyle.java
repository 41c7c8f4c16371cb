package com.belrazo.binder.ui.annotation.model;

/**
 * The annotation tools: what a stroke on a page draws, or what the pen does.
 */
public enum ShapeDrawStyle {
    ArrowLine,
    AudioBubble,
    Ellipse,
    Eraser,
    Highlight,
    Image,
    LaserPointer,
    Line,
    Points,
    Rect,
    Select,
    Signature,
    Text,
    VoiceTag
}
