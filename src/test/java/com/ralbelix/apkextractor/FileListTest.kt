/*
 * Drives FileListActivity, a folder picker that starts at "current_path". It lists folders before
 * files and moves into and out of folders. It also creates folders through a dialog and opens
 * files with a FileProvider chooser. One menu item saves the shown folder back to "current_path".
 * Listing runs in an AsyncTask whose work is queued on a paused executor, so every step idles the
 * main looper and that executor in turn until both are empty.
 */
package com.ralbelix.apkextractor

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.*
import android.widget.*
import androidx.core.content.FileProvider
import com.ralbelix.apkextractor.model.FileItem
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.*
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class FileListTest {
    private val root get() = Environment.getExternalStorageDirectory()
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("app_pref", 0)!!
    /**
     * Holds the activity from the latest open(); list, bar, names, row and tap all read it.
     */
    private lateinit var a: FileListActivity

    // FileListTask finishes in idle(), after the launch.
    private val tasks = PausedExecutorService()
    /**
     * The executor is swapped before each test, so task bodies wait in tasks instead of running at
     * once.
     */
    @Before fun pause() = ShadowPausedAsyncTask.overrideExecutor(tasks)
    @After fun stop() = tasks.shutdown()

    private fun idle() {
        // Task results post to the main looper, and looper work can start new tasks, so the loop
        // repeats until runAll finds nothing queued.
        do shadowOf(Looper.getMainLooper()).idle() while (tasks.runAll() > 0)
    }

    private fun open(dir: File): FileListActivity {
        // The activity reads its starting folder from preferences, so the value is committed
        // before the build.
        prefs.edit().putString("current_path", dir.path).commit()
        a = Robolectric.buildActivity(FileListActivity::class.java).setup().get()
        return a.also { idle() }
    }

    private val list get() = a.findViewById<ListView>(R.id.folder_list)
    private val bar get() = a.supportActionBar!!.title.toString()
    private fun names() = (0 until list.count).map { (list.adapter.getItem(it) as FileItem).name }
    /**
     * Asking the adapter for a fresh view with no convertView gives a row whose icon and texts can
     * be inspected.
     */
    private fun row(i: Int) = list.adapter.getView(i, null, list)
    private fun tap(name: String) {
        val i = names().indexOf(name)
        list.performItemClick(row(i), i, 0)
        idle()
    }

    @Test fun browsesFoldersAndSelectsOne() {
        val home = File(root, "Home")
        File(home, "b_dir").mkdirs()
        File(home, "A.txt").writeText("hello")
        File(home, "a_dir").mkdirs()
        open(home)
        assertEquals("Home", bar)
        // Folders precede files even though "A.txt" would sort first by name.
        assertEquals(listOf("a_dir", "b_dir", "A.txt"), names())
        val icon = { i: Int -> shadowOf(row(i).findViewById<ImageView>(R.id.explorer_resIcon).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.ic_folder, R.drawable.ic_file), listOf(icon(0), icon(2)))
        // The meta text starts with the size, five bytes for "hello", then two spaces and more
        // text.
        assertTrue(row(2).findViewById<TextView>(R.id.explorer_resMeta).text.startsWith("5 B  "))

        tap("b_dir")
        assertEquals("b_dir" to listOf<String>(), bar to names())
        // Back climbs to the parent folder instead of finishing. The up button also climbs one
        // level, and at the storage root the title is the absolute path.
        a.onBackPressed(); idle()
        assertEquals("Home", bar)
        a.onOptionsItemSelected(RoboMenuItem(android.R.id.home)); idle()
        assertEquals(root.absolutePath, bar)
        tap("Home")
        // The menu_newfolder item confirms the shown folder: it writes it to "current_path" and
        // finishes.
        a.onOptionsItemSelected(RoboMenuItem(R.id.menu_newfolder))
        assertEquals(home.path, prefs.getString("current_path", null))
        assertTrue(a.isFinishing)
    }

    @Test fun backAtStorageRootAndCancelFinish() {
        // At the storage root, back finishes instead of climbing higher.
        open(root).onBackPressed()
        assertTrue(a.isFinishing)
        // Cancel finishes with RESULT_CANCELED.
        open(root).onOptionsItemSelected(RoboMenuItem(R.id.menu_cancel))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    /**
     * Types the name into the latest alert dialog's EditText and confirms; idle() lets the list
     * reload.
     */
    private fun newFolder(name: String) {
        a.findViewById<Button>(R.id.add_new_folder).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test fun makesFoldersOpensFilesAndRefusesUnreadable() {
        val home = File(root, "Work").apply { mkdirs() }
        val doc = File(home, "doc.txt").apply { writeText("x") }
        // A dangling link can't be read, even by root.
        Files.createSymbolicLink(File(home, "gone").toPath(), File(root, "missing").toPath())
        open(home)
        // An empty name creates nothing: the folder still holds only the file and the link.
        newFolder("")
        assertEquals(2, home.list()!!.size)
        newFolder("New")
        assertTrue(File(home, "New").isDirectory)
        // The new folder is listed first, ahead of the file.
        assertEquals("New", names().first())

        // This lets the provider URI below resolve under this test's storage folder.
        TestApps.forgetFileProviderRoots()
        tap("doc.txt")
        // Tapping a file starts a chooser wrapping ACTION_VIEW on the provider URI, with read
        // permission granted to the chosen app.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = FileProvider.getUriForFile(a, "com.ralbelix.apkextractor.fileprovider", doc)
        assertEquals(Intent.ACTION_VIEW to uri, view.action to view.data)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // The unreadable link brings up an "Access denied" alert naming the entry instead of a
        // chooser.
        tap("gone")
        val denied = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Access denied" to "Can't open gone", denied.title to denied.message)
    }
}
