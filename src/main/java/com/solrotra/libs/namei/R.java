package com.solrotra.libs.namei;

public final class R {
    public static final class style {
        public static final int qk_game_style_loading = 0x7f0b0001;
    }

    public static final class layout {
        public static final int qk_game_view_loading = 0x7f080000;
    }

    public static final class id {
        public static final int qk_img_loading = 0x7f060018;
    }

    public static final class drawable {
        public static final int qk_game_load01 = 0x7f050000;
        public static final int qk_game_load02 = 0x7f050001;
        public static final int qk_game_load03 = 0x7f050002;
        public static final int qk_game_load04 = 0x7f050003;
        public static final int qk_game_load05 = 0x7f050004;
        public static final int qk_game_load06 = 0x7f050005;
        public static final int qk_game_load07 = 0x7f050006;
        public static final int qk_game_load08 = 0x7f050007;
        public static final int qk_game_loadbg = 0x7f050008;
        public static final int qk_game_loading = 0x7f050009;
    }
}
