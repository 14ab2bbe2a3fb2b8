/*
 * Abstract base whose subclasses must implement one callback taking an Android Context.
 */
package com.galtato.library.core;

import android.content.Context;

public abstract class PluginBase {
    public abstract void notifyInstallRegistered(Context context);
}
