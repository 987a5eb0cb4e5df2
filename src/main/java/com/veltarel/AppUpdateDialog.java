package com.veltarel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.veltarel.util.Util;

import java.util.Date;

/**
 * Tells the user of a new version, from the app_update answer of api/fcm. Update opens the link.
 * The app_update value itself is not used here.
 */
public class AppUpdateDialog {
    private Context context;
    private String title;
    private String message;
    private String link;

    public AppUpdateDialog(Context context, int appUpdate, String title, String message, String link) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.link = link;
    }

    /**
     * Shows the dialog and stores when, under the "previous_date" that Util.updateShow reads to
     * show it once a day.
     */
    public void showDialog() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
        Util.writeObject(context, "previous_date", new Date());
    }
}
