// Stand-in for the host platform's licence check. There is no licence server here: every
// reservation is refused, for every caller.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class FrameworkLicenseUtil {

    public static void checkLicenseReserved(Context context, String[] licenses) throws FrameworkException {
        throw new FrameworkException("No licence server: " + String.join(", ", licenses) + " not reserved");
    }
}
