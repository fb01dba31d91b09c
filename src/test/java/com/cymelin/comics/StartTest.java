package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cymelin.comics.activities.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsAndHomeOpensWithToolbarAndList() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CymelinApplication);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Toolbar toolbar = (Toolbar) home.findViewById(R.id.cymelin_nav_bar);
        assertNotNull(toolbar);
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.nav_register_button).getVisibility());
        assertNotNull((RecyclerView) home.findViewById(R.id.main_recycler_view));
    }
}
