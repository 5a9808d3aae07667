package cards;

import android.content.DialogInterface;

class CardRecoActivity$3 implements DialogInterface.OnClickListener {
    final CardRecoActivity activity;

    CardRecoActivity$3(CardRecoActivity activity) {
        this.activity = activity;
    }

    /**
     * Any button on this dialog closes the activity; which is ignored.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
