package com.pelmetra.blurview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int backIcon = 2130968651;
        public static int backIconTint = 2130968652;
        public static int baseColor = 2130968663;
        public static int blurRadius = 2130968668;
        public static int buttonBlurRadius = 2130968690;
        public static int buttonCornerRadius = 2130968692;
        public static int buttonIconPadding = 2130968695;
        public static int buttonIconSize = 2130968696;
        public static int buttonIconTint = 2130968697;
        public static int buttonOverlayColor = 2130968698;
        public static int buttonTextBold = 2130968702;
        public static int buttonTextColorDisabled = 2130968703;
        public static int buttonTextColorPressed = 2130968704;
        public static int centerTitle = 2130968725;
        public static int cornerRadius = 2130968794;
        public static int downsampleFactor = 2130968902;
        public static int menuIcon = 2130969136;
        public static int menuIconTint = 2130969137;
        public static int menuText = 2130969138;
        public static int menuTextColor = 2130969139;
        public static int overlayColor = 2130969192;
        public static int progressiveBlurRadius = 2130969231;
        public static int progressiveDirection = 2130969232;
        public static int progressiveLayers = 2130969233;
        public static int progressiveOverlayColor = 2130969234;
        public static int showBack = 2130969364;
        public static int solidOffColor = 2130969380;
        public static int solidOnColor = 2130969381;
        public static int subtitleText = 2130969411;
        public static int subtitleTextColor = 2130969413;
        public static int titleText = 2130969473;
        public static int titleTextColor = 2130969475;
        public static int useSolidColorMode = 2130969506;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_add = 2131231663;
    }

    public static final class id {
        private id() {}

        public static int bottomToTop = 2131296451;
        public static int leftToRight = 2131297364;
        public static int rightToLeft = 2131297858;
        public static int topToBottom = 2131298158;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] BlurButtonView = new int[]{16842754, 16842901, 16842904, 16842927, 16843087, 2130968690, 2130968692, 2130968695, 2130968696, 2130968697, 2130968698, 2130968702, 2130968703, 2130968704};
        public static int BlurButtonView_android_icon = 0;
        public static int BlurButtonView_android_textSize = 1;
        public static int BlurButtonView_android_textColor = 2;
        public static int BlurButtonView_android_gravity = 3;
        public static int BlurButtonView_android_text = 4;
        public static int BlurButtonView_buttonBlurRadius = 5;
        public static int BlurButtonView_buttonCornerRadius = 6;
        public static int BlurButtonView_buttonIconPadding = 7;
        public static int BlurButtonView_buttonIconSize = 8;
        public static int BlurButtonView_buttonIconTint = 9;
        public static int BlurButtonView_buttonOverlayColor = 10;
        public static int BlurButtonView_buttonTextBold = 11;
        public static int BlurButtonView_buttonTextColorDisabled = 12;
        public static int BlurButtonView_buttonTextColorPressed = 13;
        public static int[] BlurSwitchButtonView = new int[]{2130968663, 2130969380, 2130969381, 2130969506};
        public static int BlurSwitchButtonView_baseColor = 0;
        public static int BlurSwitchButtonView_solidOffColor = 1;
        public static int BlurSwitchButtonView_solidOnColor = 2;
        public static int BlurSwitchButtonView_useSolidColorMode = 3;
        public static int[] BlurTitlebarView = new int[]{2130968651, 2130968652, 2130968725, 2130969136, 2130969137, 2130969138, 2130969139, 2130969364, 2130969411, 2130969413, 2130969473, 2130969475};
        public static int BlurTitlebarView_backIcon = 0;
        public static int BlurTitlebarView_backIconTint = 1;
        public static int BlurTitlebarView_centerTitle = 2;
        public static int BlurTitlebarView_menuIcon = 3;
        public static int BlurTitlebarView_menuIconTint = 4;
        public static int BlurTitlebarView_menuText = 5;
        public static int BlurTitlebarView_menuTextColor = 6;
        public static int BlurTitlebarView_showBack = 7;
        public static int BlurTitlebarView_subtitleText = 8;
        public static int BlurTitlebarView_subtitleTextColor = 9;
        public static int BlurTitlebarView_titleText = 10;
        public static int BlurTitlebarView_titleTextColor = 11;
        public static int[] BlurView = new int[]{2130968668, 2130968794, 2130968902, 2130969192};
        public static int BlurView_blurRadius = 0;
        public static int BlurView_cornerRadius = 1;
        public static int BlurView_downsampleFactor = 2;
        public static int BlurView_overlayColor = 3;
        public static int[] ProgressiveBlurView = new int[]{2130969231, 2130969232, 2130969233, 2130969234};
        public static int ProgressiveBlurView_progressiveBlurRadius = 0;
        public static int ProgressiveBlurView_progressiveDirection = 1;
        public static int ProgressiveBlurView_progressiveLayers = 2;
        public static int ProgressiveBlurView_progressiveOverlayColor = 3;
    }
}
