package com.miui.msa.internal.adjump;

public final class R {
    private R(){}

    public static final class layout {
        public static final int activity_fake_gp = 2131558429;
        private layout(){}
    }

    public static final class drawable {
        public static final int ad_progress_bar = 2131230902;
        public static final int fake_gp_statusbar = 2131231065;

        private drawable(){}

    }

    public static final class id {
        public static final int ad_progress_bar = 2131361853;

        private id(){}
    }

    public static final class anim {
        public static final int ad_progress_roate = 2130771978;

        private anim(){}
    }

    public static final class string {
        public static final int app_name = 2131820627;
        private string(){}
    }
}
