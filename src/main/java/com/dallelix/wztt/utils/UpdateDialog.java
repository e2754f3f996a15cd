/*
 * Shows a confirm dialog for clearing a screen's data and picks the clear method by the activity's
 * type.
 */
package com.dallelix.wztt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dallelix.wztt.activity.MessageActivity;
import com.dallelix.wztt.activity.ReadRecordActivity;
import com.dallelix.wztt.activity.SearchActivity;

public class UpdateDialog {

    /**
     * Asks msg; 确定 runs the clear of the screen that asked.
     */
    public static void baseDialog(final Activity activity, String msg) {
        // Built and shown at once on the given activity, so that activity must still be showing.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only these three screens are handled; for any other activity 确定 just
                        // closes the dialog. The dialog is dismissed before the clear runs.
                        if (activity instanceof MessageActivity) {
                            ((MessageActivity) activity).clearData();
                        } else if (activity instanceof ReadRecordActivity) {
                            ((ReadRecordActivity) activity).clearData();
                        } else if (activity instanceof SearchActivity) {
                            ((SearchActivity) activity).clearHistoryData();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消 closes the dialog and clears nothing.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
