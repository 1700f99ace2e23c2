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
     * Every field here lives only in process memory, so all values return to these defaults
     * whenever Android recreates the process.
     */
    var pDr: Drawable?= null
    var pCONSUME = false
    var pGOOGBOK = 0
    var pFL_REF = false
    var pCACount = 0
    var pWord = "MAIN"

    var pTL = 0
    var pPos = 0
    var pWAVIEW: View? = null
    /**
     * JvmField exposes this as a static field on Common for Java callers, with no getter or
     * setter; without it Java must go through Common.INSTANCE accessors.
     */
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
    var pCM = true
    var pGPStatus=99
    var pDD = "NONE"
    @JvmField var pINSTALLER = "NONE"

    // other lists
    var SLIST = listOf<sounds>()
    /**
     * These lists start empty, so readers must cope with having no entries until a list is
     * assigned.
     */
    var MPLIST = listOf<morepics>()

    var PCLIST = listOf<PC>()
    var CTYLIST = listOf<cty>()
    var WLIST = listOf<Word>()
    var WLLIST = listOf<loc>()

    /**
     * Unlike the read-only lists around it, this one is mutable and the same instance is shared by
     * every caller.
     */
    var list: MutableList<Array<String>> = ArrayList()
    var buttC="N/A"
    val pTestDeviceIds = listOf("E52097A1E69627840F930A44D2EB9B92")
    // app rating prompt settings and texts
    @JvmField var pAR_DUP:Int = 5
    @JvmField var pAR_LUP:Int = 10
    @JvmField var pAR_DBR:Int = 3
    /**
     * Each of these rating texts holds exactly one %s, so String.format needs one argument; adding
     * a second placeholder without a matching argument throws MissingFormatArgumentException.
     */
    @JvmField var pAR_AMM = "Enjoying %s? If so, please rate us in the Amazon App Store! Thanks!"
    /**
     * The %s lands inside the link's query string, so the value put there must be URL-safe.
     */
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
    val rLAYOUT_AR = R.layout.appirater
    val rAR_TITLE = R.id.ar_title
    val rAR_MESSAGE = R.id.ar_message
    val rAR_RATE = R.id.ar_rate
    val rAR_RATE_LATER = R.id.ar_rateLater
    val rAR_CANCEL = R.id.ar_cancel
    var isTablet = false

    // SEARCH list variables
    @JvmField var pselectedC: List<String> = ArrayList()
    @JvmField var pselectedH: List<String> = ArrayList()
    @JvmField var pselectedMH: List<String> = ArrayList()
    @JvmField var pselectedS: List<String> = ArrayList()

    // menu xml names - common
    val rOPTIONS_MENU_NA = R.menu.options_menu_noads
    val rOPTIONS_MENU_A = R.menu.options_menu_ads
    val rOPTIONS_MENU_AM = R.menu.options_menu_ads_main

    // menu options - common
    val rID_SEARCH = R.id.search
    val rID_INFO = R.id.info
    val rID_SETTINGS = R.id.settings
    val rID_FILTERS = R.id.filters
    val rID_GONOADS = R.id.gonoads

    //Layouts - common
    val rLAYOUT_SPLASH = R.layout.splash
    val rLAYOUT_SETTINGS = R.layout.settings
    val rLAYOUT_INFO = R.layout.info
    val rLAYOUT_FILTERS = R.layout.filters
    val rLAYOUT_MAIN_SEARCH =R.layout.main_search
    val rLAYOUT_MAIN_ADS = R.layout.main_ads
    val rLAYOUT_MAIN_BOE = R.layout.main_boe
    val rLAYOUT_MAIN_BOEL= R.layout.main_boel
    val rLAYOUT_WEBVIEW= R.layout.webview
    val rLAYOUT_WORD = R.layout.word
    val rLAYOUT_WORD_GALL = R.layout.word_gallery
    val rLAYOUT_PROGVIEW= R.layout.progress
    val rLAYOUT_SOUND =R.layout.soundplayer
    val rLAYOUT_RESULT_T = R.layout.result_t

    val rLAYOUT_RESULT_S = R.layout.result_s
    @JvmField var rLAYOUT_ALDIALOG= R.layout.aldialog

    // ids - common
    // Spinners - common
    val rID_SPINNER1 = R.id.spinner1
    val rID_SPINNERCTR= R.id.spinnerCtry

    //common ids
    val rADMOBLAYOUTF = R.id.admobLayoutf
    val rADMOBLAYOUTS= R.id.admobLayouts
    val rADMOBLAYOUTI = R.id.admobLayouti
    val rID_ADMOBLAYOUTW = R.id.admobLayoutw
    val rID_ADMOBLAYOUTWV= R.id.admobLayoutwv
    val rID_ADDVAL1 = R.id.addval1
    val rID_ADDVAL6 = R.id.addval6
    val rID_ADDVAL7 = R.id.addval7
    val rID_ADDVAL11 = R.id.addval11
    val rID_WORD = R.id.word
    val rID_DEFINITION = R.id.definition
    val rID_LOCSTATUS= R.id.locstatus
    val rID_LIST =R.id.list
    val rID_TEXT = R.id.text
    val rID_BUTTON1 = R.id.button1
    val rID_BUTTON2 = R.id.button2
    val rID_BUTTON3 = R.id.button3

    val rID_BUTTON_FS = R.id.buttonfs
    val rID_BUTTON_FC = R.id.buttonfc
    val rID_BUTTON_FCA = R.id.buttonfca
    val rID_BUTTONF = R.id.buttonf
    val rID_BUTTONB = R.id.buttonb
    val rID_BUTTON_ADC = R.id.buttonADC

    val rID_IMAGEVIEW1 = R.id.imageView1
    val rID_IMAGE = R.id.image
    val rID_SIZE = R.id.size

    // common master Details
    val rID_MSSH = R.id.multispH
    val rID_MSSMH = R.id.multispMH
    val rID_MSSC = R.id.multispC
    val rID_MSSS = R.id.multispS

    val rID_CB1 = R.id.cb1
    val rID_IMAGEZ = R.id.imageViewZ
    val rDRW_PZ = R.drawable.ic_pinch_zoom
    @JvmField var rID_T1= R.id.ctext1
    val rID_WORDVIEW = R.id.WordView
    val rID_WORDVIEW_GALL = R.id.WordViewGall
    val rID_IMGVIEW= R.id.imgView
    val rID_HSCROLL= R.id.horizontalScrollView
    val rID_GALL = R.id.mygallery
    val rID_GALL_TEXT= R.id.gallText
    val rID_MAINWEBVIEW = R.id.mainwebview
    val rID_NPTEXT = R.id.now_playing_text
    val rID_MAV = R.id.main_audio_view
    val rID_BUTTON_SCANC =R.id.button_cancel
    val rID_BUTTON_SONG =R.id.button_song
    // common 2
    val rID_HABITAT= R.id.habitat
    val rID_COLOUR= R.id.colour
    val rID_LLINK = R.id.llink
    val rID_TEXTF= R.id.textF
    val rADMOBTABF  = R.id.rlf
    val rADMOBTABW  = R.id.rlw
    val rCBS   = R.id.cbs

    val rID_TEXTVIEW1= R.id.textView1
    val rID_TEXTVIEW3= R.id.textView3
    val rID_TEXTPD =R.id.pd_txt
    val rID_TEXTVIEW2= R.id.textView2
    val rID_TEXTVIEW0= R.id.textView0
    val rID_TEXTVIEW4= R.id.textView4
    val rID_SPLIMGATR  = R.id.splImgAtr
    val rID_IMGATR= R.id.imgAtr

    val rRB_METRIC = R.id.radio_metric
    val rRB_IMP= R.id.radio_imp

    // PLURALS
    val rPL_SR = R.plurals.search_results
}
