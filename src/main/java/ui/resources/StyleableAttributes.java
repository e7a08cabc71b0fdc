package ui.resources;

/**
 * The attribute sets the custom views read with obtainStyledAttributes, each copied from the
 * R.styleable array with the same name (R of this package, like ViewIds). The views read the
 * values by index, so the order of the attrs in res/values/attrs.xml is part of the contract.
 */
public final class StyleableAttributes {
    private StyleableAttributes() {
    }

    /** 0: isVideoLangChange (boolean). */
    public static final int[] CustomTextView = R.styleable.CustomTextView;

    /**
     * 0 bg color, 1 corner radius, 2 divider color, 3 divider height, 4 left drawable,
     * 5 drawable padding, 6 language popup, 7 indicator color, 8 indicator drawable,
     * 9 item bg, 10 item selected bg, 11 item height, 12 item highlight, 13 item padding,
     * 14 item text color, 15 item text highlight, 16 item text selected, 17 item text size,
     * 18 max items shown, 19 shown by default, 20 show selected item, 21 wrap animate,
     * 22 stroke color, 23 stroke size, 24 text color, 25 text size, 26 left drawable shown,
     * 27 text with "all".
     */
    public static final int[] CustomDropDownTextView = R.styleable.CustomDropDownTextView;

    /** 0 disabled, 1 normal, 2 pressed drawable. */
    public static final int[] StateListImageView = R.styleable.StateListImageView;
}
