/*
 * Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry): the result
 * of taking or picking a picture.
 */
package com.jph.takephoto.model;

public class TResult {

    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
