package logging;

/**
 * Hands out the one shared Logger.
 */
public final class LoggerFactory {
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }
}
