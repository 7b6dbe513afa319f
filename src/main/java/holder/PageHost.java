package holder;

/**
 * What hosts a page of a PageAdapter.
 */
public interface PageHost {
}
