/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package net.cp.connect.nii;

public final class Manifest {

    public final static class permission {

        public static final String C2D_MESSAGE = "net.cp.connect.nii.permission.C2D_MESSAGE";
    }
}
