/*
 * Builds a scrolling list with one row per card type read from cardtype.xml, ordered by numeric
 * key. Each row's tag is its index into keyList, so a tap looks up that key's CardConfig and
 * starts CardRecoActivity with request code 110. onActivityResult shows the returned CardInfo in a
 * text view below the rows.
 */
package cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;


/**
 * Lists the card types of assets/cardtype.xml; a tap scans a card of that type (CardRecoActivity)
 * and the recognised fields come back to be shown here.
 */
public class CardListActivity extends Activity {

    CardConfigManager ccm;
    List<String> keyList = new ArrayList<String>();
    TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccm = new CardConfigManager(this);
        ccm.parseXML("cardtype.xml");
        // keyList is filled once here and later indexed by row tags, so it must not be reordered
        // after the rows are built.
        keyList.addAll(ccm.getKeys());
        // Keys compare as integers, so "10" sorts after "9" rather than before "2" as string order
        // would; a key that is not a number throws NumberFormatException here.
        Collections.sort(keyList, new KeyOrder(this));
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < keyList.size(); i++) {
            TextView row = new TextView(this);
            row.setText(ccm.getCardConfig(keyList.get(i)).typeName);
            row.setPadding(30, 30, 30, 30);
            // The tag is the row's position in the sorted keyList; ScanClick turns it back into
            // the key.
            row.setTag(i);
            row.setOnClickListener(new ScanClick(this));
            list.addView(row);
        }
        resultView = new TextView(this);
        list.addView(resultView);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a request started by ScanClick (110) that ends with result code 150 is shown; a
        // cancelled scan keeps the previous text.
        if (requestCode == 110 && resultCode == 150 && data != null) {
            CardInfo info = data.getParcelableExtra("exocr.cards.recoResult");
            resultView.setText(info == null ? "" : info.toString());
        }
    }

    static class KeyOrder implements Comparator<String> {
        final CardListActivity activity;

        KeyOrder(CardListActivity activity) {
            this.activity = activity;
        }

        public int compare(String s1, String s2) {
            if (Integer.parseInt(s1) < Integer.parseInt(s2)) {
                return -1;
            }
            if (Integer.parseInt(s1) > Integer.parseInt(s2)) {
                return 1;
            }
            return 0;
        }
    }

    static class ScanClick implements View.OnClickListener {
        final CardListActivity activity;

        ScanClick(CardListActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(this.activity, CardRecoActivity.class);
            // The whole CardConfig of the tapped type goes to the scan page, not just its key.
            intent.putExtra("exocr.cards.recoRequest", this.activity.ccm.getCardConfig(this.activity.keyList.get(((Integer) v.getTag()).intValue())));
            this.activity.startActivityForResult(intent, 110);
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
