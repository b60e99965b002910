/*
 * Holds integer constants in one nested class per resource kind. Within each class, every value
 * shares the same upper 16 bits. Together the values run without gaps or repeats from low word 0
 * upward, so a new entry takes the next free value. They are compile-time constants, so Java
 * copies them into every class that uses them, and changing one means recompiling those callers.
 * Most names just restate their own value in hex, so uses have to be traced by value.
 */
package com.vivo.osupdater;

public final class AppResources {

    /**
     * Empty: no animation values are defined in this group.
     */
    public static final class AnimRes{

    }

    /**
     * Ten colour values, 0x7f050000 through 0x7f050009. Five have descriptive names and the other
     * five repeat their value.
     */
    public static final class ColorRes{

        public static final int black=0x7f050003;
        public static final int blue=0x7f050005;
        public static final int colorAccent=0x7f050002;
        public static final int colorPrimary=0x7f050000;
        public static final int colorPrimaryDark=0x7f050001;
        public static final int color_7f050007=0x7f050007;
        public static final int color_7f050009=0x7f050009;
        public static final int color_7f050006=0x7f050006;
        public static final int color_7f050004=0x7f050004;
        public static final int color_7f050008=0x7f050008;

    }

    /**
     * Twenty-eight dimension values covering 0x7f060000 to 0x7f06001b. None has a descriptive
     * name, and they are listed out of numeric order.
     */
    public static final class DimenRes {
        public static final int dimen_7f060015=0x7f060015;
        public static final int dimen_7f06000c=0x7f06000c;
        public static final int dimen_7f060009=0x7f060009;
        public static final int dimen_7f060008=0x7f060008;
        public static final int dimen_7f060007=0x7f060007;
        public static final int dimen_7f060004=0x7f060004;
        public static final int dimen_7f060005=0x7f060005;
        public static final int dimen_7f060006=0x7f060006;
        public static final int dimen_7f06001a=0x7f06001a;
        public static final int dimen_7f06001b=0x7f06001b;
        public static final int dimen_7f060002=0x7f060002;
        public static final int dimen_7f060003=0x7f060003;
        public static final int dimen_7f060001=0x7f060001;
        public static final int dimen_7f060000=0x7f060000;
        public static final int dimen_7f06000e=0x7f06000e;
        public static final int dimen_7f06000b=0x7f06000b;
        public static final int dimen_7f06000a=0x7f06000a;
        public static final int dimen_7f06000f=0x7f06000f;
        public static final int dimen_7f060010=0x7f060010;
        public static final int dimen_7f060018=0x7f060018;
        public static final int dimen_7f060019=0x7f060019;
        public static final int dimen_7f060017=0x7f060017;
        public static final int dimen_7f060016=0x7f060016;
        public static final int dimen_7f06000d=0x7f06000d;
        public static final int dimen_7f060011=0x7f060011;
        public static final int dimen_7f060012=0x7f060012;
        public static final int dimen_7f060013=0x7f060013;
        public static final int dimen_7f060014=0x7f060014;

    }

    /**
     * Ten drawable values, 0x7f020000 to 0x7f020009. Only icon is named, and its value sits inside
     * the run rather than at either end.
     */
    public static final class DrawableRes {
        public static final int icon = 0x7f020007;
        public static final int drawable_7f020000 = 0x7f020000;
        public static final int drawable_7f020001 = 0x7f020001;
        public static final int drawable_7f020002 = 0x7f020002;
        public static final int drawable_7f020003 = 0x7f020003;
        public static final int drawable_7f020004 = 0x7f020004;
        public static final int drawable_7f020005 = 0x7f020005;
        public static final int drawable_7f020006 = 0x7f020006;
        public static final int drawable_7f020008 = 0x7f020008;
        public static final int drawable_7f020009 = 0x7f020009;

    }

