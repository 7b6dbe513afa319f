package app.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.Locale;

/**
 * Build-flavour and device checks. The flavours are told apart by the application's package
 * name (com.rainsee.create, com.ktllq.play, com.norvanex.kito, com.yjllqint.kito,
 * com.norvanex.internet, com.vellanex.ResideMenuDemo). The build-wide switches below describe this
 * build, the self-distributed one (channel "自有") that is not Chromium based; the flavour checks
 * whose package is not named in the sources are off in it.
 */
public class DeviceUtils {

    public static final String PKG_RAINSEE = "com.rainsee.create";
    public static final String PKG_KTLLQ_PLAY = "com.ktllq.play";
    public static final String PKG_KITO = "com.norvanex.kito";
    public static final String PKG_KITO_INT = "com.yjllqint.kito";
    public static final String PKG_INTERNET = "com.norvanex.internet";
    public static final String PKG_RESIDE_DEMO = "com.vellanex.ResideMenuDemo";

    /** The Chromium-based build, whose pages and activities come from the Chromium shell. */
    public static boolean enabled = false;
    /** A blank page counts as the home page. */
    public static boolean blankPageAsHome = false;

    private static final boolean OFFICIAL = true;
    private static final boolean STORE = false;
    private static final boolean BETA = false;
    private static final boolean LITE = false;
    private static final boolean LIMITED = false;
    private static final boolean CUSTOM_ROM = false;
    private static final boolean GLOBAL = false;
    private static final boolean PREVIEW = false;

    private static String packageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppPackageName() {
        return BaseApplication.getAppContext().getPackageName();
    }

    /**
     * Reads the build's switches from the package; widgets call it before they draw, as they may
     * run before the application has set up.
     */
    public static void checkFlavor(Context context) {
        String pkg = packageName(context);
        blankPageAsHome = TextUtils.equals(PKG_KTLLQ_PLAY, pkg);
    }

    public static void checkBuild(Context context) {
        checkFlavor(context);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isChromeBase() {
        return enabled;
    }

    public static boolean usesNativePages() {
        return enabled;
    }

    private static boolean debugMode = true;

    /** Lets release paths switch the debuggable build's extras off. */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** The application was built debuggable (and debug mode was not switched off). */
    public static boolean isDebugMode() {
        Context context = BaseApplication.getAppContext();
        return debugMode && context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ---- flavours by package ----

    public static boolean isRainseeBuild(Context context) {
        return TextUtils.equals(PKG_RAINSEE, packageName(context));
    }

    public static boolean isKtllqPlay(Context context) {
        return TextUtils.equals(PKG_KTLLQ_PLAY, packageName(context));
    }

    public static boolean isPlayBuild(Context context) {
        return isKtllqPlay(context);
    }

    public static boolean isKito(Context context) {
        String pkg = packageName(context);
        return TextUtils.equals(PKG_KITO, pkg) || TextUtils.equals(PKG_KITO_INT, pkg);
    }

    public static boolean isInternetBuild(Context context) {
        return TextUtils.equals(PKG_INTERNET, packageName(context));
    }

    public static boolean isResideMenuDemo(Context context) {
        return packageName(context).contains("ResideMenuDemo");
    }

    public static boolean isNorvanexBuild(Context context) {
        return packageName(context).startsWith("com.norvanex.");
    }

    public static boolean isOverseas(Context context) {
        return false;
    }

    public static boolean isGlobalEdition(Context context) {
        return false;
    }

    public static boolean isGlobalEdition() {
        return GLOBAL;
    }

    public static boolean supportsAllLanguages(Context context) {
        return false;
    }

    public static boolean isLineGhtBuild(Context context) {
        return false;
    }

    public static boolean isMainBuild(Context context) {
        return false;
    }

    public static boolean isSecondaryBuild(Context context) {
        return false;
    }

    public static boolean isSecondaryFlavor(Context context) {
        return false;
    }

    public static boolean isVariantBuild(Context context) {
        return false;
    }

    public static boolean isBrandedBuild(Context context) {
        return false;
    }

    public static boolean isPartnerBuild(Context context) {
        return false;
    }

    public static boolean isChannelBuild(Context context) {
        return !OFFICIAL;
    }

    public static boolean isBeta(Context context) {
        return BETA;
    }

    public static boolean isVideoPlayBuild(Context context) {
        return false;
    }

    public static boolean useOutApi(Context context) {
        return false;
    }

    public static boolean isCrxUnsupported(Context context) {
        return false;
    }

    public static boolean isVoiceUnavailable(Context context) {
        return false;
    }

    public static boolean isRestricted(Context context) {
        return false;
    }

    public static boolean isRestrictedBuild(Context context) {
        return false;
    }

    public static boolean isRestrictedEdition(Context context) {
        return false;
    }

    public static boolean isRestrictedDevice(Context context) {
        return false;
    }

    public static boolean isUpdateDisabled(Context context) {
        return false;
    }

    public static boolean isVersionLabelOnly(Context context) {
        return false;
    }

    public static boolean isScriptMode(Context context) {
        return false;
    }

    public static boolean hasLimitedCast(Context context) {
        return false;
    }

    public static boolean limitsCastOptions(Context context) {
        return false;
    }

    public static boolean hidesExtraCastTarget(Context context) {
        return false;
    }

    public static boolean usesIcpThree(Context context) {
        return false;
    }

    public static boolean usesIcpFive(Context context) {
        return false;
    }

    public static boolean isLoggingDisabled(Context context) {
        return false;
    }

    public static boolean isNotificationPromptEnabled(Context context) {
        return true;
    }

    public static boolean supportsNightTheme(Context context) {
        return true;
    }

    public static boolean isThemeSupported(Context context) {
        return true;
    }

    public static boolean prefersLocalMarket(Context context) {
        return false;
    }

    public static boolean hasPlayStore(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Guessed from the locale: a device set to mainland China is taken as unable to reach Google. */
    public static boolean isGoogleReachable(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return !"CN".equalsIgnoreCase(locale.getCountry());
    }

    /** Same guess as isGoogleReachable: a mainland-China locale is the internal network. */
    public static boolean isInternalNetwork(Context context) {
        return !isGoogleReachable(context);
    }

    // ---- build-wide switches ----

    public static boolean isOfficial() {
        return OFFICIAL;
    }

    public static boolean isOfficialBuild() {
        return OFFICIAL;
    }

    public static boolean isOfficialBuild(Context context) {
        return OFFICIAL;
    }

    public static boolean isStoreBuild() {
        return STORE;
    }

    public static boolean isLiteMode() {
        return LITE;
    }

    public static boolean isLimitedMode() {
        return LIMITED;
    }

    public static boolean isPreviewMode() {
        return PREVIEW;
    }

    public static boolean isFeatureRestricted() {
        return LIMITED;
    }

    public static boolean isCustomRom() {
        return CUSTOM_ROM;
    }

    public static boolean isSupported() {
        return !LIMITED;
    }

    public static boolean supportsX5() {
        return !enabled;
    }

    public static boolean supportsPwaShortcut() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean supportsIndependentUa() {
        return !enabled;
    }

    public static boolean showsOpenSource() {
        return enabled;
    }

    // ---- device ----

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Meizu phones carry a SmartBar. */
    public static boolean hasSmartBar() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isPad() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Android 10 and later. */
    public static boolean isNewerSystem() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Below Android 7. */
    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /**
     * The system language tag, e.g. "zh-CN".
     */
    public static String getLocaleTag() {
        return Locale.getDefault().toLanguageTag();
    }
}
