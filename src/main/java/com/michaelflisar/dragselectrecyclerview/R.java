package com.michaelflisar.dragselectrecyclerview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int layoutManager = 2130969023;
        public static int reverseLayout = 2130969321;
        public static int spanCount = 2130969382;
        public static int stackFromEnd = 2130969401;
    }

    public static final class dimen {
        private dimen() {}

        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165339;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165340;
        public static int item_touch_helper_swipe_escape_velocity = 2131165341;
    }

    public static final class id {
        private id() {}

        public static int item_touch_helper_previous_elevation = 2131297054;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130969023, 2130969321, 2130969382, 2130969401};
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
    }
}
