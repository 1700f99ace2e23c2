/*
 * Shows one WLIST entry as a detail screen with its name, status, size, habitats, colours, a photo
 * or a two-photo gallery with attribution links, a song popup, and links opened in an in-app
 * WebView or the external browser. onCreate finds the entry by name, taken from the "word" extra
 * or from the intent data's last path segment. It then picks the first SLIST (sound) and MPLIST
 * (second photo) rows whose addval1 matches the entry's addval1 and builds the views from them.
 * The forward and back buttons move Common.PPos through WLIST and restart this activity with the
 * neighbouring name. The song popup, MyMediaController and the MediaPlayerControl methods share
 * mediaPlayer and mediaPrepared. Opening a link sets inWebView, so onBackPressed can step back
 * through pages before returning to the word view.
 */
package com.cyvitor.common

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.polites.android.GestureImageView

import global.Common
import global.Common.WLIST
import global.Global
import global.Global.pDEBUG

import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The activity is its own OnPreparedListener and MediaPlayerControl, so the controller's buttons
 * call the playback methods near the bottom of this class.
 */
@Suppress("DEPRECATION")
class WordActivity : BaseActivity(), MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {
    /**
     * Set true by wvLoadCommon after a link is opened. onBackPressed touches the lateinit webView
     * only when this is set, because only the link listeners assign webView.
     */
    private var inWebView = false
    /**
     * Width of the horizontal gallery in pixels, written on every global layout pass. insertPhoto
     * sizes each photo panel to this width, and the scroll listeners use half of it as the switch
     * point between the two photos.
     */
    var vW = 0
    /**
     * Gallery height minus 30 pixels, set together with vW. It is the height used to decode and
     * lay out each photo.
     */
    private var viewHeight = 0
    /**
     * Attribution text under the image. It is rewritten with every label change so that it names
     * the source of the photo the label describes.
     */
    var imgAtr: TextView? = null
    /**
     * Becomes true on the first scroll past the midpoint, so the scrolling_picture event is sent
     * at most once per activity instance.
     */
    var scrolled = false
    /**
     * Link, licence and author of the main photo, taken from addval4, addval5 and addval3 of the
     * WLIST entry and passed to GetPicLinkStr.
     */
    var strPic: String? = null
    var strCC: String? = null
    var strAuth: String? = null
    /**
     * Type of the matching MPLIST row. "F" and "I" give male/female or adult/immature labels; any
     * other value gives seasonal plumage labels.
     */
    var strTypeMP: String? = null
    /**
     * Set only when an MPLIST row matches. It holds "W" or "S" from the current week and, together
     * with strTypeMP, decides which photo comes first and which label a scroll shows.
     */
    var pPlumageNow: String? = null
    var bName: String? = null
    /**
     * Attribution of the second gallery photo, taken from the MPLIST row.
     */
    var strAuthMP: String? = null
    var strPicMP: String? = null
    var strCCMP: String? = null
    private lateinit var wordView: RelativeLayout
    private lateinit var webView: WebView
    private var webViewAdLayout: LinearLayout? = null
    private lateinit var webViewLayout: RelativeLayout

    /**
     * Mobile form of addval1, loaded by the Wikipedia link and compared with the WebView URL in
     * onBackPressed.
     */
    private var avlst = ""
    /**
     * addval7 of the entry, the secondary link. Its text picks the link title and decides whether
     * it opens in the browser or in the WebView.
     */
    private var avlst2 = ""
    var linkText = ""
    private var soundPopup: PopupWindow? = null
    /**
     * Gate for the loading dialog. While it is true, the next progress callback may show the
     * dialog; it is cleared once the dialog is shown and set again when a page reaches 100%.
     */
    private var check = false
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Becomes true as soon as startSongPW creates a MediaPlayer, before any data source is set. It
     * returns to false when the player is released.
     */
    private var mediaPrepared = false
    /**
     * Attribution of the recording. These fields stay empty unless an SLIST row matches.
     */
    private var songAuth: String? = ""
    private var songPic: String? = ""
    private var songCC: String? = ""
    private var mediaController: MyMediaController? = null

