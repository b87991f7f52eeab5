/*
 * Abstract type with an empty body that joins six injector and entry-point interfaces, so a
 * concrete subclass must implement all of their methods.
 */
package tv.tok.visselkobe;

import app.competitions.CompetitionsBinder;
import app.match.MatchAreaInjector;
import app.util.checks.InjectionMarker;
import components.FragmentInjectorHolder;
import lifecycle.ViewModelFactories;
import tv.tok.visselkobe.ui.fragments.home.FragmentInjector;

public abstract class BaseHomeFragment implements
   FragmentInjectorHolder,
   ViewModelFactories.FragmentEntryPoint,
   InjectionMarker,
   CompetitionsBinder,
   FragmentInjector,
   MatchAreaInjector
{}
