/*
 * Keeps app-wide mutable settings in one singleton: debug and ad flags, the app's name, logo and
 * short codes, the package names of the No-Ads versions, and the family and country lists. Each
 * field is a var except the ad unit ID, so any code can change them, and later reads by other code
 * see the new value.
 */
package global

object Global {
    @JvmField var pDEBUG= false
    @JvmField var pAR_TM= false
    var pAMZ_AV=false
    var pAMZT=false
    var PAMZ_ONCE=false
    var PAD_NETWORK="A"
    var PADS=true
    //admob ads
    var PADMOB_PS_ADS=false
    @JvmField var pNOADSP_AM="com.cyvitor.birdsofbritain.noads.amazon"  //link this release to the No- Ads version but in the amazon branch
    var pADS_WV=false
    var pADS_SP=true
    var PADMOB_KW="Birds"
    const val pAD_UNIT_ID="ca-app-pub-0000000000000000/0000000000"


    /**
     * The value is HTML markup, so it needs an HTML-aware view to show its links rather than raw
     * tags.
     */
    var pLinkText="<a href='https://commons.wikimedia.org/wiki/File:Erithacus_rubecula_-Norway_-singing-8.jpg'>Photo by Alex Sample,</a> available under a <a href='https://creativecommons.org/licenses/by-sa/2.0/'>Creative Commons CC BY-SA 2.0</a> license</a>"
    var pAppI1=267
    var pAppS1="Birds Of Britain" //appname
    var pFiltersTxt="Use Filters to help identification by restricting what's shown in the Browse screens eg Colour = Red and Size = Small"
    var pAppS3="bobp_european_robin.jpg" //app logo
    var pAppS4="bobp"
    var pAppS5="BOB"
    var pADSC=false
    var pCS=1 //fewest species a region query must return before MOB falls back to a wider one
    var pNOADSP="com.cyvitor.birdsofbritain.noads" //link to the No-Ads version

    /**
     * Both arrays begin with "All", so every real entry sits at index 1 or above.
     */
    var spFAMILIES = arrayOf("All", "Divers", "Grebes", "Shearwaters and Petrels", "Gannet and Cormorants",
            "Albatrosses, Tropicbirds and Frigatebirds", "Herons", "Storks", "Ibises and spoonbills", "Swans", "Geese",
            "Ducks", "Birds of Prey", "Grouse", "Pheasants and Partridges", "Rails", "Cranes", "Bustards", "Waders",
            "Skuas", "Gulls", "Terns", "Auks", "Sandgrouse", "Pigeons and Doves", "Owls",
            "Nightjar, Parakeet, Hoopoe and Kingfisher", "Bee-eaters", "Rollers", "Woodpeckers", "Larks",
            "Swift, Swallow and Martins", "Pipits", "Wagtails", "Waxwing, Dipper, Wren and Dunnock",
            "Mockingbirds and allies", "Smaller Thrushes or Chats", "Thrushes", "Warblers", "Kinglets and Flycatchers",
            "Tits", "Nuthatch, Treecreeper, Wallcreeper and Shrikes", "Crows", "Golden Oriole, Starling and Sparrows",
            "Finches", "Buntings")
    /**
     * Country names are stored without spaces, for example "BosniaandHerzegovina", so any lookup
     * must match them exactly as written.
     */
    var spCTRY = arrayOf("All", "UnitedKingdom", "Albania", "Austria", "Belgium", "BosniaandHerzegovina",
            "Bulgaria", "Croatia", "Cyprus", "Czechia", "Denmark", "Estonia", "Finland", "France", "Germany", "Greece",
            "Hungary", "Ireland", "Italy", "Latvia", "Lithuania", "Luxembourg", "Macedonia(FYROM)", "Montenegro",
            "Netherlands", "Norway", "Poland", "Portugal", "Romania", "Serbia", "Slovakia", "Slovenia", "Spain",
            "Sweden", "Switzerland")
}
