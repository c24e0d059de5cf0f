/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package tw.com.milelix.mafia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.obranix.mafia.permission.C2D_MESSAGE";
    }
}
