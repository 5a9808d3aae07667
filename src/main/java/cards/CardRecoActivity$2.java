package cards;

import android.content.Context;
import android.view.OrientationEventListener;

class CardRecoActivity$2 extends OrientationEventListener {
    final CardRecoActivity activity;

    CardRecoActivity$2(CardRecoActivity activity, Context context, int rate) {
        super(context, rate);
        this.activity = activity;
    }

    public void onOrientationChanged(int orientation) {
        // supportDirection 1 fixes the orientation at 270 and 2 fixes it at 0. Any other value
        // passes the sensor reading through, which may be -1 when the device lies flat.
        if (this.activity.mCardConfig.supportDirection == 1) {
            this.activity.doOrientationChange(270);
        } else if (this.activity.mCardConfig.supportDirection == 2) {
            this.activity.doOrientationChange(0);
        } else {
            this.activity.doOrientationChange(orientation);
        }
    }
}