    /**
     * Builds the whole word screen. Each lookup below is a linear scan that stops at the first
     * match, so duplicate names or addval1 values resolve to the earliest row.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        if (pDEBUG ) Log.d("BaseActivity" , "Setting adMS to A")
        super.onCreate(savedInstanceState)
        // Lets the first WebView progress callback show the loading dialog.
        check = true
        val extras = intent.extras
        var w_Index: Int
        if (pDEBUG ) {
            if (extras == null) {
                Log.d(TAG, "ISE  W 1 : " + "No Extras")
            } else {
                Log.d(TAG, "ISE  W 1 : " + extras.getString("word"))
            }
        }

        // A "word" extra holds the display name to look up. Without extras, the name comes from
        // the last path segment of the intent data.
        if (extras != null) {
            val value = extras.getString("word")
            w_Index = -1
            var i = 0
            for (word in WLIST) {
                if (word.suggest_text_1 == value) {
                    w_Index = i
                    break
                }
                i++
            }
            // Called only when a name was given but is not in WLIST. w_Index is not changed by
            // this call, so the check below still finishes the activity.
            if (w_Index == -1 && value != null) {
                getWordMatches(
                    Common.buttC, value, Common.pTypeF, Common.pexcR,
                    Filters.fltStrH, "%" + Filters.fltStrC + "%", Filters.fltStrS, Filters.fltStrMH,
                    county, false
                )
            }
        } else {
            // With no intent data, uri is null and every name is compared against null.
            val uri = intent.data
            w_Index = -1
            var i = 0
            for (word in WLIST) {
                if (word.suggest_text_1 == uri?.lastPathSegment) {
                    w_Index = i
                    break
                }
                i++
            }
            if (pDEBUG ) {
                Log.d(TAG , "ISE  W : " + " : " + w_Index + " : " + uri?.lastPathSegment)
            }
        }
        // No entry was found, so the screen closes before any view is built; everything below
        // indexes WLIST with w_Index.
        if (w_Index == -1) {
            if (pDEBUG ) {
                Log.d(TAG , "ISE  W : " + "= - 1" + " : " + w_Index + " : " + WLIST.size)
            }
            this.finish()
            return
        }
        if (pDEBUG ) {
            Log.d(TAG , "ISE  W : " + " : " + w_Index + " : " + WLIST[w_Index].addval1)
        }
        strPic = WLIST[w_Index].addval4
        strCC = WLIST[w_Index].addval5
        strAuth = WLIST[w_Index].addval3
        // Sound attribution comes from the first SLIST row whose addval1 equals the entry's
        // addval1. Without such a row, the song fields keep their empty defaults.
        var s_Index = -1
        var j = 0
        for (sndx in Common.SLIST) {

            if (sndx.addval1 == WLIST[w_Index].addval1) {
                s_Index = j
                break
            }
            j++
        }

        if (s_Index < 0) {
            if (pDEBUG ) {
                Log.d(TAG , "SLIST No sounds ")
            }
        } else {
            songAuth = Common.SLIST[s_Index].addval3
            songPic = Common.SLIST[s_Index].addval4
            songCC = Common.SLIST[s_Index].addval5
            if (pDEBUG ) {
                Log.d(TAG , "SLIST Sounds Founds : " + songAuth + " : " + songPic + " : " + songCC)
            }
        }

        // A matching MPLIST row means a second photo exists. m_Index then selects the gallery
        // layout and the gallery code path.
        var m_Index = -1
        // p_name and pname_fname stay empty without an MPLIST match, unless the main-photo branch
        // below sets p_name.
        var p_name = ""
        var pname_fname = ""
        var l = 0
        for (mp in Common.MPLIST) {

            if (mp.addval1 == WLIST[w_Index].addval1) {
                m_Index = l
                break
            }
            l++
        }
        if (m_Index >= 0) {
            strTypeMP = Common.MPLIST[m_Index].type
            strAuthMP = Common.MPLIST[m_Index].addval3
            strPicMP = Common.MPLIST[m_Index].addval4
            strCCMP = Common.MPLIST[m_Index].addval5
            // Drops the first 30 characters of addval1 and keeps the tail as the photo base name,
            // so addval1 needs at least 30 characters. For example, a tail of "Blue-Tit " becomes
            // "blue_tit" after lowercasing, trimming and getPNAME.
            p_name = Common.MPLIST[m_Index].addval1.substring(30)
            p_name = p_name.lowercase(Locale.UK).trim { it <= ' ' }
            p_name = getPNAME(p_name)
            // Second photo file name. With prefix P and p_name "blue_tit", this is
            // "P_blue_tit_a1.jpg".
            pname_fname = Global.pAppS4 + "_" + p_name + "_a1.jpg"
        } else {
            if (pDEBUG ) {
                Log.d(TAG , "No extra pics ")
            }
        }
        var wordlabel: TextView
        var definitionlabel: TextView
        var statuslabel: TextView
        var habitatlabel: TextView
        var colourlabel: TextView
        val wurl: TextView
        var durl: TextView
        var sizelabel: TextView

        val inflater = LayoutInflater.from(this)
        // The layout follows m_Index, because only the gallery layout has the scroll view and
        // gallery container used further down.
        if (m_Index < 0) {
            wordView = inflater.inflate(Common.RLAYOUT_WORD, null) as RelativeLayout
            Common.PWAVIEW = findViewById(Common.RID_WORDVIEW)
        } else {
            wordView = inflater.inflate(Common.RLAYOUT_WORD_GALL, null) as RelativeLayout
            Common.PWAVIEW = findViewById(Common.RID_WORDVIEW_GALL)
        }
        // The WebView layout is inflated now but shown only when a link is clicked. Keeping
        // wordView lets onBackPressed restore it without rebuilding.
        webViewLayout = inflater.inflate(Common.RLAYOUT_WEBVIEW, null) as RelativeLayout
        setContentView(wordView)

        wordlabel = wordView.findViewById(Common.RID_WORD)
        definitionlabel = wordView.findViewById(Common.RID_DEFINITION)
        statuslabel = wordView.findViewById(Common.RID_LOCSTATUS)
        habitatlabel = wordView.findViewById(Common.RID_HABITAT)
        colourlabel = wordView.findViewById(Common.RID_COLOUR)
        wurl = wordView.findViewById(Common.RID_ADDVAL1)
        durl = wordView.findViewById(Common.RID_ADDVAL7)
        imgAtr = wordView.findViewById(Common.RID_IMGATR)
        // Starts as the zoom image. The single-image layout uses RID_IMAGE instead, and only that
        // branch draws into imageView.
        var imageView = wordView.findViewById<ImageView>(Common.RID_IMAGEZ)
        if (m_Index < 0) {
            imageView = wordView.findViewById(Common.RID_IMAGE)
        }
        val zoomImage = wordView.findViewById<ImageView>(Common.RID_IMAGEZ)
        sizelabel = wordView.findViewById(Common.RID_SIZE)

        if (actionBar != null) {
            actionBar!!.setDisplayShowHomeEnabled(false)
        }

        // bName is also used by the scroll analytics events and by the info popup.
        bName = WLIST[w_Index].suggest_text_1
        wordlabel.text = bName
        if (Common.isTablet) {
            wordlabel.textSize = 30f
        }
        // For the BOE app, addval10 is appended to the name in brackets, and the definition and
        // status labels are filled differently below.
        if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
            wordlabel.text = bName + " (" + WLIST[w_Index].addval10 + ")"
        }
        // Stored globally before the analytics event is sent, so the event reports the current
        // name.
        Common.pWord = WLIST[w_Index].suggest_text_1
        FASend.sendFA("ui_action", "word_chosen", "${Common.pWord} : ${Common.plocText}")

        definitionlabel.text = WLIST[w_Index].suggest_text_2
        if (!Common.isTablet) {
            if (Common.pCtry.equals("Europe", ignoreCase = true)) {
                definitionlabel.textSize = 12f
                definitionlabel.setEms(100)
                definitionlabel.setPadding(0, 0, 0, 0)
            }
        }
        // Outside BOE, addval11 goes to the status label unless it is "N/A" in any case; in that
        // case the label keeps its inflated text.
        if (!Global.pAppS5.equals("BOE", ignoreCase = true)) {
            if (!WLIST[w_Index].addval11.equals("N/A", ignoreCase = true)) {
                statuslabel.text = WLIST[w_Index].addval11
            }
        } else {
            // In BOE, the definition keeps suggest_text_2 for Europe. Otherwise it is replaced
            // with a residency status from WLLIST or CTYLIST.
            var stat = ""
            if (Common.pCtry.equals("Europe", ignoreCase = true)) {
                definitionlabel.text = WLIST[w_Index].suggest_text_2
            } else {
                if (Common.buttC == "BL") {
                    // Only the first WLLIST row with this name is read, so at least one must exist
                    // or get(0) throws. Season "s,S,a" gives Summer Visitor, "s,a,W" gives Winter
                    // Visitor, and any other value gives Resident.
                    val q =
                        Common.WLLIST.filter { it.name == WLIST[w_Index].suggest_text_1 }
                    stat = if (q.get(0).season == "s,S,a") {
                        "Summer Visitor"
                    } else {
                        "Resident"
                    }
                    if (q.get(0).season == "s,a,W") {
                        stat = "Winter Visitor"
                    }
                    if (pDEBUG) Log.d("BaseActivity", "Q stat : " + q.size)

                } else {
                    // Rows are narrowed to the current country and then to this name. With no
                    // match, stat stays empty and the definition label is blanked.
                    val w_ctry = Common.CTYLIST.filter { it.cty == Common.pCtry }
                    var q =
                        w_ctry.filter { it.name == WLIST[w_Index].suggest_text_1 }
                    if (q.size > 0)
                        stat = q.get(0).stat
                    if (pDEBUG ) Log.d("BaseActivity", "Q stat : " + q.size)
                }
                definitionlabel.text = stat
            }
        }
        if (!Common.isTablet) {
            statuslabel.textSize = 12f
            statuslabel.setPadding(0, 0, 0, 0)
        }
        var size = ""

        if (WLIST[w_Index].addval2.isNotEmpty()) {
            size = WLIST[w_Index].addval2.trim { it <= ' ' }
            if (pDEBUG ) {
                Log.d(TAG, "size = |$size|")
            }
            if (size.isNotEmpty()) {
                var wsize: String = ""
                // Default upper bound. It is shown only when the text contains "-", and in that
                // case it has already been overwritten.
                var size2 = 2.54

                if (size.contains("-")) {
                    wsize = size.substring(0, size.indexOf("-"))
                    size2 = size.substring(size.indexOf("-") + 1).toDouble()
                } else {
                    wsize = size
                }
                var size1 = wsize.toDouble()
                // Metric: when the lower end is above 100, both ends become metres. "25-30" shows
                // as "25.0-30.0cm", because Double.toString keeps the decimal, and "150" shows as
                // "1.5m".
                if (Common.PCM) {
                    val size_cm = size + "cm"
                    var size_label = "cm"
                    if (size1 > 100) {
                        size1 /= 100.0
                        size2 /= 100.0
                        size_label = "m"
                    }
                    size =
                        if (size_cm.contains("-")) size1.toString() + "-" + size2 + size_label else size1.toString() + size_label
                } else {
                    // Imperial: centimetres become inches, and a lower end above 36 inches
                    // switches both ends to feet, rounded half up to whole units. "25-30" gives
                    // 9.84 and 11.81, shown as "10-12in"; "100" gives 39.37in, then 3.28ft, shown
                    // as "3ft".
                    var size_label = "in"
                    size1 /= 2.54
                    size2 /= 2.54
                    if (size1 > 36) {
                        size1 /= 12.0
                        size2 /= 12.0
                        size_label = "ft"
                    }
                    val rounded1 =
                        BigDecimal.valueOf(size1).setScale(0, RoundingMode.HALF_UP)
                    val rounded2 =
                        BigDecimal.valueOf(size2).setScale(0, RoundingMode.HALF_UP)

                    // A range whose ends round to the same number is shown as one value. For
                    // example, "25-26" gives 9.84 and 10.24, both round to 10, and the result is
                    // "10in".
                    size =
                        if (size.contains("-") && rounded1 != rounded2) rounded1.toString() + "-" + rounded2 + size_label else rounded1.toString() + size_label
                }
                if (pDEBUG) {
                    Log.d(TAG, "wsize = $wsize size = $size")
                }
            }
        }
        sizelabel.text = size
        if (!Common.isTablet) {
            if (Common.pCtry.equals("Europe", ignoreCase = true)) {
                sizelabel.textSize = 12f
                sizelabel.setPadding(0, 0, 0, 0)
            }
        }
        // Underlining makes the Wikipedia label look like a link; btnClickListener1 handles the
        // click.
        val content = SpannableString("Wikipedia")
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        wurl.text = content

        // Switch the Wikipedia link to its mobile site
        avlst = WLIST[w_Index].addval1
        var av1 = avlst.slice(IntRange(0, 10)) + "m."
        var av2 = avlst.slice(IntRange(11, avlst.length - 1))
        avlst = av1 + av2
        if (pDEBUG ) {
            Log.d(TAG , "avlst t  = $avlst")
        }
        avlst2 = WLIST[w_Index].addval7
        if (pDEBUG ) {
            Log.d(TAG , "avlst = $avlst")
        }
        if (pDEBUG ) {
            Log.d(TAG , "avlst2 = $avlst2")
        }
        // The first matching substring, in the order listed, picks the title of the secondary
        // link. "NONE" means no known site and leaves the link text empty.
        val title: String =
            if (avlst2.contains("bio.bris")) {
                "BatsOfBritain"
            } else if (avlst2.contains("bbc.co.uk")) {
                "BBC"
            } else if (avlst2.contains("mammal.org")) {
                "Mammal Society"
            } else if (avlst2.contains("Cetaceaz.htm")) {
                "BMLSS"
            } else if (avlst2.contains("birdlife")) {
                "BirdLife"
            }else "NONE"

        if (pDEBUG) Log.d(TAG, "title = $title")
        if (!title.equals("NONE", ignoreCase = true)) {
            val title1 = SpannableString(title)
            title1.setSpan(UnderlineSpan(), 0, title1.length, 0)
            durl.text = title1
        }else durl.text = ""

        wurl.setOnClickListener(btnClickListener1)

        durl.setOnClickListener(btnClickListener2)

        // Wires the forward and back buttons, which must be present in the content view that was
        // just set.
        addListenerOnButton()
        var pname = ""
        val pname_now: String
        // Main photo file. "np" in addval3 means no photo, so a bundled placeholder is used;
        // otherwise the name is built from addval1 like the gallery photo, but without the _a1
        // suffix. This branch also overwrites p_name, which the song file name uses below.
        if (!WLIST[w_Index].addval3.equals("np", ignoreCase = true)) {
            p_name = WLIST[w_Index].addval1.substring(30)
            p_name = p_name.lowercase(Locale.UK).trim { it <= ' ' }
            p_name = getPNAME(p_name)
            pname = Global.pAppS4 + "_" + p_name + ".jpg"
        } else {
            pname = "z_image_not_available.png"
        }
        // This entry always uses a fixed file, whatever addval1 gives.
        if (WLIST[w_Index].suggest_text_1.equals("Pied Wagtail", ignoreCase = true)) {
            pname = Global.pAppS4 + "_pied_wagtail.jpg"
        }
        pname_now = pname
        if (pDEBUG ) {
            Log.d(TAG , "pname now = |$pname_now|$pname_fname|")
        }
        if (m_Index >= 0) {
            // Week of the year decides which plumage is shown first
            val sdf = SimpleDateFormat("w", Locale.UK)
            // Week numbers from the "w" pattern run from 1 to 53. Weeks 1–17 and 37–53 give "W",
            // and weeks 18–36 give "S". Week 18 matches two ranges and ends as "S" because the
            // later check wins.
            val weekNo = sdf.format(Date())

            pPlumageNow = "" // "W" or "S"

            if (weekNo.toInt() >= 1 && weekNo.toInt() <= 9) {
                pPlumageNow = "W"
            }
            if (weekNo.toInt() >= 10 && weekNo.toInt() <= 18) {
                pPlumageNow = "W"
            }

            if (weekNo.toInt() >= 18 && weekNo.toInt() <= 27) {
                pPlumageNow = "S"
            }
            if (weekNo.toInt() >= 28 && weekNo.toInt() <= 36) {
                pPlumageNow = "S"
            }

            if (weekNo.toInt() >= 37 && weekNo.toInt() <= 45) {
                pPlumageNow = "W"
            }
            if (weekNo.toInt() >= 46 && weekNo.toInt() <= 53) {
                pPlumageNow = "W"
            }
            if (pDEBUG ) {
                Log.d(TAG , "Season now = $weekNo : $pPlumageNow : $strTypeMP")
            }
            val imgLayout = wordView.findViewById<LinearLayout>(Common.RID_GALL)
            val mySv = wordView.findViewById<CustomHorizontalScrollView>(Common.RID_HSCROLL)
            mySv.isSmoothScrollingEnabled = true
            // This layout change listener does nothing; photos are added from the global layout
            // listener instead.
            imgLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> }
            // Local flag captured by the listener: 0 until the first layout pass finishes, then 1.
            var gd = 0
            val observer = mySv.viewTreeObserver

            if (observer.isAlive) {
                // Photos are created only after the scroll view has been measured, because
                // insertPhoto sizes them from the vW and viewHeight values set at the start of
                // each pass.
                observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (pDEBUG ) {
                            Log.d(TAG , "dO = $gd")
                        }
                        vW = mySv.width
                        viewHeight = mySv.height - 30
                        // Photos are added only on the first layout pass
                        if (gd == 0) {
                            if (pDEBUG ) {
                                Log.d(TAG , "mySv h and w = " + mySv.height + " : " + mySv.width)
                            }
                            // With a winter-type second photo in a winter week, the second photo
                            // (pname_fname) goes first; in every other case the main photo comes
                            // first. A photo that throws IOException is skipped and the other is
                            // still added.
                            if (strTypeMP.equals("W", ignoreCase = true) && pPlumageNow.equals(
                                    "W",
                                    ignoreCase = true
                                )
                            ) {
                                try {
                                    imgLayout.addView(insertPhoto(pname_fname))
                                } catch (e1: IOException) {
                                    e1.printStackTrace()
                                }
                                try {
                                    imgLayout.addView(insertPhoto(pname_now))
                                } catch (e1: IOException) {
                                    e1.printStackTrace()
                                }
                            } else {
                                try {
                                    imgLayout.addView(insertPhoto(pname_now))
                                } catch (e1: IOException) {
                                    e1.printStackTrace()
                                }
                                try {
                                    imgLayout.addView(insertPhoto(pname_fname))
                                } catch (e1: IOException) {
                                    e1.printStackTrace()
                                }
                            }
                        }
                        // Set after the first pass, so later passes, including those caused by
                        // adding the photos, update the sizes but add nothing.
                        gd = 1
                    }
                })
            }
            val imgType = wordView.findViewById<TextView>(Common.RID_GALL_TEXT)
            // Types other than "F" and "I" get seasonal labels. The listener swaps the label and
            // the attribution whenever the scroll position crosses half the gallery width.
            if (!strTypeMP.equals("F", ignoreCase = true) && !strTypeMP.equals("I", ignoreCase = true)) {
                mySv.setOnScrollChangedListener(object : CustomHorizontalScrollView.OnScrollChangedListener {
                    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                        // Midpoint check. With vW 1000, the label changes only when l moves from
                        // below 500 to above it or back; landing exactly on 500 triggers nothing.
                        val wd = vW / 2
                        if (((l > wd) && (oldl < wd)) || ((l < wd) && (oldl > wd))) {
                            if (l > wd) {
                                if (!scrolled) {
                                    FASend.sendFA(
                                        "ui_action",
                                        "scrolling_picture",
                                        "${bName} : ${Common.plocText}"
                                    )
                                    scrolled = true
                                }
                                // Past the midpoint, a winter week shows the summer label with the
                                // main photo's attribution; any other week shows the winter label
                                // with the second photo's attribution.
                                if (pPlumageNow.equals("W", ignoreCase = true)) {
                                    imgType.setText("Summer Plumage")
                                    linkText = GetPicLinkStr(strCC!!, strPic, strAuth, false)
                                    imgAtr?.text = BaseActivity.fromHtml(linkText)
                                    imgAtr?.movementMethod =
                                        CustomLinkMovementMethod.getInstance(this@WordActivity)
                                } else {
                                    imgType.setText("Winter Plumage")
                                    linkText = GetPicLinkStr(strCCMP!!, strPicMP, strAuthMP, false)
                                    imgAtr?.text = BaseActivity.fromHtml(linkText)
                                    imgAtr?.movementMethod =
                                        CustomLinkMovementMethod.getInstance(this@WordActivity)
                                }
                            } else if (pPlumageNow.equals("S", ignoreCase = true)) {
                                // Back before the midpoint, a summer week restores the summer
                                // label with the main attribution; any other week shows the winter
                                // label with the second attribution.
                                imgType.setText("Summer Plumage")
                                linkText = GetPicLinkStr(strCC!!, strPic, strAuth, false)
                                imgAtr?.text = BaseActivity.fromHtml(linkText)
                                imgAtr?.movementMethod =
                                    CustomLinkMovementMethod.getInstance(this@WordActivity)
                            } else {
                                imgType.setText("Winter Plumage")
                                linkText = GetPicLinkStr(strCCMP!!, strPicMP, strAuthMP, false)
                                imgAtr?.text = BaseActivity.fromHtml(linkText)
                                imgAtr?.movementMethod =
                                    CustomLinkMovementMethod.getInstance(this@WordActivity)
                            }
                        }
                    }
                })
                // Initial label before any scroll. It is the winter label only when both the type
                // and the week are "W", which is also the case where the second photo is placed
                // first.
                if (strTypeMP.equals("W", ignoreCase = true) && pPlumageNow.equals(
                        "W",
                        ignoreCase = true
                    )
                ) {
                    imgType.setText("Winter Plumage")
                    // The !! on the licence throws if the matching field is null; strCC has the
                    // same requirement on the other paths.
                    linkText = GetPicLinkStr(strCCMP!!, strPicMP, strAuthMP, false)
                    imgAtr?.text = BaseActivity.fromHtml(linkText)
                    imgAtr?.movementMethod = CustomLinkMovementMethod.getInstance(this)
                } else {
                    imgType.setText("Summer Plumage")
                    linkText = GetPicLinkStr(strCC!!, strPic, strAuth, false)
                    imgAtr?.text = BaseActivity.fromHtml(linkText)
                    imgAtr?.movementMethod = CustomLinkMovementMethod.getInstance(this)
                }
            } else {
                // Male/female and adult/immature pairs keep the main photo first, so its
                // attribution shows until the user scrolls past the midpoint.
                if (strTypeMP.equals("F", ignoreCase = true)) {
                    imgType.setText("Male")
                } else {
                    imgType.setText("Adult")
                }
                linkText = GetPicLinkStr(strCC!!, strPic, strAuth, false)
                imgAtr?.text = BaseActivity.fromHtml(linkText)
                imgAtr?.movementMethod = CustomLinkMovementMethod.getInstance(this)
                mySv.setOnScrollChangedListener(object : CustomHorizontalScrollView.OnScrollChangedListener {
                    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                        if (pDEBUG ) Log.d(TAG , "Scrolling X from [" + oldl + "] to [" + l + "]")
                        val wd = vW / 2
                        if ((l > wd) && (oldl < wd) || (l < wd) && (oldl > wd)) {
                            if (l > wd) {
                                if (!scrolled) {
                                    FASend.sendFA(
                                        "ui_action",
                                        "scrolling_picture",
                                        "${bName} : ${Common.plocText}"
                                    )
                                    scrolled = true
                                }
                                if (strTypeMP.equals("F", ignoreCase = true)) {
                                    imgType.setText("Female")
                                } else {
                                    imgType.setText("Immature")
                                }
                                linkText = GetPicLinkStr(strCCMP!!, strPicMP, strAuthMP, false)
                                imgAtr?.text = BaseActivity.fromHtml(linkText)
                                imgAtr?.movementMethod =
                                    CustomLinkMovementMethod.getInstance(this@WordActivity)
                            } else {
                                if (strTypeMP.equals("F", ignoreCase = true)) {
                                    imgType.setText("Male")
                                } else {
                                    imgType.setText("Adult")
                                }
                                linkText = GetPicLinkStr(strCC!!, strPic, strAuth, false)
                                imgAtr?.text = BaseActivity.fromHtml(linkText)
                                imgAtr?.movementMethod =
                                    CustomLinkMovementMethod.getInstance(this@WordActivity)
                            }
                        }
                    }
                })
            }
        } else {
            // Without a gallery, a single asset image is shown. loadAssetImage returns null for a
            // missing file, which leaves the view without a drawable.
            imageView.setImageDrawable(loadAssetImage(pname))
            linkText = GetPicLinkStr(strCC!!, strPic, strAuth, false)
            imgAtr?.text = BaseActivity.fromHtml(linkText)
            imgAtr?.movementMethod = CustomLinkMovementMethod.getInstance(this)
        }

        val songbtn = wordView.findViewById<Button>(Common.RID_BUTTON_SONG)
        // The song button is shown only if an .ogg asset exists or, failing that, an .mp3 one.
        // Opening and closing the file descriptor serves only as an existence test.
        var songFileName = Global.pAppS5.lowercase(Locale.getDefault()) + "s_" + p_name + ".ogg"
        try {
            assets.openFd(songFileName).close()
            songbtn.isEnabled = true

            songbtn.visibility = View.VISIBLE
        } catch (e1: IOException) {
            try {
                songFileName =
                    Global.pAppS5.lowercase(Locale.getDefault()) + "s_" + p_name + ".mp3"
                assets.openFd(songFileName).close()
                songbtn.isEnabled = true
                songbtn.visibility = View.VISIBLE
            } catch (e3: IOException) {
                songbtn.isEnabled = false
                songbtn.visibility = View.GONE
            }
        }
        // Copy captured by the click lambda; startSongPW repeats the .ogg-then-.mp3 search with
        // it.
        val songName = p_name
        songbtn.setOnClickListener { v -> startSongPW(v, songName) }
        val pw = findViewById<Button>(R.id.button_info)

        // The info button is always hidden on this screen.
        pw.isEnabled = false
        pw.visibility = View.GONE

        // The label prefixes are shown even when the property is empty.
        if (WLIST[w_Index].addprops1.isEmpty()) {
            habitatlabel.text = "Habitats : "
        } else {
            habitatlabel.text = "Habitats : " + WLIST[w_Index].addprops1
        }
        if (!Common.isTablet) {
            habitatlabel.textSize = 12f
            habitatlabel.setPadding(0, 0, 0, 0)
        }
        if (WLIST[w_Index].addprops2.isEmpty()) {
            colourlabel.text = "Colours : "
        } else {
            colourlabel.text = "Colours : " + WLIST[w_Index].addprops2
        }
        if (!Common.isTablet) {
            colourlabel.textSize = 12f
            colourlabel.setPadding(0, 0, 0, 0)
        }
        // Tapping the zoom image only explains the pinch gesture; the GestureImageView panels do
        // the zooming.
        zoomImage.setOnClickListener {
            AlertDialog.Builder(this@WordActivity)
                .setTitle("Pinch Zoom")
                .setMessage("To see more detail of the image use the Pinch Zoom gesture")
                .setPositiveButton(android.R.string.ok) { dialog, which -> }
                .setIcon(Common.RDRW_PZ)
                .create().show()
            Log.v(TAG, "PZ Icon clicked")
        }
        if (!Common.isTablet) {
            val llink = wordView.findViewById<LinearLayout>(Common.RID_LLINK)
            llink.setPadding(0, 0, 0, 0)
        }
        // With ads on network "A", an ad is loaded, and on tablets the screen gets 90dp of bottom
        // padding (180 pixels at density 2.0 after the +0.5 rounding). With ads off, the padding
        // is cleared.
        val adLayout = findViewById<LinearLayout>(Common.RID_ADMOBLAYOUTW)
        if (Global.PADS) {
            if (Global.PAD_NETWORK == "A") {
                loadAd(adLayout)
                if (Common.isTablet) {
                    if (pDEBUG ) {
                        Log.d(TAG , "Tablet = Upping padding")
                    }
                    val r = findViewById<RelativeLayout>(Common.RADMOBTABW)
                    val scale = resources.displayMetrics.density
                    val dpAsPixels = (90 * scale + 0.5f).toInt()
                    r.setPadding(0, 0, 0, dpAsPixels)
                }
            }
        } else {
            val r = findViewById<RelativeLayout>(Common.RADMOBTABW)
            r.setPadding(0, 0, 0, 0)
            if (webViewAdLayout != null) webViewAdLayout!!.visibility = View.GONE
        }


    }

    /**
     * Opens the asset and decodes it into a Drawable; use closes the stream once the return value
     * is built. A missing asset returns null, and a null name throws at the !!.
     */
    override fun loadAssetImage(fileName: String?): Drawable? {

        try {
            assets.open(fileName!!).use { inputStream ->
                return Drawable.createFromStream(inputStream, null)
            }
        } catch (e: IOException) {
            return null
        }
    }
    /**
     * Wikipedia link. Swaps the content view to the WebView layout, finds the WebView in it,
     * clears it with about:blank and loads the mobile URL. wvLoadCommon then sets WebView mode and
     * attaches the clients.
     */
    private val btnClickListener1 = View.OnClickListener {

        setContentView(webViewLayout)
        webView = findViewById(Common.RID_MAINWEBVIEW)
        webView.loadUrl("about:blank")

        FASend.sendFA("ui_action", "wiki_action", avlst)
        if (pDEBUG) {
            Log.d(TAG, "avlst now = $avlst")
        }
        webView.loadUrl(avlst)
        if (pDEBUG) {
            Log.d(TAG, "Just before finish")
        }
        wvLoadCommon(webView)

    }

