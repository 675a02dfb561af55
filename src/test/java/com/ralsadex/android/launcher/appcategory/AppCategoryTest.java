/*
 * Checks the two lookups: from a package name to a category key, then from that key to its display
 * name and its group, read from the app's own resources.
 */
package com.ralsadex.android.launcher.appcategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A package gets its category from the shipped pre_app_category.db. */
@RunWith(RobolectricTestRunner.class)
public class AppCategoryTest {

    @Test
    public void packageGetsItsCategoryAndGroup() {
        Context context = RuntimeEnvironment.getApplication();
        PreAppCategoryManager manager = new PreAppCategoryManager(context);
        String category = manager.queryPreCategoryByPkg("com.android.chrome");
        assertEquals(CategoryList.CATEGORY_BROWSER, category);
        // A package missing from the data yields null, while an unknown category key falls back to
        // the Others group rather than failing.
        assertNull(manager.queryPreCategoryByPkg("org.example.unknown"));

        CategoryList list = new CategoryList(context);
        assertEquals("Browsers", list.getStringForCategory(category));
        assertEquals("Utilities", list.getGroupNameForCategory(category));
        assertEquals("Others", list.getGroupNameForCategory("NO_SUCH_KEY"));
    }
}
