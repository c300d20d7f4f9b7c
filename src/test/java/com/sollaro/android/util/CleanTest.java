/*
 * Builds a small tree, runs Clean's two unbind methods on it and on null, and checks the result.
 * The tree is a FrameLayout holding a LinearLayout with an ImageView (with a drawable and a click
 * listener), plus a ListView. The asserts require the nested groups to be emptied and the image to
 * lose its drawable and listener. The null calls must return without throwing.
 */
package com.sollaro.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanTest {

    @Test
    public void unbindsNestedViewsAndListsAndIgnoresNull() {
        Application context = ApplicationProvider.getApplicationContext();
        FrameLayout root = new FrameLayout(context);
        LinearLayout inner = new LinearLayout(context);
        ImageView image = new ImageView(context);
        image.setImageDrawable(new ColorDrawable(0xFF00FF00));
        image.setOnClickListener(v -> { });
        inner.addView(image);
        root.addView(inner);
        ListView list = new ListView(context);
        // An AdapterView throws if removeAllViews is called on it, so this sibling checks that
        // unbinding copes with a list and still empties root.
        root.addView(list);

        Clean.unbindViewGroupReferences(root);
        Clean.unbindViewGroupReferences(null);
        Clean.unbindViewReferences(null);

        assertEquals(0, root.getChildCount());
        assertEquals(0, inner.getChildCount());
        assertNull(image.getDrawable());
        assertFalse(image.hasOnClickListeners());
    }
}
