// Stand-in for the Fabric crash-reporting and analytics SDK, which no registry reached here serves.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    private static final Map<Class<?>, Object> kits = new HashMap<>();

    public static void with(Context context, Object... given) {
        // Only records each kit under its runtime class, so a later kit of the same class replaces
        // it, unlike Fabric, which also starts each kit it is given.
        for (Object kit : given) kits.put(kit.getClass(), kit);
    }

    public static <T> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
