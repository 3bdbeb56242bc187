package com.orange.video_plugin.svg;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * This class can be used to resolve URL references to external resources from SVG images,
 * such as fonts and images.
 */
public class SVGExternalFileResolver {

    /**
     * Given a <i>&lt;font-face&gt;</i> definition from the SVG document, or a suggested font
     * name and style, resolve a font name to a Typeface object that the SVG renderer
     * can use to render text in a particular font.
     *
     * @param fontFamily the font to be matched
     * @param fontWeight the font weight to be matched (thin, normal, bold etc)
     * @param fontStyle the style of the font (normal, italic etc)
     * @return a Typeface object, or null.
     */
    public Typeface resolveFont(String fontFamily, int fontWeight, String fontStyle)
    {
        // This base class finds no font; a subclass has to override this to supply one.
        return null;
    }


    /**
     * Get the (absolute) file path corresponding to the given filename.
     * @param filename the filename to search for
     */
    public String resolveFilePath(String filename) {
        // This base class maps no filename to a path.
        return null;
    }

    /**
     * Checks if the given filename exists.
     * @param filename the filename to search for
     * @return true if the filename exists
     */
    public boolean hasFile(String filename) {
        // Every file is reported as missing unless a subclass overrides this.
        return false;
    }

    /**
     * Load the file indicated by the given filename as a Bitmap object.
     * @param filename the path of the image file to load.
     * @return the bitmap, or null if the filename cannot be found.
     */
    public Bitmap loadBitmap(String filename) {
        // This base class loads no images, so every call returns null.
        return null;
    }

}
