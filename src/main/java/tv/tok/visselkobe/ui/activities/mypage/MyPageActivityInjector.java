/*
 * A component implements this to inject dependencies into a MyPageActivity.
 */
package tv.tok.visselkobe.ui.activities.mypage;

public interface MyPageActivityInjector {
    void inject(MyPageActivity activity);
}
