/*
 * Builder for an activity-scoped component: set the activity, then call build().
 */
package builders;

import android.app.Activity;

public interface ActivityComponentBuilder {
    ActivityComponentBuilder activity(Activity activity);

    Object build();
}
