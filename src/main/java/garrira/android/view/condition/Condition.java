package garrira.android.view.condition;

/**
 * Has no fields or behaviour of its own; GarriraCheckbox holds one.
 */
public class Condition {

    public Condition() {
    }
}
