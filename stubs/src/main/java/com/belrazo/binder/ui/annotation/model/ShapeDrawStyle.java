// The annotation shape kinds; kept here because the meet SDK stand-in's file presenting listener
// (MxFilePresentingProvider.OnInternalFilePresentingEventListener) names this type and stubs/ cannot see 001_com.
package com.belrazo.binder.ui.annotation.model;

public enum ShapeDrawStyle {
    Points, Highlight, Line, Rect, ArrowLine, Eraser, LaserPointer, Ellipse, Select, Text, Image, Signature,
    AudioBubble, VoiceTag
}
