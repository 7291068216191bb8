/*
 * Installs MultiDex right after the Qt base context is attached, so classes in secondary dex files
 * can be loaded.
 */
package com.dalbelio.QtMerge;

import android.content.Context;
import android.support.multidex.MultiDex;

import org.qtproject.qt5.android.bindings.QtApplication;

public class QtMergeApplication extends QtApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
