/*
 * Holds process-wide state and copies of resource ids in one Kotlin object, so any class can read
 * and write the same values without passing them around. The object is built on first access to
 * any member and lives as long as the process, so every var goes back to the default shown here
 * when the process restarts. Members marked @JvmField appear to Java as plain static fields, while
 * the others are reached through generated getters and setters.
 */
package global

import android.graphics.drawable.Drawable
import android.view.View
import com.cyvitor.common.PC
import com.cyvitor.common.R
import com.cyvitor.common.Word
import com.cyvitor.common.cty
import com.cyvitor.common.loc
import com.cyvitor.common.morepics
import com.cyvitor.common.sounds

// common global variables, and some plurals
object Common {
    // menu returns or misc
    var pPP_URL = "http://www.privacy-policy.example/pp.html"

    /**
     * Starts as null and stays null until some code assigns it, so every reader has to handle the
     * null case.
     */
    var pDr: Drawable?= null
    var pCONSUME = false
    var pGOOGBOK = 0
    var PFL_REF = false
    var PCACount = 0
    var pWord = "MAIN"

    var pTL = 0
    var PPos = 0
    var PWAVIEW: View? = null
    @JvmField var pexcR = "Y"

    var lpCtrySel = 0
    var pSrch = true
    var pTypeF = "All"
    var lpTypeF = ""
    @JvmField var pCtry = "Europe"
    var lpCtry = ""
    var plocText = "NONE"
    var pFL = true
    @JvmField var pQuery = ""
    @JvmField var reg = "N/A"
    var PCM = true
    var pGPStatus=99
    var PDD = "NONE"
    @JvmField var pINSTALLER = "NONE"

    // other lists
    var SLIST = listOf<sounds>()
    var MPLIST = listOf<morepics>()

    /**
     * These lists and the two above start empty and read-only; new data gets in only by assigning
     * a whole new list to the var, because a listOf result offers no add or remove.
     */
    var PCLIST = listOf<PC>()
    var CTYLIST = listOf<cty>()
    var WLIST = listOf<Word>()
    var WLLIST = listOf<loc>()

    /**
     * A mutable list of string-array rows, so an edit made in place is seen by every holder of
     * this same instance, while assigning a new list leaves earlier holders with the old one.
     */
    var list: MutableList<Array<String>> = ArrayList()
    var buttC="N/A"
    /**
     * A val, so the list is fixed when the object is initialized and cannot be swapped at runtime.
     */
    val PTestDeviceIds = listOf("E56C94A4633878F9B64198CCA4A32BEA")
    // app rating prompt settings and texts
    @JvmField var pAR_DUP:Int = 5
    @JvmField var pAR_LUP:Int = 10
    @JvmField var pAR_DBR:Int = 3
    /**
     * Every string from here through pAR_BR holds exactly one %s, so String.format needs one
     * argument for each of them and throws MissingFormatArgumentException without it; pAR_BRC and
     * pAR_BRL hold no %s and come out of formatting unchanged.
     */
    @JvmField var pAR_AMM = "Enjoying %s? If so, please rate us in the Amazon App Store! Thanks!"
    @JvmField var pAR_AMU = "https://www.amazon.co.uk/gp/mas/dl/android?p=%s"
    @JvmField var pAR_GMM = "Enjoying %s? If so, please rate us in the Google Play Store! Thanks!"
    @JvmField var pAR_GMU = "https://play.google.com/store/apps/details?id=%s"
    @JvmField var pAR_RT = "Rate %s"
    @JvmField var pAR_BR = "Yes, Rate %s"
    @JvmField var pAR_BRC = "No, Thanks"
    @JvmField var pAR_BRL = "Remind me later"
    /**
     * These copy ids from com.cyvitor.common.R; a resource removed from the XML breaks
     * compilation here.
     */
    val RLAYOUT_AR = R.layout.appirater
    val RAR_TITLE = R.id.ar_title
    val RAR_MESSAGE = R.id.ar_message
    val RAR_RATE = R.id.ar_rate
    val RAR_RATE_LATER = R.id.ar_rateLater
    val RAR_CANCEL = R.id.ar_cancel
    /**
     * Stays false until some code sets it; nothing in this object derives it.
     */
    var isTablet = false

    // SEARCH list variables
    @JvmField var pselectedC: MutableList<String> = ArrayList()
    /**
     * These four selection lists and pselectedC above are vars exposed as static fields, so Java
     * code can either mutate them in place or replace them, and a caller that kept a reference to
     * an older list will not see a replacement.
     */
    @JvmField var pselectedH: MutableList<String> = ArrayList()
    @JvmField var pselectedMH: MutableList<String> = ArrayList()
    @JvmField var pselectedS: MutableList<String> = ArrayList()

    // menu xml names - common
    val ROPTIONS_MENU_NA = R.menu.options_menu_noads
    val ROPTIONS_MENU_A = R.menu.options_menu_ads
    val ROPTIONS_MENU_AM = R.menu.options_menu_ads_main

    // menu options - common
    val RID_SEARCH = R.id.search
    val RID_INFO = R.id.info
    val RID_SETTINGS = R.id.settings
    val RID_FILTERS = R.id.filters
    val RID_GONOADS = R.id.gonoads

