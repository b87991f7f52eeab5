/*
 * Abstract base joining four interfaces; ApplicationInjector obliges a concrete subclass to
 * implement inject(MainApplication).
 */
package tv.tok.visselkobe;

import app.util.checks.InjectionMarker;
import flags.FragmentContextFixFlag;
import hilt.HiltViewModelComponentManager;

public abstract class BaseInjectableService implements
   FragmentContextFixFlag.FlagSource,
   HiltViewModelComponentManager.ViewModelBuilderEntryPoint,
   InjectionMarker,
   ApplicationInjector
{}
