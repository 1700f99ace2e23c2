package com.cyvitor.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.app.AlertDialog

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.location.LocationListener

import global.Common
import global.Common.RID_CB1
import global.Common.RID_IMAGEVIEW1
import global.Common.RID_LIST
import global.Common.RID_SPINNER1
import global.Common.RID_SPINNERCTR
import global.Common.RID_SPLIMGATR
import global.Common.RID_TEXT
import global.Common.RID_TEXTF
import global.Common.RLAYOUT_MAIN_ADS
import global.Common.RLAYOUT_MAIN_BOE
import global.Common.RLAYOUT_MAIN_BOEL
import global.Common.RLAYOUT_SPLASH
import global.Common.isTablet
import global.Common.lpCtry
import global.Common.lpCtrySel
import global.Common.lpTypeF
import global.Common.pCtry
import global.Common.pDr
import global.Common.pGOOGBOK
import global.Common.pGPStatus
import global.Common.pTypeF
import global.Common.pexcR
import global.Global.pADS
import global.Global.pADS_SP
import global.Global.pAD_NETWORK
import global.Global.pAppS5
import global.Global.pDEBUG
import global.Global.pLinkText
import global.Global.pNOADSP
import global.Global.spCTRY
import global.Global.spFAMILIES

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class BaseActivity : AppCompatActivity(), LocationListener,
    ActivityCompat.OnRequestPermissionsResultCallback,DefaultLifecycleObserver {
    
    /*
        The list displaying the results.
        */
    private var mListView: RecyclerView? = null
    
     var mTextView: TextView? = null

    private var mTextViewF: TextView? = null
    
    private var userIsInteracting = false
    
    private var mSpinner: Spinner? = null

    private var cSpinner: Spinner? = null

    private var mCheckBox: CheckBox? = null

    private var inMain: Boolean = false

    private var county = "N/A"


    // flag for GPS connection status
    private var pGPConn = false

    // flag for Location
    private var pLocOn = true

    lateinit var locationResult: LocationResult

    @JvmField
    var dialog: AlertDialog? = null

    abstract inner class LocationResult {
        abstract fun gotLocation(location: Location?)
    }

    /* Name: getSeason
     * Purpose: to get current season and return data relating to season
     * Return values: returned values in return array
     */
    private fun getSeason(): Array<String?> {
        // Week of year as formatted with UK rules, so weeks begin on Monday and week 1 is the
        // first week with at least four days. The ranges are checked in order and a later match
        // overwrites an earlier one.
        val number_of_week = SimpleDateFormat("w", Locale.UK)
        val weekNo = number_of_week.format(Date())
        var curnw: String? = ""
        var curn = ""
        if (weekNo.toInt() in 1..9) {
            curnw = "W"
            curn = "winter"
        }
        if (weekNo.toInt() in 10..18) {
            curnw = "s"
            curn = "spring passage"
        }
        // Week 18 also matches the spring range above; because this check runs later, week 18
        // counts as summer.
        if (weekNo.toInt() in 18..27) {
            curnw = "S"
            curn = "summer"
        }
        if (weekNo.toInt() in 28..36) {
            curnw = "S"
            curn = "summer"
        }
        if (weekNo.toInt() in 37..45) {
            curnw = "a"
            curn = "autumn passage"
        }
        // A week 53 matches no range, so both returned entries stay empty strings.
        if (weekNo.toInt() in 46..52) {
            curnw = "W"
            curn = "winter"
        }
        if(pDEBUG) Log.d("BaseActivity","Week   now = " + weekNo + " : " + curn )
        // Index 0 holds the season name and index 1 its one-letter code, such as "autumn passage"
        // and "a".
        val rv = arrayOfNulls<String>(2)
        
        rv[0] = curn
        rv[1] = curnw
        return rv
    }

 
    /* Name: showFiltersDesc
     * Purpose: to show filters description
     */

    @SuppressLint("NewApi")
    private fun showFiltersDesc() {
        mTextViewF = findViewById<View>(RID_TEXTF) as TextView?
        var filterText = "Filters : "
        // Each active filter adds a clause ending in " and ". The square brackets from the
        // collection's toString are stripped below.
        if(Common.pselectedC.size>0)filterText="${filterText}Colour = "+Common.pselectedC.toString().replace(", ", " and ")+" and "
        if(Common.pselectedS.size>0)filterText="${filterText}Size = "+Common.pselectedS.toString().replace(", ", " or ")+" and "
        if(Common.pselectedH.size>0)filterText="${filterText}Habitat = "+Common.pselectedH.toString().replace(", ", " or ")+" and "
        if(Common.pselectedMH.size>0)filterText="${filterText}Habitat Group = "+Common.pselectedMH.toString().replace(", ", " or ")+" and "
        filterText=filterText.replace("\\[".toRegex(), "")
        filterText=filterText.replace("]".toRegex(), "")
        
        // Dropping the last 4 characters removes the trailing "and " but leaves a space. With no
        // filters, "Filters : " (10 characters) becomes "Filter" (6 characters), which fails the
        // length test below and hides the view.
        val fTLM = filterText
            .substring(0, (filterText.length - 4))
        
        if(fTLM.length>6) {
            mTextViewF?.visibility = View.VISIBLE
            mTextViewF?.text = fTLM
            // lineCount is only known after the text is laid out, so the height is set in a posted
            // task.
            mTextViewF?.post {
                if(pDEBUG) Log.d("BaseActivity","Filter TV 1 : "+mTextViewF?.lineCount+" : "+mTextViewF?.lineHeight+" : "+(1/(resources.displayMetrics.density)))
                // Height is lines times line height plus 5dp. For example, 3 lines of 40px at
                // density 2.0 give 120 + 10 = 130px.
                val newHeight = mTextViewF?.lineCount?.times(mTextViewF?.lineHeight!!)?.plus(5 * resources.displayMetrics.density)
                val lp = mTextViewF?.layoutParams
                if (pDEBUG && lp != null) {
                    Log.d("BaseActivity", "Filter TV 2 : " +newHeight + " : "+ lp.height)
                }
                if (lp != null && newHeight != null) {
                    lp.height =
                        newHeight.toInt()       // Height of TextView
                }
                mTextViewF!!.layoutParams = lp
                if (pDEBUG ) {
                    Log.d("BaseActivity", "Filter TV 3 : " +newHeight + " : "+ mTextViewF!!.layoutParams.height)
                }
            }
        }else{
            mTextViewF?.visibility = View.GONE
        }

    }

    fun showMain(locationd:Boolean) {

           inMain = true
        // inMain has just changed, so the options menu is rebuilt.
        this.invalidateOptionsMenu()
         if( pAppS5.equals("BOE",true)) {
        
            if(locationd && pLocOn) { //with location
                setContentView(RLAYOUT_MAIN_BOEL)
       
            }else{ //no location
                setContentView(RLAYOUT_MAIN_BOE)
                val adapter =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item,
                                spCTRY
                        )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                cSpinner = findViewById<View>(RID_SPINNERCTR) as Spinner?
                cSpinner?.adapter = adapter

                // "Europe" is selected first and then replaced by the stored lpCtrySel index.
                cSpinner?.setSelection(adapter.getPosition("Europe"))
                if(pDEBUG) Log.d("BaseActivity","Ctry sel a = " + lpCtrySel)
                cSpinner?.setSelection(lpCtrySel)
                cSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            pos: Int,
                            id: Long
                    ) {


                        if(pDEBUG) Log.d(
                                "BaseActivity","Ctry sel = 1 : " + pos + " : " + id + " : "
                                        + parent.getItemAtPosition(pos) + " : " + getUserIsInteracting() + " : " + pCtry + " : " + lpCtry
                        )

                        // The spinner also reports its initial selection. Results reload only when
                        // the country differs from lpCtry, but the query is cleared and the event
                        // is sent every time.
                        pCtry = parent.getItemAtPosition(pos).toString()
                        FASend.sendFA(
                            "ui_action",
                            "ctry_selected", pCtry)
                        Common.pQuery = ""
                        if (!pCtry.equals(lpCtry, ignoreCase = true)){
                            showResults("*",pTypeF,pexcR,getCounty(),false)
                        }

                        // The last country and its position are stored so the next showMain
                        // restores this choice.
                        lpCtry = pCtry
                        lpCtrySel = pos

                        if(pDEBUG) Log.d(
                                "BaseActivity","Ctry sel = 2 : "+ pos+" : "+id+" : " +
                                        parent.getItemAtPosition(pos)+" : "+getUserIsInteracting()+" : "+ pCtry+" : "+ lpCtry

                        )
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
            }
        }else{

            setContentView(RLAYOUT_MAIN_ADS)
          
            // The ADS layout must contain RID_CB1, because the checkbox is later dereferenced with
            // !!.
            mCheckBox = findViewById<View>(RID_CB1) as CheckBox?

        }

        val ab = actionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setBackgroundDrawable(null)

        mTextView = findViewById<View>(RID_TEXT) as TextView?
       
            mListView = findViewById<View>(RID_LIST) as RecyclerView?
       

        showFiltersDesc()
        if(locationd==true && pLocOn==true) {
            if(pDEBUG) Log.d("BaseActivity","loc = true Putting up dialog")
            // The progress dialog is shown before the location request starts.
            dialog = setDialog("Finding your location...")
            dialog!!.show()
   
            //Select if Google Play is available (FLS) or not (LMS)
            if(pDEBUG) Log.d("BaseActivity","About to call myLocation  : " + pGPConn)
            // When Google Play services report SUCCESS the fused provider is used; otherwise the
            // older location service is used. locationResult must be initialised before this
            // point, or the lateinit access throws.
            if (pGPStatus == ConnectionResult.SUCCESS) {
                FASend.sendFA("loc_browse", "gps_available",
                    "Google Play available using Fused Location Service")
                MyFusedLocation().getLocation(
                    locationResult
                )
            } else {
                FASend.sendFA("loc_browse", "gps_unavailable",
                    "Google Play unavailable using old Location Service : "+pGPStatus)
                MyLocation().getLocation(
                    this, locationResult,
                    false
                )
            }
            if(pDEBUG) Log.d("BaseActivity","After calling myLocation")
        }

        if(pAppS5.equals("BOE",true) == false) {
            
            // The exclusion flag is reset to "Y" on every showMain, so any earlier unchecked state
            // is lost.
            mCheckBox!!.isChecked = true
            pexcR = "Y"
            // Each toggle reloads results with the new flag. This listener passes the stored
            // county field, while the spinners call getCounty().
            mCheckBox!!.setOnCheckedChangeListener { buttonView, isChecked ->
                if(pDEBUG) Log.d(
                        "BaseActivity","isChecked = " + isChecked
                )
                if (isChecked) {
                    pexcR = "Y"
                } else {
                    pexcR = "N"
                }
                if(pDEBUG) Log.d(
                        "BaseActivity","Q sel = " + pexcR
                )
               
                showResults("*",pTypeF,pexcR,county,false)

                FASend.sendFA(
                    "ui_action",
                    "excr_selected", pexcR)
            }
        }


        
        val adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item,
                spFAMILIES
            )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mSpinner = findViewById<View>(RID_SPINNER1) as Spinner?
        mSpinner?.adapter = adapter

        mSpinner?.setSelection(adapter.getPosition("All"))
        mSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {

                if(pDEBUG) Log.d(
                        "BaseActivity","S sel = " + pos + " : " + id + " : " +
                        parent.getItemAtPosition( pos)
                )

                pTypeF = parent.getItemAtPosition(pos).toString()

                
                // As with the country spinner, the initial selection also fires this listener.
                // Results reload only when the type differs from lpTypeF.
                if (!pTypeF.equals(lpTypeF, ignoreCase = true)){
                    showResults("*",pTypeF,pexcR,getCounty(),false)
                }
               
                FASend.sendFA(
                    "ui_action",
                    "type_selected", pTypeF)

                lpTypeF = pTypeF

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }


        if(pADS) {
            val admobLayout : LinearLayout? = findViewById(R.id.admobLayoutm)
            if (pAD_NETWORK == "A") {
                loadAd(admobLayout!!)
            }
        }
        
     
        
        if (pADS && pADS_SP) {
            if(pDEBUG) Log.d("BaseActivity","Ad isTablet - setting 98")
            val layoutParams: ViewGroup.LayoutParams = adView.layoutParams
            // The ad height is 98dp on tablets and 58dp otherwise, converted to pixels. For
            // example, 58 at density 2.75 gives 159.5, which is truncated to 159px.
            val adMS = if(Common.isTablet())98 else 58
            val densityP = (resources.displayMetrics.density)
            layoutParams.height = (adMS * densityP).toInt()
            val adMSP = layoutParams.height
            if(pDEBUG) Log.d("BaseActivity","adMS : " + adMSP + " : "+densityP+" : "+adMS)
            adView.layoutParams = layoutParams
            
        }
    }


    /**determine if internet is connected */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val networkCapabilities = connectivityManager.activeNetwork
        val actNw =
            connectivityManager.getNetworkCapabilities(networkCapabilities)
        // Only Wi-Fi or cellular transports count. No active network, or any other transport,
        // returns false.
        return actNw != null && (
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
    }

    private fun showSplash () {
        inMain=false
        
        setContentView(RLAYOUT_SPLASH)
        
        val ab = actionBar
        ab?.setDisplayShowHomeEnabled(false)
        ab?.setBackgroundDrawable(null)
       
       val imView = findViewById<ImageView>(RID_IMAGEVIEW1)
        val imgATRV =findViewById<TextView>(RID_SPLIMGATR)
            imView.setImageDrawable(pDr)
            if(pDEBUG) Log.d("BaseActivity", "pLinkText = " + pLinkText)
            val linkText = pLinkText
       
            imgATRV.text = fromHtml(linkText)
       
        imgATRV.movementMethod = CustomLinkMovementMethod.getInstance(applicationContext)
        
            // On non-tablets the attribution text is shrunk to 10sp.
            if(!isTablet())imgATRV.textSize = 10f
        
        val stativ = imgATRV

        // The listener runs on every layout pass. It does its work and removes itself only once
        // pGOOGBOK is 1, so the consent or no-ads check runs once. While pGOOGBOK is not 1, the
        // listener stays attached.
        stativ.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if(pDEBUG)Log.d("BaseActivity","Billing Q "+pGOOGBOK.toString())
                    if (pGOOGBOK == 1) {
                        if (!billingViewModel.hasNOAds(pNOADSP)) {
                            if(pDEBUG)Log.d("BaseActivity","Billing Not Purchased ")

                          UMPConsent()
                     
                        } else {
                            // When the no-ads purchase is present, ads are switched off and the
                            // menu is rebuilt.
                            pADS = false
                            invalidateOptionsMenu()
                            if(pDEBUG)Log.d("BaseActivity","Billing Purchased")
                        }
                        // Setting pGOOGBOK to 2 stops this block from running again, even if the
                        // listener were called once more.
                        pGOOGBOK = 2

                        stativ.viewTreeObserver
                            ?.removeOnGlobalLayoutListener(this)

                    }
                }
            }
        )


        
    }

  
    /**
     * A missing or unreadable asset returns null. A null fileName throws from !!, and that
     * exception is not caught here.
     */
    open fun loadAssetImage(fileName:String?):Drawable? {
        val assetManager = assets
        
        //Checking available assets
         try {
            val istr = assetManager.open(fileName!!)
            return Drawable.createFromStream(istr, null)
        } catch (e: IOException) {
            return null
        }
    }
}
