package loader;

/**
 * The loader's configuration, as plugins get it on init.
 */
public class LoaderConfig {
}
