// Stand-in for the meet SDK's camera (no camera device is opened).
package com.belrazo.meetsdk;

public interface CameraCapture {
    enum VideoCaptureSource {
        Front, Back
    }

    void switchOnCamera(VideoCaptureSource source, ApiCallback<Void> callback);

    void switchOffCamera(ApiCallback<Void> callback);

    VideoCaptureSource getCaptureSource();
}
