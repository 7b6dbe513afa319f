// Stand-in for AnyLayer's point-anchored layer type (shrunk to package popup in the build the
// callers come from): a layer that places its content against a point on the screen, as the
// Direction / Alignment given, instead of against a target view. DialogLayer answers to it.
package popup;

public interface PointLayer {

    /** Anchors the content to this point, in the layer's own coordinates. */
    void setTargetPoint(int x, int y);
}
