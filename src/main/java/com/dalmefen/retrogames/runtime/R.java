package com.dalmefen.retrogames.runtime;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int data_extraction_rules = 2130968576;
        public static int network_security_config = 2130968577;

        private xml() {
        }
    }

    public static final class drawable {
        public static int icon_flappybird_background = 2130771968;
        public static int icon_flappybird_foreground = 2130771969;
        public static int icon_flappybird_monochrome = 2130771970;
        public static int icon_hopping_background = 2130771971;
        public static int icon_hopping_foreground = 2130771972;
        public static int icon_hopping_monochrome = 2130771973;
        public static int icon_juggling_background = 2130771974;
        public static int icon_juggling_foreground = 2130771975;
        public static int icon_juggling_monochrome = 2130771976;
        public static int icon_landing_background = 2130771977;
        public static int icon_landing_foreground = 2130771978;
        public static int icon_landing_monochrome = 2130771979;
        public static int icon_matchcards_background = 2130771980;
        public static int icon_matchcards_foreground = 2130771981;
        public static int icon_matchcards_monochrome = 2130771982;
        public static int icon_mining_background = 2130771983;
        public static int icon_mining_foreground = 2130771984;
        public static int icon_mining_monochrome = 2130771985;
        public static int icon_omok_background = 2130771986;
        public static int icon_omok_foreground = 2130771987;
        public static int icon_omok_monochrome = 2130771988;
        public static int icon_plinko_background = 2130771989;
        public static int icon_plinko_foreground = 2130771990;
        public static int icon_plinko_monochrome = 2130771991;
        public static int icon_squidball_background = 2130771992;
        public static int icon_squidball_foreground = 2130771993;
        public static int icon_squidball_monochrome = 2130771994;
        public static int icon_squidbeatz2_background = 2130771995;
        public static int icon_squidbeatz2_foreground = 2130771996;
        public static int icon_squidbeatz2_monochrome = 2130771997;
        public static int icon_squidbeatz_background = 2130771998;
        public static int icon_squidbeatz_foreground = 2130771999;
        public static int icon_squidbeatz_monochrome = 2130772000;
        public static int icon_squidjump_background = 2130772001;
        public static int icon_squidjump_foreground = 2130772002;
        public static int icon_squidjump_monochrome = 2130772003;
        public static int icon_squidracer_background = 2130772004;
        public static int icon_squidracer_foreground = 2130772005;
        public static int icon_squidracer_monochrome = 2130772006;
        public static int icon_tableturf_background = 2130772007;
        public static int icon_tableturf_foreground = 2130772008;
        public static int icon_tableturf_monochrome = 2130772009;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int icon_flappybird = 2130837504;
        public static int icon_hopping = 2130837505;
        public static int icon_juggling = 2130837506;
        public static int icon_landing = 2130837507;
        public static int icon_matchcards = 2130837508;
        public static int icon_mining = 2130837509;
        public static int icon_omok = 2130837510;
        public static int icon_plinko = 2130837511;
        public static int icon_squidball = 2130837512;
        public static int icon_squidbeatz = 2130837513;
        public static int icon_squidbeatz2 = 2130837514;
        public static int icon_squidjump = 2130837515;
        public static int icon_squidracer = 2130837516;
        public static int icon_tableturf = 2130837517;

        private mipmap() {
        }
    }
}
