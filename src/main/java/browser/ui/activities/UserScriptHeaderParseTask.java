/*
 * Scans a userscript's metadata lines, takes name, version, description, icon and @include/@match
 * patterns, and posts UserScriptInstallTask to the activity handler after 1000 ms.
 */
package browser.ui.activities;

import android.text.TextUtils;

import app.util.WebUtils;

class UserScriptHeaderParseTask implements Runnable {
    final UserScriptInstallCallback callback;
    final String script;

    UserScriptHeaderParseTask(final UserScriptInstallCallback callback, final String script) {
        this.callback = callback;
        this.script = script;
    }

    @Override
    public void run() {
        // Read the userscript metadata block line by line
        String[] lines = script.split("\n");
        StringBuilder stringBuilder = new StringBuilder();
        String name = "";
        String icon = "";
        String description = "";
        for (int i = 0; i < lines.length; i++) {
            // The trailing space keeps @namespace out. Spaces and slashes are stripped, so "//
            // @name My Script" becomes "MyScript".
            if (lines[i].contains("@name ")) {
                name = lines[i].replace("@name", "").replaceAll(" ", "").replaceAll("/", "");
            } else if (lines[i].contains("@description")) {
                description = lines[i].replace("@description", "").replaceAll(" ", "").replaceAll("/", "");
            } else if (lines[i].contains("@version")) {
                // The version is appended to the name found so far: with "// @version 1.0" after
                // that name, the name becomes "MyScript1.0". A version line before @name is
                // overwritten.
                name = name + lines[i].replace("@version", "").replaceAll(" ", "").replaceAll("/", "");
            } else if (lines[i].contains("@include")) {
                String[] build = lines[i].split("@include");
                if (build.length > 1) {
                    if (stringBuilder.length() != 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(build[build.length - 1].trim());
                }
            } else if (lines[i].contains("@match")) {
                String[] build = lines[i].split("@match");
                if (build.length > 1) {
                    if (stringBuilder.length() != 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(build[build.length - 1].trim());
                }
            } else if (lines[i].contains("@icon")) {
                icon = WebUtils.parseIconUrl(lines[i]);
            } else {
                if (i > 10) {
                    if (TextUtils.isEmpty(lines[i])) {
                        continue;
                    }
                    if (lines[i].contains("//")) {
                        continue;
                    }
                    if (lines[i].contains("/*")) {
                        continue;
                    }
                    break;
                }
            }
        }
        String finalName = name;
        String finalIcon = icon;
        String finalDescription = description;
        callback.homeActivity.mHandler.postDelayed(new UserScriptInstallTask(this, finalName, finalIcon, finalDescription, stringBuilder), 1000L);
    }
}
