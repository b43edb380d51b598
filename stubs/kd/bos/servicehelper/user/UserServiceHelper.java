/**
 * Stand-in for the platform's signed-in user: the id given by the system property kd.userid
 * (1 when unset).
 */
package kd.bos.servicehelper.user;

public class UserServiceHelper {
    public static long getCurrentUserId() {
        return Long.getLong("kd.userid", 1L);
    }
}
