/*
 * Extends ArcherViewModel with one string field, align, which defaults to "0" after the parent's
 * defaults are set.
 */
package saber.model;

import archer.model.ArcherViewModel;

public class SaberWrapperViewModel extends ArcherViewModel {

    public String align;


    @Override
    public void setDefaultValue() {
        super.setDefaultValue();
        align = "0";
    }

    @Override
    protected void modelDidCreateFromJsonObject() {
        super.modelDidCreateFromJsonObject();
    }
}
