package library;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.mobeemonaco.R;

import unnamed.AppLogger;
import unnamed.BitmapDecoder;
import unnamed.BoundedMemoryCache;
import unnamed.CacheKeyComparator;
import unnamed.DefaultFileNameGenerator;
import unnamed.DisplayOptions;
import unnamed.FadeInDisplayer;
import unnamed.ImageLoaderConfiguration;
import unnamed.ImageLoaderHolder;
import unnamed.ImageLoaderLog;
import unnamed.ImageLoaderSetup;
import unnamed.ImageScaleType;
import unnamed.KeyedMemoryCache;
import unnamed.NetworkImageDownloader;
import unnamed.TaskExecutors;

public class App extends Application {

    public static DisplayOptions defaultDisplayOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoaderSetup.init(App.this, new AppLogger());

        DisplayOptions.Builder lBuilder = new DisplayOptions.Builder();
        lBuilder.cacheInMemory = true;
        lBuilder.considerExifParams = true;
        lBuilder.cacheOnDisk = true;
        lBuilder.imageScaleType = ImageScaleType.EXACTLY;
        Bitmap.Config lBitmapConfig = Bitmap.Config.RGB_565;
        if (lBitmapConfig == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }
        lBuilder.decodingOptions.inPreferredConfig = lBitmapConfig;
        //noinspection deprecation
        lBuilder.displayer = new FadeInDisplayer(App.this.getResources().getDrawable(R.drawable.transparent));
        defaultDisplayOptions = lBuilder.build();

        ImageLoaderConfiguration.Builder lImageBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        if (lImageBuilder.taskExecutor != null || lImageBuilder.taskExecutorForCachedImages != null) {
            ImageLoaderLog.warn("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        lImageBuilder.threadPriority = Thread.MIN_PRIORITY;
        if (lImageBuilder.taskExecutor != null || lImageBuilder.taskExecutorForCachedImages != null) {
            ImageLoaderLog.warn("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        lImageBuilder.threadPoolSize = 4;
        lImageBuilder.defaultDisplayImageOptions = defaultDisplayOptions;

        // Fill the configuration fields that are still empty with default values
        if (lImageBuilder.taskExecutor == null) {
            lImageBuilder.taskExecutor = TaskExecutors.createExecutor(lImageBuilder.threadPoolSize,
                    lImageBuilder.threadPriority, lImageBuilder.tasksProcessingType);
        } else {
            lImageBuilder.customExecutor = true;
        }
        if (lImageBuilder.taskExecutorForCachedImages == null) {
            lImageBuilder.taskExecutorForCachedImages = TaskExecutors.createExecutor(lImageBuilder.threadPoolSize,
                    lImageBuilder.threadPriority, lImageBuilder.tasksProcessingType);
        } else {
            lImageBuilder.customExecutorForCachedImages = true;
        }
        if (lImageBuilder.diskCache == null) {
            if (lImageBuilder.diskCacheFileNameGenerator == null) {
                lImageBuilder.diskCacheFileNameGenerator = new DefaultFileNameGenerator();
            }
            lImageBuilder.diskCache = TaskExecutors.createDiskCache(lImageBuilder.context,
                    lImageBuilder.diskCacheFileNameGenerator, lImageBuilder.diskCacheSize,
                    lImageBuilder.diskCacheFileCount);
        }
        if (lImageBuilder.memoryCache == null) {
            Context lContext = lImageBuilder.context;
            int lMemoryCacheSize = lImageBuilder.memoryCacheSize;
            if (lMemoryCacheSize == 0) {
                ActivityManager lActivityManager = (ActivityManager) lContext.getSystemService(Context.ACTIVITY_SERVICE);
                int lMemoryClass = lActivityManager.getMemoryClass();
                // 0x100000: the application requests a large heap
                if (Build.VERSION.SDK_INT >= 11 && (lContext.getApplicationInfo().flags & 0x100000) != 0) {
                    lMemoryClass = lActivityManager.getLargeMemoryClass();
                }
                lMemoryCacheSize = lMemoryClass * 1048576 / 8;
            }
            lImageBuilder.memoryCache = new BoundedMemoryCache(lMemoryCacheSize);
        }
        if (lImageBuilder.denyCacheImageMultipleSizesInMemory) {
            lImageBuilder.memoryCache = new KeyedMemoryCache(lImageBuilder.memoryCache, new CacheKeyComparator());
        }
        if (lImageBuilder.downloader == null) {
            lImageBuilder.downloader = new NetworkImageDownloader(lImageBuilder.context);
        }
        if (lImageBuilder.decoder == null) {
            lImageBuilder.decoder = new BitmapDecoder(lImageBuilder.writeLogs);
        }
        if (lImageBuilder.defaultDisplayImageOptions == null) {
            lImageBuilder.defaultDisplayImageOptions = new DisplayOptions.Builder().build();
        }
        ImageLoaderConfiguration lConfiguration = new ImageLoaderConfiguration(lImageBuilder, (byte) 0);

        // Initialize ImageLoader with configuration.
        ImageLoaderHolder.getInstance().init(lConfiguration);

    }

}
