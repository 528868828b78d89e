/*
 * Stand-in for the permission helper library's base activity, which no registry here serves:
 * checks the permissions, requests those not granted, and calls back granted or denied.
 */
package permission.auron.com.marshmallowpermissionhelper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class ActivityManagePermission extends Activity {

    private static final int REQUEST_PERMISSIONS = 1;
    private PermissionResult permissionResult;

    public void askCompactPermissions(String[] permissions, PermissionResult result) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty()) {
            result.permissionGranted();
        } else {
            permissionResult = result;
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS || permissionResult == null) return;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                permissionResult.permissionDenied();
                return;
            }
        }
        permissionResult.permissionGranted();
    }
}
