package com.privarex.emulator.arcade;

public final class R {
    public static final class array {
        public static final int pref_controller_type_options=0x7f060008;
        public static final int pref_controller_type_values=0x7f060009;
        public static final int pref_dz_options=0x7f06000c;
        public static final int pref_dz_values=0x7f06000d;
        public static final int pref_filter_options=0x7f060000;
        public static final int pref_filter_values=0x7f060001;
        public static final int pref_global_video_render_options=0x7f060006;
        public static final int pref_global_video_render_values=0x7f060007;
        public static final int pref_input_external_options=0x7f06000a;
        public static final int pref_input_external_values=0x7f06000b;
        public static final int pref_landscape_controllerType_options=0x7f060004;
        public static final int pref_landscape_controllerType_values=0x7f060005;
        public static final int pref_scaleMode_options=0x7f060002;
        public static final int pref_scaleMode_values=0x7f060003;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int primaryTextColor=0x7f010001;
        public static final int keywords=0x7f010003;
        public static final int secondaryTextColor=0x7f010002;
        public static final int refreshInterval=0x7f010004;
    }
    public static final class color {
        public static final int emu_back_color=0x7f070000;
        public static final int exit_dialog_background=0x7f070001;
        public static final int white=0x7f070002;
        public static final int black=0x7f070003;
        public static final int grey=0x7f070004;
        public static final int red=0x7f070005;
    }
    public static final class drawable {
        public static final int back_portrait=0x7f020000;
        public static final int black=0x7f02003a;
        public static final int border=0x7f020001;
        public static final int button_a=0x7f020002;
        public static final int button_a_press=0x7f020003;
        public static final int button_b=0x7f020004;
        public static final int button_b_press=0x7f020005;
        public static final int button_l1=0x7f020006;
        public static final int button_l1_press=0x7f020007;
        public static final int button_l2=0x7f020008;
        public static final int button_l2_press=0x7f020009;
        public static final int button_r1=0x7f02000a;
        public static final int button_r1_press=0x7f02000b;
        public static final int button_r2=0x7f02000c;
        public static final int button_r2_press=0x7f02000d;
        public static final int button_select=0x7f02000e;
        public static final int button_select_press=0x7f02000f;
        public static final int button_start=0x7f020010;
        public static final int button_start_press=0x7f020011;
        public static final int button_x=0x7f020012;
        public static final int button_x_press=0x7f020013;
        public static final int button_y=0x7f020014;
        public static final int button_y_press=0x7f020015;
        public static final int crt_1=0x7f020016;
        public static final int crt_2=0x7f020017;
        public static final int directory_icon=0x7f020018;
        public static final int directory_up=0x7f020019;
        public static final int dpad_down=0x7f02001a;
        public static final int dpad_down_left=0x7f02001b;
        public static final int dpad_down_right=0x7f02001c;
        public static final int dpad_left=0x7f02001d;
        public static final int dpad_none=0x7f02001e;
        public static final int dpad_right=0x7f02001f;
        public static final int dpad_up=0x7f020020;
        public static final int dpad_up_left=0x7f020021;
        public static final int dpad_up_right=0x7f020022;
        public static final int exit_dialog_background=0x7f020023;
        public static final int exit_dialog_cancel=0x7f020024;
        public static final int exit_dialog_cancel_focused=0x7f020025;
        public static final int exit_dialog_positive=0x7f020026;
        public static final int exit_dialog_positive_focused=0x7f020027;
        public static final int file_icon=0x7f020028;
        public static final int gamepad_introduction=0x7f020029;
        public static final int icon=0x7f02002a;
        public static final int scanline_1=0x7f02002b;
        public static final int scanline_2=0x7f02002c;
        public static final int selector_exit_dialog_cancel=0x7f02002d;
        public static final int selector_exit_dialog_positive=0x7f02002e;
        public static final int stick_down=0x7f02002f;
        public static final int stick_down_left=0x7f020030;
        public static final int stick_down_right=0x7f020031;
        public static final int stick_inner=0x7f020032;
        public static final int stick_left=0x7f020033;
        public static final int stick_none=0x7f020034;
        public static final int stick_outer=0x7f020035;
        public static final int stick_right=0x7f020036;
        public static final int stick_up=0x7f020037;
        public static final int stick_up_left=0x7f020038;
        public static final int stick_up_right=0x7f020039;
        public static final int translucent=0x7f02003b;
        public static final int transparent=0x7f02003c;
    }
    public static final class id {
        public static final int ButtonContinue=0x7f0b0009;
        public static final int EmulatorFrame=0x7f0b000a;
        public static final int EmulatorViewGL=0x7f0b0002;
        public static final int EmulatorViewHW=0x7f0b0003;
        public static final int EmulatorViewSW=0x7f0b0004;
        public static final int FilterView=0x7f0b0005;
        public static final int InputView=0x7f0b000b;
        public static final int LinearLayout01=0x7f0b0006;
        public static final int ScrollView01=0x7f0b0007;
        public static final int TextView01=0x7f0b0008;
        public static final int menu_options_option=0x7f0b000c;
        public static final int menu_quit_option=0x7f0b000d;
        public static final int seekbar=0x7f0b0001;
        public static final int value=0x7f0b0000;
    }
    public static final class layout {
        public static final int bar=0x7f030000;
        public static final int emuview_gl=0x7f030001;
        public static final int emuview_hw=0x7f030002;
        public static final int emuview_sw=0x7f030003;
        public static final int filterview=0x7f030004;
        public static final int help=0x7f030005;
        public static final int main=0x7f030006;
    }
    public static final class menu {
        public static final int menu=0x7f0a0000;
    }
    public static final class raw {
        public static final int controller_landscape=0x7f050000;
        public static final int controller_portrait=0x7f050001;
        public static final int readme=0x7f050002;
        public static final int roms=0x7f050003;
    }
    public static final class string {
        public static final int app_name = 0x7f080002;
        public static final int menu_options = 0x7f080000;
        public static final int menu_quit = 0x7f080001;
    }
    public static final class style {
        public static final int Theme_MAME4ALL = 0x7f090002;
        public static final int Theme_MAME4ALL_TitleBar = 0x7f090003;
        public static final int ListText = 0x7f090000;
        public static final int ListTextSmall = 0x7f090001;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView. */
        public static final int[] com_admob_android_ads_AdView = { 0x7f010000,0x7f010001,0x7f010002,0x7f010003,0x7f010004 };
        /** Offset of {@link com.privarex.emulator.arcade.R.attr#backgroundColor} in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /** Offset of {@link com.privarex.emulator.arcade.R.attr#primaryTextColor} in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /** Offset of {@link com.privarex.emulator.arcade.R.attr#secondaryTextColor} in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        /** Offset of {@link com.privarex.emulator.arcade.R.attr#keywords} in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /** Offset of {@link com.privarex.emulator.arcade.R.attr#refreshInterval} in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
    };
    public static final class xml {
        public static final int userpreferences=0x7f040000;
    }
}
