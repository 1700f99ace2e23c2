package com.cyvitor.common;

public final class R {
  private R() {}

  public static final class color {
    public static int appirator_button_end_color=2131034141;
    public static int appirator_button_start_color=2131034142;
    public static int appirator_button_text_color=2131034143;
    public static int appirator_title_color=2131034144;
    public static int wallet_holo_blue_light=2131034220;
    private color() {}
  }

  public static final class drawable {
    public static int back=2131165266;
    public static int btn_check_holo_dark=2131165267;
    public static int btn_check_off_disabled_focused_holo_dark=2131165268;
    public static int btn_check_off_disabled_holo_dark=2131165269;
    public static int btn_check_off_focused_holo_dark=2131165270;
    public static int btn_check_off_holo_dark=2131165271;
    public static int btn_check_off_pressed_holo_dark=2131165272;
    public static int btn_check_on_disabled_focused_holo_dark=2131165273;
    public static int btn_check_on_disabled_holo_dark=2131165274;
    public static int btn_check_on_focused_holo_dark=2131165275;
    public static int btn_check_on_holo_dark=2131165276;
    public static int btn_check_on_pressed_holo_dark=2131165277;
    public static int btn_dropdown_normal=2131165282;
    public static int button_appirater=2131165287;
    public static int horizontal_thumb_scroll=2131165309;
    public static int ic_launcher_background=2131165316;
    public static int ic_menu_info_details=2131165317;
    public static int ic_menu_search=2131165318;
    public static int ic_menu_settings=2131165319;
    public static int ic_pinch_zoom=2131165320;
    private drawable() {}
  }

  public static final class id {
    public static int WordView=2131230726;
    public static int WordViewGall=2131230727;
    public static int adView=2131231005;
    public static int addval1=2131230781;
    public static int addval11=2131230782;
    public static int addval6=2131230783;
    public static int addval7=2131230784;
    public static int admobLayoutf=2131230787;
    public static int admobLayouti=2131230788;
    public static int admobLayoutm=2131230789;
    public static int admobLayouts=2131230790;
    public static int admobLayoutw=2131230791;
    public static int admobLayoutwv=2131230792;
    public static int ar_cancel=2131230795;
    public static int ar_message=2131230796;
    public static int ar_rate=2131230797;
    public static int ar_rateLater=2131230798;
    public static int ar_title=2131230799;
    public static int button1=2131230810;
    public static int button2=2131230811;
    public static int button3=2131230812;
    public static int buttonADC=2131230813;
    public static int button_cancel=2131230815;
    public static int button_info=2131230816;
    public static int button_song=2131230817;
    public static int buttonb=2131230818;
    public static int buttonf=2131230819;
    public static int buttonfc=2131230820;
    public static int buttonfca=2131230821;
    public static int buttonfs=2131230822;
    public static int cb1=2131230823;
    public static int cbs=2131230824;
    public static int colour=2131230830;
    public static int ctext1=2131230833;
    public static int definition=2131230839;
    public static int ffwd=2131230847;
    public static int filters=2131230848;
    public static int ga=2131230851;
    public static int gallText=2131230852;
    public static int gonoads=2131230853;
    public static int habitat=2131230855;
    public static int horizontalScrollView=2131230859;
    public static int image=2131230864;
    public static int imageView1=2131230865;
    public static int imageViewZ=2131230866;
    public static int imgAtr=2131230867;
    public static int imgView=2131230868;
    public static int info=2131230869;
    public static int list=2131230877;
    public static int llink=2131230880;
    public static int locstatus=2131230881;
    public static int main_audio_view=2131230882;
    public static int mainwebview=2131230883;
    public static int mediacontroller_progress=2131230884;
    public static int multispC=2131230888;
    public static int multispH=2131230889;
    public static int multispMH=2131230890;
    public static int multispS=2131230891;
    public static int mygallery=2131230892;
    public static int next=2131230894;
    public static int noInternet=2131231006;
    public static int now_playing_text=2131230900;
    public static int pause=2131230907;
    public static int pd_txt=2131230908;
    public static int prev=2131230910;
    public static int radio_imp=2131230914;
    public static int radio_metric=2131230915;
    public static int rew=2131230917;
    public static int rlf=2131230920;
    public static int rlw=2131230921;
    public static int search=2131230926;
    public static int settings=2131230938;
    public static int size=2131230943;
    public static int spinner1=2131230946;
    public static int spinnerCtry=2131230947;
    public static int splImgAtr=2131230948;
    public static int text=2131230972;
    public static int textF=2131230974;
    public static int textView0=2131230977;
    public static int textView1=2131230978;
    public static int textView2=2131230979;
    public static int textView3=2131230980;
    public static int textView4=2131230981;
    public static int textViewADC=2131230982;
    public static int time=2131230983;
    public static int time_current=2131230984;
    public static int winfo=2131231001;
    public static int word=2131231003;
    public static int wordN=2131231004;
    private id() {}
  }

  public static final class layout {
    public static int aldialog=2131427357;
    public static int appirater=2131427358;
    public static int filters=2131427362;
    public static int info=2131427365;
    public static int main_ads=2131427366;
    public static int main_boe=2131427367;
    public static int main_boel=2131427368;
    public static int main_search=2131427369;
    public static int media_controller=2131427370;
    public static int progress=2131427378;
    public static int result_s=2131427379;
    public static int result_t=2131427380;
    public static int settings=2131427384;
    public static int soundplayer=2131427385;
    public static int spinner=2131427386;
    public static int splash=2131427387;
    public static int webview=2131427389;
    public static int word=2131427390;
    public static int word_gallery=2131427391;
    public static int word_popup=2131427392;
    private layout() {}
  }

  public static final class menu {
    public static int options_menu_ads=2131492864;
    public static int options_menu_ads_main=2131492865;
    public static int options_menu_noads=2131492866;
    private menu() {}
  }

  public static final class mipmap {
    public static int bob_launcher=2131558400;
    public static int bob_launcher_foreground=2131558401;
    private mipmap() {}
  }

  public static final class plurals {
    public static int search_results=2131623936;
    private plurals() {}
  }

  public static final class string {
    public static int app=2131755036;
    public static int default_web_client_id=2131755063;
    public static int family_prompt=2131755067;
    public static int firebase_database_url=2131755068;
    public static int gcm_defaultSenderId=2131755069;
    public static int google_api_key=2131755070;
    public static int google_app_id=2131755071;
    public static int google_crash_reporting_api_key=2131755072;
    public static int google_storage_bucket=2131755073;
    public static int menu_info=2131755074;
    public static int menu_search=2131755075;
    public static int menu_settings=2131755076;
    public static int project_id=2131755091;
    public static int search_hint=2131755099;
    public static int search_instructions=2131755100;
    public static int search_label=2131755101;
    public static int settings_description=2131755103;
    private string() {}
  }

  public static final class style {
    public static int MyButton=2131820705;
    public static int MyDialog=2131820706;
    public static int SpinnerItem=2131820734;
    public static int Theme_AppCompat_Filters=2131820805;
    public static int Theme_AppCompat_Main=2131820813;
    public static int appiratorButton=2131820900;
    public static int spinnerDropDownItemStyle=2131820901;
    private style() {}
  }

  public static final class xml {
    public static int bob_searchable=2131951616;
    public static int boe_searchable=2131951617;
    public static int mob_searchable=2131951620;
    private xml() {}
  }
}
