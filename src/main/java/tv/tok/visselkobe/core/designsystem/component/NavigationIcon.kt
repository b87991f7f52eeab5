package tv.tok.visselkobe.core.designsystem.component

import androidx.annotation.DrawableRes

/**
 * [VisselAppBar] のナビゲーションアイコン（戻る等）の指定。
 */
sealed interface NavigationIcon {
  /** ナビゲーションアイコンを表示しない。 */
  data object None : NavigationIcon

  /** 表示するナビゲーションアイコン種別。 */
  sealed interface VisibleNavigationIcon : NavigationIcon {
    /** 戻る。 */
    data object Back : VisibleNavigationIcon

    /** 任意のドロアブルでナビゲーションアイコンを指定。 */
    data class Resource(
      @param:DrawableRes
      val resId: Int,
    ) : VisibleNavigationIcon
  }
}
