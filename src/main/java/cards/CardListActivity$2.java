package cards;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class CardListActivity$2 implements View.OnClickListener {
    final CardListActivity activity;

    CardListActivity$2(CardListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent intent = new Intent(this.activity, CardRecoActivity.class);
        // The view's tag must hold an Integer index into keyList. The key there selects the
        // CardConfig sent as the request. Request code 110 marks this launch when the result
        // returns.
        intent.putExtra("exocr.cards.recoRequest", this.activity.ccm.getCardConfig((String) this.activity.keyList.get(((Integer) v.getTag()).intValue())));
        this.activity.startActivityForResult(intent, 110);
        NBSEventTraceEngine.onClickEventExit();
    }
}
