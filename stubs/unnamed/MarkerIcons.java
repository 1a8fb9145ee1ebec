package unnamed;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Stand-in for the maps library's marker image factory, which no registry serves.
 */
public final class MarkerIcons {
    public static BitmapDescriptor fromResource(int resource) {
        return new BitmapDescriptor(resource, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap);
    }
}
