/*
 * Five named style identifiers, held as compile-time int constants that reading classes copy at
 * compile time.
 */
package app.res;

public final class StyleRes {

    public static final int AppBaseTheme = 2131558405;
    public static final int AppTheme = 2131558406;
    public static final int MainThemeActivity = 2131558568;
    public static final int expend_menu_pop = 2131558787;
    public static final int menu_pop = 2131558788;
}
