/*
 * Gathers ten injector and entry-point interfaces into one abstract base type with no members of
 * its own.
 */
package tv.tok.visselkobe;

import app.util.checks.InjectionMarker;
import components.ActivityInjectorHolder;
import hilt.FragmentComponentManager;
import lifecycle.ActivityViewModelHolder;
import lifecycle.ViewModelFactories;
import tv.tok.visselkobe.feature.bridge.ComposeBridgeInjector;
import tv.tok.visselkobe.ui.activities.LauncherActivityInjector;
import tv.tok.visselkobe.ui.activities.MainActivityInjector;
import tv.tok.visselkobe.ui.activities.MatchActivityInjector;
import tv.tok.visselkobe.ui.activities.mypage.MyPageActivityInjector;

/**
 * Being abstract, it need not implement anything; a concrete subclass must supply every abstract
 * method of the ten interfaces, including inject(ComposeBridgeActivity).
 */
public abstract class BaseActivity implements
   ActivityInjectorHolder,
   ViewModelFactories.ActivityEntryPoint,
   ActivityViewModelHolder,
   FragmentComponentManager.FragmentComponentBuilderEntryPoint,
   InjectionMarker,
   ComposeBridgeInjector,
   LauncherActivityInjector,
   MainActivityInjector,
   MatchActivityInjector,
   MyPageActivityInjector
{}
