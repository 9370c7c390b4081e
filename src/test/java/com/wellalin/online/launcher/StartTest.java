package com.wellalin.online.launcher;

import static org.junit.Assert.assertNotNull;

import com.wellalin.online.launcher.activity.LauncherActivity;

import id.sidecity.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityShowsItsContainer() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.fragment_container));
    }
}
