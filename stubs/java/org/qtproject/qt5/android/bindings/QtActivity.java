// Stand-in for the Qt engine's activity: the real one loads the game's native libraries and shows
// its surface. Here it is a plain Activity, so that QtMergeActivity runs without the engine.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