    /**
     * Secondary link. BirdLife and bio.bris links go to the external browser; every other link
     * loads in the in-app WebView, like the Wikipedia link.
     */
    private val btnClickListener2 = View.OnClickListener {
        if ((avlst2.contains("birdlife")) || (avlst2.contains("bio.bris"))) {
            FASend.sendFA("ui_action", "http_action", avlst2)
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(avlst2))
            startActivity(browserIntent)
        } else {
            setContentView(webViewLayout)
            webView = findViewById(Common.RID_MAINWEBVIEW)
            webView.loadUrl("about:blank")
            // Wide viewport is turned on for every secondary page except the Cetaceaz.htm one.
            if (!avlst2.contains("Cetaceaz.htm")) webView.settings.useWideViewPort = true

            FASend.sendFA("ui_action", "secondary_wv_action", avlst2)
            if (pDEBUG) {
                Log.d(TAG, "avlst2 now = $avlst2")
            }
            webView.loadUrl(avlst2)
            if (pDEBUG) {
                Log.d(TAG, "Just before finish ")
            }
            wvLoadCommon(webView)

        }

    }

    /**
     * On phones, both buttons get a 30dp height (90 pixels at density 3.0) and arrow text. Each
     * click moves Common.PPos by one within 0..PCACount-1, starts a new WordActivity with the
     * neighbouring entry's name as the "word" extra, and finishes this one.
     */
    override fun addListenerOnButton() {
        val bf = findViewById<Button>(Common.RID_BUTTONF)
        if (!Common.isTablet) {
            val scale = resources.displayMetrics.density
            val dpAsPixels = (30 * scale)
            if (pDEBUG ) Log.d(TAG , "DP density = " + resources.displayMetrics.density)
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dpAsPixels.toInt()
            )
            bf.layoutParams = lp
            bf.text = "->"
            bf.textSize = 14f
        }
        if (pDEBUG ) {
            Log.d(TAG , "In addList 1")
        }
        bf.setOnClickListener {
            if (pDEBUG ) {
                Log.d(TAG , "In buttonf click : " + Common.PPos + " : " + Common.PCACount + " : " )
            }
            val wintent = Intent(this, WordActivity::class.java)

            // Forward stops at the last index. With PCACount 9, PPos can advance only
            // while it is at most 7, so the furthest entry reached is 8.
            if (Common.PPos < Common.PCACount - 1) {
                Common.PPos = Common.PPos + 1

                val pliste = WLIST.get(Common.PPos)
                val stra = pliste.suggest_text_1
                wintent.putExtra("word", stra)

                if (pDEBUG ) {
                    Log.d(
                        TAG , "ListView : Loading Word with intent Data : " + Common.PPos + " : " + WLIST[Common.PPos] + " : " + Common.PCACount + " : " + stra + " : "
                    )
                }
                // The view tree of whichever root layout is present is emptied before the new
                // screen starts.
                if (findViewById<View>(Common.RID_WORDVIEW) == null) {
                    unbindDrawables(findViewById<View>(Common.RID_WORDVIEW_GALL))
                } else {
                    unbindDrawables(findViewById<View>(Common.RID_WORDVIEW))
                }
                System.gc()
                this@WordActivity.startActivity(wintent)
                this@WordActivity.finish()
            } else {
                if (pDEBUG ) {
                    Log.d(TAG , "No more forward")
                }
                Toast.makeText(applicationContext, "No more this way", Toast.LENGTH_SHORT).show()
            }
        }

        val bb = findViewById<Button>(Common.RID_BUTTONB)
        if (!Common.isTablet) {
            val scale = resources.displayMetrics.density
            val dpAsPixels = (30 * scale)
            bb.textSize = 14f
            bb.text = "<-"
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dpAsPixels.toInt()
            )
            bb.layoutParams = layoutParams
        }
        if (pDEBUG ) {
            Log.d(TAG , "In addList 1")
        }
        bb.setOnClickListener {
            if (pDEBUG ) {
                Log.d(TAG , "In buttonb click")
            }
            val wintent = Intent(this, WordActivity::class.java)

            // Back stops at index 0; at 0, only the toast is shown.
            if (Common.PPos > 0) {
                Common.PPos = Common.PPos - 1
                val pliste = WLIST.get(Common.PPos)
                val stra = pliste.suggest_text_1
                wintent.putExtra("word", stra)
                if (pDEBUG ) {
                    Log.d(
                        TAG , "ListView : Loading Word with intent Data : " + Common.PPos + " : " + WLIST[Common.PPos] + " : " + Common.PCACount + " : " + stra + " : "
                    )
                }

                if (findViewById<View>(Common.RID_WORDVIEW) == null) {
                    unbindDrawables(findViewById<View>(Common.RID_WORDVIEW_GALL))
                } else {
                    unbindDrawables(findViewById<View>(Common.RID_WORDVIEW))
                }
                System.gc()
                this@WordActivity.startActivity(wintent)
                this@WordActivity.finish()
            } else {
                if (pDEBUG ) {
                    Log.d(TAG , "No more backward")
                }
                Toast.makeText(applicationContext, "No more this way", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Shows a popup centred over view with the word name in bold and the given text. Any touch on
     * the popup dismisses it.
     */
    fun onButtonShowPopupWindowClick(view: View?, line: String) {

        val inflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val pView = inflater.inflate(R.layout.word_popup, null)

        val popupWindow = PopupWindow(
            pView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
            true
        )
        val wname = popupWindow.contentView.findViewById<TextView>(R.id.wordN)
        wname.text = bName
        wname.setTypeface(null, Typeface.BOLD)
        val winfo = popupWindow.contentView.findViewById<TextView>(R.id.winfo)
        winfo.text = line

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
        popupWindow.setBackgroundDrawable(BitmapDrawable(getContext().resources, null as Bitmap?))

        // dismiss the popup when it is touched
        pView.setOnTouchListener(View.OnTouchListener { v, event ->
            popupWindow.dismiss()
            true
        })


    }

    /**
     * Opens the song popup and plays the recording for name. The popup size is a share of the full
     * screen: 40% by 25% on tablets and 80% by 50% on phones, for example 864 by 1200 pixels on a
     * 1080 by 2400 phone. Any exception during setup is caught and printed, leaving whatever state
     * had been reached.
     */
    private fun startSongPW(v: View, name: String) {
        try {
            val inflater =
                getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val pView = inflater.inflate(Common.RLAYOUT_SOUND, null)
            val width1 = Resources.getSystem().displayMetrics.widthPixels
            val height1 = Resources.getSystem().displayMetrics.heightPixels
            var sndheight = (height1 * 0.25).toInt()
            var sndwidth = (width1 * 0.4).toInt()
            if (!Common.isTablet) {
                sndwidth = (width1 * 0.8).toInt()
                sndheight = (height1 * 0.5).toInt()
            }
            if (pDEBUG ) {
                Log.d(
                    TAG ,
                    "Sounds h and w now : " + sndheight + " : " + height1 + " : " + sndwidth + " : " + width1 + " : " + resources.displayMetrics.density
                )
            }
            soundPopup = PopupWindow(pView, sndwidth, sndheight, true)

            // Outside touches are delivered while the popup is not focusable, so the touch
            // interceptor below is what closes it.
            soundPopup!!.setOutsideTouchable(true)
            soundPopup!!.setTouchable(true)
            soundPopup!!.setFocusable(false)

            soundPopup!!.setBackgroundDrawable(ColorDrawable())

            // A lift or an outside touch tears down the player and closes the popup, consuming the
            // event. A press is passed on, so the popup's buttons still receive their down event.
            soundPopup!!.setTouchInterceptor { pView, motionEvent ->
                if (pDEBUG ) Log.d(
                    TAG ,
                    "In SetTouchIn : " + motionEvent.action + " : " + MotionEvent.ACTION_OUTSIDE + " : " + mediaPrepared
                )

                // Determine if this is a cancel action;
                // it may be either ACTION_UP or ACTION_OUTSIDE
                if ((MotionEvent.ACTION_OUTSIDE == motionEvent.action) || (MotionEvent.ACTION_UP == motionEvent.action)) {
                    mediaController!!.hideActually()
                    // Stop, reset and release run in that order, then the reference is dropped so
                    // the control methods see no player.
                    if ((mediaPlayer != null) && mediaPrepared) {
                        if (pDEBUG ) {
                            Log.d(
                                TAG ,
                                "In SetTouchIn removing : " + motionEvent.action + " : " + MotionEvent.ACTION_OUTSIDE + " : " + mediaPrepared + " : " + mediaPlayer!!.isPlaying
                            )
                        }
                        if (mediaPlayer!!.isPlaying) mediaPlayer!!.stop()
                        mediaPlayer!!.reset()
                        mediaPlayer!!.release()
                        mediaPrepared = false
                        mediaPlayer = null
                    }
                    soundPopup!!.dismiss()
                    return@setTouchInterceptor true
                } else if (MotionEvent.ACTION_DOWN == motionEvent.action) {
                    return@setTouchInterceptor false
                } else if (pDEBUG ) {
                    Log.d(
                        TAG ,
                        "In SetTouchIn OUT : " + motionEvent.action + " : " + MotionEvent.ACTION_OUTSIDE + " : " + mediaPrepared + " : " + mediaPlayer!!.isPlaying
                    )
                }
                true
            }
            try {
                // Posted so that the popup is shown after the current event on v has finished.
                v.post { soundPopup!!.showAtLocation(v, Gravity.CENTER, 0, 0) }
            } catch (e: Exception) {
                e.printStackTrace()
                FASend.sendFA("ui_action", "song_playing_error", e.message)
            }
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setOnPreparedListener(this)
            // Marked prepared before any source is set; the control methods rely on this flag, not
            // on the player's real state.
            mediaPrepared = true
            mediaController = MyMediaController(this)

            var songFile = Global.pAppS5.lowercase(Locale.getDefault()) + "s_" + name + ".ogg"
            if (pDEBUG ) {
                Log.d(TAG , "Link Strs : $songAuth : $songPic : $songCC")
            }
            // A null licence is treated as "NONE", which gives a plain "Song recorded by" link
            // with no licence text.
            if (songCC == null) songCC = "NONE"
            linkText = GetPicLinkStr(songCC!!, songPic, songAuth, true)
            val npt = pView.findViewById<TextView>(Common.RID_NPTEXT)

            npt.text = BaseActivity.fromHtml(linkText)

            npt.movementMethod = CustomLinkMovementMethod.getInstance(this)


            FASend.sendFA("ui_action", "song_playing", "Song file is $songFile")


            // Try the .ogg asset first, fall back to .mp3
            var songStarted = false
            // A missing .ogg makes afd null. If the .ogg does not start, the .mp3 is tried next on
            // the same player.
            var afd = try {
                this.assets.openFd(songFile)
            } catch (e: IOException) {
                null
            }
            try {
                if (afd != null) {
                    mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    afd.close()
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.start()
                    songStarted = true

                }
            } catch (e1: IOException) {

            }
            if (!songStarted) {
                try {
                    songFile = Global.pAppS5.lowercase(Locale.getDefault()) + "s_" + name + ".mp3"
                    afd = this.assets.openFd(songFile)
                    mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    afd.close()
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.start()
                } catch (e3: IOException) {
                    // If neither file can be played, only an analytics event records the missing
                    // file, and the popup stays open.
                    FASend.sendFA("ui_action", "song_not_found", "Missing Song file is $songFile")
                }
            }
            val cancelButton = pView.findViewById<Button>(R.id.button_cancel)
            if (pDEBUG ) {
                Log.d(TAG , "Close Song " + R.id.button_cancel)
            }
            // Cancel does the same teardown as an outside touch, but keeps the mediaPlayer
            // reference.
            cancelButton!!.setOnClickListener {
                if (pDEBUG ) Log.d(
                    TAG ,
                    "Close Song pressed " + mediaPrepared + "" + mediaPlayer!!.isPlaying
                )
                mediaController!!.hideActually()
                if ((mediaPlayer != null) && mediaPrepared) {
                    if (mediaPlayer!!.isPlaying) mediaPlayer!!.stop()
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()
                    mediaPrepared = false
                }
                soundPopup!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Back steps through WebView history until the page is one of the two start URLs, then returns
     * to the word view and clears the ad padding. Without a shown WebView, it falls through to the
     * default back handling.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (inWebView) {
            if (pDEBUG ) {
                Log.d(
                    TAG ,
                    "In onBackPressed : " + webView.isShown + " : " + webView.url + " : " + adView
                )
            }
            if (webView.canGoBack() && !webView.url.equals(avlst, ignoreCase = true) && !webView.url.equals(avlst2, ignoreCase = true)) {
                webView.goBack()
                if (pDEBUG ) {
                    Log.d(
                        TAG ,
                        "In onBackPressed and going back : " +
                                avlst + " : " + avlst2 + " : " +
                                webView.url + " : " +
                                webView.url.equals(avlst, ignoreCase = true) +
                                webView.url.equals(avlst2, ignoreCase = true) + " end"
                    )
                }
            } else if (webView.isShown) {
                if (pDEBUG ) {
                    Log.d(TAG , "In onBackPressed going back to Word view : " + webView.isShown)
                }
                // Restores the saved word view. inWebView stays true, but webView is no longer
                // shown, so the next back press reaches the default handling.
                setContentView(wordView)
                val r = findViewById<RelativeLayout>(Common.RADMOBTABW)
                r.setPadding(0, 0, 0, 0)
            } else {
                if (pDEBUG ) {
                    Log.d(TAG , "In onBackPressed 3 gw : " + webView.isShown)
                }
                super.onBackPressed()
            }
        } else {
            if (pDEBUG ) {
                Log.d(TAG , "In onBackPressed - wv is NULL")
            }
            super.onBackPressed()
        }
    }

    /**
     * Switches the screen into WebView mode and installs the clients. The chrome client shows a
     * loading dialog on the first progress update of a load and dismisses it at 100%. The view
     * client defers to the default handling, so followed links load inside the WebView.
     */
    private fun wvLoadCommon(webView: WebView) {
        if (pDEBUG ) {
            Log.d("WordActivity", "In wvLoadCommon")
        }
        inWebView = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                if (pDEBUG ) {
                    Log.d(
                        "WordActivity",
                        "Web View onProgressChanged " + isFinishing + " : " + check + " : " + progress
                    )
                }
                // isFinishing stops the dialog from being created while the activity is closing.
                if (check && !isFinishing) {
                    dialog = setDialog("Loading...")
                    dialog?.show()
                    check = false
                }
                if (progress == 100) {
                    check = true
                    // At 100%, the activity title is also reset to pAppS1.
                    this@WordActivity.title = Global.pAppS1
                    dialog?.dismiss()
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (pDEBUG ) {
                    Log.d("WordActivity", "In on click : " + view.isShown + " : " + view.url)
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (pDEBUG ) {
                    Log.d(
                        "WordActivity",
                        "Web View onPageFinished " + isFinishing + " : " + check
                    )
                }
            }
        }
        // The previous adView is detached from lo and destroyed before an ad is loaded into the
        // WebView's ad layout. Without WebView ads, adView is hidden instead.
        if (lo != null) {
            if (pDEBUG ) {
                Log.d("WordActivity", "In on setWebV - Ad - destroying adView")
            }
            lo!!.removeView(adView)
            adView.destroy()
        }
        val l = findViewById<LinearLayout>(Common.RID_ADMOBLAYOUTWV)
        if (Global.PADS && Global.pADS_WV) {
            if (Global.PAD_NETWORK == "A") {
                loadAd(l)
            }
        } else {
            adView.visibility = View.GONE
        }
    }

    /**
     * Builds one gallery panel: a LinearLayout holding a GestureImageView, both vW by viewHeight,
     * showing the bitmap from decodeSampledBitmapFromUri for that width and height. It must run
     * after the layout listener has set vW and viewHeight, because with both still 0 the panel has
     * no size. width1 and hei2 are only logged.
     */
    @Throws(IOException::class)
    fun insertPhoto(path: String): View {
        val width1 = Resources.getSystem().displayMetrics.widthPixels
        val height1 = Resources.getSystem().displayMetrics.heightPixels
        val hei2 = (height1 * 0.5).toInt()
        if (pDEBUG ) {
            Log.d(
                TAG ,
                "h and w now : " + hei2 + " : " + width1 + ": " + viewHeight + " : " + vW
            )
        }

        val bitmap = decodeSampledBitmapFromUri(path, vW, viewHeight)
        val gli = LinearLayout(applicationContext)
        val panelParams = LinearLayout.LayoutParams(vW, viewHeight)
        gli.layoutParams = panelParams
        val gi = GestureImageView(applicationContext)
        val layoutParams = LinearLayout.LayoutParams(vW, viewHeight)
        gi.layoutParams = layoutParams
        gi.setImageBitmap(bitmap)
        // Zoom is allowed from a tenth of the size to ten times.
        gi.setMinScale(0.1f)
        gi.setMaxScale(10.0f)
        gi.setStrict(false)
        gli.addView(gi)
        return gli
    }

    /**
     * When the activity is finishing and PWAVIEW is set, the view tree of whichever word layout is
     * present is emptied and garbage collection is requested.
     */
    override fun onDestroy() {
        if (pDEBUG ) {
            Log.d(TAG , "in WA onDestroy")
        }
        super.onDestroy()
        if (isFinishing) {
            if (Common.PWAVIEW != null) {
                if (pDEBUG ) {
                    Log.d(TAG , "in WA unbind Drawables = " + Common.PWAVIEW)
                }
                if (findViewById<View>(Common.RID_WORDVIEW) == null) {
                    unbindDrawables(findViewById<View>(Common.RID_WORDVIEW_GALL))
                } else {
                    unbindDrawables(findViewById(Common.RID_WORDVIEW))
                }
                System.gc()
                Runtime.getRuntime().gc()
            }
        }
    }

    /**
     * Walks the tree depth first: it clears each background's callback and recurses into the
     * children before removing them from their parent.
     */
    private fun unbindDrawables(view: View) {
        if (view.background != null) {
            view.background.callback = null
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                unbindDrawables(view.getChildAt(i))
            }
            view.removeAllViews()
        }
    }

    private fun GetPicLinkStr(cc: String, pic: String?, auth: String?, sound: Boolean): String {
        var lStr = ""
        val pStr = if (sound) "Song recorded" else "Photo"
        val linkTxt: String
        // Licence URL stripped down to the matching CC constant name
        val ccKey = cc.replace("-", "").replace(".", "").replace(" ", "")
            .replace("https://","")
            .replace("http://","")
            .replace("/","")
        // A licence of "NONE" or empty gives a single link with the author and no licence clause.
        if ((cc == "NONE") || (cc == "")) {
            linkTxt = "<a href='" + pic + "'>" + pStr + " by " + auth + "</a>"
        } else {
            val cc_enum = enumValueOf<CC>(ccKey)
            if (pDEBUG ) {
                Log.d(TAG , "lStr = $ccKey : $cc_enum")
            }
            when (cc_enum) {
                // np, self and PublicDomain set no licence name.
                CC.np -> {}
                CC.creativecommonsorglicensesbysa30esdeeden -> lStr = "Creative Commons Spain CC BY-SA 3.0"
                CC.creativecommonsorglicensesbysa25sedeeden -> lStr = "Creative Commons Sweden CC BY-SA 2.5 "
                CC.creativecommonsorglicensesby20dedeeden -> lStr = "Creative Commons Germany CC BY 2.0"
                CC.creativecommonsorglicensesbysa20dedeeden -> lStr = "Creative Commons Germany CC BY-SA 2.0"
                CC.creativecommonsorglicensesby30dedeeden -> lStr = "Creative Commons Germany CC BY 3.0"
                CC.creativecommonsorglicensesbysa10 -> lStr = "Creative Commons CC BY-SA 1.0"
                CC.creativecommonsorglicensesbysa20 -> lStr = "Creative Commons CC BY-SA 2.0"
                CC.creativecommonsorglicensesbysa40 -> lStr = "Creative Commons CC BY-SA 4.0"
                CC.creativecommonsorglicensesbysa25 -> lStr = "Creative Commons CC BY-SA 2.5"
                CC.creativecommonsorglicensesbysa30 -> lStr = "Creative Commons CC BY-SA 3.0"
                CC.creativecommonsorglicensesby20 -> lStr = "Creative Commons CC BY 2.0"
                CC.creativecommonsorglicensesby25 -> lStr = "Creative Commons CC BY 2.5"
                CC.creativecommonsorglicensesby30 -> lStr = "Creative Commons CC BY 3.0"
                CC.creativecommonsorglicensesby40 -> lStr = "Creative Commons CC BY 4.0"
                CC.artlibreorglicencelalen -> lStr = "Free Art License 1.3"
                CC.wwwgnuorgcopyleftfdlhtml -> lStr = "GNU Free Documentation License"
                CC.self -> {}
                CC.PublicDomain -> {}
            }
            if (pDEBUG ) Log.d(TAG , "lStr now  = " + lStr + " : " + cc_enum + " : " + cc_enum + ".")
            // Public domain: the author is left out when it is itself "Public Domain"; otherwise
            // "by author" stays inside the photo link.
            if (cc_enum.toString() == "PublicDomain") {
                if (auth.equals("Public Domain", ignoreCase = true)) {
                    linkTxt = "<a href='" + pic + "'>" + pStr + "</a> in Public Domain"
                } else {
                    linkTxt = "<a href='" + pic + "'>" + pStr + " by " + auth + ",</a> in Public Domain"
                }
            } else {
                // Any other licence gives the photo link with the author, then a second link to cc
                // labelled with lStr.
                linkTxt = "<a href='" + pic + "'>" + pStr + " by " + auth + ",</a> available under a <a href='" + cc + "'>" + lStr + "</a> license"
            }
        }
        if (pDEBUG ) {
            Log.d(TAG , "linkText now = $linkTxt")
        }
        return linkTxt
    }

    /**
     * Each constant is a ccKey exactly as GetPicLinkStr produces it, so every licence string in
     * the data other than "NONE" or empty needs a matching constant.
     */
    enum class CC {
        artlibreorglicencelalen, creativecommonsorglicensesbysa10, creativecommonsorglicensesbysa20, creativecommonsorglicensesbysa25, creativecommonsorglicensesbysa25sedeeden, creativecommonsorglicensesbysa30esdeeden, creativecommonsorglicensesbysa30, creativecommonsorglicensesbysa40, creativecommonsorglicensesby40, creativecommonsorglicensesby20, creativecommonsorglicensesby20dedeeden, creativecommonsorglicensesbysa20dedeeden, creativecommonsorglicensesby25, creativecommonsorglicensesby30, creativecommonsorglicensesby30dedeeden, wwwgnuorgcopyleftfdlhtml, np, PublicDomain, self
    }

    /**
     * A MediaController that does not hide itself. show always passes mTimeout, which is 0 here,
     * and MediaController.show(0) keeps the controller up until it is hidden. hide acts only when
     * mTimeout is positive, so the popup code calls hideActually to remove the controller.
     */
    inner class MyMediaController : MediaController {

        private var mTimeout = 0

        constructor(context: Context): super(context) {

        }

        override fun show() {
            show(mTimeout)
        }

        /**
         * The timeout argument is ignored, and errors while showing are reported as an analytics
         * event.
         */
        override fun show(timeout:Int) {
            try {
                super.show(mTimeout)
            } catch (e: Exception) {
                e.printStackTrace()
                FASend.sendFA("ui_action", "song_playing_error_show", e.message)
            }

        }

        override fun hide() {
            if (mTimeout > 0) {
                super.hide()
            }
        }

        fun hideActually() {
            super.hide()
        }

        /**
         * Touching the controller re-shows it when both the controller and the player exist.
         * Returning false leaves the event unconsumed.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (pDEBUG) Log.d(TAG,"!!!!MediaController onTouchEvent : $mediaController : $mediaPlayer")
            if ((null != mediaController) && (null != mediaPlayer)) {
                try {
                    mediaController!!.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    FASend.sendFA("ui_action", "song_playing_error_touch_show", e.message)

                }

            }
            return false
        }
    }

    //MediaController.MediaPlayerControl
    override fun start() {

        // Playback starts only while mediaPrepared is set; getDuration, getCurrentPosition, seekTo
        // and isPlaying check the same flag.
        if (mediaPrepared) mediaPlayer!!.start()
    }

    override fun pause() {
        mediaPlayer!!.pause()

    }

    override fun getDuration(): Int {

        return if (mediaPrepared) mediaPlayer!!.duration else 0
    }

    override fun getCurrentPosition(): Int {

        return if (mediaPrepared) mediaPlayer!!.currentPosition else 0
    }

    override fun seekTo(i: Int) {
        if (pDEBUG ) {
            Log.d(TAG , "MediaPlayer seekTo $i")
        }
        if (mediaPrepared) mediaPlayer!!.seekTo(i)
    }

    override fun isPlaying(): Boolean {
        if (mediaPrepared) {
            return mediaPlayer!!.isPlaying
        }
        return false
    }

    /**
     * Buffer progress is not tracked, so 0 is reported.
     */
    override fun getBufferPercentage(): Int {
        return 0
    }

    /**
     * Pause and both seek directions are always offered to the controller.
     */
    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    /**
     * Returns 0 instead of the player's session id.
     */
    override fun getAudioSessionId(): Int {

        return 0
    }

    /**
     * Binds the controller to this activity and anchors it to the RID_MAV view inside the sound
     * popup, so soundPopup must already exist. The 1000000 timeout is replaced by mTimeout in
     * MyMediaController.show.
     */
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        if (pDEBUG ) {
            Log.d(TAG , "MediaPlayer onPrepared")
        }
        mediaController!!.setMediaPlayer(this)
        mediaController!!.setAnchorView(soundPopup!!.contentView.findViewById(Common.RID_MAV))
        mediaController!!.isEnabled = true
        mediaController!!.show(1000000)
    }

    public override fun onPause() {

        // A showing loading dialog is dismissed; an IllegalArgumentException from dismissing is
        // ignored.
        if (this.dialog != null ) {
            if (dialog!!.isShowing) {
                try {
                    if (pDEBUG ) {
                        Log.d(TAG , "In onPause dismissing dialog")
                    }
                    dialog!!.dismiss()
                } catch (e: IllegalArgumentException) {
                }
            }
        }
        // pauseTimers applies to all WebViews in the process, so a temporary WebView is created
        // only to call it and is then destroyed. onResume does the same with resumeTimers.
        val wview = WebView(this)
        wview.pauseTimers()
        wview.destroy()
        if (pDEBUG ) {
            Log.d(TAG , "onPause - Ad - pausing adView")
        }
        // adView.pause runs whether or not ads are on, while onResume resumes adView only when
        // PADS is set.
        adView.pause()
        super.onPause()
    }

    public override fun onResume() {
        if (pDEBUG ) {
            Log.d(TAG , "In onResume adView " + adView + " : " + Global.PADS)
        }
        super.onResume()
        WebView(this).apply { resumeTimers(); destroy() }
        if (Global.PADS) {
            if (pDEBUG ) {
                Log.d(TAG , "onResume - Ad - resuming adView")
            }
            adView.resume()
        }
    }

    public override fun onStop() {
        super.onStop()
        if (pDEBUG ) Log.d(
            TAG ,
            "MediaPlayer onStop"
        )


        // Leaving the screen with the song popup open stops and releases the player. The popup and
        // the mediaPlayer reference are left as they are.
        if ((null != soundPopup)) if (soundPopup!!.isShowing) if ((mediaPlayer != null) && mediaPrepared) {
            if (mediaPlayer!!.isPlaying) mediaPlayer!!.stop()
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPrepared = false
        }
    }

    /**
     * Touches on the activity bring the song controller back while a player exists, without
     * consuming the event.
     */
    public override fun onTouchEvent(event: MotionEvent): Boolean {
        if (pDEBUG ) {
            Log.d(TAG , "MediaPlayer onTouchEvent : " + (mediaController.toString().isBlank().toString() + " : " + mediaPlayer).isBlank())
        }
        if ((null != mediaController) && (null != mediaPlayer)) {
            try {
                mediaController!!.show()
            } catch (e: Exception) {
                if (pDEBUG ) {
                    Log.d(TAG, "MediaPlayer onTouchEvent CRASH ")
                }
                e.printStackTrace()
                FASend.sendFA("ui_action", "song_playing_error_touch_show", e.message)

            }

        }
        return false
    }

    companion object {

        private const val TAG = "WordActivity"

        /**
         * Turns a lowercased name tail into part of a file name: "-", apostrophe and space become
         * "_", and "ü" becomes "u". For example, "blue-tit" gives "blue_tit" and "ring ouzel"
         * gives "ring_ouzel".
         */
        fun getPNAME(pname: String): String {
            var pname = pname
            pname = pname.replace("-", "_")
            pname = pname.replace("\'", "_")
            pname = pname.replace("ü", "u")
            pname = pname.replace(" ", "_")
            return pname
        }
    }
}
