/*
 * Writes the given UseCaseFactory into a MyPageActivity's session field.
 */
package tv.tok.visselkobe.ui.activities.mypage;

import di.usecase.UseCaseFactory;

public final class MyPageInjection {
    public static void setDependency(MyPageActivity activity, UseCaseFactory session) {
        activity.session = session;
    }
}
