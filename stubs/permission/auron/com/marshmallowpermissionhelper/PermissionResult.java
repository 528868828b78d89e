/* Stand-in for the permission helper library's callback, which no registry here serves. */
package permission.auron.com.marshmallowpermissionhelper;

public interface PermissionResult {
    void permissionGranted();

    void permissionDenied();
}
