package extra.model;

import archer.model.ArcherTextFieldModel;

/**
 * Model of LuPasswordTextField: an Archer text field's model, whose keyboardTypeInt picks the
 * input type that the field shows when unmasked.
 */
public class LuPasswordTextFieldModel extends ArcherTextFieldModel {
}
