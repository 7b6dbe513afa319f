// Stand-in for AnyLayer's popup direction (per.goweii.anylayer popup Align.Vertical), under the
// package the callers import: where the popup sits vertically against its target view.
package align;

public enum Direction {
    /** Centred on the target. */
    CENTER,
    /** Wholly above the target. */
    ABOVE,
    /** Wholly below the target. */
    BELOW,
    /** Top edges lined up. */
    ALIGN_TOP,
    /** Bottom edges lined up. */
    ALIGN_BOTTOM
}
