package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the maps library's marker image, which no registry serves: a drawable resource or
 * a bitmap.
 */
public final class BitmapDescriptor {
    public final int resource;
    public final Bitmap bitmap;

    public BitmapDescriptor(int resource, Bitmap bitmap) {
        this.resource = resource;
        this.bitmap = bitmap;
    }
}
