/*
 * A modal loading indicator: a Dialog using the HKDialogLoading style that, when created, adds an
 * indeterminate ProgressBar drawn with rotate_progress, centered and full width, and does not
 * close on touches outside it. The back key cancels and dismisses it.
 */
package com.dallafen.znaj.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dallafen.znaj.R;

public class DialogLoad extends Dialog {
    ProgressBar progressBar;
    Context context;
    private CountDownTimer countDownTimer;
    public DialogLoad(Context context) {
        super(context, R.style.HKDialogLoading);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, which is why this
        // comes ahead of addContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(-1);
        super.onCreate(savedInstanceState);
        progressBar = new ProgressBar(context);//加载进度条
        Drawable d = context.getResources().getDrawable(
                R.drawable.rotate_progress);
        progressBar.setIndeterminateDrawable(d);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity= Gravity.CENTER;
        addContentView(progressBar, params);
        setCanceledOnTouchOutside(false);//点击对话框外部不取消
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            dismiss();
        }
        // Returns true only for the back key, marking it handled; every other key yields false
        // without reaching super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void show() {
        super.show();
    }
}
