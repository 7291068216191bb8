// Stand-in for the Qt engine's application class: a plain Application, so that
// QtMergeApplication runs without the engine.
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application {
}
