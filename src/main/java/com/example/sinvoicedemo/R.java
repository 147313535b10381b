package com.example.sinvoicedemo;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 0x7f0700c8;
        public static final int ic_lock_alarm = 0x7f0700c9;
        public static final int kgd_puk_interrupt_popupwindow_onebutton = 0x7f07018d;
    }
    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0c0043;
        public static final int hello_world = 0x7f0c0105;
        public static final int info = 0x7f0c011c;
        public static final int init_str = 0x7f0c011e;
        public static final int input_char = 0x7f0c011f;
        public static final int menu_settings = 0x7f0c0138;
    }
    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 0x7f0d0007;
        public static final int AppTheme = 0x7f0d0008;
    }
}
