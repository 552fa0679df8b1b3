/*
 * Finds resource ids by type and name through a stored application context. init must run before
 * any lookup, and a name that is not found gives id 0.
 */
package com.tencent.qcload.playersdk.util;

import android.content.Context;

public class BuildUtil {
    private static Context context;

    public static void init(Context context) {
        // Storing the application context means no Activity is held by this static field.
        BuildUtil.context = context.getApplicationContext();
    }

    public static int getResourceIdByName(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
