package com.wellaren.forum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fling.flirt.casual.dating.hookup.app.R;
import com.wellaren.TestApplicationContext;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.wellaren.TestApplicationContext.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForumScreensTest {
    static List<String> rows(View card) {
        List<String> labels = new ArrayList<>();
        ViewGroup group = (ViewGroup) card;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView label = group.getChildAt(i).findViewById(R.id.row_label);
            labels.add(label != null ? label.getText().toString()
                    : ((TextView) group.getChildAt(i).findViewById(R.id.card_header_title)).getText().toString());
        }
        return labels;
    }

    @Test
    public void guestCardsWithoutServer() {
        TestApplicationContext.server.stop();
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        assertEquals("[Account, Sign in]", rows(activity.findViewById(R.id.card_account)).toString());
        assertEquals("[Forum, Statistics]", rows(activity.findViewById(R.id.card_forum)).toString());
    }

    @Test
    public void guestCardsFromServer() {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        assertEquals("[Account, Sign in, Sign up]", rows(activity.findViewById(R.id.card_account)).toString());
        assertEquals("[Forum, People, Statistics]", rows(activity.findViewById(R.id.card_forum)).toString());
    }
}
