/*
 * Tests the statistics screen for module 1. launch starts it with the module id as a long extra
 * and waits until the progress view is gone, and rows reads each row after the header as
 * label=value. Data comes from the forum server seeded from the fixture file, or from a larger
 * copy written to a temp file. A config flag turns guest access off to reach the empty view.
 */
package com.wellaren.forum.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fling.flirt.casual.dating.hookup.app.R;
import com.wellaren.TestApplicationContext;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.ForumStatisticsItem;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.wellaren.TestApplicationContext.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    private ForumStatisticsActivity launch() {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent)
                .setup().get();
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    /** "label=value" of each row. */
    private static List<String> rows(Activity activity) {
        ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
        List<String> rows = new ArrayList<>();
        // Index 0 is the card header, so reading starts at 1.
        for (int i = 1; i < card.getChildCount(); i++) {
            rows.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText() + "="
                    + ((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText());
        }
        return rows;
    }

    @Test
    public void statisticsFromTheServer() {
        ForumStatisticsActivity activity = launch();
        assertEquals("Statistics", ((TextView) activity.findViewById(R.id.card_header_title)).getText().toString());
        assertEquals("[Threads=2, Posts=5, Members=3, Active members=2, Members online=0, Guests online=1]",
                rows(activity).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        ((ViewGroup) activity.findViewById(R.id.card_statistics_stats)).getChildAt(2).performClick();
        assertEquals("5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void digitsAreGroupedAndLongValuesCut() throws Exception {
        List<String> data = new ArrayList<>(Files.readAllLines(Paths.get("stubs/forum-data.txt")));
        // Appends posts 6 to 1234, 1229 lines in the fixture's tab-separated form, so the 5 seeded
        // posts become 1234 and the count shows a grouping comma.
        for (int i = 6; i <= 1234; i++) {
            data.add("post\t" + i + "\t1\t1");
        }
        Path file = Files.createTempFile("forum-data", ".txt");
        Files.write(file, data);
        TestApplicationContext.server.stop();
        // The restarted server listens on a new port, so the forum base URL is pointed at it again
        // before launch.
        TestApplicationContext.server = ForumServer.start(0, file);
        app.forumManager.baseUrl = "http://localhost:" + TestApplicationContext.server.port() + "/forum";
        app.metadataManager.setting.PrimaryBgColor = "DARK";
        ForumStatisticsActivity activity = launch();
        assertEquals("Posts=1,234", rows(activity).get(1));

        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager()
                .getFragments().get(0);
        // A card built by hand from one item tests the cutting without a server: the 23-character
        // value shows only its first 19 characters plus an ellipsis, while a click still toasts
        // the full value.
        ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app);
        ForumStatisticsItem item = new ForumStatisticsItem();
        item.label = "Long";
        item.value = "123,456,789,012,345,678";
        card.items = Collections.singletonList(item);
        card.init();
        ViewGroup view = activity.findViewById(R.id.card_statistics_stats);
        ((it.gmariotti.cardslib.library.view.CardViewNative) view).replaceCard(card);
        assertEquals("[Long=123,456,789,012,345...]", rows(activity).toString());
        view.getChildAt(1).performClick();
        assertEquals("123,456,789,012,345,678", ShadowToast.getTextOfLatestToast());
        TextView title = view.findViewById(R.id.card_header_title);
        // The dark theme set before launch makes the header title white.
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
    }

    @Test
    public void failureShowsTheEmptyViewThenRefreshAndResult111Reload() {
        // Turning guest statistics off makes the load fail with the server's message as a toast,
        // and the empty view replaces the card.
        TestApplicationContext.server.config.put("guestStatisticsEnabled", "0");
        ForumStatisticsActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Statistics are for members only", ShadowToast.getTextOfLatestToast());

        TestApplicationContext.server.config.put("guestStatisticsEnabled", "1");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        TestApplicationContext.server.stop();
        ShadowToast.reset();
        // With the server stopped, request 111 reloads and fails again; this time only the empty
        // view appears and no toast is shown.
        activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, Activity.RESULT_OK, null);
        waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
