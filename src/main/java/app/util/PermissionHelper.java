/*
 * requestPermissions checks a set of permissions for an activity and either reports success
 * through the stored callback or asks the system for them. Before asking, it shows a
 * non-cancelable explanation dialog when the platform says a rationale is due. setResultCallback
 * must be called before requestPermissions for success to be reported. Results of an actual system
 * request return through the activity's onRequestPermissionsResult, not through this callback.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.Size;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.callback.RequestCallback;

import com.melrelix.common.fragment.MessageDialogFragment;

/**
 * Android 6.0+ 权限请求处理助手
 */
public class PermissionHelper {

    private AppCompatActivity activity;

    private int requestCode;

    private String[] permissions;

    private PermissionResultCallback callback;

    private PermissionHelper() {
    }

    /**
     * 是否需要提示用户为什么需要这个权限
     *
     * @param permissionList who permissions to obtain.
     *
     * @return Returns true if you shoud show UI with rationale for requesting a permission. You
     * should do the this prior to make the permission request if this method returns true.
     * Otherwise, make the request directly without showing UI.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean shouldShowRationale(@NonNull @Size(min = 1) String[] permissionList) {
        // True as soon as any permission needs a rationale; Android returns false for never-asked
        // permissions and for ones denied with do-not-ask-again.
        for (int i = 0; i < permissionList.length; i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permissionList[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建辅助实例
     */
    public static PermissionHelper newInstance() {
        return new PermissionHelper();
    }

    /**
     * 检测一组权限是否都已经授权
     *
     * @param permissionList 需要判定的权限集合
     *
     * @return 是否存在任意一个权限未授权
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean hasDeniedPermission(@NonNull Context context, @NonNull @Size(min = 1) String[] permissionList) {
        // A single non-granted permission makes this true; an empty array yields false.
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求应用程序开启指定权限
     *
     * @param permissionList   所有需要请求的权限枚举取值
     * @param requestCode      请求码
     * @param permissionIntent 权限目的说明文本的资源 ID
     */
    public void requestPermissions(@NonNull AppCompatActivity activity, @NonNull String[] permissionList,
                                   @IntRange(from = 0) int requestCode, int permissionIntent) {
        // Kept in fields because the dialog's confirm and cancel handlers read them later, at
        // click time.
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissionList;

        // Before API 23 permissions are granted at install time, so the request is reported as
        // done at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                callback.onResult(requestCode, permissionList);
            }
            return;
        }

        // 存在任意未授予的权限
        if (hasDeniedPermission(activity, permissionList)) {
            if (shouldShowRationale(permissions)) {
                // permissionIntent is a string resource id shown as the dialog message.
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(activity.getString(permissionIntent), "");
                messageDialogFragment.setCancelable(false);
                messageDialogFragment.setCallback(new RequestCallback() {
                    @Override
                    public void onCancel() {
                        // Declining the explanation closes the activity instead of requesting
                        // anyway.
                        PermissionHelper.this.activity.finish();
                    }

                    @Override
                    public void onConfirm() {
                        ActivityCompat.requestPermissions(PermissionHelper.this.activity,
                                PermissionHelper.this.permissions, PermissionHelper.this.requestCode);
                    }
                });
                messageDialogFragment.show(activity.getSupportFragmentManager(), "permission");

                return;
            }
            // No rationale is due, so the system is asked directly, and the callback is not called
            // on this path.
            ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    requestCode
            );
            return;
        }

        // Reached only when every permission is already granted.
        if (this.callback != null) {
            this.callback.onResult(requestCode, permissionList);
        }
    }

    /**
     * 设置权限检测回调的调用
     *
     * @param callback 权限检测结果回调对象
     */
    public void setResultCallback(PermissionResultCallback callback) {
        this.callback = callback;
    }

    /**
     * 权限结果回调接口
     */
    public interface PermissionResultCallback {

        /**
         * 权限检测结果回调
         *
         * @param requestCode     请求码
         * @param permissionArray 需要授权的权限列表
         */
        void onResult(int requestCode, @NonNull String[] permissionArray);
    }

}
