/*
 * Runs the runtime permission flow for four ChatRoomActivity features: audio recording, camera
 * with storage, location and phone calls. Each request method runs the feature at once when all
 * its permissions are held. It hands the activity a rationale callback when the system says a
 * rationale should be shown, and otherwise asks the system directly with the feature's request
 * code. The activity must forward its permission results to onRequestPermissionsResult, which
 * matches that same code to run the feature or report denial.
 */
package com.dorrevex.library.chat.actions;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

// 请求码：0 录音，1 相机与存储，2 定位，3 拨打电话
final class ChatPermissions {

    /**
     * Each array is the full set a feature needs, and hasSelfPermissions needs every one granted;
     * so if location lacks only wifi state, a request is still made.
     */
    private static final String[] recordAudioPermissions = { Manifest.permission.RECORD_AUDIO };
    private static final String[] cameraStoragePermissions = { Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final String[] locationPermissions = { Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE };
    private static final String[] callPhonePermissions = { Manifest.permission.CALL_PHONE };

    static void requestAudioPermission(ChatRoomActivity activity) {
        // Three outcomes: if the permission is already held, showVoicePanel runs directly; in the
        // rationale case the activity gets a callback to go on or cancel; otherwise the system
        // dialog opens with code 0.
        if (PermissionUtils.hasSelfPermissions(activity, recordAudioPermissions)) {
            activity.showVoicePanel();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, recordAudioPermissions)) {
            activity.onAudioRationale(new AudioPermissionCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, recordAudioPermissions, 0);
        }
    }

    /**
     * Codes not issued by this class fall to default and are ignored. Each case runs the same two
     * checks in the same order.
     */
    static void onRequestPermissionsResult(ChatRoomActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case 0:
            // For apps that target below SDK 23, the held permissions are checked directly first,
            // and a missing one reports denial without looking at grantResults.
            if (PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions(activity, recordAudioPermissions)) {
                activity.onAudioPermissionDenied();
                return;
            }
            // Every entry must be granted, so for code 1 a granted camera with denied storage
            // still calls onCameraPermissionDenied.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.showVoicePanel();
            } else {
                activity.onAudioPermissionDenied();
            }
            return;
        case 1:
            if (PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions(activity, cameraStoragePermissions)) {
                activity.onCameraPermissionDenied();
                return;
            }
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.openPhotoSelector();
            } else {
                activity.onCameraPermissionDenied();
            }
            return;
        case 2:
            if (PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions(activity, locationPermissions)) {
                activity.onLocationPermissionDenied();
                return;
            }
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.openLocationPicker();
            } else {
                activity.onLocationPermissionDenied();
            }
            return;
        case 3:
            if (PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions(activity, callPhonePermissions)) {
                activity.onCallPhonePermissionDenied();
                return;
            }
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.callPhone();
            } else {
                activity.onCallPhonePermissionDenied();
            }
            return;
        default:
            break;
        }
    }

    static void requestCameraPermission(ChatRoomActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraStoragePermissions)) {
            activity.openPhotoSelector();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraStoragePermissions)) {
            activity.onPhotoRationale(new CameraPermissionCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, cameraStoragePermissions, 1);
        }

    }

    /**
     * The codes used here must match the switch cases above and the code in each callback's
     * proceed, or the result goes to the wrong feature or is dropped.
     */
    static void requestLocationPermission(ChatRoomActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, locationPermissions)) {
            activity.openLocationPicker();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, locationPermissions)) {
            activity.onLocationRationale(new LocationPermissionCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, locationPermissions, 2);

        }

    }

    static void requestCallPermission(ChatRoomActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, callPhonePermissions)) {
            activity.callPhone();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, callPhonePermissions)) {
            activity.onCallPhoneRationale(new CallPhonePermissionCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, callPhonePermissions, 3);

        }

    }

    /**
     * Handed to the activity's rationale handler: proceed asks the system again with the same
     * array and code 0, and cancel reports denial. The weak reference lets a closed activity be
     * collected while the rationale is pending, and each method does nothing once it has been.
     */
    private final static class AudioPermissionCallback implements PermissionRequest {

        private final WeakReference<ChatRoomActivity> activityRef;

        private AudioPermissionCallback(ChatRoomActivity activity) {
            activityRef = new WeakReference<ChatRoomActivity>(activity);
        }

        @Override
        public void cancel() {
            ChatRoomActivity activity = activityRef.get();
            if (activity != null) {
                activity.onAudioPermissionDenied();
            }
        }

        @Override
        public void proceed() {
            ChatRoomActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, recordAudioPermissions, 0);

            }
        }
    }

    /**
     * Same shape as the audio callback, using code 1 and the camera denial handler.
     */
    private final static class CameraPermissionCallback implements PermissionRequest {

        private final WeakReference<ChatRoomActivity> activityRef;

        private CameraPermissionCallback(ChatRoomActivity activity) {
            activityRef = new WeakReference<ChatRoomActivity>(activity);
        }

        @Override
        public void cancel() {
            ChatRoomActivity activity = activityRef.get();
            if (activity != null) {
                activity.onCameraPermissionDenied();
            }
        }

        @Override
        public void proceed() {
            ChatRoomActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, cameraStoragePermissions, 1);

            }
        }
    }

    /**
     * Same shape again, with code 2; proceed leads back to case 2 of onRequestPermissionsResult.
     */
    private final static class LocationPermissionCallback implements PermissionRequest {

        private final WeakReference<ChatRoomActivity> activityRef;

        private LocationPermissionCallback(ChatRoomActivity activity) {
            activityRef = new WeakReference<ChatRoomActivity>(activity);
        }

        @Override
        public void cancel() {
            ChatRoomActivity activity = activityRef.get();
            if (activity != null) {
                activity.onLocationPermissionDenied();
            }
        }

        @Override
        public void proceed() {
            ChatRoomActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, locationPermissions, 2);

            }
        }
    }

    /**
     * Same shape, with code 3; cancel calls onCallPhonePermissionDenied, and proceed leads to
     * callPhone once the permission is granted.
     */
    private final static class CallPhonePermissionCallback implements PermissionRequest {

        private final WeakReference<ChatRoomActivity> activityRef;

        private CallPhonePermissionCallback(ChatRoomActivity activity) {
            activityRef = new WeakReference<ChatRoomActivity>(activity);
        }

        @Override
        public void cancel() {
            ChatRoomActivity activity = activityRef.get();
            if (activity != null) {
                activity.onCallPhonePermissionDenied();
            }
        }

        @Override
        public void proceed() {
            ChatRoomActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, callPhonePermissions, 3);

            }
        }
    }
}
