/*
 * Robolectric tests for the list, details and about screens against the same local server. Each
 * test checks a screen's text and tap targets, then how it reacts to a status-500 answer. The
 * texts, rows and row helpers turn views into strings and clickable rows for the assertions.
 */
package com.velberia.desikahani.desibhabhi.ui.Activities;

import static host.Launcher.dialogs;
import static host.Launcher.row;
import static host.Launcher.rows;
import static host.Launcher.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.velberia.desikahani.desibhabhi.R;
import com.velberia.desikahani.desibhabhi.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

public class ScreensTest extends ServerTest {

    @Test
    public void secondListsTheCategorysQuestionsAndOpensTheTappedOne() throws IOException {
        serve(null);
        // Category "1" is expected to list two questions under the heading "Folk Tales".
        SecondActivity activity = start(SecondActivity.class, intent(SecondActivity.class, "1", "Folk Tales"));
        assertEquals("Folk Tales", texts(activity.findViewById(R.id.heading_text)));
        assertEquals(Arrays.asList("The Clever Crow", "The Lion and the Mouse"), rows(activity.findViewById(R.id.question_recycler_view)));
        // Row 1 opens the details screen for id "12", with that question's text.
        row(activity.findViewById(R.id.question_recycler_view), 1).performClick();
        assertOpened(activity, DetailsActivity.class, "12", "The Lion and the Mouse");

        // Category "9" has no questions, so the empty result brings the "No Data Found" alert.
        start(SecondActivity.class, intent(SecondActivity.class, "9", null));
        assertTrue(dialogs().contains("No Data Found | OK"));

        // A 500 answer with no body goes through onFailure to the generic error alert.
        serveStatus(500);
        start(SecondActivity.class, intent(SecondActivity.class, "1", "Folk Tales"));
        assertTrue(dialogs().contains("Internal Server Error | OK"));
    }

    @Test
    public void firstListsCategoriesAndOpensTheTappedRow() throws IOException {
        serve(null);
        FirstActivity activity = start(FirstActivity.class, null);
        // This screen lists the category names alone, without counts or an ad row.
        assertEquals(Arrays.asList("Folk Tales", "Village Life", "Travel", "Festivals"), rows(activity.findViewById(R.id.question_recycler_view)));
        row(activity.findViewById(R.id.question_recycler_view), 2).performClick();
        // Row 2 is Travel; it opens SecondActivity with id "3" and no question extra.
        assertOpened(activity, SecondActivity.class, "3", null);

        serveStatus(500);
        start(FirstActivity.class, null);
        assertTrue(dialogs().contains("Internal Server Error | OK"));
    }

    @Test
    public void detailsShowsTheAnswerAndReadsItAloudOnTap() throws IOException {
        serve(null);
        DetailsActivity activity = start(DetailsActivity.class, intent(DetailsActivity.class, "11", "The Clever Crow"));
        String answer = "A thirsty crow dropped pebbles into a jug until the water rose high enough to drink.";
        // The heading and the answer are read together through heading_text's parent.
        assertEquals("The Clever Crow | " + answer, texts((View) activity.findViewById(R.id.heading_text).getParent()));
        View play = activity.findViewById(R.id.play_image_view);
        View pause = activity.findViewById(R.id.pause_image_view);

        // The first tap speaks the answer and swaps play for pause. The second stops the speech
        // and swaps them back.
        activity.findViewById(R.id.play_pause).performClick();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(answer, speech.getLastSpokenText());
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(play.getVisibility(), pause.getVisibility()));

        activity.findViewById(R.id.play_pause).performClick();
        assertTrue(speech.isStopped());
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(play.getVisibility(), pause.getVisibility()));

        serveStatus(500);
        start(DetailsActivity.class, intent(DetailsActivity.class, "11", "The Clever Crow"));
        assertTrue(dialogs().contains("Internal Server Error | OK"));
    }

    @Test
    public void detailsOfflineSaysSoAndAsksNothing() throws IOException {
        serve(null);
        // Offline, the details screen shows a toast, opens no dialog and hides its play control.
        setNetwork(null);
        DetailsActivity activity = start(DetailsActivity.class, intent(DetailsActivity.class, "11", "The Clever Crow"));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.play_pause).getVisibility());
    }

    @Test
    public void aboutShowsTheServersInfoAndGoesBack() throws IOException {
        serve(null);
        AboutUsActivity activity = start(AboutUsActivity.class, null);
        // The about screen's texts, in view order, come from the server's data.
        assertEquals("About Us | Stories | Stories | 1.0 | hello@example.com | +1 555 0100 | +1 555 0101 | Sample Developer"
                        + " | Short stories for every day | 1 Example Street, Springfield"
                        + " | A small collection of short stories, read on screen or aloud.",
                texts(activity.findViewById(android.R.id.content)));
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());

        // An empty get_about_info answer ends in the "0 found" alert.
        serve("{\"get_about_info\": []}");
        start(AboutUsActivity.class, null);
        assertTrue(dialogs().contains("0 found | OK"));

        // For a 500 answer only the toast is checked.
        serveStatus(500);
        start(AboutUsActivity.class, null);
        assertEquals("Check your Internet Connection or Mobile Date", ShadowToast.getTextOfLatestToast());
    }
}
