// Stand-in for SpinnerDialog's item listener (in.galaxyofandroid.spinerdialog), a library the package registry this
// project can reach does not serve. Told the tapped item and its position in the list the dialog was made with.
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
