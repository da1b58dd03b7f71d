// Host part for runs under Robolectric: Android's own ViewAnimator. Robolectric's shadow of it
// replaces setDisplayedChild with one that does not wrap the index, so a ViewAnimator that adds its
// first child at index 0 ends up showing none. This shadow implements nothing, so the real code runs.
package host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class HostViewAnimator extends ShadowViewGroup {
}
