package com.pririmex.alainalhasadroqia;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pririmex.alainalhasadroqia.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README), kept out of the test suite: opens the app as the launcher does and
 * prints the toolbar title and the track list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHarness.launch();
        System.out.println(((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        ListView list = AppHarness.list(activity);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.textViewTrackName);
            System.out.println((i + 1) + ". " + title.getText());
        }
    }
}
