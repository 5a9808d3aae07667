/*
 * A CheckBox that carries a Condition object for its caller; the three constructors only pass
 * through to CheckBox.
 */
package garrira.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import garrira.android.view.condition.Condition;

public class GarriraCheckbox extends CheckBox {
    /**
     * Null until setCondition is called; nothing in this class reads it.
     */
    private Condition condition;
    public GarriraCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GarriraCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GarriraCheckbox(Context context) {
        super(context);
    }
    
    public Condition getCondition(){
        return condition;
    }
    
    public void setCondition(Condition condition){
        this.condition = condition;
    }

}
