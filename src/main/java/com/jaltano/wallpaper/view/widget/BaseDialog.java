/*
 * Base class for dialog fragments: it builds a borderless dialog window and leaves the content
 * layout to subclasses through getLayoutResId. Flags, bundle and callback must be set before show,
 * because onCreateDialog reads them once and caches the dialog it builds. Releasing the back key
 * calls onBackPressed, which pops the child fragment back stack or dismisses; dismiss also pops
 * the host back stack by this fragment's tag. getCallBack and getBundleInfo never return null, so
 * subclasses can use them without checks.
 */
package com.jaltano.wallpaper.view.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.utils.LogUtil;

import org.json.JSONObject;

public abstract class BaseDialog extends DialogFragment {
    private Dialog dialog;
    private FrameLayout root;
    /**
     * While false, releasing the back key is consumed and ignored, so the back key cannot close
     * the dialog.
     */
    protected boolean mBackPressEnabled = true;
    private boolean mEnableTouchCancel = false;
    private ICallback callBack;
    private Bundle bundleInfo;
    private String viewType = "";
    //增加自定义dialog 如果是全屏
    private boolean isFullScreen = false;
    //如果可以输入文本，话话框的样式是不一样的
    private boolean isShowEditText = false;
    /**
     * A drawable or colour resource id; if applying it fails, a transparent background is used
     * instead.
     */
    private int dialogBackgroundColor = android.R.color.transparent;

    public void setBackPressEnabled(boolean enabled) {
        mBackPressEnabled = enabled;
    }

    public void setEnableTouchCancel(boolean flag) {
        mEnableTouchCancel = flag;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setCallBack(ICallback callBack) {
        this.callBack = callBack;
    }

    public void setBundleInfo(Bundle bundleInfo) {
        this.bundleInfo = bundleInfo;
    }

    /**
     * Needs the dialog from onCreateDialog; before that call, dialog is still null.
     */
    public void setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public void setShowEditText(boolean showEditText) {
        isShowEditText = showEditText;
    }

    public void setInputText(String text) {
    }

    public void setDialogBackgroundColor(int dialogBackgroundColor) {
        this.dialogBackgroundColor = dialogBackgroundColor;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container; DialogFragment places the returned view itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // Returns the cached dialog, so setters called after the first build no longer change
            // its theme or touch-cancel setting.
            if (dialog != null) return dialog;
            root = new FrameLayout(getActivity());
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Text input uses the Holo dialog theme. Otherwise either a host window with
            // FLAG_FULLSCREEN or isFullScreen gives the full-screen Holo Light theme, and the
            // plain default is used only when neither holds.
            if (isShowEditText) {
                dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog);
            } else {
                // 全屏问题
                if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);

                } else {
                    if (isFullScreen) {
                        dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
                    } else {
                        dialog = new Dialog(getActivity());
                    }
                }
            }
            dialog.setCanceledOnTouchOutside(mEnableTouchCancel);
            // The title feature has to be requested before setContentView below, or the platform
            // rejects the request.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(root);
            try {
                dialog.getWindow().setBackgroundDrawableResource(dialogBackgroundColor);
            } catch (Throwable e) {
                e.printStackTrace();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            //全屏
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            //返回键
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts on the release only; the press and all other keys return false and take
                    // the default path. Consuming the release in both branches keeps the dialog's
                    // own back handling from also running.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (mBackPressEnabled) {
                            BaseDialog.this.onBackPressed();
                            return true;
                        } else {
                            if (!mBackPressEnabled) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        } catch (Throwable e) {
            // On failure, the dialog built so far is returned, which may be null or missing later
            // settings.
            e.printStackTrace();
        }
        return dialog;
    }

    protected void onBackPressed() {
        try {
            // With more than one child entry the top one is popped; with one or none the whole
            // dialog is dismissed.
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                getChildFragmentManager().popBackStackImmediate();
            } else {
                LogUtil.d("最后一个Fragment");
                dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        // dismiss Fragment
        try {
            // Pops the host's back stack down to an entry named by this dialog's tag, if there is
            // one; the host's other entries stay. Each step has its own try, so a failure here
            // still lets super.dismiss run.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStackImmediate(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout resource that onCreateView inflates as the dialog's content.
     */
    protected abstract int getLayoutResId();

    public ICallback getCallBack() {
        // With no callback set, returns a new callback that only logs, so callers never get null.
        if (callBack == null) {
            return new ICallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    LogUtil.d("[BaseDialog] getCallBack == null");
                }
            };
        }
        return callBack;
    }

    public Bundle getBundleInfo() {
        // Creates and keeps an empty bundle on first use, so lookups such as getString return null
        // and getBoolean returns false.
        if (bundleInfo == null) {
            bundleInfo = new Bundle();
        }
        return bundleInfo;
    }

    /**
     * 设置dialog大小，不大于0时填满
     *
     * @param w
     * @param h
     */
    public void setDialogSize(int w, int h) {
        try {
            // For example, 0 and 600 give a window of full width and 600 pixels in height.
            if (w <= 0) {
                w = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (h <= 0) {
                h = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            dialog.getWindow().setLayout(w, h);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
