/**
 * Stand-in for the error-text helper: one reason per line.
 */
package kd.scm.common.util;

import java.util.List;

public class ExceptionUtil {
    public static String getErrorInfoDetails(List<String> errorInfos) {
        return String.join("\n", errorInfos);
    }
}
