// Stand-in for the RxPermissions library (not available here): asks the activity for the missing runtime permissions and reports whether all are granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Here request returns a Request whose only method is a three-callback subscribe, whereas the
     * library's request returns an RxJava Observable<Boolean> that emits one combined result.
     */
    public Request request(String... permissions) {
        return new Request(permissions);
    }

    public final class Request {
        private final String[] permissions;

        Request(String[] permissions) {
            this.permissions = permissions;
        }

        /** Reports on onNext whether all permissions are granted, then completes; a failure goes to onError. */
        public void subscribe(Consumer<Boolean> onNext, Consumer<Throwable> onError, Action onComplete) {
            try {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    onNext.accept(true);
                    onComplete.run();
                    return;
                }
                AskFragment fragment = new AskFragment();
                fragment.missing = missing.toArray(new String[0]);
                fragment.onNext = onNext;
                fragment.onError = onError;
                fragment.onComplete = onComplete;
                activity.getFragmentManager().beginTransaction().add(fragment, "RxPermissions").commit();
            } catch (Exception e) {
                fail(onError, e);
            }
        }
    }

    static void fail(Consumer<Throwable> onError, Exception e) {
        try {
            onError.accept(e);
        } catch (Exception failure) {
            throw new RuntimeException(failure);
        }
    }

    /** Headless fragment that asks for the missing permissions and receives the answer. */
    public static class AskFragment extends Fragment {
        String[] missing;
        Consumer<Boolean> onNext;
        Consumer<Throwable> onError;
        Action onComplete;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (missing != null) {
                requestPermissions(missing, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (onNext == null) {
                return;
            }
            boolean granted = grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            try {
                getFragmentManager().beginTransaction().remove(this).commit();
                onNext.accept(granted);
                onComplete.run();
            } catch (Exception e) {
                fail(onError, e);
            }
        }
    }
}
