/*
 * Holds one online theme's file names, the four numbers of its window and an optional lock, as
 * plain public fields.
 */
package com.melvitor.adapter;

/**
 * One online theme: its file (frameName), its preview (thumbName), the four values of its side
 * file (size and padding of its window) and, for animated themes, its lock value.
 */
public class ThemeItem {
    public String frameName;
    public String thumbName;
    /**
     * Set in the constructor order w, h, padX, padY.
     */
    public float firstValue, secondValue, thirdValue, fourthValue;
    public String lock;

    /**
     * Leaves lock null, as used for border themes.
     */
    public ThemeItem(String frameName, String thumbName, float w, float h, float padX, float padY) {
        this(frameName, thumbName, w, h, padX, padY, null);
    }

    public ThemeItem(String frameName, String thumbName, float w, float h, float padX, float padY, String lock) {
        this.frameName = frameName;
        this.thumbName = thumbName;
        this.firstValue = w;
        this.secondValue = h;
        this.thirdValue = padX;
        this.fourthValue = padY;
        this.lock = lock;
    }
}
