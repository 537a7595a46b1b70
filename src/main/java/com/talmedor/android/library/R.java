package com.talmedor.android.library;

public final class R
{

    public static final class drawable {
        public static final int ic_launcher=0x7f060021;
    }


    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
    }
}
