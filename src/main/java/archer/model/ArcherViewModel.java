/*
 * Base model for Archer views. It holds common string fields and sets their defaults, with tracing
 * and action binding both "0", tag "-1" and alpha "1".
 */
package archer.model;

import jv.framework.model.JVViewModel;

public class ArcherViewModel extends JVViewModel{ //继承自viewModel
    @Override
    public void setDefaultValue() {
        // Does not call super.setDefaultValue, so only these four fields get defaults here.
        this.isTrace = "0";
        this.bindAction = "0"; //默认为不开启
        this.tag = "-1";
        this.alpha = "1";
    }

    @Override
    protected void modelDidCreateFromJsonObject() {
        super.modelDidCreateFromJsonObject();
    }

    public String isTrace;
    public String bindAction; //是否绑定action

    public String imgSrc;
    public String jsCallBack;
    public String backgroundColor;
    public String borderRadius;
    public String borderWidth;
    public String borderColor;
    public String alpha;
}
