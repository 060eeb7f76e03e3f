/* Stand-in for the searchable spinner dialog library (not served): the pick listener. */
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {

    /** item is the picked text, position its index in the full list given to the dialog. */
    void onClick(String item, int position);
}
