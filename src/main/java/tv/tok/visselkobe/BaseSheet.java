/*
 * Abstract type with an empty body joining three injection interfaces for a subclass to implement.
 */
package tv.tok.visselkobe;

import app.util.checks.InjectionMarker;
import components.SheetInjectorHolder;
import lifecycle.ViewModelEntryPoints;

public abstract class BaseSheet implements
   SheetInjectorHolder,
   ViewModelEntryPoints.SheetEntryPoint,
   InjectionMarker
{}
