package custom;

/**
 * The flavour checks as the kernel-side code names them; the same checks as
 * com.norvanex.modulebase.utils.OsUtil.
 */
public class OsUtil extends com.norvanex.modulebase.utils.OsUtil {
}
