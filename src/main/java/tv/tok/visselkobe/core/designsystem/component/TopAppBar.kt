/*
 * Renders the app's centered top app bar. The resource-ID overload resolves its title with
 * stringResource and delegates to the String overload. That overload builds a
 * CenterAlignedTopAppBar with a one-line, ellipsized title in LocalTitleStyle. The navigation slot
 * holds a button only for VisibleNavigationIcon variants and stays empty for None. Both overloads
 * share the same default colors and the emptyAction click default.
 */
package tv.tok.visselkobe.core.designsystem.component

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import tv.tok.visselkobe.core.designsystem.R
import tv.tok.visselkobe.core.designsystem.theme.LocalTitleStyle
import tv.tok.visselkobe.core.designsystem.theme.VisselColorPalette

/**
 * 文字列リソース ID からタイトルを解決する版。
 *
 * @param titleResId タイトルの文字列リソース ID
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VisselAppBar(
  @StringRes titleResId: Int,
  modifier: Modifier = Modifier,
  navigationIcon: NavigationIcon = NavigationIcon.None,
  navigationClick: () -> Unit = emptyAction(),
  actions: @Composable RowScope.() -> Unit = {},
  colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(
    containerColor = VisselColorPalette.primary,
    titleContentColor = VisselColorPalette.onSurface,
    navigationIconContentColor = VisselColorPalette.onSurface,
    actionIconContentColor = VisselColorPalette.onSurface,
  ),
) {
  // Every other parameter is forwarded unchanged, so both overloads render identically and differ
  // only in where the title text comes from.
  VisselAppBar(
    title = stringResource(titleResId),
    modifier = modifier,
    navigationIcon = navigationIcon,
    navigationClick = navigationClick,
    actions = actions,
    colors = colors,
  )
}

/**
 * VISSEL 仕様に沿ったトップアプリバー。
 *
 * 配色: コンテナ primary / タイトル・ナビ・操作アイコン onSurface。
 * タイトルは [LocalTitleStyle] のスタイルで 1 行表示し、横幅を超える部分は省略記号で切り詰める。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VisselAppBar(
  title: String,
  modifier: Modifier = Modifier,
  navigationIcon: NavigationIcon = NavigationIcon.None,
  navigationClick: () -> Unit = emptyAction(),
  actions: @Composable RowScope.() -> Unit = {},
  colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(
    containerColor = VisselColorPalette.primary,
    titleContentColor = VisselColorPalette.onSurface,
    navigationIconContentColor = VisselColorPalette.onSurface,
    actionIconContentColor = VisselColorPalette.onSurface,
  ),
) {
  CenterAlignedTopAppBar(
    modifier = modifier,
    title = {
      Text(
        text = title,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = LocalTitleStyle.current,
      )
    },
    navigationIcon = {
      if (navigationIcon is NavigationIcon.VisibleNavigationIcon) {
        // The click handler is attached only when an icon is visible, so with NavigationIcon.None
        // a supplied navigationClick is never invoked.
        IconButton(onClick = navigationClick) {
          // The when is exhaustive over the sealed VisibleNavigationIcon without an else branch,
          // so a new variant fails to compile here until it is mapped to a drawable.
          val iconRes = when (navigationIcon) {
            // Back always uses the design system's own ic_back drawable.
            NavigationIcon.VisibleNavigationIcon.Back -> R.drawable.ic_back
            is NavigationIcon.VisibleNavigationIcon.Resource -> {
              // Resource passes the caller's ID straight to painterResource, so it must name a
              // drawable that painterResource can load.
              navigationIcon.resId
            }
          }
          // No tint is given, so the icon takes the content color that the app bar provides for
          // its navigation slot, which is navigationIconContentColor from colors.
          Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
          )
        }
      }
    },
    actions = actions,
    colors = colors,
  )
}

/**
 * VisselAppBar のデフォルト引数で共用される空アクション。
 */
fun emptyAction(): () -> Unit = {}
