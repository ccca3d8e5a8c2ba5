/*
 * Static helpers shared across the app: a login dialog that hands the agreement-gated tap to
 * WeChatManager, a main-thread toast helper, key-sorted conversions of parameter maps to JSON and
 * strings, an MD5 request signature, and lookups of manifest metadata, version and the
 * signing-certificate digest. The dialog and other callers report messages through showText, which
 * keeps one static toast so each new message replaces the last. The three metadata getters cache
 * their first non-empty result in static fields, so later calls skip the package manager. Most
 * helpers catch Throwable or Exception and return an empty or default value instead of throwing.
 */
package com.jaltano.wallpaper.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.login.iapi.UserCallback;
import com.jaltano.wallpaper.login.model.WeChatManager;
import com.wallp.dczt.nearme.gamecenter.R;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

public class MyCommon {

  /**
   * Prefix for the log lines written by showText and printSignatureMD5.
   */
  private static String TAG = "[MyCommon]:";
  /**
   * Manifest meta-data names read by getAppKey, getAppID and getJHChannel respectively.
   */
  private static final String XML_APP_KEY = "APP_KEY";
  private static final String XML_BN_APP_ID = "APP_ID";
  private static final String XML_CHANNEL = "JUNHAI Channel";
  /**
   * Caches for the metadata getters; an empty string means not read yet, so a failed read is
   * retried on the next call.
   */
  private static String appID = "";
  private static String appKey = "";
  private static String jhChannel = "";
  /**
   * The toast most recently shown by showText, kept so the next message can cancel it first.
   */
  private static Toast toast;

  /**
   * 登录弹框
   */
  public static void showLoginDialog(Context context) {
    showLoginDialog(context, null);
  }

