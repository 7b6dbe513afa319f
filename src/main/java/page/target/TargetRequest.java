/*
 * Request bound to a second request, its target, which must not be null. The host prep, source and
 * options come from the base class. Each with* method builds a new TargetRequest and leaves this
 * one as it is, so swapping the target, prep or options never changes an existing request.
 */
package page.target;

import spec.Options;
import spec.Source;

public final class TargetRequest extends DownloadHelper {

    private Target target;

    public TargetRequest(CursorWindowPrep prep, Source source, Options options, Target target) {
        super(prep, source, options);
        if (target == null) throw new NullPointerException("target == null");
        this.target = target;
    }

    public Target getTarget() {
        return target;
    }

    public int getTargetIndex() {
        return target.getIndex();
    }

    /**
     * Index gap to the target; for example, this at 3 and the target at 7 gives 4, and the value
     * is negative when the target comes first.
     */
    public int getDistance() {
        return target.getIndex() - getIndex();
    }

    /**
     * True only when both this request and its target are active.
     */
    public boolean isTargetActive() {
        return isActive() && target.isActive();
    }

    /**
     * Reuses the current host's prep, source and options, so only the target differs.
     */
    public TargetRequest withTarget(Target target) {
        CursorWindowPrep host = getHost().getPrep();
        return new TargetRequest(host, getSource(), getOptions(), target);
    }

    @Override
    protected String getDescription() {
        Request t = target;
        if (t == null) return "????";
        return t.getName();
    }

    @Override
    public Request withPrep(CursorWindowPrep prep) {
        return new TargetRequest(prep, getSource(), getOptions(), target);
    }

    @Override
    public Request withOptions(Options options) {
        return new TargetRequest(getHost().getPrep(), getSource(), options, target);
    }
}
