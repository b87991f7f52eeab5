/*
 * Abstract type with an empty body that joins four injection-related interfaces, leaving their
 * methods to a concrete subclass.
 */
package tv.tok.visselkobe;

import app.util.checks.InjectionMarker;
import components.CoordinatorInjectorHolder;
import hilt.HiltActivityComponentManager;
import hilt.HiltViewModelComponentManager;

public abstract class BaseCoordinator implements
   CoordinatorInjectorHolder,
   HiltActivityComponentManager.ActivityComponentBuilderEntryPoint,
   HiltViewModelComponentManager.ComponentBuilderProvider,
   InjectionMarker
{}
