package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velberia.desikahani.desibhabhi.MainActivity;
import com.velberia.desikahani.desibhabhi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * Stand-in for the Android host: starts the server stand-in, launches MainActivity under
 * Robolectric as Android would, lets the main looper run until the answers are in, and prints what
 * the home screen holds. Run: mvn test -Dtest=Launcher (-Dstub.data=FILE for another data file).
 * Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Starts the server stand-in on a free loopback port and points RestClient at it. */
    public static AppServer serve(String dataFile) throws IOException {
        AppServer server = new AppServer(Paths.get(dataFile), 0);
        System.setProperty("api.base_url", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the visible TextViews under view, joined by " | ". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join(" | ", texts);
    }

    /** Each row of the list as it is bound: its texts, or "ad" for an ad row. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            rows.add(adapter.getItemViewType(i) == 1 ? "ad" : texts(row(list, i)));
        }
        return rows;
    }

    /** Row position of the list, made and bound by its adapter. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Whether a "Loading..." dialog is on screen, as while a screen waits for the server. */
    public static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The texts of every dialog on screen. */
    public static List<String> dialogs() {
        List<String> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(texts(dialog.getWindow().getDecorView()));
            }
        }
        return dialogs;
    }

    @Test
    public void home() throws IOException {
        AppServer server = serve(System.getProperty("stub.data", "stubs/data.json"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView appName = activity.findViewById(R.id.app_name);
        RecyclerView list = activity.findViewById(R.id.categoriesRecyclerView);
        idleUntil(() -> appName.length() > 0 && !loading());
        System.out.println("App name: " + appName.getText());
        for (String row : rows(list)) {
            System.out.println("Row: " + row);
        }
        for (String dialog : dialogs()) {
            System.out.println("Dialog: " + dialog);
        }
        server.stop();
    }
}
