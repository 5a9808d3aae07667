/*
 * Receives the CardInfo that CardRecoActivity forwards under the "exocr.cards.recoResult" extra,
 * shows its text above an OK button, and on OK returns it with result code 150. CardRecoActivity
 * started this page with FLAG_ACTIVITY_FORWARD_RESULT and then finished, so the result reaches
 * CardListActivity's request 110, which reads the same extra.
 */
package cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;


/**
 * Shows the fields read from a card and hands them back to the scan's caller on confirm.
 */
public class DataEntryActivity extends Activity {

    CardInfo capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // capture is null when the extra is missing; the page then shows an empty string, and OK
        // returns a null extra.
        capture = getIntent().getParcelableExtra("exocr.cards.recoResult");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView fields = new TextView(this);
        fields.setText(capture == null ? "" : capture.toString());
        root.addView(fields);
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new ConfirmClick(this));
        root.addView(confirm);
        setContentView(root);
    }

    static class ConfirmClick implements View.OnClickListener {
        final DataEntryActivity activity;

        ConfirmClick(DataEntryActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(this.activity, CardRecoActivity.class);
            // setResult must come before finish for the caller to receive result code 150 with the
            // capture extra.
            intent.putExtra("exocr.cards.recoResult", this.activity.capture);
            this.activity.setResult(150, intent);
            this.activity.finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
