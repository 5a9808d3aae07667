package cards;

import java.util.Comparator;

class CardListActivity$1 implements Comparator<String> {
    final CardListActivity activity;

    CardListActivity$1(CardListActivity activity) {
        this.activity = activity;
    }

    /**
     * Sorts keys numerically, so "10" comes after "9". Every key must be an integer string, or
     * parseInt throws.
     */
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
