// Stand-in for the host platform's string resources: the module's ENODiscoveryStringResource bundle.
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle {

    /**
     * Throws when there is no label for the key.
     */
    public static String getTypeI18NString(Context context, String key, String language) {
        return ResourceBundle.getBundle("ENODiscoveryStringResource", new Locale(language)).getString(key);
    }
}
