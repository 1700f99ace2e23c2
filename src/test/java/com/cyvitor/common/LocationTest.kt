/*
 * Robolectric tests of the main screen's Browse Location path: the permission request, the
 * provider and settings checks, the wait for a fix, and turning that fix into a region and a
 * season-filtered species list. Since reset leaves no network, every fix is resolved offline.
 * deliver polls the main looper until the progress dialog closes. The common list holds the nine
 * species shown when no region applies, in display order.
 */
package com.cyvitor.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import global.Common
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.Executors

/** Browse by location and the location-settings and permission results. Seasons: the asset has locmain rows for every season. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {

    private val app = RuntimeEnvironment.getApplication()
    private val fine = Manifest.permission.ACCESS_FINE_LOCATION
    private val common = listOf("European Robin", "Blackbird", "Blue Tit", "Mute Swan", "Grey Heron", "Common Buzzard",
        "Barn Owl", "Great Crested Grebe", "Black-headed Gull")
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun reset() {
        app.getSharedPreferences("BOBPrefs", 0).edit().clear().commit()
        // reg goes back to N/A so each test starts with no region.
        Common.buttC = "N/A"; Common.pTypeF = "All"; Common.lpTypeF = ""; Common.pexcR = "Y"; Common.reg = "N/A"
        // No network, so getLocText looks the fix up in the postcodes table (findPC).
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }

    /**
     * Switches location as a whole and both the GPS and network providers together, so a test sees
     * either all on or all off.
     */
    private fun providers(on: Boolean) {
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setLocationEnabled(on)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
    }

    private fun start(): WildLifeDictionary {
        val a = Robolectric.buildActivity(WildLifeDictionary::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        idle()
        return a
    }

    private fun text(a: Activity) = a.findViewById<TextView>(R.id.text).text.toString()
    private fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.pd_txt)?.text?.toString()
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount

    private fun deliver(a: WildLifeDictionary, la: Double, lo: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = la; longitude = lo; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        // getLocText looks the fix up on a worker thread and posts the screen's update back.
        val end = System.currentTimeMillis() + 10000
        // Polls for up to 10 seconds. Each pass sleeps 20 ms for the worker, then idles the main
        // looper so posted updates run, and stops once the dialog is gone.
        do { Thread.sleep(20); idle() } while (dialogText() != null && System.currentTimeMillis() < end)
        // Fails the test if the lookup has not finished within the limit.
        assertNull(dialogText())
    }

    @Test
    fun browseLocationListsTheRegionsSpeciesForTheSeason() {
        shadowOf(app).denyPermissions(fine)
        providers(true)
        val a = start()
        a.findViewById<Button>(R.id.button2).performClick()
        val asked = shadowOf(a).lastRequestedPermission
        // With permission denied, the button asks for fine location with request code 200. The
        // grant is then fed back with 0, which is PERMISSION_GRANTED.
        assertEquals(200, asked.requestCode)
        assertArrayEquals(arrayOf(fine), asked.requestedPermissions)
        shadowOf(app).grantPermissions(fine)
        a.onRequestPermissionsResult(200, arrayOf(fine), intArrayOf(0))
        idle()
        // Granting starts the search, as the progress dialog's text shows.
        assertEquals("Finding your location...", dialogText())
        // Nearer EC1A than SW1A, which comes first in the table.
        deliver(a, 51.518, -0.100)
        assertEquals("LO", Common.reg)
        assertTrue(text(a), Regex("Browse Location - your location is : EC1A : London in " +
            "(Winter|Spring Passage|late Spring/Summer|Summer|Autumn Passage|late Autumn/Winter) : 8 results").matches(text(a)))
        // London's common species with tot_per > 1 in every season: all but Barn Owl.
        assertEquals(common - "Barn Owl", Common.WLIST.map { it.suggest_text_1 })
        assertEquals(8, rows(a))
        // The toast confirms the offline lookup ran, because reset left no active network.
        assertEquals("No Internet Connection  - used manual location lookup (may be less exact)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fixOutsideTheAreaShowsAll() {
        shadowOf(app).grantPermissions(fine)
        providers(true)
        val a = start()
        a.findViewById<Button>(R.id.button2).performClick()
        idle()
        deliver(a, 40.71, -74.0)
        // A fix outside the postcode area leaves reg at N/A and lists the nine common species
        // unfiltered.
        assertEquals("Browse Location - Location outside GB, showing ALL ", text(a))
        assertEquals("N/A", Common.reg)
        assertEquals(common, Common.WLIST.map { it.suggest_text_1 })
    }

    @Test
    fun deniedPermissionShowsToast() {
        shadowOf(app).denyPermissions(fine)
        val a = start()
        a.findViewById<Button>(R.id.button2).performClick()
        // -1 is PERMISSION_DENIED, so a toast follows and no search dialog opens.
        a.onRequestPermissionsResult(200, arrayOf(fine), intArrayOf(-1))
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location Permission not granted - "))
        assertNull(dialogText())
    }

    @Test
    fun noProviderThenNoFixShowAll() {
        shadowOf(app).grantPermissions(fine)
        providers(false)
        val a = start()
        a.findViewById<Button>(R.id.button2).performClick()
        idle()
        // With every provider off, the screen falls straight back to all species and shows a
        // settings hint.
        assertEquals("Browse Location - No location found (NO PROVIDER), showing ALL ", text(a))
        assertEquals("Cannot get location - please check Settings->Location is ON", ShadowToast.getTextOfLatestToast())
        // A provider on but no fix and no last known location when the wait ends.
        providers(true)
        // MyLocation is driven by hand. getLocation returns true because a provider is now on, and
        // running GetLastLocation directly plays out the end of the wait with no fix received.
        val wait = a.MyLocation()
        assertTrue(wait.getLocation(a, a.locationResult, true))
        wait.GetLastLocation().run()
        idle()
        assertEquals("Browse Location - No location found, showing ALL ", text(a))
    }

    @Test
    fun locationSettingsResult() {
        providers(false)
        val a = start()
        val settings = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        a.startActivityForResult(settings, 1)
        // A cancelled settings result leaves pLocOn and allsh false. An OK result sets both and
        // starts finding the location, even though the providers stay off in this test.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertFalse(a.pLocOn)
        assertFalse(a.allsh)
        a.startActivityForResult(settings, 1)
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null)
        idle()
        assertTrue(a.pLocOn && a.allsh)
        assertEquals("Finding your location...", dialogText())
    }

    @Test
    fun postcodeSearchMatchesByPrefix() {
        val dao = DictionaryRoomDb.getDatabase(app).pcDao()
        // Room rejects queries on the main thread, so the DAO call runs on a single-thread
        // executor. SW1 matching SW1A shows the search matches by prefix.
        assertEquals(listOf("SW1A"), Executors.newSingleThreadExecutor().submit<List<String>> { dao.searchPC("SW1").map { it.pc } }.get())
    }

    @Test
    fun regionCodesMapToNames() {
        assertArrayEquals(arrayOf("E", "London"), BaseActivity.getRegDet("LO"))
        assertArrayEquals(arrayOf("S", "Central Scotland"), BaseActivity.getRegDet("CS"))
        assertArrayEquals(arrayOf("W", "East Wales"), BaseActivity.getRegDet("EW"))
        assertArrayEquals(arrayOf("E", "Northern Ireland"), BaseActivity.getRegDet("IR"))
        // The no-region value N/A still yields a two-item result, with E first.
        assertArrayEquals(arrayOf("E", "N/A"), BaseActivity.getRegDet("N/A"))
    }
}
