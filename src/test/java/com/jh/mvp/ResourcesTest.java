/*
 * Two quick checks that run under a plain Application, so the app's own startup does not run. The
 * first checks that a layout inflated by its R id holds the expected child views and that a string
 * id maps back to its entry name. The second checks how TimeUtils.getAgeLevByAge bands ages.
 */
package com.jh.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.jh.mvp.common.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource table built by aapt answers the ids R.java was compiled with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void layoutInflatesByItsRJavaId() {
        Application app = RuntimeEnvironment.getApplication();
        View main = LayoutInflater.from(app).inflate(R.layout.main_activity, null);
        assertNotNull(main.findViewById(R.id.ctrl));
        assertNotNull(main.findViewById(R.id.content_frame));
        // The reverse lookup from id to entry name fails if the ids in R and the resource table
        // disagree.
        assertEquals("app_name", app.getResources().getResourceEntryName(R.string.app_name));
    }

    @Test
    public void ageLevelsBandTheAge() {
        // Boundaries as asserted: 0 and 3 give 1, 4 gives 2, 9 gives 3 and 10 gives 4. Ages 5 to 8
        // are not checked.
        assertEquals(1, TimeUtils.getAgeLevByAge(0));
        assertEquals(1, TimeUtils.getAgeLevByAge(3));
        assertEquals(2, TimeUtils.getAgeLevByAge(4));
        assertEquals(3, TimeUtils.getAgeLevByAge(9));
        assertEquals(4, TimeUtils.getAgeLevByAge(10));
    }
}
