package loader;

/**
 * A loader status handed to plugin hooks.
 */
public class LoaderStatus {
}
