/*
 * Static helpers for screens. One checks connectivity through the active network, one shows a
 * one-button alert that cannot be cancelled, with an optional callback on OK, and one hides the
 * soft keyboard. alertBox is alertBoxWithListener with a null listener, so its OK only closes the
 * dialog.
 */
package com.velberia.desikahani.desibhabhi.services;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

/**
 * Helpers every screen uses: the network check, alerts and hiding the keyboard.
 */
public class CustomUtilsServices {

    /**
     * Called after OK is pressed; the dialog closes whether or not a listener was given.
     */
    public interface OnAlertClickListener {
        void OnOkClick();
    }

    /**
     * Returns false both when there is no active network and when one exists but is not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void alertBox(String message, Context context) {
        alertBoxWithListener(message, context, null);
    }

    /**
     * Shows message with an OK button; OK calls listener.OnOkClick when a listener is given.
     */
    public static void alertBoxWithListener(String message, Context context, final OnAlertClickListener listener) {
        // Because the dialog is not cancelable, back presses and taps outside it leave it showing,
        // and OK is the only way to close it. The context has to be one that can show a dialog
        // window, such as an Activity.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With a null listener, OK just dismisses the dialog.
                        if (listener != null) {
                            listener.OnOkClick();
                        }
                    }
                })
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view's window token is used, so the hide request still
        // targets this activity's window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
