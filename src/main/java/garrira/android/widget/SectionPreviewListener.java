/*
 * Callback that receives a touch y, a list position and a section name for a preview.
 */
package garrira.android.widget;

public interface SectionPreviewListener {
    void showPreview(float y, int index, String name);
}
