package com.cyvitor.common

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationListener
import global.Common
import global.Global
import java.io.IOException
import java.util.ArrayList
import java.util.Locale

/**
 * Base class for the application's activities.
 */
open class BaseActivity: AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback,
    LocationListener, DefaultLifecycleObserver{

    internal class WordListAdapter(context: Context) :
        RecyclerView.Adapter<WordListAdapter.WordViewHolder>() {

        private val inflater: LayoutInflater
        private var words: List<Word> = emptyList()   // Cached copy of Words

        private var Con: Context
        private var name = "AA"
        private var pos  = 100

        init {
            Con = context
            inflater = LayoutInflater.from(Con)
        }

        internal inner class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val wordItemView: TextView
            val wordVal6: TextView
            val wordVal11:TextView
            var  wordIMG    :ImageView

            init {
                wordItemView = itemView.findViewById(Common.RID_WORD)
                wordVal6     = itemView.findViewById(Common.RID_ADDVAL6)
                wordVal11    = itemView.findViewById(Common.RID_ADDVAL11)
                wordIMG      = itemView.findViewById(Common.RID_IMGVIEW)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
            var itemView = inflater.inflate(Common.RLAYOUT_RESULT_T, parent, false)

            // The tablet layout is inflated first and then replaced on non-tablets, so each call
            // inflates one or two views.
            if (!Common.isTablet()) {
                itemView = inflater.inflate(Common.RLAYOUT_RESULT_S, parent, false)
            }
            val holder = WordViewHolder(itemView)
            holder.itemView.setOnClickListener{

                val intent = Intent(Con, WordActivity::class.java)

                // The position is read when the click happens, not when the holder is created,
                // because one holder is reused for many positions.
                Common.pPos    =  holder.bindingAdapterPosition
                intent.putExtra("word", words[Common.pPos].suggest_text_1)

                ContextCompat.startActivity(Con, intent, Bundle())
            }
            return holder
        }

        override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
            val word  = words[position]

            holder.wordItemView.text = word.suggest_text_1
            holder.wordVal6.text     = word.addval6

            if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                holder.wordItemView.text = word.suggest_text_1
                holder.wordVal6.text     = word.addval10

                holder.wordVal6.textSize = 18F
            }

            // Holders are recycled, so the text is cleared first. Otherwise a BOE row could show
            // addval11 left over from an earlier binding.
            holder.wordVal11.text     = ""
            if (!Global.pAppS5.equals("BOE", ignoreCase = true)) {
              holder.wordVal11.text     = word.addval11
            }

            // These hold the most recently bound item, which is not necessarily the one the user
            // clicks.
            name = word.suggest_text_1
            pos  = position

            val wordIMG = holder.wordIMG

            // Build the image file name from addval1 and load the image, falling back to a placeholder
            try {

                // Drops the first 30 characters of addval1, so addval1 must be at least that long.
                // For example, a 30-character prefix followed by " Müller's Gull-X" gives
                // "muller_s_gull_x", and the file name becomes pAppS4 + "_muller_s_gull_x.jpg".
                val imageName  = word.addval1.substring(30).lowercase(Locale.UK).trim{ it <= ' ' }.replace("-","_")
                val imageName2 = imageName.             replace("'","_")
                    .replace("ü","u")
                    .replace(" ","_")

                val image      = Global.pAppS4+"_" + imageName2 + ".jpg"
                wordIMG.setImageBitmap(                           BOBdecodeSampledBitmapFromUri(Con, image, 100, 100))

            } catch (e: IOException) {
                // If the fallback image also fails to load, the view keeps whatever bitmap it held
                // from its previous binding.
                try {
                     wordIMG.setImageBitmap(BOBdecodeSampledBitmapFromUri(Con, "z_image_not_available.png", 100, 100))
                 } catch (e2: IOException) { e2.printStackTrace()                     }
                e.printStackTrace()
                holder.wordIMG            =  wordIMG
            }

            // These are whole-display metrics, not the window's. For example, a width of 1080 px
            // gives 864 px.
            val displayMetrics = Resources.getSystem().displayMetrics

            // Set widths to 80% of the screen width
            val width  = (displayMetrics.widthPixels  * 0.80            ).toInt()

            val para = holder.wordVal11.layoutParams
                 para.width  = width
                 holder.wordVal11.layoutParams = para

            val    val6 = holder.wordVal6
            val                                                            wordText = if (Global.pAppS5.equals("BOE", ignoreCase = true)) {

                // Only the first WLLIST entry with a matching name decides the status. Any season
                // other than the two listed patterns counts as Resident.
                if ((Common.buttC == "BL") && (Common.reg != "N/A")) {
                    val cIt = Common.WLLIST.iterator()
                    val CIT = ArrayList<loc>()

                    // Collect the list entries whose name matches this item
                    while (cIt.hasNext()) {
                        val p = cIt.next()
                        if (p.name                               == word.suggest_text_1) {
                            CIT.add(p)
                        }
                    }
                    if (Global.pDEBUG) {Log.d("BaseActivity", "Q stat BOE 1: "   + Common.WLLIST.size+" : " +  word.suggest_text_1+" : "
                            + Common.reg)}

                    var status     = "Resident"
                    if (CIT.size > 0) { val season = CIT[0].season

                        if (season == "s,S,a")  { status = "Summer Visitor"  }
                        if (season == "s,a,W")  { status = "Winter Visitor"  }
                    }
                    val summary = word.addval6 + " : " + status

                    if (Global.pDEBUG) {Log.d("BaseActivity", "Q stat BOE 2: "   + CIT.size+" : "+summary)}
                     summary
                } else {
                    val c2It = Common.CTYLIST.iterator()
                    val C2IT = ArrayList<cty>()

                    while (c2It.hasNext()) {
                        val q = c2It.next()
                        if (q.cty                                 == Common.pCtry) {
                            C2IT.add(q)
                        }}

                    val C3IT = ArrayList<cty>()
                    val   status2  = C2IT.iterator()

                    while (status2.hasNext()) {
                        val p2 = status2.next()
                        if (p2.name                              == word.suggest_text_1) {
                            C3IT.add(p2)
                        }
                    }
                    // Assumes CTYLIST has at least one entry for pCtry with this item's name. An
                    // empty match throws IndexOutOfBoundsException, and only the first match is
                    // used.
                    val status = C3IT[0].stat

                    val summary = word.addval6 + " : " + status

                    if (Global.pDEBUG) {Log.d("BaseActivity", "Q stat BOE 3: "   + C3IT.size+" : "+summary)}
                     summary
                }
            } else {
                word.addval6 + " : " + word.suggest_text_2
            }
            val para2            = holder.wordVal6.layoutParams
                                    para2.width     = width
            holder.wordVal6.layoutParams =   para2

            // In BOE mode the summary goes into wordVal11, which was cleared above. Otherwise it
            // overwrites the addval6 text already placed in wordVal6.
            if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                holder.wordVal11.text= wordText
            } else {
                    val6.text               = wordText
            }
        }

        internal fun setWords(words: List<Word>) {
            // The list is replaced by reference, and the click handler indexes whatever list is
            // current.
            this.words = words
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return words.size
        }
    }

}
