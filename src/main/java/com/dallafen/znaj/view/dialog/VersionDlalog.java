/*
 * Shows a two-button prompt dialog without a title and reports a confirm tap to the caller. The
 * Dialog is created once in the constructor, and each versionDlalog call inflates fresh content
 * for it and shows it.
 */
package com.dallafen.znaj.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallafen.znaj.R;

/**
 * 版本检测
 */

public class VersionDlalog {
    private Context mContext;
    private LayoutInflater inflater;
    private Dialog redialog;

    public interface OnCallBackManager {
        void onClickManager();
    }

    private OnCallBackManager onCallBackManager;

    public void setOnCallBackManager(OnCallBackManager onCallBackManager) {
        this.onCallBackManager = onCallBackManager;
    }

    public VersionDlalog(Context context) {
        this.mContext = context;
        redialog = new Dialog(context, R.style.NoDialogTitle);
        inflater = LayoutInflater.from(mContext);
    }

    public void versionDlalog() {
        View view = inflater.inflate(R.layout.diglog_prompt_layout, null);
        TextView quxiao = view.findViewById(R.id.dialog_prompt_no);
        TextView queding = view.findViewById(R.id.dialog_prompt_yes);
        redialog.setContentView(view);
        // Back presses and outside taps do not close it, so only the two buttons can dismiss the
        // dialog.
        redialog.setCancelable(false);
        redialog.show();
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog and reports nothing.
                redialog.dismiss();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the callback runs; setOnCallBackManager must be called
                // before this button is tapped.
                redialog.dismiss();
                onCallBackManager.onClickManager();
            }
        });
    }
}
