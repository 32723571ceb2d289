/*
 * Checks the text RootCheckerActivity shows for several Build.TAGS values; each value is set by
 * reflection before a launch and the original is restored after the test.
 */
package com.ralbelix.apkextractor

import android.os.Build
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RootCheckerTest {
    /**
     * Captured per instance, since JUnit builds a new one for each test, so restore() can put back
     * the environment's own value.
     */
    private val tags = Build.TAGS

    @After
    fun restore() = ReflectionHelpers.setStaticField(Build::class.java, "TAGS", tags)

    private fun status(t: String?): String {
        // Build.TAGS is a static final field, so it is set by reflection, and before the activity
        // is built.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", t)
        val a = Robolectric.buildActivity(RootCheckerActivity::class.java).setup().get()
        return a.findViewById<TextView>(R.id.tvRootStatus).text.toString()
    }

    @Test
    fun rootStatus() {
        assertEquals("This device is not rooted", status(tags))
        // A tag list that contains test-keys counts as rooted; null tags must not crash and count
        // as not rooted.
        assertEquals("This device is rooted", status("release-keys,test-keys"))
        assertEquals("This device is not rooted", status(null))
    }
}
