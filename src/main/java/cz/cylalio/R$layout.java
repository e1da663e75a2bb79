package cz.cylalio;

public final class R$layout {
    public static final int actionbar_indeterminate_progress = 2130903040;
    public static final int activity_login = 2130903041;
    public static final int activity_main = 2130903042;
    public static final int activity_register = 2130903043;
    public static final int activity_stats = 2130903044;
    public static final int activity_surf = 2130903045;
}
