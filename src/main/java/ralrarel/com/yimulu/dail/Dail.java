/*
 * Dials a USSD string as a phone call. runUSSD acts only when mode matches runUssd. On Android M
 * and later it first checks CALL_PHONE and, if that is missing, asks through TedPermission. The
 * grant callback then calls runUSSD again with the same arguments, so the call starts once the
 * permission exists.
 */
package ralrarel.com.yimulu.dail;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.List;

public class Dail {
    /**
     * Only this mode value makes runUSSD do anything; any other value returns without dialing.
     */
    private static int runUssd = 2;

    public static void runUSSD(final Context context, String _ussd, int mode) {

        final PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Toast.makeText(context, "Permission Granted", Toast.LENGTH_SHORT).show();
                runUSSD(context, _ussd, mode);
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(context, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };
        if (mode == runUssd) {
            // Encoding turns '#' into %23, so the tel: URI is not cut off at '#' as a fragment.
            String ussd = Uri.encode(_ussd);
            Intent intent = new Intent(Intent.ACTION_CALL);
            // Needed when the context is not an Activity, since starting an activity from such a
            // context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + ussd));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(
                        Manifest.permission.CALL_PHONE)) {
                    // If do not have permissions then request it now
                    TedPermission.create()
                            .setPermissionListener(permissionlistener)
                            .setRationaleMessage("Call permission is required for this function!")
                            .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                            .setPermissions(Manifest.permission.CALL_PHONE)
                            .check();
                } else {
                    context.startActivity(intent);
                }
            } else {
                // Before Android M the permission is granted at install, so no runtime check is
                // made.
                context.startActivity(intent);
            }
        }
    }
}
