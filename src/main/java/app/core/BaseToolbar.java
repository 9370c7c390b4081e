/*
 * Abstract Toolbar that also implements CoordinatorLayout.AttachedBehavior, which leaves
 * getBehavior to subclasses, and offers only a Context constructor.
 */
package app.core;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class BaseToolbar extends Toolbar
    implements CoordinatorLayout.AttachedBehavior {

  public static final int NONE = 0;

  protected BaseToolbar(Context context) {
    super(context);
  }
}
