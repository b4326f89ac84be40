// Stand-in for the capture SDK (not served by any registry): the capture screen the app starts
// for a result. It hosts the project's CaptureFragment and ends with the fragment's result.
package com.miteksystems.renbedex.misnapworkflow_UX2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miteksystems.renbedex.events.OnCapturedFrameEvent;
import com.miteksystems.renbedex.events.OnShutdownEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.capture.CaptureFragment;

/**
 * Reads the job settings from its intent extra "renbedex.miteksystems.com.JobSettings" (through
 * the fragment). A captured picture ends it with RESULT_OK and the fragment's result intent
 * (PICTURE, MIBI_DATA, ResultCode...). A shutdown without a picture ends it with RESULT_CANCELED
 * and the shutdown's result code. Once it is finishing, later events are ignored. Back asks the
 * fragment to cancel (message 50011, result code "Cancelled"), or cancels at once when no
 * fragment is listening.
 */
public class RenbeDexWorkflowActivity_UX2 extends FragmentActivity {
    public static final String RESULT_CODE = "com.miteksystems.renbedex.ResultCode";
    private static final String CONTAINER_ID = "containerId";

    private int containerId;
    private boolean pictureDelivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps the container id, so the restored fragment finds its container.
        containerId = savedInstanceState != null
                ? savedInstanceState.getInt(CONTAINER_ID) : View.generateViewId();
        FrameLayout container = new FrameLayout(this);
        container.setId(containerId);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(containerId, new CaptureFragment()).commit();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CONTAINER_ID, containerId);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent cancel = new Intent("RENBEDEX_BROADCASTER");
        cancel.putExtra("RENBEDEX_BROADCAST_MESSAGE_ID", 50011);
        if (!LocalBroadcastManager.getInstance(this).sendBroadcast(cancel)) {
            finishCancelled("Cancelled");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnCapturedFrameEvent event) {
        if (isFinishing()) {
            return;
        }
        pictureDelivered = true;
        setResult(RESULT_OK, event.returnIntent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnShutdownEvent event) {
        if (!pictureDelivered && !isFinishing()) {
            finishCancelled(event.resultCode);
        }
    }

    private void finishCancelled(String resultCode) {
        Intent result = new Intent();
        result.putExtra(RESULT_CODE, resultCode);
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
