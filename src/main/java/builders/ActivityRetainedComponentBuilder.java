/*
 * Builder that takes a CreationExtrasHolder and builds a BaseCoordinator; set the holder before
 * build().
 */
package builders;

import hilt.CreationExtrasHolder;
import tv.tok.visselkobe.BaseCoordinator;

public interface ActivityRetainedComponentBuilder {
    ActivityRetainedComponentBuilder extrasHolder(CreationExtrasHolder holder);

    BaseCoordinator build();
}
