/*
 * Runs an activity built on BaseActivity and hands creation and resume work to onCreateMain and
 * onResumeMain. A result for request code 1 records whether the user switched location on. On
 * success it also sets allsh, so the next back press recreates this activity instead of leaving
 * it. The options menu is inflated from one of three menu resources, chosen by Global.PADS and
 * inMain. onStart requests PurchasingService product data for every MySku entry while
 * Global.PAMZ_ONCE is false.
 */
package com.cyvitor.common

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import com.amazon.device.iap.PurchasingService
import com.amazon.iap.MySku
import global.Common
import global.Global
import java.util.Arrays

class WildLifeDictionary : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        // onCreateMain runs before super.onCreate, so its work happens ahead of BaseActivity's own
        // creation steps.
        onCreateMain()
        super.onCreate(savedInstanceState)
    }

    protected override fun onActivityResult(requestCode:Int, resultCode: Int, data: Intent?) {
        if (Global.pDEBUG) Log.d("BaseActivity", "In onActivityResult = $requestCode : $resultCode")
        // Only request code 1 is handled: RESULT_OK turns pLocOn on, shows the main view and sets
        // allsh, RESULT_CANCELED turns pLocOn off, and any other result changes nothing.
        if (requestCode == 1) {
            when (resultCode) {
                android.app.Activity.RESULT_OK -> {
                    FASend.sendFA("loc_browse", "loc_settings_change", "User Changed Location to on")
                    pLocOn = true
                    showMain(true)
                    allsh = true
                }

                android.app.Activity.RESULT_CANCELED -> {
                    FASend.sendFA("loc_browse", "loc_settings_change", "User didn't change Location")
                    pLocOn = false
                }

                else -> {}
            }
        }
    }

    /**
     * Methods to add items to a Menu and to make adjustments according to user selections
     * @param menu   to inflate when it is first created
     * @return  boolean
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (Global.pDEBUG) Log.d(
            "BaseActivity",
            "In mInf wl inCreate : $menu : ${Global.PADS} : $inMain"
        )
        val inflater = menuInflater
        if (Global.PADS) {
            if (inMain) inflater.inflate(Common.ROPTIONS_MENU_AM, menu)
            else inflater.inflate(Common.ROPTIONS_MENU_A, menu)
        }else {
            inflater.inflate(Common.ROPTIONS_MENU_NA, menu)
        }
        return true
    }

    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (Global.pDEBUG) Log.d("BaseActivity", "In mInf wl prepOpt : $menu : ${Global.PADS}")
        // The menu is cleared and re-inflated on every preparation, so it follows the current
        // Global.PADS and inMain values; without clear, the items would be added again each time.
        menu.clear()
        if (Global.pDEBUG) Log.d("BaseActivity", "In mInf wl prepOpt : $menu : ${Global.PADS}")
        val inflater = menuInflater
        if (Global.PADS) {
            if (inMain) inflater.inflate(Common.ROPTIONS_MENU_AM, menu)
            else inflater.inflate(Common.ROPTIONS_MENU_A, menu)
        }else {
            inflater.inflate(Common.ROPTIONS_MENU_NA, menu)
        }
        setMenuFColor(menu)
        return true
    }

    public override fun onStart() {
        super.onStart()
        // Assume user is not interacting
        userIsInteracting = false
        // This method never sets Global.PAMZ_ONCE, so the product request repeats on each start
        // until other code sets that flag.
        if (isAmazonEnv() && (!Global.PAMZ_ONCE)){
            if (Global.pDEBUG) Log.i("BaseActivity", "onStart: call getProductData for Amazon skus: " + Arrays.toString(MySku.entries.toTypedArray()) + " 3 ")
            val skuSet: MutableSet<String> = HashSet()
            for (sku in MySku.entries) {
                skuSet.add(sku.sku)
            }
            PurchasingService.getProductData(skuSet)
        }
    }

    public override fun onResume() {
        super.onResume()
        onResumeMain()
    }

    /**
     * used to catch back key
     */
    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (Global.pDEBUG) Log.d("BaseActivity", "In onKeyDown")
        // The back key is routed to onBackPressed and consumed by returning true, so
        // super.onKeyDown never sees it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onBackPressed() {
        if (Global.pDEBUG) Log.d("BaseActivity", "In MAIN onBackPressed Intent (Billing) $allsh")
        // When allsh is set, the activity restarts itself: it resolves its runtime class by name,
        // so a subclass gets itself, starts a fresh instance, finishes this one and clears allsh
        // so that a later back press takes the default path.
        if (allsh){
            var cn: Class<*>? = null
            val fqname = javaClass.name
            try {
                cn = Class.forName(fqname)

            }catch(e:  ClassNotFoundException){
                e.printStackTrace()
            }
            if (Global.pDEBUG) Log.d("BaseActivity", "In MAIN onBackPressed cn (Billing) : $fqname : $cn")

            val intent = Intent(this, cn)
            startActivity( intent )
            finish()
            allsh = false //reset for back
            return
        }

        super.onBackPressed()
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (Global.pDEBUG) Log.d("BaseActivity", "In configChanged")
    }
}
