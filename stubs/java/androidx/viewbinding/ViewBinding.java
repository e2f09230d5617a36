// Stand-in for androidx view binding (no registry serves it here): the type of the generated *Binding classes.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
