/*
 * Robolectric tests of the home screen against a local HTTP server. Each test first calls serve or
 * serveStatus, which points api.base_url at a new server, then starts MainActivity and checks its
 * rows, dialogs, toasts and started intents. With the stock data file the tests expect four
 * categories with one ad row after the third. Splicing in VERSION_1 makes the version answer
 * report 1. Dialogs are compared as text lines such as "No Data Found | OK".
 */
package com.velberia.desikahani.desibhabhi;

import static host.Launcher.dialogs;
import static host.Launcher.idleUntil;
import static host.Launcher.row;
import static host.Launcher.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.velberia.desikahani.desibhabhi.ui.Activities.AboutUsActivity;
import com.velberia.desikahani.desibhabhi.ui.Activities.SecondActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends ServerTest {

    /** Opens home and waits for the list and the version check. */
    private MainActivity open() {
        // Waiting for app_name to have text is the sign used here that loading has finished.
        MainActivity activity = start(MainActivity.class, null);
        TextView appName = activity.findViewById(R.id.app_name);
        idleUntil(() -> appName.length() > 0);
        return activity;
    }

    /**
     * Clicks a button on the most recent dialog, then idles the main looper so the click's effects
     * run before the next assertion.
     */
    private static void press(int buttonId) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineAlertRetriesWithOk() throws IOException {
        // A null argument serves the stock stubs/data.json.
        serve(null);
        // Starts offline and keeps the real network so it can be restored later.
        NetworkInfo network = setNetwork(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, the only dialog is the retry prompt.
        assertEquals(Arrays.asList("No Internet Connection! Please Retry | OK"), dialogs());

        // The network comes back before OK is pressed, so the retry reaches the server.
        setNetwork(network);
        press(AlertDialog.BUTTON_POSITIVE);
        RecyclerView list = activity.findViewById(R.id.categoriesRecyclerView);
        idleUntil(() -> list.getAdapter() != null);
        // 5 is the four categories plus the one ad row.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void listsCategoriesWithAdRowsAndAsksForTermsUntilAccepted() throws IOException {
        serve(null);
        MainActivity activity = open();
        // The ad row sits at index 3, and each count is shown as the data gives it.
        assertEquals(Arrays.asList("Folk Tales | 2", "Village Life | 1", "Travel | 1", "ad", "Festivals | 1"),
                rows(activity.findViewById(R.id.categoriesRecyclerView)));
        assertEquals("Stories", ((TextView) activity.findViewById(R.id.nav_app_name)).getText().toString());
        // Exactly one view, the banner, is added to banner_container.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.banner_container)).getChildCount());
        // Version 1 is no update: the terms prompt is the only dialog.
        assertEquals(1, dialogs().size());
        assertTrue(dialogs().get(0).startsWith("Terms of Services | By using this app"));

        // Accepting the terms closes the prompt. The second open shows no dialog, so the
        // acceptance outlives the activity.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialogs().isEmpty());
        open();
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void reportsEmptyListServerMessageAndFailure() throws IOException {
        // An empty first_question array ends in "No Data Found".
        serve("{" + VERSION_1 + ", \"first_question\": []}");
        open();
        assertTrue(dialogs().contains("No Data Found | OK"));

        // Without a first_question entry the server answers with a message, and the screen shows
        // that message as its alert.
        serve("{" + VERSION_1 + "}");
        open();
        assertTrue(dialogs().contains("Unknown method: first_question | OK"));

        // With the server stopped, the request fails and the generic error alert appears.
        server.stop();
        start(MainActivity.class, null);
        assertTrue(dialogs().contains("Internal Server Error | OK"));

        // Resets the dialog record so the last assertion sees only this run's dialogs. A 500
        // answer is expected to give both a toast and exactly one alert.
        ShadowDialog.reset();
        serveStatus(500);
        start(MainActivity.class, null);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Check your Internet Connection or Mobile Date", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Internal Server Error | OK"), dialogs());
    }

    @Test
    public void newerVersionShowsUpdateDialogThatOpensTheStore() throws IOException {
        // new_version "1.5" is expected to bring up the update dialog alongside the terms prompt.
        serve("{\"get_version_name\": [{\"new_version\": \"1.5\", \"main_id\": \"1\"}], \"first_question\": []}");
        MainActivity activity = open();
        Dialog update = null;
        // The update dialog is picked out by its button, since other dialogs are also shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.btn_upadate_now) != null) {
                update = dialog;
            }
        }
        // The dialog cannot be cancelled. Its button opens the store's market URI and leaves the
        // dialog showing.
        assertFalse(shadowOf(update).isCancelable());
        update.findViewById(R.id.btn_upadate_now).performClick();
        assertEquals(Uri.parse("market://details?id=com.velberia.desikahani.desibhabhi"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(update.isShowing());

        // With 1.5 installed, the same answer asks for no update.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.5";
        // Resets so that only dialogs from the next open are checked.
        ShadowDialog.reset();
        open();
        // With the installed version equal to 1.5, none of the new dialogs may have the update
        // button.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.btn_upadate_now));
        }
    }

    @Test
    public void drawerEntriesAndMenuItemsOpenAboutStoreShareAndMoreApps() throws IOException {
        serve(null);
        MainActivity activity = open();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Each entry is clicked first as a view, then fired through the drawer menu. Both routes
        // must start the same four intents in the same order.
        int[] entries = {R.id.nav_about, R.id.nav_rate, R.id.nav_share, R.id.nav_more_apps};
        List<String> opened = new ArrayList<>();
        for (int entry : entries) {
            activity.findViewById(entry).performClick();
            opened.add(describe(shadowOf(activity).getNextStartedActivity()));
        }
        for (int entry : entries) {
            navigationView.getMenu().performIdentifierAction(entry, 0);
            opened.add(describe(shadowOf(activity).getNextStartedActivity()));
        }
        List<String> expected = Arrays.asList(AboutUsActivity.class.getName(),
                "/store/apps/details com.velberia.desikahani.desibhabhi",
                "share Read these stories with me in the Stories app.",
                "/store/apps/developer Sample Developer");
        assertEquals(expected, opened.subList(0, 4));
        assertEquals(expected, opened.subList(4, 8));
    }

    /**
     * Turns an intent into a comparable string. A chooser becomes "share " plus the inner intent's
     * text, an intent with data becomes its path plus its id query parameter, and anything else
     * becomes its target class name.
     */
    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return "share " + ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        }
        return intent.getData() == null ? intent.getComponent().getClassName()
                : intent.getData().getPath() + " " + intent.getData().getQueryParameter("id");
    }

    /** Runs the drawer's slide frame by frame, as drawing does on a device. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms each advance about 0.96 s, calling computeScroll each frame so the
        // slide actually moves.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesTheDrawerThenNeedsTwoPressesWithinTwoSeconds() throws IOException {
        serve(null);
        MainActivity activity = open();
        // Closes the terms prompt before the drawer and back presses are tested.
        press(AlertDialog.BUTTON_POSITIVE);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Both buttons must open the drawer, and a back press must close it without finishing the
        // activity.
        for (int button : new int[]{R.id.btn_drawerMenu, R.id.menu_icon}) {
            activity.findViewById(button).performClick();
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            activity.onBackPressed();
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }
        // The first back press with the drawer closed only shows a toast. After waiting 2.1 s,
        // past the two-second window, the next press again only warns, and a press right after
        // that finishes the activity.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryTapOpensItsQuestions() throws IOException {
        serve(null);
        MainActivity activity = open();
        // Row 4 is Festivals because index 3 is the ad row; it opens SecondActivity with id "4".
        row(activity.findViewById(R.id.categoriesRecyclerView), 4).performClick();
        assertOpened(activity, SecondActivity.class, "4", "Festivals");

        // No version answer: no interstitial was requested, and the tap still opens the list.
        serve("{\"first_question\": [{\"id\": \"1\", \"question\": \"Folk Tales\"}]}");
        // This data has no version answer, and the tap on row 0 must still open the list.
        activity = start(MainActivity.class, null);
        row(activity.findViewById(R.id.categoriesRecyclerView), 0).performClick();
        assertOpened(activity, SecondActivity.class, "1", "Folk Tales");
    }
}
