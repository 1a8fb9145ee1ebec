/*
 * Sets up the process-wide services when the app starts: logging, then the Universal Image Loader
 * singleton. One set of display options is built and kept in a static field, with memory and disk
 * caching, EXIF orientation, RGB_565 decoding and a fade-in over a transparent drawable. These
 * options are also the loader's defaults.
 */
package library;

import android.app.Application;
import android.graphics.Bitmap;

import com.mobeemonaco.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import unnamed.AppLogger;
import unnamed.FadeInDisplayer;
import unnamed.LogKitSetup;

public class App extends Application {

    public static DisplayImageOptions defaultDisplayOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        LogKitSetup.init(App.this, new AppLogger());

        //noinspection deprecation
        defaultDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInDisplayer(App.this.getResources().getDrawable(R.drawable.transparent))).build();

        // The loader uses four worker threads at minimum priority. ImageLoader must be initialised
        // before first use, and Application.onCreate runs before any activity.
        ImageLoaderConfiguration lConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.MIN_PRIORITY).threadPoolSize(4)
                .defaultDisplayImageOptions(defaultDisplayOptions).build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(lConfiguration);

    }

}
