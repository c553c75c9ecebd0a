/*
 * Sorts a requested permission list into normal and special sets, then hands both sets to
 * PermissionX's request builder together with the activity or fragment. A permission is special if
 * PermissionX's allSpecialPermissions contains it, and normal otherwise. Background location and
 * notification permissions are then moved back to the normal set for certain device and target SDK
 * levels. LinkedHashSet keeps the request order and drops duplicates.
 */
package app.permission

import android.content.pm.ApplicationInfo
import android.os.Build
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.dialog.allSpecialPermissions
import com.permissionx.guolindev.request.PermissionBuilder as PermissionXBuilder

class PermissionBuilder {
    /**
     * Each constructor sets only one of activity and fragment, so exactly one of them is non-null.
     */
    private var activity: FragmentActivity? = null
    private var fragment: Fragment? = null

    /**
     * When only a fragment is given, createRequest reads applicationInfo from requireContext(),
     * which throws if the fragment is not attached.
     */
    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    constructor(activity: FragmentActivity) {
        this.activity = activity
    }

    /**
     * 创建权限请求
     *
     * @param permissions 需要请求的权限列表
     * @return 权限请求对象
     */
    fun createRequest(permissions: List<String>): PermissionXBuilder {
        // 普通权限集合
        val normalPermissions = LinkedHashSet<String>()
        // 需要特殊处理的权限集合
        val specialPermissions = LinkedHashSet<String>()

        // 获取当前 SDK 版本
        val sdkInt = Build.VERSION.SDK_INT
        // 获取应用信息
        val appInfo: ApplicationInfo = activity?.applicationInfo ?: fragment!!.requireContext().applicationInfo
        // 获取应用的目标 SDK 版本
        val targetSdkVersion = appInfo.targetSdkVersion

        // 遍历权限列表，对每个权限进行分类处理
        for (permission in permissions) {
            // 检查权限是否在特殊权限列表中
            if (allSpecialPermissions.contains(permission)) {
                specialPermissions.add(permission)
            } else {
                normalPermissions.add(permission)
            }
        }

        // Android 10，或 Android 11 且目标版本低于 11 时，后台定位权限按普通权限申请
        if (specialPermissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
            // On API 29 the move always happens. On API 30 it happens only when the target SDK is
            // 29 or lower, so a target of 30 keeps the permission special.
            if (sdkInt == Build.VERSION_CODES.Q || (sdkInt == Build.VERSION_CODES.R && targetSdkVersion < Build.VERSION_CODES.R)) {
                specialPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
                normalPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION")
            }
        }

        // Android 13 及以上且目标版本为 13 及以上时，通知权限按普通权限申请
        if (specialPermissions.contains("android.permission.POST_NOTIFICATIONS")) {
            // Both levels must be 33 or higher, so a device on 33 with a target of 32 keeps the
            // notification permission special.
            if (sdkInt >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                specialPermissions.remove("android.permission.POST_NOTIFICATIONS")
                normalPermissions.add("android.permission.POST_NOTIFICATIONS")
            }
        }

        // 创建权限请求
        return PermissionXBuilder(activity, fragment, normalPermissions, specialPermissions)
    }
}