    /**
     * Twenty view ID values, 0x7f090000 to 0x7f090013. The named ones are layout, title and
     * version.
     */
    public static final class IdRes {
        public static final int layout = 0x7f09000d;
        public static final int title = 0x7f090002;
        public static final int version = 0x7f090011;
        public static final int id_7f090000 = 0x7f090000;
        public static final int id_7f090004 = 0x7f090004;
        public static final int id_7f090001 = 0x7f090001;
        public static final int id_7f09000a = 0x7f09000a;
        public static final int id_7f090009 = 0x7f090009;
        public static final int id_7f090007 = 0x7f090007;
        public static final int id_7f09000f = 0x7f09000f;
        public static final int id_7f090006 = 0x7f090006;
        public static final int id_7f09000c = 0x7f09000c;
        public static final int id_7f090005 = 0x7f090005;
        public static final int id_7f090008 = 0x7f090008;
        public static final int id_7f090003 = 0x7f090003;
        public static final int id_7f09000e = 0x7f09000e;
        public static final int id_7f090013 = 0x7f090013;
        public static final int id_7f090010 = 0x7f090010;
        public static final int id_7f090012 = 0x7f090012;
        public static final int id_7f09000b = 0x7f09000b;

    }

    /**
     * Three integer values, 0x7f080000 to 0x7f080002.
     */
    public static final class IntegerRes{
        public static final int integer_7f080001 = 0x7f080001;
        public static final int integer_7f080000 = 0x7f080000;
        public static final int integer_7f080002 = 0x7f080002;
    }

    /**
     * Two layout values, 0x7f030000 and 0x7f030001.
     */
    public static final class LayoutRes {
        public static final int layout_7f030000 = 0x7f030000;
        public static final int layout_7f030001 = 0x7f030001;
    }

    /**
     * A single menu value, with low word 0.
     */
    public static final class MenuRes{
        public static final int menu_7f040000 = 0x7f040000;
    }

    /**
     * Forty-five string values, 0x7f070000 to 0x7f07002c, of which only cancel and version are
     * named. IdRes.version and StringRes.version share a name but not a value, so a reference must
     * name the enclosing class.
     */
    public static final class StringRes {
        public static final int cancel=0x7f07001c;
        public static final int version=0x7f070014;
        public static final int string_7f070001=0x7f070001;
        public static final int string_7f070007=0x7f070007;
        public static final int string_7f07001d=0x7f07001d;
        public static final int string_7f07001e=0x7f07001e;
        public static final int string_7f070019=0x7f070019;
        public static final int string_7f070020=0x7f070020;
        public static final int string_7f070002=0x7f070002;
        public static final int string_7f07000b=0x7f07000b;
        public static final int string_7f070013=0x7f070013;
        public static final int string_7f070011=0x7f070011;
        public static final int string_7f070012=0x7f070012;
        public static final int string_7f07000f=0x7f07000f;
        public static final int string_7f070010=0x7f070010;
        public static final int string_7f070003=0x7f070003;
        public static final int string_7f07000a=0x7f07000a;
        public static final int string_7f070004=0x7f070004;
        public static final int string_7f070005=0x7f070005;
        public static final int string_7f07000d=0x7f07000d;
        public static final int string_7f07000e=0x7f07000e;
        public static final int string_7f070018=0x7f070018;
        public static final int string_7f07001f=0x7f07001f;
        public static final int string_7f070021=0x7f070021;
        public static final int string_7f07001a=0x7f07001a;
        public static final int string_7f070022=0x7f070022;
        public static final int string_7f07001b=0x7f07001b;
        public static final int string_7f070006=0x7f070006;
        public static final int string_7f070016=0x7f070016;
        public static final int string_7f070024=0x7f070024;
        public static final int string_7f070000=0x7f070000;
        public static final int string_7f070025=0x7f070025;
        public static final int string_7f070023=0x7f070023;
        public static final int string_7f070008=0x7f070008;
        public static final int string_7f070017=0x7f070017;
        public static final int string_7f070015=0x7f070015;
        public static final int string_7f070028=0x7f070028;
        public static final int string_7f070029=0x7f070029;
        public static final int string_7f07002a=0x7f07002a;
        public static final int string_7f07002b=0x7f07002b;
        public static final int string_7f07002c=0x7f07002c;
        public static final int string_7f070026=0x7f070026;
        public static final int string_7f070027=0x7f070027;
        public static final int string_7f070009=0x7f070009;
        public static final int string_7f07000c=0x7f07000c;
    }

}
