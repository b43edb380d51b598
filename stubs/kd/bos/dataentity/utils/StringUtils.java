/**
 * Stand-in for the platform's string helpers: those of Apache Commons Lang.
 */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
