package com.velberia.desikahani.desibhabhi;

import static host.Launcher.dialogs;
import static host.Launcher.idleUntil;
import static host.Launcher.loading;
import static host.Launcher.rows;
import static host.Launcher.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.velberia.desikahani.desibhabhi.ui.Activities.AboutUsActivity;
import com.velberia.desikahani.desibhabhi.ui.Activities.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the server stand-in on the given data (stubs/data.json when null) and opens home. */
    private MainActivity open(String data) throws IOException {
        File file = new File("stubs/data.json");
        if (data != null) {
            file = File.createTempFile("data", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.getBytes());
        }
        server = serve(file.getPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView appName = activity.findViewById(R.id.app_name);
        idleUntil(() -> appName.length() > 0 && !loading());
        return activity;
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void offlineAlertRetriesWithOk() throws IOException {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        server = serve("stubs/data.json");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No Internet Connection! Please Retry", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());

        shadowOf(manager).setActiveNetworkInfo(network);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView list = activity.findViewById(R.id.categoriesRecyclerView);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
