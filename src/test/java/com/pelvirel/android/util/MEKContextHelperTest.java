/*
 * Checks the resource lookups of MEKContextHelper against the app's own resources under
 * Robolectric.
 */
package com.pelvirel.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MEKContextHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void looksUpByPrefixInOrder() {
        // Each name is the prefix plus the number zero-padded to four digits, from 29 to 31
        // inclusive. dot0029 and dot0030 exist, dot0031 does not and gives id 0, and a start above
        // the end gives null.
        ArrayList<Integer> ids = MEKContextHelper.getIdentifierByPrefix(context, "drawable", "dot", 29, 31, 4);
        assertEquals(MEKContextHelper.getIdentifier(context, "drawable", "dot0029"), (int) ids.get(0));
        assertEquals(MEKContextHelper.getIdentifier(context, "drawable", "dot0030"), (int) ids.get(1));
        assertTrue(ids.get(0) != 0 && ids.get(1) != 0);
        assertEquals(0, (int) ids.get(2));
        assertNull(MEKContextHelper.getIdentifierByPrefix(context, "drawable", "dot", 2, 1, 4));
    }

    /**
     * The expected exception comes from the second call, where a missing string name throws
     * Resources.NotFoundException. The first assertion must pass for the test to reach that call.
     */
    @Test(expected = Resources.NotFoundException.class)
    public void stringsByName() {
        assertEquals("LorvaLor Tappers Universe", new MEKContextHelper(context).getResourceString("app_name"));
        MEKContextHelper.getResourceString(context, "no_such_string");
    }
}
