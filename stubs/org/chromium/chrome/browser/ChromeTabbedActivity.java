// Stand-in for Chromium's tabbed browser activity (Chromium is a host program, not rebuilt here):
// the plain AppCompat activity the app's own base activities build on.
package org.chromium.chrome.browser;

import androidx.appcompat.app.AppCompatActivity;

public class ChromeTabbedActivity extends AppCompatActivity {
}
