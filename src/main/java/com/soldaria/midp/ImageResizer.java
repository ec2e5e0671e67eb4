/*
 * Factory point for image resizers, whose create returns null, so callers get no instance.
 */
package com.soldaria.midp;

public abstract class ImageResizer
{
    public static ImageResizer create()
    {
        return null;
    }
}
