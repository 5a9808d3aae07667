/*
 * A view bound to SaberWrapperViewModel that, once given a target, reports its align value to that
 * target as an integer position.
 */
package saber.view;

import android.content.Context;

import archer.protocal.ArcherActionInterface;
import archer.view.ArcherView;

import org.json.JSONObject;

import saber.model.SaberWrapperViewModel;

public class SaberWrapperView extends ArcherView<SaberWrapperViewModel> implements ArcherActionInterface {

    public SaberWrapperView(Context context) {
        super(context);
    }

    public SaberWrapperView(Context context, String templateId) {
        super(context, templateId);
    }

    public SaberWrapperView(Context context, JSONObject jv) {
        super(context, jv);
    }

    @Override
    public Class modelClass(){
        return SaberWrapperViewModel.class;
    }

    public SaberWrapperViewDelegate saberWrapperViewDelegate;
    public interface SaberWrapperViewDelegate{
        public void saberWrapperViewPosition(int position,SaberWrapperView wrapperView);
    }
    @Override
    public void addArcherTarget(Object object){
        // The target must implement SaberWrapperViewDelegate or the cast throws; the delegate is
        // kept in the public field and called at once.
        saberWrapperViewDelegate = (SaberWrapperViewDelegate) object;
        // align must parse as an int; with the default "0", the delegate receives position 0.
        saberWrapperViewDelegate.saberWrapperViewPosition(Integer.parseInt(model.align),this);
    }

}
