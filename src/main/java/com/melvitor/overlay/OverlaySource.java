package com.melvitor.overlay;

/** Where an overlay's image came from; the editor passes none. */
public class OverlaySource {
}
