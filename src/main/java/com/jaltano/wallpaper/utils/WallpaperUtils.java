/*
 * Applies still and live wallpapers. A still image goes either straight to WallpaperManager for
 * the home screen, lock screen or both, or by file path to the theme manager activity; a live
 * wallpaper first stores its file path and volume choice through SpUtil and then opens the system
 * live-wallpaper picker for BnVideoWallpaper. Outcomes are shown with MyCommon.showText, and a
 * successful bitmap set, a path hand-off and a picker launch on Jelly Bean or later all fire the
 * same welfare event. The shared singleton also carries the isJump flag, which changePaper raises
 * after launching the picker.
 */
package com.jaltano.wallpaper.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.service.BnVideoWallpaper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class WallpaperUtils {

  /**
   * These flag values belong to this class and differ from WallpaperManager's FLAG_SYSTEM (1) and
   * FLAG_LOCK (2); passing WallpaperManager.FLAG_LOCK here would mean FLAG_SYSTEM_ADD_LOCK and set
   * both screens.
   */
  public static final int FLAG_LOCK = 1;
  public static final int FLAG_SYSTEM = 0;
  public static final int FLAG_SYSTEM_ADD_LOCK = 2;
  private String TAG = "[WallpaperUtils]:";
  public static WallpaperUtils instance = new WallpaperUtils();
  /**
   * Raised by changePaper after the picker starts; only setJump lowers it again.
   */
  private boolean isJump = false;

  public static WallpaperUtils getInstance(){
    return instance;
  }

  public boolean isJump() {
    return isJump;
  }

  public void setJump(boolean jump) {
    isJump = jump;
  }

  /**
   * 设置图片壁纸
   * @param context
   * @param img 需要设置的图
   * @param flag 系统桌面0，锁屏1，系统桌面和锁屏2
   */
  public void setWallpaper(Context context, ImageView img, int flag) {
    // The ImageView must hold a BitmapDrawable, otherwise the cast throws; the flag is passed
    // through unchanged.
    final BitmapDrawable bd = (BitmapDrawable) img.getDrawable();
    setWallpaper(context,bd.getBitmap(),flag);
  }

  /**
   * 通过MIUI主题管理器设置图片壁纸
   * @param context
   * @param picturePath 图片路径
   * @param flag 未使用
   */
  public void setWallpaper(Context context, String picturePath, int flag) {
    // Opens the theme manager activity by its explicit component. The FileProvider authority must
    // be the package name plus ".fileProvider". The flags grant read and write URI permission. The
    // context must be an Activity.
    Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
    File file = new File(picturePath);
    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", file);
    intent.setDataAndType(uri, "image/*");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    intent.setComponent(new ComponentName("com.android.thememanager", "com.android.thememanager.activity.WallpaperDetailActivity"));
    ((Activity) context).startActivity(intent);
    // The welfare event fires as soon as the activity starts, before the user has applied
    // anything.
    WelfareManager.getInstance().welfareEvent(Constant.PushEvent.SETD);

  }

  /**
   * 设置图片壁纸
   * @param context
   * @param bitmap
   * @param flag 系统桌面0，锁屏1，系统桌面和锁屏2
   */
  public void setWallpaper(Context context, Bitmap bitmap, int flag) {
    try {
      WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
      // A null bitmap returns silently, with no toast and no welfare event.
      if (wallpaperManager == null || bitmap == null) {
        return;
      }
      // FLAG_SYSTEM and FLAG_SYSTEM_ADD_LOCK set the home screen and FLAG_LOCK and
      // FLAG_SYSTEM_ADD_LOCK set the lock screen, so FLAG_SYSTEM_ADD_LOCK runs both blocks.
      if (flag == FLAG_SYSTEM || flag == FLAG_SYSTEM_ADD_LOCK) {
        // On Android N and later only the home screen is set, with a crop hint the size of the
        // screen anchored at the bitmap's top-left corner; older versions use the single-argument
        // setBitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          int width = DensityUtil.getScreenWidth(context);
          int hight = DensityUtil.getScreenHeight(context);
          wallpaperManager.setBitmap(bitmap, new Rect(0, 0, width, hight), true, WallpaperManager.FLAG_SYSTEM);
        } else {
          wallpaperManager.setBitmap(bitmap);
        }
      }
      if (flag == FLAG_LOCK || flag == FLAG_SYSTEM_ADD_LOCK) {
        // A lock-screen failure shows the failure toast and returns before the success toast and
        // welfare event, even when flag 2 has already set the home screen.
        if (!setLockWallpaper(wallpaperManager, bitmap)) {
          MyCommon.showText(context,"壁纸设置失败");
          return;
        }
      }
      // A flag other than 0, 1 or 2 skips both blocks and still reaches this success toast.
      MyCommon.showText(context,"壁纸设置成功");
      WelfareManager.getInstance().welfareEvent(Constant.PushEvent.SETD);
    } catch (Throwable e) {
      e.printStackTrace();
      MyCommon.showText(context,"壁纸设置失败");
    }
  }

  /**
   * 设置锁屏壁纸
   * @param wallpaperManager
   * @param bitmap
   * @return 是否设置成功
   */
  public boolean setLockWallpaper(WallpaperManager wallpaperManager, Bitmap bitmap) {
    try {
      // On N and later the whole bitmap (null crop) is set for the lock screen only; if that
      // throws, or on older versions, control falls through to the reflective call below.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
        return true;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    try {
      // Looks up a setBitmapToLockWallpaper(Bitmap) method on the manager's runtime class; where
      // it does not exist the lookup throws and the method returns false.
      Method setBitmapToLockWallpaperMethod = wallpaperManager.getClass().getMethod("setBitmapToLockWallpaper", new Class[]{Bitmap.class});
      setBitmapToLockWallpaperMethod.invoke(wallpaperManager, new Object[]{bitmap});
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return false;
  }


  /**
   * 保存壁纸信息
   * @param context
   * @param filePath
   * @param isVolume
   */
  public void save(Context context, String filePath, boolean isVolume){
    // Both values go to the "liveWallpeaper" file under "filePath" and "isVolume";
    // getLiveWallpaperUrl and isVolume read the same names, so the spelling must match in all
    // three places.
    SpUtil.getInstance().saveSp(context,"liveWallpeaper","filePath",filePath);
    SpUtil.getInstance().saveSp(context,"liveWallpeaper","isVolume",isVolume);
  }

  /**
   * 获取保存的壁纸信息
   * @param context
   * @return
   */
  public String getLiveWallpaperUrl(Context context){
    // Returns "" when no path has been saved.
    return SpUtil.getInstance().getSpData(context,"liveWallpeaper","filePath");
  }
  /**
   * 获取保存的壁纸信息
   * @param context
   * @return
   */
  public boolean isVolume(Context context){
    // Returns false when no choice has been saved.
    return SpUtil.getInstance().getBoolean(context,"liveWallpeaper","isVolume");
  }


  /**
   * 设置动态壁纸
   * @param filePath
   * @param isOpenVolume
   */
  public void setLiveWallpaper(Activity activity, String filePath, boolean isOpenVolume) {
    // The path and volume choice are stored before the picker opens, so they are already in place
    // when it starts.
    try {
      //保存壁纸信息
      save(activity,filePath,isOpenVolume);
      //设置动态壁纸
      changePaper(activity,BnVideoWallpaper.class.getCanonicalName());
    } catch (Throwable e) {
      e.printStackTrace();
      LogUtil.d(TAG+"set liveWallpaper errMsg:"+e.getMessage());
    }
  }

  /**
   * 清除壁纸
   * @param activity
   */
  public void wallpaperClear(Activity activity) {
    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(activity);
    try {
      // clear() restores the system default wallpaper; an IOException is only printed.
      myWallpaperManager.clear();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // 设置动态壁纸
  private void changePaper(Activity activity, String cls) {
    try {
      // The component is this app's package plus the given class name, so the named service must
      // live in this package. Before Jelly Bean the generic set-wallpaper chooser opens instead,
      // without raising isJump or firing the welfare event.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        final Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        ComponentName cn = new ComponentName(activity.getApplicationContext().getPackageName(),
            cls);
        intent.putExtra(
            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            cn);
        activity.startActivity(intent);
        // isJump and the welfare event follow only a startActivity that did not throw; if it
        // throws, neither happens.
        isJump = true;
        WelfareManager.getInstance().welfareEvent(Constant.PushEvent.SETD);
      } else {
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), "选择壁纸");
        activity.startActivity(intent);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
