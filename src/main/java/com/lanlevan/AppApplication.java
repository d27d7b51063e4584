/*
 * Sets up process-wide state: onCreate records a static instance, then, only in the main process,
 * loads serialized preferences, reads the lock-screen setting, preloads AsyncTask, runs the
 * one-time ad selection and configures the shared image loader. Static helpers reach the package
 * manager through getInstance, so they need onCreate to have run. Shared image display options are
 * built once in a static block, and prefs is saved on terminate.
 */
package com.lanlevan;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import cache.BitmapMemoryCache;

import com.lanlevan.chart.ChartRepository;
import com.musicstreaming.lanlevan.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.util.ObjectPrefs;
import com.util.Settings;
import util.lockscreen.SettingsStore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

public class AppApplication extends MultiDexApplication {

  /**
   * Set in onCreate before the main-process check, so it is non-null in every process once
   * onCreate has run, and null before that.
   */
  private static AppApplication instance;
  public static String selectedGenre = "";

  public static boolean adsEnabled = false;
  public static boolean randomAdEnabled;
  public static boolean lockScreenEnabled = false;

  public static AppPref prefs;

  private BitmapMemoryCache coverCache = new BitmapMemoryCache();

  private boolean randomAdShown = false;

  /**
   * Returns false until delayMin minutes have passed since first install (5 gives 300000 ms); a
   * delayMin of zero or less skips that check, and a lookup failure is printed and falls through.
   * Otherwise returns false only for the de or de_DE locale.
   */
  public static boolean shouldShowAds(int delayMin) {
    Application app = getInstance();
    if(delayMin > 0) {
      try {
        PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        long delayTime = delayMin * 60 * 1000L;
        Log.d("test","ad delay time:"+delayTime);
        if (System.currentTimeMillis() - packageInfo.firstInstallTime < delayTime) {
          return false;
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }

    Configuration config = app.getResources().getConfiguration();
    Locale locale = config.locale;
    return !locale.equals(Locale.GERMAN) && !locale.equals(Locale.GERMANY);
  }

  public static AppApplication getInstance() {
    return instance;
  }

  private static String getCurrentProcessName() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return Application.getProcessName();
    } else {
      try {
        Class<?> activityThreadClass =
            Class.forName("android.app.ActivityThread");
        // Below API 28, ActivityThread is reached by reflection, using currentProcessName from API
        // 18 and currentPackageName before that; any reflection failure is rethrown unchecked and
        // propagates out of onCreate.
        Method method = activityThreadClass.getDeclaredMethod(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? "currentProcessName" : "currentPackageName");
        return (String) method.invoke(null);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      } catch (NoSuchMethodException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      } catch (InvocationTargetException e) {
        throw new RuntimeException(e);
      }
    }
  }

  private boolean isMainProcess() {
    return getPackageName().equals(getCurrentProcessName());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;

    // Secondary processes stop here, so prefs and the image loader stay uninitialized in them.
    if(!isMainProcess()) return;

    prefs = ObjectPrefs.loadObject(AppPref.class);
    lockScreenEnabled = SettingsStore.getInstance(this).isShowLockScreen();
    preloadAsyncTask();
    initRandomAd();
    initImageLoader(this);
    ChartRepository.loadArtworkCache(this);
  }

  public BitmapMemoryCache getCoverCache() {
    return coverCache;
  }

  /**
   * Runs at most once per application object because randomAdShown is set after the selection; it
   * returns early when ads are not due, the flag is off, or the API level is 15 or lower.
   */
  public void initRandomAd() {
    if(!shouldShowAds(Settings.getInstance(this).getFull())) return;
    if(randomAdShown) return;
    if(!AppApplication.randomAdEnabled) return;
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) return;

    // ratio is 0 to 99, and the loop stops at the first entry whose leading number is at least
    // ratio: with ratio 42 and entries led by 30 and 60, it stops at the second. A leading token
    // that is not an integer throws NumberFormatException.
    int ratio = (int)(100*Math.random());
    // Entries are separated by ';', each starting with a percentage followed by a space.
    String idStr = Settings.getInstance(this).getAdmobIds();
    String[] ids = idStr.split(";");
    for(String id : ids) {
      String[] values = id.split(" ");
      int percent = Integer.parseInt(values[0]);
      if(ratio <= percent) break;
    }

    randomAdShown = true;
  }

  public void initImageLoader(Context context) {
    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
    config.threadPriority(Thread.NORM_PRIORITY - 2);

    config.denyCacheImageMultipleSizesInMemory();
    config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
    config.diskCacheSize(50 * 1024 * 1024);
    // LIFO processes the most recently queued image requests first.
    config.tasksProcessingOrder(QueueProcessingType.LIFO);
    config.imageDownloader(new MediaImageDownloader(this));

    ImageLoader.getInstance().init(config.build());
  }

  // Loads the AsyncTask class on API level 15 and below.
  public void preloadAsyncTask() {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) return;
    try {
      Class.forName("android.os.AsyncTask");
    } catch (Throwable throwable) {
      // ignored
    }
  }

  public static final DisplayImageOptions displayOptions;

  static {
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    builder.showImageOnLoading(R.drawable.ic_fallback_cover);
    builder.showImageForEmptyUri(R.drawable.ic_fallback_cover);
    builder.showImageOnFail(R.drawable.ic_fallback_cover);
    builder.cacheInMemory(true);
    builder.cacheOnDisk(true);
    builder.considerExifParams(true);
    // RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and has no alpha.
    builder.bitmapConfig(Bitmap.Config.RGB_565);
    displayOptions = builder.build();
  }

  /**
   * Returns true only when the API level is 24, the lowercased manufacturer contains the given
   * substring, and first install time falls strictly between the two calendar points set below;
   * any exception is printed and yields false.
   */
  public static boolean isSamsungRestricted() {
    try {
      if (Build.VERSION.SDK_INT == 24
          && Build.MANUFACTURER.toLowerCase().contains("samsung")) {
        PackageInfo packageInfo = AppApplication.getInstance().getPackageManager().getPackageInfo(AppApplication.getInstance().getPackageName(), 0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2018, 0, 10);
        long installTime = packageInfo.firstInstallTime;
        if (installTime > calendar.getTimeInMillis()) {
          calendar.set(2018, 3, 7);
          if (installTime < calendar.getTimeInMillis()) {
            return true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void onTerminate() {
    ObjectPrefs.saveObject(prefs);
    super.onTerminate();
  }
}
