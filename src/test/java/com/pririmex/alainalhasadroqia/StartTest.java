/*
 * Launches MainActivity through AppHarness under Robolectric and checks the first screen: the
 * toolbar title, the four-track catalog, the fourth row's icons and the ads fragment. A second
 * test rebuilds the screen after setup and checks that the ads container still holds exactly one
 * view.
 */
package com.pririmex.alainalhasadroqia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pririmex.alainalhasadroqia.activity.MainActivity;
import com.pririmex.alainalhasadroqia.fragment.AdsFragment;
import com.pririmex.alainalhasadroqia.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsAppNameAndCatalog() throws Exception {
        MainActivity activity = AppHarness.launch();

        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = AppHarness.list(activity);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Al-Fatiha", ((Track) list.getAdapter().getItem(0)).getTitle());
        // Index 3 is the last of the four rows, so this needs the list to have laid out every
        // item.
        View row = list.getChildAt(3);
        assertEquals("An-Nas", ((TextView) row.findViewById(R.id.textViewTrackName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.trackImageView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.downloadedImageView).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ads) instanceof AdsFragment);
    }

    @Test
    public void recreatedScreenKeepsOneBannerAd() throws Exception {
        // Recreating after setup builds the activity a second time, so a banner added again on
        // recreation would make the count below 2.
        MainActivity activity = (MainActivity) AppHarness.controller().setup().recreate().get();

        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ads)).getChildCount());
    }
}
