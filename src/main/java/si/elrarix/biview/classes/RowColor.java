/*
 * Names the four row color kinds; Colors.getColor turns them into tints.
 */
package si.elrarix.biview.classes;

public enum RowColor {
    BLUE,

    ORANGE,

    WHITE,

    SUM;

    /**
     * Maps 0 to 3 onto the constants in declaration order; any other value, negative ones
     * included, falls back to SUM.
     */
    public static RowColor getRowColorFromInt(int val) {
        RowColor with;
        switch (val) {
            case 0:
                with = BLUE;
                break;
            case 1:
                with = ORANGE;
                break;
            case 2:
                with = WHITE;
                break;
            case 3:
                with = SUM;
                break;
            default:
                with = SUM;
        }
        return with;
    }
}
