package com.welredex.livetvoldversionsupport;

public final class R {
    private R() {
    }

    public static final class animator {
        public static int scale_up = 2130837538;

        private animator() {
        }
    }

    public static final class color {
        public static int background = 2131099677;
        public static int btn_blue = 2131099688;
        public static int btn_stroke_selector = 2131099689;
        public static int channel_card_bg_color = 2131099696;
        public static int channel_card_stroke_color = 2131099697;
        public static int dialog_bg = 2131099736;
        public static int negative_btn_bg_selector = 2131100379;
        public static int onBackground = 2131100383;
        public static int onPrimary = 2131100384;
        public static int onPrimaryContainer = 2131100385;
        public static int onSecondary = 2131100386;
        public static int onSecondaryContainer = 2131100387;
        public static int onSurface = 2131100388;
        public static int onSurfaceVariant = 2131100389;
        public static int outline = 2131100390;
        public static int outlineVariant = 2131100391;
        public static int positive_btn_bg_selector = 2131100392;
        public static int primary = 2131100393;
        public static int primaryContainer = 2131100394;
        public static int rad_mix_end = 2131100403;
        public static int rad_mix_middle = 2131100404;
        public static int rad_mix_start = 2131100405;
        public static int secondary = 2131100408;
        public static int secondaryContainer = 2131100409;
        public static int surface = 2131100414;
        public static int surfaceVariant = 2131100415;
        public static int transparent = 2131100424;
        public static int white = 2131100425;
        public static int yellow_combo_end = 2131100426;
        public static int yellow_combo_mid = 2131100427;
        public static int yellow_combo_start = 2131100428;

        private color() {
        }
    }

    public static final class drawable {
        public static int card_border_bg = 2131230851;
        public static int card_selector = 2131230852;
        public static int circle_white = 2131230853;
        public static int control_bg = 2131230854;
        public static int gradient_overlay = 2131230939;
        public static int gradient_overlay_top = 2131230940;
        public static int ic_app_logo_background = 2131230941;
        public static int ic_app_logo_foreground = 2131230942;
        public static int ic_exit = 2131230946;
        public static int ic_launcher_background = 2131230948;
        public static int ic_launcher_foreground = 2131230949;
        public static int ic_launcher_monochrome = 2131230950;
        public static int logo_welredex_tv = 2131230959;
        public static int pill_bg = 2131231032;
        public static int placeholder_bg = 2131231033;
        public static int splash_bg = 2131231034;
        public static int text_bg_selector = 2131231036;
        public static int text_color_selector = 2131231037;
        public static int toast_pill_bg = 2131231038;
        public static int tv_banner = 2131231041;

        private drawable() {
        }
    }

    public static final class id {
        public static int bottomGradient = 2131361880;
        public static int bottomToastLayout = 2131361881;
        public static int btnBack = 2131361883;
        public static int btnCancel = 2131361884;
        public static int btnExit = 2131361885;
        public static int btnForward = 2131361886;
        public static int btnNext = 2131361887;
        public static int btnPlayPause = 2131361888;
        public static int btnPrev = 2131361889;
        public static int btnResize = 2131361890;
        public static int btnRewind = 2131361891;
        public static int controlsLayout = 2131361917;
        public static int dialogMessage = 2131361936;
        public static int dialogTitle = 2131361937;
        public static int ivLogo = 2131362060;
        public static int logoCard = 2131362073;
        public static int logoContainer = 2131362074;
        public static int main = 2131362076;
        public static int playerView = 2131362182;
        public static int progressBar = 2131362186;
        public static int recyclerView = 2131362192;
        public static int splashOverlay = 2131362238;
        public static int splashProgress = 2131362239;
        public static int swipeRefreshLayout = 2131362261;
        public static int toolbar = 2131362298;
        public static int topBar = 2131362300;
        public static int topGradient = 2131362301;
        public static int tvAppName = 2131362312;
        public static int tvAppSubtitle = 2131362313;
        public static int tvBottomInfo = 2131362314;
        public static int tvChannelName = 2131362315;
        public static int tvLoadingStatus = 2131362316;
        public static int tvLogoPlaceholder = 2131362317;
        public static int tvName = 2131362318;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558428;
        public static int activity_player = 2131558429;
        public static int activity_splash = 2131558430;
        public static int dialog_exit = 2131558447;
        public static int item_channel = 2131558459;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_monochrome = 2131689474;
        public static int ic_launcher_round = 2131689475;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int app_subtitle = 2131820573;
        public static int cancel = 2131820581;
        public static int exit = 2131820588;
        public static int exit_app = 2131820589;
        public static int exit_message = 2131820590;
        public static int initializing = 2131820649;
        public static int welcome_message = 2131820763;

        private string() {
        }
    }

    public static final class style {
        public static int CustomAlertDialog = 2131886370;
        public static int CustomToolbarTitle = 2131886371;
        public static int Theme_LiveTvOldVersionSupport = 2131886670;
        public static int Theme_LiveTvOldVersionSupport_AppBarOverlay = 2131886671;
        public static int Theme_LiveTvOldVersionSupport_Player = 2131886672;
        public static int Theme_LiveTvOldVersionSupport_PopupOverlay = 2131886673;
        public static int TransparentDialog = 2131886862;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
