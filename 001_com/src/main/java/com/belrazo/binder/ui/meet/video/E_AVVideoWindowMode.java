/*
 * Lists the three video window layouts, each carrying a fixed integer code returned by getValue.
 */
package com.belrazo.binder.ui.meet.video;

public enum E_AVVideoWindowMode {
    kAVVideoWindowModeNormal(0),
    kAVVideoWindowModePresenting(1),
    kAVVideoWindowModeThumbs(2);

    private int value;
    E_AVVideoWindowMode(int value)
    {
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }
}
