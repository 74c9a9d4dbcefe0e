/*
 * Shows a modal dialog built from dialog_loader over one activity, and removes it on request.
 * startLoadingDialog must run before dismissDialog, which otherwise dereferences a null dialog.
 */
package com.zallalio.fenixtexadmin.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;

import com.zallalio.fenixtexadmin.R;

public class LoadingDialog {

    Activity activity;
    AlertDialog dialog;

    public LoadingDialog(Activity myActivity) {

        activity = myActivity;
    }

    public void startLoadingDialog(){
        AlertDialog.Builder builder  = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_loader, null));

        // Back presses and outside taps leave the dialog up, so only dismissDialog closes it.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
