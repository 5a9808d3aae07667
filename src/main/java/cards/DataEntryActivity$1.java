package cards;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class DataEntryActivity$1 implements View.OnClickListener {
    final DataEntryActivity activity;

    DataEntryActivity$1(DataEntryActivity activity) {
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
