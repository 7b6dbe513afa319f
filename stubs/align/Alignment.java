// Stand-in for AnyLayer's popup alignment (per.goweii.anylayer popup Align.Horizontal), under the
// package the callers import: where the popup sits horizontally against its target view.
package align;

public enum Alignment {
    /** Centred on the target. */
    CENTER,
    /** Wholly left of the target. */
    TO_LEFT,
    /** Wholly right of the target. */
    TO_RIGHT,
    /** Left edges lined up. */
    ALIGN_LEFT,
    /** Right edges lined up. */
    ALIGN_RIGHT
}
