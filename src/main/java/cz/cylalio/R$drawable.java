package cz.cylalio;

public final class R$drawable {
    public static final int av_next = 2130837504;
    public static final int av_pause = 2130837505;
    public static final int av_play = 2130837506;
    public static final int ic_launcher = 2130837507;
    public static final int ic_logo = 2130837508;
    public static final int ic_menu_buck = 2130837509;
    public static final int ic_menu_globe = 2130837510;
    public static final int ic_menu_mouse = 2130837511;
    public static final int ic_menu_play = 2130837512;
    public static final int ic_menu_star = 2130837513;
    public static final int ic_menu_stats = 2130837514;
    public static final int ic_menu_user = 2130837515;
    public static final int ic_navigation_refresh = 2130837516;
    public static final int ic_stat_cylalio = 2130837517;
    public static final int progress_indeterminate_horizontal_holo = 2130837518;
    public static final int progressbar_indeterminate_holo1 = 2130837519;
    public static final int progressbar_indeterminate_holo2 = 2130837520;
    public static final int progressbar_indeterminate_holo3 = 2130837521;
    public static final int progressbar_indeterminate_holo4 = 2130837522;
    public static final int progressbar_indeterminate_holo5 = 2130837523;
    public static final int progressbar_indeterminate_holo6 = 2130837524;
    public static final int progressbar_indeterminate_holo7 = 2130837525;
    public static final int progressbar_indeterminate_holo8 = 2130837526;
    public static final int tablet_ic_logo = 2130837527;
    public static final int tablet_ic_menu_buck = 2130837528;
    public static final int tablet_ic_menu_globe = 2130837529;
    public static final int tablet_ic_menu_mouse = 2130837530;
    public static final int tablet_ic_menu_play = 2130837531;
    public static final int tablet_ic_menu_star = 2130837532;
    public static final int tablet_ic_menu_stats = 2130837533;
    public static final int tablet_ic_menu_user = 2130837534;
}