  /**
   * 登录弹框
   */
  public static void showLoginDialog(Context context, UserCallback callback) {
    // Inflated with no parent; the layout must contain the dismiss button, the login row and the
    // agreement checkbox looked up below, or the listeners below fail on null views.
    View view = LayoutInflater.from(context)
        .inflate(R.layout.bn_wallpaper_dialog_login, null, false);
    final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
    Button btnDismiss = view.findViewById(R.id.btn_wallpaper_dialog_dismiss);
    LinearLayout llWxLogin = view.findViewById(R.id.ll_wallpaper_dialog_wx_login_layout);
    CheckBox checkBox = view.findViewById(R.id.cb_wallpaper_agreement_check);
    //微信登录
    llWxLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The agreement checkbox gates login: while it is unchecked a tap only shows a toast and
        // WeChatManager is never called.
        if (checkBox.isChecked()) {
          // The app id passed to login comes from the init data held by InitInfo, so that data
          // must be loaded before the row is tapped.
          WeChatManager.getInstance()
              .login(context, InitInfo.getInitData().getContent().getWx_appid(),
                  new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject jsonObject) {
                      // A null result shows a generic login-error toast and ignores the code.
                      if (jsonObject == null) {
                        showText(context, "登录异常");
                        return;
                      }
                      try {
                        String msg = jsonObject.optString("msg");
                        // Code 1 is success: toast, close the dialog and let the caller refresh
                        // its user view; codes 0, 2 and 3 show the returned msg (an empty msg
                        // shows nothing, see showText); any other code is ignored.
                        switch (code) {
                          case 0:
                            showText(context, msg);
                            break;
                          // 登录成功
                          case 1:
                            showText(context, "登录成功");
                            dialog.dismiss();
                            if (callback != null) {
                              //更新用户页面
                              callback.updataUserView();
                            }
                            break;
                          case 2:
                          case 3:
                            showText(context, msg);
                            break;
                          default:
                            break;
                        }
                      } catch (Throwable e) {
                        e.printStackTrace();
                      }
                    }
                  });
        }else {
          showText(context,"必须勾选同意后才能进行登录");
        }
      }
    });

      // Each span covers its whole title text, is recoloured in updateDrawState and answers a tap
      // with a toast.
      SpannableString protocol = new SpannableString("《用户服务协议》");
      protocol.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          Toast.makeText(context,"点击用户服务协议", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void updateDrawState(TextPaint ds) {
          super.updateDrawState(ds);
          ds.setColor(Color.parseColor("#F17474"));
        }
      }, 0, protocol.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      SpannableString privacy = new SpannableString("《隐私政策》");
      privacy.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          LogUtil.d("[StartProtocolFragment] onClick privacy");
          Toast.makeText(context,"点击隐私政策", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void updateDrawState(TextPaint ds) {
          super.updateDrawState(ds);
          ds.setColor(Color.parseColor("#F17474"));
        }
      }, 0, privacy.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    //取消按钮
    btnDismiss.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // Cancelling closes the dialog first and then notifies the callback, if one was given,
        // through onLoginCancel.
        if (callback != null) {
          //取消用户登录
          callback.onLoginCancel();
        }
      }
    });
    // The window is styled after show(); the transparent background resource clears the area
    // around the dialog content.
    dialog.show();
    Window dialogWindow = dialog.getWindow();
    // 此处即是整个弹出窗口周围的颜色，使用了一个透明色的资源。
    dialogWindow.setBackgroundDrawableResource(com.bytedance.applog.R.color.colorTransparent);
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // These WRAP_CONTENT attributes are overridden by the setLayout call that follows, which fixes
    // the window at 260 by 300 dp converted to pixels by DensityUtil.
    dialogWindow.setAttributes(lp);
    //窗体大小
    dialogWindow.setLayout(DensityUtil.dip2px(context, 260),
        DensityUtil.dip2px(context, 300));
  }


  /**
   * 提示信息
   */
  public static void showText(final Context context, final String text) {
    // Posting to the main looper lets callers on any thread, such as the login callback, show a
    // toast.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        try {
          if (context == null) {
            LogUtil.d(TAG + "context is null");
            return;
          }
          // The previous toast is cancelled before the empty-text check, so a null or empty text
          // clears the old message without showing a new one.
          if (toast != null) {
            LogUtil.d(TAG + "toast is null");
            toast.cancel();
          }
          if (TextUtils.isEmpty(text)) {
            LogUtil.d(TAG + "text is empty");
            return;
          }
          toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
          toast.show();
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Wraps msg in a one-field JSON object under the key "msg", the same key the login callback
   * reads.
   */
  public static JSONObject jsonMsg(String msg) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("msg", msg);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * 使用 percentEncode 对字符串进行编码
   */
  public static String percentEncode(String value) {
    // Null and empty input both give "", as does an encoding failure.
    if (TextUtils.isEmpty(value)) {
      return "";
    }
    try {
      // URLEncoder produces form encoding, and the replacements turn it into strict
      // percent-encoding: "a b*~" becomes "a+b*%7E" and then "a%20b%2A~". A literal "+" in the
      // input is already "%2B" and is left alone.
      return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A")
          .replace("%7E", "~");
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * 将Map按着键从小到大排序后转化为JSON串
   */
  public static JSONObject getJSONForMap(Map<String, Object> map) {
    JSONObject json = new JSONObject();
    try {
      // Keys pass through a TreeSet so they are put in ascending String order, e.g. {b, a, c} goes
      // in as a, b, c. JSONObject.put with a null value removes that key, so such entries are
      // absent from the result; an exception leaves the keys added so far.
      List<String> keyList = new ArrayList<>(map.keySet());
      TreeSet<String> tree = new TreeSet<>(keyList);
      Iterator iter = tree.iterator();
      while (iter.hasNext()) {
        String key = (String) iter.next();
        json.put(key, map.get(key));
      }
    }catch (Throwable e){
      e.printStackTrace();
    }
    return json;
  }

  /**
   * 将Map的值转化为字符串，返回新的Map
   */
  public static Map<String, String> getMapString(Map<String, Object> map) {
    // Each value is converted with String.valueOf, so a null value is stored as the text "null"
    // rather than dropped as in getJSONForMap.
    Map<String, String> newMap = new HashMap<>();
    try {
      List<String> keyList = new ArrayList<>(map.keySet());
      TreeSet<String> tree = new TreeSet<>(keyList);
      Iterator iter = tree.iterator();
      while (iter.hasNext()) {
        String key = (String) iter.next();
        newMap.put(key, String.valueOf(map.get(key)));
      }
    }catch (Throwable e){
      e.printStackTrace();
    }
    return newMap;
  }

  /**
   * 字符串首字母大写
   * @param text
   * @return
   */
  public static String toUpperCaseFirstOne(String text) {

    // text must be non-null and non-empty, since charAt(0) throws otherwise; "abc" gives "Abc" and
    // "Abc" is returned unchanged.
    if (Character.isUpperCase(text.charAt(0)))

      return text;

    else

      return Character.toUpperCase(text.charAt(0)) + text.substring(1);

  }

  /**
   * 字符串首字母小写
   * @param s
   * @return
   */
  public static String toLowerCaseFirstOne(String s) {

    // Same precondition as toUpperCaseFirstOne: "Abc" gives "abc" and "abc" is returned unchanged.
    if (Character.isLowerCase(s.charAt(0)))

      return s;

    else

      return Character.toLowerCase(s.charAt(0)) + s.substring(1);

  }

  /**
   * Like getJSONForMap, but every value is stored as its String.valueOf text and the JSON is
   * returned serialised, so {n: 5} yields {"n":"5"} rather than {"n":5}.
   */
  public static String mapJsonString(HashMap<String, Object> map) {
    JSONObject json = new JSONObject();
    try {
      List<String> keyList = new ArrayList<>(map.keySet());
      TreeSet<String> tree = new TreeSet<>(keyList);
      Iterator iter = tree.iterator();
      while (iter.hasNext()) {
        String key = (String) iter.next();
        json.put(key, String.valueOf(map.get(key)));
      }
    }catch (Throwable e){
      e.printStackTrace();
    }
    return json.toString();
  }

  /**
   * 判断android app是否在前台
   */
  public static boolean isAppOnForeground(Activity activity) {
    // Returns true only when a running process named exactly as the package reports
    // IMPORTANCE_FOREGROUND; a missing manager, a null process list, no match or any exception
    // gives false.
    try {
      // Returns a list of application processes that are running on the
      // device
      ActivityManager mActivityManager = (ActivityManager) activity.getApplicationContext()
          .getSystemService(Context.ACTIVITY_SERVICE);
      String packageName = activity.getApplicationContext().getPackageName();
      if (mActivityManager != null) {
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
            null;
        if (mActivityManager != null) {
          appProcesses = mActivityManager
              .getRunningAppProcesses();
        }
        if (appProcesses == null) {
          return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
          if (appProcess.processName.equals(packageName)) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
              return true;
            }
          }
        }
      }
    }catch (Throwable e){
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 判断程序是否在前台运行
   * @param context
   * @return
   */
  public static boolean isAppOnForeground2(Activity context) {
    // Looks only at the top activity of the single most recent task and compares its package with
    // this app's; an empty task list or any exception gives false, and the exception is not
    // printed.
    try {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
      if (!taskList.isEmpty()) {
        ComponentName cn = taskList.get(0).topActivity;
        if (cn.getPackageName().equals(context.getPackageName())) {
          return true;
        }
      }
    } catch (Throwable e) {
    }
    return false;
  }

  // 判断url以&还是?拼接
  public static String getUrlMark(String url) {
    // Picks the separator for appending a query parameter: "a" gets "?", "a?x=1" splits into two
    // parts and gets "&", while "a?" splits into one part (split drops trailing empty strings) and
    // gets "" so the parameter follows the existing "?".
    if (url.contains("?")) {
      String[] source = url.split("\\?");
      return source.length >= 2 ? "&" : "";
    } else {
      return "?";
    }
  }

  // 打开google play商店
  public void openGooglePlay(Activity activity) {
    try {
      // Unlike the rest of the class this is an instance method. The store app is targeted first
      // with a market URI restricted to its package; if nothing resolves, the web details page is
      // tried, and if that has no handler either, nothing is started.
      String pkgName = activity.getPackageName();
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setData(Uri.parse("market://details?id=" + pkgName));
      intent.setPackage("com.android.vending");

      if (intent.resolveActivity(activity.getPackageManager()) != null) {
        activity.startActivity(intent);
      } else {
        intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));

        if (intent.resolveActivity(activity.getPackageManager()) != null) {
          activity.startActivity(intent);
        }
      }

    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取appId
   */
  public static String getAppID(Context context) {
    try {
      // Once cached the value is returned directly; a missing meta-data bundle or APP_ID entry
      // throws inside the try, giving "" and leaving the cache empty for a retry.
      if (!TextUtils.isEmpty(appID)) {
        return appID;
      }
      ApplicationInfo appInfo = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      appID = appInfo.metaData.get(XML_BN_APP_ID).toString();
      return appID;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * 获取appKey
   */
  public static String getAppKey(Context context) {
    try {
      // Same caching and fallback as getAppID, reading the APP_KEY entry.
      if (!TextUtils.isEmpty(appKey)) {
        return appKey;
      }
      ApplicationInfo appInfo = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      appKey = appInfo.metaData.get(XML_APP_KEY).toString();
      return appKey;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * 获取渠道号
   *
   * @param context
   * @return
   */
  public static String getJHChannel(Context context) {
    try {
      // Same caching and fallback as getAppID, reading the entry named by XML_CHANNEL.
      if (!TextUtils.isEmpty(jhChannel)) {
        return jhChannel;
      }
      ApplicationInfo appInfo = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      jhChannel = appInfo.metaData.get(XML_CHANNEL).toString();
      return jhChannel;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return "";
  }

  public static String getSign(HashMap<String, Object> taskParamMap, String securityKey) {
    String sign = "";
    try {
      // Sorted key=value pairs are joined with no separator, securityKey is appended and the
      // result is hashed by Cryptography.md5: {b:2, a:1} with key "k" becomes "a=1b=2k" before
      // hashing. A null value contributes "null".
      List<String> keyList = new ArrayList<>(taskParamMap.keySet());
      TreeSet<String> tree = new TreeSet<>(keyList);
      Iterator iter = tree.iterator();
      while (iter.hasNext()) {
        String key = (String) iter.next();
        String value = String.valueOf(taskParamMap.get(key));
        sign += key + "=" + value;
      }
      sign = sign + securityKey;
      sign = Cryptography.md5(sign);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return sign;
  }

  public static String getVersionName(Context context) {
    return getPackageInfo(context).versionName;
  }

  public static int getVersionCode(Context context) {
    return getPackageInfo(context).versionCode;
  }

  /**
   * Shared by getVersionName and getVersionCode; returns null when the lookup throws.
   */
  private static PackageInfo getPackageInfo(Context context) {
    try {
      PackageManager pm = context.getPackageManager();
      return pm.getPackageInfo(context.getPackageName(),
          PackageManager.GET_CONFIGURATIONS);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 获取程序package name
   */
  public static String getPackageName(Context context) {
    try {
      // Reads the package name back from the package manager for the context's own package,
      // falling back to "" on failure.
      return context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).packageName;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * 打印签名md5
   */
  public static void printSignatureMD5(Context context, String packageName) {
    try {
      // Logs the package name with the digest from getMD5MessageDigest, which is the text "null"
      // when the lookup failed.
      String md5 = getMD5MessageDigest(context, packageName);
      LogUtil.e(TAG + "packageName = " + packageName + " Sign MD5 =" + md5);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String getMD5MessageDigest(Context context, String packageName) {
    try {
      PackageManager pm = context.getPackageManager();
      // Only the first signing certificate is hashed, so a package signed with several
      // certificates reports just one.
      PackageInfo packageinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      Signature[] signs = packageinfo.signatures;
      Signature sign = signs[0];
      String hex;
      MessageDigest md = MessageDigest.getInstance("md5");
      md.update(sign.toByteArray());
      byte[] digest = md.digest();
      StringBuilder hexString = new StringBuilder();
      for (byte aDigest : digest) {
        // Masking with 0xFF maps a negative byte into 0..255 and single digits are zero-padded, so
        // 0x0A gives "0a" and -1 gives "ff", making 32 lowercase hex characters for the 16-byte
        // MD5.
        hex = Integer.toHexString(0xFF & aDigest);
        if (hex.length() == 1) {
          hex = "0" + hex;
        }
        hexString.append(hex);
      }
      return hexString.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // On failure the literal string "null" is returned, not a null reference.
    return "null";
  }

}
