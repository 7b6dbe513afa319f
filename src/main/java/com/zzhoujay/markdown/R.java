package com.zzhoujay.markdown;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int codeBackgroundColor = 2130968752;
        public static int codeTextColor = 2130968753;
        public static int h1TextColor = 2130968983;
        public static int h6TextColor = 2130968984;
        public static int linkColor = 2130969104;
        public static int markdownStyle = 2130969123;
        public static int quotaColor = 2130969302;
        public static int quotaTextColor = 2130969303;
        public static int underlineColor = 2130969503;

        private attr() {
        }
    }

    public static final class color {
        public static int markdown_code_background_color_dark = 2131099961;
        public static int markdown_code_background_color_light = 2131099962;
        public static int markdown_code_text_color_dark = 2131099963;
        public static int markdown_code_text_color_light = 2131099964;
        public static int markdown_h1_color_dark = 2131099965;
        public static int markdown_h1_text_color_light = 2131099966;
        public static int markdown_h6_color_dark = 2131099967;
        public static int markdown_h6_text_color_light = 2131099968;
        public static int markdown_link_color_dark = 2131099969;
        public static int markdown_link_color_light = 2131099970;
        public static int markdown_quota_color_dark = 2131099971;
        public static int markdown_quota_color_light = 2131099972;
        public static int markdown_quota_text_color_dark = 2131099973;
        public static int markdown_quota_text_color_light = 2131099974;
        public static int markdown_underline_color_dark = 2131099975;
        public static int markdown_underline_color_light = 2131099976;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131755400;


        private string() {
        }
    }

    public static final class style {
        public static int Markdown = 2131820750;
        public static int Markdown_Light = 2131820751;

        private style() {
        }
    }

    public static final class styleable {
        public static int MarkdownTheme_codeBackgroundColor = 0;
        public static int MarkdownTheme_codeTextColor = 1;
        public static int MarkdownTheme_h1TextColor = 2;
        public static int MarkdownTheme_h6TextColor = 3;
        public static int MarkdownTheme_linkColor = 4;
        public static int MarkdownTheme_quotaColor = 5;
        public static int MarkdownTheme_quotaTextColor = 6;
        public static int MarkdownTheme_underlineColor = 7;
        public static int Theme_markdownStyle = 0;
        public static int[] MarkdownTheme = new int[]{2130968752, 2130968753, 2130968983, 2130968984, 2130969104, 2130969302, 2130969303, 2130969503};
        public static int[] Theme = new int[]{2130969123};

        private styleable() {
        }
    }
}
