// Stand-in for the capture SDK (not served by any registry): the camera manager. It answers the
// capture fragment's commands and hands frames from a FrameSource to the registered
// FrameCallback; there is no camera behind it.
package renbedex.capture.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miteksystems.renbedex.params.CameraParamMgr;

import org.json.JSONObject;

import renbedex.capture.FrameCallback;
import renbedex.capture.FrameListener;
import sdk.misnap.capture.camera.FrameSource;

/**
 * Commands arrive as local broadcasts with action COMMAND_ACTION (Utils.sendMsgToCameraMgr);
 * replies go out with action REPLY_ACTION, which RenbeDexFragment listens to. The id is in
 * MESSAGE_ID.
 * <pre>
 * 20000 init              -> 50000 ready to start
 * 20001 start             -> 50001 capture ready, 50002 capture started, then frames
 * 20003 restart preview   -> frames again, with a new budget
 * 20011 take a picture    -> the source's still through FrameCallback.onPreviewFrame
 * 20012 orientation changed -> the frames' orientation is read again
 * </pre>
 * Frames go to FrameCallback.onFrame on the main thread, one every FRAME_INTERVAL_MS, at most
 * MAX_FRAMES ticks per start, and only while the capture mode is video; in manual mode the ticks
 * pass without a frame. stop ends the frames, finish ends the capture (no frames or pictures
 * after it), release also stops listening and forgets the callback.
 */
public class CameraManager implements FrameListener {
    public static final String COMMAND_ACTION = "RENBEDEX_CAMERA_MANAGER";
    public static final String REPLY_ACTION = "RENBEDEX_BROADCASTER";
    public static final String MESSAGE_ID = "RENBEDEX_BROADCAST_MESSAGE_ID";
    static final long FRAME_INTERVAL_MS = 100;
    static final int MAX_FRAMES = 300;

    private final Context context;
    private final FrameSource source;
    private final CameraParamMgr paramMgr;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameCallback callback;
    private boolean finished;
    private int ticksLeft;
    private int orientation;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(MESSAGE_ID, 0)) {
                case 20000:
                    reply(50000);
                    break;
                case 20001:
                    reply(50001);
                    reply(50002);
                    startFrames();
                    break;
                case 20003:
                    startFrames();
                    break;
                case 20011:
                    takePicture();
                    break;
                case 20012:
                    updateOrientation();
                    break;
                default:
                    break;
            }
        }
    };

    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            if (finished || ticksLeft <= 0) {
                return;
            }
            ticksLeft--;
            FrameCallback frameCallback = callback;
            if (frameCallback != null && paramMgr.isCurrentModeVideo()) {
                byte[] frame = source.nextFrame();
                if (frame != null) {
                    frameCallback.onFrame(frame, source.getWidth(), source.getHeight(), ImageFormat.NV21,
                            orientation, paramMgr.getCaptureMode());
                }
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public CameraManager(Context context, FrameSource source, JSONObject jobSettings) {
        this.context = context.getApplicationContext();
        this.source = source;
        this.paramMgr = new CameraParamMgr(jobSettings);
        updateOrientation();
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, new IntentFilter(COMMAND_ACTION));
    }

    @Override
    public void setFrameCallback(FrameCallback callback) {
        this.callback = callback;
    }

    public void updateOrientation() {
        orientation = source == null ? 0 : source.getOrientation(context);
    }

    public void stop() {
        handler.removeCallbacks(frameTick);
    }

    public void finish() {
        finished = true;
        stop();
    }

    public void release() {
        finish();
        callback = null;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private void reply(int messageId) {
        Intent intent = new Intent(REPLY_ACTION);
        intent.putExtra(MESSAGE_ID, messageId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void startFrames() {
        if (finished || source == null) {
            return;
        }
        stop();
        ticksLeft = MAX_FRAMES;
        handler.post(frameTick);
    }

    private void takePicture() {
        FrameCallback frameCallback = callback;
        if (finished || source == null || frameCallback == null) {
            return;
        }
        byte[] picture = source.takePicture();
        if (picture != null) {
            frameCallback.onPreviewFrame(picture, source.getPictureWidth(), source.getPictureHeight(),
                    ImageFormat.JPEG, orientation);
        }
    }
}
