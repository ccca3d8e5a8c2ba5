/*
 * Thin wrapper over SharedPreferences that reads and writes string and boolean entries in
 * whichever named preferences file each call passes in. It holds no state beyond the eager
 * singleton and opens the file afresh on every call, in private mode. All errors are caught and
 * printed, so a failed write is lost and a failed read returns the default.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

  private final static SpUtil instance=new SpUtil();

  public static SpUtil getInstance() {
    return instance;
  }


  /**
   * MODE_PRIVATE is a static constant reached through the instance; it keeps the file private to
   * this app.
   */
  private SharedPreferences getSharedPreferences(Context context,String name){
    return context.getSharedPreferences(name, context.MODE_PRIVATE);
  }

  /**
   * 缓存
   */
  public void saveSp(Context context, String prefsName, String name, String value) {
    try {
      SharedPreferences.Editor editor = getSharedPreferences(context,prefsName).edit();
      editor.putString(name, value);
      // apply() updates memory at once and writes to disk in the background, so an immediate read
      // sees the value but disk errors are not reported.
      editor.apply();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * 缓存
   */
  public void saveSp(Context context, String prefsName, String name, boolean value) {
    try {
      SharedPreferences.Editor editor = getSharedPreferences(context,prefsName).edit();
      editor.putBoolean(name, value);
      editor.apply();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取缓存信息
   */
  public String getSpData(Context context, String prefsName, String name) {
    String data = "";
    try {
      SharedPreferences preferences = getSharedPreferences(context,prefsName);
      // A missing key and any error both give "", so callers cannot tell an unset entry from an
      // empty one.
      data = preferences.getString(name, "");
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return data;
  }

  /**
   * 获取缓存信息
   */
  public boolean getBoolean(Context context, String prefsName, String name) {
    boolean data = false;
    try {
      SharedPreferences preferences = getSharedPreferences(context,prefsName);
      // A missing key and any error both give false.
      data = preferences.getBoolean(name, false);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return data;
  }

  /**
   * 根据name移除 缓存信息
   */
  public void remove(Context context, String prefsName, String name) {
    try {
      SharedPreferences.Editor editor = getSharedPreferences(context,prefsName).edit();
      editor.remove(name);
      editor.apply();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