    //Layouts - common
    val RLAYOUT_SPLASH = R.layout.splash
    val RLAYOUT_SETTINGS = R.layout.settings
    val RLAYOUT_INFO = R.layout.info
    val RLAYOUT_FILTERS = R.layout.filters
    val rLAYOUT_MAIN_SEARCH =R.layout.main_search
    val RLAYOUT_MAIN_ADS = R.layout.main_ads
    val RLAYOUT_MAIN_BOE = R.layout.main_boe
    val RLAYOUT_MAIN_BOEL= R.layout.main_boel
    val RLAYOUT_WEBVIEW= R.layout.webview
    val RLAYOUT_WORD = R.layout.word
    val RLAYOUT_WORD_GALL = R.layout.word_gallery
    val RLAYOUT_PROGVIEW= R.layout.progress
    val RLAYOUT_SOUND =R.layout.soundplayer
    val RLAYOUT_RESULT_T = R.layout.result_t

    val RLAYOUT_RESULT_S = R.layout.result_s
    /**
     * Unlike the other layout ids this one is a var, so it can be reassigned at runtime, and every
     * reader gets whatever value was assigned last.
     */
    @JvmField var rLAYOUT_ALDIALOG= R.layout.aldialog

    // ids - common
    // Spinners - common
    val RID_SPINNER1 = R.id.spinner1
    val RID_SPINNERCTR= R.id.spinnerCtry

    //common ids
    val RADMOBLAYOUTF = R.id.admobLayoutf
    val RADMOBLAYOUTS= R.id.admobLayouts
    val RADMOBLAYOUTI = R.id.admobLayouti
    val RID_ADMOBLAYOUTW = R.id.admobLayoutw
    val RID_ADMOBLAYOUTWV= R.id.admobLayoutwv
    val RID_ADDVAL1 = R.id.addval1
    val RID_ADDVAL6 = R.id.addval6
    val RID_ADDVAL7 = R.id.addval7
    val RID_ADDVAL11 = R.id.addval11
    val RID_WORD = R.id.word
    val RID_DEFINITION = R.id.definition
    val RID_LOCSTATUS= R.id.locstatus
    val RID_LIST =R.id.list
    val RID_TEXT = R.id.text
    val RID_BUTTON1 = R.id.button1
    val RID_BUTTON2 = R.id.button2
    val RID_BUTTON3 = R.id.button3

    val RID_BUTTON_FS = R.id.buttonfs
    val RID_BUTTON_FC = R.id.buttonfc
    val RID_BUTTON_FCA = R.id.buttonfca
    val RID_BUTTONF = R.id.buttonf
    val RID_BUTTONB = R.id.buttonb
    val RID_BUTTON_ADC = R.id.buttonADC

    val RID_IMAGEVIEW1 = R.id.imageView1
    val RID_IMAGE = R.id.image
    val RID_SIZE = R.id.size

    // common master Details
    val RID_MSSH = R.id.multispH
    val RID_MSSMH = R.id.multispMH
    val RID_MSSC = R.id.multispC
    val RID_MSSS = R.id.multispS

    val RID_CB1 = R.id.cb1
    val RID_IMAGEZ = R.id.imageViewZ
    val RDRW_PZ = R.drawable.ic_pinch_zoom
    /**
     * Also a var like rLAYOUT_ALDIALOG, so this id can differ from R.id.ctext1 once some code
     * reassigns it.
     */
    @JvmField var rID_T1= R.id.ctext1
    val RID_WORDVIEW = R.id.WordView
    val RID_WORDVIEW_GALL = R.id.WordViewGall
    val RID_IMGVIEW= R.id.imgView
    val RID_HSCROLL= R.id.horizontalScrollView
    val RID_GALL = R.id.mygallery
    val RID_GALL_TEXT= R.id.gallText
    val RID_MAINWEBVIEW = R.id.mainwebview
    val RID_NPTEXT = R.id.now_playing_text
    val RID_MAV = R.id.main_audio_view
    val rID_BUTTON_SCANC =R.id.button_cancel
    val RID_BUTTON_SONG =R.id.button_song
    // common 2
    val RID_HABITAT= R.id.habitat
    val RID_COLOUR= R.id.colour
    val RID_LLINK = R.id.llink
    val RID_TEXTF= R.id.textF
    val RADMOBTABF  = R.id.rlf
    val RADMOBTABW  = R.id.rlw
    val RCBS   = R.id.cbs

    val RID_TEXTVIEW1= R.id.textView1
    val RID_TEXTVIEW3= R.id.textView3
    val RID_TEXTPD =R.id.pd_txt
    val RID_TEXTVIEW2= R.id.textView2
    val RID_TEXTVIEW0= R.id.textView0
    val RID_TEXTVIEW4= R.id.textView4
    val RID_SPLIMGATR  = R.id.splImgAtr
    val RID_IMGATR= R.id.imgAtr
    val RID_NO_INTERNET = R.id.noInternet
    val RID_AD_VIEW = R.id.adView

    /**
     * Both radio button ids are fixed vals taken from the same R class, so the two values are
     * distinct ids within that class.
     */
    val RRB_METRIC = R.id.radio_metric
    val RRB_IMP= R.id.radio_imp

    // PLURALS
    val RPL_SR = R.plurals.search_results
}
