/*
 * Covers every way into search. Tapping the Search button or the Search menu item resets the type
 * filter. An ACTION_SEARCH intent sent to the launcher activity lists the matches, and the
 * common-only box re-runs the query. The DAO's filtered query is checked on its own. The
 * suggestion provider and a picked suggestion must open the species screen. start() builds the
 * launcher activity with whatever intent it is given and idles the looper, and search() wraps a
 * query in the intent Android would send. reset() clears the preferences and the query and filter
 * fields, so every test begins from an unfiltered list.
 */
package com.cyvitor.common

import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import global.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser

/** Search and search suggestions. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private val app = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun reset() {
        app.getSharedPreferences("BOBPrefs", 0).edit().clear().commit()
        // Also clears lpTypeF and pQuery, which a previous search may have left set.
        Common.buttC = "N/A"; Common.pTypeF = "All"; Common.lpTypeF = ""; Common.pexcR = "Y"; Common.pQuery = ""
    }

    /**
     * Defaults to the manifest's launch intent. Tests pass another intent to reach search or
     * suggestion handling.
     */
    private fun start(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): WildLifeDictionary {
        val a = Robolectric.buildActivity(WildLifeDictionary::class.java, intent).setup().get()
        idle()
        return a
    }

    /** What Android sends the searchable activity when the user submits a query. */
    private fun search(query: String) = start(Intent(Intent.ACTION_SEARCH).setPackage(app.packageName)
        .putExtra(SearchManager.QUERY, query))

    /**
     * Pairs the heading text with the list adapter's row count, so one assert checks both.
     */
    private fun shown(a: WildLifeDictionary): Pair<String, Int> =
        a.findViewById<TextView>(R.id.text).text.toString() to a.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount

    @Test
    fun searchShowsMatchesByNameAndCommonOnlyReruns() {
        val splash = start()
        Common.pTypeF = "Owls"
        // button3 is the splash Search button, and it resets the type filter to "All".
        splash.findViewById<Button>(R.id.button3).performClick()
        assertEquals("All", Common.pTypeF)
        // Browse, then the menu's search: the results are still labelled as a search.
        splash.findViewById<Button>(R.id.button1).performClick()
        idle()
        Common.pTypeF = "Owls"
        assertTrue(shadowOf(splash).clickMenuItem(R.id.search))
        assertEquals("All", Common.pTypeF)

        // Matching ignores case, so "ER" finds Bittern and Grey Heron.
        val a = search("ER")
        assertEquals("Search for \"ER\" : 2 results" to 2, shown(a))
        assertEquals(listOf("Bittern", "Grey Heron"), Common.WLIST.map { it.suggest_text_1 })
        val box = a.findViewById<CheckBox>(R.id.cb1)
        // A new search starts with the common-only box unticked, so every match shows.
        assertFalse(box.isChecked)
        // Ticking the box re-runs the same query limited to common species, which leaves only Grey
        // Heron.
        box.performClick()
        idle()
        assertEquals("Search for \"ER\" : 1 result" to 1, shown(a))
        assertEquals(listOf("Grey Heron"), Common.WLIST.map { it.suggest_text_1 })
    }

    @Test
    fun filteredWordsMatchEitherNameAndNullListsAll() {
        val dao = DictionaryRoomDb.getDatabase(app).wordDao()
        fun names(q: String?): List<String> {
            // Room LiveData only runs its query while it has an active observer, so an empty
            // observer is attached.
            val live = dao.getFiltered(q).apply { observeForever { } }
            val end = System.currentTimeMillis() + 10000
            // Waits up to ten seconds for Room's background query. Each loop sleeps 20 ms and
            // idles the main looper so the result can be posted to live.value.
            while (live.value == null && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
            // If the wait timed out the value is still null, and !! fails the test.
            return live.value!!.map { it.suggest_text_1 }
        }
        // A null query lists all 12 species, and Barn Owl comes first.
        assertEquals(listOf(12, "Barn Owl"), names(null).let { listOf(it.size, it[0]) })
        // "alba" matches through the second name rather than the common name.
        assertEquals(listOf("Barn Owl"), names("alba"))
    }

    @Test
    fun searchWithNoMatchShowsNoResults() {
        start()
        assertEquals("No results" to 0, shown(search("zzz")))
    }

    @Test
    fun suggestionFromProviderOpensTheSpecies() {
        start()
        // The searchable config as Android's search reads it.
        val xml = app.resources.getXml(R.xml.bob_searchable)
        // Skips ahead to the first start tag, the searchable element, whose attributes hold the
        // suggestion settings.
        while (xml.next() != XmlPullParser.START_TAG) { }
        val attrs = (0 until xml.attributeCount).associate { xml.getAttributeName(it) to xml.getAttributeValue(it) }
        val authority = attrs.getValue("searchSuggestAuthority")
        // Runs the query that search would send, using the config's selection with "rO" as its
        // argument.
        val cursor = app.contentResolver.query(Uri.parse("content://$authority/search_suggest_query"), null,
            attrs["searchSuggestSelection"], arrayOf("rO"), null)!!
        assertEquals(listOf("_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID), cursor.columnNames.toList())
        // Reads the four columns of each row as strings until moveToNext returns false.
        val rows = generateSequence { if (cursor.moveToNext()) (0..3).map { cursor.getString(it) } else null }.toList()
        cursor.close()
        assertEquals(listOf(listOf("1", "European Robin", "Erithacus rubecula", "European Robin"),
            listOf("2", "Grey Heron", "Ardea cinerea", "Grey Heron")), rows)

        // A picked suggestion: its action and the config's data with the row's data id appended.
        val pick = Intent(attrs["searchSuggestIntentAction"]).setPackage(app.packageName)
            .setData(Uri.parse(attrs["searchSuggestIntentData"] + "/" + Uri.encode(rows[1][3])))
        // The launcher activity receives the picked suggestion.
        val main = start(pick)
        // It hands the suggestion on and finishes itself, instead of showing its own screen.
        assertTrue(main.isFinishing)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(WordActivity::class.java.name, next.component!!.className)
        val word = Robolectric.buildActivity(WordActivity::class.java, next).setup().get()
        idle()
        assertEquals("Grey Heron", word.findViewById<TextView>(R.id.word).text.toString())
    }
}
