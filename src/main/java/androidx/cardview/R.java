package androidx.cardview;

public final class R {
    private R() {}
    public static final class attr {
        public static final int cardBackgroundColor = 2130968718;
        public static final int cardCornerRadius = 2130968719;
        public static final int cardElevation = 2130968720;
        public static final int cardMaxElevation = 2130968722;
        public static final int cardPreventCornerOverlap = 2130968723;
        public static final int cardUseCompatPadding = 2130968724;
        public static final int cardViewStyle = 2130968725;
        public static final int contentPadding = 2130968814;
        public static final int contentPaddingBottom = 2130968815;
        public static final int contentPaddingLeft = 2130968817;
        public static final int contentPaddingRight = 2130968818;
        public static final int contentPaddingTop = 2130968820;
        private attr() {}
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099691;
        public static final int cardview_light_background = 2131099692;
        public static final int cardview_shadow_end_color = 2131099693;
        public static final int cardview_shadow_start_color = 2131099694;
        private color() {}
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165271;
        public static final int cardview_default_elevation = 2131165272;
        public static final int cardview_default_radius = 2131165273;
        private dimen() {}
    }

    public static final class style {
        public static final int Base_CardView = 2131820560;
        public static final int CardView = 2131820773;
        public static final int CardView_Dark = 2131820774;
        public static final int CardView_Light = 2131820775;
        private style() {}
    }

    public static final class styleable {
        public static final int[] CardView;
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        static {
            int[] iArr = new int[13];
            iArr[0] = 16843071;
            iArr[1] = 16843072;
            iArr[2] = 2130968718;
            iArr[3] = 2130968719;
            iArr[4] = 2130968720;
            iArr[5] = 2130968722;
            iArr[6] = 2130968723;
            iArr[7] = 2130968724;
            iArr[8] = 2130968814;
            iArr[9] = 2130968815;
            iArr[10] = 2130968817;
            iArr[11] = 2130968818;
            iArr[12] = 2130968820;
            CardView = iArr;
        }

        private styleable() {
        }
    }

}
