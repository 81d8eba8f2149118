// Stand-in for androidx.viewbinding's ViewBinding (the real library is not available here).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
