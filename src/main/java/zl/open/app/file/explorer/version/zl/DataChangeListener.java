/*
 * Callback that tells a listener its data set has changed.
 */
package zl.open.app.file.explorer.version.zl;

public interface DataChangeListener {
    public void notifyDataSet();
}
