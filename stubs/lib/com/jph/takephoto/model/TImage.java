/*
 * Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry): a picture
 * that was taken or picked.
 */
package com.jph.takephoto.model;

public class TImage {

    private final String path;

    public TImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
