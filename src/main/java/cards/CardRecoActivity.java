/*
 * Scans one card of the type passed under "exocr.cards.recoRequest" and hands the result on.
 * onCreate shows the type name, starts an orientation listener, and posts RecoStart so message
 * 1001 reaches mHandler on the main thread only after the view is attached; the handler then runs
 * recognize. Recognition starts the engine and reports through a DataCallBack: a read card goes to
 * DataEntryActivity and this page closes, while a failed read or denied camera shows a dialog
 * whose OK finishes the page. onDestroy stops the listener and drops any pending 1001.
 */
package cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.OrientationEventListener;
import android.widget.TextView;
import exocr.cards.RectCardRecoManager;
import exocr.engine.DataCallBack;
import exocr.engine.EngineManager;


/**
 * Scans one card of the requested type: the hint turns with the device unless the type fixes the
 * direction; recognition runs on mHandler (message 1001). A card read opens DataEntryActivity;
 * when none can be read the page says so and closes.
 */
public class CardRecoActivity extends Activity {

    CardConfig mCardConfig;
    Handler mHandler;
    TextView hintView;
    private RecoOrientation orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCardConfig = getIntent().getParcelableExtra("exocr.cards.recoRequest");
        // A missing extra falls back to a default CardConfig, so typeName and supportDirection can
        // be read without a null check.
        if (mCardConfig == null) mCardConfig = new CardConfig();
        hintView = new TextView(this);
        hintView.setText(mCardConfig.typeName);
        setContentView(hintView);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1001) recognize();
            }
        };
        orientationListener = new RecoOrientation(this, this, SensorManager.SENSOR_DELAY_NORMAL);
        orientationListener.enable();
        hintView.post(new RecoStart(this));
    }

    /** Turns the hint to the given orientation in degrees; -1 (lying flat) keeps it. */
    void doOrientationChange(int orientation) {
        // OrientationEventListener reports -1 when the device lies flat; skipping it leaves the
        // last rotation in place.
        if (orientation >= 0) hintView.setRotation(orientation);
    }

    private void recognize() {
        EngineManager.getInstance().initEngine(this);
        RectCardRecoManager.getInstance().recognize("cardtype.xml", new DataCallBack() {
            @Override
            public void onIDCardDetected(boolean ok) {
            }

            @Override
            public void onCardDetected(boolean ok) {
                CardInfo info = ok ? RectCardRecoManager.getInstance().getmCardInfo() : null;
                // The engine is finished before either branch, so it is released whether or not a
                // card was read.
                EngineManager.getInstance().finishEngine();
                if (info != null) {
                    Intent intent = new Intent(CardRecoActivity.this, DataEntryActivity.class);
                    intent.putExtra("exocr.cards.recoResult", info);
                    // With this flag the result that DataEntryActivity sets goes back to
                    // CardListActivity's request 110, since this page finishes right after
                    // starting it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    finish();
                } else {
                    showFailure();
                }
            }

            @Override
            public void onCameraDenied() {
                showFailure();
            }
        }, this);
    }

    private void showFailure() {
        // The dialog cannot be cancelled, so the only way out is OK, which finishes the page.
        new AlertDialog.Builder(this).setMessage("未能识别卡片").setCancelable(false)
                .setPositiveButton(android.R.string.ok, new FinishClick(this)).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orientationListener.disable();
        // Removes a 1001 still queued, so recognize cannot start on a destroyed page.
        mHandler.removeCallbacksAndMessages(null);
    }

    static class RecoOrientation extends OrientationEventListener {
        final CardRecoActivity activity;

        RecoOrientation(CardRecoActivity activity, Context context, int rate) {
            super(context, rate);
            this.activity = activity;
        }

        public void onOrientationChanged(int orientation) {
            // Direction 1 pins the hint at 270 degrees and 2 at 0; any other value follows the
            // sensor, so a reading of 90 rotates it 90.
            if (this.activity.mCardConfig.supportDirection == 1) {
                this.activity.doOrientationChange(270);
            } else if (this.activity.mCardConfig.supportDirection == 2) {
                this.activity.doOrientationChange(0);
            } else {
                this.activity.doOrientationChange(orientation);
            }
        }
    }

    static class FinishClick implements DialogInterface.OnClickListener {
        final CardRecoActivity activity;

        FinishClick(CardRecoActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            this.activity.finish();
        }
    }

    static class RecoStart implements Runnable {
        final CardRecoActivity activity;

        RecoStart(CardRecoActivity activity) {
            this.activity = activity;
        }

        public void run() {
            Message msg = this.activity.mHandler.obtainMessage(1001);
            msg.sendToTarget();
        }
    }
}
