/*
 * Shows a dialog that explains why location, storage and phone-state permissions are needed and
 * hands the choice to an optional callback: the deny button calls onDenied and the allow button
 * calls onGranted. It requests nothing itself, and back or outside taps do not close it.
 */
package permissiondialog.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Tells which permissions the game needs and reports whether the user allows them. */
public class PermissionDialog {
    public interface PermissionDialogCallback {
        void onDenied();

        void onGranted();
    }

    private final Context context;
    /**
     * Read when a button is clicked, so it may be set after show(); while it is null, both buttons
     * just close the dialog.
     */
    private PermissionDialogCallback callback;

    public PermissionDialog(Context context) {
        this.context = context;
    }

    public void setCallback(PermissionDialogCallback callback) {
        this.callback = callback;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("权限说明")
                .setMessage("游戏需要以下权限：\n" +
                        "•位置：用于登录服务判断所在地区\n" +
                        "•存储：用于保存游戏数据文件\n" +
                        "•电话状态：用于识别设备，保障账号安全")
                .setCancelable(false)
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                })
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                })
                .show();
    }
}
